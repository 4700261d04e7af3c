/*
 * Runs a one-time MultiDex install on devices below API 21 by launching DexActivity in a new task
 * and blocking the caller until it finishes. The handshake is a marker file on external storage:
 * the caller creates it, DexActivity deletes it when done, and the caller polls for its removal
 * for up to 15 seconds. Completion is kept in private shared preferences as an APK identifier, so
 * a build with a different identifier is treated as not yet installed. The stored identifier is
 * written only by setDexOpted, and hasDexOpted compares the current identifier against it.
 */
package com.qihoo.msearch.multidex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MultiDexHelper {

    /**
     * Preference key holding the APK identifier written by setDexOpted.
     */
    private static final String SP_CONFIG_LONG_APK_MULTIDEX_OPTED = "multidexopted";

    private static final String SP_NAME = "multidex_sp";

    private static final String TEMP_FILE_NAME = ".qihoo_multidex";

    /**
     * Substring matched against the current process name.
     */
    private static final String PROCESS_MULTIDEX = "multidex";

    /**
     * Finds this process in the running-process list by pid and reports whether its name contains
     * "multidex"; returns false if the pid is not listed.
     */
    public static boolean isMultiDexProcess(Context cx) {
        final int mypid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == mypid) {
                return appProcess.processName.contains(PROCESS_MULTIDEX);
            }
        }
        return false;
    }

    /**
     * 如果需要，启动安装dex的一个进程
     */
    public static void startDexInstallIfNeeded(Context cx) {
        if (hasDexOpted(cx)) {//如果已经安装过，不用展示loading界面了。
            return;
        }

        // 5.0以上不走这里
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }

        try {
            // The marker must exist before the activity starts, because the loop below ends as
            // soon as it finds no file.
            createTempFile();

            startDexProcess(cx);

            long startWating = System.currentTimeMillis();
            // Checks every 100 ms for at most 15000 ms, about 150 checks, with the calling thread
            // blocked the whole time; on timeout it returns without knowing whether the install
            // finished.
            while (System.currentTimeMillis() - startWating < 15000) {
                if (!existTempFile()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已经安装过
     */
    public static boolean hasDexOpted(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long curApkId = QihooZipUtil.getApkIdentifier(cx);
        // With no stored value, -1000 is compared, so the result is false unless getApkIdentifier
        // also returns -1000.
        long lastApkId = sp.getLong(SP_CONFIG_LONG_APK_MULTIDEX_OPTED, -1000);
        Log.d("MultiDex", "lastApkId " + lastApkId + "|| curApkId " + curApkId);

        return curApkId == lastApkId;
    }

    /**
     * 记录已经安装过
     */
    public static void setDexOpted(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long curApkId = QihooZipUtil.getApkIdentifier(cx);
        // apply writes the value asynchronously.
        sp.edit().putLong(SP_CONFIG_LONG_APK_MULTIDEX_OPTED, curApkId).apply();
    }

    private static void startDexProcess(Context cx) {
        Intent intent = new Intent(cx, DexActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(intent);
    }

    private static void createTempFile() throws IOException {
        String file = Environment.getExternalStorageDirectory() + File.separator + TEMP_FILE_NAME;
        File f = new File(file);
        try {
            // Any old marker is removed first. Exceptions are only logged, so a failed create
            // leaves no file and the wait loop ends on its first check.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean existTempFile() {
        String file = Environment.getExternalStorageDirectory() + File.separator + TEMP_FILE_NAME;
        File f = new File(file);
        return f.exists();
    }

    /**
     * Called by DexActivity when the install is done; a missing file is left as is.
     */
    public static void deleteTempFile() {
        String file = Environment.getExternalStorageDirectory() + File.separator + TEMP_FILE_NAME;
        File f = new File(file);
        try {
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

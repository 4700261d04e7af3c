/*
 * Appends timestamped debug lines to one text file per tag and day, in a folder under the app's
 * cache directory, and can also echo them to logcat and standard output. setDebug(true) must come
 * first: it resolves the folder once, and log writes nothing while the flag is off or no folder
 * was found. Every write goes through the synchronized dump, which keeps one open appending
 * PrintStream per file name in a shared map until close closes and forgets them all.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msearch.activity.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NavigateLogUtil {
    private static boolean sDebug = false;
    private static String sLogPath = null;
    /**
     * One Date reused by log and reset to the current time before each line is formatted.
     */
    private static Date today = new Date();
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter_day = new SimpleDateFormat("yy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static HashMap<String, PrintStream> mOutputStreams = new HashMap<String, PrintStream>();
    /**
     * Multiplier from milliseconds to nanoseconds: 3 ms becomes 3,000,000 ns.
     */
    public static long MILLI_TO_NANO = 1000000L;

    public static void setDebug(boolean debug) {
        sDebug = debug;

        // The folder is resolved only once; later calls just toggle the flag, and turning it off
        // keeps the path.
        if (sDebug && TextUtils.isEmpty(sLogPath)) {
            try {
                Context context = AppGlobal.getBaseApplication();
                if (context == null) {
                    return;
                }
                // Appended to the cache path to give "<cache>/360NavigateLog/". If the chosen
                // cache dir is null, the path stays unset and logging stays off.
                String sParentDir = "/360NavigateLog/";
                if (hasSDCard()) {
                    File cacheFile = context.getExternalCacheDir();
                    if (cacheFile != null) {
                        sLogPath = cacheFile.getAbsolutePath() + sParentDir;
                    }
                } else {
                    File cacheFile = context.getCacheDir();
                    if (cacheFile != null) {
                        sLogPath = cacheFile.getAbsolutePath() + sParentDir;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) // 外部存储已挂载
                || !Environment.isExternalStorageRemovable(); // 外部存储不可移除
    }

    public static void log(String tag, String log) {
        log(tag, log, true);
    }

    private static void log(String tag, String log, boolean print) {
        if (sDebug && !TextUtils.isEmpty(sLogPath) && !TextUtils.isEmpty(log)) {
            // date
            today.setTime(System.currentTimeMillis());
            String formattedDay = formatter_day.format(today);
            String formattedTime = formatter_time.format(today);

            log = "[" + formattedTime + "]" + log;
            // Adding the yy-MM-dd day to the tag gives each tag one file per day, and the dated
            // tag is also the logcat tag.
            tag = tag + formattedDay; // 加上日期标记，方便入文件中

            dump(tag, log, print);
        }
    }

    private static synchronized void dump(String tag, String log, boolean print) {
        String file = tag + ".txt";
        try {
            // create folder
            File slog = new File(sLogPath);
            if (!slog.exists()) slog.mkdirs();

            PrintStream outputStream;
            // Streams open in append mode, so a file reopened after close or after an error keeps
            // its earlier lines.
            if (!mOutputStreams.containsKey(file)) {
                outputStream = new PrintStream(new FileOutputStream(new File(sLogPath, file), true));
                mOutputStreams.put(file, outputStream);
            } else {
                outputStream = mOutputStreams.get(file);
            }
            outputStream.println(log);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();

            // Dropping the entry makes the next write to this file try to open it afresh.
            if (mOutputStreams != null) {
                mOutputStreams.remove(file);
            }
        }

        // Echoing happens even when writing the file failed.
        if (print) {
            Log.d(tag, log);
            System.out.println(log);
        }
    }

    public static synchronized void close() {
        try {
            for (Map.Entry<String, PrintStream> entry : mOutputStreams.entrySet()) {
                entry.getValue().close();
            }
            mOutputStreams.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersion() {
        return "1.0.5";
    }

    /**
     * 获取开机到现在的时间
     */
    @SuppressLint("NewApi")
    public static long elapsedRealtimeNanos() {
        // Before API 17 the value is milliseconds scaled up, so its resolution is a whole
        // millisecond.
        return Build.VERSION.SDK_INT >= 17 ?
                SystemClock.elapsedRealtimeNanos() :
                SystemClock.elapsedRealtime() * MILLI_TO_NANO;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}

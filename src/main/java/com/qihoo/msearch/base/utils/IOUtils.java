/*
 * Appends debug log lines to daily text files in a cache folder. init resolves the folder once.
 * log and dump then prefix each line with a timestamp and tag, and write it to a file named by the
 * given name, the current yy-MM-dd day and ".txt". Each file's PrintStream stays open in a map and
 * is reused until close() closes them all. Nothing is written while mAllowD is false, before init
 * has found a non-empty path, or for empty text.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IOUtils {

    /**
     * Static helpers only; no instances.
     */
    private IOUtils() {
    }

    /**
     * 要不要输出log
     */
    private static boolean mAllowD = true;
    private static String mLogPath = null;
    // 本地log按天分存储
    private static Date today = new Date();
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter_day = new SimpleDateFormat("yy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keyed by the full file name including day and ".txt", so each day adds a new open stream;
     * the previous day's stays open until close().
     */
    private static HashMap<String, PrintStream> mOutputStreams = new HashMap<String, PrintStream>();

    public static void init(Context context) {
        // Only the first successful init sets the path; later calls keep it.
        if (context != null && TextUtils.isEmpty(mLogPath)) {
            mLogPath = getExternalSdCardPath(context);
        }
    }

    public static void setDebug(boolean isDebug) {
        mAllowD = isDebug;
    }

    /**
     * 已经包含对mAllowD的判断
     */
    public static void log(String tag, String log) {
        dump("qsrlog", tag, log);
    }

    /**
     * 已经包含对mAllowD的判断
     */
    public static void dump(String filename, String tag, String log) {
        if (mAllowD && !TextUtils.isEmpty(mLogPath) && !TextUtils.isEmpty(log)) {
            // today and the formatters are shared and not thread-safe, so they are used under
            // the class lock.
            String date;
            String time;
            synchronized (IOUtils.class) {
                today.setTime(System.currentTimeMillis());
                date = formatter_day.format(today);
                time = formatter_time.format(today);
            }
            dump(filename + date, "[" + time + "][" + tag + "]" + log);
        }
    }

    /**
     * Synchronized on the class, the same lock the timestamp block takes, so lines from different
     * threads do not interleave.
     */
    private synchronized static void dump(String filename, String log) {
        filename += ".txt";
        try {
            File slog = new File(mLogPath);
            PrintStream outputStream;
            if (!slog.exists()) {
                slog.mkdirs();
            }
            if (!mOutputStreams.containsKey(filename)) {
                // The stream opens in append mode, so a restart keeps adding to the same day's
                // file.
                outputStream = new PrintStream(new FileOutputStream(new File(mLogPath, filename), true));
                mOutputStreams.put(filename, outputStream);
            } else {
                outputStream = mOutputStreams.get(filename);
            }
            outputStream.println(log);
            outputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
            if (mOutputStreams != null) {
                // Dropping the entry makes the next write open a fresh stream.
                mOutputStreams.remove(filename);
            }
        }
    }

    /**
     * 统一关闭所有打开的流
     */
    public synchronized static void close() {
        // After closing, the map is empty, so a later log call opens the files again.
        try {
            Iterator<Map.Entry<String, PrintStream>> iter = mOutputStreams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, PrintStream> entry = iter.next();
                PrintStream outputStream = entry.getValue();
                outputStream.close();
            }
            mOutputStreams.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when no cache folder is available, which keeps logging off because dump requires
     * a non-empty path.
     */
    private static String getExternalSdCardPath(Context context) {
        String filepath = "";
        if (context != null) {
            try {
                File cacheFile;
                String sParentDir = "/360NavigateLog/";
                if (hasSDCard()) {
                    cacheFile = context.getExternalCacheDir();
                    if (cacheFile != null) {
                        filepath = cacheFile.getAbsolutePath() + sParentDir;
                    }
                } else {
                    cacheFile = context.getCacheDir();
                    if (cacheFile != null) {
                        filepath = cacheFile.getAbsolutePath() + sParentDir;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filepath;
    }

    /**
     * 判断SD卡是否存在
     *
     * @return true存在 false不存在
     */
    private static boolean hasSDCard() {
        // Non-removable external storage counts as present even when its state is not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable();
    }
}

/*
 * Static debug logger that, once enabled, sends each message to the Android log and also appends
 * it to a text file in a directory under external storage. The four level methods check
 * debugEnabled and then call the synchronized writeLog. writeLog opens the file on first use and
 * reuses one shared PrintStream, StringBuilder and Date for every line. Debugging is switched on
 * by setDebugEnabled(true) or by checkDebugFile finding a DEBUG.txt marker in the log directory.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
    /**
     * Milliseconds-to-nanoseconds factor used only by the fallback in elapsedTimeNanos; it is
     * public and not final, so changing it rescales that fallback.
     */
    public static long nanosPerMilli = 1000000L;
    private static boolean debugEnabled = false;
    /**
     * File output needs both this flag and debugEnabled; no method here changes it.
     */
    private static boolean fileLogEnabled = true;
    private static PrintStream logStream = null;
    private static String logDir = Environment.getExternalStorageDirectory()+"/360location";
    /**
     * The formatter and the Date below are reused for every line; SimpleDateFormat is not
     * thread-safe, and both are touched only inside the synchronized writeLog.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH-mm-ss:SSS");
    private static Date logDate = new Date();
    private static StringBuilder logBuffer = new StringBuilder();
    
    /**
     * Returns nanoseconds since boot, including time asleep. It uses the nanosecond clock on API
     * 17 and later and falls back to the millisecond clock times nanosPerMilli, so 1500 ms becomes
     * 1,500,000,000 ns.
     */
    public static long elapsedTimeNanos() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return SystemClock.elapsedRealtimeNanos();
            } catch (Throwable e) {
                e.printStackTrace();
            } 
        } 
        
        return SystemClock.elapsedRealtime() * nanosPerMilli;
    } 
    public static void debug(final String message) {
        if (debugEnabled) {
            Log.d("qhlocation", message);
            writeLog("d", "qhlocation", message);
        } 
    }
    
    /**
     * Writes one line shaped as "time level[tag][pid] message" and flushes it, so each line is in
     * the file before the call returns. The file name comes from the time of the first write plus
     * the process id, and it is opened in append mode. On any failure the stream is closed and
     * cleared, so the next call tries to open a new file.
     */
    private static synchronized void writeLog(final String level, final String tag, final String message) {
        if (debugEnabled && fileLogEnabled) {
            final String pid = Long.toString(Process.myPid());
            
            try {
                logDate.setTime(System.currentTimeMillis());
                String time = timeFormat.format(logDate);
                
                if (logStream == null) {
                    File dir = new File(logDir);
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level and its result is ignored;
                        // if the directory is still missing, the FileOutputStream below throws and
                        // the catch block handles it.
                        dir.mkdir();
                    }
                    
                    String logTime = new SimpleDateFormat("yy_MM_dd HH_mm_ss").format(logDate);
                    logStream = new PrintStream(new FileOutputStream(new File(logDir, logTime+"_"+pid+".txt"), true));
                }
                    
                // Clears the shared buffer so the line holds only this message; sharing it works
                // because the method is synchronized.
                logBuffer.setLength(0);
                logBuffer.append(time).append(" ").append(level).append("[").append(tag).append("][").append(pid).append("] ").append(message);
                final String msg = logBuffer.toString();
                logStream.println(msg);
                
                logStream.flush();
            }catch(final Exception ie) {
                try{
                    ie.printStackTrace();
    
                    if (logStream != null) {
                        logStream.close();
                        logStream = null;
                    }                    
                } catch(final Exception ie2) {
                }
            }
        }
    }
    
    /**
     * Calls checkDebugFile afterwards, so passing false still ends with debugging on when
     * DEBUG.txt exists in the log directory.
     */
    public static void setDebugEnabled(final boolean debugEnabled2) {
        debugEnabled = debugEnabled2;
        checkDebugFile();
    }

    public static void info(final String message) {
        if (debugEnabled) {
            Log.i("qhlocation", message);
            writeLog("i", "qhlocation", message);
        } 
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
    
    /**
     * Can only turn debugging on, and does so when it is off and DEBUG.txt exists in the log
     * directory; file access errors are printed and ignored.
     */
    public static void checkDebugFile() {
        try {
            if (!debugEnabled && new File(logDir, "DEBUG.txt").exists()) {
                debugEnabled = true;
            } 
        } catch (Throwable e) {
            e.printStackTrace();
        } 
    }

    public static void warn(final String message) {
        if (debugEnabled) {
            Log.w("qhlocation", message);
            writeLog("w", "qhlocation", message);
        } 
    }
    
    public static void error(final String message) {
        if (debugEnabled) {
            Log.e("qhlocation", message);
            writeLog("e", "qhlocation", message);
        } 
    }

}

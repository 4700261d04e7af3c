/*
 * Formats log messages with the calling thread id, the caller's class and method, and a
 * millisecond timestamp. Each message then goes to an append-only text file, to logcat, or only to
 * an in-memory cache, depending on three static flags. Every level method (v, d, i, w, e) first
 * goes through writeToFile. When a file path is set up and file logging is on, writeToFile writes
 * the file and the logcat line itself; otherwise the level method writes to logcat only when DEBUG
 * is set. setFileLog(true) has no effect on files until init, initFileLog or setFileLogPath has
 * succeeded.
 */
package com.qihoo.pushsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static logging facade for the push SDK. Every message can go to a text file, to logcat, or both.
 * Until a file path is initialised, messages are only formatted and the latest is kept in logCache; they are not
 * written to the file.
 */
public class LogUtils {
    public static final String TAG = LogUtils.class.getSimpleName();
    /**
     * Evaluated once at class load. initFileLog and setFileLogPath replace it with a per-package
     * file name, while init keeps this default name.
     */
    public static File LogPath = new File(getLogPath() + "/push_log.txt");
    /**
     * Set only by setFileLog; writing to the file also needs LOGABLE_INIT.
     */
    private static boolean LOGABLE = false;
    /**
     * Controls logcat output when file logging is off; init overwrites any earlier setLogcatLog
     * value using the application's flags.
     */
    private static boolean DEBUG = false;
    /**
     * Becomes true only after init, initFileLog or setFileLogPath completes; while it is false,
     * writeToFile caches messages instead of writing the file.
     */
    private static boolean LOGABLE_INIT = false;
    /**
     * Keyed by the built message, so two identical messages (same thread, caller and millisecond)
     * collapse into one entry. Nothing in this class reads the map, and it is cleared before each put.
     */
    private static ConcurrentHashMap<String, String> logCache = new ConcurrentHashMap<String, String>();


    public static boolean isDebug() {
        return DEBUG;
    }

    public static void setFileLog(boolean logable) {
        Log.i("LogUtil", "setFileLog:" + logable);
        LOGABLE = logable;
    }

    public static String getLogPath() {
        // Computed on each call, so it reflects the external storage directory at that moment; the
        // initial LogPath is built from it.
        return Environment.getExternalStorageDirectory() + "/360Log";
    }

    public static void setLogcatLog(boolean debug) {
        Log.i("LogUtil", "setLogcatLog:" + debug);
        DEBUG = debug;
    }

    public static void init(Context context) {
        try {
            ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // DEBUG becomes true exactly when bit value 2 is set in this package's application
            // flags.
            DEBUG = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.flags & 2) != 0;
            // The default file is deleted once it exceeds 100 * 1024 * 1024 = 104,857,600 bytes,
            // so it restarts empty; the size is checked only here, not on each write.
            if (FileUtils.getFileLen(LogPath.getAbsolutePath()) > 100 * 1024 * 1024) {
                FileUtils.deleteFile(LogPath.getAbsolutePath());
            }
            // Reached only if the package lookup succeeded; a NameNotFoundException leaves
            // LOGABLE_INIT unset and DEBUG unchanged.
            LOGABLE_INIT = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * 根据包名初始化日志路径，不依赖AppContext
     */
    public static void initFileLog(Context context) {
        try {
            // Naming the file after the package, e.g. push_log_com.example.app.txt, keeps apps
            // that share the 360Log directory in separate files.
            LogPath = new File(getLogPath(),
                    "push_log_" + context.getPackageName() + ".txt");

            // The cap here is 10 * 1024 * 1024 = 10,485,760 bytes, a tenth of the limit used by
            // init.
            if (FileUtils.getFileLen(LogPath.getAbsolutePath()) > 10 * 1024 * 1024) {
                FileUtils.deleteFile(LogPath.getAbsolutePath());
            }
            // Any exception, such as a null context, skips this line and leaves LOGABLE_INIT at
            // its previous value.
            LOGABLE_INIT = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置日志存储目录
     */
    public static void setFileLogPath(File folder) {
        // Cleared first so that, if the folder is null or cannot be created, messages fall back to
        // the cache path instead of going to the old LogPath.
        LOGABLE_INIT = false;

        if (folder != null) {
            if (!folder.exists()) {
                // The boolean result of mkdirs is not checked; the exists test below decides
                // whether the folder is usable.
                folder.mkdirs();
            }
            if (folder.exists()) {
                LogPath = new File(folder,
                        "push_log_" + AppContext.getContext().getPackageName() + ".txt");

                LOGABLE_INIT = true;
            }
        }
    }

    /**
     * All ten level methods follow this flow. If writeToFile already logged, its Log.v result is
     * returned. Otherwise logcat is written only when DEBUG is true, reusing the message
     * writeToFile built while uninitialised or building one here. The return value is the byte
     * count from logcat, or 0 when nothing reached logcat or an exception was caught.
     */
    public static int v(String tag, String msg) {
        try {
            LogData logData = writeToFile(tag, msg, Log.VERBOSE, null);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                // buildMessage skips the frame for v because it belongs to LogUtils, so the caller
                // shown is the code that called v.
                return Log.v(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same flow as v(tag, msg), with tr passed both to the file, where its stack trace follows the
     * line, and to logcat.
     */
    public static int v(String tag, String msg, Throwable tr) {
        try {
            LogData logData = writeToFile(tag, msg, Log.VERBOSE, tr);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.v(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Unlike the other level methods, this one swallows any exception without printing a stack
     * trace.
     */
    public static int d(String tag, String msg) {
        try {
            LogData logData = writeToFile(tag, msg, Log.DEBUG, null);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.d(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        try {
            LogData logData = writeToFile(tag, msg, Log.DEBUG, tr);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.d(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * At INFO level only when file logging is off; with file logging on, the logcat line comes
     * from writeToFile through Log.v.
     */
    public static int i(String tag, String msg) {
        try {
            LogData logData = writeToFile(tag, msg, Log.INFO, null);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.i(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        try {
            LogData logData = writeToFile(tag, msg, Log.INFO, tr);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.i(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int w(String tag, String msg) {
        try {
            LogData logData = writeToFile(tag, msg, Log.WARN, null);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.w(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        try {
            LogData logData = writeToFile(tag, msg, Log.WARN, tr);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.w(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same flow as the other levels; Log.e is used only on the path where writeToFile has not
     * already written to logcat.
     */
    public static int e(String tag, String msg) {
        try {
            LogData logData = writeToFile(tag, msg, Log.ERROR, null);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.e(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        try {
            LogData logData = writeToFile(tag, msg, Log.ERROR, tr);
            if (logData.hasLogout) {
                return logData.logResult;
            }

            if (DEBUG) {
                return Log.e(tag, "" +
                        (TextUtils.isEmpty(logData.msg) ? buildMessage(msg) : logData.msg), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * There are three outcomes. Initialised with file logging on: the built message goes to
     * LogPath and to logcat through Log.v, and hasLogout is set. Initialised with file logging
     * off: an empty LogData is returned, so the caller decides about logcat. Uninitialised: the
     * message is built, kept as the only entry in logCache and returned in msg.
     */
    private static LogData writeToFile(String tag, String msg, int level, Throwable tr) {
        LogData logData = new LogData();
        if (LOGABLE_INIT) {
            if (LOGABLE) {
                // Built two frames inside LogUtils, so buildMessage's skipping of LogUtils frames
                // still finds the external caller.
                msg = buildMessage(msg);
                if (tr != null) {
                    writeFile(tag, msg, tr);
                    logData.logResult = Log.v(tag, "" + msg, tr);
                } else {
                    writeFile(tag, msg);
                    logData.logResult = Log.v(tag, "" + msg);
                }
                logData.hasLogout = true;
                logData.msg = msg;
                return logData;
            }
        } else {
            logData.msg = msg = buildMessage(msg);

            // Because the map is cleared before the put, it holds at most one entry, the latest
            // message.
            logCache.clear();
            logCache.put(msg, tag);
        }

        return logData;
    }

    /**
     * Both short overloads write to whatever LogPath holds at call time.
     */
    public static synchronized void writeFile(String TAG, String msg) {
        writeFile(LogPath, TAG, msg, null);
    }

    private static synchronized void writeFile(String TAG, String msg, Throwable tr) {
        writeFile(LogPath, TAG, msg, tr);
    }

    /**
     * The write runs on the calling thread unless that is the main looper thread, in which case an
     * AsyncTask moves the disk I/O off the UI thread. The synchronized lock covers only this
     * dispatch, so a write done by the AsyncTask happens after the lock is released.
     */
    public static synchronized void writeFile(final File log, final String TAG, final String msg, final Throwable tr) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            writeFileSync(log, TAG, msg, tr);
        } else {
            // The string passed to execute is ignored; the task uses the captured final
            // parameters.
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    writeFileSync(log, TAG, msg, tr);
                    return null;
                }

            }.execute("");
        }
    }

    /**
     * Opens the file in append mode for every message and closes it in finally, so no stream stays
     * open between calls. Failures, including a path with no parent, are printed and dropped.
     */
    private static void writeFileSync(File log, String TAG, String msg, Throwable tr) {
        PrintStream ps = null;
        try {
            FileUtils.makeDir(log.getParentFile().getPath());
            if (!log.exists()) {
                log.createNewFile();
            }

            ps = new PrintStream(new FileOutputStream(log, true));
            // Produces one line such as "<time>[Tag] [12] Caller.method(1234): text". The %S
            // conversion upper-cases the timestamp, which has no letters, and would print NULL if
            // getSystemTime returned null.
            ps.printf(FORMAT_STR, getSystemTime(), TAG, msg);
            if (tr != null) {
                tr.printStackTrace(ps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    private static final String FORMAT_STR = "%S[%s] %s\n";

    /**
     * Builds a log message.  We want to prepend all messages with a thread ID
     * so that the user can see the originating thread.  Within a particular
     * process, the thread ID alone is sufficient.
     */
    private static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is its LogUtils caller, so the search starts at
        // index 2.
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        // Walk up the stack looking for the first caller outside of LogUtils.
        for (int i = 2; i < trace.length; i++) {
            String frameClass = trace[i].getClassName();
            if (!frameClass.equals(LogUtils.class.getName())) {
                String callingClass = trace[i].getClassName();
                // Keeps the text after the last '.' and then after the last '$':
                // com.example.Outer$Inner becomes Outer$Inner and then Inner, and a name with
                // neither character is kept whole.
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        // Example: thread 12 calling from Foo.bar at millisecond 1234 with "hi" gives "[12]
        // Foo.bar(1234): hi". With fewer than three frames, or only LogUtils frames, the caller
        // stays <unknown>.
        return String.format(Locale.ENGLISH, "[%d] %s(%s): %s",
                Thread.currentThread().getId(), caller, System.currentTimeMillis(), msg);
    }

    /*
     * 获取当前系统时间
     */

    private static String getSystemTime() {
        String dateStr = null;
        SimpleDateFormat mySimpleDateFormat = null;
        try {
            Date date = new Date(System.currentTimeMillis());
            // A new formatter on each call means no SimpleDateFormat instance is shared between
            // logging threads; milliseconds follow a colon, as in 10:05:07:042.
            mySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
            dateStr = mySimpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only if formatting threw.
        return dateStr;
    }

    /**
     * Builds a one-line summary in the form "Intent { act = ..., cat = [...] ... }", adding each
     * part only when the Intent has it; a null Intent returns null.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Intent { ");

        String action = intent.getAction();
        if (action != null) {
            sb.append("act = ").append(action).append(",");
        }

        Set<String> categories = intent.getCategories();
        if (categories != null) {
            // Categories are joined with ", " using the first flag, and unlike the other parts
            // this one gets no trailing comma.
            sb.append(" cat = [");
            boolean first = true;
            Iterator<String> it = categories.iterator();
            while (it.hasNext()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(it.next());
            }
            sb.append("]");
        }

        Uri data = intent.getData();
        if (data != null) {
            sb.append(" dat = ").append(data).append(",");
        }

        String type = intent.getType();
        if (type != null) {
            sb.append(" typ = ").append(type).append(",");
        }

        int flags = intent.getFlags();
        if (flags != 0) {
            // Flags are printed in hex, so a value of 255 shows as 0xff.
            sb.append(" flg = 0x").append(Integer.toHexString(flags)).append(",");
        }

        String packageName = intent.getPackage();
        if (packageName != null) {
            sb.append(" pkg = ").append(packageName).append(",");
        }

        ComponentName comp = intent.getComponent();
        if (comp != null) {
            sb.append(" cmp = ").append(comp.flattenToShortString()).append(",");
        }

        Rect sourceBounds = intent.getSourceBounds();
        if (sourceBounds != null) {
            sb.append(" bnds = ").append(sourceBounds.toShortString()).append(",");
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(" extras = [");

            try {
                // i counts the keys written so far, and ", " is added while i <= size - 1, so a
                // bundle with 3 keys gets separators after its 1st and 2nd keys only.
                int i = 0;
                Iterator<String> keys = extras.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sb.append(key).append(" = ");
                    Object val = extras.get(key);
                    // Only one level of nesting is expanded; a Bundle inside extras2 is appended
                    // through its own toString.
                    if (val != null && val instanceof Bundle) {
                        sb.append(" [extras2 = [");
                        Bundle extras2 = (Bundle) val;
                        Iterator<String> keys2 = extras2.keySet().iterator();
                        int j = 0;
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            Object val2 = extras2.get(key2);
                            // Byte arrays are decoded with the platform default charset, so they
                            // print as text rather than as an array reference.
                            sb.append(key2).append(" = ").append(val2 instanceof byte[] ? new String((byte[]) val2) : val2);
                            j++;
                            if (j <= extras2.size() - 1) {
                                sb.append(", ");
                            }
                        }
                        sb.append("] ]");
                    } else {
                        if (val instanceof byte[]) {
                            val = new String((byte[]) val);
                        }
                        sb.append(val);
                    }
                    i++;
                    if (i <= extras.size() - 1) {
                        sb.append(", ");
                    }
                }
            } catch (Exception e) {
                // If reading the extras throws, the text built so far is kept and the closing
                // bracket below is still appended.
                e.printStackTrace();
            }
            sb.append("]");
        }

        sb.append(" }");

        return sb.toString();
    }

    /**
     * Result of writeToFile: hasLogout means the message already reached logcat, and logResult
     * holds that call's return value. msg is the built message, or null when writeToFile built
     * none.
     */
    private static class LogData {
        int logResult;
        String msg;
        boolean hasLogout;
    }
}

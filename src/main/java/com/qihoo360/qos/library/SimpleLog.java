package com.qihoo360.qos.library;

import android.util.Log;

/**
 * Log of the OAID service: a printf-style message with an optional Throwable.
 */
public class SimpleLog {

    private static final String TAG = "QosService";

    /** Debug and info lines are on while the log tag is set to DEBUG (setprop log.tag.QosService DEBUG). */
    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(Throwable e, String format, Object... args) {
        if (isEnabled()) {
            Log.d(TAG, format(format, args), e);
        }
    }

    public static void i(Throwable e, String format, Object... args) {
        if (isEnabled()) {
            Log.i(TAG, format(format, args), e);
        }
    }

    public static void w(Throwable e, String format, Object... args) {
        Log.w(TAG, format(format, args), e);
    }

    public static void e(Throwable e, String format, Object... args) {
        Log.e(TAG, format(format, args), e);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}

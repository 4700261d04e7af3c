/*
 * Wraps android.util.Log under the tag "ABTest". Every method does nothing unless the static debug
 * flag is true, and the flag starts false.
 */
package com.qihoo.sdk.report.abtest;

import android.util.Log;

import java.util.Locale;

public final class AbTestLog {

    public static boolean debug = false;

    public static void error(String message) {
        if (debug) {
            Log.e("ABTest", message);
        }
    }

    public static void warn(String message) {
        if (debug) {
            Log.w("ABTest", message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (debug) {
            Log.e("ABTest", message, throwable);
        }
    }

    public static void debug(String message) {
        if (debug) {
            Log.d("ABTest", message);
        }
    }

    /**
     * The message is formatted only when args are given, so a message containing '%' with no args
     * is logged as written. With a throwable, a line showing the process and thread ids is logged
     * first.
     */
    public static void logFormatted(Throwable throwable, String message, Object... args) {
        if (!debug) {
            return;
        }

        if (args.length > 0) {
            // If the format and args do not match, an IllegalFormatException reaches the caller.
            message = String.format(Locale.getDefault(), message, args);
        }

        if (throwable == null) {
            Log.d("ABTest", message);
        } else {
            Log.d("ABTest", String.format(Locale.getDefault(), "pid:%s,tid:%d", android.os.Process.myPid(), Thread.currentThread().getId()));
            Log.d("ABTest", message, throwable);
        }
    }
}

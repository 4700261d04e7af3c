package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * The log of the whole program: debug, info and print lines are written only while debugging is
 * on (a build that is not the production package, or the developer switch); errors always.
 */
public class LogUtils {
    private static final String TAG = "msearch";
    /** Whether debugging is on; the same as isDebug(). */
    public static boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    /** Debugging is on in every build that is not the production package. */
    public static void SetDebugEnable(Context context) {
        DEBUG = !ApkUtil.isProductionPackage(context);
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /** Prints a reply or a message of a request while debugging. */
    public static void p(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** Writes msg as an error when the condition does not hold. */
    public static void ASSERT(boolean condition, String msg) {
        if (!condition) {
            e(TAG, "ASSERT failed: " + msg);
        }
    }

    /** Times a piece of work: each kick() logs the time since enter() or the last kick(). */
    public static class FunctionTracer {
        private final String caller;
        private long last;

        private FunctionTracer(String caller) {
            this.caller = caller;
            this.last = SystemClock.elapsedRealtime();
        }

        public static FunctionTracer enter() {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            return new FunctionTracer(stack.length > 3 ? ApkUtil.generateTag(stack[3]) : "Unknown");
        }

        public void kick() {
            long now = SystemClock.elapsedRealtime();
            d(TAG, caller + " took " + (now - last) + " ms");
            last = now;
        }
    }
}

package com.android.aserver.util;

import android.util.Log;

/**
 * Log of the ad SDK: off unless the host turns it on (setmIsShowLog), under its tag.
 */
public class LogUtils {
    private static boolean mIsShowLog = false;
    private static String mTag = "AdSdk";

    public static void setmIsShowLog(boolean show) {
        mIsShowLog = show;
    }

    public static void setShowLogTag(String tag) {
        if (tag != null && tag.length() > 0) {
            mTag = tag;
        }
    }

    public static void d(String msg) {
        if (mIsShowLog) {
            Log.d(mTag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (mIsShowLog) {
            Log.i(mTag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (mIsShowLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (mIsShowLog) {
            Log.e(mTag, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable e) {
        if (mIsShowLog) {
            Log.e(mTag, String.valueOf(msg), e);
        }
    }
}

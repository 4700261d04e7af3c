package com.qihoo360.mobilesafe.authguidelib.utils;

import android.util.Log;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * The permission guide's log: debug lines only while SdkEnv.DEBUG is on, errors always.
 */
public class LogUtils {

    public static void logDebug(String tag, String msg) {
        if (SdkEnv.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}

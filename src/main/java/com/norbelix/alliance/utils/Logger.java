/*
 * Thin wrappers over android.util.Log that print only while the public isShowLog flag is true. The
 * flag starts false, so all output is dropped until a caller turns it on.
 */
package com.norbelix.alliance.utils;

import android.util.Log;

public class Logger {

    public static boolean isShowLog = false;

    public static void loge(String TAG, String msg) {
	if (isShowLog) {
	    Log.e(TAG, msg);
	}
    }

    public static void logi(String TAG, String msg) {
	if (isShowLog) {
	    Log.i(TAG, msg);
	}
    }

    public static void logw(String TAG, String msg) {
	if (isShowLog) {
	    Log.w(TAG, msg);
	}
    }

    public static void logd(String TAG, String msg) {
	if (isShowLog) {
	    Log.d(TAG, msg);
	}
    }

}

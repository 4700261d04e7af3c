package com.qihoo.plugin.core;

/**
 * Log of the plugin framework: messages go to the Android log under the caller's tag.
 */
public class Log {
    public static void e(String tag, Throwable e) {
        android.util.Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}

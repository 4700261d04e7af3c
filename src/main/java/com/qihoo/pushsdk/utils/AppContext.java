package com.qihoo.pushsdk.utils;

import android.content.Context;

/**
 * The application context of the push SDK, set when its service starts.
 */
public class AppContext {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}

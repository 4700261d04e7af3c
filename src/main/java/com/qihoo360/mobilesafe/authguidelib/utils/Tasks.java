package com.qihoo360.mobilesafe.authguidelib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Delayed work of the permission guide.
 */
public class Tasks {

    private static Handler sMainHandler;

    /** Starts the given thread once the delay (ms) has passed. */
    public static synchronized void postDelayed2Thread(final Thread thread, long delay) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                thread.start();
            }
        }, delay);
    }
}

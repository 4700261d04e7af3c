package com.qihoo.sdk.report.thread;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the SDK's background executors usable: one that was shut down is replaced.
 */
public final class ExecutorHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ExecutorService ensureExecutor(ExecutorService executor) {
        if (executor == null || executor.isShutdown()) {
            return Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}

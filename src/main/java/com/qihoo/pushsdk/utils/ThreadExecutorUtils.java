package com.qihoo.pushsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push SDK's background thread for short jobs started by broadcasts.
 */
public class ThreadExecutorUtils {
    private static final ThreadExecutorUtils instance = new ThreadExecutorUtils();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadExecutorUtils getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

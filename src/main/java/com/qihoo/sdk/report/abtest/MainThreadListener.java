/*
 * Wraps a listener so that each tests-updated notice runs on the main thread and then marks the
 * update as done. It holds the context and listener weakly and posts a task to a main-looper
 * handler. Unless persistCompletion is set, the task either reports completion through
 * AbTestMaintenance, when legacyStore is set, or sets KEY_ABTEST_UPDATE_IS_COMPLETED in
 * preferences.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.sdk.report.BaseTask;

import java.lang.ref.WeakReference;

final class MainThreadListener implements ABTestListener {
    private final String appKey;
    private final boolean persistCompletion;
    private final boolean legacyStore;
    /**
     * Weak references, so a pending post does not keep the context or the listener reachable.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ABTestListener> listenerRef;
    private final Handler mainHandler;

    MainThreadListener(Context context, String appKey, boolean legacyStore, boolean persistCompletion, ABTestListener listener) {
        this.appKey = appKey;
        this.persistCompletion = persistCompletion;
        this.legacyStore = legacyStore;
        this.contextRef = new WeakReference<Context>(context);
        this.listenerRef = listener != null ? new WeakReference<ABTestListener>(listener) : null;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onTestsUpdated() {
        mainHandler.post(new BaseTask(false) {
            @Override
            public final void doTask() throws Throwable {
                ABTestListener listener = MainThreadListener.this.listenerRef.get();
                // If the listener has been collected by the time the post runs, nothing happens,
                // not even the completion mark.
                if (listener != null) {
                    listener.onTestsUpdated();
                    if (!persistCompletion && contextRef.get() != null) {
                        if (legacyStore) {
                            AbTestMaintenance.sendUpdateCompleted(contextRef.get(), appKey);
                        } else if (!AbTestPrefs.getBoolean(contextRef.get(),
                                appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", false)) {
                            AbTestPrefs.put(
                                    contextRef.get(),
                                    appKey,
                                    "KEY_ABTEST_UPDATE_IS_COMPLETED",
                                    true);
                        }
                    }
                }
            }
        });
    }
}

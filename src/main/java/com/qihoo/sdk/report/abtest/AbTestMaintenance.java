/*
 * A process-wide singleton that keeps one ABTestListener per appKey and the receivers that deliver
 * the module's broadcasts. Both receivers are ABTestReceiver instances registered with the
 * "<package>.QDAS_MESSAGE" permission, so only senders holding it reach them. sendUpdateCompleted
 * and AbTestListenerImpl send with the same permission. Action names start with the package name,
 * so separate apps using this module do not receive each other's broadcasts. The two registration
 * methods synchronize on this instance.
 */
package com.qihoo.sdk.report.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AbTestMaintenance {
    static final AbTestMaintenance INSTANCE = new AbTestMaintenance();
    /**
     * Written under this object's lock in setListener, and read by ABTestReceiver to find the
     * listener for an intent's appKey.
     */
    Map<String, ABTestListener> listeners = new HashMap<String, ABTestListener>();
    private BroadcastReceiver updateReceiver;
    private List<String> keys = new ArrayList<String>();
    private BroadcastReceiver completeReceiver;

    /**
     * For package "com.example.app" and suffix ".TEST_UPDATED", returns
     * "com.example.app.TEST_UPDATED".
     */
    static String buildAction(final Context context, final String suffix) {
        return context.getPackageName() + suffix;
    }

    private static String messagePermission(final Context context) {
        return context.getPackageName() + ".QDAS_MESSAGE";
    }

    /**
     * One update receiver serves every appKey and is registered on the first non-null listener. A
     * null listener removes this appKey and unregisters that shared receiver once no appKey is left. Uses
     * ABTestClient.appContext, so if it is unset the call is only logged and ignored.
     */
    final synchronized void setListener(String appkey, final ABTestListener listener) {
        final Context context = ABTestClient.appContext;
        // checking entry condition
        if (context == null) {
            AbTestLog.error("context is null.", new Throwable());
            return;
        }

        if (null == listener) {
            listeners.remove(appkey);
            if (updateReceiver != null && listeners.isEmpty()) {
                context.unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        } else {
            // Registering only while the field is null keeps a single shared receiver. Adding more
            // appKeys only adds map entries.
            if (null == updateReceiver) {
                final BroadcastReceiver updateReceiver = new ABTestReceiver();
                final IntentFilter filter = new IntentFilter();

                filter.addAction(buildAction(context, ".TEST_UPDATED"));
                // The local variable shadows the field, so the field is assigned explicitly before
                // the receiver is registered.
                this.updateReceiver = updateReceiver;

                // With a null handler, onReceive runs on the main thread of the context's process.
                context.registerReceiver(updateReceiver, filter, messagePermission(context), null);
            }

            listeners.put(appkey, listener);
        }

    }

    /**
     * Unlike setListener, the caller supplies the context. The completion receiver is registered
     * at most once, and no method here unregisters it.
     */
    final synchronized void registerCompletionReceiver(Context context) {
        // checking entry condition
        if (context == null) {
            AbTestLog.error("context is null.", new Throwable());
            return;
        }
        if (null == completeReceiver) {
            final BroadcastReceiver completionReceiver = new ABTestReceiver();
            final IntentFilter filter = new IntentFilter();

            filter.addAction(buildAction(context, ".TEST_UPDATED_COMPLETED"));
            this.completeReceiver = completionReceiver;

            context.registerReceiver(completionReceiver, filter, messagePermission(context), null);
        }
    }

    /**
     * Static and needs no registration. The completion flag is set only if the completion receiver
     * is registered and a listener exists for appkey.
     */
    static void sendUpdateCompleted(final Context context, String appkey) {
        AbTestLog.debug("sendTestUpdateCompleted");
        final Intent intent = new Intent(buildAction(context, ".TEST_UPDATED_COMPLETED"));
        intent.putExtra("appKey", appkey);
        context.sendBroadcast(intent, messagePermission(context));
    }
}

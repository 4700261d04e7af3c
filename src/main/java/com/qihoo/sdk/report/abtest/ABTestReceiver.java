/*
 * Handles the module's package-scoped broadcasts for appKeys that have a registered listener.
 * TEST_UPDATED calls that listener's onTestsUpdated. TEST_UPDATED_COMPLETED sets a completion flag
 * in that appKey's preferences. Intents with no appKey, or whose appKey has no listener, are
 * ignored. Any error is only logged.
 */
package com.qihoo.sdk.report.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ABTestReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            AbTestLog.debug("received intent:" + intent.toString());
            String appKey = intent.getStringExtra("appKey");
            ABTestListener listener;
            if (appKey == null) {
                listener = null;
            } else {
                listener = AbTestMaintenance.INSTANCE.listeners.get(appKey);
            }
            if (listener != null) {
                if (intent.getAction() != null) {
                    AbTestLog.debug("onReceive: action: " + intent.getAction());
                    // Actions are compared against package name plus suffix, the same form
                    // AbTestMaintenance uses to register and send them.
                    if (intent.getAction().equals(AbTestMaintenance.buildAction(context, ".TEST_UPDATED"))) {
                        listener.onTestsUpdated();
                    } else if (intent.getAction().equals(AbTestMaintenance.buildAction(context, ".TEST_UPDATED_COMPLETED"))) {
                        // The flag is written only when it is not already set, which avoids
                        // repeated writes. Nothing here ever clears it.
                        if (!AbTestPrefs.getBoolean(context, appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", false)) {
                            AbTestPrefs.put(context, appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", true);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AbTestLog.error("error ABTestListenerBroadcastReceiver onReceive", t);
        }
    }
}

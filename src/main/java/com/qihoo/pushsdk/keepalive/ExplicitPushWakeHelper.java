/*
 * Registers two runtime broadcast receivers, one for connectivity, power, battery, time-tick, USB
 * and user-present actions and one for package added or removed. Every broadcast either receiver
 * gets is routed into wake(). wake() runs PushService.checkPushAlive on a background executor at
 * most once every 30 seconds. register() and unregister() track each receiver with a flag, so
 * repeated calls do not register a receiver twice or unregister one that was not registered.
 */
package com.qihoo.pushsdk.keepalive;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.ThreadExecutorUtils;

@TargetApi(26)
public class ExplicitPushWakeHelper {
    private static final String TAG = ExplicitPushWakeHelper.class.getSimpleName();
    private BroadcastReceiver commonReceiver;
    private BroadcastReceiver pkgReceiver;
    private Context context;
    /**
     * Static, so the 30 second window is shared by every helper instance in the process.
     */
    private static Long lastWakeTime = 0L;
    private boolean commonRegistered = false;
    private boolean pkgRegistered = false;

    public ExplicitPushWakeHelper(Context context) {
        this.context = context;
        commonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d("ExplicitPushWake", intent.getAction());
                wake();
            }
        };

        pkgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d("ExplicitPushWake", intent.getAction());
                wake();
            }
        };
    }


    /**
     * Below API 24 neither filter gets an action, so nothing is registered and the flags stay
     * false. On API 24 and 25 only the connectivity action is added.
     */
    public void register() {
        if (!commonRegistered) {
            IntentFilter commonFilter = new IntentFilter();
            if (Build.VERSION.SDK_INT >= 24) {
                commonFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                commonFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                commonFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                commonFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                commonFilter.addAction(Intent.ACTION_TIME_TICK);
                commonFilter.addAction("android.hardware.usb.action.USB_STATE");

                commonFilter.addAction(Intent.ACTION_USER_PRESENT);
                commonFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                commonFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                commonFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                // This action is added only when the push client configuration enables it.
                if (PushClientConfig.isUseSigStrToKeepAlive()) {
                    commonFilter.addAction("android.intent.action.SIG_STR");
                }
            }
            if (commonFilter.countActions() > 0) {
                LogUtils.d(TAG, "registe common explicitpushwake");
                context.registerReceiver(commonReceiver, commonFilter);
                commonRegistered = true;
            }
        }

        if (!pkgRegistered) {
            IntentFilter pkgFilter = new IntentFilter();
            if (Build.VERSION.SDK_INT >= 26) {
                pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: data URI, and a filter with a data scheme is
                // needed for them to match.
                pkgFilter.addDataScheme("package");
            }
            if (pkgFilter.countActions() > 0) {
                LogUtils.d(TAG, "registe pkg explicitpushwake");
                context.registerReceiver(pkgReceiver, pkgFilter);
                pkgRegistered = true;
            }
        }
    }

    public void unregister() {
        // Any failure while unregistering is swallowed.
        try {
            if (commonRegistered) {
                context.unregisterReceiver(commonReceiver);
                commonRegistered = false;
            }

            if (pkgRegistered) {
                context.unregisterReceiver(pkgReceiver);
                pkgRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    private void wake() {
        try {
            // For example, a last wake at 100,000 ms and now 120,000 ms gives a gap of 20,000,
            // below 30,000, so the call returns without updating the timestamp. At 131,000 the
            // check runs. abs() also covers a clock that moved backwards.
            if (Math.abs(lastWakeTime - System.currentTimeMillis()) < 30 * 1000) {
                return;
            } else {
                final Context appContext = context;
                ThreadExecutorUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PushService.checkPushAlive(appContext);
                    }
                });
            }
        } catch (Throwable e) {
        }
        // Reached only when the check was submitted, or when submitting threw, so skipped calls
        // never extend the window.
        lastWakeTime = System.currentTimeMillis();
    }
}

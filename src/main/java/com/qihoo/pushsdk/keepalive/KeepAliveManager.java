/*
 * Keeps one Context for the process and switches three wake paths: JobScheduler jobs through
 * JobScheduleHelper, account sync components through AccountHelper, and broadcast-driven checks
 * through ExplicitPushWakeHelper. Each call applies its change immediately and swallows platform
 * failures.
 */
package com.qihoo.pushsdk.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.keepalive.account.AccountHelper;
import com.qihoo.pushsdk.keepalive.account.AuthenticationService;
import com.qihoo.pushsdk.keepalive.account.SyncService;
import com.qihoo.pushsdk.utils.LogUtils;

public class KeepAliveManager {
    private static final String TAG = KeepAliveManager.class.getSimpleName();
    private static KeepAliveManager instance;

    public static boolean jobKeepAliveEnabled = true;
    public static boolean accountKeepAliveEnabled = true;
    public static boolean explicitWakeEnabled = true;
    private ExplicitPushWakeHelper explicitWakeHelper;
    private Context context;

    private KeepAliveManager(Context c) {
        this.context = c;
    }

    /**
     * Only the first caller's Context is kept. Contexts passed in later calls are ignored.
     */
    public static KeepAliveManager getInstance(Context c) {
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null) {
                    instance = new KeepAliveManager(c);
                }
            }
        }
        return instance;
    }

    public void enableJobServiceKeepAlive(boolean enable) {
        LogUtils.d(TAG, String.format("enableJobServiceKeepAlive enable:%b", enable));
        initJobService(context, enable);
    }

    /**
     * Below API 21, where JobScheduler does not exist, the job service component is disabled
     * whatever enable says. For a top-level class, getCanonicalName() gives the same name as
     * getName(). Any failure is swallowed.
     */
    private static void initJobService(Context context, boolean enable) {
        try {
            LogUtils.d(TAG, "initJobService sdk int:" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < 21) {
                PackageManager packageManager = context
                        .getPackageManager();
                ComponentName jobService = new ComponentName(
                        context.getPackageName(),
                        PushJobService.class.getCanonicalName());
                packageManager.setComponentEnabledSetting(
                        jobService,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
            } else {
                JobScheduleHelper.enableJobs(context, enable);
            }
        } catch (Throwable ignore) {
        }
    }

    public void enableAccountSyncKeepAlive(boolean enable) {
        LogUtils.d(TAG, String.format("enableAccountSyncKeepAlive enable:%b", enable));

        // Disabling only turns off the two sync components. AccountHelper is called only when
        // enabling, after the components are on.
        setSyncComponentsEnabled(enable);
        if (enable) {
            LogUtils.d(TAG, "enableAccountSyncKeepAlive addPushAccount");
            AccountHelper.enableSync(context);
        }
    }

    public void startExplicitWake() {
        // Created lazily and reused, and register() skips receivers that are already registered,
        // so repeated starts are harmless.
        if (explicitWakeHelper == null) {
            explicitWakeHelper = new ExplicitPushWakeHelper(context);
        }
        explicitWakeHelper.register();
    }

    public void stopExplicitWake() {
        // Does nothing if a start never happened. The helper is kept for a later restart.
        if (explicitWakeHelper != null) {
            explicitWakeHelper.unregister();
        }
    }

    private boolean setSyncComponentsEnabled(boolean enable) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(
                            context.getApplicationContext().getPackageName(),
                            SyncService.class.getName()),
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );

            pm.setComponentEnabledSetting(new ComponentName(
                            context.getApplicationContext().getPackageName(),
                            AuthenticationService.class.getName()
                    ),
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        } catch (Exception e) {
        }
        // Returns true even when setting a component state threw.
        return true;
    }
}

package com.qihoo.souplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** The browser's main activity, and the activity in front (the one last resumed). */
public class ActivityHandler {
    private static WeakReference<BrowserActivity> sMainActivity;
    private static WeakReference<Activity> sCurrentActivity;
    private static boolean sCallbacksRegistered;

    public static BrowserActivity getMainActivity() {
        return sMainActivity == null ? null : sMainActivity.get();
    }

    public static Activity currentActivity() {
        Activity current = sCurrentActivity == null ? null : sCurrentActivity.get();
        return current != null ? current : getMainActivity();
    }

    static void setMainActivity(BrowserActivity activity) {
        sMainActivity = new WeakReference<BrowserActivity>(activity);
        sCurrentActivity = new WeakReference<Activity>(activity);
        if (!sCallbacksRegistered) {
            sCallbacksRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity a) {
                    sCurrentActivity = new WeakReference<Activity>(a);
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (currentActivity() == a) {
                        sCurrentActivity = null;
                    }
                    if (getMainActivity() == a) {
                        sMainActivity = null;
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
        }
    }
}

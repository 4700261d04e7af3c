/*
 * Stand-in for com.coloros.mcssdk.PushManager of the OPPO push SDK (a phone maker's AAR that no
 * registry serves). The OPPO push service runs on OPPO phones only and is not rebuilt: this device
 * has none, so isSupportPush answers whether its package is installed, register reports failure
 * to the callback, and the version code is 0.
 */
package com.coloros.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    static final String SERVICE_PACKAGE = "com.coloros.mcs";
    private static final PushManager instance = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context;
        if (callback != null) {
            callback.onRegister(isSupportPush(context) ? -1 : -2, null);
        }
    }

    public void unRegister() {
        context = null;
    }

    public int getPushVersionCode() {
        return 0;
    }
}

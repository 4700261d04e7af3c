package com.qihoo.manufacturer;

import android.content.Context;

import com.qihoo.pushsdk.utils.SharePreferenceUtils;

/**
 * Checks the phone maker's push channel at most once a day: while it has no token, it is asked to
 * register again.
 */
public class ThirdPartyManager {
    static final long INTERVAL = 24 * 60 * 60 * 1000L;
    private static final ThirdPartyManager instance = new ThirdPartyManager();

    public static ThirdPartyManager getInstance() {
        return instance;
    }

    public void queryPushStatus(Context context) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(context);
        long now = System.currentTimeMillis();
        if (Math.abs(now - prefs.getQueryGTStatusTime()) < INTERVAL) {
            return;
        }
        prefs.setQueryGTStatusTime(now);
        AbstractPushManager manufacturer = PushManufactureManager.getInstance().getPushManufacturer(context);
        if (manufacturer != null && android.text.TextUtils.isEmpty(prefs.getManufacturerDeviceToken())) {
            manufacturer.register(context);
        }
    }
}

package com.qihoo.shenbian.properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.qihoo.shenbian._public.context.MAroundContext;

/**
 * Settings of the nearby-services part: its channel, the folder it saves to, the coupon host and the
 * key of the phone-info service, and the values it keeps in preferences (install time, shake threshold,
 * whether credit-card offers show).
 */
public class Config {
    public static final String MAROUND_CHANNEL = "map_shenbian";
    public static final String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/360shenbian/";
    public static final String COUPON_HOST = "http://coupon.placesvc.example";
    /** The phone-info service's sign key: a placeholder, the real one is that service's setting. */
    public static final String SHOUZHU_AES_KEY = "YOUR_SHOUZHU_KEY";

    private static final String PREF_NAME = "shenbian_config";

    private static SharedPreferences prefs() {
        Context context = MAroundContext.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isCreditCardShow() {
        SharedPreferences sp = prefs();
        return sp == null || sp.getBoolean("credit_card_show", true);
    }

    public static void setInstallTime(long time) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putLong("install_time", time).apply();
        }
    }

    public static long getInstallTime() {
        SharedPreferences sp = prefs();
        return sp == null ? 0 : sp.getLong("install_time", 0);
    }

    public static void setShakeThreshold(int threshold) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt("shake_threshold", threshold).apply();
        }
    }

    public static int getShakeThreshold() {
        SharedPreferences sp = prefs();
        return sp == null ? 0 : sp.getInt("shake_threshold", 0);
    }
}

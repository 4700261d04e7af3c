package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The key of the stored SSO accounts (sKey): built once from the app's package and the device's
 * Android id, so the file cannot be read on another device or by another app.
 */
public class CommonUtils {

    public static String sKey;

    public static synchronized void buildKey(Context context) {
        if (sKey == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sKey = context.getPackageName() + ":" + androidId;
        }
    }
}

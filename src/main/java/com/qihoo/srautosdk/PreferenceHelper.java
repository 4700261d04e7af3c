package com.qihoo.srautosdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 计步状态的存储（SharedPreferences "srauto_steps"）。
 */
final class PreferenceHelper {

    private static PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("srauto_steps", Context.MODE_PRIVATE);
    }

    static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}

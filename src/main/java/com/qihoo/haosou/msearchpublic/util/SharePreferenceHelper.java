package com.qihoo.haosou.msearchpublic.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.msearch.activity.AppGlobal;

/** The application's settings store (default shared preferences of the application). */
public class SharePreferenceHelper {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppGlobal.getBaseApplication());
    }

    public static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void save(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void save(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String load(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}

package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the quick-search float and the update checks, in two stores: a preferences file
 * (the *Pref methods) and a JSON file in the private files (the *Json methods), which every
 * process of the application reads afresh.
 */
public class FloatPrefUtils {
    private static final String PREF_NAME = "float_pref";
    private static final String JSON_FILE = "float_pref.json";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static synchronized JSONObject loadJson(Context context) {
        String text = new FileSaver(context).LoadJsonFromFile(JSON_FILE);
        try {
            return text.length() == 0 ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            LogUtils.e(e);
            return new JSONObject();
        }
    }

    private static synchronized void putJson(Context context, String key, Object value) {
        JSONObject json = loadJson(context);
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(e);
            return;
        }
        new FileSaver(context).SaveJsonToFile(JSON_FILE, json.toString());
    }

    public static boolean getBooleanJson(Context context, String key, boolean defValue) {
        return loadJson(context).optBoolean(key, defValue);
    }

    public static void setBooleanJson(Context context, String key, boolean value) {
        putJson(context, key, value);
    }

    public static int getIntJson(Context context, String key, int defValue) {
        return loadJson(context).optInt(key, defValue);
    }

    public static void setIntJson(Context context, String key, int value) {
        putJson(context, key, value);
    }
}

package com.android.aserver.engine.datasave;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The ad SDK's settings in named preference files; objects other than plain values are kept as
 * JSON.
 */
public class SharedPreferencesUtil {
    private static Context appContext;

    public static void setApplicationContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs(String file) {
        return appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String file, String key, T defaultValue, Class<T> type) {
        SharedPreferences prefs = prefs(file);
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) defaultValue));
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, (Integer) defaultValue));
        } else if (type == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, (Long) defaultValue));
        } else if (type == String.class) {
            return (T) prefs.getString(key, (String) defaultValue);
        }
        return new Gson().fromJson(prefs.getString(key, null), type);
    }
}

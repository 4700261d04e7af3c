package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's key-value settings, in shared preference files: the default file, or a named one
 * (such as "QH_SDK_M2"). Values asked to be cacheable are also kept in memory.
 */
public final class PrefStore {
    private static final String DEFAULT_FILE = "QH_SDK_prefs";
    private static final Map<String, Object> cache = new HashMap<String, Object>();
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(String file, Context context) {
        Context ctx = context != null ? context : appContext != null ? appContext : GlobalConfig.getApplicationContext();
        return ctx.getSharedPreferences(file == null ? DEFAULT_FILE : file, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        putValue(null, context, key, value, false);
    }

    public static void putLong(Context context, String key, long value) {
        putValue(null, context, key, value, false);
    }

    public static synchronized void putValue(String file, Context context, String key, Object value, boolean cacheable) {
        SharedPreferences.Editor editor = prefs(file, context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Long || value instanceof Integer) {
            editor.putLong(key, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
        String cacheKey = file + "/" + key;
        if (cacheable && value != null) {
            cache.put(cacheKey, value);
        } else {
            cache.remove(cacheKey);
        }
    }

    public static synchronized Long getLong(String file, Context context, String key, long defaultValue) {
        Object cached = cache.get(file + "/" + key);
        if (cached instanceof Number) {
            return ((Number) cached).longValue();
        }
        try {
            return prefs(file, context).getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(null, context, key, defaultValue, false);
    }

    public static synchronized String getString(String file, Context context, String key, String defaultValue,
                                                boolean cacheable) {
        Object cached = cache.get(file + "/" + key);
        if (cached != null) {
            return cached.toString();
        }
        try {
            String value = prefs(file, context).getString(key, defaultValue);
            if (cacheable && value != null) {
                cache.put(file + "/" + key, value);
            }
            return value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getString(null, context, key, defaultValue, false);
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return prefs(null, context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static synchronized void remove(Context context, String key) {
        cache.remove(null + "/" + key);
        prefs(null, context).edit().remove(key).apply();
    }
}

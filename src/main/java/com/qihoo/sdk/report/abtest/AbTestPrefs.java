/*
 * A thin layer over SharedPreferences with one file per appKey: the base name plus the appKey. A
 * null or empty appKey uses the base name alone. Reads go straight to the preferences. Writes are
 * serialized on the class lock and saved with apply, which updates the in-memory values at once
 * and writes to disk later.
 */
package com.qihoo.sdk.report.abtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.sdk.report.common.GlobalConfig;

final class AbTestPrefs {
	
	public static String getString(Context context, String appkey, final String key, final String defValue) {
        return getPrefs(context, appkey).getString(key, defValue);
    }
	
    public static boolean getBoolean(Context context, String appkey, final String key, final boolean defValue) {
        return getPrefs(context, appkey).getBoolean(key, defValue);
    }
    
    public static long getLong(Context context, String appkey, final String key, final long defValue) {
        return getPrefs(context, appkey).getLong(key, defValue);
    }
    
    /**
     * Type mapping: Integer is stored as long, so getLong reads values written as int, such as the
     * zeros in recordInitTime. Float stays float. Any other non-null type is stored as its
     * toString text, so a Double comes back only through getString. A null value removes the key.
     */
    public static synchronized void put(Context context, String appkey, final String key, final Object value) {
        AbTestLog.debug("ABTestSPUtil.put appkey: " + appkey + " key: " + key + " value: " + value);
        try {
            SharedPreferences.Editor editor = getPrefs(context, appkey).edit();

            if (value == null) {
                editor.putString(key, null);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putLong(key, (int) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else
                editor.putString(key, value.toString());

            editor.apply();
        } catch (Throwable t) {
            AbTestLog.error("put", t);
        }
    }
    
    /**
     * 保存和读取值使用相同的Context
     */
    @SuppressLint("InlinedApi")
    static SharedPreferences getPrefs(Context context, String appkey) {
        String name;
        if (!TextUtils.isEmpty(appkey)) {
            name = "abtest_base_sp_filename" + appkey;
        } else {
            name = "abtest_base_sp_filename";
        }
        return GlobalConfig.resolveContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

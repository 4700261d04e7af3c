/*
 * Lazily created singleton wrapping a private SharedPreferences file named after TAG, with string
 * and int read and write helpers. Every accessor catches exceptions, logs them and falls back to
 * the default or drops the write. release clears both statics so the next getInstance call
 * rebuilds them.
 */
package com.qihoo.msearch.base.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.LogUtils;

/**
 * 主闪屏页面设置
 */

public class SplashSetting {
    public static final String TAG = "SplashSetting";
    private static SplashSetting instance = null;

    private static SharedPreferences sharedPreferences;

    /**
     * If the base application is null on first use, the instance is still kept without
     * preferences, so every later call falls back to defaults until release is called.
     */
    public static SplashSetting getInstance() {
        if (instance == null) {
            instance = new SplashSetting();
            Context mBase = AppGlobal.getBaseApplication();
            if (mBase != null) {
                sharedPreferences = mBase.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            }
        }
        return instance;
    }

    public void release() {
        instance = null;
        sharedPreferences = null;
    }


    public String load(String key, String defaultValue) {
        try {
            String value = sharedPreferences.getString(key, defaultValue);
            return value;
        } catch (Exception e) {
            LogUtils.e(e);
            return defaultValue;
        }
    }

    public void save(String key, String value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Int writes use apply, which persists asynchronously, while the string save above uses the
     * synchronous commit.
     */
    public void save(String key, int value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }


    public int getInt(String key, int defaultValue) {
        try {
            int value = sharedPreferences.getInt(key, defaultValue);
            return value;
        } catch (Exception e) {
            LogUtils.e(e);
            return defaultValue;
        }
    }
}

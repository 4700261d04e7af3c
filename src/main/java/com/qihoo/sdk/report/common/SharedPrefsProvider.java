package com.qihoo.sdk.report.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The provider behind MultiprocessSharedPreferences: answers the calls of SharedPreferencesUtil
 * (SP_PUT_M, SP_GET_M, SP_CLEAR_M) on the app's preference files, and GET_EVENT_SP_VALUES, the
 * SDK's report settings (keys of the "default" bundle, with their defaults) from PrefStore.
 */
public class SharedPrefsProvider extends ContentProvider {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        Bundle res = new Bundle();
        if (extras == null) {
            return res;
        }
        String file = extras.getString("K_SP_FILE_NAME");
        if ("SP_PUT_M".equals(method)) {
            HashMap<String, Object> map = (HashMap<String, Object>) extras.getSerializable("K_SP_VALUE");
            res.putBoolean("K_RETURN_VALUE", map != null && SharedPreferencesUtil.putAllToPrefs(context, file, map));
        } else if ("SP_GET_M".equals(method)) {
            SharedPreferences prefs = getSharedPreferences(context, file);
            String key = extras.getString("K_SP_KEY");
            if (extras.getInt("K_SP_VALUE_TYPE") == 2) {
                res.putLong("K_RETURN_VALUE", prefs.getLong(key, extras.getLong("K_DEF_VALUE")));
            } else {
                res.putString("K_RETURN_VALUE", prefs.getString(key, extras.getString("K_DEF_VALUE")));
            }
        } else if ("SP_CLEAR_M".equals(method)) {
            res.putBoolean("K_RETURN_VALUE", getSharedPreferences(context, file).edit().clear().commit());
        } else if ("GET_EVENT_SP_VALUES".equals(method)) {
            Bundle defaults = extras.getBundle("default");
            if (defaults != null) {
                for (String key : defaults.keySet()) {
                    res.putLong(key, PrefStore.getLong(null, context, key, defaults.getLong(key)));
                }
            }
        }
        return res;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Caches response strings in the app's SharedPreferences under keys the caller gives, through a
 * singleton created on first use. savaData writes the value and also one shared "time" stamp.
 * readData treats every entry as expired once that stamp is seven days old, so saving any key also
 * refreshes the age of all other keys. AliveInterval uses the same preferences file under its own
 * key.
 */
package com.norbelix.alliance.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norbelix.alliance.utils.Logger;

/*****************************
 * 
 * 使用SharedPreferences 保存裂变数据
 * 
 *****************************/
public class DataCache {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static DataCache instance;

    /**
     * Uses double-checked locking, so the Context of the first caller picks the preferences used
     * for the rest of the process.
     */
    public static DataCache getInstance(Context mContext) {
	if (instance == null) {
	    synchronized (DataCache.class) {
		if (instance == null) {
		    instance = new DataCache(mContext);
		}
	    }
	}
	return instance;
    }

    private DataCache(Context ctx) {
	preferences = ctx.getSharedPreferences("allinance_datacache", 0);
	if (preferences != null) {
	    editor = preferences.edit();
	}
    }

    /**
     * 保存裂变数据
     */
    protected void savaData(String key, String value) {
	if (editor != null) {
	    editor.putString(key, value);
	    editor.putLong("time", System.currentTimeMillis());
	    Logger.logi("QihooAliveApi", " DataCache save at " + System.currentTimeMillis());
	    editor.apply();
	}
    }

    /**
     * 获得缓存裂变数据，超过七天缓存无效
     */
    protected String readData(String key) {
	// 7*24*60*60*1000 = 604,800,000 ms, which still fits in int arithmetic. An empty value or a
	// missing stamp (read as 0) also returns null.
	String value = preferences.getString(key, null);
	long time = preferences.getLong("time", 0);

	if (TextUtils.isEmpty(value) || time <= 0 || System.currentTimeMillis() - time >= 7 * 24 * 60 * 60 * 1000) {
	    value = null;
	} else {
	    Logger.logi("QihooAliveApi", "DataCache read at " + System.currentTimeMillis() + "  value = " + value);
	}

	return value;
    }
}

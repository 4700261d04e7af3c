/*
 * Limits how often wake-up attempts run by recording the last attempt time in the same
 * SharedPreferences file DataCache uses, under its own "alivetime" key. Callers check isDoAlive
 * before acting and call savaLastTime afterwards.
 */
package com.norbelix.alliance.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 使用SharedPreferences 保存裂变拉活时间间隔数据
 * 
 *****************************/
public class AliveInterval {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static AliveInterval instance;

    public static AliveInterval getInstance(Context mContext) {
	if (instance == null) {
	    synchronized (AliveInterval.class) {
		if (instance == null) {
		    instance = new AliveInterval(mContext);
		}
	    }
	}
	return instance;
    }

    private AliveInterval(Context ctx) {
	preferences = ctx.getSharedPreferences("allinance_datacache", 0);
	if (preferences != null) {
	    editor = preferences.edit();
	}
    }

    /**
     * 保存上次拉活时间
     */
    public void savaLastTime(long currentTime) {
	if (editor != null) {
	    editor.putLong("alivetime", currentTime);
	    Logger.logi("QihooAliveApi", " DataCache save at " + System.currentTimeMillis());
	    editor.apply();
	}
    }

    /**
     * 是否需要进行拉活判断，六小时
     */
    public boolean isDoAlive() {
	// 6*60*60*1000 = 21,600,000 ms, so a save 5 hours ago returns false and one 7 hours ago
	// returns true. A missing stamp (read as 0) always returns true.
	long lastAliveTime = preferences.getLong("alivetime", 0);

	if (lastAliveTime > 0 && System.currentTimeMillis() - lastAliveTime < 6 * 60 * 60 * 1000) {
	    Logger.logi("QihooAliveApi", "  alivetime " + System.currentTimeMillis());
	    return false;

	}
	return true;
    }

}

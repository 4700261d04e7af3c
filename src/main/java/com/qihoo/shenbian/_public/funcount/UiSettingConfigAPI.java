/*
 * A lazily created singleton that wraps FloatPrefUtils. It reads and writes the push switch
 * through JSON accessors, and the pull date, pull network, silent-download flag and main-process
 * pull date through plain preference calls.
 */
package com.qihoo.shenbian._public.funcount;

import android.content.Context;

import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;

public class UiSettingConfigAPI {
	public static UiSettingConfigAPI ginstance;
	private Context mContext;

	/**
	 * The first caller's Context is kept for the life of the instance; later calls return the same
	 * object and ignore their context argument.
	 */
	public static UiSettingConfigAPI getInstance(Context context) {
		if (ginstance == null) {
			ginstance = new UiSettingConfigAPI(context);
		}
		return ginstance;
	}

	private UiSettingConfigAPI(Context context) {
		this.mContext = context;
	}

	/**
	 * Defaults to true, so push counts as on until SetPushOpen(false) has been stored.
	 */
	public boolean IsPushOpen() {
		return FloatPrefUtils
				.getBooleanJson(mContext,PreferenceKeys.PREF_CONFIG_PUSH_SWITCH , true);
	}

	public void SetPushOpen(boolean status) {
		FloatPrefUtils.setBooleanJson(mContext,
				PreferenceKeys.PREF_CONFIG_PUSH_SWITCH, status);
	}

	/**
	 * 获取上次拉取的日期
	 */
	public long getLastPullDate () {
		// Returns 0L until setLastPullDate has run once.
		return FloatPrefUtils.getLongPref(mContext,"last_pull_date",0L);
	}

	public void setLastPullDate (long currentTime) {
		FloatPrefUtils.setLongPref(mContext,"last_pull_date",currentTime);
	}

	public boolean getLastPullNetWork () {
		return FloatPrefUtils.getBooleanPref(mContext,"last_pull_network",false);
	}

	public void setLastPullNetWork (boolean isWifi) {
		FloatPrefUtils.setBooleanPref(mContext,"last_pull_network",isWifi);
	}

	public void setPrevDownloadedApkInSilence (boolean isSilence) {
		FloatPrefUtils.setBooleanPref(mContext,"apk_silence",isSilence);
	}

	public void setMainProcessLastPullDate (String currentDate) {
		FloatPrefUtils.setStringPref(mContext,"last_pull_date_main_process",currentDate);
	}
}

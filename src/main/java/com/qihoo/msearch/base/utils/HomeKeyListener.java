/*
 * Detects Home key presses from the system-dialog-close broadcast. registerListener stores the
 * callback and registers the inner receiver. The receiver reads the "reason" extra and calls
 * onHomeKeyState for "homekey" in every case. For "recentapps" it calls it only while
 * switchReceiver has not set hasSwitched to true. "assist" and "lock" are only logged.
 * unregisterListener undoes the registration and swallows any error.
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyListener {
	private Context mContext;
	private HomeKeyReceiver mHomeKeyReceiver = null;
	private OnHomeKeyStateListener mHomeKeyListener;
	/**
	 * When true, the recent-apps reason no longer triggers the callback; the plain Home key still
	 * does.
	 */
	private boolean hasSwitched = false;
	private boolean hasRegistered;

	public HomeKeyListener(Context context) {
		mContext = context;
		mHomeKeyReceiver = new HomeKeyReceiver();
	}

	public void switchReceiver(boolean hasSwitched) {
		this.hasSwitched = hasSwitched;
	}

	public interface OnHomeKeyStateListener {
		public void onHomeKeyState(Context context);
	}

	public void registerListener(OnHomeKeyStateListener homeKeyListener) {
		mHomeKeyListener = homeKeyListener;
		// With a null context the callback is stored but no receiver is registered, so it never
		// fires.
		if (mContext != null) {
			IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			mContext.registerReceiver(mHomeKeyReceiver, homeFilter);
			// hasRegistered is never reset, so a second unregisterListener calls
			// unregisterReceiver again and its exception is caught there.
			hasRegistered = true;
		}
	}

	public void unregisterListener() {
		try {
			if (mContext != null && hasRegistered) {
				mContext.unregisterReceiver(mHomeKeyReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class HomeKeyReceiver extends BroadcastReceiver {
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(getClass().getName(), "onReceive: action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				Log.d(getClass().getName(), "reason: " + reason);

				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					Log.d(getClass().getName(), "homekey");
					if (mHomeKeyListener != null) {
						mHomeKeyListener.onHomeKeyState(context);
					}
				} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
					// 表示按了长按home键,切换Activity
					Log.d(getClass().getName(), "long press home key or activity switch");
					if (mHomeKeyListener != null) {
						if (!hasSwitched) {
							mHomeKeyListener.onHomeKeyState(context);
						}
					}
				} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
					// 表明是"Assist"手势
					Log.d(getClass().getName(), "assist");
				} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
					// 启动系统锁屏时触发
					Log.d(getClass().getName(), "lock");
				}
			}
		}
	}
}

/*
 * Connects the recognition service's broadcasts to a caller-supplied OnCallback, and sends the
 * request that asks that service for favorite places. Callers set a callback, call
 * registerSRSelfReceiver, and may call queryFavoritePlaces, whose answer arrives later as a
 * FAVORITE_PLACE_RESULT broadcast. They call unregisterSRSelfReceiver when done. One receiver
 * instance serves every action.
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.debug.TestValue;

public class QSRSelfMessage {
	private Context mContext;
	/**
	 * May be null or replaced at any time; onReceive reads it fresh for each broadcast.
	 */
	private OnCallback mCallback;
	
	// receiver for activity, place and favorite-place broadcasts
	private ActivityStatusReceiver mActivityStatusReceiver = null;
	
	public interface OnCallback {
		public void onReceiveActivity(QMotionActivity userActivity);
		public void onReceivePlace(QUserPlace userPlace);
		public void onReceiveFavorite(boolean hasCar, Parcelable[] userPlace);
	}

	public QSRSelfMessage(Context context) {
		mContext = context;
	}
	
	public void setCallback(OnCallback callback) {
		mCallback = callback;
	}

	public void registerSRSelfReceiver() {
		// The null check stops a second registration. Because one receiver object is registered
		// under four filters, a single unregisterReceiver call later removes all of them.
		if (null == mActivityStatusReceiver) {
			mActivityStatusReceiver = new ActivityStatusReceiver();
			IntentFilter motionActivity = new IntentFilter("com.qihoo.msearch.intent.ACTIVITY_STATE_UPDATE");
			IntentFilter userPlace = new IntentFilter("com.qihoo.msearch.intent.USER_PLACE_UPDATE");
			IntentFilter favoritePlace = new IntentFilter("com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT");
			IntentFilter filterHasCar = new IntentFilter("com.qihoo.srautosdk.has_car");
			mContext.registerReceiver(mActivityStatusReceiver, motionActivity);
			mContext.registerReceiver(mActivityStatusReceiver, userPlace);
			mContext.registerReceiver(mActivityStatusReceiver, favoritePlace);
			mContext.registerReceiver(mActivityStatusReceiver, filterHasCar);
		}
	}

	public void unregisterSRSelfReceiver() {
		if (null != mActivityStatusReceiver) {
			mContext.unregisterReceiver(mActivityStatusReceiver);
			mActivityStatusReceiver = null;
		}
	}

	public void queryFavoritePlaces() {
		// The key and secret come from the "QSRSelf" preferences and fall back to empty strings
		// when they are missing.
		SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
		
		String API_KEY = preferences.getString("API_KEY", "");
		String APP_SECRET = preferences.getString("APP_SECRET", "");
		
		Intent intent = new Intent();
		intent.setAction("com.qihoo.srautosdk.intent.QUERY_FAVORITE_PLACE");
		// The explicit class name targets QSRAutoService inside this app's own package.
		intent.setClassName(mContext.getPackageName(),
				"com.qihoo.srautosdk.QSRAutoService");
		
		intent.putExtra("com.qihoo.srautosdk.api_key", API_KEY);
		intent.putExtra("com.qihoo.srautosdk.api_secret", APP_SECRET);
		
		// Whether GPS is requested comes from the TestValue setting "isJiacheGPS", which defaults
		// to true.
		boolean jiachegps = TestValue.getInstance().getBoolean("isJiacheGPS", true);
        intent.putExtra("com.qihoo.srautosdk.need_gps", jiachegps);
		
		mContext.startService(intent);
	}

	// Activity receiver
	private class ActivityStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Catches any exception thrown while handling the broadcast, including a null action
			// string, so it never escapes onReceive.
			try {
				String action = intent.getAction();
				if (action.equals("com.qihoo.msearch.intent.ACTIVITY_STATE_UPDATE")) {
					QMotionActivity userActivity = intent.getParcelableExtra("com.qihoo.msearch.activity_state");
					// The extra may be missing, in which case the callback receives null. Nothing
					// is delivered while no callback is set.
					if (mCallback != null) mCallback.onReceiveActivity(userActivity);
				} else if (action.equals("com.qihoo.msearch.intent.USER_PLACE_UPDATE")) {
					QUserPlace userPlace = intent.getParcelableExtra("com.qihoo.msearch.user_place");
					if (mCallback != null) mCallback.onReceivePlace(userPlace);
				} else if (action.equals("com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT")) {
					boolean hasCar = intent.getBooleanExtra("com.qihoo.srautosdk.has_car", false);
					// The array holds untyped Parcelables, and the callback is responsible for
					// casting them.
					Parcelable[] userPlace = intent.getParcelableArrayExtra("com.qihoo.srautosdk.favorite_place");
					if (mCallback != null) mCallback.onReceiveFavorite(hasCar, userPlace);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}

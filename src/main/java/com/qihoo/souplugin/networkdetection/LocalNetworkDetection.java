/*
 * Reports which link the device has by asking ConnectivityManager, checking WiFi first and mobile
 * data second, so a device with both is reported as "WiFi". The two static checks are public and
 * also used by NetProxyDetection.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LocalNetworkDetection  implements NetworkDetection.INetworkDetection{

	private Context mContext;

	public LocalNetworkDetection(Context context) {
		mContext = context;
	}

	@Override
	public NetworkDetection.DetectionItem detect(String baseUrl, NetworkDetection.DetectionResult result) {
		NetworkDetection.DetectionItem item = new NetworkDetection.DetectionItem();
		//wifi连接优先
		if (isWifiAvailable(mContext)) {
			item.result = "WiFi";
			item.state = NetworkDetection.NORMAL;
		} else if (isMobileAvailable(mContext)) {
			item.result = "Mobile";
			item.state = NetworkDetection.NORMAL;
		} else {
			item.result = "UnKnown";
			item.prompt = "请检查网络设置";
			item.state = NetworkDetection.ABNORMAL;
		}
		return item;
	}

	/**
	 * 手机连接
	 */
	public static boolean isMobileAvailable(Context appContext){
		ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo gives null on a device without that radio, which counts as unavailable; a
		// network must be both available and connected to return true.
		if (mMobileInfo != null && mMobileInfo.isAvailable())
			return mMobileInfo.isConnected();
		else
			return false;
	}

	/**
	 * wifi连接
	 */
	public static boolean isWifiAvailable(Context appContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Same rule as the mobile check: a null, unavailable or not-yet-connected network all give
		// false.
		if (mWifiInfo != null && mWifiInfo.isAvailable())
			return mWifiInfo.isConnected();
		else
			return false;
	}
}

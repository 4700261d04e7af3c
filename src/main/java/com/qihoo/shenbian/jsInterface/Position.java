/*
 * Exposes the last known location to script through @JavascriptInterface getters on one shared
 * instance. Each getter first blocks in WaitForData until LocationManager has a location or the
 * wait gives up. It then returns the field as a string, or "" when there is still no location.
 */
package com.qihoo.shenbian.jsInterface;

import android.webkit.JavascriptInterface;

import com.qihoo.haosou.msearchpublic.LocationManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

/**
 * 给webview js 交互的 位置信息
 */
public class Position extends JsInterface {

	private static Position gInstance = new Position();
	
	private Position() {  }
	
	public static Position GetInstace() {
		return gInstance;
	}
	
	 
	public void WaitForData()
	{
		// Polls once a second. count reaches 16 after the sixteenth sleep, so the wait is capped
		// near 16 seconds; an interrupt ends it early.
		int count = 0;
		while ( LocationManager.getLastLocationInfo() == null) {
			try {
				Thread.sleep(1000);
				if(++count > 15)
					break;
			} catch (InterruptedException e) {
				LogUtils.e(e);
				break;
			}
		}
	}

	private void updata() {
	}


	@Override
	public boolean canInject() {
		return true;
	}
	
	@JavascriptInterface
	public String getLatitude() {
		WaitForData();
		// Blocks the calling thread for up to that wait before reading the location again.
		return LocationManager.getLastLocationInfo() == null? "" : 
				String.valueOf(LocationManager.getLastLocationInfo().getLatitude());
	}
 
	@JavascriptInterface
	public String getLongitude() {
		// updata has an empty body, so this call has no effect.
		updata();
		WaitForData();
		return LocationManager.getLastLocationInfo() == null? "" : 
				String.valueOf(LocationManager.getLastLocationInfo().getLongitude());
	}
 
	@JavascriptInterface
	public String getAccuracy() {
		WaitForData();
		return LocationManager.getLastLocationInfo() == null? "" : 
				String.valueOf(LocationManager.getLastLocationInfo().getAccuracy());
	}
 
	@JavascriptInterface
	public String getAltitude() {
		WaitForData();
		return LocationManager.getLastLocationInfo() == null? "" : 
				String.valueOf(LocationManager.getLastLocationInfo().getAltitude());
	}
 
	
	@JavascriptInterface
	public String getAddress() {
		WaitForData();
		return LocationManager.getLastLocationInfo() == null? "" : 
				LocationManager.getLastLocationInfo().getAddrStr();
	}

}

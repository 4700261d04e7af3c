/*
 * Runs reverse geocoding on its own looper thread and replies to a UI handler. handleMessage
 * accepts only what == 1 messages carrying a LatLng in obj. It calls the geocoder synchronously,
 * wraps the outcome in an AddressInfo whose code is SUCCESS, NETWORK_FAILURE or DATA_FAILURE, and
 * sends it to uiHandler with the request's arg1 copied across. quit drops the geocoder before
 * stopping the looper.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qihoo.msearch.base.bean.AddressInfo;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 逆地理编码线程
 */
public class GeocoderThread extends HandlerThread implements Handler.Callback {
	/**
	 * The geocoder's codes map onto these: 0 becomes SUCCESS, 1 becomes DATA_FAILURE and 2 becomes
	 * NETWORK_FAILURE.
	 */
	public static final int DATA_FAILURE = 1;
	public static final int NETWORK_FAILURE = 2;
	public static final int SUCCESS = 0;
	/** ui handler */
	private Handler uiHandler;
	private Geocoder geocoder;
	private Context context;

	public GeocoderThread(String name, Handler uiHandler, Context context) {
		super(name);
		this.uiHandler = uiHandler;
		this.context = context;
		geocoder = new Geocoder(this.context);
	}

	@Override
	public boolean quit() {
		if (geocoder != null) {
			// After quit, a message still being handled reaches getResultFromLocation on a null
			// geocoder; the catch block swallows the exception and no reply is sent.
			geocoder = null;
		}
		return super.quit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// With no context the message is consumed without any reply to uiHandler.
			if (context == null)
				return true;
			MapUtil.initGeoSignature(context);
			LatLng latLng = (LatLng) msg.obj;
			try {
				RegeocodeResult resultFromLocation = geocoder.getResultFromLocation(latLng.latitude, latLng.longitude);
				int resultCode = resultFromLocation.code;
				// Result codes other than 0, 1 and 2 match no branch, so the caller gets no reply.
				if (resultCode == 0) {
					QHAddress qhAddress = resultFromLocation.getAddressDetail();
					if (qhAddress != null) {
						String address = qhAddress.getFormatedAddress();
						String location = qhAddress.getFormatedLocation();
						Message mMessage = Message.obtain();
						AddressInfo addressInfo = new AddressInfo();
						addressInfo.poi_address = address;
						addressInfo.poi_location = location;
						addressInfo.latLng = latLng;
						if (resultFromLocation.getPois() != null && resultFromLocation.getPois().size() > 0) {
							// Only the first POI is kept; an empty list leaves poi_neibour unset.
							PoiInfo poiInfo = (PoiInfo) resultFromLocation.getPois().get(0);
							addressInfo.poi_neibour = poiInfo;
						}
						addressInfo.adminCode = qhAddress.getAdcode();
						addressInfo.code = SUCCESS;
						mMessage.obj = addressInfo;
						// Echoing arg1 lets the UI tell which request type this reply belongs to.
						mMessage.arg1 = msg.arg1;// 填写请求的Type
						if (uiHandler != null) {
							uiHandler.sendMessage(mMessage);
						}
					} else {
						Message mMessage = Message.obtain();
						AddressInfo addressInfo = new AddressInfo();
						addressInfo.latLng = latLng;
						addressInfo.code = NETWORK_FAILURE;
						mMessage.obj = addressInfo;
						mMessage.arg1 = msg.arg1;// 填写请求的Type
						if (uiHandler != null) {
							uiHandler.sendMessage(mMessage);
						}
					}

				} else if (resultCode == 2) {
					// 网络错误
					Message mMessage = Message.obtain();
					AddressInfo addressInfo = new AddressInfo();
					addressInfo.latLng = latLng;
					addressInfo.code = NETWORK_FAILURE;
					mMessage.obj = addressInfo;
					mMessage.arg1 = msg.arg1;// 填写请求的Type
					if (uiHandler != null) {
						uiHandler.sendMessage(mMessage);
					}
				} else if (resultCode == 1) {
					// 数据错误
					Message mMessage = Message.obtain();
					AddressInfo addressInfo = new AddressInfo();
					addressInfo.latLng = latLng;
					addressInfo.code = DATA_FAILURE;
					mMessage.obj = addressInfo;
					mMessage.arg1 = msg.arg1;// 填写请求的Type
					if (uiHandler != null) {
						uiHandler.sendMessage(mMessage);
					}
				}
			} catch (Exception e) {
				// Any exception, such as a null LatLng or a null result, ends here with nothing
				// sent to uiHandler.
				e.printStackTrace();
			}
			return true;
		} else { // 传进去的msg.what不对
			// Returning false lets Android's Handler go on to its own handleMessage for other
			// message kinds.
			return false;
		}
	}

}

/*
 * Reverse-geocodes a single coordinate off the main thread and reports the outcome to a listener
 * on the main thread. The constructor stores the listener and starts a thread that runs the
 * geocoder, then posts the result to mHandler. handleMessage calls onSuccess when the code is 0
 * and an address detail exists, and calls onFailed with the code otherwise. It then clears the
 * listener, so at most one callback is made. If the background call throws, no message is posted
 * and the listener is never called.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 地址转换类
 */
public class GeocoderAddress {

	public interface OnGeocoderListener {
		void onSuccess(QHAddress qhAddress);

		void onFailed(int errorCode);
	}

	private OnGeocoderListener onGeocoderListener = null;

	public GeocoderAddress(final Context mContext, final LatLng screenCoor, OnGeocoderListener onGeocoderListener) {
		if (this.onGeocoderListener == null) {
			this.onGeocoderListener = onGeocoderListener;
			// mHandler is already assigned when this thread starts: field initializers run before
			// the constructor body, even though the field is declared further down.
			new Thread(new Runnable() {
				public void run() {
					try {
						Geocoder geocoder = new Geocoder(null);
						MapUtil.initGeoSignature(mContext.getApplicationContext());
						RegeocodeResult location = geocoder.getResultFromLocation(screenCoor.latitude,
								screenCoor.longitude);
						Message msg = Message.obtain();
						msg.obj = location;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						System.out.print(e.getMessage());
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			RegeocodeResult resultFromLocation = (RegeocodeResult) msg.obj;
			try {
				int error = resultFromLocation.code;
				// A code of 0 with no address detail falls through to onFailed(0).
				if (error == 0) {
					QHAddress qhAddress = resultFromLocation.getAddressDetail();
					if (qhAddress != null) {
						if (onGeocoderListener != null) {
							onGeocoderListener.onSuccess(qhAddress);
							onGeocoderListener = null;
						}
						return;
					}
				}

				if (onGeocoderListener != null) {
					onGeocoderListener.onFailed(error);
					onGeocoderListener = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

}

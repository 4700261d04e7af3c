/*
 * Adapts Volley image callbacks to OnGetBitmapListener, delivering a bitmap or null on error.
 */
package com.qihoo.shenbian._public.listener;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

public class MyImageListener implements ImageLoader.ImageListener {
	private OnGetBitmapListener mListener;

	public MyImageListener(OnGetBitmapListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError volleyerror) {
		mListener.onBitmap(null);
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isFromCache) {
		if (response.getBitmap() != null) {
			LogUtils.d("dlmu", "response.getBitmap() != null  immediate="
					+ isFromCache);
			mListener.onBitmap(response.getBitmap());
		} else {
			LogUtils.d("dlmu", "response.getBitmap() is null  immediate="
					+ isFromCache);
			// With no bitmap, an immediate call is ignored so that a pending load can deliver
			// later; a non-immediate call reports null.
			if (!isFromCache) {
				mListener.onBitmap(null);
			}
		}
	}
}

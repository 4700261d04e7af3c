/*
 * Receives a loaded bitmap, or null when none could be obtained.
 */
package com.qihoo.shenbian._public.listener;

import android.graphics.Bitmap;

public interface OnGetBitmapListener {
	public void onBitmap(Bitmap bitmap);
}

/*
 * Starts Volley image loads into an ImageView through the shared loader held by HttpManager. The
 * two methods differ only in the listener class and scale type they pass: FIT_XY for one,
 * CENTER_CROP for the other. Each listener also receives the view, the application instance and
 * the url.
 */
package com.qihoo.msearch.base.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.view.FadeInImageListener;
import com.qihoo.shenbian.view.MapDetailImageListener;

public class ImageUtils {

	public static void loadImage(String url, ImageView mImageview) {
		ImageLoader loader = HttpManager.getInstance().getImageLoader();
		
		// tag the view with the url being loaded
        if (mImageview != null) {
        	// The tag is set before the early return, so an empty or unloadable url still replaces
        	// the view's previous tag.
        	mImageview.setTag(url);
        }
		
		if (loader == null || TextUtils.isEmpty(url)) {
			return;
		}
		// Zero max width and height ask Volley for the bitmap without downscaling.
		loader.get(url, new FadeInImageListener(mImageview, QihooApplication.getInstance(), ImageView.ScaleType.FIT_XY, false, url), 0, 0);
	}
	
	public static void loadImageNoDefault(String url, ImageView mImageview) {
		ImageLoader loader = HttpManager.getInstance().getImageLoader();
		
		// tag the view with the url being loaded
        if (mImageview != null) {
        	mImageview.setTag(url);
        }
        
		if (loader == null || TextUtils.isEmpty(url)) {
			return;
		}
		loader.get(url, new MapDetailImageListener(mImageview, QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP, false, url), 0, 0);
	}
	
}

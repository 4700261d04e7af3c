/*
 * Holds a process-wide Volley request queue and image loader. initRequest must be the first call:
 * it creates the singleton, builds its queue and sets the disk cache folder. If getInstance runs
 * first, the instance has no queue, initRequest then does nothing, requests are silently dropped
 * and getImageLoader returns null.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.qihoo.shenbian._public.cache.DiskBasedLruBitmapCache;
import com.qihoo.shenbian._public.cache.LruBitmapCache;

import java.io.File;

public class HttpManager {
	private final String TAG = HttpManager.class.getSimpleName();
	private static HttpManager httpmanager;
	private RequestQueue mRequestQueue = null;
	private ImageLoader mImageLoader = null;
	private File cacheFile;

	public static synchronized HttpManager getInstance() {
		if (httpmanager == null) {
			httpmanager = new HttpManager();

		}

		return httpmanager;
	}

	public static void initRequest(Context context) {
		if (httpmanager == null) {
			httpmanager = new HttpManager();
			httpmanager.init(context);
			httpmanager.setCacheFile(new File(context.getExternalCacheDir(), "volley"));
		}

	}

	private void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	private RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		RequestQueue requestQueue = getRequestQueue();
		if (mImageLoader == null && requestQueue != null) {
			// The disk cache is chosen only when external storage is mounted and
			// DiskBasedLruBitmapCache.getSDFreeSize() reports at least 10; otherwise images are
			// cached only in memory.
			if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
					&& DiskBasedLruBitmapCache.getSDFreeSize() >= 10) {
				mImageLoader = new ImageLoader(mRequestQueue, new DiskBasedLruBitmapCache(cacheFile));
			} else {
				mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
			}
			// The queue is started here, once, when the loader is first built.
			mRequestQueue.start();
		}

		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to the class's simple name.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		RequestQueue requestQueue = getRequestQueue();
		if (requestQueue != null) {
			requestQueue.add(req);
		}
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		RequestQueue requestQueue = getRequestQueue();
		if (requestQueue != null) {
			// This overload clears the whole shared response cache before each add, so cached
			// entries for every request are lost, not only this one.
			requestQueue.getCache().clear();
			requestQueue.add(req);
		}
	}

	public File getCacheFile() {
		return cacheFile;
	}

	public void setCacheFile(File cacheFile) {
		this.cacheFile = cacheFile;
	}
}

/*
 * Process-wide singleton that owns a lazily created Volley request queue and an image loader built
 * on it, and performs blocking image uploads with a separate Apache HttpClient. The queue's
 * HurlStack turns off redirect following for connections whose URL is in a registered list. The
 * queue can only be built once AppGlobal has an application; before that, queued requests are
 * dropped and the image loader stays null. Requests are tagged so they can be cancelled as a
 * group.
 */
package com.qihoo.haosou.common.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.qihoo.shenbian._public.cache.LruBitmapCache;
import com.qihoo.haosou.common.util.BitmapUtils;
import com.qihoo.msearch.activity.AppGlobal;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpManager {

	// Global request queue for Volley
	private volatile RequestQueue mRequestQueue = null;

	// Volley image loader in order to support caching
	private volatile ImageLoader mImageLoader = null;

	/**
	 * The single shared instance created by getInstance.
	 */
	private static volatile HttpManager httpmanager;

	private final String TAG = HttpManager.class.getSimpleName();

	/**
	 * URLs whose connections must not follow redirects; entries are compared to the full request
	 * URL string, so a different query string does not match.
	 */
	private List<String> mUnfollowRedirectsUrlList = new LinkedList<String>();

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized HttpManager getInstance(){
		if(httpmanager == null){
			httpmanager = new HttpManager();
		}
		return httpmanager;
	}

	/**
	 * Returns null while no application context exists; a later call retries creation.
	 */
	private synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null && AppGlobal.getBaseApplication() != null) {
			mRequestQueue = Volley.newRequestQueue(AppGlobal.getBaseApplication(), new HurlStack() {
				@Override
				protected HttpURLConnection createConnection(URL url) throws IOException {
					HttpURLConnection connection = super.createConnection(url);
					// With redirects off, the 3xx response itself is handed to Volley instead of
					// the redirect target.
					if(mUnfollowRedirectsUrlList.size() > 0 && mUnfollowRedirectsUrlList.contains(url.toString())){
						connection.setInstanceFollowRedirects(false);
					}
					return connection;
				}
			});
		}
		return mRequestQueue;
	}

	public void addUnfollowRedirectsUrl(String url){
		// Duplicates are skipped so a single removeUnfollowRedirectsUrl call clears the URL.
		if(!mUnfollowRedirectsUrlList.contains(url)){
			mUnfollowRedirectsUrlList.add(url);
		}
	}

	public void removeUnfollowRedirectsUrl(String url){
		mUnfollowRedirectsUrlList.remove(url);
	}

	public synchronized String uploadImage(String url, Bitmap bitmap, String boundary, HashMap<String, String> header) {
		// Passes an empty json string, so no Cookie header is added.
		return uploadImageWithJson(url, bitmap, boundary, "", header);
	}

	/**
	 * Blocks the caller for the whole round trip and, being synchronized, runs one upload at a
	 * time on this instance. Returns null for a null or recycled bitmap, "" for a non-200 status
	 * or any thrown Exception or Error, otherwise the body decoded as UTF-8.
	 */
	public synchronized String uploadImageWithJson(String url, Bitmap bitmap, String boundary, String json, HashMap<String, String> header) {

		if(bitmap != null && !bitmap.isRecycled()) {
			String result = "";
			HttpPost httpPost = new HttpPost(url);
			if(!TextUtils.isEmpty(json)){
				// The json string is sent as the Cookie header value; the caller's headers are
				// added after it, so a duplicate name produces two headers.
				httpPost.addHeader("Cookie", json);
			}
			if(header != null){
				for(String key:header.keySet()){
					httpPost.addHeader(key, header.get(key));
				}
			}
			try {
				// The body is the bitmap compressed to JPEG and sent as one raw byte entity.
				byte[] bit = BitmapUtils.bmpToJPGByteArray(bitmap, true);
				ByteArrayEntity bab = new ByteArrayEntity(bit);
				httpPost.setEntity(bab);
				// A fresh client per upload with a 10 s connect and 30 s read timeout.
				HttpClient httpClient = HttpManager.getHttpClient(10000, 30000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int code = httpResponse.getStatusLine().getStatusCode();
				if (code == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Log.d(TAG, "Success:" + result);
				}else{
					Log.d(TAG, "Failed:" + code);
					result = "";
				}
			} catch (Exception e) {
				result = "";
				e.printStackTrace();
				Log.d(TAG, "Exception:" + e.toString());
			} catch (Error e) {
				result = "";
				e.printStackTrace();
			}

			return result;
		}
		return null;
	}

	/**
	 * Registers http on port 80 and https on port 443 with the default socket factories, behind a
	 * thread-safe connection manager.
	 */
	private static HttpClient getHttpClient(int connTime, int soTime){
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTime);
		HttpConnectionParams.setSoTimeout(httpParameters, soTime);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				httpParameters, schReg);
		HttpClient client = new DefaultHttpClient(conMgr,
				httpParameters);
		return client;
	}

	public synchronized ImageLoader getImageLoaderWithoutSd() {
		RequestQueue queue = getRequestQueue();
		// The loader is made only once the queue exists, so this returns null before the
		// application context is available.
		if (mImageLoader == null && queue != null) {
			mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	public synchronized <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(TAG, req);
	}

	/**
	 * The tag is set before enqueuing so cancelAllRequest with the same tag can reach the request;
	 * with no queue the request is silently not sent and its listeners are never called.
	 */
	public synchronized <T> void addToRequestQueue(String tag, Request<T> req) {
		req.setTag(tag);
		RequestQueue queue = getRequestQueue();
		if (queue != null) {
			queue.add(req);
		}
	}

	public void cancelAllRequest() {
		// Uses the class's simple name, which is the tag every request from the one-argument
		// addToRequestQueue carries.
		cancelAllRequest(TAG);
	}

	/**
	 * The parameter hides the TAG field, so only the passed tag is cancelled.
	 */
	public void cancelAllRequest(String TAG) {
		getRequestQueue().cancelAll(TAG);
	}

	@SuppressLint("SdCardPath")
	public synchronized String getCachePath() {
		// Prefers the external storage root, then the app's internal files directory, then a fixed
		// internal path; each choice ends in a "volley" directory.
		File cacheDir = Environment.getExternalStorageDirectory();
		String cachePath;
		if (cacheDir != null) {
			cachePath = cacheDir + "/Android/data/com.qihoo.haosou/files/volley";
		}
		else if (AppGlobal.getBaseApplication() != null){
			cacheDir = AppGlobal.getBaseApplication().getFilesDir();
			if (cacheDir != null) {
				cachePath = cacheDir.getAbsolutePath() + "/volley";
			}
			else {
				cachePath = "/data/data/com.qihoo.haosou/files/volley";
			}
		}
		else {
			cachePath = "/data/data/com.qihoo.haosou/files/volley";
		}
		return cachePath;
	}
}

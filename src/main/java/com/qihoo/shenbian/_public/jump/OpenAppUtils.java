/*
 * Takes a console message from a web page and turns its JSON payload into an app launch. The
 * payload names an app URL, a package name, and fallback web and leidian URLs. Internal-scheme
 * URLs are broadcast, other app URLs are opened as VIEW intents, and otherwise the package's
 * launch intent is used. Results go to an optional OnOpenAppListener, and failures to launch
 * report the stored fallback URLs. onConsole must run first, since it stores the Context that
 * later calls rely on.
 */
package com.qihoo.shenbian._public.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppUtils {

	private static final String url_internal_jump = "openapp://com.qihoo.msearch.qmap/";

	private String app_url;
	private String web_url;
	private String leidian_url;
	private String pkg_name;
	private Context mContext;
	private OnOpenAppListener mAppListener;

	public void onConsole(Context context, String consoleMessage) {
		if (consoleMessage.startsWith("$web_app#scheme_url:")) {
			try {
				mContext = context;
				// Example: "$web_app#scheme_url:#{\"app_url\":\"x\"}" splits into two parts, and
				// re-adding "{" gives the JSON object. Any other count of "#{" markers ignores the
				// message.
				String[] contents = consoleMessage.split("#\\{");
				if (contents.length == 2) {
					consoleMessage = "{" + contents[1];
					onConsoleMessage(consoleMessage);
				}
			} catch (Exception e) {
				if (mAppListener != null) {
					mAppListener.onError(""+e);
				}
			}
		}
	}

	private void onConsoleMessage(String consoleMessage) {
		try {
			JSONObject jObj = new JSONObject(consoleMessage);
			app_url = jObj.optString("app_url", "");
			web_url = jObj.optString("web_url", "");
			leidian_url = jObj.optString("leidian_url", "");
			pkg_name = jObj.optString("pkg_name", "");
			if (!TextUtils.isEmpty(app_url)) {
				// URLs under this prefix are handled in-process through a broadcast carrying the
				// URL, not by starting another app.
				if (app_url.startsWith(url_internal_jump)) {
					Intent intent = new Intent(
							"com.qihoo.haosou.action_internal_jump");
					intent.putExtra("url", app_url);
					mContext.sendBroadcast(intent);
				} else {
					openApp(mContext, app_url);
				}
			} else {
				if (!TextUtils.isEmpty(pkg_name)) {
					openAppByPkg(pkg_name);
				}
			}
		} catch (JSONException e) {
			if (mAppListener != null) {
				mAppListener.onError(""+e);
			}
		}
	}

	public interface OnOpenAppListener {
		public void onOpenApp();
		public void onAppNotFound(String webUrl, String leidianUrl);
		public void onError(String error);
	}

	public interface IOpenAppListener {
		public void onSuccess();
		public void onFail();
	}

	public void setOnOpenAppListener(OnOpenAppListener l) {
		mAppListener = l;
	}

	/**
	 * Uses the Context and the fallback URLs saved by the last console message. Any failure while
	 * launching is reported as app-not-found.
	 */
	public void openAppByPkg(String appPackageName) {
		try {
			Intent intent = mContext.getPackageManager()
					.getLaunchIntentForPackage(appPackageName);
			mContext.startActivity(intent);
		} catch (Exception e) {
			if (mAppListener != null) {
				mAppListener.onAppNotFound(web_url, leidian_url);
			}
		}
	}
	
	public boolean openApp(Context context, String url) {
		return openApp(context, url, null);
	}

	public boolean openApp(Context context, String url,
			HashMap<String, String> params) {
		return openApp(context, url, params, null);
	}

	/**
	 * Returns true only if startActivity returned normally. A failure reports onAppNotFound with
	 * the URLs from the last parsed message, which are null if none was parsed.
	 */
	public boolean openApp(Context context, String url,
			HashMap<String, String> params, Integer regAppId) {
		boolean mOpenResult = false;
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Extras are best-effort: an error while copying them is logged and the launch still
			// goes ahead.
			try {
				if (params != null) {
					Set<Map.Entry<String, String>> set = params.entrySet();
					Iterator<Map.Entry<String, String>> it = set.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}
			} catch (Exception e1) {
				LogUtils.e(e1);
			}
			context.startActivity(intent);
			mOpenResult = true;
			if (mAppListener != null) {
				mAppListener.onOpenApp();
			}
		} catch (Exception e) {
			mOpenResult = false;
			if (mAppListener != null) {
				mAppListener.onAppNotFound(web_url, leidian_url);
			}
		}
		return mOpenResult;
	}

}

/*
 * Detects whether DNS for the search host has been redirected, and chooses the server domain the
 * app should use. A lazily created singleton loads known server IPs from shared preferences,
 * listens for network changes and posts a CheckHostRedirect event. The event handler resolves the
 * host, consults an in-memory map of earlier redirects, and otherwise asks a remote HTTPS endpoint
 * through Volley whether the IP is valid. Replies update the redirect flag, the alternative IP,
 * the IP set and the preferences; failures while connected mark HTTPS as blocked and send a
 * report. The event thread, Volley callbacks and UI callers share the flags, which is why they are
 * volatile.
 */
package com.qihoo.haosou.common.anti_fraud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.constant.PublicConstant;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.eventdefs.GlobalEvents;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.common.util.NetworkManager;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.haosou.common.network._INetworkChange;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AntiFraud implements _INetworkChange {
	public static final String LOG_TAG = "AntiFraud";

	private static AntiFraud antiFraudInstance = null;

	private volatile boolean pageChecked = true;
	/**
	 * Starts true, and setPageJumpFlag only ever sets it to true, so shouldUseHttps depends only
	 * on httpsBlocked.
	 */
	private volatile boolean pageJumped = true;
	private volatile boolean pageTampered = false;

	/* true=https blocked false=unknown */
	private volatile boolean httpsBlocked = false;

	/**
	 * Cleared by every reset and at the start of each check; set when the resolved IP is already
	 * mapped or the endpoint reports an errno other than 1.
	 */
	private volatile boolean hostRedirect = false;
	private volatile String hostIp = null;
	/**
	 * Empty until a redirect is found; getHaosouServerDomain ignores it while it is empty.
	 */
	private volatile String alternativeIp = "";

	/**
	 * Shared placeholder value: ConcurrentHashMap rejects null values, so haosouIpSet stores this
	 * object to act as a set.
	 */
	private final Object dumyObj = new Object();

	private final ConcurrentHashMap<String, Object> haosouIpSet;
	/**
	 * Maps a redirected resolved IP to its alternative IP. It is never persisted, so after a
	 * restart the first check always queries the endpoint.
	 */
	private final ConcurrentHashMap<String, String> haosouIpMap;

	private final Context appContext;

	/**
	 * Once-per-instance toast guards. Only hasToastedForPageJump is cleared on reset.
	 */
	private boolean hasToastedForHijacked = false;
	private boolean hasToastedForPageJump = false;

	/**
	 * Persists the whole response JSON, not just the IPs. commit() writes synchronously, so the
	 * re-read below sees the new value.
	 */
	private void storeHaousouIps(String value) {
		SharedPreferences prefs = appContext
				.getSharedPreferences(AntiFraud.class.getName(),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String keyString = "haosou_ips";
		prefsEditor.putString(keyString, value);
		prefsEditor.commit();

		initHaousouIps();
	}

	/**
	 * Only adds IPs, never removes them, and putIfAbsent ignores duplicates. If the "ips" key is
	 * missing, getJSONArray throws, and the set stays unchanged.
	 */
	private void initHaousouIps() {
		SharedPreferences prefs = appContext
				.getSharedPreferences(AntiFraud.class.getName(),
						Context.MODE_PRIVATE);
		String ips = prefs.getString("haosou_ips", null);

		if (null != ips) {
			try {
				JSONObject ipsJson = new JSONObject(ips);
				JSONArray ipArray = ipsJson.getJSONArray("ips");

				if (null != ipArray) {
					for (int i = 0; i < ipArray.length(); ++i) {
						String ip = ipArray.getString(i);
						if (!TextUtils.isEmpty(ip)) {
							haosouIpSet.putIfAbsent(ip, dumyObj);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The listeners are registered before the reset, so this instance receives the
	 * CheckHostRedirect event that the reset posts.
	 */
	private AntiFraud(Context context) {
		appContext = context.getApplicationContext();
		haosouIpSet = new ConcurrentHashMap<String, Object>();
		haosouIpMap = new ConcurrentHashMap<String, String>();

		initHaousouIps();

		NetworkManager netMgr = NetworkManager.getInstance(appContext);
		netMgr.addNetworkChangeListener(AntiFraud.this);

		QEventBus.getEventBus().register(this);
		resetHijackFlagsAndCheckHostRedirect();
	}

	/**
	 * Synchronized so only one instance is ever built. The context argument matters only on the
	 * first call.
	 */
	public static synchronized AntiFraud getInstance(Context context) {
		if (null == antiFraudInstance) {
			antiFraudInstance = new AntiFraud(context);
		}

		return antiFraudInstance;
	}

	@Override
	public String toString() {
		return "AntiFraud [appContext=" + appContext + ", pageChecked="
				+ pageChecked + ", pageJumped=" + pageJumped
				+ ", pageTampered=" + pageTampered + ", httpsBlocked="
				+ httpsBlocked + ", hostRedirect=" + hostRedirect + ", hostIp="
				+ hostIp + ", alternativeIp=" + alternativeIp + ", dumyObj="
				+ dumyObj + ", haosouIpSet=" + haosouIpSet + ", haosouIpMap="
				+ haosouIpMap + ", hasToastedForHijacked="
				+ hasToastedForHijacked + ", hasToastedForPageJump="
				+ hasToastedForPageJump + "]";
	}

	/**
	 * A case-sensitive prefix match; a null url throws NullPointerException.
	 */
	public static boolean isHaosouSearchPage(String url) {
		return url.startsWith("http://m.haosou.com/s?q=")
				|| url.startsWith("http://m.so.com/s?q=")
				|| url.startsWith("https://m.haosou.com/s?q=")
				|| url.startsWith("https://m.so.com/s?q=");
	}

	public static boolean isHaosouJumpPage(String url) {
		return url.startsWith("http://m.haosou.com/jump?")
				|| url.startsWith("http://m.so.com/jump?")
				|| url.startsWith("https://m.haosou.com/jump?")
				|| url.startsWith("https://m.so.com/jump?");
	}

	public synchronized void setCheckedFlag(boolean verified) {
		pageChecked = verified;
	}

	public synchronized void setPageJumpFlag() {
		if (!pageJumped) {
			pageJumped = true;
		}
	}

	/**
	 * Only the first call sets the flag and logs; later calls do nothing until the process
	 * restarts, because nothing clears pageTampered.
	 */
	public synchronized void setTamperedFlag(WebView webview, String sid) {
		if (!pageTampered) {
			pageTampered = true;
			if (null != webview) {
				String failedUrl = webview.getOriginalUrl();
				Log.d(LOG_TAG, "Page not verified: " + failedUrl);
			}
		}
	}

	/**
	 * Posting with a null url makes the handler check the default search host.
	 */
	public synchronized void resetHijackFlagsAndCheckHostRedirect() {
		hasToastedForPageJump = false;

		httpsBlocked = false;
		hostRedirect = false;

		if (null != appContext) {
			QEventBus.getEventBus().post(
					new GlobalEvents.CheckHostRedirect(null));
		}
	}

	@Override
	public void onNetworkChanged(int netStat) {
		// A state of -1 is ignored; any other value triggers a fresh redirect check.
		if (-1 == netStat) {
			return;
		}

		resetHijackFlagsAndCheckHostRedirect();
	}

	/**
	 * Synchronized, so the blocking DNS lookup below holds the instance lock, and the synchronized
	 * setters wait for it. The Volley callbacks run later, outside the lock.
	 */
	public synchronized void onEventBackgroundThread(
			GlobalEvents.CheckHostRedirect evt) {
		hostRedirect = false;

		String host = null;
		// A null url means the default host. A malformed url returns with hostRedirect already
		// false.
		if (null == evt.url) {
			host = "m.haosou.com";
		} else {
			try {
				URL url = new URL(evt.url);
				host = url.getHost();
			} catch (MalformedURLException e) {
				return;
			}
		}

		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(host);

			Log.d(LOG_TAG, addr.getHostAddress());
		} catch (UnknownHostException e) {
			Log.e(LOG_TAG, e.toString());
			return;
		} catch (SecurityException e) {
			Log.e(LOG_TAG, e.toString());
			return;
		}

		hostIp = addr.getHostAddress();
		Log.d(LOG_TAG, "host Ip: " + hostIp);

		// Shortcut without a network call: if this IP was earlier mapped to an alternative, that
		// alternative is reused directly.
		if (haosouIpMap.containsKey(hostIp)) {
			hostRedirect = true;
			alternativeIp = haosouIpMap.get(hostIp);
			Log.d(LOG_TAG, "buffered ip: " + alternativeIp);
			return;
		}

		// The query carries the resolved IP and the device verify id.
		final String urlForDetectIp = String
				.format("https://safe.m.360cdn.cn/info.php?addr=%s&all=1&userid=%s",
						hostIp, DeviceUtils.getVerifyId(appContext));
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlForDetectIp,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							final int errorNo = response.getInt("errno");

							// errno 1 means the IP is valid. Any other value takes "ip" as the
							// alternative, records it in both the set and the map, and broadcasts
							// the redirect.
							if (errorNo == 1) {
								hostRedirect = false;
								Log.d(LOG_TAG, "valid ip");
							} else {
								hostRedirect = true;
								alternativeIp = response.getString("ip");
								Log.d(LOG_TAG, "returned ip: " + alternativeIp);

								haosouIpSet.putIfAbsent(alternativeIp, dumyObj);
								haosouIpMap.putIfAbsent(hostIp, alternativeIp);
								QEventBus
										.getEventBus()
										.post(new GlobalEvents.HaosouHasBeenHijackedByDns(
												alternativeIp));
							}

							// A missing "ips" array throws JSONException, but the flag updates
							// above still stand. The response is stored only when the array is
							// non-empty.
							JSONArray ipArray = response.getJSONArray("ips");
							if (null != ipArray && ipArray.length() > 0) {
								for (int i = 0; i < ipArray.length(); ++i) {
									String ip = ipArray.getString(i);
									if (!TextUtils.isEmpty(ip)) {
										haosouIpSet.putIfAbsent(ip, dumyObj);
									}
								}
								storeHaousouIps(response.toString());
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Detect IP: format error in json");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// A failure counts as HTTPS blocking only while connected. The code
							// falls back to "-1" when there is no HTTP response, and the message
							// is URL-encoded because it goes into a query string.
							if (NetworkUtils.isNetworkConnected(appContext)) {
								httpsBlocked = true;

								String errorCode = "-1";
								if (null != error
										&& null != error.networkResponse) {
									errorCode = "" + error.networkResponse.statusCode;
								}
								String errorMsg = "";
								if (null != error) {
									errorMsg = error.getMessage();
								}
								errorMsg = (!TextUtils.isEmpty(errorMsg) ? URLEncoder.encode(errorMsg) : "");
								fraudCount(urlForDetectIp, 1, errorCode,
										errorMsg);
							}
							Log.e(LOG_TAG, "Detect IP: " + error.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// 2000 ms timeout with one retry. Volley grows the timeout by the multiplier, so the retry
		// waits 2000 + 2000 × 1.0 = 4000 ms.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		// Caching is disabled so each check reaches the endpoint.
		jsonObjReq.setShouldCache(false);

		HttpManager.getInstance().addToRequestQueue(jsonObjReq);
	}

	/*
	 * reportType - 1表示HTTPS拦截
	 */
	public void fraudCount(String url, int reportType, String code, String msg) {
		try {
			String networkType = NetworkManager.getInstance(appContext)
					.getNetworkType();
			String wid = DeviceUtils.getVerifyId(appContext);
			String poi = "";
			String poi_len = "";
			url = URLEncoder.encode(url);
			String collectUrl = String.format(
					"http://m.haosou.com/net/https.gif?reportType=%s&wid=%s&poi=%s&poi-len=%s&url=%s&net=%s&error=%s&msg=%s",
					reportType, wid, poi, poi_len, url, networkType, code, msg);
			StringRequest semRequest = new StringRequest(Request.Method.GET,
					collectUrl, null, null);
			HttpManager.getInstance().addToRequestQueue(semRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPageChecked() {
		return pageChecked;
	}

	public void setHttpsBlocked() {
		httpsBlocked = true;
	}

	public boolean isHttpsBlocked() {
		return httpsBlocked;
	}

	/**
	 * For example, pageJumped true and httpsBlocked false gives true; once httpsBlocked is set,
	 * the result is false until the next reset.
	 */
	public boolean shouldUseHttps() {
		return (pageJumped || pageTampered) && !httpsBlocked;
	}

	public boolean isHostHijacked() {
		return hostRedirect;
	}

	/**
	 * The toast is consumed only when a redirect is present, so calls made before detection still
	 * allow a later toast.
	 */
	public void toastForHijacked(View view) {
		if (!hasToastedForHijacked && null != view) {
			if (hostRedirect) {
				Toast.makeText(view.getContext(), "360搜索域名被DNS劫持了",
						Toast.LENGTH_LONG).show();

				hasToastedForHijacked = true;
			}
		}
	}

	/**
	 * Only marks the guard; it shows nothing.
	 */
	public void toastForPageJump(View view) {
		if (!hasToastedForPageJump && null != view) {
			if (pageJumped) {
				hasToastedForPageJump = true;
			}
		}
	}

	/**
	 * Priority order: a known redirect with an alternative IP gives plain http to that IP;
	 * otherwise the HTTPS domain if shouldUseHttps holds; otherwise the default domain.
	 */
	public String getHaosouServerDomain() {
		String haosouServerDomain = null;
		if (hostRedirect && (null != alternativeIp) && !alternativeIp.equals("")) {
			haosouServerDomain = "http://" + alternativeIp;
		} else if (shouldUseHttps()) {
			haosouServerDomain = PublicConstant.HTTPS_SERVER_DOMAIN;
		} else {
			haosouServerDomain = PublicConstant.SERVER_DO_MAIN;
		}

		Log.e(LOG_TAG, "haosouServerDomain: " + haosouServerDomain);
		return haosouServerDomain;
	}

	public String getOriginalUrl(String curUrlString) {
		URL curUrl = null;
		try {
			curUrl = new URL(curUrlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return curUrlString;
		}

		final String host = curUrl.getHost();
		final String file = curUrl.getFile();
		if (haosouIpSet.containsKey(host)) {
			return PublicConstant.SERVER_DO_MAIN + file;
		} else {
			return curUrlString;
		}
	}

	/**
	 * An empty or null ip gives false. An empty set is reloaded from preferences before the
	 * lookup.
	 */
	public boolean isHaosouIp(String ip) {
		if (TextUtils.isEmpty(ip)) {
			return false;
		}

		if (null == haosouIpSet || 0 == haosouIpSet.size()) {
			initHaousouIps();
		}

		return haosouIpSet.containsKey(ip);
	}
}

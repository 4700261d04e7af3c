/*
 * Resolves a click URL of the kind matched by isGdtApiAd into a direct download link on a
 * background thread. The caller passes a NativeAdInfo whose mIntent holds that URL. The worker
 * fetches it with EasyHttp, parses the JSON body, rewrites mIntent and the event URL lists in
 * place, then reports through GdtApiAdCallback. The info object is changed on the worker thread
 * before onLoaded runs, so it is state shared between that thread and whoever reads it afterwards.
 */
package com.android.aserver.impl;

import com.android.aserver.engine.net.EasyHttp;
import com.android.aserver.task.bean.NativeAdInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class GdtApiAdHelper {

	public interface GdtApiAdCallback {
		void onLoaded(NativeAdInfo adInfo);
		void onFailed(NativeAdInfo adInfo, String error);
	}

	/**
	 * The match ignores case because the URL is lowercased first; a null url throws
	 * NullPointerException.
	 */
	public static boolean isGdtApiAd(String url) {
		return url.toLowerCase().startsWith("http://c.gdt.qq.com/gdt_mclick.fcg?");
	}

	/**
	 * Returns false without calling back when any argument or mIntent is null. Otherwise it starts
	 * the worker and returns true at once, and the result arrives later through callback on the
	 * worker thread.
	 */
	public static boolean getGdtApiAdApkInfo(final NativeAdInfo info, final GdtApiAdCallback callback) {
		if (info == null || info.mIntent == null || callback == null) {
			return false;
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				try {
					EasyHttp.get(info.mIntent, null, response);
					if (response.size() > 0) {
						String resp = response.toString("utf-8");
						JSONObject json = new JSONObject(resp);

						if (json.has("data")) {
							JSONObject data = json.getJSONObject("data");
							String donwloadurl = null;
							if(data.has("dstlink")) {
								donwloadurl = data.getString("dstlink");
							}
							String clickid = null;
							if (data.has("clickid")) {
								clickid = data.getString("clickid");
							}
							// An absent or empty dstlink fails the request. A missing clickid does
							// not: the request still succeeds and the event URLs are left
							// untouched.
							if (donwloadurl != null && donwloadurl.length() > 0) {
								info.mIntent = donwloadurl;
								if (clickid != null) {
									if (info.mDownloadEventUrls != null && info.mDownloadEventUrls.size() > 0) {
										ArrayList<String> okurls = new ArrayList<String>();
										for (String s : info.mDownloadEventUrls) {
											// Example: with clickid abc, a template ending in
											// cid=%%CLICKID%% becomes cid=abc; each list is
											// replaced by a new ArrayList rather than edited in
											// place.
											String curl = s.replace("%%CLICKID%%", clickid);
											okurls.add(curl);
										}
										info.mDownloadEventUrls = okurls;
									}

									if (info.mInstallEventUrls != null && info.mInstallEventUrls.size() > 0) {
										ArrayList<String> okurls = new ArrayList<String>();
										for (String s : info.mInstallEventUrls) {
											String curl = s.replace("%%CLICKID%%", clickid);
											okurls.add(curl);
										}
										info.mInstallEventUrls = okurls;
									}

									if (info.mActiveEventUrls != null && info.mActiveEventUrls.size() > 0) {
										ArrayList<String> okurls = new ArrayList<String>();
										for (String s : info.mActiveEventUrls) {
											String curl = s.replace("%%CLICKID%%", clickid);
											okurls.add(curl);
										}
										info.mActiveEventUrls = okurls;
									}

									if (info.mOpenEventUrls != null && info.mOpenEventUrls.size() > 0) {
										ArrayList<String> okurls = new ArrayList<String>();
										for (String s : info.mOpenEventUrls) {
											String curl = s.replace("%%CLICKID%%", clickid);
											okurls.add(curl);
										}
										info.mOpenEventUrls = okurls;
									}
								}

								callback.onLoaded(info);
							} else {
								callback.onFailed(info, "download url is empty");
							}
						} else {
							callback.onFailed(info, "data format error");
						}
					} else {
						callback.onFailed(info, "no response return");
					}
				} catch (Exception e) {
					callback.onFailed(info, "catch exception:" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
		thread.setName("gdtapihelper");
		thread.setPriority(Thread.NORM_PRIORITY + 2);
		thread.start();
		return true;
	}
}

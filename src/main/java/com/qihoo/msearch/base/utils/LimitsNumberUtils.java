/*
 * Looks up a city's driving-restriction numbers for a point of interest and reports them through a
 * callback. parseLimitsNumber stores the context, callback, poi and city in static fields. With no
 * city, it reverse-geocodes the poi on a background thread and passes the result to a Handler,
 * which resumes with the city name. parseCityLimits downloads an XML list at most once per
 * calendar day on success, parseResult turns it into LimitsNumberInfo entries, and parseList picks
 * the current city's entry. All state is static, so a second request started before the first
 * finishes overwrites its callback and city.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LimitsNumberUtils {

	private static Context mContext;
	private static OnCallback mCallback;

	private static SearchResult.PoiInfo mPoi;
	private static String mCity;
	
	/**
	 * The list survives across calls together with parseDate (the day it was fetched), parseCity
	 * (the city last matched) and parseInfo (that match).
	 */
	private static List<LimitsNumberInfo> parseList = new ArrayList<LimitsNumberInfo>();
	private static String parseCity;
	private static String parseDate;
	private static LimitsNumberInfo parseInfo;

	private static void parseCityName() {
		// With no network the method returns silently and the callback is never called.
		if (!NetworkUtils.isNetworkAvailable(mContext.getApplicationContext()))
			return;
		final Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The poi's y is used as latitude and x as longitude.
					LatLng pt = new LatLng(mPoi.y, mPoi.x);
					Geocoder mGeocoder = new Geocoder(null);
					MapUtil.initGeoSignature(mContext.getApplicationContext());
					RegeocodeResult mRegeocodeResult = mGeocoder.getResultFromLocation(pt.latitude, pt.longitude);
					Message mMessage = Message.obtain();
					mMessage.obj = mRegeocodeResult;
					// The lookup runs off the calling thread, and its result continues in
					// mHandler. An exception here is only printed, leaving the callback uncalled.
					mHandler.sendMessage(mMessage);
				} catch (Exception e) {
					System.out.print(e.getMessage());
				}
			}
		});
		mThread.start();
	}

	@SuppressLint("HandlerLeak")
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RegeocodeResult result = (RegeocodeResult) msg.obj;
			int code = result.code;
			// Only a code of 0 with a non-empty city name continues; any other outcome ends the
			// request without calling the callback.
			if (code == 0) {
				QHAddress addressDetail = result.getAddressDetail();
				if (addressDetail != null) {
					mCity = addressDetail.getCityName();
					if (!TextUtils.isEmpty(mCity)) {
						parseCityLimits();
					}
				}
			}
		}
	};

	public static void parseLimitsNumber(Context context, String city, SearchResult.PoiInfo poi, OnCallback callback) {
		// A null poi ignores the whole call, leaving the earlier callback and city in place.
		if (poi != null) {
			mContext = context;
			mCallback = callback;
			mPoi = poi;
			mCity = city;
			if (TextUtils.isEmpty(mCity)) {
				parseCityName();
			} else {
				parseCityLimits();
			}
		}
	}
	
	private static void parseList() {
		parseInfo = null;
		// This is a first-match search in which an entry matches when its city name is contained
		// in parseCity. For example, parseCity "Springfield City" matches an entry "Springfield".
		// With no match, parseInfo stays null and onSuccess receives that null.
		for (int i = 0; i < parseList.size(); ++i) {
			LimitsNumberInfo info = parseList.get(i);
			if (parseCity.contains(info.city)) {
				parseInfo = info;
				break;
			}
		}
	}

	private static void parseCityLimits() {
		// Today's yyyy-MM-dd date is the cache key. On the same day the parsed list is reused and
		// only re-matched if the city changed; otherwise the list is fetched again.
		final String date = StringUtils.getDataTime("yyyy-MM-dd");
		if (date.equals(parseDate)) {
			if (!mCity.equals(parseCity)) {
				parseCity = mCity;
				parseList();
			}
			if (mCallback != null) {
				mCallback.onSuccess(parseInfo);
			}
		} else {
			final String url = "http://buding.cn/download/360limits.xml";
			HttpXUtils3.get(url, null, new HttpXUtils3.OnCallback() {
				@Override
				public void onSuccess(String result) {
					// parseDate is set only on success, so after a failed download the next call
					// fetches again.
					parseDate = date;
					parseCity = mCity;
					parseResult(result);
					parseList();
					if (mCallback != null) {
						mCallback.onSuccess(parseInfo);
					}
				}

				@Override
				public void onFailure(String error) {
					if (mCallback != null) {
						mCallback.onFail(error);
					}
				}
			});
		}
	}

	private static void parseResult(String result) {
		try {
			LimitsNumberInfo info = null;
			LimitsNumberParam param = null;
			// Clearing first means a new download replaces the old list instead of merging with
			// it.
			parseList.clear();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			// Tags are handled in document order. "item" opens an entry, and each day tag (today,
			// tomorrow, days_to_go_2 to 6) starts a key/value pair. Its "_num" tag fills the value
			// and appends the pair, and the closing "item" adds the entry. A city or value tag
			// outside an item, or a value tag before any key tag, throws. The catch swallows this,
			// leaving the entries completed so far.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("item".equals(name)) {
						info = new LimitsNumberInfo();
					} else if ("city".equals(name)) {
						info.city = parser.nextText();
					} else if ("year_restriction_url".equals(name)) {
						info.url = parser.nextText();
					} else if ("today".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("today_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					} else if ("tomorrow".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("tomorrow_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					} else if ("days_to_go_2".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("days_to_go_2_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					} else if ("days_to_go_3".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("days_to_go_3_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					} else if ("days_to_go_4".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("days_to_go_4_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					} else if ("days_to_go_5".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("days_to_go_5_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					} else if ("days_to_go_6".equals(name)) {
						param = new LimitsNumberParam();
						param.key = parser.nextText();
					} else if ("days_to_go_6_num".equals(name)) {
						param.val = parser.nextText();
						info.listParam.add(param);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName())) {
						parseList.add(info);
						info = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static interface OnCallback {
		public void onFail(String msg);

		public void onSuccess(LimitsNumberInfo info);
	}
	
	/**
	 * One city's entry: its name, a url, and the day/number pairs in document order.
	 */
	public static class LimitsNumberInfo {
		public String city;
		public String url;
		public List<LimitsNumberParam> listParam = new ArrayList<LimitsNumberParam>();
	}
	
	public static class LimitsNumberParam {
		public String key;
		public String val;
	}
	
}

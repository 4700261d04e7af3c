/*
 * Works out whether a page link should be shown for the city that contains a POI, by fetching a
 * JSON array of city/status entries and looking for the current city with status "1". parsePonding
 * stores the context, callback, POI and city in static fields. With no city, it reverse-geocodes
 * the POI on a worker thread, and mHandler resumes with the city name found. parseCityPonding then
 * either fetches the list through requestUrl, gated by the isRequestUrl time check, or reuses the
 * cached PondingParam for the same day and city. All state is shared across calls, so results
 * reach the callback supplied last.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PondingUtils {

    /**
     * Receives the built PondingParam on success, or the error text from the HTTP layer; a
     * geocoding failure or a parse failure reaches neither method.
     */
    public static interface OnCallback {

        void onSuccess(PondingParam param);

        void onFail(String error);
    }

    /**
     * Result handed to the caller: show is true only when the fetched list holds the current city
     * with status "1", and url is a page address ending in the POI's y,x coordinates.
     */
    public static class PondingParam {

        public boolean show;

        public String url;
    }

    /**
     * Gson target for each element of the fetched array; only these two string fields are read
     * from it.
     */
    public static class PondingCity {

        public String city;

        public String status;
    }

    private static final String ONLINE_URL = "http://m.map.so.com/cms/map/subject/water_icon.json";

    /**
     * Cache keyed by getRequestKey. parseResult clears it before its single put, so it holds at
     * most one entry, and it is empty after a failed parse.
     */
    private static HashMap<String, PondingParam> parseList = new LinkedHashMap<String, PondingParam>();

    /**
     * Set on each parsePonding call, so a later call replaces the earlier caller's callback,
     * context and POI before any pending result arrives.
     */
    private static OnCallback mCallback;

    private static Context mContext;

    /**
     * Time of the last request allowed by isRequestUrl; it is changed nowhere else.
     */
    private static long mLastTime = 0;

    private static SearchResult.PoiInfo mPoi;

    private static String mCity;

    /**
     * Calls the geocoder on a new thread and passes its RegeocodeResult to mHandler, whose
     * handleMessage continues the chain on the thread the handler belongs to. Any exception is
     * only printed, so the caller gets no callback.
     */
    private static void parseCityName() {
        Thread geoThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // 逆地理编码获取POI所在城市
                    LatLng popularLocation = new LatLng(mPoi.y, mPoi.x);
                    Geocoder geocoder = new Geocoder(null);
                    MapUtil.initGeoSignature(mContext.getApplicationContext());
                    // The POI's y is passed as latitude and its x as longitude.
                    RegeocodeResult regeocodeResult = geocoder.getResultFromLocation(
                            popularLocation.latitude, popularLocation.longitude);
                    Message msg = Message.obtain();
                    msg.obj = regeocodeResult;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    System.out.print(ex.getMessage());
                }
            }
        });
        geoThread.start();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * initialised the class. A non-zero code, a missing address or an empty city name ends the
     * chain with no callback.
     */
    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RegeocodeResult regeocodeResult = (RegeocodeResult) msg.obj;
            int code = regeocodeResult.code;
            if (code == 0) {
                QHAddress qhAddress = regeocodeResult.getAddressDetail();
                if (qhAddress != null) {
                    mCity = qhAddress.getCityName();
                    if (!TextUtils.isEmpty(mCity)) {
                        parseCityPonding();
                    }
                }
            }
        }
    };

    /**
     * Entry point. A null POI makes the call a no-op with no callback, and an empty city triggers
     * reverse geocoding first.
     */
    public static void parsePonding(Context context, SearchResult.PoiInfo myPoi, String myCity,
            OnCallback callback) {
        if (myPoi != null) {
            mContext = context;
            mCallback = callback;
            mPoi = myPoi;
            mCity = myCity;
            if (TextUtils.isEmpty(mCity)) {
                parseCityName();
            } else {
                parseCityPonding();
            }
        }
    }

    /**
     * Sends a request only when a result is cached and the city differs from mCity; the city
     * passed in is stored in mCity before the key is built.
     */
    public static void updatePonding(String city) {
        // Does nothing until a first parse has filled the cache.
        if (!parseList.isEmpty()) {
            if (!TextUtils.equals(city, mCity)) {
                mCity = city;
                final String key = getRequestKey();
                // Unlike parseCityPonding, this path skips the isRequestUrl time check.
                requestUrl(key);
            }
        }
    }

    /**
     * Throttle: returns true and records the current time only when getDiffTime reports at least
     * 10 between the last permitted request and now; otherwise it returns false and leaves
     * mLastTime unchanged.
     */
    private static boolean isRequestUrl() {
        boolean isRequest = false;
        long currentTime = StringUtils.getCurrentTime();
        if (StringUtils.getDiffTime(mLastTime, currentTime, 2) >= 10) {
            mLastTime = currentTime;
            isRequest = true;
        }
        return isRequest;
    }

    /**
     * The key is the MD5 of today's date in yyyy-MM-dd form followed by mCity, so a cached entry
     * matches only the same day and city; a null mCity is concatenated as "null".
     */
    private static String getRequestKey() {
        String currentDate = StringUtils.getDataTime("yyyy-MM-dd");
        String imei = "" + mCity;
        String key = DeviceUtils.md5(currentDate + imei);
        return key;
    }

    /**
     * When the throttle permits, this always fetches. Otherwise it answers from the cache if the
     * cache holds a non-null entry for the key, and fetches when it does not.
     */
    private static void parseCityPonding() {
        final String key = getRequestKey();
        if (isRequestUrl()) {
            requestUrl(key);
        } else {
            if (parseList.containsKey(key)) {
                PondingParam param = parseList.get(key);
                if (param != null) {
                    // The cached url may carry an earlier POI's coordinates, so it is rebuilt from
                    // the current mPoi before reuse.
                    param.url = "http://m.map.so.com/zt/weixin/public/#/water/" + mPoi.y + "," + mPoi.x;
                    if (mCallback != null) {
                        mCallback.onSuccess(param);
                    }
                } else {
                    requestUrl(key);
                }
            } else {
                requestUrl(key);
            }
        }
    }

    /**
     * The key is captured now, so a later change to mCity does not alter where the result is
     * cached. A null parse result is dropped without calling onFail.
     */
    private static void requestUrl(final String key) {
        HttpXUtils3.get(ONLINE_URL, null, new HttpXUtils3.OnCallback() {

            @Override
            public void onSuccess(String result) {
                PondingParam parse = parseResult(key, result);
                if (parse != null) {
                    if (mCallback != null) {
                        mCallback.onSuccess(parse);
                    }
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

    /**
     * Clears the cache first, then scans the array and stops at the first entry whose status is
     * "1" and whose city equals mCity exactly. The param is built and cached even when show is
     * false. Any exception, such as malformed JSON, is printed, and null is returned with the
     * cache left empty.
     */
    private static PondingParam parseResult(String key, String result) {
        PondingParam param = null;
        boolean show = false;
        try {
            parseList.clear();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                if (jsonobject != null) {
                    Gson gson = new Gson();
                    PondingCity point = gson
                            .fromJson(jsonobject.toString(), PondingCity.class);
                    if (TextUtils.equals(point.status, "1")) {
                        if (TextUtils.equals(point.city, mCity)) {
                            show = true;
                            break;
                        }
                    }
                }
            }
            param = new PondingParam();
            param.show = show;
            param.url = "http://m.map.so.com/zt/weixin/public/#/water/" + mPoi.y + "," + mPoi.x;
            parseList.put(key, param);
            return param;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

}

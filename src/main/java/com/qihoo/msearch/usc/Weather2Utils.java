/*
 * Gets a city name, either the one passed in or one reverse-geocoded from a POI's coordinates, and
 * then requests weather for that city with a signed query string. Static fields keep the context,
 * city, POI and callback of the latest parseWeather call, so a newer call replaces the state of an
 * earlier one. With no city, geocoding runs on a background thread and its result goes through
 * mHandler, which continues in parseCityLimits. The check value is an MD5 over the parameters
 * sorted by name, while the URL keeps them in the order they were added.
 */
package com.qihoo.msearch.usc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Weather2Utils {

    /**
     * Cache of parsed results, plus the city and day they belong to; parseCityLimits compares
     * today against parseDate to choose between reusing the cache and sending a request.
     */
    private static List<Weather2> parseList = new ArrayList<>();
    private static Weather2 parseInfo;
    private static String parseCity;
    private static String parseDate;

    /**
     * State of the most recent parseWeather call, read later by the geocoding thread, the handler
     * and the HTTP callbacks.
     */
    private static Context mContext;
    private static String mCity;
    private static SearchResult.PoiInfo mPoi;
    private static OnCallback mCallback;


    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so that
     * thread needs one; results posted from the geocoding thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RegeocodeResult regeocodeResult = (RegeocodeResult) msg.obj;
            // Only code 0 with an address and a non-empty city name goes on; any other outcome
            // drops the request and no callback fires.
            int code = regeocodeResult.code;
            if (code == 0) {
                QHAddress addressDetail = regeocodeResult.getAddressDetail();
                if (addressDetail != null) {
                    final String cityName = addressDetail.getCityName();
                    if (!TextUtils.isEmpty(cityName)) {
                        parseCityLimits(cityName);
                    }
                }
            }
        }
    };

    private static void parseCityName() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // y is used as latitude and x as longitude; a null mPoi throws here, the
                    // exception is only printed, and the callback never fires.
                    LatLng mLatLng = new LatLng(mPoi.y, mPoi.x);

                    Geocoder geocoder = new Geocoder(null);
                    MapUtil.initGeoSignature(mContext.getApplicationContext());
                    RegeocodeResult result = geocoder.getResultFromLocation(mLatLng.latitude,
                            mLatLng.longitude);
                    Message msg = Message.obtain();
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            }
        });
        thread.start();
    }

    public static void parseWeather(Context context, String myCity, SearchResult.PoiInfo myPoi, OnCallback callback) {
        mContext = context;
        mCallback = callback;
        mPoi = myPoi;
        mCity = myCity;
        // A null or empty city starts geocoding; otherwise the given city is used as it stands.
        if(TextUtils.isEmpty(mCity)){
            parseCityName();
        }else{
            parseCityLimits(mCity);
        }

    }

    /**
     * Clears parseInfo, then keeps the first entry that passes the city check and stops; an empty
     * list leaves parseInfo null.
     */
    private static void parseResultList() {
        parseInfo = null;
        for (int i = 0; i < parseList.size(); i++) {
            Weather2 info = parseList.get(i);
            if (parseCity.contains("")) {
                parseInfo = info;
                break;
            }
        }
    }


    /**
     * Joins the pairs as name=value with '&' between them and no encoding, e.g.
     * (query,A),(appver,2.0) gives "query=A&appver=2.0"; an empty list gives "".
     */
    private static String joinParams(List<NameValuePair> map){
        StringBuffer paramStr = new StringBuffer();
        int i = 0;
        for (NameValuePair entry : map) {
            if (i == 0) {
                paramStr.append(entry.getName()).append("=").append(entry.getValue());
            } else {
                paramStr.append("&").append(entry.getName()).append("=").append(entry.getValue());
            }
            i++;
        }
        return paramStr.toString();
    }

    /**
     * Orders pairs by name with String.compareTo, so the four request names sort as appver, gps,
     * query, time.
     */
    private static Comparator mSortParam = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair o1, NameValuePair o2) {
            String name1 = o1.getName().toString();
            String name2 = o2.getName();
            return name1.compareTo(name2);
        }
    };

    private static void parseCityLimits(final String city) {
        final String date=StringUtils.getDataTime("yyyy-MM-dd");
        // Same-day hit: a different city only triggers a new search of the cached list, and the
        // callback then receives parseInfo even when it is null.
        if (date.equals(parseDate)) {
            if (!parseCity.equals(city)) {
                parseCity = city;
                parseResultList();
            }
            if (mCallback != null) {
                mCallback.onSuccess(parseInfo);
            }
        } else {

            // Sent as "latitude,longitude" (y then x); empty when there is no POI.
            String gps = mPoi != null ? mPoi.y + "," + mPoi.x : "";
            long t = StringUtils.getCurrentTime();

            List<NameValuePair> params=new ArrayList<>();
            params.add(new BasicNameValuePair("query", city));
            params.add(new BasicNameValuePair("appver", "2.0"));
            params.add(new BasicNameValuePair("gps", gps));
            params.add(new BasicNameValuePair("time", t+""));

            // Must be built before the sort, because Collections.sort reorders params in place and
            // the URL keeps the query, appver, gps, time order.
            String param=joinParams(params);

            // the check value is the md5 of the name-sorted parameters plus the secret
            Collections.sort(params, mSortParam);
            String join=joinParams(params);
            join+="&secret=YOUR_APP_SECRET";

            String sig= DeviceUtils.md5(join);

            // The check value is computed over the sorted string but appended to the unsorted one,
            // so the server has to sort the parameters again to verify it.
            param+="&check=";
            param+=sig;

            String newUrl="https://search.example/osvoice?"+param;

            System.out.println(newUrl);
            HttpXUtils3.get(newUrl, null, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    System.out.println(result);
                }

                @Override
                public void onFailure(String error) {
                    // On a failed request the caller hears onFail.
                    if (mCallback != null) {
                        mCallback.onFail();
                    }
                }
            });
        }
    }


    /**
     * Maps the whole response onto Weather2 with Gson and appends it; on any exception the trace
     * is printed and the list is left unchanged.
     */
    private static void parseResult(String result) {
        try {
            Gson gson = new Gson();
            Weather2 info = gson.fromJson(result, Weather2.class);
            parseList.add(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnCallback {
        void onSuccess(Weather2 info);

        void onFail();
    }

    public class Weather2 {

        String unknow;

    }

}

/*
 * Fetches a JSONP weather response, parses it into Weather3 records cached for the current day,
 * and hands the caller the record whose area matches the city. The city is either passed in or
 * reverse-geocoded from the POI on a background thread, and mHandler carries it back into
 * parseCityLimits. Static fields hold both the cache and the latest call's context, POI and
 * callback, so calls made at the same time share them. parseVoice turns one record into a short
 * Chinese summary for today or tomorrow.
 */
package com.qihoo.msearch.usc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather3Utils {

    /**
     * parseList holds the records parsed on day parseDate (yyyy-MM-dd); parseInfo is the record
     * chosen for parseCity.
     */
    private static List<Weather3> parseList = new ArrayList<>();
    private static Weather3 parseInfo;
    private static String parseCity;
    private static String parseDate;

    private static Context mContext;
    private static String mCity;
    private static SearchResult.PoiInfo mPoi;
    private static OnCallback mCallback;


    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RegeocodeResult regeocodeResult = (RegeocodeResult) msg.obj;
            // Only code 0 with an address and a non-empty city name goes on; otherwise the request
            // ends silently.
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
                    // mPoi is non-null here because parseWeather returns early without a POI.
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

    /**
     * Index 0 of weather is today and index 1 is tomorrow; with day = [a,b,c,d], pm25 list [p] and
     * xiche [w,x], today gives "今天b,d,PM25 p,温度 c,x". A null info gives ""; shorter lists throw
     * IndexOutOfBoundsException.
     */
    public static String parseVoice(boolean isToday,Weather3 info){
        String result="";
        if(info!=null){
            List<String> day;
            if(isToday){
                result+="今天";
                day = info.weather.get(0).info.day;
            }else{
                result+="明天";
                day = info.weather.get(1).info.day;
            }
            result+= day.get(1);
            result+=",";
            result+= day.get(3);
            result+=",PM25 ";
            result+=info.pm25.pm25.get(0);
            result+=",温度 ";
            result+= day.get(2);
            result+=",";
            result+= info.life.info.xiche.get(1);
        }
        return result;
    }

    public static void parseWeather(Context context, String myCity, SearchResult.PoiInfo myPoi, OnCallback callback) {
        // A null POI makes the call do nothing: no state changes and no callback.
        if(myPoi!=null){
            mContext = context;
            mCallback = callback;
            mPoi = myPoi;
            mCity = myCity;
            if(TextUtils.isEmpty(mCity)){
                parseCityName();
            }else{
                parseCityLimits(mCity);
            }
        }
    }

    private static void parseResultList() {
        parseInfo = null;
        for (int i = 0; i < parseList.size(); i++) {
            Weather3 info = parseList.get(i);
            // Matches when the city contains the record's first area name, e.g. city "Haidian
            // District" with area "Haidian"; the earliest matching record wins.
            if (parseCity.contains(info.pm25.area.get(0))) {
                parseInfo = info;
                break;
            }
        }
    }

    private static void parseCityLimits(final String city) {
        final String date=StringUtils.getDataTime("yyyy-MM-dd");
        // On a same-day hit the callback fires only when a match exists. The request below runs
        // only when no match exists.
        if (date.equals(parseDate)) {
            // parseCity is non-null here because onSuccess sets it together with parseDate.
            if (!parseCity.equals(city)) {
                parseCity = city;
                parseResultList();
            }
            if (parseInfo != null) {
                if (mCallback != null) {
                    mCallback.onSuccess(parseInfo);
                }
                return;
            }
        }

        // The URL has no parameters, so the city only affects which parsed record is chosen, not
        // the request.
        String newUrl="http://weather.example/sed_api_weather_info.php";

        System.out.println(newUrl);
        HttpXUtils3.get(newUrl, null, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                // Clears the cache only when the response arrives on a different day from the
                // cached one.
                if (!date.equals(parseDate)) {
                    parseList.clear();
                }
                parseDate = date;
                parseCity = city;
                // Each response appends to parseList, which is cleared when the day changes.
                // Earlier entries from the same day stay searchable, and the earliest match is returned.
                parseResult(result);
                parseResultList();
                if (mCallback != null) {
                    mCallback.onSuccess(parseInfo);
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request leaves the cache and parseDate untouched.
                if (mCallback != null) {
                    mCallback.onFail();
                }
            }
        });
    }


    private static void parseResult(String result) {
        try {
            // strip the JSONP wrapper
            String newStr=result.replace("callback(","").replace(")","");
            Weather3 info=new Weather3();
            JSONObject jsonObject=new JSONObject(newStr);
            // A missing "weather", "life" or "pm25" key gives null and a NullPointerException,
            // which is caught, so the record is dropped and only complete records reach parseList.
            JSONArray weatherList = jsonObject.optJSONArray("weather");
            for(int i=0;i<weatherList.length(); i++){
                JSONObject weatherJson=weatherList.optJSONObject(i);
                Gson gson = new Gson();
                WeatherBase weatherObj = gson.fromJson(weatherJson.toString(), WeatherBase.class);
                info.weather.add(weatherObj);
            }
            JSONObject lifeJson=jsonObject.optJSONObject("life");
            Gson lifeGson = new Gson();
            LifeBase lifeObj = lifeGson.fromJson(lifeJson.toString(), LifeBase.class);
            info.life=lifeObj;

            JSONObject pm25Json=jsonObject.optJSONObject("pm25");
            Gson pm25Gson = new Gson();
            Pm25Base pm25Obj = pm25Gson.fromJson(pm25Json.toString(), Pm25Base.class);
            info.pm25=pm25Obj;

            parseList.add(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnCallback {
        void onSuccess(Weather3 info);

        void onFail();
    }

    /**
     * Gson fills these by field name from the matching JSON keys.
     */
    public static class Weather3{

        public List<WeatherBase> weather=new ArrayList<>();
        public LifeBase life;
        public Pm25Base pm25;

    }

    public static class WeatherBase{

        /**
         * Each list holds positional strings; parseVoice reads day indices 1, 2 and 3.
         */
        public static class WeatherInfo{
            public List<String> dawn=new ArrayList<String>();
            public List<String> day=new ArrayList<String>();
            public List<String> night=new ArrayList<String>();
        }

        public String date ;
        public WeatherInfo info ;

    }

    public static class LifeBase{
        public String date ;

        /**
         * Each list holds positional strings for one index; parseVoice reads xiche at index 1.
         */
        public static class LifeInfo{
            public List<String> kongtiao=new ArrayList<String>();
            public List<String> guomin=new ArrayList<String>();
            public List<String> shushidu=new ArrayList<String>();
            public List<String> chuanyi=new ArrayList<String>();
            public List<String> diaoyu=new ArrayList<String>();
            public List<String> ganmao=new ArrayList<String>();
            public List<String> wuran=new ArrayList<String>();
            public List<String> ziwaixian=new ArrayList<String>();
            public List<String> xiche=new ArrayList<String>();
            public List<String> yundong=new ArrayList<String>();
            public List<String> daisan=new ArrayList<String>();
        }

        public LifeInfo info ;
    }

    public static class Pm25Base{

        /**
         * area index 0 is the name matched against the city, and pm25 index 0 is the value spoken.
         */
        public List<String> area=new ArrayList<String>();

        public List<String> pm25=new ArrayList<String>();
    }

}

package com.qihoo.msearch.usc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of a place (by its admin code and position) from the weather service: the forecast days,
 * the weather now and the air quality; parseVoice words it for the voice assistant.
 */
public class Weather1Utils {
    static final String WEATHER_URL = "http://weather.example/sed_api_weather_info.php";

    public interface OnCallback {
        void onSuccess(Weather1 result);

        void onFail(String error);
    }

    /** Asks for the weather at the given place; a place that is not known yet fails at once. */
    public static void parseWeather(Context context, SearchResult.PoiInfo poiInfo, final OnCallback callback) {
        if (poiInfo == null) {
            if (callback != null) {
                callback.onFail("no location");
            }
            return;
        }
        HttpXUtils3.get(WEATHER_URL, null, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                Weather1 weather = parse(result);
                if (callback == null) {
                    return;
                }
                if (weather == null) {
                    callback.onFail("no weather");
                } else {
                    callback.onSuccess(weather);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        }, "adcode", String.valueOf(poiInfo.adminCode), "lng", String.valueOf(poiInfo.x),
                "lat", String.valueOf(poiInfo.y));
    }

    /** The answer of the service, or null when it holds no forecast. */
    static Weather1 parse(String json) {
        try {
            Weather1 weather = new Gson().fromJson(json, Weather1.class);
            if (weather == null || weather.weather == null || weather.weather.isEmpty()) {
                return null;
            }
            return weather;
        } catch (Exception e) {
            return null;
        }
    }

    /** The air quality class of an AQI value (the national scale); "" when it is no number. */
    public static String parseAQI(String aqi) {
        int value;
        try {
            value = Integer.parseInt(aqi.trim());
        } catch (Exception e) {
            return "";
        }
        if (value <= 50) {
            return "优";
        } else if (value <= 100) {
            return "良";
        } else if (value <= 150) {
            return "轻度污染";
        } else if (value <= 200) {
            return "中度污染";
        } else if (value <= 300) {
            return "重度污染";
        }
        return "严重污染";
    }

    /**
     * The weather of today (first forecast day) or tomorrow (second) in words, such as
     * "今天晴,温度12~20℃,空气质量良"; "" when that day is not in the forecast.
     */
    public static String parseVoice(boolean isToday, Weather1 info) {
        int index = isToday ? 0 : 1;
        if (info == null || info.weather == null || info.weather.size() <= index) {
            return "";
        }
        WeatherInfo day = info.weather.get(index).info;
        if (day == null || day.day == null || day.night == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(isToday ? "今天" : "明天");
        if (!TextUtils.isEmpty(day.day.weather_name)) {
            sb.append(day.day.weather_name).append(',');
        }
        sb.append("温度").append(day.night.temperature).append('~').append(day.day.temperature).append('℃');
        if (isToday && info.air != null && !TextUtils.isEmpty(parseAQI(info.air.aqi))) {
            sb.append(",空气质量").append(parseAQI(info.air.aqi));
        }
        return sb.toString();
    }

    /** Field names are the keys of the service's JSON. */
    public static class Weather1 {
        public List<WeatherBase> weather = new ArrayList<>();
        public RealTime realtime;
        public Air air;
    }

    public static class WeatherBase {
        /** yyyy-MM-dd */
        public String date;
        public WeatherInfo info;
    }

    public static class WeatherInfo {
        public HalfDay day;
        public HalfDay night;
    }

    public static class HalfDay {
        public String weather;
        public String weather_name;
        public String temperature;
    }

    public static class RealTime {
        /** code of the weather icon (drawable ic_<code>) */
        public String weather;
        public String weather_name;
    }

    public static class Air {
        public String aqi;
    }
}

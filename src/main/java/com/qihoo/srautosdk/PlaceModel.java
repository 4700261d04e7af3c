/*
 * Defines the frequent-place record parsed from server JSON and the place categories it can carry.
 * fromJson reads the server's keys (center, name, city, aoi_addr, last_date, poi_cate, score).
 * toString writes a different shape through toJson, so the two are not inverses. elapsedMillis
 * supplies a monotonic start time for each new record.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.location.LocAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class PlaceModel {

    static {
        new ArrayList<>();
        PlaceType defaultType = PlaceType.Unknow;
    }

    /**
     * fromJson only picks Home, Office, School or Unknow. toJson writes the ordinal, so reordering
     * these constants changes the emitted type numbers (Office is 1).
     */
    public enum PlaceType {
        Home, Office, Outdoor, School, Unknow
    }

    public static final class FrequentPlace {
        public LocAddress address;
        public double lat = 0.0D;
        public double lng = 0.0D;
        public long lastDate = 0L;
        private long count = 0L;
        public String name = "";
        public float confidence = 0.0F;
        public PlaceModel.PlaceType placeType;
        private String poiCategory;
        /**
         * Milliseconds from elapsedMillis at construction: a monotonic reading, not comparable
         * with the epoch-based lastDate.
         */
        private long startTime;
        private List<com.norbelix.mobile.lbs.location.cell.CellRecord> wifiList;
        private List<com.norbelix.mobile.lbs.location.cell.CellRecord> bluetoothList;
        private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss:SSS");
        private static SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyyMMdd");

        FrequentPlace() {
            this.placeType = PlaceModel.PlaceType.Unknow;
            this.count = 0L;
            this.lastDate = 0L;
            this.startTime = PlaceModel.elapsedMillis();
            this.wifiList = new ArrayList();
            this.bluetoothList = new ArrayList();
        }

        @Override
        public final String toString() {
            JSONObject json = this.toJson();
            return json.toString();
        }

        /**
         * center must hold lat,lng, so 12.5,34.25 gives lat 12.5 and lng 34.25. A missing center
         * becomes an empty string, parseDouble throws, and the exception leaves fromJson uncaught.
         */
        static FrequentPlace fromJson(JSONObject json) {
            FrequentPlace place = new FrequentPlace();
            String center = json.optString("center");
            String[] centers = center.split(",");
            place.lat = Double.parseDouble(centers[0]);
            place.lng = Double.parseDouble(centers[1]);

            if (json.has("name")) {
                place.name = json.optString("name");
            }

            if (json.has("city")) {
                place.address = LocAddress.parseJosn(json);
                // parseJosn can give null, so aoi_addr is applied only to a parsed address.
                if (place.address != null) {
                    if (json.has("aoi_addr")) {
                        place.address.setAddrDesc(json.optString("aoi_addr"));
                    }
                }
            }

            String date = json.optString("last_date");
            try {
                // A dash selects the full time-stamp pattern, otherwise the eight-digit day
                // pattern. A missing last_date is an empty string, which fails to parse and leaves
                // lastDate at 0.
                if (date.contains("-")) {
                    place.lastDate = dateTimeFormat.parse(date).getTime();
                } else {
                    place.lastDate = dayDateFormat.parse(date).getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            place.poiCategory = json.optString("poi_cate");
            place.placeType = PlaceType.Unknow;
            // Categories compare case-sensitively; any other value, including an absent one, keeps
            // Unknow.
            if ("HOME".equals(place.poiCategory)) {
                place.placeType = PlaceType.Home;
            } else if ("COMPANY".equals(place.poiCategory)) {
                place.placeType = PlaceType.Office;
            } else if ("SCHOOL".equals(place.poiCategory)) {
                place.placeType = PlaceType.School;
            }

            // optDouble returns NaN when score is missing, so confidence can be NaN.
            place.confidence = (float) json.optDouble("score");
            return place;
        }

        /**
         * Keys differ from the input: lastDate goes out as updateTime and placeType as its
         * ordinal. If a put throws, the object returned holds only the keys added before it.
         */
        private JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", this.lat);
                jsonObject.put("lng", this.lng);
                jsonObject.put("name", this.name);
                jsonObject.put("startTime", this.startTime);
                jsonObject.put("updateTime", this.lastDate);
                jsonObject.put("count", 0L);  // 0, always
                jsonObject.put("type", this.placeType.ordinal());
                jsonObject.put("conf", this.confidence);
                JSONArray wifis = new JSONArray();
                for (com.norbelix.mobile.lbs.location.cell.CellRecord wifi : this.wifiList) {
                    wifis.put(wifi.describe());
                }
                jsonObject.put("wifi", wifis);
                JSONArray bluetooths = new JSONArray();
                for (com.norbelix.mobile.lbs.location.cell.CellRecord bluetooth : this.bluetoothList) {
                    bluetooths.put(bluetooth.describe());
                }
                jsonObject.put("bluetooth", bluetooths);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return jsonObject;
            }
        }

    }

    /**
     * Monotonic milliseconds from nanoTime by integer division, so 5000000000 ns gives 5000. It
     * does not follow wall-clock time.
     */
    static long elapsedMillis() {
        return System.nanoTime() / 1000000;
    }
}

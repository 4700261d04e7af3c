/*
 * Plain holder for an indoor POI parsed from JSON; fromJsonArray turns an array into a list by
 * reparsing each element with fromJson.
 */
package com.qihoo.msearch.base.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QSRIndoorPOI {
    /**
     * 建筑物名字
     */
    public String buildingName;
    /**
     * 楼层
     */
    public String floor;
    /**
     * POI名字
     */
    public String poiName;
    /**
     * POI id
     */
    public String poiId;
    /**
     * 是否在当前场景中
     */
    public boolean isInside;

    /**
     * Each element is read as a string and passed to fromJson. The result is all or nothing: one
     * element that fails to parse, or an invalid array, makes the whole call return null, while an
     * empty array gives an empty list.
     */
    public static List<QSRIndoorPOI> fromJsonArray(final String jsons) {
        List<QSRIndoorPOI> result = new ArrayList<QSRIndoorPOI>();
        try {
            final JSONArray arrays = new JSONArray(jsons);
            for (int i = 0; i < arrays.length(); i++) {
                final String json = arrays.getString(i);
                final QSRIndoorPOI poi = fromJson(json);
                if (poi == null) {
                    return null;
                }
                result.add(poi);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Reads build_name, floor, poi_id, poi_name and is_inside. Missing keys give empty strings and
     * false, and unparseable text returns null.
     */
    public static QSRIndoorPOI fromJson(final String json) {
        QSRIndoorPOI result = new QSRIndoorPOI();

        try {
            final JSONObject object = new JSONObject(json);
            result.buildingName = object.optString("build_name");
            result.floor = object.optString("floor");
            result.poiId = object.optString("poi_id");
            result.poiName = object.optString("poi_name");
            result.isInside = object.optBoolean("is_inside");
        } catch (final Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

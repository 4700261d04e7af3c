/*
 * Plain holder for an indoor position (building, floor, floor-local x/y with its coordinate
 * system, and GPS latitude/longitude), filled from one JSON object by fromJson.
 */
package com.qihoo.msearch.base.utils;

import org.json.JSONObject;

public class QSRIndoorLocation {
    /**
     * 建筑物id
     */
    public String buildingId;
    /**
     * 建筑物名字
     */
    public String buildingName;
    /**
     * 楼层
     */
    public String floor;
    /**
     * 对应的floor下的坐标
     */
    public float x;
    public float y;
    /**
     * 坐标系
     */
    public String csys;
    /**
     * gps坐标
     */
    public float latitude;
    public float longitude;

    /**
     * Reads the keys buildid, build_name, floor, x, y, CSYS, latitude and longitude. A missing
     * string key yields an empty string and a missing number yields NaN; null is returned only
     * when the text fails to parse as a JSON object.
     */
    public static QSRIndoorLocation fromJson(final String json) {
        QSRIndoorLocation result = new QSRIndoorLocation();

        try {
            final JSONObject object = new JSONObject(json);
            result.buildingId = object.optString("buildid");
            result.buildingName = object.optString("build_name");
            result.floor = object.optString("floor");
            result.x = (float) object.optDouble("x");
            result.y = (float) object.optDouble("y");
            result.csys = object.optString("CSYS");
            result.latitude = (float) object.optDouble("latitude");
            result.longitude = (float) object.optDouble("longitude");
        } catch (final Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

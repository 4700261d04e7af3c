/*
 * Part of the stand-in for the indoor-map SDK (not served by any registry): reads the POI
 * server's answer {"error_code": 0, "error_msg": "", "poilist": [{"name", "x", "y", "buildId",
 * "floor", "poiNO", "categroyId", "style"}]} into RMPOIs / RMPOIExts.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RMResultParser {
    /** error code when the server cannot be reached or answers something else than JSON */
    public static final int ERROR_NETWORK = -1;

    private RMResultParser() {
    }

    public static RMPOIs parsePOIs(String body) {
        RMPOIs result = new RMPOIs();
        List<POI> pois = new ArrayList<POI>();
        JSONObject json = read(body);
        result.error_code = json == null ? ERROR_NETWORK : json.optInt("error_code", ERROR_NETWORK);
        result.error_msg = json == null ? "network error" : json.optString("error_msg");
        result.poilist = pois;
        if (json != null) {
            readPois(json.optJSONArray("poilist"), pois);
        }
        return result;
    }

    public static RMPOIExts parsePOIExts(String body) {
        RMPOIs pois = parsePOIs(body);
        RMPOIExts result = new RMPOIExts();
        result.error_code = pois.error_code;
        result.error_msg = pois.error_msg;
        result.poilist = pois.poilist;
        return result;
    }

    private static JSONObject read(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    private static void readPois(JSONArray array, List<POI> pois) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                pois.add(new POI(o.optString("buildId"), o.optString("floor"), o.optInt("poiNO"),
                        o.optString("name"), (float) o.optDouble("x"), (float) o.optDouble("y"),
                        o.optInt("style"), o.optString("categroyId")));
            }
        }
    }
}

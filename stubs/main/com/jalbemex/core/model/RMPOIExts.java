/*
 * Stand-in for the indoor-map SDK's RMPOIExts (the SDK is not served by any registry): the answer
 * of a keyword search, an error code (0 = success), its message and the POIs found.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import java.util.List;

public class RMPOIExts {
    int error_code;
    String error_msg;
    List<POI> poilist;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<POI> getPoilist() {
        return poilist;
    }
}

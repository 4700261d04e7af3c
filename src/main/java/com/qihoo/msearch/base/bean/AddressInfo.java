/*
 * Holds, in public fields and with no logic, a code, address and location strings, a nearby
 * PoiInfo, a LatLng and an admin code.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.model.LatLng;

public class AddressInfo {
    public int code;
    public String poi_address;
    public String poi_location;
    public PoiInfo poi_neibour;

    public LatLng latLng;
    public String adminCode;
}

package com.qihoo.shenbian.properties;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared state of the nearby-services part: the last location fix, the city name to city code map
 * (filled from citys.json) and whether the security app is installed.
 */
public class Constant {
    public static volatile QHLocation LOCATION_INFO = null;
    public static Map<String, String> cityMap = new HashMap<String, String>();
    public static boolean mIsMobileSafeExist = false;
}

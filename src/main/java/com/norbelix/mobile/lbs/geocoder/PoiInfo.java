package com.norbelix.mobile.lbs.geocoder;

import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 逆地理编码结果中的周边 POI（id、名称、地址、行政区划码、坐标与距离），与检索结果的 POI 同一类型。
 */
public class PoiInfo extends SearchResult.PoiInfo {
}

/*
 * Navigation target built from a search POI; the fields are private and are set only by the
 * factory.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 导航信息
 */

public class VoiceHelperNaviInfo {

    private String name;

    private String lat;

    private String lng;

    private String address;

    private String pugid;

    /**
     * Maps y to lat and x to lng as decimal strings, e.g. x 116.4 gives lng "116.4"; poiInfo must
     * be non-null.
     */
    public static VoiceHelperNaviInfo buildWithPoiInfo(SearchResult.PoiInfo poiInfo) {
        VoiceHelperNaviInfo helperNaviInfo = new VoiceHelperNaviInfo();
        helperNaviInfo.lat = "" + poiInfo.y;
        helperNaviInfo.lng = "" + poiInfo.x;
        helperNaviInfo.name = poiInfo.name;
        helperNaviInfo.address = poiInfo.address;
        helperNaviInfo.pugid = poiInfo.pid;
        return helperNaviInfo;
    }
}

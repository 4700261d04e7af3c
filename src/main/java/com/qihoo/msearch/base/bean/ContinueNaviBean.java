/*
 * Holds a type, a long start time and start and end points in public fields.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.search.SearchResult;

public class ContinueNaviBean {
    public int type;//导航的类型
    public long naviStartTime;
    public SearchResult.PoiInfo startPoi;
    public SearchResult.PoiInfo endPoi;
}

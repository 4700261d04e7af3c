/*
 * Carries one search-result PoiInfo in a public field and has no behaviour.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.search.SearchResult;

public class AoiClickEvent {
    public SearchResult.PoiInfo poiInfo;
}

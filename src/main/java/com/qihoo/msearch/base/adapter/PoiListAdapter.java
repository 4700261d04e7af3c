package com.qihoo.msearch.base.adapter;

import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

/**
 * The list of places to choose a route's start or end from: the rows of PoiListSelectAdapter, with
 * a plain confirm label; a row is chosen by tapping it.
 */
public class PoiListAdapter extends PoiListSelectAdapter {
    /** No label of its own: the confirm button reads "确定". */
    private static final int MODE_CHOOSE = 0;

    public void setPoiInfoList(List<SearchResult.PoiInfo> poiInfoList) {
        setPoiInfoList(poiInfoList, MODE_CHOOSE);
    }
}

/*
 * Search history entry made of a POI, a time string and a type code. Two entries are equal when
 * their POI names and pids both match, compared null-safely; time and type are ignored, and
 * poiInfo must be non-null on both sides.
 */
package com.qihoo.msearch.base.bean;

import android.text.TextUtils;

import com.norbelix.mobile.lbs.search.SearchResult;

public class SearchHistoryItem {
    public static final int TYPE_ROUTINE = 1;//路线
    public static final int TYPE_MAP_POI = 2;//地图点选点
    public static final int TYPE_MAP_SUG = 3;//地图搜索
    public SearchResult.PoiInfo poiInfo;
    public String time;
    public int type;

    @Override
    public boolean equals(Object o) {
        if (o instanceof SearchHistoryItem) {
            SearchHistoryItem item = (SearchHistoryItem) o;
            if (TextUtils.equals(poiInfo.name, item.poiInfo.name)
                    && TextUtils.equals(poiInfo.pid, item.poiInfo.pid)) {
                return true;
            }
        }
        return false;
    }
}

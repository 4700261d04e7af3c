/*
 * Gathers what is needed to open a single-POI or detail page: the point itself, where it came from
 * (source), which page type to show, and any search context such as markers, list index and fold
 * state. Each static factory starts from a new instance with defaults (isFold false, searchfold 0,
 * grade -1, empty alias, date and timestamp) and fills only the fields that fit its origin. Fields
 * it does not set stay null. The longer buildSearchInfo overloads and the FromSearch factories
 * first call a simpler factory and then add the search-context fields. setSearchType returns this,
 * so it can be chained onto any factory result.
 */
package com.qihoo.shenbian.bean;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.PageType;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.bean.SinglePoi;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;

public class SingleAndDetailInfo {
    /**
     * isFold and searchfold keep these defaults unless a long buildSearchInfo overload or a
     * FromSearch factory sets them.
     */
    public boolean isFold = false;
    public int searchfold = 0;

    public SearchResult.PoiInfo poiInfo;
    public MapPoi mapPoi;
    public String hint;
    public SinglePoi source;
    public PageType pageType;
    public ArrayList<MarkerInfo> markerInfos;
    public MapListIndexInfo indexInfo;
    public ArrayList<SearchResult.PoiInfo> markPoiList;
    /**
     * Stays -1 unless an int-grade buildSearchInfo overload supplies a value; the String-hint
     * factories never touch it.
     */
    public int grade = -1;
    public Marker aroundCenter;
    /**
     * These three stay empty strings unless a frequency-address factory sets them.
     */
    public String poiAlias = "";
    public String poiDate = "";
    public String timestamp = "";
    /**
     * Set only by buildWithFrequencyAddress(FavoritesItem); null for every other factory.
     */
    public FavoritesItem.QParkPlace result;
    public SearchType searchType;

    /**
     * Builds a new PoiInfo from the map point and also keeps the MapPoi itself. If getMapPoi()
     * returns null, the first dereference throws NullPointerException.
     */
    public static SingleAndDetailInfo buildWithMapPoiWrapper(MapPoiWrapper mapPoiWrapper) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        // x takes longitude and y takes latitude; for example, a position at latitude 39.9 and
        // longitude 116.4 gives x=116.4 and y=39.9.
        poiInfo.x = mapPoiWrapper.getMapPoi().getPosition().longitude;
        poiInfo.y = mapPoiWrapper.getMapPoi().getPosition().latitude;
        poiInfo.name = mapPoiWrapper.getMapPoi().getName();
        poiInfo.address = mapPoiWrapper.getAddress();

        result.poiInfo = poiInfo;
        result.hint = "";
        result.source = SinglePoi.TYPE_MAP_POI;
        result.pageType = PageType.TYPE_SINGLE_POI;
        result.mapPoi = mapPoiWrapper.getMapPoi();

        return result;
    }

    /**
     * Stores the given PoiInfo reference as is, marks the source as a long click and opens the
     * single-POI page.
     */
    public static SingleAndDetailInfo buildWithLongClick(SearchResult.PoiInfo poiInfo) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        result.poiInfo = poiInfo;
        result.hint = "";
        result.source = SinglePoi.TYPE_LONG_CLICK;
        result.pageType = PageType.TYPE_SINGLE_POI;

        return result;
    }

    /**
     * Same as buildWithLongClick, but the source is TYPE_MY_POSITION.
     */
    public static SingleAndDetailInfo buildWithMyPoi(SearchResult.PoiInfo poiInfo) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        result.poiInfo = poiInfo;
        result.hint = "";
        result.source = SinglePoi.TYPE_MY_POSITION;
        result.pageType = PageType.TYPE_SINGLE_POI;

        return result;
    }

    /**
     * Any exception is caught and printed, and the partly filled object is still returned. With a
     * null item, the first line throws, so poiInfo, source and pageType stay null.
     */
    public static SingleAndDetailInfo buildWithFrequencyAddress(FavoritesItem item) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        try {
            result.poiInfo = item.poiInfo;
            result.poiAlias = item.poiAlias;
            result.poiDate = item.poiDate;
            // The timestamp field receives the item's hash_id.
            result.timestamp = item.hash_id;
            result.result = item.result;

            result.hint = "";
            result.source = SinglePoi.TYPE_FREQUENCY_ADDRESS;
            result.pageType = PageType.TYPE_SINGLE_POI;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the FavoritesItem overload, timestamp keeps its empty default and result stays null.
     */
    public static SingleAndDetailInfo buildWithFrequencyAddress(SearchResult.PoiInfo poiInfo, String poiAlias, String poiDate) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        result.poiInfo = poiInfo;
        result.poiAlias = poiAlias;
        result.poiDate = poiDate;

        result.hint = "";
        result.source = SinglePoi.TYPE_FREQUENCY_ADDRESS;
        result.pageType = PageType.TYPE_SINGLE_POI;

        return result;
    }

    public static SingleAndDetailInfo buildSearchInfo(SearchResult.PoiInfo poiInfo, String hint, PageType pageType, ArrayList<MarkerInfo> markerInfos) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        result.poiInfo = poiInfo;
        result.hint = hint;
        result.source = SinglePoi.TYPE_SEARCH;
        result.pageType = pageType;
        result.markerInfos = markerInfos;

        return result;
    }

    /**
     * This overload never sets hint, so hint stays null here, while the String-hint overloads set
     * it.
     */
    public static SingleAndDetailInfo buildSearchInfo(SearchResult.PoiInfo poiInfo, int grade, PageType pageType, ArrayList<MarkerInfo> markerInfos) {
        SingleAndDetailInfo result = new SingleAndDetailInfo();
        result.poiInfo = poiInfo;
        result.grade = grade;
        result.source = SinglePoi.TYPE_SEARCH;
        result.pageType = pageType;
        result.markerInfos = markerInfos;

        return result;
    }

    /**
     * Single-POI page with no markers; hint stays null.
     */
    public static SingleAndDetailInfo buildSearchInfo(SearchResult.PoiInfo poiInfo, int grade) {
        return buildSearchInfo(poiInfo, grade, PageType.TYPE_SINGLE_POI, null);
    }

    public static SingleAndDetailInfo buildSearchInfo(SearchResult.PoiInfo poiInfo, String hint) {
        return buildSearchInfo(poiInfo, hint, PageType.TYPE_SINGLE_POI, null);
    }

    /**
     * Same as the hint overload above, but it opens the detail page type.
     */
    public static SingleAndDetailInfo buildSearchInfoForChildren(SearchResult.PoiInfo poiInfo, String hint) {
        return buildSearchInfo(poiInfo, hint, PageType.TYPE_DETAIL, null);
    }

    /**
     * Fixes the page type to TYPE_SINGLE_POI and then adds the list index, the marked POI list and
     * the fold state.
     */
    public static SingleAndDetailInfo buildSearchInfo(SearchResult.PoiInfo poiInfo, String hint, ArrayList<MarkerInfo> markerInfos, MapListIndexInfo indexInfo, ArrayList<SearchResult.PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo result = buildSearchInfo(poiInfo, hint, PageType.TYPE_SINGLE_POI, markerInfos);
        result.indexInfo = indexInfo;
        result.markPoiList = markPoiList;
        result.isFold = isFold;
        result.searchfold = searchfold;
        return result;
    }

    /**
     * Same as the previous overload, except the caller chooses the page type.
     */
    public static SingleAndDetailInfo buildSearchInfo(SearchResult.PoiInfo poiInfo, String hint, PageType pageType, ArrayList<MarkerInfo> markerInfos, MapListIndexInfo indexInfo, ArrayList<SearchResult.PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo result = buildSearchInfo(poiInfo, hint, pageType, markerInfos);
        result.indexInfo = indexInfo;
        result.markPoiList = markPoiList;
        result.isFold = isFold;
        result.searchfold = searchfold;
        return result;
    }

    public SingleAndDetailInfo setSearchType(SearchType searchType) {
        this.searchType = searchType;
        return this;
    }

    /**
     * Starts from buildWithMapPoiWrapper (source TYPE_MAP_POI, single-POI page), then replaces its
     * empty hint with the given one and adds the search context.
     */
    public static SingleAndDetailInfo buildWithMapPoiFromSearch(MapPoiWrapper mapPoiWrapper, String hint, ArrayList<MarkerInfo> markerInfos, MapListIndexInfo indexInfo, ArrayList<SearchResult.PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo result = SingleAndDetailInfo.buildWithMapPoiWrapper(mapPoiWrapper);

        result.hint = hint;
        result.markerInfos = markerInfos;
        result.indexInfo = indexInfo;
        result.markPoiList = markPoiList;
        result.isFold = isFold;
        result.searchfold = searchfold;
        return result;
    }

    /**
     * Starts from buildWithLongClick (source TYPE_LONG_CLICK), then replaces its empty hint and
     * adds the same search context as buildWithMapPoiFromSearch.
     */
    public static SingleAndDetailInfo buildWithLongClickFromSearch(SearchResult.PoiInfo poiInfo, String hint, ArrayList<MarkerInfo> markerInfos, MapListIndexInfo indexInfo, ArrayList<SearchResult.PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo result = SingleAndDetailInfo.buildWithLongClick(poiInfo);

        result.hint = hint;
        result.markerInfos = markerInfos;
        result.indexInfo = indexInfo;
        result.markPoiList = markPoiList;
        result.isFold = isFold;
        result.searchfold = searchfold;
        return result;
    }
}

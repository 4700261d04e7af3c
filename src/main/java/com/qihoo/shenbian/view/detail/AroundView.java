/*
 * Offers six fixed category shortcuts around one location and turns a tap into a nearby search.
 * Each shortcut's click calls onZhoubianSearch with its keyword and a radius of 50000. That method
 * lazily creates one Search with this item as listener, shows a cancellable progress dialog,
 * records backup search info on the map view controller and starts the search. The result arrives
 * in onSearchNearby, which either shows a failure toast or passes the result to goMapPoiList to
 * open a single-place detail screen or a list of places. The keyword field carries the tapped
 * category from the request to that callback.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近的商家
 *
 */
public class AroundView extends AbstactListViewItem implements Search.SearchListener {

    /**
     * Each keyword is sent as the nearby-search query for one shortcut and also becomes the name
     * of the search centre; these fields are public and not final.
     */
    public static String KEYWORD_FOOD = "美食";
    public static String KEYWORD_CINEMA = "电影院";
    public static String KEYWORD_HOTEL = "酒店";
    public static String KEYWORD_SCENE = "景点";
    public static String KEYWORD_BANK = "银行";
    public static String KEYWORD_BUY = "购物";

    private ViewExtra foodExtra;    //美食
    private ViewExtra cinemaExtra;  //电影
    private ViewExtra hotelExtra;   //酒店
    private ViewExtra sceneExtra;  //景点
    private ViewExtra bankExtra;   //银行
    private ViewExtra buyExtra;    //购物

    private String x;
    private String y;

    private Search search;
    private String city;
    private String keyword;

    protected MapManager mapManager;

    /**
     * x and y stay strings and are parsed with Double.valueOf only at search time, so a null or
     * non-numeric value throws then rather than here.
     */
    public AroundView(String x, String y, String city, Context context) {
        super(context);
        this.x = x;
        this.y = y;
        this.city = city;

        setViewParams();
        // The context must implement MapMediatorContainer or this cast throws ClassCastException;
        // note that setViewParams runs before mapManager is assigned.
        mapManager = ((MapMediatorContainer) context).getMapMediator().getMapManager();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_around;
    }

    /**
     * Builds the six shortcuts in a fixed order; each is always visible and differs only in its
     * view id and keyword.
     */
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        addFoodExtra(viewExtras);
        addCinemaExtra(viewExtras);
        addHotelExtra(viewExtras);
        addSceneExtra(viewExtras);
        addBankExtra(viewExtras);
        addBuyExtra(viewExtras);

        return viewExtras;
    }

    public void addFoodExtra(List<ViewExtra> viewExtras) {
        foodExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Every category uses the same 50000 radius and passes no extra parameters, so
                // only the general search parameters are sent.
                onZhoubianSearch(KEYWORD_FOOD, 50000, null);
            }
        };

        foodExtra.setResId(R.id.detail_around_food).setVisible(true);
        viewExtras.add(foodExtra);
    }

    public void addCinemaExtra(List<ViewExtra> viewExtras) {
        cinemaExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_CINEMA, 50000, null);
            }
        };

        cinemaExtra.setResId(R.id.detail_around_cinema).setVisible(true);
        viewExtras.add(cinemaExtra);
    }

    public void addHotelExtra(List<ViewExtra> viewExtras) {
        hotelExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_HOTEL, 50000, null);
            }
        };

        hotelExtra.setResId(R.id.detail_around_hotel).setVisible(true);
        viewExtras.add(hotelExtra);
    }

    public void addSceneExtra(List<ViewExtra> viewExtras) {
        sceneExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_SCENE, 50000, null);
            }
        };

        sceneExtra.setResId(R.id.detail_around_scene).setVisible(true);
        viewExtras.add(sceneExtra);
    }

    public void addBankExtra(List<ViewExtra> viewExtras) {
        bankExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_BANK, 50000, null);
            }
        };

        bankExtra.setResId(R.id.detail_around_bank).setVisible(true);
        viewExtras.add(bankExtra);
    }

    public void addBuyExtra(List<ViewExtra> viewExtras) {
        buyExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_BUY, 50000, null);
            }
        };

        buyExtra.setResId(R.id.detail_around_buy).setVisible(true);
        viewExtras.add(buyExtra);
    }

    private void onZhoubianSearch(String keyword, int radius, HashMap<String, String> params) {
        // The Search object is created once per item and reused for later taps, and its centre is
        // set only here; x and y are never reassigned after construction.
        if (search == null) {
            search = new Search(context, this);
            MapUtil.initSearchSignature(context);
            // y goes before x here, and the same order is used in the searchNearby call below.
            search.setLocation(Double.valueOf(y), Double.valueOf(x)); // 设置搜索中心点
        }
        // Overwrites the previous keyword, so if two taps overlap, the callback pairs whichever
        // result arrives with the most recently tapped category.
        this.keyword = keyword;

        if (mapManager != null) {
            // Cancelling the dialog cancels the pending nearby search on the shared Search object.
            mapManager.showProgress(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (search != null) {
                        search.cancelSearchNearby();
                    }
                }
            });
        }

        // putAll overwrites any caller entry that shares a key with the general parameters, so the
        // general values take precedence.
        if (params == null) {
            params = MapUtil.getGeneralSearchParams();
        } else {
            params.putAll(MapUtil.getGeneralSearchParams());
        }

        // Stores a description of this search on the map view controller before the request goes
        // out, with a centre built from x, y and the keyword.
        BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(search, radius, params);
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.x = Double.valueOf(x);
        poiInfo.y = Double.valueOf(y);
        poiInfo.name = keyword;
        backUpSearchInfo.center = poiInfo;
        mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
        search.searchNearby(keyword, Double.valueOf(y), Double.valueOf(x), radius, 0, 30, params);
    }

    @Override
    public int getViewType() {
        return 15;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }

    @Override
    public void onSearchBus(SearchResult arg0) {

    }

    @Override
    public void onSearchMapDti(SearchResult arg0) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchNearby(SearchResult poiNearbyResult) {
        if (mapManager != null) {
            // The progress dialog is hidden first, so it closes on both the success and the
            // failure paths.
            mapManager.hideProgress();
        }
        // Fails when the result is null or has neither places nor bus lines. A result with only
        // bus lines passes this test but has no first place, so it still ends in the failure
        // toast.
        if (poiNearbyResult == null || ((poiNearbyResult.getList() == null || poiNearbyResult.getList().size() == 0)
                && (poiNearbyResult.getBuslineList() == null || poiNearbyResult.getBuslineList().size() == 0))) {
            int msgResId = MapUtil.buildFailSearchHint(poiNearbyResult);
            MapUtil.showToastWhenFailIfNeed(context, msgResId);
        } else {
            List<SearchResult.PoiInfo> poiList = poiNearbyResult.getList();
            SearchResult.PoiInfo poiInfo = (poiList == null || poiList.isEmpty()) ? null : poiList.get(0);
            // Only the first place is checked: a zero x or zero y there gives the failure toast,
            // even if later entries have coordinates.
            if (poiInfo != null && poiInfo.x != 0 && poiInfo.y != 0) {
                goMapPoiList(poiNearbyResult, keyword);
            } else {
                int msgResId = MapUtil.buildFailSearchHint(poiNearbyResult);
                MapUtil.showToastWhenFailIfNeed(context, msgResId);
            }
        }
    }

    @Override
    public void onSearchPoi(SearchResult arg0) {

    }

    @Override
    public void onSearchResult(SearchResult arg0) {

    }

    @Override
    public void onSearchSuggestion(SearchResult arg0) {

    }

    private void goMapPoiList(SearchResult poiSearchResult, String keyword) {
        Gson gson = new Gson();
        // The whole result is serialised to JSON with Gson for the list screen, even when the
        // single-place path is taken.
        String searchResultString = gson.toJson(poiSearchResult);
        if (mapManager != null) {
            // marker search
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markSearch();
            }
            mapManager.hideProgress();
            // The branch uses the filtered list. Exactly one remaining place opens its detail
            // screen tagged as an around search; any other count, including zero, opens the list
            // screen with the unfiltered JSON.
            List<SearchResult.PoiInfo> list = MapUtil.filterSearchList(poiSearchResult);
            if (list.size() == 1) {
                SearchResult.PoiInfo poiInfo = list.get(0);
                SingleAndDetailInfo info = SingleAndDetailInfo.buildSearchInfo(poiInfo, keyword);
                info.setSearchType(SearchType.TYPE_AROUND);
                mapManager.go2SingleAndDetail("ClickAndDetailFragment", info);
            } else {
                mapManager.go2mapPoiList("ClickAndDetailFragment", searchResultString, keyword);
            }
        }
    }

}

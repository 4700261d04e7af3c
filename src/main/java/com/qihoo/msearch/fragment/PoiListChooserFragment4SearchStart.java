/*
 * Shows the candidate start points of a route search, which arrive as a JSON-serialized
 * SearchResult in the arguments, and acts on the one the user picks. If the search has at most one
 * end point, it resolves that end (the current position or the first end candidate), stores start
 * and end in fields and asks SearchResultFragment to plan the route. Otherwise it passes the same
 * JSON and the chosen start to the end-point chooser. As a RoutineResultListener it uses the
 * stored start and end to open the route screens on success, and reports failure for any error
 * code except 1005.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.base.adapter.PoiListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiListChooserFragment4SearchStart extends BaseFragment implements AdapterView.OnItemClickListener, RoutineResultListener {

    public static final String Tag = "PoiListChooserFragment4SearchStart";
    /**
     * Filled only in onCreateView, so onItemClick and onRoutePlanSuccess need the view to have
     * been created first.
     */
    private SearchResult searchResult;

    public PoiListChooserFragment4SearchStart() {

    }

    /**
     * The search result is passed as a raw JSON string; onCreateView parses it, and onItemClick
     * may forward the same string unchanged.
     */
    public static PoiListChooserFragment4SearchStart newIntance(String fromTag, String searchResult) {
        PoiListChooserFragment4SearchStart fragment = new PoiListChooserFragment4SearchStart();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString("arg_json", searchResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_poi_list_chooser_point, null);

        // getArguments() is null unless the fragment was built through newIntance, which would
        // make this line throw.
        String json = getArguments().getString("arg_json");
        searchResult = new Gson().fromJson(json,
                new TypeToken<SearchResult>(){}.getType());

        View tint_view = rootView.findViewById(R.id.tint_view);
        // From API 23 the status bar is transparent with a dark font; older versions get a solid
        // colour instead.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tint_view).init();
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("请选择起点");
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapManager.back();
            }
        });

        PoiListAdapter adapter = new PoiListAdapter();
        // Only the route's start candidates are listed, so a list position maps to a start point.
        adapter.setPoiInfoList(filterSearchResult(searchResult));
        adapter.setMapManager(mapManager);
        ListView lv_poi_list = (ListView) rootView.findViewById(R.id.result_list);
        lv_poi_list.setAdapter(adapter);
        lv_poi_list.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        PoiListAdapter poiListAdapter = (PoiListAdapter) listView.getAdapter();
        final PoiInfo poiInfo = poiListAdapter.getPoiInfoList().get(position);

        //终点唯一时直接在搜索结果页搜路,否则进入终点选择列表
        if (null != mapManager) {
            //规划路线
            if (searchResult.getRouteInfo().endcount <= 1) {
               // Kept in a field because onRoutePlanSuccess later serializes start_Poi and end_Poi
               // when opening the route screen.
               start_Poi = poiInfo;
                PoiInfo endPoi = null;

                // An end key of "." or the my-location label means the destination is the map's
                // current position; if that is unknown, a toast is shown and nothing is planned.
                if (".".equals(searchResult.getRouteInfo().endkey) || "我的位置".equals(searchResult.getRouteInfo().endkey)) {
                    endPoi = mapManager.getMapMediator().getMyPoi();

                    if (endPoi == null) {
                        if (null != getActivity())
                            ToastUtils.show(getActivity().getApplicationContext(), "网络不稳，搜索不到路线");
                        return;
                    }
                } else {
                    // Otherwise the first end candidate is used; with endcount at most 1 there is
                    // no choice to make.
                    if (null != searchResult.getRouteInfo().endpoi && searchResult.getRouteInfo().endpoi.size() > 0) {
                        endPoi = searchResult.getRouteInfo().endpoi.get(0);
                    } else {
                        if (null != getActivity())
                            ToastUtils.show(getActivity().getApplicationContext(), "网络不稳，搜索不到路线");
                        return;
                    }
                }
                end_Poi = endPoi;

                if (null != getActivity()) {
                    // The cast and calls assume a fragment tagged "SearchResultFragment" exists;
                    // it receives the same start and end before route planning begins.
                    SearchResultFragment searchResultFragment = (SearchResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
                    searchResultFragment.setStart_Poi(start_Poi);
                    searchResultFragment.setEnd_Poi(end_Poi);
                    searchResultFragment.onChaxunRoute(start_Poi,end_Poi);
                }
            } else {//进入终点搜索的poi选择列表页
                // Several end points: the chooser gets the original JSON and the picked start, so
                // no route is planned here.
                String json = getArguments().getString("arg_json");
                mapManager.go2poiListChooser4SearchEnd(Tag,json,poiInfo);
            }
        }
    }

    private PoiInfo start_Poi;

    private PoiInfo end_Poi;

    /**
     * Copies startpoi into a new list; a null or empty startpoi yields an empty list, so the
     * adapter never gets null.
     */
    private List<PoiInfo> filterSearchResult(SearchResult searchResult) {
        List<PoiInfo> retPoiInfoList = new ArrayList<PoiInfo>();
        List<PoiInfo> poiInfoList = searchResult.getRouteInfo().startpoi;
        if (poiInfoList != null && poiInfoList.size() > 0) {
            retPoiInfoList.addAll(poiInfoList);
        }

        return retPoiInfoList;
    }

    @Override
    public void onRoutePlanSuccess(long l, int i, QHRouteInfo[] qhRouteInfoArray) {
        // 保存搜路历史记录
        SearchHistoryItem historyItem = new SearchHistoryItem();
        PoiInfo historyPoi = new PoiInfo();
        // The history entry carries only the search keyword as its name.
        historyPoi.name = searchResult.getKeyword();
        historyItem.poiInfo = historyPoi;
        HistoryManager.getHistoryManager().saveSearchHistory(historyItem);
        // 保存搜路出行方式
        SettingManager.getInstance().putInt("routetype", 1);

        // Start and end are serialized to JSON because go2routine takes strings, mirroring how
        // this fragment received its own arguments.
        String strStart = new Gson().toJson(start_Poi,
                new TypeToken<PoiInfo>() {
                }.getType());
        String strEnd = new Gson().toJson(end_Poi,
                new TypeToken<PoiInfo>() {
                }.getType());
        mapManager.go2routine(Tag, strStart, strEnd, 3);
        // The planned routes from the callback are drawn before the listener is cleared and the
        // view zooms to show the whole route.
        mapManager.getMapMediator().addRoutineLines(l, i, qhRouteInfoArray);
        mapManager.getMapMediator().setResultListener(null);
        //auto overview
        mapManager.getMapMediator().seeWholeRoutine();
        mapManager.hideProgress();
        mapManager.go2routineResult(Tag);
    }

    @Override
    public void onRoutePlanFail(int errorType, int errorCode) {
        // Error code 1005 is ignored: the progress indicator stays up and the result listener
        // stays set.
        if (errorCode == 1005) {
        } else {
            // Any other error detaches the listener, hides progress and opens the route result
            // screen with false.
            mapManager.getMapMediator().setResultListener(null);
            mapManager.hideProgress();
            mapManager.go2routineResult(Tag, false);
        }
    }
}

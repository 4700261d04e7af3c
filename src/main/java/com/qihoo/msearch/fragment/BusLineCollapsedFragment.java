/*
 * Shows a bus-line search result as map markers under a sliding bottom panel, whose POI list
 * starts with a header row holding up to two bus lines. onCreateView parses the JSON argument into
 * a SearchResult and builds the panel, list, title bar, markers and camera framing from it. Panel
 * state changes swap between two title-bar layouts, recolor the status bar and reframe the POIs
 * through boundAllPois. Taps on POI rows or markers open a detail page through mapManager and set
 * go2FragmentTag, so onDestroyView leaves the markers for that page. Tapping a bus line with no
 * shape points first runs a bus search, and its callback opens the line detail.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder;
import com.qihoo.msearch.base.adapter.SearchPoiListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.PageType;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.control.BuslineInfoViewController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.handler.PoiInfoHandler;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.TouchBridgeForMapView;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class BusLineCollapsedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        Search.SearchListener, SlidingUpPanelLayout.PanelSlideListener, View.OnTouchListener,
        MapCtrl.OnMarkerClickListener, MapCtrl.OnMapClickListener {
    /**
     * Name this fragment passes to mapManager navigation calls as the source tag.
     */
    public static final String Tag = "BusLineCollapsedFragment";

    //线路参数
    private PoiInfoBaseViewHolder.BuslineParam mFirstBusline = null;
    private PoiInfoBaseViewHolder.BuslineParam mSecondBusline = null;

    /**
     * True while the POI list is cut to its first searchfold entries; set by checkResultFold and
     * cleared when the show-all footer is tapped.
     */
    private boolean isFold = false;
    /**
     * Number of POIs shown while folded, copied from the result's fold value.
     */
    private int searchfold = 0;
    private SearchPoiListAdapter adapter;
    private ListView lv_poi_list;
    private TouchBridgeForMapView touchBridgeForMapView;
    private SearchResult searchResult;
    /**
     * Keyword and city of the first bus line joined by a space; shown as the title text or input
     * hint, and passed on when a new search starts.
     */
    private String hint;
    /**
     * Last settled panel state (EXPANDED, COLLAPSED or ANCHORED); starts as EXPANDED and is
     * compared in changeTitleBar to choose which bar to show.
     */
    private SlidingUpPanelLayout.PanelState lastPanelState;
    /**
     * Used as the panel's collapsed height, as the height of both title bars and as the bottom
     * padding when framing POIs.
     */
    private int collapsedBarHeightInPixels;
    private int topBarHeightInPixels;
    private int statusBarHeightPixels;
    /**
     * Map view height, used to estimate how much of the map the anchored panel covers.
     */
    private int mapviewHeight;
    private SingleAndDetailInfo buildSearchInfo;
    private MapListIndexInfo indexInfo;
    /**
     * One MarkerInfo per marked POI, in the same order as poiList's mark data, so a list index is
     * also a marker index; kept alive across a trip to the detail page.
     */
    private ArrayList<MarkerInfo> markListForAction;
    private SearchResultList<SearchResult.PoiInfo> poiList;
    /**
     * Camera rotation, center and tilt saved by recordMapState and applied by restoreMapState.
     */
    boolean hasRecordMapState;
    private float rotate;
    private LatLng cachedCenter;
    private float cachedOverlook;

    private Search mSearch;

    /**
     * Fraction of the layout the panel covers when anchored; boundAllPois reuses it to compute the
     * covered map height.
     */
    private float anchorPoint = .618f;
    private SlidingUpPanelLayout mLayout;
    private BusLineAdapter busLineAdapter;

    /**
     * Stores the search result JSON under "arg_json"; onCreateView parses it, and the more-lines
     * footer passes it on unchanged to the full bus-line list.
     */
    public static BusLineCollapsedFragment newInstance(String json) {
        BusLineCollapsedFragment f = new BusLineCollapsedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_json", json);
        f.setArguments(bundle);
        return f;
    }


    /**
     * Recomputed only while not folded. The list folds when the result's fold count is under 3 and
     * smaller than the total: fold 2 with 10 POIs folds to 2 rows, while fold 2 with 2 POIs or
     * fold 5 with 10 POIs does not. searchfold is copied either way.
     */
    protected void checkResultFold() {
        if (!isFold) {
            searchfold = searchResult.fold;
            if (searchfold < 3 && searchfold < searchResult.getTotalPoiCount()) {
                isFold = true;
            } else {
                isFold = false;
            }
        }
    }

    /**
     * Builds the header list of bus lines. The adapter shows at most two rows, so the see-all
     * footer (id collapsed_more, handled in onClick) is added only when there are more than two.
     * Also fills hint, falling back to the first line's name when the result has no keyword, so
     * the result must hold at least one line.
     */
    protected View initBuslinelist() {
        List<SearchResult.Busline> buslineList = searchResult.getBuslineList();
        busLineAdapter = new BusLineAdapter();
        busLineAdapter.setBuslineList(buslineList);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ListView lv = (ListView) inflater.inflate(R.layout.common_busline, null);
        if (buslineList.size() > 2) {
            View foot_ending = getListEndFooter();
            foot_ending.setOnClickListener(this);
            lv.addFooterView(foot_ending);
        }
        lv.setAdapter(busLineAdapter);
        lv.setOnItemClickListener(this);
        String keyword = searchResult.getKeyword();
        if (TextUtils.isEmpty(keyword)) {
            keyword = buslineList.get(0).name;
        }
        hint = String.format("%s %s", keyword, buslineList.get(0).cityname);

        return lv;
    }

    /**
     * The adapter is built only once per fragment instance; when the view is recreated the old
     * adapter with its fold state and POI list is reused, while poiList is refilled from
     * searchResult. Header and footer are added before setAdapter, as older ListView versions
     * accept them only before an adapter is set.
     */
    protected void initResultList(View view) {
        lv_poi_list = (ListView) view.findViewById(R.id.result_list);
        lv_poi_list.setOnItemClickListener(this);
        poiList = new SearchResultList<>();
        poiList.addAll(searchResult.getList());
        // Static flag on PoiInfoBaseViewHolder, cleared before this list's rows are built; every
        // holder reading it sees the change.
        PoiInfoBaseViewHolder.isImageItem = false;
        if (adapter == null) {
            checkResultFold();
            adapter = new SearchPoiListAdapter();
            adapter.setFoldCount(searchfold);
            adapter.setFoldEnable(isFold);
            adapter.setPoiInfoList(poiList, searchResult.getTotalPoiCount());
            adapter.setIndexInfo(indexInfo);
            adapter.setMapManager(mapManager);
            adapter.setFromTag("BusLineCollapsedFragment");
            adapter.setBuslineClickListenser(new PoiInfoBaseViewHolder.OnBuslineClickListener() {
                @Override
                public void onBuslineClick(String lineuid, List<PoiInfoBaseViewHolder.BuslineParam> listInfo) {
                    if (listInfo != null) {
                        mFirstBusline = listInfo.get(0);

                        if (listInfo.size() > 1) {
                            mSecondBusline = listInfo.get(1);
                        } else {
                            mSecondBusline = null;
                        }

                        String firstline = new Gson().toJson(mFirstBusline);
                        String secondline = new Gson().toJson(mSecondBusline);

                        mapManager.go2BusLineDetail(firstline, secondline);
                    }
                }
            });
        }
        initListHeader();
        initListFooter();
        lv_poi_list.setAdapter(adapter);
        if (indexInfo.indexCurrentMainPoi >= 0) {

        }
        lv_poi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is told the scroll state and is redrawn once scrolling stops.
                if (adapter != null) {
                    adapter.setScrollState(scrollState);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtils.d("dc", "firstVisibleItem：：" + firstVisibleItem + ":visibleItemCount:" + visibleItemCount + ":totalItemCount:" + totalItemCount);

            }
        });
    }

    /**
     * The panel opens at lastPanelState, which is EXPANDED on first creation, and collapses to
     * collapsedBarHeightInPixels. Dragging is disabled when the result has no POIs. The touch
     * bridge over the map gets the map view and control and reports touches to onTouch, which
     * collapses the panel on finger up.
     */
    protected void initPaneLayout(View view) {
        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mLayout.setAnchorPoint(anchorPoint);
        mLayout.addPanelSlideListener(this);
        mLayout.setPanelState(lastPanelState);
        mLayout.setPanelHeight(collapsedBarHeightInPixels);
        if (searchResult.getTotalPoiCount() > 0) {
            mLayout.setTouchEnabled(true);
        } else {
            mLayout.setTouchEnabled(false);
        }
        MapMediator mapMediator = mapManager.getMapMediator();
        touchBridgeForMapView = (TouchBridgeForMapView) view.findViewById(R.id.touchBridgeForMapView1);
        touchBridgeForMapView.setMapView(mapMediator.getMapViewController().getMapView());
        touchBridgeForMapView.setMapCtrl(mapMediator.getMapViewController().getMapCtrl());
        touchBridgeForMapView.setOnTouchListener(this);
    }

    /**
     * Wires the bar used while expanded: back, title and search icon all go to onClick, and the
     * title shows hint as text. Each view is looked up and skipped if the layout lacks it.
     */
    private void initExpandTitleBar(View titleBar) {
        View back = titleBar.findViewById(R.id.search_topbar_back1);
        if (null != back) {
            back.setOnClickListener(this);
        }
        TextView tv_title = (TextView) titleBar.findViewById(R.id.search_topbar_title);
        if (null != tv_title) {
            tv_title.setOnClickListener(this);
            tv_title.setText(hint);
        }
        View searchIcon = titleBar.findViewById(R.id.search_icon);
        if (null != searchIcon) {
            searchIcon.setOnClickListener(this);
        }
    }

    /**
     * Wires the floating bar used while collapsed or anchored: right button, input and back go to
     * onClick, and hint appears as the input's hint text.
     */
    private void initNonExpandTitleBar(View titleBar) {
        View tv_top_right = titleBar.findViewById(R.id.search_topbar_right);
        if (null != tv_top_right) {
            tv_top_right.setOnClickListener(this);
        }
        TextView tv_title = (TextView) titleBar.findViewById(R.id.search_topbar_input);
        if (null != tv_title) {
            tv_title.setOnClickListener(this);
            tv_title.setHint(hint);
        }
        View back = titleBar.findViewById(R.id.search_topbar_back);
        if (null != back) {
            back.setOnClickListener(this);
        }
    }

    /**
     * Replaces the search_topbar_container view in the panel's parent by a newly inflated bar.
     * EXPANDED gets the full-width bar; the second branch runs when leaving EXPANDED for COLLAPSED
     * or ANCHORED, or when newState equals lastPanelState, since && binds before ||. A move
     * between COLLAPSED and ANCHORED matches neither branch, so the current bar stays.
     * lastPanelState must still hold the previous settled state here, which is why
     * onPanelStateChanged updates it afterwards.
     */
    private void changeTitleBar(View panel, SlidingUpPanelLayout.PanelState newState) {
        try {
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                LayoutInflater inflater = LayoutInflater.from(panel.getContext());
                ViewGroup parent = (ViewGroup) panel.getParent();
                View oldtitleBar = parent.findViewById(R.id.search_topbar_container);
                // The old bar is dropped first so the two layouts do not stack.
                parent.removeView(oldtitleBar);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        collapsedBarHeightInPixels);
                // Both bars sit just below the status bar and are as tall as the collapsed panel
                // bar.
                params.topMargin = statusBarHeightPixels;
                params.rightMargin = DisplayUtils.toPixel(0);
                params.leftMargin = DisplayUtils.toPixel(0);
                View newtitleBar = inflater.inflate(R.layout.search_topbar_simple_title_with_close, parent, false);
                newtitleBar.setLayoutParams(params);
                parent.addView(newtitleBar);
                initExpandTitleBar(newtitleBar);
            } else if ((newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED)
                    && lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
                    || lastPanelState == newState) {
                LayoutInflater inflater = LayoutInflater.from(panel.getContext());
                ViewGroup parent = (ViewGroup) panel.getParent();
                View oldtitleBar = parent.findViewById(R.id.search_topbar_container);
                parent.removeView(oldtitleBar);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        collapsedBarHeightInPixels);
                params.topMargin = statusBarHeightPixels;
                // The floating bar is inset by DisplayUtils.toPixel(7) on each side, where the
                // expanded bar uses 0.
                params.rightMargin = DisplayUtils.toPixel(7);
                params.leftMargin = DisplayUtils.toPixel(7);
                View newtitleBar = inflater.inflate(R.layout.search_topbar_simple_with_cut, parent, false);
                newtitleBar.setLayoutParams(params);
                parent.addView(newtitleBar);
                initNonExpandTitleBar(newtitleBar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indexInfo = new MapListIndexInfo();
        indexInfo.indexCurrentMainPoi = -1;
        indexInfo.indexCurrentSubPoi = -1;
        lastPanelState = SlidingUpPanelLayout.PanelState.EXPANDED;
        statusBarHeightPixels = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
        topBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.top_bar_height) + statusBarHeightPixels;
        collapsedBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.poi_list_collapsed_height);
        mapviewHeight = getMapViewHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_busline_collapsed, null);
        String json = getArguments().getString("arg_json");
        searchResult = new Gson().fromJson(json, new TypeToken<SearchResult>() {}.getType());
        initPaneLayout(view);
        initResultList(view);
        changeTitleBar(mLayout, lastPanelState);
        initMarkers(poiList);
        boundAllPois();
        go2FragmentTag = null;


        View tint = view.findViewById(R.id.tint_view);
        // White is used only from API 23, the level at which Android can draw dark status-bar
        // icons; older versions get status_bar_color.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.white : R.color.status_bar_color)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint)
                .init();
        // New location and traffic controllers are bound to this view's buttons and replace the
        // mediator's current ones; the map and marker listeners registered here are removed in
        // onDestroyView.
        MapMediator mapMediator = mapManager.getMapMediator();
        ImageView locationMode = (ImageView) view.findViewById(R.id.location);
        LocationController locationController = new LocationController();
        locationController.setTag("BusLineCollapsedFragment");
        locationController.setMediator(mapMediator);
        locationController.setMainView(locationMode);
        mapMediator.setLocationController(locationController);
        ImageView traffic = (ImageView) view.findViewById(R.id.traffic);
        TrafficController trafficController = new TrafficController();
        trafficController.setTag("BusLineCollapsedFragment");
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setTraffic(trafficController);
        mapMediator.registOnMapClickListener(this);
        mapMediator.registOnMarkerListener(this);
        return view;
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }


    /**
     * Close button: steps back once when the optional fromTag argument is RoutineFragment,
     * otherwise unwinds to MapFragment.
     */
    private void onRightClicked() {
        if (TextUtils.equals("RoutineFragment", getArguments().getString("fromTag"))) {
            mapManager.back();
        } else {
            mapManager.back2Tag("MapFragment");
        }
    }

    /**
     * Reopens search based on fromTag: from SearchResultFragment it goes back only when that
     * fragment is still found; from ZhoubianFragment it starts an around search at the adapter's
     * center, passing text built from around_search_pattern and the center name along with
     * this.hint; otherwise a plain search starts with hint.
     */
    private void onSearch() {
        if (mapManager != null) {
            String fromTag = null;
            if (null != getArguments()) {
                fromTag = getArguments().getString("fromTag");
            }
            if ("SearchResultFragment".equals(fromTag)) {
                SearchResultFragment fragment = (SearchResultFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("SearchResultFragment");
                if (fragment != null) {
                    mapManager.back();
                }
            } else if ("ZhoubianFragment".equals(fromTag)) {
                SearchResult.PoiInfo center = adapter.getCenter();
                if (null != center) {
                    String around_search_pattern = getString(R.string.around_search_pattern);
                    String hint = String.format(around_search_pattern, center.name);
                    mapManager.go2SearchWithHint(hint, this.hint, BusLineCollapsedFragment.Tag, 2,
                            MapUtil.getLatLng(center));
                }
            } else {
                mapManager.go2Search(hint, BusLineCollapsedFragment.Tag, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_topbar_right) {
            onRightClicked();
        } else if ((v.getId() == R.id.search_topbar_back) || (v.getId() == R.id.search_topbar_back1)) {
            DotUtils.onEvent("close_result_search");
            onBackKey();
        } else if (v.getId() == R.id.search_topbar_input || v.getId() == R.id.search_icon) {
            DotUtils.onEvent("searchbox_search_result");
            onSearch();
        } else if (v.getId() == R.id.collapsed_more) {
            // Passes the original result JSON so the full list can show every line, not just the
            // two in the header.
            String json = getArguments().getString("arg_json");
            mapManager.go2BusLineList(json);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!"ClickAndDetailFragment".equals(go2FragmentTag)) {
            MapUtil.clearMarkList(markListForAction);
            markListForAction = null;
        }
        if (touchBridgeForMapView != null) {
            touchBridgeForMapView.setOnTouchListener(null);
        }
        mapManager.getMapMediator().getMapCtrl().setCameraOffset(.5f, .5f, 0);
        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator.unregistOnMapClickListener(this);
        mapMediator.unregistOnMarkerListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public boolean onDtiPointClick(double lon, double lat, int styleid, int event_id, int type1, int type2) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isVisible()) {
            return false;
        }
        if (tryMainInfoList(marker)) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Finds the MarkerInfo whose overlay id matches the tapped marker and takes its position in
     * markListForAction as the POI index. Tapping the already selected POI does nothing; any other
     * opens its detail. Every path returns false, so onMarkerClick sets the result itself.
     */
    private boolean tryMainInfoList(Marker marker) {
        if (markListForAction == null || marker == null) {
            return false;
        }
        for (int i = 0; i < markListForAction.size(); i++) {
            MarkerInfo markerInfo = markListForAction.get(i);
            int overLayId = marker.getOverlayID();
            if (markerInfo.overLayId == overLayId) {
                int selectedPosition = i;
                if (selectedPosition != indexInfo.indexCurrentMainPoi) {
                    DotUtils.onEvent("poi_result_search");
                    onMainPoiSelectChanged(indexInfo.indexCurrentMainPoi, selectedPosition);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Selects a POI by index, clears the sub-POI index and bundles the POI with the markers, index
     * info, full list and fold state for the detail page. The search type is AROUND when the
     * adapter has a center POI, else NORMAL. go2FragmentTag is set before navigating so
     * onDestroyView keeps the markers.
     */
    private void onMainPoiSelectChanged(int oldSelection, int newSelection) {
        indexInfo.indexCurrentMainPoi = newSelection;
        indexInfo.indexCurrentSubPoi = -1;
        SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) adapter.getItem(newSelection);
        SearchResultList<SearchResult.PoiInfo> searchResultList = (SearchResultList<SearchResult.PoiInfo>) adapter.getPoiInfoList();
        buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(
                poiInfo,
                hint,
                markListForAction,
                indexInfo,
                searchResultList,
                isFold, searchfold);
        if (adapter.getCenter() == null) {
            buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
        } else {
            buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
        }
        go2FragmentTag = "ClickAndDetailFragment";
        mapManager.go2SingleAndDetail(BusLineCollapsedFragment.Tag, buildSearchInfo);
    }

    /**
     * Builds markers for poiList's mark data unless returning from the detail page, when the
     * existing ones are kept. The first 10 entries are type 1 and get MapUtil.getMarker with the
     * POI's icon; the rest are type 0 and get MapUtil.getMaDian. E.g. 14 entries give type 1 for
     * indexes 0 to 9 and type 0 for 10 to 13.
     */
    private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiList) {
        if (!"ClickAndDetailFragment".equals(go2FragmentTag)) {
            ArrayList<SearchResult.PoiInfo> markDatas = poiList.getMarkData();
            markListForAction = new ArrayList<>(markDatas.size());
            int i = 0;
            for (; i < markDatas.size(); i++) {
                MarkerInfo markerInfo = new MarkerInfo();
                if (i < 10) {
                    markerInfo.type = 1;
                } else {
                    markerInfo.type = 0;
                }
                markListForAction.add(markerInfo);
            }
            // Second pass creates each overlay and adds it to the map, from the last entry to the
            // first; markerInfo and the POI share index i.
            for (i = markDatas.size() - 1; i >= 0; i--) {
                MarkerInfo markerInfo = markListForAction.get(i);
                SearchResult.PoiInfo poiInfo = markDatas.get(i);
                Marker marker = null;
                if (markerInfo.type == 1) {
                    marker = MapUtil.getMarker(getActivity(), MapUtil.getLatLng(poiInfo), poiInfo.merger_icon);
                } else if (markerInfo.type == 0) {
                    marker = MapUtil.getMaDian(getActivity(), MapUtil.getLatLng(poiInfo));
                }
                if (isFold) {//是否折叠
                    //显示的poi >= searchfold 的隐藏掉
                    if (i >= searchfold) {
                        // E.g. with searchfold 2, entries 0 and 1 are shown, while entry 2 and up
                        // are added hidden with no title, outline or bounds until showAllMarkers
                        // runs.
                        marker.setVisible(false);
                    } else {
                        if (markerInfo.type == 1) {
                            marker.setLabelMode(2);
                            marker.setTitle(poiInfo.name);
                            markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
                            markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
                        }
                    }
                } else if (markerInfo.type == 1) {
                    // Unfolded, every type-1 marker gets the POI name as title, an outline from
                    // addDefaultPoiMaskToMap (null when the POI has no shape) and its AOI bounds
                    // for framing.
                    marker.setLabelMode(2);
                    marker.setTitle(poiInfo.name);
                    markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
                    markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
                }
                mapManager.getMapMediator().addOrUpdateOverlay(marker);
                markerInfo.marker = marker;
                markerInfo.pguid = poiInfo.pid;
                // The overlay id stored here is what tryMainInfoList matches taps against.
                markerInfo.overLayId = marker.getOverlayID();
                markerInfo.name = poiInfo.name;
            }
        }

    }

    /**
     * Called from the show-all footer and does nothing unless folded. It makes every marker
     * visible and titles all type-1 ones, but adds outlines only at indexes from searchfold up,
     * since those below got theirs in initMarkers. Type-0 markers just become visible.
     */
    private void showAllMarkers() {
        if (isFold) {
            for (int i = markListForAction.size() - 1; i >= 0; i--) {
                MarkerInfo markerInfo = markListForAction.get(i);
                if (markerInfo.type == 1) {
                    markerInfo.marker.setTitle(markerInfo.name);
                    markerInfo.marker.setLabelMode(2);
                    if (i >= searchfold) {//标记为隐藏的添加默认显示范围
                        markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiList.get(i));
                    }
                }
                markerInfo.marker.setVisible(true);
                mapManager.getMapMediator().addOrUpdateOverlay(markerInfo.marker);
            }
        }
    }

    /**
     * Draws the POI's shape as a width-2 polyline on the map control and returns it for
     * MarkerInfo.defaultAoi; returns null when there is no map control or the POI has no shape
     * points.
     */
    Polyline addDefaultPoiMaskToMap(SearchResult.PoiInfo pInfo) {
        Polyline polyline = null;
        if (mapManager != null && mapManager.getMapMediator() != null && mapManager.getMapMediator().getMapCtrl() != null) {
            if (pInfo != null && pInfo.shape != null && pInfo.shape.length > 0) {
                polyline = new Polyline();
                polyline.setColor(0xff62a2ff);
                polyline.setWidth(2);
                polyline.setPoints(pInfo.shape);
                mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(polyline);
            }

        }
        return polyline;
    }

    /**
     * Frames the camera on the visible type-1 markers, including each one's AOI bounds when known;
     * type-0 and hidden markers are left out. Runs after markers are built, after unfolding and
     * whenever the panel settles collapsed or anchored, since the open map area differs with panel
     * state.
     */
    public void boundAllPois() {
        if (markListForAction != null && !markListForAction.isEmpty()) {
            MapMediator mapMediator = mapManager.getMapMediator();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerInfo markerInfo : markListForAction) {
                if (markerInfo.type == 1) {
                    if (markerInfo.marker != null && markerInfo.marker.isVisible()) {
                        LatLng latlng = new LatLng(markerInfo.marker.getPosLat(), markerInfo.marker.getPosLng());
                        builder.include(latlng);
                        if (markerInfo.latLngBounds != null) {
                            LatLngBounds defaultAoiBound = markerInfo.latLngBounds;
                            builder.include(defaultAoiBound.northeast());
                            builder.include(defaultAoiBound.southwest());
                        }
                    }
                }
            }
            LatLngBounds latLngBounds = builder.build();

            // True when the bound has no width or no height, e.g. a single point or points sharing
            // one coordinate; such bounds are centered at zoom 15 below.
            boolean maybeLine = false;
            if ((latLngBounds.minX == latLngBounds.maxX) || (latLngBounds.minY == latLngBounds.maxY)) {
                maybeLine = true;
            }
            // Side padding is 30% of the screen width, e.g. 324 px on a 1080 px screen; top
            // padding clears the status and title bars, bottom padding the collapsed panel.
            int leftPad = (int) (DisplayUtils.screenWidth() * 0.3f);
            int rightPad = leftPad;
            int topPad = topBarHeightInPixels;
            int bottomPad = collapsedBarHeightInPixels;
            SlidingUpPanelLayout.PanelState state = mLayout.getPanelState();
            // When anchored, the camera's vertical center moves to the middle of the strip between
            // the top bar and the panel. E.g. screen 2000 px, top 200, map 1800: bottomPad = 1112,
            // topPercent 0.1, percent 0.556, offy = 0.1 + (1 - 0.556 - 0.1) * 0.5 = 0.272.
            if (state == SlidingUpPanelLayout.PanelState.ANCHORED) {
                bottomPad = (int) (mapviewHeight * anchorPoint);
                float topPercent = topPad / (float) DisplayUtils.screenHeight();
                float percent = bottomPad / (float) DisplayUtils.screenHeight();
                float offy = topPercent + (1 - percent - topPercent) * 0.5f;
                mapMediator.getMapCtrl().setCameraOffset(0.5f, offy, 0);
            } else {
                mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
            }

            if (isFold) {//当前模式为折叠模式
                // Folded with one shown POI or a flat bound: the first POI's AOI replaces the
                // bound when it has shape points, so the fit below frames that area.
                if (searchfold == 1 || maybeLine) {
                    SearchResult.PoiInfo first = poiList.get(0);
                    if (first.shape != null && first.shape.length > 0) {

                        PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
                        latLngBounds = poiInfoHandler.getAoiBound(first);
                    } else {//第一个没有维度直接中心点
                        mapMediator.getMapCtrl().moveTo(latLngBounds.minX, latLngBounds.minY, 300);
                        mapMediator.getMapCtrl().scaleTo(15f, 300);
                        if (mapMediator != null) {
                            mapMediator.onZoomChanged();
                        }
                        return;
                    }
                }
            } else {
                // With one marked POI the bound is a single point, so it is centered at zoom 15
                // instead of fitted.
                if (markListForAction.size() == 1) {
                    mapMediator.getMapCtrl().moveTo(latLngBounds.minX, latLngBounds.minY, 300);
                    mapMediator.getMapCtrl().scaleTo(15f, 300);
                    if (mapMediator != null) {
                        mapMediator.onZoomChanged();
                    }
                    return;
                }
            }

            // A flat bound is first centered at zoom 15, then moveToBound fits it with the
            // paddings; onZoomChanged notifies the mediator after the camera moves.
            if (maybeLine) {
                mapMediator.getMapCtrl().moveTo(latLngBounds.minX, latLngBounds.minY, 300);
                mapMediator.getMapCtrl().scaleTo(15f, 300);
            }
            mapMediator.getMapCtrl().moveToBound(latLngBounds, leftPad, rightPad, topPad, bottomPad);

            if (mapMediator != null) {
                mapMediator.onZoomChanged();
            }
        }

    }


    /**
     * Puts the bus-line list in as the first row of the POI list, which is why POI positions are
     * shifted by the header count in onItemClick.
     */
    private void initListHeader() {
        View header = initBuslinelist();
        lv_poi_list.addHeaderView(header);
    }


    /**
     * Only a folded list gets the show-all footer. Tapping it reveals every marker, removes the
     * footer, unfolds the adapter and reframes the map; afterwards isFold stays false and
     * checkResultFold is not called again while the adapter exists, so the footer is not added
     * again.
     */
    private void initListFooter() {
        if (isFold) {
            View footer = getClickFooter();
            lv_poi_list.addFooterView(footer);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllMarkers();
                    lv_poi_list.removeFooterView(footer);
                    isFold = false;
                    adapter.setFoldEnable(isFold);
                    adapter.notifyDataSetChanged();
                    boundAllPois();
                }
            });
        }
    }

    /**
     * Builds the show-all footer as a fixed-height row of DisplayUtils.toPixel(50) with grey text.
     */
    private View getClickFooter() {
        LayoutInflater inflater = LayoutInflater.from(lv_poi_list.getContext());
        View foot_click = inflater.inflate(R.layout.list_normal, null);
        TextView content = (TextView) foot_click.findViewById(R.id.content);
        content.setText("点击查看全部结果");
        content.setTextColor(Color.parseColor("#666666"));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
        foot_click.setBackgroundResource(R.drawable.item_bg_without_frame);
        foot_click.setLayoutParams(layoutParams);
        return foot_click;
    }

    /**
     * Footer for the bus-line header list; its id collapsed_more routes the tap to onClick, which
     * opens the full line list.
     */
    private View getListEndFooter() {
        TextView view = new TextView(getActivity());
        view.setId(R.id.collapsed_more);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.defaulttextsize));
        view.setText("查看全部相关线路>>");
        view.setGravity(Gravity.CENTER);
        AbsListView.LayoutParams listParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
        view.setLayoutParams(listParam);
        view.setBackgroundResource(R.drawable.item_bg_without_frame);
        view.setTextColor(getActivity().getResources().getColor(R.color.grey_text));
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.busline_list) {
            if (busLineAdapter != null) {
                SearchResult.Busline busline = (SearchResult.Busline) busLineAdapter.getBuslineList().get(position);
                if (busline.shape == null || busline.shape.length == 0) {
                    mapManager.showProgress(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (null != mSearch) {
                                mSearch.cancelSearchBus();
                            }
                        }
                    });
                    if (null == mSearch) {
                        // Created once and reused; results come back through this fragment's
                        // SearchListener methods.
                        mSearch = new Search(view.getContext(), this);
                        MapUtil.initSearchSignature(view.getContext());
                    }
                    mSearch.searchBus(busline.id, 0);
                } else {
                    mapManager.go2BusLineDetail(new Gson().toJson(busline));
                }
            }
        } else if (parent.getId() == R.id.result_list) {//点击进入单个poi详情
            // Nothing to open when the adapter is missing or empty.
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            // The list has a header row, so its count is taken off the position before it is
            // passed to the adapter.
            SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) adapter.getItem(position - lv_poi_list.getHeaderViewsCount());
            SearchResultList<SearchResult.PoiInfo> searchResultList = (SearchResultList<SearchResult.PoiInfo>) adapter.getPoiInfoList();
            buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(
                    poiInfo,
                    hint,
                    PageType.TYPE_DETAIL,
                    markListForAction,
                    indexInfo,
                    searchResultList,
                    isFold, searchfold);
            if (adapter.getCenter() == null) {
                buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
            } else {
                buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
            }
            // Set before navigating so onDestroyView keeps the markers handed to the detail page.
            go2FragmentTag = "ClickAndDetailFragment";
            mapManager.go2SingleAndDetail(BusLineCollapsedFragment.Tag, buildSearchInfo);
        }
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }

    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        if (poiSearchResult == null
                || (poiSearchResult.getList() == null || poiSearchResult.getList().size() == 0)
                && (poiSearchResult.getBuslineList() == null || poiSearchResult.getBuslineList()
                .size() == 0)) {
            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
            return;
        }
        if (mapManager != null && poiSearchResult.getBuslineList() != null
                && poiSearchResult.getBuslineList().size() > 0) {
            SearchResult.Busline busline = (SearchResult.Busline) poiSearchResult.getBuslineList().get(0);
            mapManager.go2BusLineDetail(new Gson().toJson(busline));
        }

    }


    @Override
    public void onSearchResult(SearchResult result) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mLayout != null) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        LinearLayout.LayoutParams lastListViewLayoutParams = (LinearLayout.LayoutParams) lv_poi_list.getLayoutParams();
        if (lastListViewLayoutParams.weight != 1.0f) {
            lastListViewLayoutParams.weight = 1.0f;
            lv_poi_list.setLayoutParams(lastListViewLayoutParams);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panel.findViewById(R.id.dragView).setVisibility(View.VISIBLE);

        } else {
            panel.findViewById(R.id.dragView).setVisibility(View.GONE);
        }
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color)
                    .init();
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .init();
        }
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            boundAllPois();
        }
        if (newState != lastPanelState) {
            changeTitleBar(panel, newState);
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED
                || newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            lastPanelState = newState;
        }
    }

    /**
     * Saves camera rotation, target and tilt, and sets hasRecordMapState.
     */
    private void recordMapState() {
        hasRecordMapState = true;
        rotate = mapManager.getMapMediator().getMapCtrl().getCameraPosition().rotate;
        double lat = mapManager.getMapMediator().getMapCtrl().getCameraPosition().targetLat;
        double lon = mapManager.getMapMediator().getMapCtrl().getCameraPosition().targetLng;
        cachedCenter = new LatLng(lat, lon);
        cachedOverlook = mapManager.getMapMediator().getMapCtrl().getCameraPosition().overlook;
    }

    /**
     * Applies the values saved by recordMapState, passing 0 as the last argument of each call;
     * moveTo takes longitude before latitude, and cachedCenter is set only after recordMapState
     * has run.
     */
    private void restoreMapState() {
        mapManager.getMapMediator().getMapCtrl().rotateTo(rotate, 0);
        mapManager.getMapMediator().getMapCtrl().moveTo(cachedCenter.longitude, cachedCenter.latitude, 0);
        mapManager.getMapMediator().getMapCtrl().pitchTo(cachedOverlook, 0);
    }

    /**
     * Adapter for the bus-line header list; holds the full list but shows at most two rows.
     */
    public static class BusLineAdapter extends BaseAdapter {

        private List<SearchResult.Busline> buslineList;

        @Override
        public int getCount() {
            // E.g. 5 lines give 2 rows, 1 line gives 1 row, and a null list gives 0.
            return buslineList == null ? 0
                    : buslineList.size() > 2 ? 2 : buslineList.size();
        }

        @Override
        public Object getItem(int position) {
            return buslineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; a new BuslineInfoViewController binds the line to the row on each
            // call, and the cast needs the row layout's root to be a RelativeLayout.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.busline_info_item, null);
            }
            SearchResult.Busline busline = buslineList.get(position);
            BuslineInfoViewController busLineInfoViewController = new BuslineInfoViewController();
            busLineInfoViewController.setBusline(busline);
            busLineInfoViewController.setMainView((RelativeLayout) convertView);
            return convertView;
        }

        /**
         * Returns the full list, not capped at two; onItemClick indexes into it by row position.
         */
        public List<SearchResult.Busline> getBuslineList() {
            return buslineList;
        }

        public void setBuslineList(List<SearchResult.Busline> buslineList) {
            this.buslineList = buslineList;
        }
    }
}

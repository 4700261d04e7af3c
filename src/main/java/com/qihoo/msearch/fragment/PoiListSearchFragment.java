/*
 * Shows a search result as a list below the map and as markers on the map. The search result
 * arrives as a JSON string in the fragment arguments. onCreateView parses it and builds an
 * optional address-aggregation entry. It merges bus and subway stations with the plain results,
 * fills the list with a header and footer, places markers and fits the camera between the title
 * bar and the list. A marker tap sets selectedPosition, which drives the highlight marker, the
 * camera move, the list scroll and the adapter selection. onDestroyView undoes the map settings
 * and listeners that initMap registered.
 */
package com.qihoo.msearch.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.adapter.PoiListSearchAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.handler.PoiInfoHandler;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PoiListSearchFragment extends BaseFragment implements
        MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, AdapterView.OnItemClickListener {
    /**
     * Used both as the event-bus key and, as a string literal elsewhere, as the source tag passed
     * to navigation calls.
     */
    public static final String Tag = "PoiListSearchFragment";

    private PoiListSearchAdapter adapter;
    private SearchResult mSearchResult;
    /**
     * Synthetic entry built from the result's address aggregation; when present it becomes the
     * list header and the first entry of the marker data, which shifts marker indexes by one
     * relative to filterSearchResult.
     */
    private SearchResult.PoiInfo aggPoiInfo;
    private ListView lv_poi_list;
    /**
     * The header and footer added last are remembered so a repeated add can remove the old one
     * first, keeping at most one of each.
     */
    private View addedHeader;
    private View addedFooter;

    private Marker subPoiHighlight;
    /**
     * Marker bookkeeping whose index i pairs with index i of the marker data built in
     * initSearchResult.
     */
    private ArrayList<MarkerInfo> markListForAction;
    private List<SearchResult.PoiInfo> filterSearchResult;

    /**
     * Marker index of the current selection; -1 means nothing selected, so the first tap on index
     * 0 is not treated as a repeat.
     */
    private int selectedPosition = -1;

    /**
     * Packs the three values under the keys that onCreateView, initTitleBar and addFooterView
     * later read back with getArgStr.
     */
    public static PoiListSearchFragment newIntance(String fromTag,
                                                   String searchResult, String keyword) {
        PoiListSearchFragment f = new PoiListSearchFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString("arg_json", searchResult);
        args.putString("keyword", keyword);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on both the default bus and the bus keyed by Tag; onDestroy unregisters from
        // the same two so the pairs stay balanced.
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(Tag).register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(Tag).unregister(this);
    }

    protected void initTitleBar(View view) {

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        ViewGroup parent = (ViewGroup) view.findViewById(R.id.search_container);
        View titleBar = inflater.inflate(R.layout.search_topbar_simple_with_cut, parent, false);
        titleBar.setClickable(true);
        // On KitKat and later the status bar height is added to the top margin so the bar is
        // placed below the status bar; older versions get only the small fixed gap.
        int barheight = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.bottom_bar_height));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.topMargin = DisplayUtils.toPixel(2);
        } else {
            params.topMargin = DisplayUtils.toPixel(2) + barheight;
        }
        params.rightMargin = DisplayUtils.toPixel(7);
        params.leftMargin = DisplayUtils.toPixel(7);
        // The size and margins go on the container, not the inflated bar, which fills the
        // container.
        parent.setLayoutParams(params);
        parent.addView(titleBar);

        String suggest = getArgStr("keyword");

        View tv_top_right = titleBar.findViewById(R.id.search_topbar_right);
        if (tv_top_right != null) {
            tv_top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right-hand button returns all the way to the page tagged "MapFragment",
                    // while the title and the back icon below pop only one step.
                    mapManager.back2Tag("MapFragment");
                }
            });
        }
        TextView tv_title = (TextView) titleBar.findViewById(R.id.search_topbar_input);
        if (tv_title != null) {
            tv_title.setText(suggest);
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapManager.back();
                }
            });
        }
        View back = titleBar.findViewById(R.id.iv_search_topbar_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapManager.back();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_poi_list_search,
                null);

        String json = getArgStr("arg_json");
        // Parsing runs on every view creation. A missing or malformed "arg_json" surfaces here,
        // before any view is wired.
        mSearchResult = new Gson().fromJson(json,
                new TypeToken<SearchResult>() {
                }.getType());

        SearchResult.AddressAggregation aggregation = mSearchResult
                .getAddrAggregation();
        if (aggregation != null) {
            aggPoiInfo = new SearchResult.PoiInfo();
            aggPoiInfo.name = aggregation.address;
            // Address is city and area concatenated with no separator, for example
            // "BeijingHaidian".
            aggPoiInfo.address = String.format("%s%s", aggregation.city,
                    aggregation.area);
            aggPoiInfo.x = aggregation.x;
            aggPoiInfo.y = aggregation.y;
        }

        View tint = view.findViewById(R.id.tint_view);
        ImmersionBar
                .with(this)
                .statusBarColor(
                        Build.VERSION.SDK_INT >= 23 ? R.color.transparent
                                : R.color.status_bar_color).statusBarDarkFont(true)
                .titleBarMarginTop(tint).init();

        initTitleBar(view);

        ImageView iv_location = (ImageView) view.findViewById(R.id.location);
        iv_location.setImageResource(R.drawable.location_light);
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device position is read through the mediator; the x value is passed as
                // longitude and y as latitude.
                SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
                if (mypoi != null) {
                    moveToMarker(mypoi.x, mypoi.y);
                }
            }
        });
        View suggest = view.findViewById(R.id.suggest);
        // The suggest view is shown only for aggregation type 2 and stays at its layout default
        // otherwise.
        if (aggregation != null && aggregation.type == 2) {
            suggest.setVisibility(View.VISIBLE);
        }

        // The field must be assigned before setListAdapter, because addFooterView reads the field
        // rather than its parameter. The order below also matters: boundAllPois measures
        // lv_poi_list and reads markListForAction, so the adapter and markers must exist first.
        filterSearchResult = filterSearchResult(mSearchResult);
        if (filterSearchResult != null) {
            setListAdapter(view, filterSearchResult);
            initMap(view);
            initSearchResult();
            boundAllPois();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown mirrors initMap and boundAllPois: markers are cleared, and the camera offset
        // returns to the centre (0.5, 0.5). Rotate and overlook gestures are re-enabled, and both
        // map listeners are removed so a destroyed view no longer receives taps.
        removeSubPoiMarker();
        MapUtil.clearMarkList(markListForAction);
        mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        mapManager.getMapMediator().getMapCtrl().getUiSettings().setRotateGesturesEnabled(true);
        mapManager.getMapMediator().getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(true);
        mapManager.getMapMediator().unregistOnMapClickListener(this);
        mapManager.getMapMediator().unregistOnMarkerListener(this);
    }

    public void initMap(View view) {
        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator
                .setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
        // Rotation and overlook are turned off while the list is shown, which keeps the north-up
        // framing that boundAllPois computes.
        mapMediator.getMapViewController().initCompassWhenEnterNewPage();
        mapMediator.getMapCtrl().getUiSettings()
                .setRotateGesturesEnabled(false);
        mapMediator.getMapCtrl().getUiSettings()
                .setOverlookingGesturesEnabled(false);
        mapMediator.registOnMapClickListener(this);
        mapMediator.registOnMarkerListener(this);
    }

    public void initSearchResult() {
        SearchResultList<SearchResult.PoiInfo> poiList = new SearchResultList<SearchResult.PoiInfo>();

        // Marker data is ordered aggregation first, then the filtered results, matching the index
        // shift that onSubPoiSelected undoes.
        if (aggPoiInfo != null) {
            poiList.add(aggPoiInfo);
        }

        if (filterSearchResult != null) {
            poiList.addAll(filterSearchResult);
        }

        // Markers from a previous build are cleared before initMarkers replaces markListForAction
        // with a new list.
        MapUtil.clearMarkList(markListForAction);
        initMarkers(poiList);
    }

    private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiList) {
        ArrayList<SearchResult.PoiInfo> markDatas = poiList.getMarkData();
        markListForAction = new ArrayList<MarkerInfo>();
        int i = 0;
        // The bound i < 1 stops after the first entry, so markListForAction holds at most one
        // MarkerInfo.
        for (; i < markDatas.size() && i < 1; i++) {
            MarkerInfo markerInfo = new MarkerInfo();
            if (i < 10) {
                markerInfo.type = 1;
            } else {
                markerInfo.type = 0;
            }
            markListForAction.add(markerInfo);
        }

        // The second pass walks the same indexes in reverse, pairing markListForAction[i] with
        // markDatas[i] to create, label and register each marker.
        for (i = markListForAction.size() - 1; i >= 0; i--) {
            MarkerInfo markerInfo = markListForAction.get(i);
            SearchResult.PoiInfo poiInfo = markDatas.get(i);
            Marker marker = null;
            if (markerInfo.type == 1) {
                marker = MapUtil.getMarker(getActivity(),
                        MapUtil.getLatLng(poiInfo), poiInfo.merger_icon);

            } else if (markerInfo.type == 0) {
                marker = MapUtil.getMaDian(getActivity(),
                        MapUtil.getLatLng(poiInfo));
            }
            if (markerInfo.type == 1) {
                // Type 1 markers carry a title and an AOI bound from PoiInfoHandler, which
                // boundAllPois later folds into the camera bounds.
                marker.setLabelMode(2);
                marker.setTitle(poiInfo.name);
                markerInfo.latLngBounds = new PoiInfoHandler()
                        .getAoiBound(poiInfo);
            }

            mapManager.getMapMediator().addOrUpdateOverlay(marker);
            markerInfo.marker = marker;
            markerInfo.pguid = poiInfo.pid;
            // The overlay id is stored so trySubPoiList(Marker) can match a tapped marker back to
            // its index.
            markerInfo.overLayId = marker.getOverlayID();

            markerInfo.name = poiInfo.name;
        }
    }

    public void boundAllPois() {
        if (markListForAction == null || markListForAction.isEmpty()) {
            return;
        }

        MapMediator mapMediator = mapManager.getMapMediator();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerInfo markerInfo : markListForAction) {
            // Only visible type 1 markers with a marker object count. Each adds its position and,
            // when known, the corners of its AOI bound.
            if (markerInfo.type == 1 && markerInfo.marker != null && markerInfo.marker.isVisible()) {

                LatLng latlng = new LatLng(markerInfo.marker.getPosLat(), markerInfo.marker.getPosLng());
                builder.include(latlng);

                if (markerInfo.latLngBounds != null) {
                    LatLngBounds defaultAoiBound = markerInfo.latLngBounds;
                    builder.include(defaultAoiBound.northeast());
                    builder.include(defaultAoiBound.southwest());
                }

            }
        }

        LatLngBounds latLngBounds = builder.build();

        boolean maybeLine = false;
        // Equal min and max on either axis means the bounds collapse to a line or a point, for
        // example a single marker without an AOI. The camera then first jumps to the minimum
        // corner at scale 15.
        if (latLngBounds.minX == latLngBounds.maxX
                || latLngBounds.minY == latLngBounds.maxY) {
            maybeLine = true;
        }

        // Side padding is 30 percent of the screen width on each side. On a 1080 px wide screen
        // that is 324 px.
        int leftPad = (int) (0.3F * (float) DisplayUtils.screenWidth());
        int rightPad = leftPad;


        int topPad = (int) getResources().getDimension(R.dimen.top_bar_height);
        // The list may take at most 61.8 percent of the screen height. A shorter list keeps its
        // own height; a taller one is clamped to that limit.
        int bottomPad = (int) ((float) DisplayUtils.screenHeight() * 0.618F);

        int height = ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
        if (height <= bottomPad) {
            bottomPad = height;
        } else {
            //set listview height
            ViewGroup.LayoutParams params = lv_poi_list.getLayoutParams();
            params.height = bottomPad;
            lv_poi_list.setLayoutParams(params);
        }

        float topPercent = (float) topPad / DisplayUtils.screenHeight();
        float percent = (float) bottomPad / DisplayUtils.screenHeight();

        // offy puts the camera centre halfway through the band between the title bar and the list.
        // For example, take a 1920 px screen, a 144 px top bar and a 600 px list. Then topPercent
        // is 0.075 and percent is 0.3125. offy is 0.075 + (1 - 0.3125 - 0.075) * 0.5 = 0.38125.
        float offy = topPercent + (1 - percent - topPercent) * 0.5f;
        mapMediator.getMapCtrl().setCameraOffset(0.5f, offy, 0);

        // The extra 15 is added only after the offset is computed, so it widens the bound padding
        // without moving the camera centre.
        topPad += DisplayUtils.toPixel(15);
        bottomPad += DisplayUtils.toPixel(15);
        if (maybeLine) {
            mapMediator.getMapCtrl().moveTo(latLngBounds.minX, latLngBounds.minY, 300);
            mapMediator.getMapCtrl().scaleTo(15, 300);
        }

        mapMediator.getMapCtrl().moveToBound(latLngBounds, leftPad, rightPad, topPad, bottomPad);

        if (mapMediator != null) {
            // The mediator is told the zoom changed after the camera calls, both here and in
            // moveToMarker.
            mapMediator.onZoomChanged();
        }


    }

    private void moveToMarker(double lon, double lat) {
        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator.getMapCtrl().moveTo(lon, lat, 300);
        mapMediator.getMapCtrl().scaleTo(15, 300);

        if (mapMediator != null) {
            mapMediator.onZoomChanged();
        }
    }

    private void scrollToPosition() {
        if (lv_poi_list != null) {
            // selectedPosition is a marker index and is passed unchanged as the list position.
            ListViewUtils.smoothScrollToPositionFromTop(lv_poi_list, selectedPosition);
        }

    }

    private void removeSubPoiMarker() {
        if (subPoiHighlight != null) {
            subPoiHighlight.remove();
            // Clearing the reference makes a second call a no-op.
            subPoiHighlight = null;
        }
    }

    private void onSubPoiSelected(Marker marker) {
        removeSubPoiMarker();

        LatLng latLng = marker.getPosition();
        String url = "";
        // selectedPosition is a marker index; when an aggregation entry was put first in the
        // marker list, the matching filterSearchResult index is one lower.
        int listIndex = aggPoiInfo != null ? selectedPosition - 1 : selectedPosition;
        // A negative list index means the aggregation marker was tapped, so its hover icon is
        // used. An index past the list end leaves url empty.
        if (listIndex < 0) {
            if (aggPoiInfo != null) {
                url = aggPoiInfo.merger_icon_hover;
            }
        } else if (filterSearchResult != null && listIndex < filterSearchResult.size()) {
            SearchResult.PoiInfo poiInfo = filterSearchResult.get(listIndex);
            url = poiInfo.merger_icon_hover;
        }

        // The highlight marker is added on top of the normal marker rather than replacing it, and
        // removeSubPoiMarker drops the previous highlight first.
        subPoiHighlight = MapUtil.getHighLightMarker(getActivity(), latLng, url);
        mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(subPoiHighlight);
        moveToMarker(latLng.longitude, latLng.latitude);
        scrollToPosition();
        // The adapter is only told about real list rows; the aggregation header has no adapter
        // position.
        if (adapter != null && listIndex >= 0) {
            adapter.setSelectPosition(listIndex);
        }
    }

    /**
     * Selects the marker at index i by position. Out-of-range indexes and the current selection
     * are ignored, and every path returns false.
     */
    private boolean trySubPoiList(int i) {
        if (markListForAction != null && i < markListForAction.size()) {
            MarkerInfo markerInfo = markListForAction.get(i);
            if (selectedPosition != i) {
                selectedPosition = i;
                onSubPoiSelected(markerInfo.marker);
            }
        }
        return false;
    }

    /**
     * Finds the tapped marker by overlay id and selects its index. A repeat tap on the selected
     * marker changes nothing, and every path returns false.
     */
    private boolean trySubPoiList(Marker marker) {
        if (markListForAction == null) {
            return false;
        }

        if (marker == null) {
            return false;
        }

        for (int i = 0; i < markListForAction.size(); i++) {
            MarkerInfo markerInfo = markListForAction.get(i);
            int overLayId = marker.getOverlayID();
            if (markerInfo.overLayId == overLayId) {
                if (selectedPosition == i) {
                    return false;
                }

                selectedPosition = i;
                onSubPoiSelected(marker);
                return false;
            }
        }
        return false;
    }

    /**
     * lv_poi_list must already be set, since its context creates the view. It is the end-of-list
     * row shown when the results fit under the fold.
     */
    private View getBottomItem() {
        TextView tv_clear = new TextView(lv_poi_list.getContext());
        tv_clear.setId(R.id.list_bottom_item);
        tv_clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_clear.getResources().getDimension(R.dimen.defaulttextsize));

        tv_clear.setText("已经到底了");

        tv_clear.setGravity(Gravity.CENTER);

        tv_clear.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
        tv_clear.setBackgroundColor(Color.WHITE);
        tv_clear.setTextColor(lv_poi_list.getContext().getResources().getColor(R.color.grey_text));
        return tv_clear;
    }

    /**
     * A "tap to view all results" row, also built from lv_poi_list's context and shown when there
     * are more results than the fold.
     */
    public View getSearchItem() {

        TextView tv_search = new TextView(lv_poi_list.getContext());
        tv_search.setText("点击查看全部结果");
        tv_search.setGravity(Gravity.CENTER);

        tv_search.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
        tv_search.setBackgroundResource(R.drawable.selector_routine_history);
        tv_search.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_search.getResources().getDimension(R.dimen.defaulttextsize));
        tv_search.setTextColor(lv_poi_list.getContext().getResources().getColor(R.color.grey_text));
        return tv_search;
    }

    public void setListAdapter(View view, List<SearchResult.PoiInfo> filterSearchResult) {
        // fold is passed both to the adapter and to addFooterView, which shows the view-all row
        // only when there are more than 5 results.
        int fold = 5;
        adapter = new PoiListSearchAdapter();
        adapter.setPoiInfoList(filterSearchResult, fold);
        adapter.setMapManager(mapManager);
        adapter.setOnSingleClickListener(new PoiListSearchAdapter.OnSingleClickListener() {
            @Override
            public void onClick(int position) {
                if (adapter != null) {
                    // The position comes from the adapter's own list, so the aggregation header
                    // row is not counted.
                    SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildSearchInfo(adapter.getPoiInfoList().get(position), 15);
                    mapManager.go2SingleAndDetail("PoiListSearchFragment", singleAndDetailInfo);
                }
            }
        });
        lv_poi_list = (ListView) view.findViewById(R.id.result_list);
        // The header is added before setAdapter, which older platform versions require for
        // ListView headers; the footer is added afterwards.
        addHeaderView();
        lv_poi_list.setAdapter(adapter);
        addFooterView(fold);

    }

    private void addHeaderView() {
        if (aggPoiInfo != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list.getContext());
            View convertView = layoutInflater.inflate(R.layout.poi_info_panel_very_simple_detail, null);
            TextView tv_poi_name = (TextView) convertView.findViewById(R.id.poi_name);
            tv_poi_name.setText(aggPoiInfo.name);

            TextView poi_address = (TextView) convertView.findViewById(R.id.poi_address);
            poi_address.setText("位置：" + aggPoiInfo.address);

            View ll_goto = convertView.findViewById(R.id.ll_goto);
            if (ll_goto != null) {
                ll_goto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The route page receives the aggregation entry serialized to JSON, and
                        // the same entry is saved as a search history item.
                        String json = new Gson().toJson(aggPoiInfo);
                        if (mapManager != null) {
                            mapManager.go2routine("PoiListSearchFragment", json);
                        }
                        SearchHistoryItem searchHistoryItem = new SearchHistoryItem();

                        searchHistoryItem.poiInfo = aggPoiInfo;
                        HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                    }
                });
            }
            // The previous header is removed before the new one is added, so repeated calls keep
            // only one header.
            if (lv_poi_list.getHeaderViewsCount() > 0) {
                lv_poi_list.removeHeaderView(addedHeader);
            }
            addedHeader = convertView;
            lv_poi_list.addHeaderView(convertView);
        }
    }

    private void addFooterView(int fold) {
        View bottom_item;
        if (filterSearchResult.size() > fold) {
            bottom_item = getSearchItem();
            bottom_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String json = getArgStr("arg_json");
                    // The view-all row reuses the untouched original JSON argument rather than the
                    // filtered list.
                    mapManager.go2mapPoiList("PoiListSearchFragment", json);
                }
            });
        } else {
            bottom_item = getBottomItem();
        }

        if (lv_poi_list.getFooterViewsCount() > 0) {
            lv_poi_list.removeFooterView(addedFooter);
        }
        addedFooter = bottom_item;
        lv_poi_list.addFooterView(bottom_item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The listener stays registered on the shared mediator until onDestroyView, so taps while
        // the fragment is hidden are ignored here.
        if (!isVisible()) {
            return false;
        }

        return trySubPoiList(marker);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public boolean onDtiPointClick(double lon, double lat, int styleid, int eventId, int type1, int type2) {
        return false;
    }

    @Override
    public void onBackKey() {
        // 结束本Fragment
        mapManager.back();
    }

    private List<SearchResult.PoiInfo> filterSearchResult(
            SearchResult searchResult) {
        // The result holds station entries first, then the regular results, or the route start or
        // end points when the regular list is empty.
        List<SearchResult.PoiInfo> result = new ArrayList<SearchResult.PoiInfo>();
        //将公交车信息转换成PoiInfo
        Map<String, SearchResult.PoiInfo> stations = new HashMap<String, SearchResult.PoiInfo>();
        List<SearchResult.Busline> buslineList = searchResult.getBuslineList();
        if (buslineList != null) {
            for (SearchResult.Busline busline : buslineList) {
                String desc;
                if (MapUtil.isDitie(busline.name)) {
                    desc = "地铁站";
                } else {
                    desc = "公交车站";
                }
                List<SearchResult.BusStation> buslineStation = busline.buslineStation;
                for (SearchResult.BusStation busStation : buslineStation) {
                    // Stations are keyed by type label plus name, so the same station on several
                    // lines collapses to one entry. The last line processed overwrites earlier
                    // ones, and HashMap iteration gives their list order.
                    String key = String.format("%s%s", desc, busStation.name);
                    SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                    poiInfo.name = String.format("%s(%s)", busStation.name, desc);
                    poiInfo.address = String.format("%s(%s-%s) %s", busline.name, busline.startname, busline.endname, busline.cityname);
                    poiInfo.x = busStation.x;
                    poiInfo.y = busStation.y;
                    stations.put(key, poiInfo);
                }
            }
        }
        List<SearchResult.PoiInfo> busResult = new LinkedList<SearchResult.PoiInfo>();
        Set<Map.Entry<String, SearchResult.PoiInfo>> entrySet = stations.entrySet();
        for (Map.Entry<String, SearchResult.PoiInfo> entry : entrySet) {
            busResult.add(entry.getValue());
        }
        result.addAll(busResult);

        List<SearchResult.PoiInfo> list = searchResult.getList();

        // The fallback applies only to a non-null empty list. Action 101 takes routeInfo.startpoi
        // and 102 takes routeInfo.endpoi; any other action keeps the empty list.
        if (list != null && list.size() == 0) {
            SearchResult.RouteInfo routeInfo = searchResult.getRouteInfo();
            if (routeInfo != null) {
                int actionType = getArgInt("action");
                if (actionType == 101) {
                    list = routeInfo.startpoi;

                } else if (actionType == 102) {
                    list = routeInfo.endpoi;
                }
            }
        }
        // A null list adds nothing, so the result can be empty but is never null.
        if (list != null && list.size() > 0) {
            result.addAll(list);
        }

        return result;

    }


}

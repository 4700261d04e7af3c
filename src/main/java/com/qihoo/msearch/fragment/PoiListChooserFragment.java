/*
 * Lets the user pick one place from a list of search results that is shown next to matching
 * markers on a shared map, and then hands the picked place to whichever screen the "action"
 * argument names. onCreateView parses the JSON result and merges deduplicated bus or subway
 * stations ahead of the ordinary results. When exactly one entry remains, it routes that entry at
 * once without showing the list. Otherwise it builds the list, the markers and the camera fit, and
 * list taps and marker taps share one selected index. confirmClicked then saves shortcuts or
 * history and navigates; route-plan callbacks record history and open the route result;
 * onDestroyView undoes the map settings.
 */
package com.qihoo.msearch.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.adapter.PoiListSelectAdapter;
import com.qihoo.msearch.base.adapter.TrafficListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.handler.PoiInfoHandler;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomAccountDialog;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 搜索结果的列表选poi
 */
public class PoiListChooserFragment extends BaseFragment implements MapCtrl.OnMapClickListener,
        MapCtrl.OnMarkerClickListener, AdapterView.OnItemClickListener, RoutineResultListener {
    /**
     * Used as the name of the second event bus this fragment joins; go2routine and
     * go2routineResult are passed the same string as a literal caller tag.
     */
    public static final String Tag = "PoiListChooserFragment";

    /**
     * Copy of the filtered results. Its getMarkData supplies the entries that get markers.
     */
    private SearchResultList<SearchResult.PoiInfo> poiList;

    /**
     * One MarkerInfo per marked entry, in list order, so index i links list row i to its marker.
     * It stays null until initMarkers runs, which never happens in the single-result path.
     */
    private ArrayList<MarkerInfo> markListForAction;
    /**
     * The place the user confirmed. confirmClicked, back2HomePanel and both route callbacks read
     * it, so onConfirmClicked must set it first.
     */
    public SearchResult.PoiInfo poiOnMap;

    /**
     * Footer that addFooterView put on the list; it is kept so a later call can remove it before
     * adding another.
     */
    private View addedFooter;
    /**
     * The single extra highlight marker drawn over the selected result. removeSubPoiMarker clears
     * it before a new one is made.
     */
    private Marker subPoiHighlight;

    private PoiListSelectAdapter adapter;
    private ListView lv_poi_list;
    /**
     * Index shared by list rows and markListForAction; -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;
    /**
     * Kept after onCreateView so onSubPoiSelected can read the hover icon of the selected entry by
     * the same index.
     */
    List<SearchResult.PoiInfo> filterSearchResult;

    /**
     * Packs the caller tag, the raw search-result JSON and the action code into the arguments that
     * onCreateView and the action checks read back.
     */
    public static PoiListChooserFragment newIntance(String fromTag, String searchResult,
                                                    int action) {
        PoiListChooserFragment f = new PoiListChooserFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        //所有poi列表
        args.putString("arg_json", searchResult);
        args.putInt("action", action);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins both the default bus and the bus named by Tag; onDestroy leaves both, so the two
        // must stay paired.
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(Tag).register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated without a parent, so the layout's root parameters are not applied
        // from a container.
        View view = inflater.inflate(R.layout.fragment_poi_list_chooser, null);
        String json = getArguments().getString("arg_json");

        // The whole SearchResult is rebuilt from the JSON argument; both the station lines and the
        // place list come from it.
        SearchResult searchResult = new Gson().fromJson(json, new TypeToken<SearchResult>() {
        }.getType());

        //begin沉浸式
        View v = view.findViewById(R.id.tint_view);
        // Transparent status bar on Android M and above, otherwise the status_bar_color resource,
        // with dark icons so they show on a light bar.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color)
                .statusBarDarkFont(true)
                .titleBarMarginTop(v)
                .init();
        int statusBarHeight = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
        RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_bar_height));
        // Before KitKat the bar cannot be drawn under, so the title gets a small fixed margin. On
        // later versions it sits below the status bar, shifted up by DisplayUtils.toPixel(3).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.topMargin = DisplayUtils.toPixel(7);
        } else {
            params.topMargin = statusBarHeight - DisplayUtils.toPixel(3);
        }
        rl_title.setLayoutParams(params);
        TextView tv_title = ((TextView) view.findViewById(R.id.tv_title));
        tv_title.setText("您要找的是");
        tv_title.getPaint().setFakeBoldText(true);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapManager.back();
            }
        });
        ImageView iv_location = (ImageView) view.findViewById(R.id.location);
        iv_location.setImageResource(R.drawable.location_light);
        iv_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Recenters on the current location only when the mediator has one; with no
                // location the button does nothing.
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();

                if (myPoi != null) {
                    moveToMarker(myPoi.x, myPoi.y);
                }
            }
        });
        //end沉浸式

        int arg = getArgInt("action");

        // The merged list drives two paths: one entry means it is routed at once, and anything
        // else, including zero entries, builds the chooser.
        filterSearchResult = filterSearchResult(searchResult);
        if (filterSearchResult != null && filterSearchResult.size() == 1) {
            SearchResult.PoiInfo poiInfo = filterSearchResult.get(0);
            // Single-result shortcut for codes 8 to 11: 9 and 11 save under "company", 8 and 10
            // under "home". All four then return to SearchResultFragment, with no list, no map
            // markers and no login prompt.
            if (arg == 9 || arg == 8 || arg == 11 || arg == 10) {

                boolean isCompany = false;
                if (arg == 9 || arg == 11) {
                    isCompany = true;
                }
                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                HistoryManager.getHistoryManager().saveShortCutItem(isCompany ? "company" : "home", searchHistoryItem);
                mapManager.back2Tag("SearchResultFragment");
            } else if (arg == 41 || arg == 42 || arg == 43) {
                back2HomePanel(poiInfo);
            } else if (arg == 23 || arg == 21 || arg == 22) {
                // This cast and the one below assume the tagged fragment is in the back stack;
                // here there is no null check.
                RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
                routineFragment.setPoiInfo(poiInfo, arg);
                mapManager.back2Tag("RoutineResultFragment");
            } else {
                RoutineFragment routineFragment = (RoutineFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                routineFragment.setPoiInfo(poiInfo, arg);
                mapManager.back2Tag("RoutineFragment");
            }
        } else {
            // Order matters: the list must exist before boundAllPois measures it, and
            // initSearchResult must build markListForAction before boundAllPois reads it. With
            // zero results the list is empty and no camera move happens.
            setListAdapter(view, filterSearchResult, arg);

            initMap(view);

            initSearchResult(filterSearchResult);
            boundAllPois();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(Tag).unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the highlight and all result markers from the shared map, then restores the
        // centered camera offset and the rotate and overlook gestures that initMap and
        // boundAllPois changed.
        removeSubPoiMarker();
        MapUtil.clearMarkList(markListForAction);

        mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        mapManager.getMapMediator().getMapCtrl().getUiSettings().setRotateGesturesEnabled(true);
        mapManager.getMapMediator().getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(true);

        // Pairs with the registrations in initMap so the shared map stops calling this fragment.
        mapManager.getMapMediator().unregistOnMapClickListener(this);
        mapManager.getMapMediator().unregistOnMarkerListener(this);
    }

    /**
     * For 41 the place becomes a panel item on MapFragment; for 42 it is saved as "home" and for
     * 43 as "company". Any exception is printed, and the return to MapFragment is then skipped.
     */
    public void back2HomePanel(SearchResult.PoiInfo poi) {
        try {
            int arg = getArgInt("action");
            MapFragment mapFragment = (MapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("MapFragment");
            new TrafficListAdapter.TrafficInfo();

            if (arg == 41) {
                mapFragment.addPanelOftenItem(poi);
            } else if (arg == 42 || arg == 43) {
                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poi;
                HistoryManager.getHistoryManager().saveShortCutItem(arg == 43 ? "company" : "home", searchHistoryItem);
            }
            mapManager.back2Tag("MapFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*------begin-地图操作-------*/
    public void initMap(View view) {
        MapMediator map = mapManager.getMapMediator();
        // 切换为普通定位模式
        map.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);

        // 回归罗盘态
        map.getMapViewController().initCompassWhenEnterNewPage();

        // Rotation and tilt stay off while the chooser is open so the fitted bounds stay readable;
        // onDestroyView turns them back on.
        map.getMapCtrl().getUiSettings().setRotateGesturesEnabled(false);
        map.getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(false);

        // 点击事件
        map.registOnMapClickListener(this);
        map.registOnMarkerListener(this);
    }

    public void initSearchResult(List<SearchResult.PoiInfo> filterSearchResult) {
        // A fresh list on each call; a null input leaves it empty, so initMarkers then builds an
        // empty marker list.
        poiList = new SearchResultList<SearchResult.PoiInfo>();

        if (filterSearchResult != null) {
            poiList.addAll(filterSearchResult);
        }
        // 清除覆盖物， 把点poi列表的添加覆盖物，添加到集合
        MapUtil.clearMarkList(markListForAction);
        // initMarkers replaces markListForAction with a new list, which is why the old markers
        // have to be cleared first.
        initMarkers(poiList);
    }

    private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiList) {
        // Markers come from getMarkData, while onSubPoiSelected indexes filterSearchResult.
        // Selection lines up only if both keep the same order.
        ArrayList<SearchResult.PoiInfo> markDatas = poiList.getMarkData();

        markListForAction = new ArrayList<MarkerInfo>(markDatas.size());
        int i = 0;
        for (i = 0; i < markDatas.size(); i++) {
            MarkerInfo markerInfo = new MarkerInfo();
            // The first ten entries get titled icon markers (type 1). Later ones get plain dots
            // from getMaDian. For example, 12 results give indexes 0 to 9 as type 1 and 10 to 11
            // as type 0.
            if (i < 10) {
                markerInfo.type = 1;
            } else {
                markerInfo.type = 0;
            }
            markListForAction.add(markerInfo);
        }
        // Overlays are added from the last entry back to the first, so the top-ranked results are
        // added to the map last.
        for (i = markDatas.size() - 1; i >= 0; i--) {
            MarkerInfo markerInfo = markListForAction.get(i);
            SearchResult.PoiInfo poiInfo = markDatas.get(i);
            Marker marker = null;
            if (markerInfo.type == 1) {
                marker = MapUtil.getMarker(getActivity(), MapUtil.getLatLng(poiInfo), poiInfo.merger_icon);
            } else if (markerInfo.type == 0) {
                marker = MapUtil.getMaDian(getActivity(), MapUtil.getLatLng(poiInfo));
            }

            if (markerInfo.type == 1) {
                marker.setLabelMode(2);
                marker.setTitle(poiInfo.name);

                // Only titled markers carry an area bound, so only they can widen the fitted
                // camera bounds.
                markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
            }
            mapManager.getMapMediator().addOrUpdateOverlay(marker);
            markerInfo.marker = marker;
            markerInfo.pguid = poiInfo.pid;
            // The overlay id is the key that trySubPoiList(Marker) uses to map a tapped marker
            // back to its row.
            markerInfo.overLayId = marker.getOverlayID();
            markerInfo.name = poiInfo.name;
        }
    }

    /**
     * Fits the camera to the visible type-1 markers and their area bounds, keeping the title bar
     * and the result list clear of them. It does nothing when there are no markers.
     */
    public void boundAllPois() {
        if (markListForAction != null && !markListForAction.isEmpty()) {
            MapMediator mapqihu = mapManager.getMapMediator();

            LatLngBounds.Builder build = new LatLngBounds.Builder();
            for (MarkerInfo markerInfo : markListForAction) {
                if (markerInfo.type == 1) {
                    if (markerInfo.marker != null && markerInfo.marker.isVisible()) {
                        LatLng latLng = new LatLng(markerInfo.marker.getPosLat(), markerInfo.marker.getPosLng());
                        build.include(latLng);
                        if (markerInfo.latLngBounds != null) {
                            LatLngBounds defaultAoiBound = markerInfo.latLngBounds;
                            build.include(defaultAoiBound.northeast());
                            build.include(defaultAoiBound.southwest());
                        }
                    }
                }
            }

            LatLngBounds bounds = build.build();
            // When every included point shares a minX or minY value, the bounds have no width or
            // height, so the camera is first moved there at zoom 15 before the bound fit.
            boolean isLine = (bounds.minX == bounds.maxX) || (bounds.minY == bounds.maxY);

            // With one marker there is nothing to frame, so the camera just centers and zooms on
            // it.
            if (markListForAction.size() == 1) {
                // 只有一个点时直接移动并缩放到该点
                moveToMarker(bounds.minX, bounds.minY);
            } else {
                // 30% of the screen width is padded on each side. The bottom starts at the
                // golden-ratio share of the height, 0.618.
                int left = (int) (DisplayUtils.screenWidth() * 0.3f);
                int right = left;
                int top = (int) getResources().getDimension(R.dimen.top_bar_height);
                int bottom = (int) (DisplayUtils.screenHeight() * 0.618f);

                //获取实际listview的高度
                int listViewHeight = ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
                // A list taller than that share is clamped to it. A shorter list keeps its own
                // height, and that height becomes the bottom padding.
                if (listViewHeight > bottom) {
                    ViewGroup.LayoutParams layoutParams = lv_poi_list.getLayoutParams();
                    layoutParams.height = bottom;
                    lv_poi_list.setLayoutParams(layoutParams);
                } else {
                    bottom = listViewHeight;
                }

                //地图中心位置
                float topPercent = (float) top / DisplayUtils.screenHeight();
                float bottomPercent = (float) bottom / DisplayUtils.screenHeight();
                // Centers the camera in the band between the title bar and the list. For example,
                // with a 2000 px screen, a 100 px bar and an 800 px list: 0.05 + (1 - 0.4 - 0.05)
                // * 0.5 = 0.325.
                float circleOffcent = topPercent + (1 - bottomPercent - topPercent) * 0.5f;

                mapqihu.getMapCtrl().setCameraOffset(0.5f, circleOffcent, 0);

                // The 15-pixel margins are added only after the offset is computed, so they pad
                // the bound fit without moving the center.
                top += DisplayUtils.toPixel(15);
                bottom += DisplayUtils.toPixel(15);

                if (isLine) {

                    mapqihu.getMapCtrl().moveTo(bounds.minX, bounds.minY, 300);
                    mapqihu.getMapCtrl().scaleTo(15.0f, 300);
                }

                mapqihu.getMapCtrl().moveToBound(bounds, left, right, top, bottom);
                if (mapqihu != null) {
                    mapqihu.onZoomChanged();
                }
            }
        }
    }

    /**
     * Moves and zooms to level 15, each with 300 as the duration argument, and then tells the
     * mediator the zoom changed. Callers pass the x/longitude value first.
     */
    private void moveToMarker(double x, double y) {
        MapMediator map = mapManager.getMapMediator();
        map.getMapCtrl().moveTo(x, y, 300);
        map.getMapCtrl().scaleTo(15.0f, 300);
        if (map != null) {
            map.onZoomChanged();
        }
    }

    /**
     * Scrolls so the selected row is at the top; if the list was never built there is nothing to
     * scroll.
     */
    private void scrollToPosition() {
        if (lv_poi_list != null) {
            ListViewUtils.smoothScrollToPositionFromTop(lv_poi_list, selectedPosition);
        }
    }

    private void removeSubPoiMarker() {
        if (subPoiHighlight != null) {
            subPoiHighlight.remove();
            subPoiHighlight = null;
        }
    }

    /**
     * Draws the highlight over the chosen marker, centers the map on it, and scrolls and marks the
     * same index in the list, so a marker tap and a row tap end in the same state.
     * selectedPosition must already be set.
     */
    private void onSubPoiSelected(Marker marker) {
        removeSubPoiMarker();
        LatLng selected = marker.getPosition();
        String merger_icon_hover = "";
        if (filterSearchResult != null) {
            // Reads the entry at the marker's index to get its hover icon. If the field is null,
            // the empty string is passed as the icon.
            SearchResult.PoiInfo selectedPoiInfo = filterSearchResult.get(selectedPosition);
            merger_icon_hover = selectedPoiInfo.merger_icon_hover;
        }
        subPoiHighlight = MapUtil.getHighLightMarker(getActivity(), selected, merger_icon_hover);
        mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(subPoiHighlight);

        moveToMarker(selected.longitude, selected.latitude);

        // 联动列表
        scrollToPosition();

        if (adapter != null) {
            adapter.setSelectPosition(selectedPosition);
        }
    }

    /**
     * Handles row taps. Positions past the end of markListForAction, such as the footer row when
     * the sizes match, are ignored. Re-tapping the selected row does nothing.
     */
    private boolean trySubPoiList(int postion) {
        if (markListForAction != null) {
            if (postion < markListForAction.size()) {
                MarkerInfo markinfo = markListForAction.get(postion);
                if (selectedPosition != postion) {
                    selectedPosition = postion;
                    onSubPoiSelected(markinfo.marker);
                }
            }
        }
        // Every path returns false; no caller uses this value.
        return false;
    }

    /**
     * Finds the tapped marker by overlay id. It selects that marker's row only if another row was
     * selected, and stops at the first match.
     */
    private boolean trySubPoiList(Marker marker) {
        if (markListForAction != null && marker != null) {
            for (int i = 0; i < markListForAction.size(); i++) {
                MarkerInfo markinfo = markListForAction.get(i);
                int markid = marker.getOverlayID();
                if (markinfo.overLayId == markid) {
                    if (selectedPosition != i) {
                        selectedPosition = i;
                        onSubPoiSelected(marker);
                    }
                    return false;
                }
            }
        }
        // Also false on every path, so onMarkerClick always returns false.
        return false;
    }

    /**
     * Reads its context from lv_poi_list, so it can only run after setListAdapter has assigned
     * that field.
     */
    private View getBottomItem() {
        // 到底
        TextView bottem = new TextView(lv_poi_list.getContext());
        bottem.setId(R.id.list_bottom_item);
        bottem.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                bottem.getResources()
                        .getDimension(R.dimen.defaulttextsize));
        bottem.setText("已经到底了");
        bottem.setGravity(Gravity.CENTER);
        bottem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
        bottem.setBackgroundColor(Color.WHITE);
        bottem.setTextColor(lv_poi_list.getContext().getResources().getColor(R.color.grey_text));

        return bottem;
    }

    /**
     * Removes any earlier footer first, so repeated calls still leave one end-of-list row.
     */
    private void addFooterView() {
        // 添加到底
        if (lv_poi_list.getFooterViewsCount() > 0) {
            lv_poi_list.removeFooterView(addedFooter);
        }

        View bottem_item = getBottomItem();
        addedFooter = bottem_item;
        lv_poi_list.addFooterView(addedFooter);

        // Setting a listener makes the footer clickable, so its taps go to this empty handler and
        // not to the list's item click.
        bottem_item.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

            }
        });
    }

    /*------end-地图操作-------*/

    public void setListAdapter(View view, List<SearchResult.PoiInfo> poiList, int arg) {
        // The adapter gets the action code along with the list, and its confirm button calls
        // onConfirmClicked with the row position.
        adapter = new PoiListSelectAdapter();
        adapter.setPoiInfoList(poiList, arg);
        adapter.setMapManager(mapManager);

        adapter.setOnConfirmClickListener(new PoiListSelectAdapter.OnConfirmClickListener() {


            @Override
            public void onConfirmClick(int position) {
                onConfirmClicked(position);
            }
        });

        // The list view is assigned before addFooterView, because getBottomItem needs its context.
        lv_poi_list = (ListView) view.findViewById(R.id.result_list);
        lv_poi_list.setAdapter(adapter);
        lv_poi_list.setOnItemClickListener(this);
        addFooterView();

    }

    protected void onConfirmClicked(int position) {
        if (adapter != null) {
            // The position indexes the adapter's own list, which is the filtered list passed to
            // setListAdapter.
            poiOnMap = (SearchResult.PoiInfo) adapter.getPoiInfoList().get(position);
            // checkClicked reads the "action" key that newIntance stores, so home/company choices
            // show the account dialog when no account is logged in.
            if (checkClicked() && TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                // Only dialog choice 0 goes on to confirmClicked; every other choice leaves the
                // user on this screen.
                new CustomAccountDialog(getActivity(), 2, new CustomAccountDialog.OnCallback() {
                    @Override
                    public void onClick(int position) {
                        switch (position) {
                            case 0:
                                confirmClicked();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            } else {
                confirmClicked();
            }
        }
    }

    /**
     * True for every code from 4 through 11; these are the cases that save a home or company
     * shortcut.
     */
    private boolean checkClicked() {
        int arg = getArgInt("action");
        return arg == 10 || arg == 11
                || arg == 8 || arg == 9
                || arg == 6 || arg == 7
                || arg == 4 || arg == 5;
    }

    /**
     * Each branch reads poiOnMap and decides, from the action code, what to save and where to go
     * next.
     */
    protected void confirmClicked() {
        int arg = getArgInt("action");
        // Codes 6 and 7 save the place both as a shortcut and in search history, pop this screen,
        // then open route planning with the place as JSON.
        if (arg == 6 || arg == 7) {
            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = poiOnMap;

            String key;
            if (arg == 6) {
                key = "home";
            } else {
                key = "company";
            }
            HistoryManager.getHistoryManager().saveShortCutItem(key, searchHistoryItem);
            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);

            mapManager.back();
            mapManager.go2routine("PoiListChooserFragment", new Gson().toJson(poiOnMap));
        } else if (arg == 11 || arg == 10) {
            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = poiOnMap;

            String key;
            // Codes 10 and 11 save only the shortcut. Unlike the single-result path in
            // onCreateView, they return to OftenAddressFragment.
            if (arg == 10) {
                key = "home";
            } else {
                key = "company";
            }
            HistoryManager.getHistoryManager().saveShortCutItem(key, searchHistoryItem);
            mapManager.back2Tag("OftenAddressFragment");
        } else if (arg == 8 || arg == 9) {
            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = poiOnMap;

            String key;
            if (arg == 8) {
                key = "home";
            } else {
                key = "company";
            }
            HistoryManager.getHistoryManager().saveShortCutItem(key, searchHistoryItem);
            mapManager.back2Tag("SearchResultFragment");
        } else if (arg == 4 || arg == 5) {
            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = poiOnMap;
            String key = arg == 4 ? "home" : "company";
            HistoryManager.getHistoryManager().saveShortCutItem(key, searchHistoryItem);
            RoutineFragment routineFragment = (RoutineFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                routineFragment.setPoiInfo(poiOnMap, arg);
                mapManager.back2Tag("RoutineFragment");
            }
        } else if (arg == 42 || arg == 43) {
            back2HomePanel(poiOnMap);
        } else if (arg == 41) {
            back2HomePanel(poiOnMap);
        } else if (arg == 23 || arg == 21 || arg == 22) {
            RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
            if (routineFragment != null) {
                saveSearchHistoryItem();
                routineFragment.setPoiInfo(poiOnMap, arg);
                mapManager.go2routineResult("PoiListChooserFragment");
            }
        } else if (arg == 101 || arg == 102) {   // 我的位置和任意地点
            RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
            if (routineFragment != null) {
                saveSearchHistoryItem();
                routineFragment.setPoiInfo(poiOnMap, arg);
                mapManager.go2routineResult("PoiListChooserFragment");
            } else {
                // With no current location, only a toast is shown and nothing is saved.
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                if (myPoi != null) {
                    SearchResultFragment searchResultFragment = (SearchResultFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag("SearchResultFragment");
                    if (arg == 101) {
                        searchResultFragment.setStart_Poi(poiOnMap);
                        searchResultFragment.setEnd_Poi(myPoi);
                    } else {
                        searchResultFragment.setStart_Poi(myPoi);
                        searchResultFragment.setEnd_Poi(poiOnMap);
                    }
                    searchResultFragment.onChaxunRoute(myPoi, poiOnMap);
                    saveSearchHistoryItem();
                } else {
                    ToastUtils.show(mContext, "获取不到我的位置");
                }
            }
        } else if (arg == 12) {
            // The favorite is added through a network call; the local copy is saved only on
            // success, built from the returned data.
            FavoriteSyn.Instance().addFavoriteItem(poiOnMap, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        MyFavorite.FavoriteMsg favoriteMsg = new Gson().fromJson(result, MyFavorite.FavoriteMsg.class);
                        if (favoriteMsg != null && favoriteMsg.data != null) {
                            FavoritesItem temp = MyFavorite.PoiInfo_2_FavoriteItem(favoriteMsg.data, poiOnMap);
                            HistoryManager.getHistoryManager().saveFavoritesItem(temp);
                        }
                        // back2Tag is inside the same try as the parse, so a parse exception skips
                        // both the local save and the return to FavoritesFragment.
                        mapManager.back2Tag("FavoritesFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    ToastUtils.show(mContext, strMsg);
                }
            });

        } else {
            // Any other code, including 1, 2 and 15, saves search history and passes the place and
            // the code to RoutineFragment.
            RoutineFragment routineFragment = (RoutineFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                saveSearchHistoryItem();
                routineFragment.setPoiInfo(poiOnMap, arg);
                mapManager.back2Tag("RoutineFragment");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        trySubPoiList(position);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // isVisible keeps a hidden instance from reacting to taps on the shared map.
        return isVisible() && trySubPoiList(marker);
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
        mapManager.back();
    }

    @Override
    public void onRoutePlanSuccess(long sequence, int RoutePlnaType, QHRouteInfo[] routes) {
        // For the listed codes, the route from the current location (stored as qidian) to poiOnMap
        // (stored as zhongdian) goes into route history, and poiOnMap also goes into search
        // history.
        int arg = getArguments().getInt("action");
        if (arg == 6 || arg == 7 || arg == 1 || arg == 15
                || arg == 2 || arg == 21 || arg == 23 || arg == 22) {
            // 更新历史数据
            SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
            routineHistoryItem.qidian = myPoi;
            routineHistoryItem.zhongdian = poiOnMap;
            HistoryManager.getHistoryManager().saveRoutineHistory(routineHistoryItem);

            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = poiOnMap;
            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
        }
        mapManager.getMapMediator().addRoutineLines(sequence, RoutePlnaType, routes);
        // The listener is cleared before navigating, so later plan results are not sent to this
        // fragment.
        mapManager.getMapMediator().setResultListener(null);

        mapManager.getMapMediator().seeWholeRoutine();
        mapManager.hideProgress();
        String json = new Gson().toJson(poiOnMap, new TypeToken<SearchResult.PoiInfo>() {
        }.getType());
        // The route screen gets the chosen place as JSON plus the original action code.
        mapManager.go2routineResult("PoiListChooserFragment", json, arg);
    }

    @Override
    public void onRoutePlanFail(int RoutePlanType, int errorCode) {
        // On failure nothing is saved; the listener is cleared and the route result screen opens
        // with false.
        mapManager.getMapMediator().setResultListener(null);
        mapManager.hideProgress();
        mapManager.go2routineResult("PoiListChooserFragment", false);
    }


    private void saveSearchHistoryItem() {
        SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
        searchHistoryItem.poiInfo = poiOnMap;
        HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
    }

    /**
     * Builds the chooser list: deduplicated transit stations first, then the ordinary results. It
     * always returns a non-null list, possibly empty.
     */
    private List<SearchResult.PoiInfo> filterSearchResult(SearchResult searchResult) {
        List<SearchResult.PoiInfo> finalList = new ArrayList<SearchResult.PoiInfo>();

        final Map<String, SearchResult.PoiInfo> copyMap = new HashMap<String, SearchResult.PoiInfo>();

        List<SearchResult.Busline> buslineList = searchResult.getBuslineList();
        // 按类型和站名去重
        if (buslineList != null) {
            for (SearchResult.Busline busLine : buslineList) {
                String busType;
                // MapUtil.isDitie decides from the line name whether the stations are labeled as
                // subway or bus stations.
                if (MapUtil.isDitie(busLine.name)) {
                    busType = "地铁站";
                } else {
                    busType = "公交车站";
                }
                List<SearchResult.BusStation> stations = busLine.buslineStation;
                for (SearchResult.BusStation station : stations) {
                    // The key is the type label joined to the station name, so a station shared by
                    // several lines of the same type becomes one entry. Because put overwrites,
                    // the address comes from the last line that lists it.
                    String key = String.format("%s%s", busType, station.name);
                    SearchResult.PoiInfo busPoi = new SearchResult.PoiInfo();
                    busPoi.name = String.format("%s(%s)", station.name, busType);
                    busPoi.address = String.format("%s(%s-%s) %s", busLine.name, busLine.startname, busLine.endname, busLine.cityname);
                    busPoi.x = station.x;
                    busPoi.y = station.y;
                    copyMap.put(key, busPoi);
                }
            }
        }

        //公交站放上边
        LinkedList<SearchResult.PoiInfo> temp = new LinkedList<SearchResult.PoiInfo>();
        Set<Map.Entry<String, SearchResult.PoiInfo>> set = copyMap.entrySet();
        // HashMap order is not the input order, so the stations can appear in any order ahead of
        // the regular results.
        for (Map.Entry<String, SearchResult.PoiInfo> entry : set) {
            temp.add(entry.getValue());
        }
        finalList.addAll(temp);

        List<SearchResult.PoiInfo> list = searchResult.getList();
        // Only an empty, non-null list falls back to the route info: the start candidates for 101
        // and the end candidates for 102. A null list is left alone.
        if (list != null && list.size() == 0) {
            SearchResult.RouteInfo routeInfo = searchResult.getRouteInfo();
            if (routeInfo != null) {
                int numberID = getArgInt("action");
                if (numberID == 101) {
                    list = routeInfo.startpoi;
                } else if (numberID == 102) {
                    list = routeInfo.endpoi;
                }
            }
        }
        if (list != null && list.size() > 0) {
            finalList.addAll(list);
        }

        return finalList;
    }
}

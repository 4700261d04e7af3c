/*
 * Shows one bus or subway line on the map and, when a station index is chosen, details for one of
 * its stations. The arguments from either newInstance factory decide how it starts: a ready line
 * given as JSON is drawn at once, while a pair of line parameters starts a bus search, and
 * onSearchBus either draws the single match or hands several matches to a list screen. setBusline
 * stores the line that every click handler reads and chooses between the whole-line panel and the
 * station panel; displayStationInfo fills the station panel and asks a geocoder thread for an
 * address, which comes back through geoUiHandler. currentIndex ties these together, because the
 * station buttons, marker clicks and the geocoder reply all read it. onCreateView wires up the map
 * controllers and listeners, and onDestroyView releases them.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.bean.VoiceHelperNaviInfo;
import com.qihoo.msearch.base.control.BuslineInfoViewController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.MapConstants;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

/**
 * 公交线路详情 Fragment
 * <p>
 * 展示公交/地铁线路详情及车站信息。
 */
public class BusLineMapFragment extends BaseFragment implements MapConstants, View.OnClickListener, MapCtrl.OnMapClickListener,
        MapCtrl.OnMapScrollListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener {

    public static final String Tag = "BusLineMapFragment";

    /**
     * Bundle key for a line serialized as JSON; onCreateView takes the single-line path only when
     * this value is non-null.
     */
    public static final String KEY_BUSLINE = "busline";
    /**
     * Bundle key for the index of the station to show first; setBusline shows the whole line
     * instead when the index is negative or past the last station.
     */
    public static final String KEY_STATION = "station";
    /**
     * The line currently drawn; it stays null until setBusline runs, and every station button
     * dereferences it.
     */
    private SearchResult.Busline busline;
    private boolean isBacking;

    private View click_poi_panel;
    /**
     * Bound to the geocoder thread's looper; displayStationInfo sends it what=1 messages carrying
     * a LatLng, and onDestroyView quits its looper.
     */
    private Handler workHandler;
    private TextView poi_detail;
    private TextView poi_name;
    private TextView poi_distance;
    private View poi_split;
    private View iv_juli;

    /**
     * Highlight marker for the selected station; at most one exists, because addPointMarker
     * removes the old one before adding a new one.
     */
    private Marker point;
    private TextView search_topbar_input;
    private LinearLayout zoom;
    private ViewGroup ll_no_result;

    private RelativeLayout rl_xiaoshuidi;
    /**
     * Search results cached per line of the pair, so swapping back to a line already fetched draws
     * it without searching again.
     */
    private SearchResult.Busline busline1 = null;
    private SearchResult.Busline busline2 = null;
    /**
     * Chooses which line of the pair is shown; the swap button toggles it, and go2BusList uses it
     * to decide which cache a single search result fills.
     */
    private boolean isFirstline = true;

    private Search mSearch = null;
    /**
     * Parsed from the "arg" and "arg_1" arguments; each supplies the pid and cityCode passed to
     * searchBus.
     */
    private PoiInfoBaseViewHolder.BuslineParam firstBusline;
    private PoiInfoBaseViewHolder.BuslineParam secondBusline;


    private String go2FragmentTag;

    private RelativeLayout buslineInfoContainer;

    /**
     * Loaded once in onCreate and reused as placeholder text for map taps.
     */
    private String strFetchData;
    private String strPoiOnMap;
    /**
     * Last geocoder reply; displayStationInfo reuses it without a new request when its coordinates
     * exactly equal the station's.
     */
    private AddressInfo addressInfo;

    /**
     * Index into busline.buslineStation for the selected station; onMarkerClick sets it to -1, and
     * any out-of-range value means the whole line is shown instead of one station.
     */
    private int currentIndex;

    private String name;

    /**
     * Creates the search client lazily, once, with an empty city name and a 0,0 location, so
     * repeated searches share one client.
     */
    private void initSearch() {
        if (mSearch == null) {
            mSearch = new Search(getActivity().getApplicationContext(), this);
            MapUtil.initSearchSignature(getActivity().getApplicationContext());
            mSearch.setCityName("");
            mSearch.setLocation(0, 0);
        }
    }

    private void searchBusline(String pid, int cityCode) {
        initSearch();
        if (mSearch != null) {
            // Cancelling the progress dialog aborts the pending bus search; otherwise onSearchBus
            // hides the dialog when the result arrives.
            mapManager.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearch.cancelSearchBus();
                }
            });
            mSearch.searchBus(pid, cityCode);
        }
    }

    /**
     * Precondition: the busline list is non-empty, which onSearchBus checks before calling.
     * Exactly one match is cached into busline1 or busline2 according to isFirstline and drawn in
     * place; two or more matches are serialized, together with the whole result, to JSON and
     * opened in the line list screen.
     */
    private void go2BusList(SearchResult poiSearchResult) {
        // 一条线路 直接跳转
        if (poiSearchResult.getBuslineList().size() == 1) {
            SearchResult.Busline curBusline = poiSearchResult.getBuslineList().get(0);
            if (isFirstline) {
                busline1 = curBusline;
            } else {
                busline2 = curBusline;
            }

            setBusline(curBusline);
        } else {
            String json = new Gson().toJson(poiSearchResult);
            if (mapManager != null) {
                if (NavigationActivity.dotUtils != null) {
                    NavigationActivity.dotUtils.markSearch();
                }
                mapManager.hideProgress();//隐藏转菊花
                mapManager.go2BusLineList(json);
            }
        }
    }

    /**
     * The view is inflated without a parent, so fill-parent layout params are set explicitly
     * before it is added to the no-result container.
     */
    private View getNoResult(LayoutInflater inflater) {
        View no_result = inflater.inflate(R.layout.search_no_result, null);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        no_result.setLayoutParams(param);
        return no_result;
    }

    /**
     * Handles the result started by searchBusline; the no-result view is shown only when the
     * result is null or both of its lists are null or empty.
     */
    @Override
    public void onSearchBus(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        // && binds tighter than ||, so this reads as: result is null, or (poi list is empty and
        // busline list is empty).
        if (poiSearchResult == null ||
                (poiSearchResult.getList() == null || poiSearchResult.getList().size() == 0)
                        && (poiSearchResult.getBuslineList() == null || poiSearchResult.getBuslineList().size() == 0)) {
            if (ll_no_result != null) {
                ll_no_result.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_no_result != null) {
                ll_no_result.setVisibility(View.GONE);
            }
            // A busline list takes priority over the poi list; for example, a result with two
            // lines and some pois goes to the list screen.
            if (poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() > 0) {
                go2BusList(poiSearchResult);
            } else {
                SearchResult.PoiInfo info = poiSearchResult.getList().get(0);
            }
        }
    }

    @Override
    public void onSearchNearby(SearchResult poiSearchResult) {

    }

    @Override
    public void onSearchResult(SearchResult poiSearchResult) {

    }


    /**
     * Single-line entry point: busline is the JSON of one SearchResult.Busline and station is the
     * index of the station to open on.
     */
    public static BusLineMapFragment newInstance(String fromTag, String busline, int station) {
        BusLineMapFragment f = new BusLineMapFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BUSLINE, busline);
        args.putInt(KEY_STATION, station);
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    /**
     * Two-line entry point: a null KEY_BUSLINE sends onCreateView down the pair path, and "arg"
     * and "arg_1" hold BuslineParam JSON for each line.
     */
    public static BusLineMapFragment newInstance(String fromTag, String firstline, String secondline, int station) {
        BusLineMapFragment f = new BusLineMapFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BUSLINE, null);
        args.putString("arg", firstline);
        args.putString("arg_1", secondline);
        args.putInt(KEY_STATION, station);
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strFetchData = getResources().getString(R.string.fetch_data);
        strPoiOnMap = getResources().getString(R.string.point_on_map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_busline_map);
        // The no-result view is built and ll_no_result is assigned only inside this branch, which
        // is why onSearchBus null-checks the field; tapping that view retries the current line's
        // search.
        if (isFirstComing) {

            View subview = getNoResult(inflater);
            subview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    freshBusline();
                }
            });

            ll_no_result = (ViewGroup) $(R.id.ll_no_result);
            ll_no_result.addView(subview);
            ll_no_result.setVisibility(View.GONE);
        }

        // Each controller is given the shared mediator and its button, then registered on the
        // mediator; onDestroyView clears the zoom controller again.
        final MapMediator mapMediator = mapManager.getMapMediator();

        ImageView traffic = (ImageView) $(R.id.traffic);
        TrafficController trafficController = new TrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setTraffic(trafficController);

        zoom = (LinearLayout) $(R.id.zoom_tool);
        ZoomController zoomController = new ZoomController();
        zoomController.setMediator(mapMediator);
        zoomController.setMainView(zoom);
        mapMediator.setZoom(zoomController);

        ImageView locationMode = (ImageView) $(R.id.location);
        LocationController locationController = new LocationController();
        locationController.setMediator(mapMediator);
        locationController.setMainView(locationMode);
        mapMediator.setLocationController(locationController);

        $(R.id.back).setOnClickListener(this);

        click_poi_panel = $(R.id.click_poi_panel);
        buslineInfoContainer = (RelativeLayout) $(R.id.busline_info);

        poi_distance = (TextView) $(R.id.poi_distance);
        poi_name = (TextView) $(R.id.poi_name);
        poi_detail = (TextView) $(R.id.poi_detail);
        poi_split = $(R.id.poi_split);
        iv_juli = $(R.id.iv_juli);

        search_topbar_input = (TextView) $(R.id.tv_title);

        search_topbar_input.setText("详情");
        $(R.id.chazhoubian).setOnClickListener(this);
        $(R.id.luxian).setOnClickListener(this);
        View navigate = $(R.id.quick_navigate);
        navigate.setOnClickListener(this);
        // The thread is started before the Handler is built on its looper; the thread object is
        // the handler's callback and posts its results to geoUiHandler.
        GeocoderThread handlerThread = new GeocoderThread("360-longclick-dealer", geoUiHandler, getActivity().getApplicationContext());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), handlerThread);
        mapMediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);


        // A non-null single line is drawn immediately; otherwise both line parameters are parsed
        // and the swap button is shown.
        String strBusline = getArguments().getString(KEY_BUSLINE);
        if (strBusline != null) {
            SearchResult.Busline curBusline = new Gson().fromJson(strBusline,
                    new TypeToken<SearchResult.Busline>() {
                    }.getType());
            setBusline(curBusline);
        } else {
            String firstJson = getArguments().getString("arg");
            String secondJson = getArguments().getString("arg_1");
            firstBusline = new Gson().fromJson(firstJson,
                    new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
                    }.getType());
            secondBusline = new Gson().fromJson(secondJson,
                    new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
                    }.getType());

            // Starts with the first line, since isFirstline begins true, and triggers a search
            // because nothing is cached yet.
            freshBusline();

            ImageView iv_swap = (ImageView) $(R.id.iv_swap);
            iv_swap.setVisibility(View.VISIBLE);
            iv_swap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Toggling before freshBusline makes it draw the cached other line, or search
                    // for it the first time.
                    isFirstline = !isFirstline;
                    freshBusline();
                }
            });
        }
        // Waits for layout so that the title bar has a real height before the compass is placed
        // below it.
        $(R.id.rl_title).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                View top_search_bar = $(R.id.rl_title);

                // The compass sits 7 units in from the left, and its top is the title bar height
                // plus the pixel value of the status bar height plus 10.
                Point compassCoor = new Point(DisplayUtils.toPixel(7),
                        top_search_bar.getHeight() + DisplayUtils.toPixel(DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()) + 10));

                mapMediator.getMapViewController().getMapViewConfiguration().compassCoor = compassCoor;
                mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = true;
                mapMediator.getMapViewController().initCompassWhenEnterNewPage();
            }
        });
        go2FragmentTag = null;
        // Each registration here is matched by an unregistration in onDestroyView, so this
        // fragment stops receiving map events once its view is gone.
        mapMediator.registOnMapClickListener(this);
        mapMediator.registOnMapScrollListener(this);
        mapMediator.registOnMarkerListener(this);
        mapMediator.registOnMapLongClickListener(this);

        // In the voice-helper channel, every child of the buttons container except the last is
        // removed.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            LinearLayout linearLayout = (LinearLayout) $(R.id.buttons_container);
            linearLayout.removeViews(0, linearLayout.getChildCount() - 1);
        }

        View tint = $(R.id.tint_view);
        // The status bar is transparent from Android M upward and uses a solid colour below that;
        // dark font is applied in both cases.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color)
                .statusBarDarkFont(true).titleBarMarginTop(tint).init();
        return getContentView();
    }

    /**
     * Draws the selected line of the pair from its cache, or searches for it when it is not
     * cached; nothing happens when the matching parameter is null. For example, on a second tap of
     * swap with busline1 cached, busline1 is drawn with no network call.
     */
    protected void freshBusline() {
        if (isFirstline) {
            if (busline1 != null) {
                setBusline(busline1);
            } else {
                if (firstBusline != null) {
                    searchBusline(firstBusline.pid, firstBusline.cityCode);
                }
            }
        } else {
            if (busline2 != null) {
                setBusline(busline2);
            } else {
                if (secondBusline != null) {
                    searchBusline(secondBusline.pid, secondBusline.cityCode);
                }
            }
        }
    }

    /**
     * Precondition: busline and its station list are non-null. The station index comes from the
     * arguments only while isFirstComing is true; after that the previous currentIndex is kept, so
     * swapping lines keeps the same station position.
     */
    protected void setBusline(SearchResult.Busline busline) {
        this.busline = busline;
        int index = currentIndex;

        if (isFirstComing) {
            index = getArguments().getInt(KEY_STATION);
        }
        currentIndex = index;
        // Example: KEY_STATION 2 on a line with 10 stations shows station 2; -1, or 10 and above,
        // shows the whole line with its info panel.
        if (index >= 0 && index < busline.buslineStation.size()) {
            search_topbar_input.setText("查看车站");
            // The second addBusLine argument is false when one station is shown and true when the
            // whole line is shown.
            mapManager.getMapMediator().addBusLine(busline, false);
            displayStationInfo(mapManager.getMapMediator(), index, false);
        } else {
            search_topbar_input.setText("详情");
            mapManager.getMapMediator().addBusLine(busline, true);
            click_poi_panel.setVisibility(View.GONE);
            buslineInfoContainer.setVisibility(View.VISIBLE);

            // A new controller is bound to the info container each time the whole line is shown.
            final BuslineInfoViewController buslineInfoViewController = new BuslineInfoViewController();
            buslineInfoViewController.setBusline(busline);
            buslineInfoViewController.setMainView(buslineInfoContainer);
        }
    }

    /**
     * 车站详情页面
     */
    private void displayStationInfo(MapMediator mapMediator, int index, boolean moveSlow) {
        // Precondition: busline is set and index is a valid station index. The station panel
        // replaces the line info panel.
        click_poi_panel.setVisibility(View.VISIBLE);
        buslineInfoContainer.setVisibility(View.GONE);

        // Moves the zoom buttons up 120 so that they clear the station panel.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) zoom.getLayoutParams();
        param.bottomMargin = DisplayUtils.toPixel(120);
        zoom.setLayoutParams(param);

        SearchResult.BusStation busStation = busline.buslineStation.get(index);
        // The label is the station name followed by 地铁站 (subway station) when MapUtil.isDitie
        // accepts the line name, otherwise 公交站 (bus station), for example "Central(地铁站)".
        String poiNameFormatted = String.format(("%s(%s)"), busStation.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        poi_name.setText(poiNameFormatted);
        // Placeholder shown until the geocoder reply arrives; it is skipped when the view is gone
        // or hidden.
        if (poi_detail != null && isVisible()) {
            poi_detail.setText(getString(R.string.fetch_data));
        }

        // Stations store latitude in y and longitude in x, so y is passed first.
        LatLng currentLatLng = new LatLng(busStation.y, busStation.x);
        MapUtil.displayDistanceAndSplit(mapMediator, currentLatLng, poi_split, poi_distance);

        addPointMarker(currentLatLng, moveSlow);

        // Coordinates are compared exactly; reusing a matching earlier reply avoids a second
        // geocoder round trip for the same station.
        if (addressInfo != null && (busStation.x == addressInfo.latLng.longitude && busStation.y == addressInfo.latLng.latitude)) {
            displayneibour(addressInfo, 3);
        } else {
            // 在工作线程中逆地理编码该车站
            Message msg = Message.obtain();
            // arg1 = 3 is the click type that geoUiHandler passes on to displayneibour through
            // msg.arg1.
            msg.what = 1;
            msg.arg1 = 3;
            msg.obj = currentLatLng;
            workHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (workHandler != null) {
            workHandler.getLooper().quit();
            workHandler = null;
        }
        if (point != null) {
            point.remove();
            point = null;
        }

        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator.setZoom(null);
        mapMediator.removeXiaoShuiDis(true);
        mapMediator.setVideoView(null);
        mapMediator.clearRoutine();
        mapMediator.unregistOnMapClickListener(this);
        mapMediator.unregistOnMapScrollListener(this);
        mapMediator.unregistOnMarkerListener(this);
        mapMediator.unregistOnMapLongClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the views makes displayneibour return early if a geocoder reply arrives after
        // destruction.
        poi_detail = null;
        poi_name = null;
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackKey();
        } else if (v.getId() == R.id.luxian) {
            onLuxianClicked();
        } else if (v.getId() == R.id.chazhoubian) {
            onChaZhoubian();
        } else if (v.getId() == R.id.quick_navigate) {
            // In the voice-helper channel, quick navigation runs in-app only when
            // MapUtil.isDefaultMe is true; otherwise the station is handed to a map chooser and
            // the activity finishes.
            if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
                SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);
                LatLng dest = new LatLng(busStation.y, busStation.x);
                SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(dest, String.format(("%s(%s)"), busStation.name,
                        MapUtil.isDitie(busline.name) ? "地铁站" : "公交站"));

                SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
                if (MapUtil.isDefaultMe()) {
                    MapUtil.quickNavigate(mapManager, "BusLineMapFragment", mypoi, poiInfo, v.getContext());
                } else {
                    VoiceHelperNaviInfo voicHelperNaviInfo = VoiceHelperNaviInfo.buildWithPoiInfo(poiInfo);
                    MapUtil.popMapChooser(getActivity(), voicHelperNaviInfo);
                    getActivity().finish();
                }
            } else {
                SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();

                SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);
                LatLng dest = new LatLng(busStation.y, busStation.x);
                SearchResult.PoiInfo destP = MapUtil.getPoiInfo(dest, String.format(("%s(%s)"), busStation.name,
                        MapUtil.isDitie(busline.name) ? "地铁站" : "公交站"));
                MapUtil.quickNavigate(mapManager, "BusLineMapFragment", mypoi, destP, v.getContext());
            }
        }
    }

    /**
     * Builds a poi from the selected station and opens route planning with the extra argument 1,
     * unlike onLuxianClicked, which omits it.
     */
    private void onCongzhechufa() {
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);
        String poiNameFormatted = String.format(("%s(%s)"), busStation.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        poiInfo.name = poiNameFormatted;
        poiInfo.x = busStation.x;
        poiInfo.y = busStation.y;
        String json = new Gson().toJson(poiInfo);
        if (mapManager != null) {
            mapManager.go2routine("BusLineMapFragment", json, 1);
        }
    }

    /**
     * Builds the same station poi but passes the object itself rather than JSON to the
     * nearby-search screen.
     */
    private void onChaZhoubian() {
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);
        String poiNameFormatted = String.format(("%s(%s)"), busStation.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        poiInfo.name = poiNameFormatted;
        poiInfo.x = busStation.x;
        poiInfo.y = busStation.y;
        if (mapManager != null) {
            mapManager.go2zhoubian("BusLineMapFragment", poiInfo);
        }
    }

    /**
     * 乘车详情
     */
    private void onLuxianClicked() {
        // Route planning receives the selected station as a JSON-serialized poi.
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);
        String poiNameFormatted = String.format(("%s(%s)"), busStation.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        poiInfo.name = poiNameFormatted;
        poiInfo.x = busStation.x;
        poiInfo.y = busStation.y;
        String json = new Gson().toJson(poiInfo);
        if (mapManager != null) {
            mapManager.go2routine("BusLineMapFragment", json);
        }
    }

    /**
     * Runs the geocoder replies; the reply is always stored, but it is shown only when its
     * coordinates exactly match the station still selected. For example, if the user taps station
     * 3 and then station 4 before station 3's address returns, that reply is kept but not
     * displayed.
     */
    private Handler geoUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            addressInfo = (AddressInfo) msg.obj;
            // The bounds check guards against currentIndex being -1 after a non-station marker
            // click.
            if ((addressInfo != null && currentIndex >= 0 && currentIndex < busline.buslineStation.size())) {

                SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);

                if (addressInfo.latLng.latitude == busStation.y && addressInfo.latLng.longitude == busStation.x) {
                    displayneibour(addressInfo, msg.arg1);
                }
            }
        }
    };

    /**
     * Returns early when the views were nulled in onDestroy or the fragment is detached, since
     * getString needs an attached context. MapUtil.getPoiDetail picks the detail text using the
     * click type and the fallback strings for network failure and missing data.
     */
    private void displayneibour(AddressInfo addressInfo, int clickType) {
        if (poi_detail == null || getActivity() == null) {
            return;
        }

        String displayStr = MapUtil.getPoiDetail(addressInfo, clickType, getString(R.string.network_failure), getString(R.string.data_missing),
                getString(R.string.pattern_poi_detail));

        poi_detail.setText(displayStr);
    }

    /**
     * Replaces the previous highlight marker so that only one exists. moveSlow chooses between
     * mapCenterMoveTo and mapLocateTo; both paths then zoom to level 15.
     */
    private void addPointMarker(LatLng latLng, boolean moveSlow) {
        if (point != null) {
            point.remove();
        }
        Marker marker = MapUtil.getHighLightMarker(getActivity(), latLng);
        point = marker;

        if (mapManager.getMapMediator() != null) {
            mapManager.getMapMediator().setMarker(marker);
            if (moveSlow) {
                mapManager.getMapMediator().mapCenterMoveTo(latLng);
            } else {
                mapManager.getMapMediator().mapLocateTo(latLng);
            }
            mapManager.getMapMediator().zoomImmediately(15);
            mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true only when the marker matched a station; other markers fall through to
        // tryMatchXiaoShuiDi.
        boolean ret = false;
        if (tryMatchBusLineMarker(marker)) {
            ret = true;
        } else if (tryMatchXiaoShuiDi(marker)) {
            // -1 deselects the station, and the whole-line info panel is shown again.
            currentIndex = -1;
            if (point != null) {
                point.remove();
                point = null;
            }
            click_poi_panel.setVisibility(View.GONE);
            buslineInfoContainer.setVisibility(View.VISIBLE);
            final BuslineInfoViewController buslineInfoViewController = new BuslineInfoViewController();
            buslineInfoViewController.setBusline(busline);
            buslineInfoViewController.setMainView(buslineInfoContainer);
        }
        return ret;
    }

    private boolean tryMatchXiaoShuiDi(Marker marker) {
        return false;
    }

    /**
     * Linear scan with exact coordinate equality; when nothing matches, index ends equal to the
     * list size. For example, with 5 stations and no match, index is 5, and 5 <= 4 is false, so
     * nothing changes and false is returned.
     */
    private boolean tryMatchBusLineMarker(Marker marker) {
        boolean ret = false;

        if (busline != null) {

            int index = 0;
            List<SearchResult.BusStation> buslineStation = busline.buslineStation;

            for (SearchResult.BusStation busStation : buslineStation) {
                if (marker.getPosLat() == busStation.y && marker.getPosLng() == busStation.x) break;
                index++;
            }

            if (index <= buslineStation.size() - 1) {
                currentIndex = index;
                if (search_topbar_input != null) {
                    search_topbar_input.setText("查看车站");
                }
                // Passes true so that the map animates to the tapped station instead of jumping.
                displayStationInfo(mapManager.getMapMediator(), index, true);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onMapScroll() {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        if (isVisible()) {
            go2FragmentTag = "ClickAndDetailFragment";
            MapPoiWrapper buildWithMapPoiAndAddress = MapPoiWrapper.buildWithMapPoiAndAddress(mapPoi,
                    strFetchData);

            SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithMapPoiWrapper(buildWithMapPoiAndAddress);
            mapManager.go2SingleAndDetail("BusLineMapFragment", singleAndDetailInfo);
        }
        return true;
    }

    @Override
    public boolean onDtiPointClick(double lon, double lat, int styleid, int event_id, int type1, int type2) {
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (isVisible()) {
            go2FragmentTag = "ClickAndDetailFragment";
            SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(latLng, strPoiOnMap);
            poiInfo.address = strFetchData;
            SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithLongClick(poiInfo);
            mapManager.go2SingleAndDetail("BusLineMapFragment", singleAndDetailInfo);
        }
    }

    @Override
    public void onSearchSuggestion(SearchResult searchResult) {

    }

    @Override
    public void onSearchPoi(SearchResult searchResult) {

    }

    @Override
    public void onSearchMapPoi(SearchResult searchResult) {

    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }
}

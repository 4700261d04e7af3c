/*
 * Drives the main map screen: it wires the zoom, location and traffic controls to the shared map
 * mediator, restores or moves the camera when the view is rebuilt, and turns map, marker and
 * location-marker taps into detail or route pages. Once the first own-position update arrives
 * through the message handler, it may offer to resume a recent navigation and starts the commute
 * hint. The hint fetches a workday table once, picks "to work" or "go home" from the hour and
 * saved addresses, plans a car route, and shows an info window with time, distance and a traffic
 * strip. Camera zoom, mode, 3D, rotation and center are cached in onDestroyView and replayed on
 * the next onCreateView, unless the page was left for a detail page. Event-bus registration in
 * onCreate is undone in onDestroy, and map listeners registered in onCreateView are removed in
 * onDestroyView.
 */
package com.qihoo.msearch.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.ContinueNaviBean;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.bean.MoveCityInfo;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.dialog.AutoRestartPermissionDialog;
import com.qihoo.msearch.base.dialog.GoOnNaviDialog;
import com.qihoo.msearch.base.dialog.ShortCutDialog;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.listener.OnMyLocationMarkerClickListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.GeocoderAddress;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ShortcutUtils;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.WidgetUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomLineView;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图主界面
 */
public class TestMapFragment extends BaseFragment implements OnClickListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapScrollListener, MapCtrl.OnMapLongClickListener, OnMyLocationMarkerClickListener {


    /**
     * Name of the fragment-specific event bus that onCreate registers on and onDestroy unregisters
     * from, alongside the default bus.
     */
    public static final String Tag = "TestMapFragment";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A city move is set up by onCreateView with a 100 ms delay; the obj is the
            // MoveCityInfo holding the target zoom and center.
            if (msg.what == ID_ZOOM_FOR_SEARCH_CITY) {
                if (mapManager != null) {
                    MoveCityInfo moveCityInfo = (MoveCityInfo) msg.obj;
                    mapManager.getMapMediator().zoomImmediately(moveCityInfo.zoomLevel, 0);
                    mapManager.getMapMediator().mapCenterMoveTo(moveCityInfo.cityCenter);
                    // -1 is the sentinel that onCreateView checks, so resetting it makes each city
                    // move happen only once.
                    moveCityInfo.zoomLevel = -1;
                }
            }

            else if (msg.what == ID_RESTORE_STATE) {
                if (mapManager != null) {
                    // Replays the camera state cached in onDestroyView, applying mode, zoom, 3D
                    // and rotation with a duration of 0 so the map jumps without animating.
                    mapManager.getMapMediator().getMapCtrl().setMyLocationMode(oldLocationMode, 0);
                    mapManager.getMapMediator().zoomImmediately(cacheZoomLevel, 0);
                    mapManager.getMapMediator().getMapViewController().enable3D(cache3DMode, 0);
                    mapManager.getMapMediator().getMapCtrl().rotateTo(rotate, 0);
                    // msg.obj carries the page tag that was current when the restore was posted;
                    // after returning from the navigate page the cached center is not reapplied,
                    // and the map keeps wherever that page left it.
                    if (!"NavigateFragment".equals(msg.obj)) {
                        mapManager.getMapMediator().getMapCtrl().moveTo(cachedCenter.longitude, cachedCenter.latitude, 0);
                    }
                }
            }

            else if (msg.what == ID_REFRESH_POSITION) {
                // Only the first position refresh offers to resume navigation and starts the
                // commute hint; clearing the flag stops later refreshes from doing it again and
                // lets onResume drive the hint from then on.
                if (isWaitingMyPoi ) {
                    showGoOnNaviDialog();
                    // Posting defers the hint until after the resume dialog has been shown in this
                    // pass.
                    post(new Runnable() {
                        public void run() {
                            showPopInfoWindow();
                        }
                    });

                    isWaitingMyPoi = false;
                }
                // While a commute window is showing, each position update moves its anchor to the
                // current own position.
                if(isShowInfoWindow){
                    SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
                    mapManager.getMapMediator().getMapCtrl().updateInfoWindow(MapUtil.getLatLng(mypoi));
                }
            }

        }
    };
    private AlertDialog alertDialog;
    /**
     * True until the first ID_REFRESH_POSITION is handled; onResume skips the commute hint while
     * it is still true.
     */
    boolean isWaitingMyPoi = true;
    private ImageView back;
    private ImageView search;
    /**
     * Camera center, zoom, 3D flag, rotation and location mode captured in onDestroyView and read
     * back by the ID_RESTORE_STATE message.
     */
    private LatLng cachedCenter;
    private float cacheZoomLevel;
    private boolean cache3DMode;
    private float rotate;
    private MyLocationConfiguration.LocationMode oldLocationMode;
    private static final int ID_ZOOM_FOR_SEARCH_CITY = 1;
    private static final int ID_RESTORE_STATE = 2;
    private static final int ID_REFRESH_POSITION = 1000;
    private GoOnNaviDialog goOnNaviDialog;
    /**
     * Pending city jump; a zoomLevel of -1 means there is nothing to apply when the view is
     * rebuilt.
     */
    private MoveCityInfo moveCityInfo;
    /**
     * Marker whose click is replayed once in onViewStateRestored, then cleared.
     */
    private Marker trickyMarker;
    private EditText search_topbar_input;
    /**
     * Static, so it is shared by all instances: the first view ever created hides the splash
     * layout at once and clears the flag.
     */
    public static boolean isShowCover = true;
    /**
     * Time of the last accepted bus-button tap, on the elapsedRealtime clock, used for a 5-second
     * throttle.
     */
    private long lastBackTime;
    /**
     * Request code checked in onRequestPermissionsResult to tell the location grant apart from
     * other requests passed to the superclass.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private int REQUEST_READ_PHONE_STATE = 2;
    /**
     * Saved home and company entries reloaded by showHomeAndCompany; the commute hint and marker
     * taps read them, and null means the address is not set.
     */
    SearchHistoryItem searchHistoryItem_home;
    SearchHistoryItem searchHistoryItem_gongsi;

    private Marker xiaoShuiDiHighlight;
    public ArrayList<Marker> liveVideoList;


    /**
     * Called from outside when the own position is known; it funnels the work onto the main thread
     * through ID_REFRESH_POSITION.
     */
    public void setMyPoi() {
        if (handler != null)
            handler.sendEmptyMessage(ID_REFRESH_POSITION);
    }

    AutoRestartPermissionDialog permissionDialog = null;

    /**
     * The coordinate and zoom level go into static fields, not the arguments bundle, so the latest
     * call overwrites them for every instance; onCreateView uses them only when fromTag is
     * "html5".
     */
    public static TestMapFragment newInstance(String fromTag, LatLng latLng, int level) {
        TestMapFragment f = new TestMapFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        h5_lat_lng = latLng;
        h5_level = level;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns 3D off and, when the navigation data action is "map", makes the map follow the own
        // position. Any exception from the mediator is printed and swallowed, so setup continues.
        super.onCreate(savedInstanceState);
        try
        {
            MapMediator mapMediator = mapManager.getMapMediator();
            mapMediator.enable3D(false);
            if("map".equals(mapMediator.getNaviData().action)) {
                mapMediator.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }


        // Initialises the data manager, then asks it to check for updates once verification
        // reports back; the 5000 ms value goes to setVerified together with a timeout callback
        // that does nothing.
        DataMgrUtils.Instance().init(mContext);
        DataMgrUtils.Instance().setVerified(new DataMgrUtils.OnVerifiedListener() {

            @Override
            public void onVerifiedNotify() {
                DataMgrUtils.Instance().checkAndUpdate();
            }

            @Override
            public void onTimeoutNotify() {
            }

        }, 5000L);

        // Parking history is loaded through the data manager's thread looper rather than inline on
        // this lifecycle call.
        DataMgrUtils.setThreadLooper(new Runnable() {
            public void run() {
                MapMediator.initParkingHistory();
            }
        });


        // Both buses are registered so events posted to either the default bus or the Tag bus
        // reach the onEventMainThread methods below; onDestroy undoes both.
        showFirstGeocoder();

        QEventBus.getEventBus().register(TestMapFragment.this);
        QEventBus.getEventBus(Tag).register(TestMapFragment.this);
    }

    /**
     * Rebuilds the favorite markers after a favorite/history sync, but only while the page is
     * visible and the "cb_fav_addr" setting (default true) is on; clearing first keeps markers
     * from being added twice.
     */
    public void onEventMainThread(final ApplicationEvents.SynFavoriteHistoryEvent event) {
        if (isVisible()) {
            if (SettingManager.getInstance().getBoolean("cb_fav_addr", true)) {
                mapManager.getMapMediator().clearFavoriteMarkers();
                mapManager.getMapMediator().initFavoriteMarkers();
            }
        }
    }


    public void onEventMainThread(final ApplicationEvents.MainParkingEvent event) {
        if (isVisible()) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the map page's view: controls bound to the mediator, camera and compass offsets,
        // top bar, splash, camera restore, markers, permission and shortcut prompts, and the
        // optional web-page jump. Each controller gets the mediator and its view, then is handed
        // to the mediator, so the mediator and the control reference each other.
        super.onCreateView(inflater, container, savedInstanceState);
        MapMediator mapMediator = mapManager.getMapMediator();
        View root = inflater.inflate(R.layout.test_fragment_map, null);
        View tint_view=root.findViewById(R.id.tint_view);
        // From API 23 on the status bar is transparent with dark icons; below that a fixed
        // status-bar color is used. titleBarMarginTop pads the tint view so content starts below
        // the status bar.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? R.color.transparent:R.color.status_bar_color)
                .statusBarDarkFont(true).titleBarMarginTop(tint_view).init();
        LinearLayout zoom = (LinearLayout) root.findViewById(R.id.zoom_tool);
        ZoomController zoomController = new ZoomController();
        zoomController.setMediator(mapMediator);
        zoomController.setMainView(zoom);
        mapMediator.setZoom(zoomController);

        ImageView locationMode = (ImageView) root.findViewById(R.id.location);
        LocationController locationController = new LocationController();
        locationController.setMediator(mapMediator);
        locationController.setMainView(locationMode);
        mapMediator.setLocationController(locationController);

        ImageView traffic = (ImageView) root.findViewById(R.id.traffic);
        TrafficController trafficController = new TrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setTraffic(trafficController);
        // Below API 19 the traffic button gets explicit layout params: a square of
        // traffic_control_side, 67 dp from the top, aligned to the right edge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) traffic.getContext().getResources().getDimension(R.dimen.traffic_control_side),
                    (int) traffic.getContext().getResources().getDimension(R.dimen.traffic_control_side));
            params.topMargin = DisplayUtils.dp2px(67);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            traffic.setLayoutParams(params);
        }

        if (mapManager != null) {
            // Centers the camera anchor at half width and half height. From API 19 the status bar
            // sits over the map, so its height in pixels is divided by density to get dp for the
            // touch event offset; a 72 px bar at density 3.0 gives 24.
            mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                float density = getActivity().getResources().getDisplayMetrics().density;
                mapManager.getMapMediator().getMapCtrl().setEventOffset((int) (DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()) / density));
            }
        }

        search_topbar_input = (EditText) root.findViewById(R.id.search_topbar_input);
        root.findViewById(R.id.iv_search_topbar_bus).setOnClickListener(this);
        back = (ImageView) root.findViewById(R.id.search_topbar_back);
        back.setOnClickListener(this);
        search = (ImageView) root.findViewById(R.id.iv_search_topbar_left);
        search.setOnClickListener(this);
        // Shows or hides the back arrow depending on the distribution channel; any other channel
        // keeps the layout's default visibility.
        if("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            back.setVisibility(View.VISIBLE);
        } else if("360msearch".equals(QdasConfig.getInstance().channel_en)) {
            back.setVisibility(View.VISIBLE);
        } else if("360map".equals(QdasConfig.getInstance().channel_en)) {
            back.setVisibility(View.GONE);
        }

        //启动logo
        final RelativeLayout rl_logo = (RelativeLayout) root.findViewById(R.id.rl_logo);
        ImageView splash = (ImageView) root.findViewById(R.id.splash);
        ImageView logo = (ImageView) root.findViewById(R.id.logo);


        // Only the first view created in the process hides the splash at once; later views still
        // hide it after 1000 ms through the posted runnable.
        if (isShowCover) {
            rl_logo.setVisibility(View.GONE);
            isShowCover = false;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                rl_logo.setVisibility(View.GONE);
            }
        }, 1000);

        int top_bar_height = this.getResources().getDimensionPixelSize(R.dimen.top_bar_height_with_shadow);

        //罗盘的原点
        if (Build.VERSION.SDK_INT < 19) {
            mapMediator.getMapViewController().getMapViewConfiguration().compassCoor = new Point(
                    DisplayUtils.toPixel(10), DisplayUtils.toPixel(10) + top_bar_height);
        } else {
            mapMediator.getMapViewController().getMapViewConfiguration().compassCoor = new Point(
                    DisplayUtils.toPixel(10),
                    DisplayUtils.toPixel(10) + top_bar_height + DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()));
        }

        mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = true;
        mapMediator.getMapViewController().initCompassWhenEnterNewPage();


        // These four registrations are paired with the unregistrations at the end of
        // onDestroyView; without those, the mediator would keep calling into a destroyed view.
        mapMediator.registOnMapClickListener(this);
        mapMediator.registOnMapScrollListener(this);
        mapMediator.registOnMarkerListener(this);
        mapMediator.registOnMapLongClickListener(this);

        // One of three cases on view creation. First entry sets the -1 "no city move" sentinel. A
        // pending city move switches to NORMAL mode, so following does not pull the camera back,
        // then zooms after 100 ms. Otherwise the cached camera is restored after 200 ms, unless
        // the page is returning from the detail page.
        if (isFirstComing) {
            setGo2FragmentTag(null);
            moveCityInfo = new MoveCityInfo();
            moveCityInfo.zoomLevel = -1;
        }
        else if (moveCityInfo != null && moveCityInfo.zoomLevel != -1) {
            mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
            Message message = Message.obtain();
            message.what = ID_ZOOM_FOR_SEARCH_CITY;
            message.obj = moveCityInfo;
            if (handler != null)
                handler.sendMessageDelayed(message, 100);
        }

        //按返回键回到mapFragment,从ClickAndDetailFragment返回的是不需要恢复的
        else if (!"ClickAndDetailFragment".equals(go2FragmentTag)) {
            handler.sendMessageDelayed(handler.obtainMessage(ID_RESTORE_STATE, go2FragmentTag), 200);
        }
        mapMediator.getMapViewController().registerOnMyLocationMarkerClickListener(this);


        // Markers for home/company, favorites and recent parking are added here and cleared in
        // onDestroyView. With the parking setting off, the mediator only checks whether the recent
        // parking entry is still valid.
        showHomeAndCompany();
        if (SettingManager.getInstance().getBoolean("cb_fav_addr", true)) {
            mapManager.getMapMediator().initFavoriteMarkers();
        }
        if (SettingManager.getInstance().getBoolean("cb_parking_position", true)) {
            mapManager.getMapMediator().initRecentParkingMarker();
        } else {
            mapManager.getMapMediator().checkValidRecentParking();
        }


        // Runtime permissions exist only from API 23. Coarse location is requested once per view
        // creation while not granted. The extra PermissionsManager request and the auto-start
        // dialog are skipped on the very first launch, while "key_is_first_in" is still true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

            }

            if (!SpUtils.getBoolean("sp_is_first_in", "key_is_first_in", true)) {
                PermissionsManager.getInstance().requestPermission(31);
            }

            // The "key_auto_start" flag is set right after the first attempt, so the auto-start
            // prompt is offered at most once per install, whether or not the dialog is shown.
            if (!SpUtils.getBoolean("sp_auto_start", "key_auto_start", false) && !SpUtils.getBoolean("sp_is_first_in", "key_is_first_in", true)) {
                //发起权限提示对话框；并做 自启权限 成功或失败回调；
                this.dealAutoStartLogic();
                SpUtils.setBoolean("sp_auto_start", "key_auto_start", true);
            }
        }


        // The shortcut prompts are skipped for two channels. "openMapCounter" must be a nonzero
        // multiple of 4 for a prompt, e.g. 4 or 8, and dismissing the shortcut dialog resets it to
        // 0.
        if (!	"360_voice_helper".equals(QdasConfig.getInstance().channel_en) && !	"360map".equals(QdasConfig.getInstance().channel_en)) {
            int showMapTimes = SpUtils.getInt("prefs_short_cut", "openMapCounter", 0);
            // On launchers recognised by isVer1OrVer2, the two launcher content URIs tell whether
            // the shortcut is present. If neither reports it, the setting dialog is shown; if
            // either does, the notice dialog is shown, in both cases only while the shortcut is
            // not yet checked.
            if (ShortcutUtils.isVer1OrVer2()) {
                if (SpUtils.getBoolean("prefs_short_cut", "showMapShortcut", true) && !SpUtils.getBoolean("prefs_short_cut", "isShortcutChecked", false) && !ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.yulong.android.launcher3.compound/simplestorage/")
                        && !ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.qiku.android.launcher3.compound/simplestorage/")
                        && SpUtils.getBoolean("prefs_short_cut", "isMapPageShowSettingDialog", true)
                        && showMapTimes != 0 && showMapTimes % 4 == 0) {
                    ShortcutUtils.showCallSettingDialog(getActivity());
                } else if (SpUtils.getBoolean("prefs_short_cut", "showMapShortcut", true) && !SpUtils.getBoolean("prefs_short_cut", "isShortcutChecked", false) && (ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.yulong.android.launcher3.compound/simplestorage/")
                        || ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.qiku.android.launcher3.compound/simplestorage/")) && showMapTimes != 0 && showMapTimes % 4 == 0) {
                    ShortCutDialog noticeDialog = new ShortCutDialog(getActivity());
                    OnDismissListener listener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            SpUtils.setInt("prefs_short_cut", "openMapCounter", 0);
                        }
                    };
                    noticeDialog.setOnDismissListener(listener);
                    // Showing a dialog on a finishing activity would fail, so the show is skipped
                    // in that case.
                    if (!getActivity().isFinishing()) {
                        noticeDialog.show();
                    }
                }
            } else {
                if (SpUtils.getBoolean("prefs_short_cut", "showMapShortcut", true) && !SpUtils.getBoolean("prefs_short_cut", "isShortcutChecked", false) && showMapTimes != 0 && showMapTimes % 4 == 0) {
                    ShortCutDialog noticeDialog = new ShortCutDialog(getActivity());
                    OnDismissListener listener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            SpUtils.setInt("prefs_short_cut", "openMapCounter", 0);
                        }
                    };
                    noticeDialog.setOnDismissListener(listener);
                    if (!getActivity().isFinishing()) {
                        noticeDialog.show();
                    }
                }
            }

            //是否需要弹出设置应用安装为可识别的桌面侧边栏应用的dialog
            if (ShortcutUtils.isVer1OrVer2()) {
                if (!ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.yulong.android.launcher3.compound/simplestorage/")
                        && !ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.qiku.android.launcher3.compound/simplestorage/")) {
                    if (SpUtils.getBoolean("prefs_short_cut", "showMapShortcut", true)
                            && SpUtils.getBoolean("prefs_short_cut", "isShortcutChecked", false)
                            && SpUtils.getBoolean("prefs_short_cut", "isMapPageShowSettingDialog", true)) {
                        if ((showMapTimes != 0 && showMapTimes % 1 == 0) || !isFirstComing) {
                            ShortcutUtils.showCallSettingDialog(getActivity());
                        }
                    }
                }
            }
        }


        // Clears the destination tag once restore and marker decisions have used it, so a later
        // onDestroyView starts from "no tag" unless a tap sets one.
        setGo2FragmentTag(null);

        // Resets the map to the normal day style on every view creation.
        mapMediator.getMapCtrl().changeStyle("normal", "day");


        Bundle bundle = getArguments();
        if (bundle != null) {
            String fromTag = bundle.getString("fromTag");

            // Jumps to a coordinate supplied by a web page only when the static latitude is
            // nonzero. After 1000 ms the mode is set to NORMAL so following does not override the
            // jump, then the camera moves over 800 ms and scales to h5_level over 300 ms.
            if (TextUtils.equals(fromTag, "html5") && h5_lat_lng!=null && h5_lat_lng.latitude!=0) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
                        mapManager.getMapMediator().getMapCtrl().moveTo(h5_lat_lng.longitude, h5_lat_lng.latitude, 800);
                        mapManager.getMapMediator().getMapCtrl().scaleTo(h5_level, 300);
                    }

                }, 1000);
            }
        }


        /**
         * 初始化语音设置
         */
        initAudioManager();



        // The view is inflated with a null parent, so the layout's root layout params are not
        // applied against the container.
        return root;

    }


    /**
     * Shows the auto-restart permission dialog only when needOpenPermmisionDlg allows code 11. OK
     * requests that permission and dismisses; cancel only dismisses. The shared key listener keeps
     * the Back key from closing it.
     */
    public void dealAutoStartLogic() {

        if (this.needOpenPermmisionDlg(PermissionsManager.getInstance().getAuthGuider(), 11)) {

            permissionDialog = new AutoRestartPermissionDialog(this.getActivity(), new AutoRestartPermissionDialog.OnOkCallback() {
                @Override
                public void onClick() {
                    PermissionsManager.getInstance().requestPermission(11);
                    permissionDialog.dismiss();
                }
            }, new AutoRestartPermissionDialog.OnCancelBack() {
                @Override
                public void onCancelClick() {
                    permissionDialog.dismiss();
                }
            });
            permissionDialog.setOnKeyListener(keylistener);
            permissionDialog.show();
        }

    }

    /**
     * 是否需要弹出权限授权dialog的设置导航；
     *
     * @param authGuider  权限设置引导接口类 接入端
     * @param authCode    权限 指代枚举 接入端定义
     * @return 是否需要弹出权限授权dialog
     */
    public boolean needOpenPermmisionDlg(AuthGuider authGuider, int authCode) {
        // Defaults to true. Status is queried only when isRequestAuthSupported is false; then
        // status values 0, 1, 4 and 6 mean no dialog, and any other value still returns true.
        boolean rtnVal = true;
        //是否需要请求授权
        boolean isRequestAuthSupported = AuthGuider.isRequestAuthSupported(authCode);
        //查询授权状态
        if (!isRequestAuthSupported) {
            int authStatus =  authGuider.queryAuthStatus(authCode);

            if (authStatus == 0 || authStatus == 1 || authStatus == 4 || authStatus == 6) {
                rtnVal =  false;
            }
        }

        return rtnVal;
    }


    /**
     * Static and shared by all dialogs using it; it swallows only the first Back key-down, with
     * repeat count 0, and passes every other key on.
     */
    private static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true; // Return true to prevent the dialog from being dismissed when the Back key is pressed
            } else {
                return false;
            }
        }
    };

    /**
     * Requires the host activity to implement MapAudioMgrContainer; any other activity makes the
     * cast throw ClassCastException while the view is being created.
     */
    private void initAudioManager() {
        MapAudioMgrContainer audioMgrService = (MapAudioMgrContainer) getActivity();
        mapManager.getMapMediator().getMapViewController().setAudioManager(audioMgrService.getMapAudioManager().getAudioManager());
    }

    /**
     * 第一次进入地图时做一次地理编码
     */
    private void showFirstGeocoder() {
        // Runs only on first entry: a reverse geocode of the fixed coordinate 39.00, 116.00. Both
        // callbacks only print, so the result is not used here.
        if(isFirstComing) {
            LatLng latLng = new LatLng(39.00, 116.00);
            new GeocoderAddress(AppGlobal.getBaseApplication(), latLng, new GeocoderAddress.OnGeocoderListener() {
                @Override
                public void onSuccess(QHAddress qhAddress) {
                    System.out.println("showFirstGeocoder success");
                }

                @Override
                public void onFailed(int error) {
                    System.out.println("showFirstGeocoder failed");
                }
            });
        }
    }
    public void showGoOnNaviDialog() {
        // Offers to resume a saved navigation when one with an end point was stored, the
        // navigation action is not "geomap", and it started under 7,200,000 ms (2 hours) ago.
        final ContinueNaviBean continueNaviBean = MapUtil.readContinueNaviInfoFromSdCard();
        if (continueNaviBean != null && continueNaviBean.endPoi != null) {

            if(mapManager.getMapMediator().getNaviData().action.equals("geomap")) {
                return;
            }

            if (System.currentTimeMillis() - continueNaviBean.naviStartTime < 7200000L) {
                SearchResult.PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
                // Replaces the saved start with the current own position when one is known, so the
                // resumed route starts from here.
                if (poiInfo != null) continueNaviBean.startPoi = poiInfo;
                goOnNaviDialog = new GoOnNaviDialog(getActivity(), continueNaviBean, mapManager);
                goOnNaviDialog.show();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles only the location request code; a grant restarts normal location, and a denial
        // or an empty result array shows a toast. Other codes go to the superclass.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapManager.getMapMediator().getMapViewController().restartNormalLocation();
            } else {
                ToastUtils.show("没有定位权限，无法为您提供定位服务");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first position arrives the handler starts the hint; from then on each resume
        // re-evaluates it.
        if(!isWaitingMyPoi)
        {
            showPopInfoWindow();
        }


        // Resets the static pass-point state of the route pages, so a half-finished "add pass
        // point" flow does not carry over to this page.
        RoutineResultFragment.clearPassPointsInfo();
        RoutineResultFragment.addingPassPointsFlag = false;
        RoutineFragment.addingPassPointsOpt = false;
        RoutineResultFragment.hideMilestoneMarkers();

        if (ShortcutUtils.isVer1OrVer2()) {
            // By Java precedence this reads as A || (B && C): the first launcher URI alone is
            // enough, while the second also needs the setting-dialog flag.
            if (ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.yulong.android.launcher3.compound/simplestorage/")
                    || ShortcutUtils.checkLaunchShortCutState(mContext, "content://com.qiku.android.launcher3.compound/simplestorage/")
                    && ShortcutUtils.getSettingDialogShow()) {
                // When the version name contains ".1002", broadcasts the shortcut intent, marks
                // the shortcut as checked and turns off the setting dialog, so this runs once.
                if (mContext.getResources().getString(R.string.version_name).contains(".1002")) {
                    Intent shortcut = new Intent("com.qihoo.msearch.qmap.shortcut");
                    mContext.sendBroadcast(shortcut);
                    SpUtils.setBoolean("prefs_short_cut", "isShortcutChecked", true);
                    ShortcutUtils.setSettingDialogShow(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void showHomeAndCompany() {
        // Reloads the home and company entries from history; a null map counts as empty. A missing
        // entry hides its marker, while an existing entry shows its marker only if "cb_often_addr"
        // is on.
        HashMap<String, SearchHistoryItem> shortCutItems = HistoryManager.getHistoryManager().getShortCutItems();
        if (shortCutItems == null) shortCutItems = new HashMap<>();
        searchHistoryItem_home = shortCutItems.get("home");
        searchHistoryItem_gongsi = shortCutItems.get("company");
        if (searchHistoryItem_home != null) {
            if (SettingManager.getInstance().getBoolean("cb_often_addr", true))
                mapManager.getMapMediator().showHomeMarker(searchHistoryItem_home.poiInfo);
        } else {
            mapManager.getMapMediator().hideHomeMarker();
        }
        if (searchHistoryItem_gongsi != null) {
            if (SettingManager.getInstance().getBoolean("cb_often_addr", true))
                mapManager.getMapMediator().showCompanyMarker(searchHistoryItem_gongsi.poiInfo);
        } else {
            mapManager.getMapMediator().hideCompanyMarker();
        }
    }

    public void hideHomeAndCompany() {
        mapManager.getMapMediator().hideHomeMarker();
        mapManager.getMapMediator().hideCompanyMarker();

    }

    /**
     * isShowInfoWindow says whether a commute window is on the map now; isAutoInfoWindow says
     * whether the hint may re-show itself on resume; isFirstRequest stays true until a window has
     * actually been shown; workdayResult caches the raw workday JSON.
     */
    boolean isShowInfoWindow = false;
    boolean isAutoInfoWindow = false;
    boolean isFirstRequest = true;
    String workdayResult = "";
    /**
     * Acts only when the navigation action is "map" and the "home_pop_tips" setting is on. Until a
     * window has been shown, it loads the workday table, once over the network and then from
     * workdayResult, sets retJson, and shows a window if the page is entered. After that it only
     * refreshes an automatic window, and hides it for good once updateInfoWindow no longer
     * applies.
     */
    public void showPopInfoWindow(){
        //是否是在地图页面显示infowindow
        if(mapManager.getMapMediator().getNaviData().action.equals("map") && SettingManager.getInstance().getBoolean("home_pop_tips", true)){
            if(isFirstRequest)
            {
                if(TextUtils.isEmpty(workdayResult))
                {

                    // Asynchronous: retJson is set in the callback, so updateInfoWindow cannot run
                    // before the table is known. A failure only prints, leaving workdayResult
                    // empty, so the next call tries again.
                    HttpXUtils3.get("http://workday.example/cms/map/app/nav/workday.json",null, new HttpXUtils3.OnCallback() {
                        @Override
                        public void onSuccess(String result) {
                            workdayResult = result;
                            retJson = parseJson(result);
                            if(isEnterFragment){
                                onFirstEnter();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            System.out.print(error);
                        }
                    });
                }
                else
                {
                    retJson = parseJson(workdayResult);
                    if(isEnterFragment){
                        onFirstEnter();
                    }
                }

            }
            else
            {
                if(isAutoInfoWindow)
                {
                    boolean ret = updateInfoWindow();
                    if(!ret){
                        hideInfoWindow();
                        isAutoInfoWindow = false;
                    }
                }
            }
        }
    }

    //-1 表示无法判断，0 表示工作日，1 表示节假日或休息日
    int retJson = -1;
    /**
     * Looks up today's date, formatted yyyyMMdd, as a key in the JSON object: the value "0" gives
     * 0, "1" gives 1. A missing key, any other value or malformed JSON gives -1; optString returns
     * an empty string for a missing key.
     */
    public int parseJson(String result){
        //返回-1 就是无法判断 就按照比较常规的规则检查
        //返回0 就是今天是工作日
        //返回1 就是今天是法定节假日或者是休息日
        int type = -1;
        try {
            String str = getDataTime("yyyyMMdd");
            JSONObject jsonObject = new JSONObject(result);
            String ret = jsonObject.optString(str);
            if(ret.equals("0")){
                type = 0;
            }else if(ret.equals("1")){
                type = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    @SuppressLint("SimpleDateFormat")
    public String getDataTime(String format){
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(new Date());
    }

    /**
     * 目的地与当前点的距离小于500米或大于120公里时，视为超出范围
     **/
    public boolean isDestinationOutOfRange(SearchResult.PoiInfo poiInfo)
    {
        // Uses y as latitude and x as longitude, matching the argument order of
        // Location.distanceBetween. Without an own position the target counts as in range,
        // returning false.
        SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
        if (myPoi != null) {
            float[] result = new float[3];
            Location.distanceBetween(myPoi.y, myPoi.x, poiInfo.y, poiInfo.x, result);
            if (result[0] < 500 || result[0] > 120000.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the commute window only if none is up yet, so a late network callback does not stack a
     * second one.
     */
    public void onFirstEnter()
    {
        if(!isShowInfoWindow) {
            updateInfoWindow();
        }
    }

    /**
     * Last route mode chosen by the user; defaults to "car", and the commute hint appears only for
     * "car".
     */
    private String getLastRoutinePrefs() {
        return  SpUtils.getString("prefs_routine_type", "key_prefs_routine_type", "car");
    }

    /**
     * Returns true only when a window request was started. With the workday table unknown,
     * getWeekDay values 6 and 0 are skipped as weekend days; a table value of 1 is always skipped
     * and 0 goes on. From 6:00 to 8:59 the target is the company; from 17:00 on it is home; any
     * other hour returns false.
     */
    public boolean updateInfoWindow() {

        //休息日不弹出
        boolean result=false;
        if (retJson == -1) {
            int day = MapUtil.getWeekDay();
            if (day == 6 || day == 0) {
                return result;
            }
        }else if(retJson == 0){
            //工作日
        }else if(retJson == 1){
            //节假日
            return result;
        }

        int hour = MapUtil.getHour();
        boolean flag ;

        if (hour >= 6 && hour < 9) {
            //上班提示
            flag = true;
        } else if (hour < 17 || hour >= 24) {
            return result;
        }else {
            flag = false;
            //下班提示
        }

        // Example: at 7 o'clock on a workday, with a company entry 3 km away and "car" as the last
        // mode, flag is true and showInfoWindow plans the route. A company entry 600 m away
        // passes, while one 400 m or 150 km away is out of range and returns false.
        if (flag) {
            if (searchHistoryItem_gongsi != null) {
                if (!isDestinationOutOfRange(searchHistoryItem_gongsi.poiInfo) && TextUtils.equals(getLastRoutinePrefs(), "car")) {
                    result = showInfoWindow(flag);
                }
            }
        } else {
            if (searchHistoryItem_home != null) {
                if (!isDestinationOutOfRange(searchHistoryItem_home.poiInfo) && TextUtils.equals(getLastRoutinePrefs(), "car")) {
                    result = showInfoWindow(flag);
                }
            }
        }
        return result;

    }

    /**
     * Plans a car route from latlng to endPoi with the "carpolicy114" setting and fills the given
     * info-window view when the result arrives. The listener is one-shot: it removes itself on
     * success or failure, so later route plans by other pages are not routed here.
     */
    public void getRouteInfo(final View view, final LatLng latlng, SearchResult.PoiInfo endPoi, final boolean flag) {
        int policyID = SettingManager.getInstance().getInt("carpolicy114", 0);
        mapManager.getMapMediator().setHasMarker(false);
        mapManager.getMapMediator().setResultListener(new RoutineResultListener() {
            @Override
            public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routeInfos) {
                mapManager.getMapMediator().setResultListener(null);
                // Only the first route is used, and its traffic status array is read with the same
                // index.
                if (routeInfos.length > 0) {
                    int selectIndex = 0;
                    QHRouteInfo routeInfo = routeInfos[selectIndex];
                    String timeStr = MapUtil.getTimeInstr(routeInfo.getTotalTime());
                    String distStr = MapUtil.getDistInstr3(routeInfo.getTotalDistance());
                    String display = "全程畅通";
                    List<CustomLineView.LineInfo> list = new ArrayList<>();
                    int lastLength = 0;int lastType = -1;
                    int blockDist = 0,slowDist = 0;
                    QHNaviTrafficStatus[] trafficStatus = mapManager.getMapMediator().getTrafficStatus(selectIndex);
                    // Merges consecutive segments of equal type into one strip entry. Statuses
                    // unblocked 100, unblocked 200, slow 50, blocked 30 give entries (1,300),
                    // (2,50), (4,30), with blockDist 30 and slowDist 50. Very slow counts toward
                    // blockDist, and null entries are skipped.
                    for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
                        if(null != naviTrafficStatus){
                            int curType;
                            if(naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked){
                                blockDist += naviTrafficStatus.getLength();
                                curType = 4;
                            }else if(naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow){
                                blockDist += naviTrafficStatus.getLength();
                                curType = 3;
                            }else if(naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow){
                                slowDist += naviTrafficStatus.getLength();
                                curType = 2;
                            }else if(naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnBlocked){
                                curType = 1;
                            }else {
                                curType = 0;
                            }
                            if(lastType != curType && lastType != -1){
                                CustomLineView.LineInfo info = new CustomLineView.LineInfo();
                                info.type = lastType;
                                info.length = lastLength;
                                list.add(info);
                                lastLength = 0;
                            }
                            lastType = curType;
                            lastLength += naviTrafficStatus.getLength();
                        }
                    }
                    // Flushes the run still open after the loop; if every status was null, this
                    // adds a single entry of type -1 and length 0.
                    CustomLineView.LineInfo info = new CustomLineView.LineInfo();
                    info.type = lastType;
                    info.length = lastLength;
                    list.add(info);
                    // Congestion wins over slow traffic in the summary text: any blocked or
                    // very-slow length shows "拥堵" with that distance, even when slow segments also
                    // exist.
                    if(blockDist > 0){
                        String blockDistStr = MapUtil.getDistInstr3(blockDist);
                        display = String.format("拥堵%s",blockDistStr);
                    }else if(slowDist > 0){
                        String slowDistStr = MapUtil.getDistInstr3(slowDist);
                        display = String.format("缓慢%s",slowDistStr);
                    }

                    TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                    TextView tv_dist = (TextView) view.findViewById(R.id.tv_dist);
                    TextView tv_info = (TextView) view.findViewById(R.id.tv_info);

                    if (flag) {
                        tv_time.setText("上班  " + timeStr);
                    } else {
                        tv_time.setText("回家  " + timeStr);
                    }
                    tv_dist.setText(distStr);
                    tv_info.setText(display);

                    CustomLineView lv_routeline = (CustomLineView) view.findViewById(R.id.lv_routeline);
                    lv_routeline.setData(list);
                    lv_routeline.invalidate();


                    // Offsets in pixels shift the window up and left from the own-position anchor.
                    // The window is shown only if the page is still entered when the route
                    // arrives, and only then is isFirstRequest cleared, so a dropped result lets
                    // the next resume retry.
                    int offx = -DisplayUtils.toPixel(120);
                    int offy = -DisplayUtils.toPixel(85);
                    if(isEnterFragment) {
                        InfoWindow infoWindow = new InfoWindow(view, latlng, offx, offy);
                        mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
                        isShowInfoWindow = true;
                        isAutoInfoWindow = true;
                        isFirstRequest = false;
                    }
                }
            }

            @Override
            public void onRoutePlanFail(int errorType, int errorCode) {
                mapManager.getMapMediator().setResultListener(null);
                ToastUtils.show("获取路况条数据失败");
            }
        });
        mapManager.getMapMediator().startRoutine(latlng, MapUtil.getLatLng(endPoi), QHNavi.kTravelByCar, policyID);
    }

    public void hideInfoWindow(){
        mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
        isShowInfoWindow = false;
    }

    /**
     * Inflates the navigate window and starts the route request for company (flag true) or home.
     * The window appears later, from the route callback. Returns true as soon as the request is
     * started, and false only when the own position is unknown.
     */
    public boolean showInfoWindow(final boolean flag) {

        boolean result = false;
        SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
        if (mypoi != null) {

            LatLng latlng = MapUtil.getLatLng(mypoi);
            View view;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            view = layoutInflater.inflate(R.layout.infowindow_navigate, new LinearLayout(getActivity()), false);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideInfoWindow();
                    isAutoInfoWindow = false;
                }
            });
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

            if (flag) {
                iv_image.setImageResource(R.drawable.ic_qugongsi);
                // Dereferences the saved entry, so callers must have checked it is non-null, as
                // updateInfoWindow does.
                getRouteInfo(view, latlng, searchHistoryItem_gongsi.poiInfo, flag);
            } else {
                iv_image.setImageResource(R.drawable.ic_huijia);
                getRouteInfo(view, latlng, searchHistoryItem_home.poiInfo, flag);
            }
            // Tapping the window serializes the target PoiInfo to JSON with Gson and opens route
            // planning to it, then hides the window.
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String json ;
                    if (flag) {
                        json = new Gson().toJson(searchHistoryItem_gongsi.poiInfo);
                    } else {
                        json = new Gson().toJson(searchHistoryItem_home.poiInfo);
                    }
                    if (mapManager != null) mapManager.go2routine("TestMapFragment", json);
                    hideInfoWindow();
                }
            });
            result = true;
        }

        return result;
    }


    /**
     * Variant for when the home or company address is not saved: it offers to set it through
     * search, passing 7 for company and 6 for home. Unlike showInfoWindow, it shows at once; it
     * returns true even when the page is not entered and nothing is shown.
     */
    public boolean showInfoWindowNoHistoty(final boolean flag) {

        boolean result = false;

        SearchResult.PoiInfo myPoiInfo = mapManager.getMapMediator().getMyPoi();
        if (myPoiInfo == null) {
            return false;
        }
        LatLng latlng = MapUtil.getLatLng(myPoiInfo);

        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        view = layoutInflater.inflate(R.layout.infowindow_setting, new LinearLayout(getActivity()), false);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideInfoWindow();
                isAutoInfoWindow = false;
            }
        });
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        if (flag) {
            iv_image.setImageResource(R.drawable.ic_qugongsi);
            tv_setting.setText("上班去公司");
        } else {
            iv_image.setImageResource(R.drawable.ic_huijia);
            tv_setting.setText("下班回家");
        }
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mapManager != null) {
                    if (flag) {
                        mapManager.go2SearchWithHint("请设置公司的位置", null, "TestMapFragment", 7);
                    } else {
                        mapManager.go2SearchWithHint("请设置家的位置", null, "TestMapFragment", 6);
                    }
                }
                hideInfoWindow();
            }
        });
        int offx = -DisplayUtils.toPixel(115);
        int offy = -DisplayUtils.toPixel(95);
        if(isEnterFragment) {
            InfoWindow infoWindow = new InfoWindow(view, latlng, offx, offy);
            mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
            isAutoInfoWindow = true;
            isShowInfoWindow = true;
            isFirstRequest = false;
        }
        result = true;
        return result;

    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (trickyMarker != null) {
            onMarkerClick(trickyMarker);
            trickyMarker = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_topbar_input) {
            // 点击输入框不做处理
        } else if (v.getId() == R.id.iv_search_topbar_bus) {
            // Throttles the bus lookup to one per 5000 ms; lastBackTime starts at 0, so the first
            // tap is compared against the time since boot.
            if (SystemClock.elapsedRealtime() - lastBackTime >= 5000) {
                WidgetUtils.hideSoftKeyboard(search_topbar_input);
                mapManager.getMapMediator().geoCity4BusStation(search_topbar_input.getText().toString());
                lastBackTime = SystemClock.elapsedRealtime();
            }
        } else if (v.getId() == R.id.shezhi) {
            DotUtils.onEvent("home_setting");
            onSettingClicked();
        } else if (v.getId() == R.id.luxian) {
            DotUtils.onEvent("home_route");
            onRoutineClicked();
        } else if (v.getId() == R.id.shenbian) {
            DotUtils.onEvent("home_shenbian");
            onShenbianClicked();
        } else if (v.getId() == R.id.search_topbar_back) {
            onBackKey();

        } else if (v.getId() == R.id.sou_plugin) {

            // Only reports a missing network; any Throwable from the check is printed, not thrown.
            try {
                if(!NetworkUtils.isNetworkConnected(this.getContext())){
                    ToastUtils.show(getActivity(), getResources().getString(R.string.network_fail));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    private void onHomeClicked() {

        getActivity().finish();
    }

    private void onShenbianClicked() {
        if (NavigationActivity.dotUtils != null)
            NavigationActivity.dotUtils.markCross();
        if (mapManager != null) mapManager.go2zhoubian("TestMapFragment");
    }

    private void onRoutineClicked() {
        if (NavigationActivity.dotUtils != null)
            NavigationActivity.dotUtils.markRoute();

        if (mapManager != null) mapManager.go2routine("TestMapFragment");
    }

    private void onSettingClicked() {
        if (NavigationActivity.dotUtils != null)
            NavigationActivity.dotUtils.markSetting();
        if (mapManager != null) mapManager.go2setting();
    }

    /**
     * Leaving the map page finishes the whole host activity; calling it again while the activity
     * is already finishing is a no-op.
     */
    @Override
    public void onBackKey() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLng getBCenter() {
        // Screen point centered in the band between a 57-unit title bar and the bottom area. That
        // area's height is screen width /16*9, in integer math, plus 30 converted units. With a
        // width of 1080: 1080/16 = 67, 67*9 = 603, so the band ends at map height − (603 + the
        // 30-unit padding). The center point is converted to a map coordinate.
        MapView mapView = mapManager.getMapMediator().getMapViewController().getMapView();

        int height = mapView.getHeight() - (DisplayUtils.screenWidth() / 16 * 9 + DisplayUtils.toPixel(30));
        int titleBarHeight = DisplayUtils.toPixel(57);
        Point leftTop = new Point(0, titleBarHeight);
        Point rightBottom = new Point(DisplayUtils.screenWidth(), height);
        return mapManager.getMapMediator().getScreenCoor(new Point((leftTop.x + rightBottom.x) / 2, (leftTop.y + rightBottom.y) / 2));
    }


    @Override
    public void onDestroy() {
        // Mirrors the two registrations made in onCreate.
        super.onDestroy();
        QEventBus.getEventBus().unregister(TestMapFragment.this);
        QEventBus.getEventBus(Tag).unregister(TestMapFragment.this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapMediator mapMediator = mapManager.getMapMediator();

        // When leaving for the detail page, the highlight markers and home/company markers stay,
        // so the detail page can still refer to them.
        if (!"ClickAndDetailFragment".equals(getGo2FragmentTag()))
        {
            mapMediator.removeXiaoShuiDis(true);
        }

        if ((alertDialog != null)) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (!"ClickAndDetailFragment".equals(getGo2FragmentTag())) {
            hideHomeAndCompany();
        }

        // Favorites and parking markers are always cleared; onCreateView adds them again.
        mapManager.getMapMediator().clearFavoriteMarkers();
        mapManager.getMapMediator().clearRecentParkingMarker();


        if(isShowInfoWindow) {
            hideInfoWindow();
        }

        // Pending restore, city-move and position messages are dropped first, so none can run
        // against the view being torn down.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Camera state is cached here for ID_RESTORE_STATE on the next onCreateView; cachedCenter
        // is built with latitude first, while the handler passes longitude first to moveTo.
        cacheZoomLevel = mapMediator.getMapCtrl().getCameraPosition().zoom;
        oldLocationMode = mapManager.getMapMediator().getLocationMode();
        cache3DMode = mapManager.getMapMediator().getMapViewController().is3D();
        rotate = mapManager.getMapMediator().getMapCtrl().getCameraPosition().rotate;

        double lat = mapManager.getMapMediator().getMapCtrl().getCameraPosition().targetLat;
        double lon = mapManager.getMapMediator().getMapCtrl().getCameraPosition().targetLng;
        cachedCenter = new LatLng(lat,lon);

        // Detaches this page's controls and listeners from the shared mediator, undoing the
        // registrations made in onCreateView.
        mapMediator.setZoom(null);
        mapMediator.setVideoView(null);
        mapMediator.unregistOnMapClickListener(this);
        mapMediator.unregistOnMapScrollListener(this);
        mapMediator.unregistOnMarkerListener(this);
        mapMediator.unregistOnMapLongClickListener(this);
        mapMediator.getMapViewController().unregisterMyLocationMarkerClickListeners(this);
    }


    /**
     * Static, set only by newInstance; 15 is the zoom level used if it was never called.
     */
    private static int h5_level = 15;
    private static LatLng h5_lat_lng = null;

    /**
     * For an image larger than the request in either dimension, divides the shorter side by the
     * matching request size and rounds. A 1000×2000 image (width×height) with a 500×800 request
     * gives round(1000/500) = 2; a 2000×1000 image gives round(1000/800) = 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 40;
        // 计算压缩的比率
        if (height > reqHeight || width > reqWidth) {
            if (width > height) { // 按照高度计算压缩比率
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else { // 按照宽度计算压缩比率
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Loads an image from a URL on a background thread and sets it on the given ImageView on the
     * main thread; on any exception the result is null, and the view is set to no bitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            try {
                // Reads the whole stream byte by byte into a growable buffer whose first capacity
                // is 50, so the full image is held in memory before decoding.
                InputStream in = new URL(urldisplay).openStream();
                BufferedInputStream bis = new BufferedInputStream(in, 8190);
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                byte[] imageData = baf.toByteArray();

                BitmapFactory.Options opts = new BitmapFactory.Options();


                // With inJustDecodeBounds set, this decode only fills outWidth and outHeight
                // without allocating pixels; calculateInSampleSize reads them.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
                opts.inSampleSize = calculateInSampleSize(opts, 500, 800);


                mIcon = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    @Override
    public void onMapScroll() {


    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        if (isVisible()) {
            DotUtils.onEvent("poi_cl_home");
            setGo2FragmentTag("ClickAndDetailFragment");
            MapPoiWrapper mapPoiWrapper = MapPoiWrapper.buildWithMapPoiAndAddress(mapPoi, strFetchData);

            SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithMapPoiWrapper(mapPoiWrapper);
            mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
        }
        return true;
    }

    @Override
    public boolean onDtiPointClick(double lon, double lat, int styleid, int eventId, int type1, int type2) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (isVisible()) {
            DotUtils.onEvent("poi_lp_home");

            SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(latLng, strPoiOnMap);
            poiInfo.address = strFetchData;
            SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithLongClick(poiInfo);
            mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (isVisible()) {
            if (marker == mapManager.getMapMediator().mHomeMarker) {
                setGo2FragmentTag("ClickAndDetailFragment");
                SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(MapUtil.getSimplePoiInfo(searchHistoryItem_home.poiInfo), "家", "");
                mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
            } else if (marker == mapManager.getMapMediator().mCompanyMarker) {
                setGo2FragmentTag("ClickAndDetailFragment");
                SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(MapUtil.getSimplePoiInfo(searchHistoryItem_gongsi.poiInfo), "公司", "");
                mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
            } else if (marker == mapManager.getMapMediator().parkingMarker) {
                FavoritesItem parkingItem = mapManager.getMapMediator().parkingItem;
                if (parkingItem != null && parkingItem.poiInfo != null) {
                    setGo2FragmentTag("ClickAndDetailFragment");
                    SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(parkingItem);
                    mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
                }
            } else {
                for (int i = 0; i < mapManager.getMapMediator().favoriteMakerArr.size(); i++) {
                    Marker favoriteMarker = mapManager.getMapMediator().favoriteMakerArr.get(i);
                    if (favoriteMarker == marker) {
                        FavoritesItem item = mapManager.getMapMediator().favoriteItemArr.get(i);
                        SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(item);
                        mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onMyLocationMarkerClick() {
        // Tapping the own-position marker opens its detail page, with strFetchData as the address,
        // except in one channel or while no position is known.
        if(!"360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            SearchResult.PoiInfo myPoiInfo = mapManager.getMapMediator().getMyPoi();
            if(myPoiInfo != null) {
                LatLng latLng = MapUtil.getLatLng(myPoiInfo);
                SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(latLng, myPoiInfo.name);
                poiInfo.address = strFetchData;
                SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithMyPoi(poiInfo);
                mapManager.go2SingleAndDetail("TestMapFragment", singleAndDetailInfo);
            }
        }
    }

    public String getGo2FragmentTag() {
        return go2FragmentTag;
    }

    @Override
    public void setGo2FragmentTag(String go2FragmentTag) {
        this.go2FragmentTag = go2FragmentTag;
        if ("ClickAndDetailFragment".equals(go2FragmentTag))
        {
            hideInfoWindow();
            isAutoInfoWindow = false;
        }
    }

    /**
     * Stores a marker for onViewStateRestored to replay as a click once the view state is back.
     */
    public void setTrickyMarker(Marker marker) {
        this.trickyMarker = marker;
    }

    public MoveCityInfo getMoveCityInfo() {
        return moveCityInfo;
    }

    /**
     * A MoveCityInfo with a zoomLevel other than -1 makes the next onCreateView jump to that city
     * instead of restoring the cached camera.
     */
    public void setMoveCityInfo(MoveCityInfo moveCityInfo) {
        this.moveCityInfo = moveCityInfo;
    }
}

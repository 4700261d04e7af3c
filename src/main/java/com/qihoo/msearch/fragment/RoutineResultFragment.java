/*
 * Runs the route-result screen for driving, walking, cycling and transit between a start, an end
 * and up to three pass points. These places live in static fields and are mirrored in the
 * "RoutineFragment" planner. Map modes plan through the map mediator and report to
 * onRoutePlanSuccess or onRoutePlanFail; transit starts transit, train and plane searches that
 * each report to onTransitRouteResult. Those callbacks draw routes, milestone and parking markers,
 * save history and show failure panels chosen by error code. Several Handlers order the work:
 * chaxunHandler runs a queued plan, geoUiHandler and mHandler receive reverse geocoding from
 * worker threads, and handler with CountDownController times the automatic switch into the
 * fly-navi radar once the map stays still. Pass-point lists, markers and the pass-point dialog are
 * static and outlive the view, so every add, delete, swap and back path keeps the four parallel
 * lists in step and renumbers the markers.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.control.BusPolicySettingViewController;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RecommentParkingViewController;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.control.ShareController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.dialog.RoutineLoadingDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomLimitsDialog;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import android.os.Bundle;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.debug.TestValue;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import java.util.List;
import android.graphics.Point;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.SpUtils;
import com.norbelix.mobile.lbs.location.QHLocation;
import android.graphics.Color;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import java.util.Collections;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.map.RouteLine;
import android.view.KeyEvent;
import com.norbelix.mobile.lbs.map.InfoWindow;
import java.util.Iterator;
import android.widget.BaseAdapter;
import com.qihoo.msearch.base.control.BusItemInfoViewController;
import com.qihoo.msearch.base.control.RecommentParkingViewController.ParkingComparator;
import com.qihoo.msearch.base.control.RecommentParkingViewController.ParkingInfo;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.map.MapPoi;

/**
 * Listens to the route-type radio group, view clicks, camera moves, map and marker taps, long
 * presses, nearby search, transit search, car-policy confirmation and bus-policy changes. Map
 * listeners are registered in onCreateView and unregistered in onDestroyView.
 */
@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister,
        View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener,
        MapCtrl.OnCameraChangeListener {

    /**
     * 监控消息
     */
    @SuppressLint ( "HandlerLeak" )
    private Handler handler = new Handler() {
        // Handles the three timed steps of the fly-navi flow. What-code 2 has the same value as
        // MSG_SHOW_IFLY_NAVIGATION, which onCameraChangeFinish posts, so a map that stays still
        // ends up in the GO_TO_FLY_NAVI branch. What-code 3 has the same value as
        // MSG_HIDE_CAR_SETTING, so when onCameraChange removes that code it also cancels a pending
        // ENTER_FLY_NAVI.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEE_WHOLE_ROUTINE) {
                seeWholeRoutine();
            } else if (msg.what == GO_TO_FLY_NAVI) {
                if (routineResultController != null) {
                    NavigateLogUtil.log("flyNavi", " parkingFlag = " + !mapManager.getMapMediator().parkingFlag);
                    FavoritesItem.QParkPlace qp = mapManager.getMapMediator().getDriveData();
                    NavigateLogUtil.log("flyNavi", " qp = " + (qp != null));
                    // The radar countdown starts only when all of these hold: parking is not
                    // flagged, drive data exists with a confidence of at least 50, the "cb_radar"
                    // setting is on (default true), and fly-navi has not been entered. Otherwise
                    // the check posts itself again every 4 seconds until a camera move or
                    // onDestroyView removes it.
                    if (!mapManager.getMapMediator().parkingFlag && qp != null && qp.confidence >= 50 && SettingManager.getInstance().getBoolean("cb_radar", true)
                            && !isEnterFlyNavi) {
                        NavigateLogUtil.log("flyNavi", " onFlyNaviClicked ");
                        // The label starts at 10 s. CountDownController then shows 9 down to 0 at
                        // one-second steps, so ENTER_FLY_NAVI, posted 10 seconds out, arrives just
                        // after the label reaches 0.
                        routineResultController.updateRadarText("雷达(10s)");
                        mCountTimeHandler = new CountDownController();
                        Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
                        mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
                        handler.sendEmptyMessageDelayed(ENTER_FLY_NAVI, 10 * 1000);
                        if (null != mContext) {
                            QHStatAgent.onEvent(mContext, "cl_routeresult_autodiscov");
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(GO_TO_FLY_NAVI, 4 * 1000);
                    }
                }
            } else if (msg.what == ENTER_FLY_NAVI) {
                // Setting the flag makes the camera callbacks and the radar check stop scheduling
                // further attempts.
                routineResultController.onFlyNaviClicked();
                isEnterFlyNavi = true;
            }
        }
    };

    /**
     * Gates the parking search, parking markers, info windows, map-POI taps and long-press
     * geocoding.
     */
    private boolean isSelectPoi = true;
    /* 选择终点的时候需要显示的TIPS */
    private boolean isShowTips = false;
    /**
     * Tag passed to mapManager navigation calls, for example when the limits dialog opens its web
     * page.
     */
    public static final String Tag = "RoutineResultFragment";
    private static final String KEY_ROUTINE_RESULT = "routine_result";
    private QHTransitRouteSearch transitRouteSearch;
    private LocationController locationController;
    /** 地图放大缩小控件 */
    private ZoomController zoomController;
    private LinearLayout zoom_tool;
    /**
     * Type codes understood by setPoiInfo: 21 for start, 22 for end, 23 for pass point.
     * onQidianClicked, onZhongdianClicked and PASS_POINT_REQUESTCODE pass the same numbers to the
     * search page, and the chosen place comes back here with that code.
     */
    public static final int ACTION_START = 21;
    public static final int ACTION_END = 22;
    public static final int ACTION_PASS_POINT = 23;
    /**
     * What-code for countdown ticks. It has the same value as MSG_SHOW_IFLY_NAVIGATION, so
     * removing that code from mCountTimeHandler stops the countdown.
     */
    private final int COUNT_TIMER = 2;
    private static final int RADIUS = 500;
    /**
     * Seconds shown by the radar countdown. The tick shows the value and then decrements it, and
     * the camera callbacks reset it to 9.
     */
    private int counter = 9;
    /**
     * Tick interval of the radar countdown, in milliseconds.
     */
    private static int DELAY_TIME = 1000;
    // 公交路线重新规划标记
    private boolean isRefreshingRoutine;
    /**
     * Owns the bottom result panel. It is created once per fragment instance and attached to the
     * new panel view each time onCreateView runs.
     */
    private RoutineResultController routineResultController;
    private BusPolicySettingViewController busPolicySettingViewController;
    // 动车结果
    private static QHTransitRouteResult trainTransitRouteResult;
    // 飞机结果
    private static QHTransitRouteResult planeTransitRouteResult;
    // 公交路线结果
    private static QHTransitRouteResult busTransitRouteResult;
    /**
     * Drives the car-policy button. onConfirm replans driving when a policy is confirmed.
     */
    private CarReferPolicyController carReferPolicyController;
    /**
     * Holds the share button data. onRoutePlanSuccess fills it with mode, ends and the text from
     * getExtraRouteInfo.
     */
    private ShareController shareController;
    private RoutineLoadingDialog routineLoadingDialog;
    // 当前是否正处于添加途经点过程中,用于判断是否要显示隐藏途经点对话框使用。
    public static AddRoutinePassPointsDialog addPassPointDialog;
    /**
     * Static so that static helpers can show toasts. onCreateView sets it to the hosting activity,
     * and worker threads take the application context from it for geocoding.
     */
    private static Activity mContext;
    /**
     * Bound to the looper of the GeocoderThread that routineGongjao starts. It carries the request
     * for a missing admin code, and the answer comes back through geoUiHandler.
     */
    private Handler workHandler;

    /**
     * Map view height read once in onCreate; it stays 0 if the lookup fails.
     */
    private int mapViewHeight;

    /** 是否可以查询 */
    private boolean check;

    /** 起点 */
    private LatLng from;
    /** 目的地 */
    private LatLng to;

    /** 是否正在添加途经点 */
    public static boolean addingPassPointsFlag = false;
    /**
     * 标题栏_高度
     */
    private int titlebarheight;

    /**
     * Last admin-code answer handled by geoUiHandler.
     */
    private AddressInfo addressInfo;
    private int currentCheckPolicy = -1;
    // PoiSearch
    private Search mSearch;
    /**
     * Index i of this list matches index i of parkingInfos, because addAllparkingMarkers builds
     * both in the same order; onMarkerClick relies on that to find the tapped lot.
     */
    private ArrayList<Marker> parkingMarkers;
    /**
     * Up to three nearest parking lots around the end, sorted by ParkingComparator from the end
     * point.
     */
    private LinkedList<RecommentParkingViewController.ParkingInfo> parkingInfos;

    @SuppressLint ( "HandlerLeak" )
    private Handler chaxunHandler = new Handler() {
        // What-code 0 runs the plan that onChaxunClicked queued, for whatever type is current at
        // that moment. Transit goes through routineGongjao, with a progress cancel that stops the
        // transit search. The map modes go through the mediator, with a cancel that stops mediator
        // planning.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (currentRouteType == R.id.rb_gongjiao) {
                    if(mapManager !=null){
                        mapManager.showProgress(new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                transitRouteSearch.cancelRoutePlan();
                                
                            }
                        });
                    }
                    routineGongjao();
                } else {
                    if(mapManager !=null){
                        mapManager.showProgress(new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mapManager.getMapMediator().cancelPlan();
                            }
                        });
                    }

                    MapMediator mapMediator = mapManager.getMapMediator();
                    if (mapMediator != null) {
                        LogUtils.d("fragment currentRouteType == R.id.rb_jiache ");
                        mapMediator.setResultListener(RoutineResultFragment.this);
                        // Driving policy comes from "carpolicy114", defaulting to the less-time
                        // policy. Walking and cycling instead pass policy 0 and a trailing 3.
                        int policyID = SettingManager.getInstance().getInt("carpolicy114", QHNavi.kPolicyLessTime);
                        if (currentRouteType == R.id.rb_buxing) {
                            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByWalking, 0, 3);
                        } else if (currentRouteType == R.id.rb_jiache) {
                            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByCar, policyID);
                        } else if (currentRouteType == R.id.rb_qixing) {
                            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByBike, 0, 3);
                        }
                    }

                }
            }
        }
    };

    /**
     * True makes initBus plan transit afresh; false lets it redraw the static cached results
     * instead. setPoiInfo and onDestroy set it, and initBus clears it after planning.
     */
    private boolean isReplanBus = true;

    /**
     * Receives the plate-restriction data that showLimitsDialog requests and fills the lower-left
     * badge. Failures are ignored, so the badge stays as it was.
     */
    LimitsNumberUtils.OnCallback mLimitsNumberCallBack = new LimitsNumberUtils.OnCallback() {

        @Override
        public void onSuccess(LimitsNumberUtils.LimitsNumberInfo result) {
            if (result != null) {
                limitsInfo = result;
                boolean flag = true;
                // From 20:00 to 23:59 the badge shows tomorrow's rule from listParam index 1 and
                // labels it accordingly. Earlier hours show today's rule from index 0.
                int hour = MapUtil.getHour();
                if (hour >= 20 && hour < 24) {
                    flag = false;
                }
                LimitsNumberUtils.LimitsNumberParam param;
                if (flag) {
                    param = result.listParam.get(0);
                    tv_limits_text0.setText("今日");
                } else {
                    param = result.listParam.get(1);
                    tv_limits_text0.setText("明日");
                }

                // val holds comma-separated numbers. "1,6" fills both number slots and adds the
                // restriction suffix. A single value equal to the no-restriction word goes alone
                // into the last slot. Any other single value fills one slot in 9 dp text and hides
                // the second slot.
                String[] arr = param.val.split(",");
                if (arr.length > 1) {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    tv_limits_text2.setText(arr[1]);
                    tv_limits_text2.setVisibility(View.VISIBLE);
                    tv_limits_text3.setText("限行");
                } else if (arr[0].equals("不限")) {
                    tv_limits_text3.setText(arr[0]);
                } else {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
                    tv_limits_text2.setVisibility(View.GONE);
                    tv_limits_text3.setText("限行");
                }

                left_limits_number.setVisibility(View.VISIBLE);
                // Tapping the badge opens a dialog listing every rule. The dialog's callback opens
                // the rules page at limitsInfo.url.
                left_limits_number.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomLimitsDialog dlg = new CustomLimitsDialog(getActivity(), new CustomLimitsDialog.OnCallback() {
                            @Override
                            public void onClick() {
                                BaseFragment.mapManager.go2Webview(Tag, limitsInfo.url);
                            }
                        });
                        dlg.setData(limitsInfo.listParam);
                        dlg.show();
                    }
                });
            }
        }

        @Override
        public void onFail(String error) {

        }
    };
    /**
     * There is at most one footer at a time: refreshBusResult removes the old one before adding a
     * new one, and drops it when there is no fare.
     */
    private View taxiPriceFooter;
    /**
     * Mirrors the user-visible hint. onResume sets it and onPause clears it, and
     * onCameraChangeFinish schedules the radar check only while it is true.
     */
    protected boolean isVisible = false;

    @SuppressLint ( "HandlerLeak" )
    private Handler geoUiHandler = new Handler() {
        // Continues routineGongjao once the geocoder thread returns the admin code that was
        // missing. The start's code is filled if it is zero, otherwise the end's. Then, if the
        // ends are in the same city or less than DISTANCE (25 km) apart, only transit is planned
        // and the train and plane rows are hidden. Otherwise transit, train and plane searches all
        // start, and each answers onTransitRouteResult. Exceptions are printed and swallowed.
        @Override
        public void handleMessage(Message msg) {

            try {
                addressInfo = (AddressInfo) msg.obj;
                if (addressInfo != null) {
                    if (start_poi.adminCode == 0) {
                        start_poi.adminCode = StringUtils.toInt(addressInfo.adminCode);
                    } else if (end_poi.adminCode == 0) {
                        end_poi.adminCode = StringUtils.toInt(addressInfo.adminCode);
                    }
                    int policyNumber = SettingManager.getInstance().getInt("buspolicy", 0);
                    BusRoutineResultFragment.policyMap.get(policyNumber);
                    LogUtils.d("RoutineResultFragment same 1 = " + MapUtil.isSameCity(start_poi, end_poi) + " scode = " + start_poi.adminCode + "ecode = "
                            + end_poi.adminCode);
                    if (MapUtil.isSameCity(start_poi, end_poi) || distance < DISTANCE) {
                        transitRouteSearch.calculateTransitRoute(from, to, policyNumber, new Date());
                        rl_train_routine.setVisibility(View.GONE);
                        rl_plain_routine.setVisibility(View.GONE);
                    } else {
                        transitRouteSearch.calculateTransitRoute(from, to, policyNumber, new Date());
                        transitRouteSearch.calculateTrainRoute(from, to, QHTransitRouteSearch.kLongTransitLessTime, new Date());
                        transitRouteSearch.calculatePlaneRoute(from, to, QHTransitRouteSearch.kLongTransitLessTime, new Date());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Straight-line distance in metres between start and end, set by routineGongjao. Compared with
     * 25000 to choose the short-trip or long-trip transit layout.
     */
    private double distance = 0;
    private final double DISTANCE = 25000;
    /**
     * Set by a successful transit answer. While it is set, error codes 30 and 31 do not show the
     * failure panel; that path clears it 4 seconds later.
     */
    private boolean hasTransitResult = false;
    // 是否重新规划
    @SuppressLint ( "HandlerLeak" )
    private final Handler mHandler = new Handler() {
        // Receives reverse geocoding done on worker threads: 1001 comes from getGeocoderInfo (long
        // press) and 2 comes from setPoiInfo (a place without coordinates).
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 1001:
                try {
                    AddressInfo addressInfo = (AddressInfo) msg.obj;
                    // Label choice: the formatted location first, then the nearest POI's name,
                    // then the formatted address. The address is tried only when there is no
                    // nearest POI at all. A null result, or a case with no usable name, ends in
                    // the "cannot navigate here" toast. Each successful branch breaks out of the
                    // switch.
                    if (addressInfo != null) {
                        if (!TextUtils.isEmpty(addressInfo.poi_location)) {
                            showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_location);
                            break;
                        } else if (addressInfo.poi_neibour != null) {
                            if (!TextUtils.isEmpty(addressInfo.poi_neibour.name)) {
                                showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_neibour.name);
                                break;
                            }
                        } else if (!TextUtils.isEmpty(addressInfo.poi_address)) {
                            showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_address);
                            break;
                        }
                    }
                    ToastUtils.show(mContext, "此位置无法导航过去哦~");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // A place that came without coordinates takes the map centre that setPoiInfo
                // sampled (the result keeps the queried point), named by its address. A showing
                // screen plans at once, as on resume.
                hideProgress();
                RegeocodeResult result = (RegeocodeResult) msg.obj;
                if (result.code == 0 && result.getAddressDetail() != null) {
                    setPoiInfo(MapUtil.makePoiInfo(new LatLng(result.getLocationLat(), result.getLocationLng()),
                            result.getAddressDetail().getFormatedAddress()), msg.arg1);
                    // check is cleared before planning so that onResume does not plan a second
                    // time for the same place.
                    if (check && isResumed()) {
                        check = false;
                        preChaxunClicked();
                    }
                } else {
                    ToastUtils.show(mContext, "此位置无法导航过去哦~");
                }
                break;
            }
        }
    };

    /**
     * Static start and end shared with static helpers and other screens. onCreateView,
     * routineGongjao and onHuhuanClicked reload or swap them using RoutineFragment, and setters
     * here write changes back to it.
     */
    public static SearchResult.PoiInfo start_poi = null;
    /* 开始点和结束点的poi */
    public static SearchResult.PoiInfo end_poi = null;
    private RelativeLayout pass_points_header;

    private View v_padding;

    /**
     * The route-type radio group. Its checked id is the value kept in currentRouteType.
     */
    private RadioGroup rg_routine_type;
    private TextView shareView;
    public static final int TYPE_SEARCH_NORMAL = 0;
    public static final int TYPE_SEARCH_AROUND = 2;

    /**
     * Handler what-codes. GO_TO_FLY_NAVI and ENTER_FLY_NAVI share their values with
     * MSG_SHOW_IFLY_NAVIGATION and MSG_HIDE_CAR_SETTING, which are declared further down.
     */
    private final int SEE_WHOLE_ROUTINE = 1;
    private final int GO_TO_FLY_NAVI = 2;
    private final int ENTER_FLY_NAVI = 3;

    private RelativeLayout rl_bus_routine;
    //第三条公交信息容器
    private RelativeLayout rl_train_routine;
    private RelativeLayout rl_plain_routine;
    public static final int DEFAULT_ROUTE_TYPE_ID = R.id.rb_jiache;
    public static final int DEFAULT_POLICY_ID = R.id.rb_policy_lesstime;
    // 路线失败
    private RelativeLayout routineFail;
    /**
     * Static so that onHuhuanClicked, refreshStartPoiTv and the text-size helpers can reach them;
     * the static callers check for null because the view may not exist yet.
     */
    private static TextView tv_start;
    private static TextView tv_end;
    // 显示所有途经点名称
    private static View v_margin;
    private ImageView huhuan;
    private ImageView car_refer;
    private RadioGroup rg_routeType;
    /* 当前路线类型 */
    public static int currentRouteType = -1;
    private TextView tv_travel_time;
    private TextView tv_plane_time;
    private TextView tv_middle;
    private ImageView iv_middle;
    private ImageView iv_more_arrow;
    private ImageView iv_more_bus_arrow;
    private ImageView iv_more_plain_arrow;
    private ImageView iv_no_car_or_walk_result;
    private TextView tv_more_bus;
    private TextView tv_more_line;
    private TextView tv_more_plain;
    private RelativeLayout ll_train_header;
    private LinearLayout ll_train_routine;
    //第一条公交信息容器
    private LinearLayout ll_train_routine2;
    //第二条公交信息容器
    private LinearLayout ll_train_routine3;
    //公交规划容器
    private LinearLayout ll_plain_group;
    private LinearLayout ll_plain_routine;
    private LinearLayout ll_plain_routine2;
    private LinearLayout ll_plain_routine3;
    private LinearLayout ll_bus_group;
    /**
     * Transit route list. Its height is fixed to fit all rows, and it may carry the taxi-fare
     * footer.
     */
    private ListView lv_bus;
    private ImageView iv_plain_middle;
    private ImageView iv_middle2;
    private TextView tv_plain_middle;
    private TextView tv_plain_middle2;
    private TextView tv_plain_middle3;
    private TextView tv_middle2;
    private ImageView iv_middle3;
    private TextView tv_middle3;
    // 显示途经点名称区域
    private static TextView tv_pass_points;
    // 添加途经点对话框
    private static ImageButton btnAddPassPoint;
    // 添加途经点按钮
    /* 途经点区域的控件 */
    private static RelativeLayout rl_pass_points;
    /**
     * 是否进入飞度模式
     */
    public static boolean isEnterFlyNavi = false;

    /**
     * 左下角限行数字布局
     */
    private View left_limits_number;
    /**
     * Its layout changes tell the mediator to reposition the location view; see onLayoutChange.
     */
    private View left_bottom_buttons;

    /** 淡出隐藏左下角限行数字布局 */
    private Runnable limitsRunnable = new Runnable() {
        @Override
        public void run() {
            AnimUtils.animateAlphaClose(left_limits_number);
        }
    };

    /**
     * 左下角第一个说明
     */
    private TextView tv_limits_text0;
    /**
     * 左下角数字
     */
    private TextView tv_limits_text1;
    private TextView tv_limits_text2;
    private TextView tv_limits_text3;
    /**
     * 车辆数字信息对象
     */
    private LimitsNumberUtils.LimitsNumberInfo limitsInfo;

    private ImageView traffic;
    /**
     * Parking hint panel. It fades in the first time parking markers appear and fades out after 5
     * s, or when its close button is tapped.
     */
    private View fl_parking;

    private RelativeLayout ll_bus_header;

    private TextView tv_no_solution_hint;

    /**
     * Transit result panel, visible only while the transit type is selected.
     */
    private LinearLayout ll_bus_routine_result;

    /**
     * Static so hideMilestoneMarkers can be called from elsewhere. setWalkMilestone fills it, and
     * resetMilestoneMarkers puts the markers back on the map in onResume.
     */
    public static ArrayList<Marker> walkMilestoneMarkers = new ArrayList<Marker>();

    private RelativeLayout routine_panel_container;
    // 路线刷新中标记
    private RelativeLayout routine_panel_failed_container;

    /**
     * Bus policy and time settings row. It is shown only for same-city or short transit trips.
     */
    private LinearLayout rg_setting;

    /**
     * These are route-planning error codes compared against planner results. ERROR_PLAN_CANCELLED
     * and ERROR_SERVER_STREAM_READ_CANCEL come from different ranges than the 400x codes.
     */
    // 错误码
    public static int ERROR_INVALID_PARAM = 4001;

    public static int ERROR_INVALID_START = 4002;
    public static int ERROR_INVALID_WAYPOINT = 4003;
    /**
     * For walking and cycling this code replaces the panel text and clears the route; for driving
     * the failed panel appears without new text.
     */
    public static int ERROR_DIST_TOO_LONG = 4009;
    public static int ERROR_INVALID_END = 4004;
    public static int ERROR_PLAN_FAILED = 4005;
    public static int ERROR_PLAN_CANCELLED = 5;
    /**
     * onRoutePlanFail ignores this code entirely, so such a failure changes nothing on screen.
     */
    public static int ERROR_SERVER_STREAM_READ_CANCEL = 1005;

    /**
     *     经过的点的经纬度数据
     */
    /* 途经点的信息 包括坐标和名字 */
    public static ArrayList<LatLng> passPointsLatLng = new ArrayList<LatLng>();
    /**
     * 经过的点的信息的数据
     */
    public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();
    
    /**
     * 经过的点的名字的数据
     */
    // 当途经点为0时，显示于rl_pass_points底部
    public static ArrayList<String> passPointsNameList = new ArrayList<String>();
    /**
     *   经过的点的图片数组
     */
    private static int[] passPointsArray = {R.drawable.pass_point_1,R.drawable.pass_point_2,R.drawable.pass_point_3
    };
    /**
    *   经过的点的Marker
    */
    public static ArrayList<Marker> passPointMarkers = new ArrayList<Marker>();
    
    /**
     * The parking panel fades in only the first time parking markers are added in this fragment
     * instance.
     */
    private boolean isShowParkingView = true;
    private int sideSpace;
    private int routineHeaderHeight;
    /**
     * Height returned by displayRoutineInfos. seeWholeRoutine pads the map bottom by this plus 5
     * dp so the route stays clear of the panel.
     */
    private int bottomPanelHeight;

    /**
     * Countdown ticker for the radar label. Each tick shows counter and then decrements it, so the
     * labels run 9 to 0. After showing 0 the counter is -1 and no further tick is posted.
     */
    private class CountDownController extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COUNT_TIMER:
                if (routineResultController != null) {
                    routineResultController.updateRadarText("雷达(" + counter-- + "s)");
                }
                if (counter >= 0 && mCountTimeHandler != null) {
                    Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
                    mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
                }
                break;
            }
        }
    }

    /**
     * Created anew each time the radar countdown starts. Camera callbacks remove its pending
     * ticks.
     */
    private CountDownController mCountTimeHandler;

    private static final int MSG_HIDE_CAR_SETTING = 3;
    private static final int MSG_SHOW_IFLY_NAVIGATION = 2;
    /**
     * Idle time in milliseconds after the camera stops before the radar check runs.
     */
    private static final long TIME_IN_FLY_NAVI = 4000L;

    /**
     * Arguments are read later: onCreateView and onBackClicked use fromTag to decide whether the
     * first view plans at once and which page back returns to.
     */
    public static RoutineResultFragment newInstance(String fromTag) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    /**
     * Arguments for a return path. An arg of 6 or 7 makes onBackClicked parse arg_json into a
     * PoiInfo and pass it on through jumpAction. routine_result makes onCreateView redraw the
     * routes the mediator already holds.
     */
    public static RoutineResultFragment newInstance(String fromTag, String json, int arg) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putInt("arg", arg);
        args.putString("arg_json", json);
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", true);
        f.setArguments(args);
        return f;
    }

    /**
     * Stores the type string under "arg" next to fromTag and routine_result.
     */
    public static RoutineResultFragment newInstance(String fromTag, QHTransitRouteResult busTransitRouteResult, String cityTocityType) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", true);
        args.putString("arg", cityTocityType);
        f.setArguments(args);
        return f;
    }

    /**
     * Lets the caller decide whether onCreateView redraws existing mediator routes on the first
     * entry.
     */
    public static RoutineResultFragment newInstance(String fromTag, boolean routineResult) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", routineResult);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as the single-argument factory but with routine_result set, so existing routes are
     * redrawn.
     */
    public static RoutineResultFragment newInstance(String fromTag, QHTransitRouteResult busTransitRouteResult) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", true);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches pixel sizes used by seeWholeRoutine: 60 dp at the sides and a 130 dp header. If
        // the map height lookup fails, only mapViewHeight is left at 0.
        super.onCreate(savedInstanceState);
        titlebarheight = getResources().getDimensionPixelSize(R.dimen.routine_header_height);
        sideSpace = DisplayUtils.toPixel(60.0f);
        routineHeaderHeight = DisplayUtils.toPixel(130.0f);
        try {
            if (mapManager != null) {
                MapView mapView = mapManager.getMapMediator().getMapViewController().getMapView();
                if (mapView != null) {
                    mapViewHeight = mapView.getHeight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After a footer is added, the ListView wraps the adapter in a HeaderViewListAdapter, so
        // it is unwrapped first. Positions at or beyond the route count, which is where the footer
        // sits, are ignored. Errors such as a failed cast are printed.
        try {
            Adapter adapter = parent.getAdapter();
            BusListAdapter busListAdapter;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
                busListAdapter = (BusListAdapter) headerViewListAdapter.getWrappedAdapter();
            } else {
                busListAdapter = (BusListAdapter) adapter;
            }
            if (position < busListAdapter.getCount()) {
                QHTransitRoute transitRoute = (QHTransitRoute) busListAdapter.getItem(position);
                mapManager.go2BusRoutineDetail(transitRoute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Kept in isVisible because the camera callbacks check it before scheduling the radar.
        // onResume and onPause call this with true and false.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onCameraChange() {
        // Any camera move while driving, outside fly-navi, cancels the radar flow. Removing code 2
        // from handler drops a pending check, removing it from mCountTimeHandler stops the
        // countdown ticks (COUNT_TIMER is also 2), and removing code 3 drops a pending
        // ENTER_FLY_NAVI. The label and counter are then reset.
        if (currentRouteType == R.id.rb_jiache && !isEnterFlyNavi) {
            handler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
            if (mCountTimeHandler != null) {
                mCountTimeHandler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
                counter = 9;
            }
            if (routineResultController != null) {
                handler.removeMessages(MSG_HIDE_CAR_SETTING);
                routineResultController.resetRadarText();
            }
            NavigateLogUtil.log("flyNavi", " removeMessages ");
        }
    }

    @Override
    public void onCameraChangeFinish(int i) {
        // When the camera stops on a visible driving screen, the radar check is rescheduled for
        // TIME_IN_FLY_NAVI (4 s) later. Because code 2 is GO_TO_FLY_NAVI, the check lands in
        // handler's conditions branch.
        if (currentRouteType == R.id.rb_jiache && !isEnterFlyNavi) {
            NavigateLogUtil.log("flyNavi", " isVisible = " + isVisible);
            if (isVisible) {
                if (mCountTimeHandler != null) {
                    mCountTimeHandler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
                    counter = 9;
                }
                handler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
                handler.sendEmptyMessageDelayed(MSG_SHOW_IFLY_NAVIGATION, TIME_IN_FLY_NAVI);
            }
        }
    }

    @Override
    public void onBusPolicySettingChanged(Date date, int policy) {
        // Called by the bus policy controller with the chosen departure date and policy.
        onPolicyChanged(policy, date);
    }

    /**
     * 公交路线策略改变后重新规划
     */
    private void onPolicyChanged(int policy, Date date) {
        // Replans transit only (no train or plane) with a fresh search object that reports here.
        // The ends are read from RoutineFragment, so nothing runs without it or without an
        // activity.
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markRouteBus();
        }
        transitRouteSearch = new QHTransitRouteSearch();
        if (TestValue.getInstance().isGongjiaoTest()) {
            // 测试模式下切换公交规划服务
            transitRouteSearch.SwitchService(false);
            ToastUtils.show(mContext, "启用公交规划测试地址");
        }
        transitRouteSearch.setListener(RoutineResultFragment.this);
        if (getActivity() != null) {
            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (null != routineFragment) {
                SearchResult.PoiInfo start_poi = routineFragment.getStartPoi();
                from = new LatLng(start_poi.y, start_poi.x);
                SearchResult.PoiInfo end_poi = routineFragment.getEndPoi();
                to = new LatLng(end_poi.y, end_poi.x);
                showProgress();
                transitRouteSearch.calculateTransitRoute(from, to, policy, date);
            }
        }
    }

    public BusPolicySettingViewController getBusPolicySettingViewController() {
        return busPolicySettingViewController;
    }

    public void setBusPolicySettingViewController(BusPolicySettingViewController busPolicySettingViewController) {
        this.busPolicySettingViewController = busPolicySettingViewController;
    }

    /**
     * Replaces the transit list with the no-route panel. The empty click listener keeps taps from
     * reaching the views underneath.
     */
    private void displayRouteFail() {
        if (lv_bus != null) {
            lv_bus.setVisibility(View.GONE);
        }
        if (ll_bus_header != null) {
            ll_bus_header.setVisibility(View.GONE);
        }
        if (routineFail != null) {
            routineFail.setVisibility(View.VISIBLE);
            routineFail.setClickable(true);
            ImageView iv_no_gongjiao_result = (ImageView) routineFail.findViewById(R.id.iv_no_routine_result);
            TextView tv_no_gongjiao_hint = (TextView) routineFail.findViewById(R.id.tv_no_solution);
            TextView tv_choose_other = (TextView) routineFail.findViewById(R.id.tv_choose_other);
            iv_no_gongjiao_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
            tv_no_gongjiao_hint.setText("抱歉，没有找到合适路线");
            tv_choose_other.setText("请试试其他出行方式");
            // 拦截点击，避免穿透到下层视图
            routineFail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

	/**
	 * Renders one transit answer by type. "train" and "plane" fill their summary rows; any other
	 * type fills the bus list. A null train result hides the train, bus and policy rows, while a
	 * null plane result hides only the plane row. Train and plane summarise only their first
	 * route, in up to three rows: local legs before the first long-distance leg, the long-distance
	 * legs, and local legs from that leg on.
	 */
	private void refreshBusResult(QHTransitRouteResult transitRouteResult, String type) {
		LogUtils.d("RoutineResultFragment refreshBusResult ");
		// The transit panel stays hidden while another mode is selected, but the rows below are
		// still filled.
		if(currentRouteType != R.id.rb_gongjiao) {
			ll_bus_routine_result.setVisibility(View.GONE);
		}

		// No result for the train or plane section: hide it
		if(transitRouteResult == null && TextUtils.equals("train",type)) {
			rl_train_routine.setVisibility(View.GONE);
			rl_bus_routine.setVisibility(View.GONE);
			rg_setting.setVisibility(View.GONE);
			return;
		}else if(transitRouteResult == null && TextUtils.equals("plane",type)) {
			rl_plain_routine.setVisibility(View.GONE);
			return;
		}

		//显示路线部分
		if (TextUtils.equals("train",type)) {
			rl_train_routine.setVisibility(View.VISIBLE);
			final List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
			if (routeList == null || routeList.size() == 0) {
				rl_train_routine.setVisibility(View.GONE);
				return;
			}
			// With more than one route, "see more (about N plans)" opens the city-to-city list for
			// this result at tab 0; the plane branch uses tab 1.
			if (routeList.size() > 1) {
				tv_more_line.setVisibility(View.VISIBLE);
				iv_more_arrow.setVisibility(View.VISIBLE);
				tv_more_line.setText(String.format("查看更多(约%s条方案)", "" + routeList.size()));
				tv_more_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapManager.go2CityToCity(RoutineResultFragment.class.getSimpleName(), transitRouteResult, 0);
					}
				});
			} else {
				tv_more_line.setVisibility(View.GONE);
				iv_more_arrow.setVisibility(View.GONE);
			}
			if (routeList.size() == 1) {
				QHTransitRoute publicRoute = routeList.get(0);
				if (publicRoute.getDistance() == publicRoute.getWalkDistance()) {
					rl_train_routine.setVisibility(View.GONE);
				}
			}
			if (routeList.size() >= 1) {
				rl_train_routine.setVisibility(View.VISIBLE);
				final QHTransitRoute transitRoute = routeList.get(0);
				// Tapping the train summary opens the detail page for the first route.
				ll_bus_group.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapManager.go2cityCrossDetail(transitRoute);
					}
				});
				List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
				String timeDesc = String.format("%s", MapUtil.getTimeStr2(transitRoute.getTravelTime()));
				tv_travel_time.setText(timeDesc);
				StringBuilder string = new StringBuilder();
				StringBuilder middle = new StringBuilder();
				StringBuilder middle3 = new StringBuilder();
				// temp ends up as the index of the first train segment, or stays 0 when there is
				// none. The loop stops at that train, so the first row holds only the local legs
				// before it.
				int temp = 0;
				// Segments before the first train
				for (int i = 0; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("火车".equals(transitType)) {
							temp = i ;
							LogUtils.d("RoutineResultFragment" + " transitItem.temp = " + temp);
							break;
						} else if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("轮渡".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				// The last arrow is dropped and every other arrow is wrapped in grey HTML, so
				// "A→B→" shows as "A → B" with grey arrows.
				if (!TextUtils.isEmpty(string.toString()) && string.toString().endsWith("→")) {
					String busString = string.toString().substring(0, string.toString().length() - 1);
					busString = busString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_middle.setText(Html.fromHtml(busString));
					ll_train_routine.setVisibility(View.VISIBLE);
				} else {
					ll_train_routine.setVisibility(View.GONE);
				}

				// The train row is filled only when temp is at least 1. It appends every train
				// segment from temp onward, with full names.
				for (int i = temp; i < segmentList.size()&& temp - 1 >= 0; i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("火车".equals(transitType)) {
							middle.append(transitItem.getName());
							middle.append("→");
							tv_middle2.setText(middle.toString());
						}
					}
				}

				if (!TextUtils.isEmpty(middle.toString()) && middle.toString().endsWith("→")) {
					String busString = middle.toString().substring(0, middle.toString().length() - 1);
					busString = busString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_middle2.setText(Html.fromHtml(busString));
					ll_train_routine2.setVisibility(View.VISIBLE);
				} else {
					ll_train_routine2.setVisibility(View.GONE);
				}

				// Collects local legs from index temp to the end for the third row, using the same
				// name cutting and arrows as the first row.
				for (int i = temp; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						}else if ("轮渡".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				if (!TextUtils.isEmpty(middle3.toString()) && middle3.toString().endsWith("→")) {
					String busString = middle3.toString().substring(0, middle3.toString().length() - 1);
					busString = busString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_middle3.setText(Html.fromHtml(busString));
					ll_train_routine3.setVisibility(View.VISIBLE);
				} else {
					ll_train_routine3.setVisibility(View.GONE);
				}
			}
		} else if (TextUtils.equals("plane",type)) {
			// Same three-row layout as the train branch, keyed on the plane transit type, opening
			// the city-to-city list at index 1 and the plane time view.
			rl_plain_routine.setVisibility(View.VISIBLE);
			final List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
			LogUtils.d("RoutineResultFragment" + " plane routeList.size() " + (routeList == null ? 0 : routeList.size()));
			if (routeList == null || routeList.size() == 0) {
				rl_plain_routine.setVisibility(View.GONE);
				return;
			}
			if (routeList.size() > 1) {
				tv_more_plain.setVisibility(View.VISIBLE);
				iv_more_plain_arrow.setVisibility(View.VISIBLE);
				tv_more_plain.setText(String.format("查看更多(约%s条方案)", "" + routeList.size()));
				tv_more_plain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapManager.go2CityToCity(RoutineResultFragment.class.getSimpleName(), transitRouteResult, 1);
					}
				});
			} else {
				tv_more_plain.setVisibility(View.GONE);
				iv_more_plain_arrow.setVisibility(View.GONE);
			}
			if (routeList.size() == 1) {
				QHTransitRoute publicRoute = routeList.get(0);
				if (publicRoute.getDistance() == publicRoute.getWalkDistance()) {
					rl_plain_routine.setVisibility(View.GONE);
				}
			}
			if (routeList.size() >= 1) {
				rl_plain_routine.setVisibility(View.VISIBLE);
				final QHTransitRoute transitRoute = routeList.get(0);
				ll_plain_group.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapManager.go2cityCrossDetail(transitRoute);
					}
				});
				List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
				String timeDesc = String.format("%s", MapUtil.getTimeStr2(transitRoute.getTravelTime()));
				tv_plane_time.setText(timeDesc);
				StringBuilder string = new StringBuilder();
				StringBuilder middle = new StringBuilder();
				StringBuilder middle3 = new StringBuilder();
				int temp = 0;
				// Segments before the first flight
				for (int i = 0; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " plain transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("飞机".equals(transitType)) {
							temp = i;
							break;
						} else if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("轮渡".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				if (!TextUtils.isEmpty(string.toString()) && string.toString().endsWith("→")) {
					String plainString = string.toString().substring(0, string.toString().length() - 1);
					plainString = plainString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_plain_middle.setText(Html.fromHtml(plainString));
					ll_plain_routine.setVisibility(View.VISIBLE);
				} else {
					ll_plain_routine.setVisibility(View.GONE);
				}
				// The flight row needs temp of at least 1 and lists every flight segment from
				// there on.
				for (int i = temp; i < segmentList.size() && temp - 1 >= 0; i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("飞机".equals(transitType)) {
							middle.append(transitItem.getName());
							middle.append("→");
						}
					}
				}
				if (!TextUtils.isEmpty(middle.toString()) && middle.toString().endsWith("→")) {
					String plainString = middle.toString().substring(0, middle.toString().length() - 1);
					plainString = plainString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_plain_middle2.setText(Html.fromHtml(plainString));
					ll_plain_routine2.setVisibility(View.VISIBLE);
				} else {
					ll_plain_routine2.setVisibility(View.GONE);
				}

				// Local legs from the flight index to the end form the third plane row.
				for (int i = temp; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " plain transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						}else if ("轮渡".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				if (!TextUtils.isEmpty(middle3.toString()) && middle3.toString().endsWith("→")) {
					String plainString = middle3.toString().substring(0, middle3.toString().length() - 1);
					plainString = plainString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_plain_middle3.setText(Html.fromHtml(plainString));
					ll_plain_routine3.setVisibility(View.VISIBLE);
				} else {
					ll_plain_routine3.setVisibility(View.GONE);
				}
			}
		} else {
			//公交部分
			LogUtils.d("fragment bus result start ");
			rl_bus_routine.setVisibility(View.VISIBLE);
			v_padding.setVisibility(View.VISIBLE);
			// The bus policy settings row appears only for same-city trips or trips under 25 km.
			if (MapUtil.isSameCity(start_poi, end_poi) || distance < 25000){
				rg_setting.setVisibility(View.VISIBLE);
			}
			lv_bus.setVisibility(View.VISIBLE);

			if (transitRouteResult != null) {
				final List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
				if (routeList == null || routeList.size() == 0) {
					displayRouteFail();
				} else {
					// A single route that is walking only counts as no route
					if (routeList.size() == 1) {
						QHTransitRoute publicRoute = routeList.get(0);
						if (publicRoute.getDistance() == publicRoute.getWalkDistance()) {
							displayRouteFail();
							return;
						}
					}
					LogUtils.d("fragment routeList.size() " + routeList.size());
					// More than three routes show the header and a "see more" link that opens the
					// full transit result page.
					if (routeList.size() > 3) {
						ll_bus_header.setVisibility(View.VISIBLE);
						tv_more_bus.setVisibility(View.VISIBLE);
						iv_more_bus_arrow.setVisibility(View.VISIBLE);
						tv_more_bus.setText(String.format("查看更多(约%s条方案)", "" + routeList.size()));
						tv_more_bus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mapManager.go2BusRoutineResultDetail(RoutineResultFragment.class.getSimpleName(), transitRouteResult);
							}
						});
					} else {
						tv_more_bus.setVisibility(View.GONE);
						iv_more_bus_arrow.setVisibility(View.GONE);
					}
					if (routineFail != null)
						routineFail.setVisibility(View.GONE);
					List<QHTransitRoute> subRouteList = routeList;

					// Same city or short trip: the full list, no header and 5 dp dividers.
					// Otherwise the list is cut to its first 3 routes below the header, with 1 px
					// dividers.
					if(MapUtil.isSameCity(start_poi, end_poi) || distance < 25000){
						ll_bus_header.setVisibility(View.GONE);
						lv_bus.setDividerHeight(DisplayUtils.dp2px(5));
					}else {
						if(routeList.size() > 3) {
							subRouteList = subRouteList.subList(0, 3);
						}
						LogUtils.d("fragment null != ll_bus_header " + (null != ll_bus_header));
						ll_bus_header.setVisibility(View.VISIBLE);
						lv_bus.setDividerHeight(1);
						LogUtils.d("fragment ll_bus_header " + ll_bus_header.isShown());
					}

					BusListAdapter busListAdapter = new BusListAdapter();
					busListAdapter.setRouteList(subRouteList);

					if (MapUtil.isSameCity(start_poi, end_poi) || distance < 25000){
						// The fare is truncated to an int; for example 35.8 shows as 35, with only
						// the digits coloured. A non-zero fare replaces any old footer with a new
						// one, and zero removes it.
						int iCost = (int) transitRouteResult.getTaxiCost();
						String costStr = String.valueOf(iCost);
						if (!costStr.equalsIgnoreCase("NaN") && iCost != 0) {
							String text = "打车约" + costStr + "元";
							SpannableString spanableInfo = new SpannableString(text);
							ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF9600);
							spanableInfo.setSpan(span, text.indexOf(costStr), text.indexOf(costStr) + costStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							if (taxiPriceFooter != null) {
								lv_bus.removeFooterView(taxiPriceFooter);
								taxiPriceFooter = null;
							}

							taxiPriceFooter = getTaxiPriceFooter(lv_bus);
							TextView tv_taxi_price = (TextView) (taxiPriceFooter.findViewById(R.id.taxi_price));
							tv_taxi_price.setText(spanableInfo);

							lv_bus.addFooterView(taxiPriceFooter);
						} else {
							if (taxiPriceFooter != null){
								lv_bus.removeFooterView(taxiPriceFooter);
								taxiPriceFooter = null;
							}
						}
					}
					// The footer is added before setAdapter, which older Android releases require
					// for footers.
					lv_bus.setAdapter(busListAdapter);
					// Fixes the list height to fit every row so no route is hidden behind list
					// scrolling.
					setMeasureListViewHeight(lv_bus);
				}
			}
		}
	}

    // 起终点距离小于该值时切换为步行
    private static final int MIN_ROUTE_DISTANCE = 400;


    /**
     * 获取listview 的固有高度
     */
    public void setMeasureListViewHeight(ListView listView) {
        // Height that shows every item at once, computed by ListViewUtils.
        int totalHeight = ListViewUtils.measureListViewHeightIfFitAllItems(listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * listview 的展开的总高
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Adds up each row's unconstrained measured height plus one divider between each pair of
        // rows; for example, three 100 px rows with 5 px dividers give 310 px. With no adapter the
        // height is left unchanged.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Inflates a fresh footer on each call. Clicks on its taxi container go to this fragment's
     * onClick.
     */
    private View getTaxiPriceFooter(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View header = inflater.inflate(R.layout.taxi_footer, null);
        header.findViewById(R.id.taxi_didi_container).setOnClickListener(this);
        return header;
    }

    private void onQidianClicked() {
        if (mapManager != null) {
            // Opens search with code 21, and the place picked there comes back through setPoiInfo
            // as the start.
            mapManager.go2SearchOftenWithHint("请输入起点", null, "RoutineResultFragment", 21, 0);
        }
    }

    private void onZhongdianClicked() {
        if (mapManager != null) {
            // Opens search with code 22, and the chosen place returns as the end.
            mapManager.go2SearchOftenWithHint("请输入终点", null, "RoutineResultFragment", 22, 0);
        }
    }

    private void setStartEndPoi(){
        // Pushes the current ends into the pass-point dialog. Callers must already hold a non-null
        // dialog.
        if (end_poi!=null){
            addPassPointDialog.setEndPoi(end_poi);
        }
        if (start_poi!=null){
            addPassPointDialog.setStartPoi(start_poi);
        }
    }

    /**
     * 起点重复
     */
    private boolean startDuplicate(SearchResult.PoiInfo poiInfo){
        // Coordinates are compared after truncating them to 3 decimals, so 116.3978 and 116.3971
        // both become 116397 and count as the same place. A clash with a pass point toasts and
        // reopens the pass-point dialog; a clash with the end only toasts. Returning true stops
        // setPoiInfo.
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {// 起点不能与经途点相同
            if (((int) (passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && ((int) (passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (end_poi != null) { // 起点不能与终点相同
            if (((int) (end_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (end_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "起点与终点不能相同");
                return true;
            }
        }
        return false;
    }

    /**
     *     终点重复
     */
    private boolean endDuplicate(SearchResult.PoiInfo poiInfo){
        // Mirror of startDuplicate for a new end: it checks the pass points, reopening the dialog
        // on a clash, and then the start.
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {// 终点不能与经途点相同
            if (((int) (passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && ((int) (passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (start_poi != null) { // 终点不能与起点相同
            if (((int) (start_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (start_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "起点与终点不能相同");
                return true;
            }
        }
        return false;
    }

    /**
     * 经途点重复判断
     */
    private boolean passPointsDuplicate(SearchResult.PoiInfo poiInfo){
        // A new pass point must differ from the other pass points, the end and the start, using
        // the same 3-decimal comparison. Any clash toasts and reopens the dialog.
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {// 途经点不能重复
            if (((int) (passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && ((int) (passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (end_poi != null) { // 途经点不能与终点相同
            if (((int) (end_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (end_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (start_poi != null) { // 途经点不能与起点相同
            if (((int) (start_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (start_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }

        return false;
    }


    public void setPoiInfo(SearchResult.PoiInfo poiInfo, int type) {
        // Applies a place chosen elsewhere, by type: 21 start, 22 end, 23 pass point. Starts and
        // ends go into the static fields and RoutineFragment. For driving, a hidden pass-point
        // dialog is reopened; otherwise check is set so that onResume plans. Pass points go into
        // the dialog's lists, up to three. isReplanBus is set so that the transit view plans
        // afresh.
        isReplanBus = true;
        // An x or y of 0 means there is no coordinate. The address of the map centre is then
        // resolved on a worker thread, and mHandler sets that place as message 2 with this type.
        if (poiInfo.x == 0 || poiInfo.y == 0) {
            // 坐标无效时按屏幕中心反查地址
            showProgress();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Point screen_center = new Point(DisplayUtils.screenWidth() / 2, DisplayUtils.screenWidth() / 2);
                    LatLng geoPoint = mapManager.getMapMediator().getScreenCoor(screen_center);
                    Geocoder geocoder = new Geocoder(null);
                    MapUtil.initGeoSignature(mContext.getApplicationContext());
                    RegeocodeResult results = geocoder.getResultFromLocation(geoPoint.latitude, geoPoint.longitude);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = type;
                    msg.obj = results;
                    mHandler.sendMessage(msg);
                }
            });
            thread.start();
            return;
        }
        poiInfo.name.replaceAll("\n", "");
        if (type == 21) {
            if (startDuplicate(poiInfo)){
                return;
            }

            // The static field is set before RoutineFragment, so both hold the same object.
            RoutineResultFragment.start_poi = poiInfo;

            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                routineFragment.setStartPoi(start_poi);
            }

            if (tv_start != null) {
                refreshStartPoiTv();
            }
            // For driving, a pass-point dialog that exists but is hidden is shown again with the
            // new ends and rebuilt rows, and the plan waits for the user. With no dialog, or one
            // already showing, check is set for onResume.
            if (currentRouteType == R.id.rb_jiache) {
                if (addPassPointDialog!=null && !addPassPointDialog.isShowing()){
                    addPassPointDialog.show();
                    setStartEndPoi();
                    addPassPointDialog.resetPassPointViewItem();
                } else {
                    LogUtils.d("fragment isResume 0 =  check = " + check );
                    check = true;
                }
            } else {
                check = true;
            }
        } else if (type == 22) {
            if (endDuplicate(poiInfo)){
                return;
            }
            RoutineResultFragment.end_poi = poiInfo;

            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                routineFragment.setEndPoi(end_poi);
            }
            if (tv_end != null) {
                refreshEndPoiTv();
            }
            if (currentRouteType == R.id.rb_jiache) {
                if (addPassPointDialog!=null && !addPassPointDialog.isShowing()){
                    addPassPointDialog.show();
                    setStartEndPoi();
                    addPassPointDialog.resetPassPointViewItem();
                } else {
                    LogUtils.d("fragment isResume 1 =  check = " + check );

                    check = true;
                }
            } else {
                check = true;
            }
        } else if (type == 23 && poiInfo != null) {
            if (passPointsDuplicate(poiInfo)){
                return;
            }

            // The first pass point creates the static dialog with the current ends. Its back
            // listener only dismisses it, so the instance stays for later reuse.
            if (RoutineResultFragment.addPassPointDialog == null) {

                RoutineResultFragment.addPassPointDialog = new AddRoutinePassPointsDialog(getActivity(), start_poi, end_poi, mapManager, "RoutineResultFragment");
                RoutineResultFragment.addPassPointDialog.setOnBackListener(new AddRoutinePassPointsDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        addPassPointDialog.dismiss();
                    }
                });

                addPassPointsPoiInfo(poiInfo);
                addPassPointNameList(poiInfo.name);

                RoutineResultFragment.addPassPointDialog.resetPassPointViewItem();
                RoutineResultFragment.addPassPointDialog.show();


            } else {
                try {
                    if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                        addPassPointDialog.show();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (addPassPointDialog!=null){
                    if (end_poi!=null){
                        addPassPointDialog.setEndPoi(end_poi);
                    }
                    if (start_poi!=null){
                        addPassPointDialog.setStartPoi(start_poi);
                    }
                }

                // tempPoiInfo set means the dialog is editing an existing entry, so that entry is
                // replaced and nothing is added.
                if (addPassPointDialog != null && AddRoutinePassPointsDialog.tempPoiInfo != null) {
                    addPassPointDialog.modifyPassPointItem(poiInfo);
                    return;
                } else {
                    // Cap of three: the add button hides and nothing is added.
                    if (passPointsPoiInfo.size() == 3) {// 途经点最多3个
                        ToastUtils.show(mContext, "最多设置3个途经点");
                        if (addPassPointDialog!=null && !addPassPointDialog.isShowing()){
                            addPassPointDialog.show();
                            setStartEndPoi();
                        }
                        btnAddPassPoint.setVisibility(View.GONE);
                        return;
                    }

                    // 经途点添加
                    if(addPassPointDialog!=null){
                        addPassPointsPoiInfo(poiInfo);
                        addPassPointNameList(poiInfo.name);

                        addPassPointDialog.resetPassPointViewItem();
                    }
                }



            }

        }
        // Refreshes the pass-point row for every path that reaches the end of the method, so the
        // header matches the lists.
        setPassPointsContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("fragment onResume + check = " + check );
        // A place that arrived while this screen was hidden is planned now.
        if (check) {
            preChaxunClicked();
            check = false;
        }

        // The mode is reloaded from the "routetype" setting, which onRouteTypeChanged writes, so a
        // change made on another screen applies here.
        int roottype = SettingManager.getInstance().getInt("routetype", 1);
        currentRouteType = MapUtil.getRouteUIID(roottype);
        if (currentRouteType == R.id.rb_jiache) { // 驾车途径点字体
        	setPassPointsContent();
        } else {// 设置经途点不显示
            if (rl_pass_points != null){
            	rl_pass_points.setVisibility(View.GONE);
            }
            if (v_margin != null) {
                v_margin.setVisibility(View.VISIBLE);
            }
            setTextSize15();
        }

        //更新里程牌
        resetMilestoneMarkers();

		// Coming back from the fly-navi page cancels a pending radar check and replans driving,
		// then clears the page flag.
		if (mapManager.getMapMediator().getFromFlyNaviPage()){
			handler.removeMessages(GO_TO_FLY_NAVI);
			refreshRoutineDrive();
			mapManager.getMapMediator().setFromFlyNaviPage(false);
		}
        setUserVisibleHint(true);
    }

    /**
     * 起终点都已设置时发起查询
     */
    public void preChaxunClicked() {

        // Runs only when both ends exist. The query is posted to the current thread's looper so it
        // runs after the present callback returns, and then any validation code is toasted.
        if (start_poi != null && end_poi != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    int valid = onChaxunClicked(start_poi, end_poi);
                    showError(valid);

                }
            });
        }

    }

    public void showError(int valid) {
        // Codes 1 to 5 from onChaxunClicked toast a message. 0, 6 (no network) and -1 (no
        // mapManager) show nothing here.
        if (valid == 1) {
            ToastUtils.show(mContext, "请设置起点");
        } else if (valid == 2) {
            ToastUtils.show(mContext, "请设置终点");
        } else if (valid == 3) {
            ToastUtils.show(mContext, "起终点相同");
        } else if (valid == 4) {
            ToastUtils.show(mContext, "无效的起点");
        } else if (valid == 5) {
            ToastUtils.show(mContext, "无效的终点");
        }
    }

    /**
     * 查询按钮响应
     */
    public int onChaxunClicked(SearchResult.PoiInfo start_poi, SearchResult.PoiInfo end_poi) {
        // Validates the ends and queues a plan, returning a code for showError. Order of checks:
        // network (6), missing start (1) or end (2), the same place by name or by exact
        // coordinates (3), then a zero coordinate on the start (4) or end (5). A walk over 2 km
        // switches to driving, and any other mode under 400 m switches to walking. The radio
        // switch runs onCheckedChanged at once, which starts its own plan and updates
        // currentRouteType before chaxunHandler runs.
        LogUtils.d("fragment start_poi = " + start_poi.name + " end_poi = " + end_poi.name);
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return 6;
        }

        if (start_poi == null) {
            return 1;
        }

        if (end_poi == null) {
            return 2;
        }

        if (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name)) {
            return 3;
        }
        if (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name)) {
            return 3;
        }

        if (start_poi.x == end_poi.x && start_poi.y == end_poi.y) {
            return 3;
        }
        if (start_poi.x == 0 || start_poi.y == 0) {
            return 4;
        }
        if (end_poi.x == 0 || end_poi.y == 0) {
            return 5;
        }
        if (mapManager != null) {
            if (currentRouteType == R.id.rb_buxing) {
                float[] result1 = new float[3];
                // distanceBetween takes latitude first, so y is latitude and x is longitude. The
                // first array slot is metres; for example, a 2500 m walk turns into driving.
                Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result1);
                if (result1[0] > 2000) {
                    ((RadioButton) rg_routine_type.findViewById(R.id.rb_jiache)).setChecked(true);
                    setPassPointsContent();
                }
            } else {
                float[] result = new float[3];
                Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
                // With any non-walking type, start and end closer than MIN_ROUTE_DISTANCE (400 metres)
                // switch to walking, and the pass-point row is hidden because pass points are
                // shown only for driving.
                if (result[0] < MIN_ROUTE_DISTANCE) {
                    ((RadioButton) rg_routine_type.findViewById(R.id.rb_buxing)).setChecked(true);
                    rl_pass_points.setVisibility(View.GONE);
                    ToastUtils.show(mContext, R.string.busswitch2walk);
                }
            }

            // Sent as a message so the plan runs after the radio change has been applied.
            Message msg = Message.obtain();
            msg.what = 0;
            chaxunHandler.sendMessage(msg);
        } else {
            return -1;
        }
        return 0;
    } // 用于保存所有途经点名称

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Builds the screen and ties every controller to the map mediator. The ends come from
        // RoutineFragment, and the mode comes from the "routetype" setting. Routes the mediator
        // already holds are redrawn, or else the failure panel shows. On a first entry from
        // certain screens, driving, walking and cycling plan at once.
        RelativeLayout parent = (RelativeLayout) inflater.inflate(
                R.layout.fragment_routine_pass_point_result, null);
        // Saved statically so that static helpers and worker threads can reach the activity.
        mContext = getActivity();
        RoutineFragment fragment = (RoutineFragment) ((FragmentActivity) mContext)
                .getSupportFragmentManager().findFragmentByTag(
                        "RoutineFragment");
        if (fragment != null) {
            start_poi = fragment.getStartPoi();
            if (start_poi != null) {
                from = new LatLng(start_poi.y, start_poi.x);
            }

            end_poi = fragment.getEndPoi();
            if (end_poi != null) {
                to = new LatLng(end_poi.y, end_poi.x);
            }
        }

        View tint_view = parent.findViewById(R.id.tint_view);
        // Colours the status bar, uses dark status icons, and pushes tint_view below the bar.
        ImmersionBar.with(this).statusBarColor(R.color.default_map_margin_color)
                .statusBarDarkFont(true).titleBarMarginTop(tint_view).init();

        tv_start = (TextView) parent.findViewById(R.id.tv_qidian);
        tv_start.setOnClickListener(this);

        tv_end = (TextView) parent.findViewById(R.id.tv_zhongdian);
        tv_end.setOnClickListener(this);

        rl_pass_points = (RelativeLayout) parent.findViewById(R.id.rl_pass_points);
        tv_pass_points = (TextView) parent.findViewById(R.id.tv_pass_points);
        rl_pass_points.setOnClickListener(this);
        v_margin = parent.findViewById(R.id.v_margin);

        if (start_poi != null) {
            tv_start.setText(start_poi.name);
        }

        if (end_poi != null) {
            tv_end.setText(end_poi.name);
        }

        huhuan = (ImageView) parent.findViewById(R.id.iv_huhuan);
        huhuan.setOnClickListener(this);

        btnAddPassPoint = (ImageButton) parent.findViewById(R.id.ibtn_add_pass_point);
        btnAddPassPoint.setOnClickListener(this);

        rg_routine_type = (RadioGroup) parent
                .findViewById(R.id.rg_routine_type);
        rg_routine_type.setOnCheckedChangeListener(this);

        pass_points_header = (RelativeLayout) parent.findViewById(R.id.pass_points_header);
        pass_points_header.setOnClickListener(null);

        int traModeID = SettingManager.getInstance().getInt("routetype", 1);
        currentRouteType = MapUtil.getRouteUIID(traModeID);

        if (currentRouteType == R.id.rb_jiache){
            showOrHideAddPassPointBtn();
        }else{
            btnAddPassPoint.setVisibility(View.GONE);
        }

        if (isSelectPoi) {
            // The parking panel's close button only fades the panel out; the parking markers stay.
            fl_parking = parent.findViewById(R.id.fl_parking);
            View right_close_parking = parent
                    .findViewById(R.id.right_close_parking);
            right_close_parking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimUtils.animateAlphaClose(fl_parking);
                }
            });
        }

        left_limits_number = parent.findViewById(R.id.left_limits_number);
        tv_limits_text0 = (TextView) parent.findViewById(R.id.tv_limits_text0);
        tv_limits_text1 = (TextView) parent.findViewById(R.id.tv_limits_text1);
        tv_limits_text2 = (TextView) parent.findViewById(R.id.tv_limits_text2);
        tv_limits_text3 = (TextView) parent.findViewById(R.id.tv_limits_text3);

        car_refer = (ImageView) parent.findViewById(R.id.car_refer);
        // The car-policy controller reports confirmation to onConfirm, which rebuilds waypoints
        // and replans driving.
        carReferPolicyController = new CarReferPolicyController();
        carReferPolicyController.setMainView(car_refer);
        carReferPolicyController.setMediator(mapManager.getMapMediator());
        carReferPolicyController
                .setCarReferPolicyOnConfirmLister(RoutineResultFragment.this);

        shareView = (TextView) parent.findViewById(R.id.shareView);
        shareController = new ShareController();
        shareController.setMainView(shareView);

        traffic = (ImageView) parent.findViewById(R.id.traffic);
        // The traffic toggle exists only for the map modes.
        if (currentRouteType == R.id.rb_jiache
                || currentRouteType == R.id.rb_buxing
                || currentRouteType == R.id.rb_qixing) {
            traffic.setVisibility(View.VISIBLE);
        } else {
            traffic.setVisibility(View.GONE);
        }

        RadioButton rb_route_type = (RadioButton) parent
                .findViewById(currentRouteType);
        // Checking the button fires onCheckedChanged only if its state changes. Because
        // currentRouteType already matches, that call just toggles panels and requests limits,
        // without replanning.
        rb_route_type.setChecked(true);

        if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_gongjiao || currentRouteType == R.id.rb_qixing) {
            rl_pass_points.setVisibility(View.GONE);
        }

        parent.findViewById(R.id.routine_back).setOnClickListener(this);

        MapMediator mediator = mapManager.getMapMediator();

        ImageView location = (ImageView) parent.findViewById(R.id.location);
        // Each controller gets its tag, mediator and view before it is handed to the mediator.
        locationController = new LocationController();
        locationController.setTag("RoutineResultFragment");
        locationController.setPageState(1);
        locationController.setMediator(mediator);
        locationController.setMainView(location);
        mediator.setLocationController(locationController);
        TrafficController trafficController = new TrafficController();
        trafficController.setTag("RoutineResultFragment");
        trafficController.setMediator(mediator);
        trafficController.setMainView(traffic);
        mediator.setTraffic(trafficController);
        mediator.enable3D(false); // 路径展示时默认为二维视图
        mediator.registOnCameraChangeListener(this);

        routineFail = (RelativeLayout) parent.findViewById(R.id.routine_fail);
        // 驾车失败layout
        routine_panel_failed_container = (RelativeLayout) parent
                .findViewById(R.id.routine_panel_failed_container);
        routine_panel_failed_container.setVisibility(View.GONE);
        iv_no_car_or_walk_result = (ImageView) parent
                .findViewById(R.id.iv_no_car_or_walk_result);
        tv_no_solution_hint = (TextView) parent
                .findViewById(R.id.tv_no_solution_hint);

        // Reused across view recreation; only its mediator and panel view are set again.
        if (routineResultController == null) {
            routineResultController = new RoutineResultController();

        }
        routineResultController.setMediator(mediator);
        routine_panel_container = ((RelativeLayout) parent
                .findViewById(R.id.routine_panel_container));
        routineResultController.setMainView(routine_panel_container);

        // Routes the mediator already holds are drawn into the panel when this is not the first
        // entry or routine_result was passed. The panel height is kept for framing.
        if (!isFirstComing || getArguments().getBoolean("routine_result")) {
            QHRouteInfo[] infos = mediator.getRoutInfos();
            if (infos != null && infos.length != 0) {
                if (currentRouteType == R.id.rb_qixing) {
                    bottomPanelHeight = routineResultController
                            .displayRoutineInfos(QHNavi.kTravelByBike);
                } else if (currentRouteType == R.id.rb_buxing) {
                    bottomPanelHeight = routineResultController
                            .displayRoutineInfos(QHNavi.kTravelByWalking);
                } else if (currentRouteType == R.id.rb_jiache) {
                    bottomPanelHeight = routineResultController
                            .displayRoutineInfos(QHNavi.kTravelByCar);
                }
                // Frames the routes now and again 200 ms later through handler.
                seeWholeRoutine();
                handler.sendEmptyMessageDelayed(SEE_WHOLE_ROUTINE, 200);
            }
        } else {
            // -1 matches no known code, so the map modes show the retry panel and transit shows
            // the network message. A later plan success hides it.
            showFailContent(-1);
        }
        mediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);

        Point compassPoint;
        // The compass sits 7 dp from the left and 130 dp down; from KitKat on the status bar
        // height is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            compassPoint = new Point(DisplayUtils.toPixel(7),
                    DisplayUtils.toPixel(130));
        } else {
            compassPoint = new Point(DisplayUtils.toPixel(7),
                    DisplayUtils.toPixel(130)
                            + DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()));
        }
        mediator.getMapViewController().getMapViewConfiguration().compassCoor = compassPoint;
        mediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = true;
        mediator.getMapViewController().initCompassWhenEnterNewPage();
        // Asks for a location if the mediator has no current position yet.
        if (mediator.getMyPoi() == null) {
            mediator.requestLocation();
        }

        zoom_tool = (LinearLayout) parent.findViewById(R.id.zoom_tool);
        if (zoomController == null) {
            zoomController = new ZoomController();
        }
        zoomController.setTag("RoutineResultFragment");
        zoomController.setMediator(mediator);
        zoomController.setMainView(zoom_tool);
        mediator.setZoom(zoomController);
        zoomController.setIconHide();

        // These three map listeners are removed in onDestroyView.
        mediator.registOnMapClickListener(this);
        mediator.registOnMarkerListener(this);
        mediator.registOnMapLongClickListener(this);

        View refresh_routine = parent.findViewById(R.id.routine_refresh);
        refresh_routine.setOnClickListener(this);

        left_bottom_buttons = parent.findViewById(R.id.left_bottom_buttons);
        // Layout moves of the lower-left buttons reach onLayoutChange.
        left_bottom_buttons.addOnLayoutChangeListener(this);

        initBus(parent);

        // 添加途经点过程中回到本页面时，重新显示途经点对话框
        LogUtils.d("RoutineResultFragment addBtnClickFlag = " + addingPassPointsFlag + " null != addPassPointDialog " + (null != addPassPointDialog));
        if (addingPassPointsFlag && currentRouteType == R.id.rb_jiache) {
            if (passPointsNameList.size() > 0 && null != addPassPointDialog && !addPassPointDialog.isShowing()) { // 途经点列表存在
                addPassPointDialog.show();
                setStartEndPoi();
                addPassPointDialog.resetPassPointViewItem();
            }
        }

        if (currentRouteType == R.id.rb_jiache) {

            String method = getArguments().getString("fromTag");

            LogUtils.d("RoutineResultFragment isFirstComing = " + isFirstComing);
            LogUtils.d("RoutineResultFragment getArguments() getString() = " + method);
            LogUtils.d("RoutineResultFragment null != addPassPointDialog = " + (null != addPassPointDialog && addPassPointDialog.isShowing()));
            LogUtils.d("RoutineResultFragment addBtnClickFlag = " + addingPassPointsFlag);
            // Driving plans at once only on the first entry, only when no pass point is being
            // added, and only when fromTag is one of the listed source screens. It hides the old
            // pass-point markers first, because routineDrive rebuilds them.
            if (!addingPassPointsFlag && isFirstComing) {
                if (TextUtils.equals(method, "html5")
                        || TextUtils.equals(method, "MapFragment")
                        || TextUtils.equals(method, "ClickAndDetailFragment")
                        || TextUtils.equals(method, "PoiListChooserFragment")
                        || TextUtils.equals(method, "PoiOnMapFragment")
                        || TextUtils.equals(method, "SearchOftenFragment")
                        || TextUtils.equals(method, "SearchResultFragment")
                        || TextUtils.equals(method, "MapPoiListFragment")
                        || TextUtils.equals(method, "PoiListSearchFragment")
                        || TextUtils.equals(method, "BusLineCollapsedFragment")
                        || TextUtils.equals(method, "OftenAddressFragment")
                        || TextUtils.equals(method, "OftenPlaceFragment")
                        || TextUtils.equals(method, "FavoritesFragment")
                        || TextUtils.equals(method, "ParkingHistoryFragment")
                        || TextUtils.equals(method, "BusLineMapFragment")) {
                    hideAllPassPointsMarkers();
                    routineDrive();
                }

            }
        }

        if (currentRouteType == R.id.rb_buxing) {

            String method = getArguments().getString("fromTag");

            LogUtils.d("RoutineResultFragment getArguments() getString() rb_buxing = " + method);
            LogUtils.d("RoutineResultFragment null != addPassPointDialog rb_buxing = " + (null != addPassPointDialog && addPassPointDialog.isShowing()));
            LogUtils.d("RoutineResultFragment addBtnClickFlag rb_buxing = " + addingPassPointsFlag);

            LogUtils.d("RoutineResultFragment addBtnClickFlag" + isFirstComing + "isFirstComing = " + isFirstComing);

            // Walking plans at once on the first entry from the listed screens. Unlike driving,
            // there is no pass-point condition and no "html5" source.
            if (isFirstComing) {
                if (TextUtils.equals(method, "MapFragment")
                        || TextUtils.equals(method, "ClickAndDetailFragment")
                        || TextUtils.equals(method, "PoiListChooserFragment")
                        || TextUtils.equals(method, "PoiOnMapFragment")
                        || TextUtils.equals(method, "SearchOftenFragment")
                        || TextUtils.equals(method, "SearchResultFragment")
                        || TextUtils.equals(method, "MapPoiListFragment")
                        || TextUtils.equals(method, "BusLineCollapsedFragment")
                        || TextUtils.equals(method, "OftenAddressFragment")
                        || TextUtils.equals(method, "FavoritesFragment")
                        || TextUtils.equals(method, "ParkingHistoryFragment")
                        || TextUtils.equals(method, "BusLineMapFragment")) {
                    onBuXing();
                }

            }
        }

        if (currentRouteType == R.id.rb_qixing) {
            String method = getArguments().getString("fromTag");

            LogUtils.d("RoutineResultFragment getArguments() getString() rb_qixing = " + method);
            LogUtils.d("RoutineResultFragment null != addPassPointDialog rb_qixing = " + (null != addPassPointDialog && addPassPointDialog.isShowing()));
            LogUtils.d("RoutineResultFragment addBtnClickFlag rb_qixing = " + addingPassPointsFlag);
            LogUtils.d("RoutineResultFragment addBtnClickFlag" + isFirstComing + "isFirstComing = " + isFirstComing);

            // Cycling uses the same source list as walking.
            if (isFirstComing) {
                if (TextUtils.equals(method, "MapFragment")
                        || TextUtils.equals(method, "ClickAndDetailFragment")
                        || TextUtils.equals(method, "PoiListChooserFragment")
                        || TextUtils.equals(method, "PoiOnMapFragment")
                        || TextUtils.equals(method, "SearchOftenFragment")
                        || TextUtils.equals(method, "SearchResultFragment")
                        || TextUtils.equals(method, "MapPoiListFragment")
                        || TextUtils.equals(method, "BusLineCollapsedFragment")
                        || TextUtils.equals(method, "OftenAddressFragment")
                        || TextUtils.equals(method, "FavoritesFragment")
                        || TextUtils.equals(method, "ParkingHistoryFragment")
                        || TextUtils.equals(method, "BusLineMapFragment")) {
                    onQiXing();
                }

            }
        }

        // Driving shows the pass-point row with smaller end text when pass points exist, and hides
        // the add button at three. Other modes hide all pass-point UI.
        if (currentRouteType == R.id.rb_jiache) {
            setAddPassPointBtnVisible();
            if (passPointsNameList.size() > 0) {
                rl_pass_points.setVisibility(View.VISIBLE);
                v_margin.setVisibility(View.GONE);
                setTextSize12();
            }

            if (passPointsNameList.size() == 3) {
                btnAddPassPoint.setVisibility(View.GONE);
            } else {
                btnAddPassPoint.setVisibility(View.VISIBLE);
            }
        } else {
            btnAddPassPoint.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            v_margin.setVisibility(View.VISIBLE);
            setTextSize15();
        }

        // Restores routes kept by the map view controller, switches the map to the drive/day
        // style, and leaves the fly-navi state.
        mapManager.getMapMediator().getMapViewController().restoreRoutineRoutine();

        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");

        mediator.setFlyNaviState(false);
        return parent;
    }

    protected void showLimitsDialog() {
        // Driving only. It asks for plate restrictions for the current city at the device
        // position, falling back to the start when there is no position. The answer arrives in
        // mLimitsNumberCallBack; other modes hide the badge.
        if (currentRouteType == R.id.rb_jiache) {
            String city = mapManager.getMapMediator().getMyCity();
            SearchResult.PoiInfo poi = mapManager.getMapMediator().getMyPoi();
            if (poi == null) {
                poi = start_poi;
            }
            LimitsNumberUtils.parseLimitsNumber(AppGlobal.getBaseApplication(),
                    city, poi, mLimitsNumberCallBack);
        } else {
            left_limits_number.setVisibility(View.GONE);
        }
    }

    private static void setTextSize12(){
        // The two-line header used while pass points are shown sets both ends to 13 sp.
        if (null != tv_start){
            tv_start.setTextSize(13);
        }

        if (null != tv_end){
            tv_end.setTextSize(13);
        }
    }

    private static void setTextSize15(){
        // The single-line header restores 15 sp for both ends.
        if (null != tv_start){
            tv_start.setTextSize(15);
        }

        if (null != tv_end){
            tv_end.setTextSize(15);
        }
    }

    private void initBus(RelativeLayout v){
        // Finds the transit views and wires the bus policy controller to them. The controller
        // survives view recreation: a new one reports changes here, while a reused one is pointed
        // at the new view and restores its last departure time.
        ll_bus_routine_result = (LinearLayout) v.findViewById(R.id.ll_bus_routine_result_pass_point);

        ll_bus_routine_result.setVisibility(View.GONE);
        if (getBusPolicySettingViewController() == null)
        {
            rg_setting = (LinearLayout) v.findViewById(R.id.rg_setting);
            setBusPolicySettingViewController(new BusPolicySettingViewController());
            getBusPolicySettingViewController().setMainView(rg_setting);
            getBusPolicySettingViewController().setMediator(mapManager.getMapMediator());
            getBusPolicySettingViewController().setBusPolicySettingChangeListener(this);
        }
        else
        {
            rg_setting = (LinearLayout) v.findViewById(R.id.rg_setting);
            getBusPolicySettingViewController().setMediator(mapManager.getMapMediator());
            getBusPolicySettingViewController().setMainView(rg_setting);
            Date lastDate = getBusPolicySettingViewController().getLastSetDate();
            if (null != lastDate)
            {
                getBusPolicySettingViewController().refreshTimeSetting(lastDate);
            }
        }
        rg_routeType = (RadioGroup) v.findViewById(R.id.rg_routine_type);
        rg_routeType.setOnCheckedChangeListener(this);

        lv_bus = (ListView) v.findViewById(R.id.result_list);
        lv_bus.setOnItemClickListener(this);
        ll_bus_header = (RelativeLayout) v.findViewById(R.id.ll_bus_header);
        ll_bus_header.setVisibility(View.GONE);
        v_padding = v.findViewById(R.id.v_padding);
        v_padding.setVisibility(View.GONE);
        rl_train_routine = (RelativeLayout) v.findViewById(R.id.rl_train_routine);
        rl_train_routine.setVisibility(View.GONE);
        tv_more_line = (TextView)v.findViewById( R.id.tv_more_line );
        iv_more_arrow = (ImageView)v.findViewById( R.id.iv_more_arrow );
        iv_more_plain_arrow = (ImageView)v.findViewById( R.id.iv_more_plain_arrow );
        iv_more_bus_arrow = (ImageView)v.findViewById( R.id.iv_more_bus_arrow );
        tv_more_bus = (TextView)v.findViewById( R.id.tv_more_bus );
        tv_middle = (TextView)v.findViewById( R.id.tv_middle );
        tv_middle2 = (TextView)v.findViewById( R.id.tv_middle2 );
        tv_middle3 = (TextView)v.findViewById( R.id.tv_middle3 );
        tv_travel_time = (TextView)v.findViewById( R.id.tv_travel_time );
        iv_middle = (ImageView)v.findViewById( R.id.iv_middle );
        iv_middle2 = (ImageView)v.findViewById( R.id.iv_middle2 );
        iv_middle3 = (ImageView)v.findViewById( R.id.iv_middle3 );
        ll_train_routine3 = (LinearLayout) v.findViewById(R.id.ll_train_routine3);
        ll_train_routine2 = (LinearLayout) v.findViewById(R.id.ll_train_routine2);
        ll_train_routine = (LinearLayout) v.findViewById(R.id.ll_train_routine);
        ll_bus_group = (LinearLayout) v.findViewById(R.id.ll_bus_group);
        ll_plain_group = (LinearLayout) v.findViewById(R.id.ll_plain_group);
        rl_plain_routine = (RelativeLayout) v.findViewById(R.id.rl_plain_routine);
        rl_plain_routine.setVisibility(View.GONE);
        rl_bus_routine = (RelativeLayout) v.findViewById(R.id.rl_bus_routine);
        tv_more_plain = (TextView)v.findViewById( R.id.tv_more_plain );
        tv_plain_middle = (TextView)v.findViewById( R.id.tv_plain_middle );
        tv_plain_middle2 = (TextView)v.findViewById( R.id.tv_plain_middle2 );
        tv_plain_middle3 = (TextView)v.findViewById( R.id.tv_plain_middle3 );
        ll_plain_routine3 = (LinearLayout) v.findViewById(R.id.ll_plain_routine3);
        ll_plain_routine2 = (LinearLayout) v.findViewById(R.id.ll_plain_routine2);
        ll_plain_routine = (LinearLayout) v.findViewById(R.id.ll_plain_routine);
        tv_plane_time = (TextView)v.findViewById( R.id.tv_plane_time );
        ll_plain_group = (LinearLayout) v.findViewById(R.id.ll_plain_group);
        v.findViewById(R.id.routine_back).setOnClickListener(this);


        // Transit either plans afresh (isReplanBus) or redraws the cached static train, plane and
        // bus results without a network request.
        if (currentRouteType == R.id.rb_gongjiao)
        {
            setRoutineBusView();
            ll_bus_routine_result.setVisibility(View.VISIBLE);
            LogUtils.d("RoutineResultFragment isReplanBus = " + isReplanBus );
            if (isReplanBus)
            {
                routineGongjao();
                isReplanBus = false;
            }
            else
            {
                if ( trainTransitRouteResult != null)
                {
                    LogUtils.d("RoutineResultFragment train recover ");
                    refreshBusResult(trainTransitRouteResult, "train");
                }
                if ( planeTransitRouteResult != null)
                {
                    LogUtils.d("RoutineResultFragment plane recover ");
                    refreshBusResult(planeTransitRouteResult, "plane");
                }
                if ( busTransitRouteResult != null)
                {
                    LogUtils.d("RoutineResultFragment bus recover ");
                    refreshBusResult(busTransitRouteResult, "bus");
                }
            }
        }
        else
        {
            ll_bus_routine_result.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only a real change updates currentRouteType and replans, so checking the same button
        // again just refreshes panel visibility.
        if (group.getId() == R.id.rg_routine_type){
            if (currentRouteType != checkedId) {
                currentRouteType = checkedId;
                onRouteTypeChanged(checkedId);
            }
        }
        if (currentRouteType == R.id.rb_gongjiao)
        {
            if (ll_bus_routine_result != null){
                ll_bus_routine_result.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (ll_bus_routine_result != null){
                ll_bus_routine_result.setVisibility(View.GONE);
            }
        }
        //处理自驾导航时的添加途经点和限行

        if (currentRouteType == R.id.rb_jiache)
        {
            // Driving restores the add button, car policy button and pass-point row according to
            // the list sizes.
            setAddPassPointBtnVisible();
            car_refer.setVisibility(View.VISIBLE);
            if (passPointsNameList.size() > 0) {
                rl_pass_points.setVisibility(View.VISIBLE);
                v_margin.setVisibility(View.GONE);
                setTextSize12();
            }else {
                setTextSize15();

            }
        }
        else
        {
            // Leaving driving cancels pass-point adding and hides the pass-point UI and badge; the
            // pass-point lists themselves are kept.
            left_limits_number.setVisibility(View.GONE);
            car_refer.setVisibility(View.GONE);

            addingPassPointsFlag = false;
            setTextSize15();

            btnAddPassPoint.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            v_margin.setVisibility(View.VISIBLE);



        }
        // Runs after every radio callback. It requests limits for driving and hides the badge
        // otherwise.
        showLimitsDialog();

    }

    private static void setAddPassPointBtnVisible() {
        // The add button is hidden at three or more pass points.
        if(passPointsPoiInfo.size() >= 3){
            btnAddPassPoint.setVisibility(View.GONE);
        }else{
            btnAddPassPoint.setVisibility(View.VISIBLE);
        }
    }

    private void refreshStartEndPoi() {
        refreshStartPoiTv();
        refreshEndPoiTv();
    }
    private void hideAllParkingMarkers(){
        // Takes parking markers off the map but keeps the list; removeAllparkingMarkers also
        // empties and drops it.
        if (parkingMarkers != null){
            for (Marker parking: parkingMarkers){
                parking.remove();
            }
        }
    }
    public void onRouteTypeChanged(int checkedId) {

        // Saves the mode to "routetype" as a travel-mode number, refreshes the end texts, and
        // starts the plan for the mode. Walking and cycling go through the mediator with no
        // waypoints, driving goes with the pass points, and transit goes through routineGongjao.
        // Adds, deletes and swaps call this with the current type just to replan.
        int traModeID = MapUtil.gettravelMode(checkedId);
        SettingManager.getInstance().putInt("routetype", traModeID);
        refreshStartEndPoi();
        if (checkedId == R.id.rb_buxing)
        {
            car_refer.setVisibility(View.GONE);
            ll_bus_routine_result.setVisibility(View.GONE);
            fl_parking.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            if (shareView != null)
                shareView.setVisibility(View.GONE);
            onBuXing();
            hideAllParkingMarkers();
        }
        else if (checkedId == R.id.rb_jiache)
        {
            car_refer.setVisibility(View.VISIBLE);
            ll_bus_routine_result.setVisibility(View.GONE);
            // Closes one page-timing event and opens the other for statistics.
            DotUtils.onPageEnd("page9_result_walking");
            DotUtils.onPageStart("page11_result_driving");
            setRoutineCarPassPoint();
            onCarRoutine();
        }
        else if (checkedId == R.id.rb_gongjiao)
        {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markRouteBus();
            }
            ll_bus_routine_result.setVisibility(View.VISIBLE);
            setRoutineBusView();
            routineGongjao();
        }
        else if (checkedId == R.id.rb_qixing)
        {
            car_refer.setVisibility(View.GONE);
            ll_bus_routine_result.setVisibility(View.GONE);
            fl_parking.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            if (shareView != null)
                shareView.setVisibility(View.GONE);
            onQiXing();
        }
    }

    //保存最后选中的交通方式
	private void setLastRoutinePrefs(String routinePrefs) {
		// Stores "car", "walk", "bike" or "bus" after a plan result, as the last used mode.
		SpUtils.setString("prefs_routine_type", "key_prefs_routine_type", routinePrefs);
	}


	private void routineGongjao(){
		// Starts a transit plan. do/while(false) lets each missing piece break out early. Cached
		// results are cleared, a fresh search object reports here, pass-point markers are hidden
		// and the navi waypoints are emptied. If an admin code is unknown, the start (or else the
		// end) goes to the geocoder thread and geoUiHandler finishes; otherwise the trip's city
		// and distance decide whether train and plane searches are added.
		do{
			try{
				trainTransitRouteResult = null;
				planeTransitRouteResult = null;
				busTransitRouteResult = null;
				transitRouteSearch = new QHTransitRouteSearch();
				if(TestValue.getInstance().isGongjiaoTest()){
					transitRouteSearch.SwitchService(false);  //设置为非正式服务地址,用于测试
					ToastUtils.show(mContext, "启用公交规划测试地址");
				}
				transitRouteSearch.setListener(this);
				RoutineFragment refFragment = (RoutineFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
				if (refFragment == null)
					break;
				hideAllPassPointsMarkers();
				setWalkWayPoints();
				start_poi = refFragment.getStartPoi();
				if (null == start_poi)
					break;
				from = new LatLng(start_poi.y, start_poi.x);
				end_poi = refFragment.getEndPoi();
				if (null == end_poi)
					break;
				to = new LatLng(end_poi.y, end_poi.x);
				int policyId = SettingManager.getInstance().getInt("buspolicy", 0);
				BusRoutineResultFragment.policyMap.get(policyId);
				showProgress();
				// Straight-line distance in metres, latitude first. It is kept in the field for
				// geoUiHandler and refreshBusResult.
				distance = QHLocation.getDistance(start_poi.y, start_poi.x, end_poi.y, end_poi.x);
				LogUtils.d("RoutineResultFragment distance 0 = " + distance);
				// A new geocoder thread and a new workHandler are created on every call. Replies
				// go to geoUiHandler.
				GeocoderThread thread = new GeocoderThread("360-start-poi-dealer", geoUiHandler, getActivity().getApplicationContext());
				thread.start();
				workHandler = new Handler(thread.getLooper(), thread);
				LogUtils.d("RoutineResultFragment same 0 = " + MapUtil.isSameCity(start_poi, end_poi) + " scode = " + start_poi.adminCode + "ecode = " + end_poi.adminCode );
				// 城市编码未知时先交给地理编码线程解析
				if (start_poi.adminCode == 0){

					// What-code 1, arg1 3 and the LatLng form the request sent to the geocoder
					// thread. After sending it the method stops, and geoUiHandler starts the
					// searches.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = 3;
					msg.obj = from;
					workHandler.sendMessage(msg);
					break;
				}else if(end_poi.adminCode == 0){
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = 3;
					msg.obj = to;
					workHandler.sendMessage(msg);
					break;
				}
				// Different cities and at least 25 km apart: transit plus train and plane
				// searches, each with the less-time long-trip policy.
				if (!MapUtil.isSameCity(start_poi, end_poi) && !(distance < 25000.0 ) ){
					transitRouteSearch.calculateTransitRoute(from, to, policyId, new Date());
					transitRouteSearch.calculateTrainRoute(from, to , QHTransitRouteSearch.kLongTransitLessTime, new Date());
					transitRouteSearch.calculatePlaneRoute(from, to , QHTransitRouteSearch.kLongTransitLessTime, new Date());
				}else{
					transitRouteSearch.calculateTransitRoute(from, to, policyId, new Date());
					rl_train_routine.setVisibility(View.GONE);
					rl_plain_routine.setVisibility(View.GONE);
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}while(false);
	}
	public void onQiXing(){
		// Plans cycling between the current ends, filling a null end from RoutineFragment.
		// Waypoints are emptied because only driving uses pass points. The loading dialog's cancel
		// stops the mediator plan.
		RoutineFragment refFragment = (RoutineFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
		if (refFragment == null)
			return;
		if (null == start_poi)
			start_poi = refFragment.getStartPoi();
		if (null == end_poi)
			end_poi = refFragment.getEndPoi();
		hideAllPassPointsMarkers();
		setWalkWayPoints();
		final MapMediator mapMediator = mapManager.getMapMediator();
		if (mapManager != null){
			showRoutineLoading(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mapMediator.cancelPlan();
				}
			});
		}
		if (mapMediator == null)
			return;
		mapMediator.setResultListener(this);
		mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByBike, 0 ,3);
		DotUtils.onPageEnd("page11_result_driving");
		DotUtils.onPageStart("page9_result_Biking");
	}

    public void onBuXing()
    {
		// Plans walking the same way as onQiXing, with empty waypoints and the walking page-timing
		// event.
		RoutineFragment refFragment = (RoutineFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
		if (refFragment == null)
			return;
		if (null == start_poi)
			start_poi = refFragment.getStartPoi();
		if (null == end_poi)
			end_poi = refFragment.getEndPoi();
		hideAllPassPointsMarkers();
		setWalkWayPoints();
		final MapMediator mapMediator = mapManager.getMapMediator();
		if (mapManager != null){
			showRoutineLoading(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mapMediator.cancelPlan();
				}
			});
		}
		if (mapMediator == null)
			return;
		mapMediator.setResultListener(this);
		mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByWalking, 0 ,3);
		DotUtils.onPageEnd("page11_result_driving");
		DotUtils.onPageStart("page9_result_walking");
    }

	/**
	 * 刷新驾车路线
	 */
	private void refreshRoutineDrive()
	{
		// A start named "my location" is replaced with the mediator's latest position, so a
		// refresh plans from where the device is now. Only driving replans here.
		if (start_poi != null && TextUtils.equals(start_poi.name, "我的位置"))
		{
			MapMediator mapMediator = mapManager.getMapMediator();
			if (mapMediator != null)
			{
				SearchResult.PoiInfo myPoiInfo = mapMediator.getMyPoi();
				if (myPoiInfo != null)
				{
					start_poi = myPoiInfo;
				}
			}
		}
		if (currentRouteType == R.id.rb_jiache)
		{
			isRefreshingRoutine = true;
			setRoutineCarPassPoint();
			onCarRoutine();
		}
	}
	private void refreshRoutineDriveOrWalk()
	{
		// Same start refresh as refreshRoutineDrive, but it also replans walking and cycling.
		// isRefreshingRoutine makes the result show a toast.
		if (start_poi != null && TextUtils.equals(start_poi.name, "我的位置"))
		{
			MapMediator mapMediator = mapManager.getMapMediator();
			if (mapMediator != null)
			{
				SearchResult.PoiInfo myPoiInfo = mapMediator.getMyPoi();
				if (myPoiInfo != null)
				{
					start_poi = myPoiInfo;
				}
			}
		}
		if (currentRouteType == R.id.rb_jiache)
		{
			isRefreshingRoutine = true;
			setRoutineCarPassPoint();
			onCarRoutine();
		}
		else if (currentRouteType == R.id.rb_buxing)
		{
			isRefreshingRoutine = true;
			onBuXing();
		}
		else if (currentRouteType == R.id.rb_qixing)
        {
            isRefreshingRoutine = true;
            onQiXing();
        }
	}


	private void dealAddPassPointsDlg()
	{
		// Shows the pass-point dialog. An existing hidden one gets the current ends and rebuilt
		// rows; if none exists, one is created with the ends and shown.
		if(addPassPointDialog != null && !addPassPointDialog.isShowing()){
			addPassPointDialog.show();
			setStartEndPoi();
			addPassPointDialog.resetPassPointViewItem();
		}

		if(addPassPointDialog == null){
			LogUtils.d("RoutineResultFragment null == addPassPointDialog 2 = " + (null == addPassPointDialog) );
			addPassPointDialog = new AddRoutinePassPointsDialog(getActivity(),start_poi,end_poi,mapManager,"RoutineResultFragment");
			addPassPointDialog.show();
			addPassPointDialog.setOnBackListener(new AddRoutinePassPointsDialog.OnBackListener() {
				@Override
				public void onBack() {

					addPassPointDialog.dismiss();


				}
			});
		}

	}

	/**
	 * Same code as ACTION_PASS_POINT, so the chosen place returns to setPoiInfo as a pass point.
	 */
	private static final int PASS_POINT_REQUESTCODE = 23;

	private void onAddPassPointsClicked() {
		if (mapManager != null) {
			mapManager.go2SearchOftenWithHint("请输入途经点", null, "RoutineResultFragment", PASS_POINT_REQUESTCODE, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Start and end taps open the pass-point dialog while the pass-point row is visible,
		// because that dialog edits all points; otherwise they open search. tempPoiInfo is cleared
		// so the dialog adds rather than edits.
		if (v.getId() == R.id.routine_back) {
			onBackClicked();
		} else if (v.getId() == R.id.routine_refresh) {
			refreshRoutineDriveOrWalk();
		} else if (v.getId() == R.id.tv_qidian) {// 起点
			DotUtils.onEvent("pointstart_driving_route");
			if (rl_pass_points.getVisibility() == View.VISIBLE) {
				dealAddPassPointsDlg();
				AddRoutinePassPointsDialog.tempPoiInfo = null;
			} else {
				addingPassPointsFlag = false;
				onQidianClicked();
			}
		} else if (v.getId() == R.id.tv_zhongdian) {// 终点
			DotUtils.onEvent("pointend_driving_route");
			if (rl_pass_points.getVisibility() == View.VISIBLE) {
				dealAddPassPointsDlg();
				AddRoutinePassPointsDialog.tempPoiInfo = null;
			} else {
				addingPassPointsFlag = false;
				onZhongdianClicked();
			}
		} else if (v.getId() == R.id.rl_pass_points) {// 途经点
			DotUtils.onEvent("pointend_tv_pass_points");
			dealAddPassPointsDlg();
			AddRoutinePassPointsDialog.tempPoiInfo = null;
		} else if (v.getId() == R.id.iv_huhuan) {// 互换
			DotUtils.onEvent("pointchange_busing_route");
			// Swapping re-pushes the driving waypoints in the reversed order, then replans the
			// current type.
			onHuhuanClicked();
			if (currentRouteType == R.id.rb_jiache) {
				setPassPointsContent();
				setWayPoints();
			}
			onRouteTypeChanged(currentRouteType);
		} else if (v.getId() == R.id.ibtn_add_pass_point) {// 添加途经点
			// The flag makes onCreateView reopen the dialog when this screen comes back from
			// search.
			addingPassPointsFlag = true;
			AddRoutinePassPointsDialog.tempPoiInfo = null;
			onAddPassPointsClicked();
		}
	}

	public static void onHuhuanClicked() {
		SearchResult.PoiInfo start_t = null;
		SearchResult.PoiInfo end_t = null;

		// mContext is null until a plan page opens, so the activity comes from mapManager; the planner
		// holds the current ends (a plan page writes each change back to it), so they are swapped from there.
		RoutineFragment routineFragment = (RoutineFragment) mapManager.getMapMediator().getHostActivity().getSupportFragmentManager().findFragmentByTag(
				"RoutineFragment");
		// Uses the planner's ends when it exists, otherwise the static ones.
		start_t = routineFragment != null ? routineFragment.getStartPoi() : start_poi;
		end_t = routineFragment != null ? routineFragment.getEndPoi() : end_poi;

		end_poi = start_t;
		start_poi = end_t;
		if (routineFragment != null) {
			routineFragment.setStartPoi(start_poi);
			routineFragment.setEndPoi(end_poi);
		}
		if (tv_start != null) refreshStartPoiTv();
		if (tv_end != null) refreshEndPoiTv();

		// All four pass-point lists are reversed together so the route visits them in reverse and
		// the numbered icons follow the new order; A, B, C becomes C, B, A.
		Collections.reverse(passPointsLatLng);
		Collections.reverse(passPointsNameList);
		Collections.reverse(passPointMarkers);
		Collections.reverse(passPointsPoiInfo);
		resetPassPointsMarker();
	}

	private static void resetPassPointsMarker() {
		// With two or more markers, each takes the numbered icon for its index (passPointsArray
		// holds three) and is added again. A single marker keeps the plain icon set elsewhere.
		// Errors are printed.
		try {
			if (passPointMarkers.size() > 1) {
				hideAllPassPointsMarkers();
				for (int i = 0; i < passPointMarkers.size(); i++) {
					Marker marker = passPointMarkers.get(i);
					marker.setIcon(BitmapDescriptorFactory.fromResource(passPointsArray[i]));
					addOrUpdateOverlay(marker);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void refreshStartPoiTv() {
		// Static; callers check tv_start for null before calling. A missing start clears the text.
		if (start_poi != null) {
			tv_start.setText(start_poi.name);
			tv_start.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_start.setText("");
		}
	}

	private static void refreshEndPoiTv() {
		// Same as refreshStartPoiTv for the end.
		if (end_poi != null) {
			tv_end.setText(end_poi.name);
			tv_end.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_end.setText("");
		}
	}

	private void onRoutineFailClicked() {
		// Map modes retry the plan. Transit returns to the place picker if that is where the
		// screen came from, otherwise to the planner.
		if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing)
			refreshRoutineDriveOrWalk();
		else {
			String from = this.getArguments().getString("fromTag");
			if ("PoiOnMapFragment".equals(from)) {
				mapManager.back2Tag("PoiOnMapFragment");
			} else {
				mapManager.back2Tag("RoutineFragment");
			}
		}
	}

	private void onBackClicked() {
		// A "carlinemap" action finishes the activity. Otherwise an arg of 6 or 7 first hands the
		// saved place back through jumpAction, then fromTag picks the page to return to,
		// defaulting to the map. Pass-point state and the dialog are then dropped.
		if ("carlinemap".equals(mapManager.getMapMediator().getNaviData().action)) {
			getActivity().finish();
		} else {
			if (mapManager != null) {
				String from = this.getArguments().getString("fromTag");
				int arg = this.getArguments().getInt("arg");
				if (arg == 6 || arg == 7) {
					String json = this.getArguments().getString("arg_json");
					SearchResult.PoiInfo poiInfo = new Gson().fromJson(json, SearchResult.PoiInfo.class);
					jumpAction(arg, poiInfo);
				}
				if (TextUtils.equals(from, "html5")) {
					mapManager.back();
				} else if (TextUtils.equals(from, "ClickAndDetailFragment") || TextUtils.equals(from, "MapPoiListFragment")
						|| TextUtils.equals(from, "BusLineCollapsedFragment") || TextUtils.equals(from, "SearchResultFragment")
						|| TextUtils.equals(from, "FavoritesFragment") || TextUtils.equals(from, "OftenPlaceFragment")
						|| TextUtils.equals(from, "ParkingHistoryFragment")) {
					mapManager.back2Tag(from);
				} else if (TextUtils.equals(from, "PoiListChooserFragment4SearchEnd") || TextUtils.equals(from, "PoiListChooserFragment4SearchStart")) {
					mapManager.back2Tag("SearchOftenFragment");
				} else {
					mapManager.back2Tag("MapFragment");
				}
			}
			clearPassPointsInfo();
			addingPassPointsFlag = false;
			releasePassPointsDialog();
		}
	}

	private void releasePassPointsDialog() {
		// Dismisses and drops the static dialog so the next pass-point flow builds a new one.
		if (addPassPointDialog != null) {
			addPassPointDialog.dismiss();
			addPassPointDialog = null;
		}
	}

	private void jumpAction(int arg, SearchResult.PoiInfo poiInfo) {
		// With a planner present, the place goes to RoutineFragment as type arg and navigation
		// returns there. Otherwise the planner is reopened from the map with the place as JSON,
		// and the drawn routine is cleared.
		RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
		if (routineFragment != null) {
			routineFragment.setPoiInfo(poiInfo, arg);
			mapManager.back2Tag("RoutineFragment");
		} else {
			String json = new Gson().toJson(poiInfo, new TypeToken<SearchResult.PoiInfo>() {
			}.getType());
			mapManager.go2routine("MapFragment", json, arg);
			if (mapManager != null && mapManager.getMapMediator() != null) {
				mapManager.getMapMediator().clearRoutine();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the drawn routine and sets isReplanBus so that a future view plans transit
		// afresh.
		if (mapManager != null && mapManager.getMapMediator() != null) {
			mapManager.getMapMediator().clearRoutine();
			isReplanBus = true;
		}
		mLimitsNumberCallBack = null;
		System.gc();
	}

	@Override
	public void onDestroyView() {
		// Undoes what onCreateView set up: it saves the zoom level, releases the result panel,
		// removes parking markers and the info window, unregisters the map listeners, drops all
		// handler and chaxunHandler messages (stopping the radar flow and queued plans), and hides
		// the routes.
		super.onDestroyView();
		if (zoomController != null) {
			zoomController.markZoomLevel();
		}
		if (routineResultController != null) {
			routineResultController.release();
		}
		if (isSelectPoi) {
			removeAllparkingMarkers();
			hideInfowindow();
		}
		mapManager.getMapMediator().unregistOnMapClickListener(this);
		mapManager.getMapMediator().unregistOnMarkerListener(this);
		mapManager.getMapMediator().unregistOnMapLongClickListener(this);
		left_bottom_buttons.removeOnLayoutChangeListener(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (chaxunHandler != null) {
			chaxunHandler.removeCallbacksAndMessages(null);
		}
		mapManager.getMapMediator().getMapViewController().hideAllRoutine();
		mapManager.getMapMediator().unregistOnCameraChangeListener(this);
	}

	@Override
	public void onBackKey() {
		// The hardware back key behaves like the on-screen back button.
		onBackClicked();
	}

	public String getExtraRouteInfo(int selectIndex, QHRouteInfo routeInfo) {
		// Builds the share text for one route. Driving lists traffic lights, then the length of
		// blocked plus very-slow stretches as congestion, or the slow length only when nothing is
		// blocked. Walking and cycling list crossings and a calorie figure. A taxi fee of more
		// than 0 and less than 1000 is appended.
		MapMediator mapMediator = mapManager.getMapMediator();
		int travelMode = mapMediator.getCurrentTravelMode();
		StringBuilder builder = new StringBuilder();
		if (travelMode == QHNavi.kTravelByCar) {// 驾车
			int redNum = mapMediator.getTrafficLightNum(selectIndex);
			if (redNum > 0) {
				String redNumStr = String.valueOf(redNum);
				String display = String.format("红绿灯%s个", redNumStr);
				builder.append(display);
			}
			QHNaviTrafficStatus[] trafficStatus = mapMediator.getTrafficStatus(selectIndex);
			int blockDist = 0;
			// Null entries in the status array are skipped.
			for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
				if (naviTrafficStatus == null) {
					continue;
				}
				if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked || naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
					blockDist = blockDist + naviTrafficStatus.getLength();
				}
			}
			int slowDist = 0;
			for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
				if (naviTrafficStatus == null) {
					continue;
				}
				if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow) {
					slowDist = slowDist + naviTrafficStatus.getLength();
				}
			}
			if (blockDist > 0) {
				String blockDistStr = MapUtil.getDistInstr3(blockDist);
				String display = String.format(" 拥堵%s", blockDistStr);
				builder.append(display);
			} else {
				if (slowDist > 0) {
					String slowDistStr = MapUtil.getDistInstr3(slowDist);
					String display = String.format(" 缓慢%s", slowDistStr);
					builder.append(display);
				}
			}
		} else if (travelMode == QHNavi.kTravelByWalking) {// 步行
			// Integer maths: 1000 m gives (1000 / 60) × 3 = 16 × 3 = 48, and anything under 60 m
			// is raised to 1.
			int calories = (routeInfo.getTotalDistance() / 60) * 3;
			calories = Math.max(calories, 1);
			int crossNum = mapMediator.getMapViewController().getTrafficCross(selectIndex);
			if (crossNum > 0) {
				String crossNumStr = String.valueOf(crossNum);
				String display = String.format("路口%s个", crossNumStr);
				builder.append(display);
			}
			String caloriesStr = String.valueOf(calories);
			String display = String.format(" 燃烧%sKcal热量", caloriesStr);
			builder.append(display);
		} else if (travelMode == QHNavi.kTravelByBike) {// 骑行
			// Calories are totalTime × 270 / 60, so a totalTime of 10 gives 45, with a minimum of
			// 1.
			int calories = (routeInfo.getTotalTime() * 270 / 60);
			calories = Math.max(calories, 1);
			int crossNum = mapMediator.getMapViewController().getTrafficCross(selectIndex);
			if (crossNum > 0) {
				String crossNumStr = String.valueOf(crossNum);
				String display = String.format("路口%s个", crossNumStr);
				builder.append(display);
			}
			String caloriesStr = String.valueOf(calories);
			String display = String.format(" 燃烧%sKcal热量", caloriesStr);
			builder.append(display);
		}
		if (routeInfo.getTaxiFee() > 0 && routeInfo.getTaxiFee() < 1000) {
			String taxiFeeNum = String.valueOf(routeInfo.getTaxiFee());
			String display = String.format("打车%s元", taxiFeeNum);
			builder.append(display);
		}
		return builder.toString();
	}

	@Override
	public synchronized void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
		// Handles a plan result for the map modes. In order: share text, parking search for
		// driving, statistics and last-mode preference, history, panels, the routes drawn by the
		// mediator, milestones for walking and cycling, start and end markers, hiding progress,
		// rebuilding the result panel, framing the route, the refresh toast, and the car-policy
		// success hint.
		LogUtils.d("RoutineResultFragment", " currentRouteType = " + (currentRouteType == R.id.rb_jiache));
		if (shareController != null) {
			int travelMode = mapManager.getMapMediator().getCurrentTravelMode();
			shareController.setRoute(travelMode, start_poi, end_poi);
			int selectIndex = 0;
			if (routineResultController != null) {
				selectIndex = routineResultController.getSelectIndex();
			}
			// selectIndex comes from the result panel and indexes the new routes array.
			QHRouteInfo routeInfo = routes[selectIndex];
			String content = getExtraRouteInfo(selectIndex, routeInfo);
			shareController.setContent(content);
		}
		if (isSelectPoi) {
			// Old parking markers and the info window are removed; a new parking search near the
			// end runs only for driving.
			removeAllparkingMarkers();
			hideInfowindow();
			if (currentRouteType == R.id.rb_jiache) {
				searchParking();
			}
			isShowTips = false;
		}
		if (currentRouteType == R.id.rb_jiache) {
			QHStatAgent.onEvent(mContext, "sh_carroute");
			this.setLastRoutinePrefs("car");
		} else if (currentRouteType == R.id.rb_buxing) {
			QHStatAgent.onEvent(mContext, "sh_walkroute");
			this.setLastRoutinePrefs("walk");
		} else if (currentRouteType == R.id.rb_qixing) {
			QHStatAgent.onEvent(mContext, "sh_bikeroute");
			this.setLastRoutinePrefs("bike");
		}
		routine_panel_failed_container.setVisibility(View.GONE);
		saveRoutineHistory();
		if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
			if (getActivity() != null) {
				RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
				if (routineFragment != null) {
					// The end is written back so the planner keeps the end used for this plan.
					routineFragment.setEndPoi(end_poi);
				}
			}
			setRoutineCarView();
		}
		if (routineFail != null)
			routineFail.setVisibility(View.GONE);
		// The mediator draws the routes, and the result listener is set again for the next plan.
		mapManager.getMapMediator().addRoutineLines(sender, type, routes);
		mapManager.getMapMediator().setResultListener(this);
		// Walking and cycling get distance milestones along the first route; driving removes and
		// forgets them.
		if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
			setWalkMilestone(routes[0]);
		} else {
			hideMilestoneMarkers();
			walkMilestoneMarkers.clear();
		}
		mapManager.getMapMediator().getMapViewController().setStartMarker(start_poi.x, start_poi.y);
		mapManager.getMapMediator().getMapViewController().setEndMarker(end_poi.x, end_poi.y);
		hideProgress();
		if (routineResultController != null) {
			routineResultController.initStates();
			if (currentRouteType == R.id.rb_qixing) {
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByBike);
			} else if (currentRouteType == R.id.rb_buxing) {
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByWalking);
			} else if (currentRouteType == R.id.rb_jiache) {
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByCar);
			}
		}
		seeWholeRoutine();
		if (isRefreshingRoutine) {
			if (getActivity() != null) {
				ToastUtils.show(mContext, "已成功刷新路线");
			}
			isRefreshingRoutine = false;
		}

		if (carReferPolicyController.needHint()) {
			carReferPolicyController.showSuccessHint();
		}
	}

	private void setMarker(Marker marker) {
		// Milestone style: visible from zoom level 13 to 18, with a small red label anchored near
		// the icon's middle.
		marker.setMaxShowlevel(18);
		marker.setMinShowlevel(13);
		marker.setFontSize(7);
		marker.setTextColor(AppGlobal.getBaseApplication().getResources().getColor(R.color.google_red));
		marker.setTextAnchorX(0.45f);
		marker.setTextAnchorY(0.52f);
		marker.setLabelMode(1);
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_walk_milestone3));
	}

    // Places distance markers along the planned route; the spacing grows with the total distance.
    public void setWalkMilestone(QHRouteInfo routes) {
        // Spacing depends on total distance. Up to 2 km: every 500 m, labelled 500 m, 1km, 1.5km
        // and 2km. Up to 10 km: every km. Between 10 and 20 km: every 5 km. From 20 to 100 km:
        // every 10 km. Longer routes get none. For example, 3700 m gives 1km, 2km and 3km. Points
        // come from the navi engine by distance along the route, and a null point is skipped.
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        // Earlier milestones are removed first so that replans do not stack markers.
        hideMilestoneMarkers();
        int distance = routes.getTotalDistance();
        LogUtils.d("RoutineResultFragment distance = " + distance);

        if (distance <= 2000) {
            for (int i = 1; i <= distance / 500; i++) {
                LogUtils.d("RoutineResultFragment distance / 500 = " + distance / 500);
                LatLng mLatLng = mNavi.getPointByDistance(i * 500);

                LogUtils.d("RoutineResultFragment null == mLatLng = " + (null == mLatLng));
                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    if (i == 1) {
                        marker.setTitle(String.format("%d米", 500));
                    } else if (i == 2) {
                        marker.setTitle("1km");
                    } else if (i == 3) {
                        marker.setTitle("1.5km");
                    } else if (i == 4) {
                        marker.setTitle("2km");
                    }

                    walkMilestoneMarkers.add(marker);
                }

            }

        } else if (distance <= 10000 && distance > 2000) {
            for (int i = 1; i <= distance / 1000; i++) {
                LatLng mLatLng = mNavi.getPointByDistance(i * 1000);

                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    marker.setTitle(String.format("%dkm", i));
                    walkMilestoneMarkers.add(marker);
                }
            }
        } else if (10000 < distance && distance < 20000) {
            for (int i = 1; i <= distance / 5000; i++) {
                LatLng mLatLng = mNavi.getPointByDistance(i * 5000);

                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    LogUtils.d("RoutineResultFragment String.format(\"%dkm\", i * 5) = " + String.format("%dkm", i * 5));
                    marker.setTitle(String.format("%dkm", i * 5));
                    walkMilestoneMarkers.add(marker);
                }
            }
        } else if (20000 <= distance && distance <= 100000) {
            for (int i = 1; i <= distance / 10000; i++) {
                LatLng mLatLng = mNavi.getPointByDistance(i * 10000);

                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    marker.setTitle(String.format("%dkm", i * 10));
                    walkMilestoneMarkers.add(marker);
                }

            }

        }

        // Nothing is on the map until this adds every new marker.
        resetMilestoneMarkers();
    }

    public static void hideMilestoneMarkers() {

        if (walkMilestoneMarkers != null) {
            for (Marker marker : walkMilestoneMarkers) {
                marker.remove();
            }
        }

        walkMilestoneMarkers.clear();
    }

    public static void hideMilestoneMarker() {

        if (walkMilestoneMarkers != null) {
            for (Marker marker : walkMilestoneMarkers) {
                marker.remove();
            }
        }
    }

    private static void resetMilestoneMarkers() {

        if (walkMilestoneMarkers.size() > 0) {

            for (int i = 0; i < walkMilestoneMarkers.size(); i++) {
                Marker marker = walkMilestoneMarkers.get(i);
                addOrUpdateOverlay(marker);
            }
        }
    }

    private synchronized void seeWholeRoutine() {
        // Frames all routes with 60 dp padding at each side, the 130 dp header plus 20 dp at the
        // top, and the result panel height plus 5 dp at the bottom.
        int left = sideSpace;
        int right = sideSpace;
        int top = routineHeaderHeight + DisplayUtils.toPixel(20.0F);
        int bottom = bottomPanelHeight + DisplayUtils.toPixel(5.0F);
        mapManager.getMapMediator().getMapViewController().seeWholeRoutineCar(left, right, top, bottom);
    }

    private void hideProgress() {
        // Hides both kinds of progress, because either may be showing.
        mapManager.hideProgress();
        hideRoutineLoading();
    }

    private void showProgress() {
        // The map modes use the routine loading dialog; transit uses mapManager's progress.
        if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
            showRoutineLoading();
        } else {
            mapManager.showProgress();
        }
    }

    @Override
    public void onRoutePlanFail(int arg0, int arg1) {
        // Handles a failed map-mode plan. A refresh failure toasts and shows the panel. A pending
        // car-policy hint shows the failure hint and the panel. An end chosen on the map
        // (isShowTips) only toasts. Anything else shows the panel chosen by code.
        if (arg1 != ERROR_SERVER_STREAM_READ_CANCEL) {
            try {
                hideProgress();

                mapManager.getMapMediator().setResultListener(null);

                if (isRefreshingRoutine) {
                    ToastUtils.show(mContext, "路线刷新失败，请重试");
                    isRefreshingRoutine = false;
                    showFailContent(arg1);
                } else {
                    if (carReferPolicyController.needHint()) {
                        carReferPolicyController.showFailureHint();
                        showFailContent(arg1);
                    } else if (isShowTips) {
                        ToastUtils.show(mContext, "路线规划失败，请重试");
                    } else {
                        showFailContent(arg1);
                    }
                }

                if (isSelectPoi) {
                    isShowTips = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFailContent(int arg1) {
        // Shows failure UI by error code, then releases the result panel UI. The map modes use the
        // failed-route panel and hide zoom; transit uses routineFail over the list.
        LogUtils.d("RoutineResultFragment arg1 = " + arg1);
        try {

            if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
                routine_panel_failed_container.setVisibility(View.VISIBLE);
                zoom_tool.setVisibility(View.GONE);

                // An invalid waypoint or end suggests another way of travel; an invalid start asks
                // to check it; an invalid parameter asks to check both ends.
                if (arg1 == ERROR_INVALID_WAYPOINT || arg1 == ERROR_INVALID_END) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("抱歉，没有找到合适路线，请试试其他出行方式");
                } else if (arg1 == ERROR_INVALID_START) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("抱歉，起点错误，建议检查起点");
                } else if (arg1 == ERROR_INVALID_PARAM) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("抱歉，没有找到合适路线，请检查起点、终点是否正确~");
                } else if (arg1 == ERROR_PLAN_CANCELLED || arg1 == ERROR_SERVER_STREAM_READ_CANCEL) {
                    // cancelled requests leave the panel as it is
                } else if (arg1 == ERROR_DIST_TOO_LONG) {
                    if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
                        iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                        tv_no_solution_hint.setText("路程过长，建议采用其他出行方式~");
                        if (mapManager != null && mapManager.getMapMediator() != null) {
                            mapManager.getMapMediator().clearRoutine();
                        }
                        fl_parking.setVisibility(View.GONE);
                    }
                } else if (arg1 == ERROR_PLAN_FAILED) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("路线规划失败，建议采用其他出行方式~");
                    if (mapManager != null && mapManager.getMapMediator() != null) {
                        mapManager.getMapMediator().clearRoutine();
                    }
                    fl_parking.setVisibility(View.GONE);
                } else {
                    // Any other code shows the refresh icon with a message chosen by network
                    // state, and the panel becomes a retry button that runs onRoutineFailClicked.
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.routine_refresh));

                    if (com.qihoo.haosou.msearchpublic.util.NetworkUtils.isNetworkConnected(mContext)) {
                        tv_no_solution_hint.setText("路线规划失败，请稍后重试~");
                    } else {
                        tv_no_solution_hint.setText("网络不畅，请稍后重试；点击重新规划~");
                    }

                    routine_panel_failed_container.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            onRoutineFailClicked();
                        }
                    });
                }

            } else {

                // Transit: the list is hidden and routineFail is shown. The listed codes only
                // block taps; other codes show the network message and tapping replans transit.
                if (lv_bus != null) {
                    lv_bus.setVisibility(View.GONE);
                }

                if (routineFail != null) {
                    routineFail.setVisibility(View.VISIBLE);
                    routineFail.setClickable(true);
                    if (arg1 == ERROR_INVALID_WAYPOINT || arg1 == ERROR_INVALID_START || arg1 == ERROR_INVALID_WAYPOINT || arg1 == ERROR_PLAN_CANCELLED || arg1 == ERROR_SERVER_STREAM_READ_CANCEL) {
                        // swallow clicks so they do not reach the views below
                        routineFail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                            }
                        });

                    } else {
                        ImageView iv_no_gongjiao_result = (ImageView) routineFail.findViewById(R.id.iv_no_routine_result);
                        TextView tv_no_gongjiao_hint = (TextView) routineFail.findViewById(R.id.tv_no_solution);
                        TextView tv_choose_other = (TextView) routineFail.findViewById(R.id.tv_choose_other);
                        iv_no_gongjiao_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.routine_refresh));
                        tv_no_gongjiao_hint.setText("网络不畅，请稍后重试；");
                        tv_choose_other.setText("点击重新规划");

                        routineFail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                routineGongjao();
                            }
                        });
                    }
                }
            }

            // Runs after either branch so the result panel no longer shows the stale route data.
            if (routineResultController != null) {
                routineResultController.releaseUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int errorCode) {

        // Called once for each search started (transit, and train and plane for long trips), each
        // carrying its own type.
        setLastRoutinePrefs("bus");
        LogUtils.d("RoutineResultFragment errorCode = " + errorCode);
        hideProgress();
        if (errorCode == 0) {

            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();

            // A lone route that is walking only leads to the transit failure view through
            // refreshBusResult.
            if (routeList.size() == 1) {
                QHTransitRoute transitRoute = routeList.get(0);

                if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                    setRoutineBusView();
                    refreshBusResult(null, "bus");
                }
            }

            if (routineFail != null) {
                routineFail.setVisibility(View.GONE);
            }

            hasTransitResult = true;
            String type = transitRouteResult.getType();
            LogUtils.d("RoutineResultFragment type = " + type);

            ll_bus_routine_result.setVisibility(View.VISIBLE);
            // Each result is cached statically by type so initBus can redraw it without
            // replanning.
            if ("train".equals(type)) {
                refreshBusResult(transitRouteResult, type);
                trainTransitRouteResult = transitRouteResult;
            } else if ("plane".equals(type)) {
                refreshBusResult(transitRouteResult, type);
                planeTransitRouteResult = transitRouteResult;
            } else {
                setRoutineBusView();
                refreshBusResult(transitRouteResult, "bus");
                busTransitRouteResult = transitRouteResult;

            }

            saveRoutineHistory();

            if (mContext != null) {
                QHStatAgent.onEvent(mContext, "sh_busroute");
            }

        } else if (errorCode == 30 || errorCode == 31) {
            setRoutineBusView();
            if (routineFail != null && !hasTransitResult) {
                routineFail.setVisibility(View.VISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasTransitResult = false;
                }
            }, 4000);
        } else {
            setRoutineBusView();
            refreshBusResult(null, "bus");
        }

    }

    private void saveRoutineHistory() {
        // Saves the ends with a type code: 2 for driving (with pass points), 3 for walking, 4 for
        // cycling and 1 for transit.
        RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
        routineHistoryItem.qidian = start_poi;
        routineHistoryItem.zhongdian = end_poi;
        if (currentRouteType == R.id.rb_jiache) {
            // The static pass-point list object itself is stored, not a copy.
            routineHistoryItem.passPoiInfo = passPointsPoiInfo;
            routineHistoryItem.type = 2;
        } else if (currentRouteType == R.id.rb_buxing) {
            routineHistoryItem.type = 3;
        } else if (currentRouteType == R.id.rb_qixing) {
            routineHistoryItem.type = 4;
        } else if (currentRouteType == R.id.rb_gongjiao) {
            routineHistoryItem.type = 1;
        }
        HistoryManager.getHistoryManager().saveRoutineHistory(routineHistoryItem);
    }

    private void setRoutineBusView() {
        // Hides the map-route controls and panels, which transit does not use.
        if (shareView != null) {
            shareView.setVisibility(View.GONE);
        }
        traffic.setVisibility(View.GONE);
        fl_parking.setVisibility(View.GONE);
        left_bottom_buttons.setVisibility(View.GONE);
        zoom_tool.setVisibility(View.GONE);
        car_refer.setVisibility(View.GONE);
        routine_panel_container.setVisibility(View.GONE);
        routine_panel_failed_container.setVisibility(View.GONE);
    }

    private void setRoutineCarView() {
        // Shows the map-route controls and the result panel, and hides the failed-route panel.
        if (shareView != null) {
            shareView.setVisibility(View.VISIBLE);
        }
        traffic.setVisibility(View.VISIBLE);
        left_bottom_buttons.setVisibility(View.VISIBLE);
        zoom_tool.setVisibility(View.VISIBLE);
        routine_panel_container.setVisibility(View.VISIBLE);
        routine_panel_failed_container.setVisibility(View.GONE);
    }

    @Override
    public void onConfirm() {
        // A confirmed car policy rebuilds the waypoints and replans.
        setRoutineCarPassPoint();
        onCarRoutine();
    }

    private void onCarRoutine() {

        // Needs RoutineFragment and both ends. The policy comes from "carpolicy114" with default
        // 0, and the mode comes from currentRouteType.
        RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");

        if (routineFragment != null) {
            if (start_poi == null) {
                ToastUtils.show(mContext, "请输入起点");
                return;
            } else if (end_poi == null) {
                ToastUtils.show(mContext, "请输入终点");
                return;
            }

            MapMediator mapMediator = mapManager.getMapMediator();
            if (mapManager != null) {
                showRoutineLoading();
            }

            if (mapMediator != null) {
                mapMediator.setResultListener(this);

                int policy = SettingManager.getInstance().getInt("carpolicy114", 0);

                if (currentRouteType == R.id.rb_jiache) {
                    mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByCar, policy);
                } else if (currentRouteType == R.id.rb_buxing) {
                    mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByWalking, policy);
                } else if (currentRouteType == R.id.rb_qixing) {
                    mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByBike, policy);
                }
            }

        }
    }

    public void onRoutineClicked(RouteLine routeLine) {
        // Matches the tapped line's route id to the mediator's routes and selects that index in
        // the result panel; the first match wins.
        QHRouteInfo[] routInfos = mapManager.getMapMediator().getRoutInfos();

        for (int i = 0; i < routInfos.length; i++) {
            QHRouteInfo routInfo = routInfos[i];
            if (routInfo.getRouteId().equals(routeLine.getRouteID())) {
                if (routineResultController != null) {
                    routineResultController.updateItem(i);
                }
                break;
            }

        }
    }

    public void showRoutineLoading() {
        // Shows the routine loading dialog without a cancel listener.
        showRoutineLoading(null);
    }

    // 路线规划Loading
    public void showRoutineLoading(final DialogInterface.OnCancelListener onCancelListener) {
        // A dialog already showing only restarts its animation and keeps its earlier cancel
        // listener. Otherwise the dialog, created once, is made non-cancelable. Back or search
        // then cancels the nearby search and the plan and dismisses the dialog directly, and
        // dismissing does not call the cancel listener.
        if (routineLoadingDialog != null && routineLoadingDialog.isShowing()) {
            routineLoadingDialog.startAnim();
        } else {
            if (routineLoadingDialog == null) {
                routineLoadingDialog = new RoutineLoadingDialog((NavigationActivity) getActivity());
            }

            if (onCancelListener == null) {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);
            } else {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);
                routineLoadingDialog.setOnCancelListener(onCancelListener);
            }
            routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        if (mSearch != null) mSearch.cancelSearch();
                        mapManager.getMapMediator().cancelPlan();
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            routineLoadingDialog.show();
            routineLoadingDialog.startAnim();
        }
    }

    private void dismiss() {
        routineLoadingDialog.dismiss();
    }

    public void hideRoutineLoading() {
        // Skipped once the activity is finishing.
        if (routineLoadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            routineLoadingDialog.dismiss();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a changed left or top edge counts. For the lower-left buttons it tells the
        // mediator, so the location view can follow.
        if (left != oldLeft || top != oldTop) {
            int id = v.getId();
            if (id == R.id.routine_info_panel) {
            } else if (id == R.id.left_bottom_buttons) {
                mapManager.getMapMediator().onLocationViewInflateFinished(left_bottom_buttons);
            }
        }
    }

    public void hideInfowindow() {
        mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
    }

    @Override
    public void onPause() {
        // Clears the visible hint so that camera callbacks stop scheduling the radar while another
        // screen is on top.
        super.onPause();
        // 切换fragment转换变量
        setUserVisibleHint(false);
    }


    public static void clearPassPointsInfo() {
        // Removes the markers from the map first, then empties all four lists and the dialog's
        // edit target.
        hideAllPassPointsMarkers();
        passPointsLatLng.clear();
        passPointsPoiInfo.clear();
        passPointsNameList.clear();
        passPointMarkers.clear();

        AddRoutinePassPointsDialog.tempPoiInfo = null;
    }

    /* ***********途经点集合********** */

    public static void addPassPointsPoiInfo(SearchResult.PoiInfo poiInfo) {
        passPointsPoiInfo.add(poiInfo);
    }

    public static void delPassPointsPoiInfo(String name) {
        // Removes only the first entry with that name.
        Iterator<SearchResult.PoiInfo> iter = passPointsPoiInfo.iterator();
        while (iter.hasNext()) {
            SearchResult.PoiInfo poi = iter.next();
            if (TextUtils.equals(poi.name, name)) {
                iter.remove();
                break;
            }
        }
    }

    public static void updatePassPointsPoiInfo(String name, SearchResult.PoiInfo newPoi) {
        // Replaces only the first entry with that name.
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            SearchResult.PoiInfo poi = passPointsPoiInfo.get(i);
            if (TextUtils.equals(poi.name, name)) {
                passPointsPoiInfo.set(i, newPoi);
                break;
            }
        }
    }

    /**
     * 返回途经点坐标信息列表
     */
    public static ArrayList<LatLng> getPassPointsList() {
        // Returns the live list, so a caller that changes it changes this screen's state.
        return passPointsLatLng;
    }

    /**
     * 返回途经点名字列表
     */
    public static ArrayList<String> getPointsNameList() {
        return passPointsNameList;
    }

    /**
     * 返回途经点Marker列表
     */
    public static ArrayList<Marker> getPassPointMarkerList() {
        return passPointMarkers;
    }

    /* 进入路线规划页面 */
    public void routineDrive() {
        // Rebuilds coordinates, markers and names from passPointsPoiInfo, which is treated as the
        // source list, then pushes the waypoints and replans the current type. With no pass points
        // everything is cleared.
        if (passPointsPoiInfo.size() == 0) {
            clearPassPointsInfo();
        } else {
            clearPassPoints();
            hideAllPassPointsMarkers();
            passPointsNameList.clear();
            if (passPointMarkers != null) passPointMarkers.clear();
            for (int i = 0; i < passPointsPoiInfo.size(); i++) {
                addPassPoints(MapUtil.getLatLng(passPointsPoiInfo.get(i)));
                addPassPointsMarker(MapUtil.getLatLng(passPointsPoiInfo.get(i)), passPointsPoiInfo.get(i).name);
                addPassPointNameList(passPointsPoiInfo.get(i).name);
            }
            setPassPointsContent();
            setWayPoints();
        }
        showOrHideAddPassPointBtn();
        onRouteTypeChanged(currentRouteType);
    }

    /* 进入路线规划页面 */
    public void routineCar() {
        // Like routineDrive but leaves the name list alone and does not replan.
        if (passPointsPoiInfo.size() == 0) {
            clearPassPointsInfo();
        } else {
            clearPassPoints();
            // 需要先把原来的全部清除掉。 逻辑处理和setRoutineCarPassPoint()方法相同
            hideAllPassPointsMarkers();
            if (passPointMarkers != null) passPointMarkers.clear();
            for (int i = 0; i < passPointsPoiInfo.size(); i++) {
                addPassPoints(MapUtil.getLatLng(passPointsPoiInfo.get(i)));
                addPassPointsMarker(MapUtil.getLatLng(passPointsPoiInfo.get(i)), passPointsPoiInfo.get(i).name);
            }
            setPassPointsContent();
            setWayPoints();
        }
        showOrHideAddPassPointBtn();
    }

    public void setRoutineCarPassPoint() {
        // 需要先把原来的全部清除掉。 逻辑处理和routineCar()方法相同
        clearPassPoints();
        hideAllPassPointsMarkers();
        if (passPointMarkers != null) passPointMarkers.clear();
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            addPassPoints(MapUtil.getLatLng(passPointsPoiInfo.get(i)));
            addPassPointsMarker(MapUtil.getLatLng(passPointsPoiInfo.get(i)), passPointsPoiInfo.get(i).name);
        }
        setPassPointsContent();
        setWayPoints();
    }

    public void showInfowindowWithPoi(final LatLng latLng, final String name) {

        // Shows a map info window for a tapped or long-pressed place in the map modes. Driving
        // offers adding it as a pass point as well as setting it as the end; walking and cycling
        // offer only the end. The map then centres on it over 300 ms.
        if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View inflate;
            if (currentRouteType == R.id.rb_jiache) {
                inflate = layoutInflater.inflate(R.layout.infowindow_select, new LinearLayout(mContext), false);
            } else {
                inflate = layoutInflater.inflate(R.layout.infowindow_dest_select, new LinearLayout(mContext), false);
            }

            TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting);
            tv_setting.setText(name);

            View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
            ll_infowindow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
            // 自驾的时候有设置途经点按钮，步行和骑行没有
            if (currentRouteType == R.id.rb_jiache) {
                TextView tv_add_pass_points = (TextView) inflate.findViewById(R.id.tv_add_pass_points);
                tv_add_pass_points.setVisibility(View.VISIBLE);
                tv_add_pass_points.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtils.show(mContext, getString(R.string.network_failure));
                        } else {
                            // The limit of three is counted by markers.
                            if (passPointMarkers.size() >= 3) {
                                ToastUtils.show(mContext, "最多设置3个途经点");
                                // 已经设置了3个途经点后，再点击的时候，隐藏掉infowindow
                                mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
                                return;
                            }
                            // 判断新添加的点，不能与以前的途经点和终点重复。
                            if (latLng != null) {
                                SearchResult.PoiInfo poiInfo = MapUtil.makePoiInfo(latLng, name);
                                if (selectPassPointsDuplicate(poiInfo)) {
                                    return;
                                }
                            }
                            // Coordinates come first, then the name for the row, then the
                            // waypoints pushed to the navi engine, then the marker, and last the
                            // PoiInfo, which the next duplicate check reads.
                            addPassPoints(latLng);
                            addPassPointNameList(name);
                            setPassPointsContent();
                            setWayPoints();
                            addPassPointsMarker(latLng, name);

                            if (latLng != null) {
                                SearchResult.PoiInfo makePoi = MapUtil.makePoiInfo(latLng, name);
                                addPassPointsPoiInfo(makePoi);
                            }
                            // 设置了途经点后，更新添加途经点按钮的显示
                            setAddPassPointBtnVisible();
                            // Replans with the new waypoint.
                            onRouteTypeChanged(currentRouteType);
                        }
                    }
                });
            }

            TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
            tv_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtils.show(mContext, getString(R.string.network_failure));
                    } else {
                        // 判断新选择的终点不能与起点，途经点重合。
                        SearchResult.PoiInfo selectPoi = new SearchResult.PoiInfo();
                        // x is longitude and y is latitude, matching the other PoiInfo
                        // conversions.
                        selectPoi.x = latLng.longitude;
                        selectPoi.y = latLng.latitude;
                        selectPoi.name = name;
                        if (selectOnMapDuplicate(selectPoi)) {
                            return;
                        }
                        // 设置一个标记，让终点的tips显示出来
                        end_poi = selectPoi;
                        RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            "RoutineFragment");
                        if (routineFragment != null) routineFragment.setEndPoi(end_poi);
                        // isShowTips makes a later plan failure show a toast instead of the
                        // failure panel.
                        isShowTips = true;
                        onRouteTypeChanged(currentRouteType);
                    }
                }
            });
            int off_x = -DisplayUtils.toPixel(120.0F);
            int off_y = -DisplayUtils.toPixel(60.0F);
            InfoWindow infoWindow = new InfoWindow(inflate, latLng, off_x, off_y);
            mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
            // 设置定位图标模式为普通模式
            mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
            // 移动到指定的位置
            mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
        }

    }

    /**
     * 判断选择的途经点，和之前的是否重复。和终点是否重复
     */
    private boolean selectPassPointsDuplicate(SearchResult.PoiInfo poiInfo) {
        // 判断途经点是否重复
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            // Uses the same 3-decimal comparison as the other duplicate checks; the start is not
            // checked here.
            SearchResult.PoiInfo info = passPointsPoiInfo.get(i);
            if (((int) (info.x * 1000) == (int) (poiInfo.x * 1000))
                && ((int) (info.y * 1000) == (int) (poiInfo.y * 1000))) {
                ToastUtils.show(mContext, "途经点不能相同");
                return true;
            }
        }
        // 判断途经点和终点是否重复
        if (end_poi != null && ((int) (end_poi.x * 1000) == (int) (poiInfo.x * 1000))
            && ((int) (end_poi.y * 1000) == (int) (poiInfo.y * 1000))) {
            ToastUtils.show(mContext, "途经点与起终点不能相同");
            return true;
        }
        return false;
    }

    /**
     * 在地图上选终点结束的时候，需要判断那个点是否重复，是否已经存在了。
     */
    private boolean selectOnMapDuplicate(SearchResult.PoiInfo selectPoi) {
        // 判断是否和途经点重复
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            // The chosen end must differ from the pass points, the start and the current end,
            // compared after truncating to 3 decimals.
            SearchResult.PoiInfo info = passPointsPoiInfo.get(i);
            if (((int) (info.x * 1000) == (int) (selectPoi.x * 1000))
                && ((int) (info.y * 1000) == (int) (selectPoi.y * 1000))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                return true;
            }
        }
        // 判断是否和起点重复
        if (start_poi != null && ((int) (start_poi.x * 1000) == (int) (selectPoi.x * 1000))
            && ((int) (start_poi.y * 1000) == (int) (selectPoi.y * 1000))) {
            ToastUtils.show(mContext, "起点与终点不能相同");
            return true;
        }
        if (end_poi != null && ((int) (end_poi.x * 1000) == (int) (selectPoi.x * 1000))
            && ((int) (end_poi.y * 1000) == (int) (selectPoi.y * 1000))) {
            ToastUtils.show(mContext, "终点不能相同");
            return true;
        }
        return false;
    }

    /* **************途经点集合*************** */

    /**
     * 设置途经点
     */
    public static void setWayPoints() {
        // Hands the live coordinate list to the navi engine as waypoints for the next plan.
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        mNavi.setWayPoints(passPointsLatLng);
    }

    /**
     * 步行时，需要设置一个empty的路线点
     */
    private void setWalkWayPoints() {
        // An empty list clears the waypoints so walking, cycling and transit ignore pass points.
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        ArrayList<LatLng> way = new ArrayList<LatLng>();
        mNavi.setWayPoints(way);
    }

    /**
     * 添加途经点
     */
    public static void addPassPoints(LatLng latLng) {
        passPointsLatLng.add(latLng);
    }

    /**
     * 清除所有途经点坐标信息
     */
    public static void clearPassPoints() {
        passPointsLatLng.clear();
    }

    /**
     * 添加途经点名字
     */
    public static void addPassPointNameList(String name) {
        passPointsNameList.add(name);
    }

    /**
     * 删除单个途经点名字
     */
    public static void delPassPointsName(String name) {
        // Removes only the first matching name, then refreshes the row.
        Iterator<String> nameIter = passPointsNameList.iterator();
        while (nameIter.hasNext()) {
            String temp = nameIter.next();
            if (TextUtils.equals(temp, name)) {
                nameIter.remove();
                break;
            }
        }
        setPassPointsContent();
    }

    public static void updatePassPointsName(String name, SearchResult.PoiInfo poiInfo) {
        // Renames only the first matching entry, then refreshes the row.
        for (int i = 0; i < passPointsNameList.size(); i++) {
            String temp = passPointsNameList.get(i);
            if (TextUtils.equals(temp, name)) {
                passPointsNameList.set(i, poiInfo.name);
                break;
            }
        }
        setPassPointsContent();
    }

    /**
     * 设置途经点区域的显示
     */
    public static void setPassPointsContent() {
        // No pass points: the row is hidden and the ends use 15 sp. One pass point: its name
        // alone. More than one: a count prefix and names joined by "、"; for example two points A
        // and B show as "2地：A、B".
        if (passPointsNameList.size() == 0) {
            // 隐藏掉途经点部分
            if (rl_pass_points != null) rl_pass_points.setVisibility(View.GONE);

            // 设置成目的地一个地址的模式
            setTextSize15();

            if (v_margin != null) v_margin.setVisibility(View.VISIBLE);

        } else {
            // 设置成两行的模式
            setTextSize12();

            // 设置需要显示的途经点名称结构
            StringBuilder pointsName = new StringBuilder(128);
            if (passPointsNameList.size() == 1) {
                pointsName.append(passPointsNameList.get(0));
            } else {
                pointsName.append(passPointsNameList.size() + "地：");
                for (int i = 0; i < passPointsNameList.size(); i++) {
                    pointsName.append(passPointsNameList.get(i));
                    if (i < passPointsNameList.size() - 1) {
                        pointsName.append("、");
                    }
                }
            }
            if (rl_pass_points != null) {
                rl_pass_points.setVisibility(View.VISIBLE);
                tv_pass_points.setText(pointsName.toString());
            }

            if (v_margin != null) v_margin.setVisibility(View.GONE);
            /* 需要设置一次途经点按钮的显示 如果已经是3个点了，那么就需要让途经点按钮隐藏掉，新的设定中，最多3个点了都 */
            if (currentRouteType == R.id.rb_jiache) {
                // 只有自驾路线的时候，需要根据点的数量来重新设置button的显示
                setAddPassPointBtnVisible();
            }
        }
    }

    /**
     * 将已经选中的marker点从列表中删除
     */
    public static void delPassPoints(LatLng latLng) {
        // Exact coordinate equality; only the first match is removed.
        Iterator<LatLng> iter = passPointsLatLng.iterator();
        while (iter.hasNext()) {
            LatLng lat = iter.next();
            if (lat.latitude == latLng.latitude && lat.longitude == latLng.longitude) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * 每添加一个途经点，都要添加一个途经点的marker进行显示在地图上
     */
    private void addPassPointsMarker(LatLng latLng, String name) {
        // Each marker carries its name in extra info under "poiname", which onMarkerClick reads
        // for the delete window. From the second marker on, resetPassPointsMarker numbers all
        // markers and adds them.
        if (passPointMarkers == null) {
            passPointMarkers = new ArrayList<Marker>();
        }
        if (latLng != null) {
            // 创建途经点marker
            Marker marker = new Marker();
            marker.setPosition(latLng);
            marker.setVisible(true);
            marker.startMarkerAnimate(300);
            Bundle poiname = new Bundle();
            poiname.putString("poiname", name);
            marker.setExtraInfo(poiname);
            // 将途经点marker添加到一个集合里面，为之后的显示与隐藏做准备
            passPointMarkers.add(marker);
            // 第一个marker设置图标并添加到地图上
            if (passPointMarkers.size() == 1) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));
                addOrUpdateOverlay(marker);
            }
            resetPassPointsMarker();
        }
    }

    // Route-result screen: pass-point and parking info windows, map and marker callbacks,
    // nearby parking search, and the bus list adapter.
	
	/**
	 * 显示删除途经点infowindow
	 */
	public void showDelPassPointInfoWindow(final LatLng latLng,final String name) {
		// Driving only. It shows the name with a delete action, and the map centres on the point
		// at zoom 16 over 300 ms.
		if(currentRouteType != R.id.rb_jiache){
			return;
		}
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View inflate = layoutInflater.inflate(R.layout.infowindow_pass_points_del, new LinearLayout(getActivity()), false);
		
		TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting); 
		tv_setting.setText(name);
		
		View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
		ll_infowindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
		TextView tv_del = (TextView) inflate.findViewById(R.id.tv_del_pass_pionts);
		tv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!NetworkUtils.isNetworkAvailable(mContext)){
					ToastUtils.show(mContext, getString(R.string.network_failure));
					return;
				}
				
				// Delete order: coordinates, name and row, marker, PoiInfo, add button, plain icon
				// if one point is left, renumbering, waypoints, info window, then replan.
				delPassPoints(latLng);
				
					delPassPointsName(name);
				
				removeDelPassPoints(latLng);
				delPassPointsPoiInfo(name);
				showOrHideAddPassPointBtn();
				setOnePassPointMarker();
				resetPassPointsMarker();
				setWayPoints();
				hideInfowindow();
				onRouteTypeChanged(currentRouteType);
			}
		});
		
		final int offx = -DisplayUtils.toPixel(125f);
		final int offy = -DisplayUtils.toPixel(70f);
		InfoWindow infoWindow = new InfoWindow(inflate,  latLng, offx, offy);
		mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
		mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
		mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
		mapManager.getMapMediator().getMapCtrl().scaleTo(16f,300);
	}
	
	private void showOrHideAddPassPointBtn(){
		// Same three-point rule as setAddPassPointBtnVisible.
		if(passPointsPoiInfo.size()>=3){
			btnAddPassPoint.setVisibility(View.GONE);
		}else{
			btnAddPassPoint.setVisibility(View.VISIBLE);
		}
	}
	
	public static void hideAllPassPointsMarkers(){
		// Removes markers from the map but keeps the list, so they can be added back.
		if(passPointMarkers!= null){
			for (Marker marker : passPointMarkers) {
				marker.remove();
			}
		}
	}

	private void removeDelPassPoints(LatLng latLng) {
		// All markers leave the map first; the matching one is dropped from the list. The callers
		// re-add the rest through setOnePassPointMarker or resetPassPointsMarker.
		if(passPointMarkers!= null && passPointMarkers.size()> 0){
			hideAllPassPointsMarkers();
			
			for (int i = 0; i < passPointMarkers.size(); i++) {
				Marker passPoint = passPointMarkers.get(i);
				if(passPoint.getPosition().latitude == latLng.latitude && passPoint.getPosition().longitude == latLng.longitude){
					passPointMarkers.remove(i);
					passPoint.remove();
					return;
				}
			}
		}
	}
	
	private void setOnePassPointMarker() {
		// A lone remaining pass point goes back to the plain icon and onto the map.
		if(passPointMarkers.size() == 1){
			hideAllPassPointsMarkers();
			Marker passPoint_1 = passPointMarkers.get(0);
			passPoint_1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));
			addOrUpdateOverlay(passPoint_1);
		}
	}
	
	private static void addOrUpdateOverlay(Marker marker) {
		// Static helper so static marker code can reach the mediator through the inherited
		// mapManager.
		mapManager.getMapMediator().addOrUpdateOverlay(marker);
	}
	
	/**
	 * 显示停车场infowindow
	 */
	public void showInfowindowWithParking(final LatLng latLng, final String name,final String distance) {
		
		// Driving only. It shows the lot's name and its distance to the end; OK makes the lot the
		// new end and replans.
		if(currentRouteType != R.id.rb_jiache){
			return;
		}
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View inflate = layoutInflater.inflate(R.layout.infowindow_parking, new LinearLayout(getActivity()), false);
		
		TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting); 
		tv_setting.setText(name);
		
		TextView tv_distance = (TextView) inflate.findViewById(R.id.tv_distance); 
		tv_distance.setText("距终点"+distance);
		
		View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
		ll_infowindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
		TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
		
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!NetworkUtils.isNetworkAvailable(mContext)){
					ToastUtils.show(mContext, getString(R.string.network_failure));
					return;
				}
				SearchResult.PoiInfo selectPoi = new SearchResult.PoiInfo();
				selectPoi.x = latLng.longitude;
				selectPoi.y = latLng.latitude;
				selectPoi.name = name;
				
				end_poi = selectPoi;
				
				RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");

				if (routineFragment != null) {
					routineFragment.setEndPoi(end_poi);
				}
				// isShowTips makes a failure after this choice show a toast instead of the panel.
				isShowTips = true; 
				
				onRouteTypeChanged(currentRouteType);
			}
		});
	
		final int offx = -DisplayUtils.toPixel(125f);
		final int offy = -DisplayUtils.toPixel(70f);
		InfoWindow infoWindow = new InfoWindow(inflate,  latLng, offx, offy);
		mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
		mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
		mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
		mapManager.getMapMediator().getMapCtrl().scaleTo(16f,300);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping empty map closes any open info window.
		if(isSelectPoi){
			hideInfowindow();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Closes the open window, then compares exact positions with the parking markers (showing
		// the parking window) and with the pass-point markers (showing the delete window).
		if(isSelectPoi){
			hideInfowindow();
			if(parkingMarkers != null){
				for(int i =0;i<parkingMarkers.size();i++){
					Marker parkMarker = parkingMarkers.get(i);
					
					if(parkMarker.getPosition().latitude == marker.getPosition().latitude && parkMarker.getPosition().longitude == marker.getPosition().longitude){
						ParkingInfo parkingInfo = parkingInfos.get(i);
						String distance = MapUtil.getDistInstr3((int)parkingInfo.distance);
						showInfowindowWithParking(parkingInfo.latLng, parkingInfo.name,distance);
					}
				}
			}
			
			if(passPointMarkers != null){
				for(int i =0;i<passPointMarkers.size();i++){
					Marker passPointMarker = passPointMarkers.get(i);
					
					if(passPointMarker.getPosition().latitude == marker.getPosition().latitude && passPointMarker.getPosition().longitude == marker.getPosition().longitude){
						Bundle ei = passPointMarker.getExtraInfo();
						showDelPassPointInfoWindow(passPointMarker.getPosition(), ei.getString("poiname"));
					}
				}
			}
		}

		return false;
	}
	
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// Newlines are stripped from the POI name before it is shown.
		if(isSelectPoi){
			LatLng latLng = mapPoi.getPosition();
			String name = mapPoi.getName().replace("\n", "");
			showInfowindowWithPoi(latLng, name);
		}
		return false;
	}
	
	@Override
	public boolean onDtiPointClick(double dtiX, double dtiY, int dtiLevel, int dtiCount, int dtiIndex, int dtiFlag) {
		return false;
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// A long press reverse-geocodes the point, and the answer comes back in mHandler as 1001.
		if(isSelectPoi){
			getGeocoderInfo(latLng);
		}
	}

	
	protected void getGeocoderInfo(final LatLng latLng) {
		// Runs on a new thread. On code 0 it packs the formatted address, the location and the
		// first nearby POI; otherwise it sends null, which becomes the toast.
		Thread geoThread = new Thread(new Runnable() {
			public void run() {
				Geocoder m_geocoder = new Geocoder(null);
				MapUtil.initGeoSignature(mContext.getApplicationContext());
				RegeocodeResult result = m_geocoder.getResultFromLocation(latLng.latitude, latLng.longitude);
				AddressInfo addressInfo = null;
				if (result.code == 0) {
					QHAddress addressDetail = result.getAddressDetail();
					String poi_address = addressDetail.getFormatedAddress();
					String poi_location = addressDetail.getFormatedLocation();
					addressInfo = new AddressInfo();
					addressInfo.poi_address = poi_address;
					addressInfo.poi_location = poi_location;
					addressInfo.latLng = latLng;
					if (result.getPois() != null) {
						addressInfo.poi_neibour = (PoiInfo) result.getPois().get(0);
					} 
				}
				Message msg = Message.obtain();
				msg.what = 1001;
				msg.obj = addressInfo;
				mHandler.sendMessage(msg);
			}
		});
		geoThread.start();

	}

	private void initSearch() {
		// Created once with this fragment as the listener; onSearchNearby receives parking
		// results.
		if (mSearch == null && getActivity() != null) {
			mSearch = new Search(getActivity().getApplicationContext(), this);
		}
	}
	
	private void searchParking() {
		// Searches for parking lots within a radius of 500 around the end; it does nothing without
		// an end.
		initSearch();
		if (end_poi != null) {
			if (mSearch != null) {
				mSearch.setLocation(end_poi.y, end_poi.x);
				mSearch.searchNearby("停车场",end_poi.y,end_poi.x,500);
			}
		}
	}
	
	@Override
	public void onSearchBus(SearchResult result) {
		
	}
	
	@Override
	public void onSearchSuggestion(SearchResult result) {
		
	}
	
	@Override
	public void onSearchMapPoi(SearchResult result) {
		
	}
	
	@Override
	public void onSearchMapDti(SearchResult result) {
		
	}

	@Override
	public void onSearchResult(SearchResult arg0) {
		
	}
	
	@Override
	public void onSearchPoi(SearchResult arg0) {
		
	}
	
	@Override
	public void onSearchNearby(SearchResult searchResult) {
		// Keeps up to three lots nearest the end, sorted by ParkingComparator from the end, and
		// adds their markers. An empty answer clears the kept list.
		if (searchResult != null && searchResult.getList() != null && searchResult.getList().size() != 0) {
			LatLng center = MapUtil.getLatLng(end_poi);
			List<SearchResult.PoiInfo> poiInfoList = searchResult.getList();
			
			List<ParkingInfo> arrayList = convertPoiInfoListToParkingInfoList(poiInfoList,center);
			ParkingComparator comparator = new ParkingComparator();
			comparator.setCenter(center);
			Collections.sort(arrayList, comparator);
			
			ParkingInfo poiInfo = arrayList.get(0);
			
			// A first entry exactly at the end point is the end itself and is dropped.
			if (center.latitude == poiInfo.latLng.latitude && center.longitude == poiInfo.latLng.longitude) {
				arrayList.remove(0);
			}
			
			// List and marker changes run between lockScope and unlockScope, as they do in
			// removeAllparkingMarkers, and only while isEnterFragment holds.
			lockScope();
			
			if(isEnterFragment){
				int maxNum = 3;
				if (arrayList.size() > maxNum) {
					List<ParkingInfo> subList = arrayList.subList(0, maxNum);
					parkingInfos = new LinkedList<ParkingInfo>();
					parkingInfos.addAll(subList);
					
				} else {
					parkingInfos = new LinkedList<ParkingInfo>();
					parkingInfos.addAll(arrayList);
				}
				addAllparkingMarkers();
			}
			
			unlockScope();
		}else{
			if(parkingInfos != null){
				parkingInfos.clear();
			}
		}
	}
	
	private List<ParkingInfo> convertPoiInfoListToParkingInfoList(List<SearchResult.PoiInfo> poiInfoList, LatLng center) {
		// Skips places with a zero coordinate. distanceBetween gives metres from each lot to the
		// end.
		ArrayList<ParkingInfo> parkingInfoList = new ArrayList<ParkingInfo>(poiInfoList.size());
		for (SearchResult.PoiInfo poiInfo : poiInfoList) {
			if(poiInfo.x != 0 && poiInfo.y!=0){
				ParkingInfo parkingInfo = new ParkingInfo();
				parkingInfo.name = poiInfo.name;
				
				LatLng myCoodinate = MapUtil.getLatLng(poiInfo);
				float[] result = new float[3];
				
				Location.distanceBetween(myCoodinate.latitude, myCoodinate.longitude, center.latitude, center.longitude, result);
				parkingInfo.distance = result[0];
				
				parkingInfo.latLng = MapUtil.getLatLng(poiInfo);
				
				parkingInfoList.add(parkingInfo);
			}
		}
		return parkingInfoList;
	}

	private void removeAllparkingMarkers() {
		// Removes markers from the map, then empties and drops the list; addAllparkingMarkers
		// creates a new one.
		lockScope();
		if (parkingMarkers != null) {
			for (Marker marker : parkingMarkers) {
				marker.remove();
			}
			parkingMarkers.clear();
			parkingMarkers = null;
		}
		unlockScope();
	}

	private void addAllparkingMarkers() {
		// Markers are centred, drawn at z-index 65, and built in parkingInfos order so the indexes
		// match.
		if (parkingMarkers == null) {
			parkingMarkers = new ArrayList<Marker>();
		}

		for (int i = 0; i < parkingInfos.size(); i++) {
			ParkingInfo parkingInfo = parkingInfos.get(i);
			Marker marker = new Marker();
			marker.setPosition(parkingInfo.latLng);
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_unchecked));
			marker.setAnchor(0.5f, 0.5f);
			marker.setzIndex(65);
			parkingMarkers.add(marker);
			mapManager.getMapMediator().addOrUpdateOverlay(marker);
		}
		
		// The parking panel fades in once and fades out 5 seconds later through handler.
		if(isShowParkingView){
			isShowParkingView = false;
			AnimUtils.animateAlphaOpen(fl_parking);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimUtils.animateAlphaClose(fl_parking);
				}
			}, 5000);
			
		}
	}

	/**
	 * Adapter for transit routes; getItem returns the route that onItemClick opens. getView reuses
	 * the row view but binds each route through a new BusItemInfoViewController.
	 */
	public static class BusListAdapter extends BaseAdapter {

		private List<QHTransitRoute> routeList;
		@Override
		public int getCount() {
			return routeList == null ? 0 : routeList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return routeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusItemInfoViewController busItemInfoViewController = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				convertView = layoutInflater.inflate(R.layout.bus_item, null);

			} 
			QHTransitRoute transitRoute = routeList.get(position);
			busItemInfoViewController = new BusItemInfoViewController();
			busItemInfoViewController.setTransitRoute(transitRoute);
			busItemInfoViewController.setMainView((LinearLayout) convertView);
			return convertView;
		}
		
		public List<QHTransitRoute> getRouteList() {
			return routeList;
		}

		public void setRouteList(List<QHTransitRoute> routeList) {
			// Stores the list as given, which may be a subList view of the result.
			this.routeList = routeList;
		}
	}
}

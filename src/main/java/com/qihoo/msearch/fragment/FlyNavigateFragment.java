/*
 * Runs a portrait turn-by-turn navigation screen. onCreateView inflates the layout and builds one
 * controller per widget: bottom bar, distance and time, zoom, traffic, lane info, cameras, highway
 * exits, speed, warnings, parking, volume and voice choice. It gives each controller the shared
 * MapMediator and registers the fragment as that mediator's route-result, map-click, marker,
 * camera, GPS and volume listener. checkNaviSource starts or resumes routing based on the fromTag
 * argument; every later replan (road type, parking lot, waypoint edit, refresh) goes through
 * startRoutine and returns in onRoutePlanSuccess or onRoutePlanFail, where the waiting flags pick
 * the outcome. Waypoints live in static lists shared with other screens, so setWayPoints and
 * resetPassPointsMarker merge the deleted, passed and re-added lists before each replan. Exiting
 * runs preAutualExit and then exitNav after a delay, while onDestroyView and onDestroy undo every
 * registration and null the mediator's controller slots.
 */
package com.qihoo.msearch.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.AvoidJamViewController;
import com.qihoo.msearch.base.control.DistTimeController;
import com.qihoo.msearch.base.control.ElectricController;
import com.qihoo.msearch.base.control.ElectricEyeViewController;
import com.qihoo.msearch.base.control.FlyNaviBottomBarController;
import com.qihoo.msearch.base.control.FlyNaviGuideInfoViewController;
import com.qihoo.msearch.base.control.GpsController;
import com.qihoo.msearch.base.control.LaneInfoController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.NaviOutletViewController;
import com.qihoo.msearch.base.control.NaviPolicyController;
import com.qihoo.msearch.base.control.NavigateTrafficController;
import com.qihoo.msearch.base.control.NavigateVoiceSelectController;
import com.qihoo.msearch.base.control.NavigateVolumeController;
import com.qihoo.msearch.base.control.PortraitDistTimeController;
import com.qihoo.msearch.base.control.RecommentParkingViewController;
import com.qihoo.msearch.base.control.SpeedController;
import com.qihoo.msearch.base.control.WarnInfoViewController;
import com.qihoo.msearch.base.control.YawnDingController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.dialog.NaviRoutineLoadingDialog;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DateFormatUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.FloatViewWnd;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapAudioManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestActivity;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.BatteryView;
import com.qihoo.msearch.view.CustomFloatView;
import com.qihoo.msearch.view.CustomLimitsDialog;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.view.SimpleHintTextView;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteErrorCode;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 复杂路线规划与导航fragment
 */
@SuppressLint("NewApi")
public class FlyNavigateFragment extends BaseFragment implements RoutineResultListener,
        MapViewController.OnArrivedDestListener, MapCtrl.OnMapClickListener,
        RecommentParkingViewController.OnParkingOnConfirmListener, MapCtrl.OnMapScrollListener,
        MapViewController.OnGpsSateliteChangedListener, MapMediator.OnExitDialogListener,
        MapAudioManager.OnVolumeChangeListener, MapCtrl.OnMarkerClickListener,
        NaviPolicyController.onAvoidJamAutoListener, MapCtrl.OnCameraChangeListener {
    /**
     * Passed to go2Webview as the caller's page name when the traffic-limit dialog opens its web
     * page.
     */
    public static final String Tag = "FlyNavigateFragment";
    /**
     * Argument keys holding JSON PoiInfo for start and end; checkNaviSource reads them only when
     * fromTag is non-null and is neither "RoutineResultFragment" nor "html5".
     */
    public static final String KEY_START = "start";
    public static final String KEY_END = "ends";
    /**
     * Preference file and key for a boolean that records the floating-window permission prompt has
     * already run, so the 10-second prompt in onCreateView appears at most once.
     */
    private static final String IS_SHOW_CAR_SPFS = "is_show_car_spfs";
    private static final String IS_SHOW_CAR_KEY = "is_show_car_key";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * 10 000 ms: the period of the repeating whole-route view in SeeWholeLineController and the
     * idle wait after the user stops moving the camera.
     */
    private static int DELAY_TIME = 10 * 1000;//以毫秒为单位
    // 途经点标记
    public static ArrayList<Marker> naviPassPointMarkers = new ArrayList<>();
    /**
     * Coordinates of every waypoint added in this session. setWayPoints filters this list, and
     * delPassPointsLatLng only records a deletion if the point is present here. All these lists
     * are static, so they outlive the fragment until clearTempList runs on exit or view
     * destruction.
     */
    public static ArrayList<LatLng> naviPassPointsLatLng = new ArrayList<>();// 导航途径点
    /**
     * Waypoints the user deleted during navigation; setWayPoints and resetPassPointsMarker drop
     * matching coordinates and markers by exact latitude/longitude equality.
     */
    public static ArrayList<LatLng> delPassPointsLatLng = new ArrayList<>();  //删除的点
    public static ArrayList<SearchResult.PoiInfo> naviPassPoints = new ArrayList<>(); // 导航途径点
    /**
     * Waypoints added again after being passed; setWayPoints removes them from
     * passedNaviPassPoints so they are routed to again, and every replan clears this list
     * afterwards.
     */
    public static ArrayList<SearchResult.PoiInfo> reAddNaviPassPoints = new ArrayList<>();// 重新添加的点
    /**
     * Waypoints already driven past; they are left out of the route, keep the un-numbered original
     * icon, and cannot be deleted through the info window.
     */
    public static ArrayList<SearchResult.PoiInfo> passedNaviPassPoints = new ArrayList<>();// 已经通过的点，用来控制删除途经点
    /**
     * Message codes for secondHandler: GPS_HINT triggers showGpsHint and EXIT_NAVI triggers
     * exitNav; onPause, preAutualExit and onDestroyView remove pending GPS_HINT messages by the
     * literal 4.
     */
    private final int GPS_HINT = 4;
    private final int EXIT_NAVI = 5;
    private AlertDialog alertDialog;
    /**
     * Last guide info read back from the floating window in updateSuspendWindow;
     * onRoutePlanSuccess takes a route snapshot only once this is non-null.
     */
    private QHGuideInfo guideInfo;
    private View compassAnchor;
    private View.OnLayoutChangeListener onLayoutChangeListener;
    private MapAudioManager mapAudioManager;
    /**
     * Set just before a parking-lot replan; onRoutePlanSuccess clears it and shows the
     * "destination changed" toast, and onRoutePlanFail clears it with a failure toast.
     */
    private boolean waitingParkingRoutine;
    /**
     * Set by onConfirm before a waypoint or refresh replan; on success it triggers
     * showCarReferHint and suppresses the snapshot, and on failure it shows the "preference not
     * applied" toast.
     */
    private boolean waitingCarReferChanged;
    private boolean hasCarReferRoutine, hasParkingRoutine;
    /**
     * When true, the ruler-anchor layout listener waits 300 ms before measuring instead of posting
     * at once, and then clears the flag.
     */
    private boolean hasOrientationChanged;
    /**
     * True only while the html5 entry is waiting for the device position; the first setMyPoi
     * message clears it so later messages do not schedule a second plan.
     */
    private boolean isWaitingMyPoi;
    private boolean isDark = false;
    /**
     * Set by onNaviFinishState during exit; while true, late route results are no longer drawn and
     * the light-change message skips the dark-mode branch.
     */
    private boolean hasExit;

    /**
     * Created only by checkNaviSource for the html5 entry when no own position is known yet;
     * message 1 comes from setMyPoi and message 2 starts planning.
     */
    private Handler handler;
    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    // The cast requires obj to be a Boolean; a null obj would throw and end up in
                    // the catch below.
                    isDark = (boolean) msg.obj;
                    if (isDark && mapManager != null && !hasExit) {
                        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");
                        // Battery colours follow the light state: grey_text when dark and
                        // card_text_333 otherwise, matching the colours updateBattery uses for the
                        // same isDark value.
                        mBatteryView.setBatteryColor(mContext.getResources().getColor(R.color.grey_text));
                        mBatteryView.setBatteryBoaderColor(mContext.getResources().getColor(R.color.grey_text));

                    } else {
                        // 日间模式
                        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");
                        mBatteryView.setBatteryColor(mContext.getResources().getColor(R.color.card_text_333));
                        mBatteryView.setBatteryBoaderColor(mContext.getResources().getColor(R.color.card_text_333));
                    }
                    if (mBatteryView != null && getActivity() != null) {
                        mBatteryView.postInvalidate();
                    }
                    // Passes the same light state to the mediator so the controllers it holds can
                    // restyle themselves.
                    mapManager.getMapMediator().onLightChanged(isDark);

                    setParkAndVoiceDark(isDark);
                } else if (msg.what == GPS_HINT) {
                    showGpsHint();
                } else if (msg.what == EXIT_NAVI) {
                    exitNav();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Debug banner inflated by showTrackMoniHint; it is kept so a later call can hide the previous
     * copy before inflating a new one.
     */
    private View testInflate = null;
    private TextView navi_track_moni_hint = null;
    private View rulerAnchor;
    private View.OnLayoutChangeListener onRulerAnchorLayoutChangeListener;
    private ZoomController zoomController;
    private FlyNaviBottomBarController bottomBarController;
    private FlyNaviGuideInfoViewController guideInfoViewController;

    /**
     * Route-type radio id that drives the speed panel's visibility in onResume; onCreateView
     * overwrites it from the "routetype" setting through MapUtil.getRouteUIID.
     */
    private int currentRouteType = R.id.rb_jiache;  //默认选择的导航
    private ElectricController electricController;
    private ElectricEyeViewController electricEyeViewController;
    private LaneInfoController laneInfoController;
    private WarnInfoViewController warnInfoViewController;
    private SpeedController speedController;
    private RecommentParkingViewController recommentParkingViewController;
    private AvoidJamViewController avoidJamViewController;
    private NaviRoutineLoadingDialog routineLoadingDialog = null;
    private NaviOutletViewController naviOutletControlller;
    private FrameLayout frameLayout;
    private LinearLayout ll_navi_state;
    private ImageView iv_road_main_relief;
    private BatteryView mBatteryView;
    private BroadcastReceiver mBatteryInfoReceiver;
    private float mBatterPercent;
    private ImageView iv_battery_charging;
    private TextView tv_battery_per;
    private String mTime;
    private TextView mTimeView;
    private BroadcastReceiver mTimeReceiver;
    private LimitsNumberUtils.LimitsNumberInfo limitsInfo;
    private LinearLayout left_limits_number;
    private TextView tv_limits_text0;
    private TextView tv_limits_text1;
    private TextView tv_limits_text2;
    private TextView tv_limits_text3;
    private LinearLayout ll_speed_bg;
    private int sateliteNum = 0;
    private int currentSpeed = 0;
    /**
     * Once set, it stays true for the fragment's life, so the duration page is started only once
     * and its end is reported in onDestroyView.
     */
    private boolean is_carnavi = false;// 当速度不小于10，且卫星个数不少于3时，看作有效导航
    /**
     * Wall-clock start in milliseconds for the duration reported by onEventNaviEnd.
     */
    private long start_time_for_statistics = 0;
    private FloatViewWnd floatViewWnd = null;
    // 限行数
    LimitsNumberUtils.OnCallback mLimitsNumberCallBack = new LimitsNumberUtils.OnCallback() {
        @Override
        public void onSuccess(LimitsNumberUtils.LimitsNumberInfo result) {
            if (result != null) {
                limitsInfo = result;
                boolean flag = true;
                int hour = MapUtil.getHour();
                // From 20:00 to 23:59 the widget shows tomorrow's rule (listParam index 1) instead
                // of today's (index 0). For example, at hour 21 the flag becomes false and the
                // label reads 明日. The result is therefore expected to carry at least two entries.
                if (hour >= 20 && hour < 24) {
                    flag = false;
                }
                //是否是今天
                LimitsNumberUtils.LimitsNumberParam param;
                if (flag) {
                    param = result.listParam.get(0);
                    tv_limits_text0.setText("今日");
                } else {
                    param = result.listParam.get(1);
                    tv_limits_text0.setText("明日");
                }
                // The value lists restricted plate endings separated by commas. For example, "1,6"
                // yields two slots, "1" and "6", plus the 限行 label, while a single token uses only
                // the first slot.
                String[] arr = param.val.split(",");   //获取尾号
                if (arr.length > 1) {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    tv_limits_text2.setText(arr[1]);
                    tv_limits_text2.setVisibility(View.VISIBLE);
                    tv_limits_text3.setText("限行");
                } else {
                    // The single token "不限" means no restriction, so it goes straight into the
                    // label slot and the number slots stay as laid out.
                    if (arr[0].equals("不限")) {
                        tv_limits_text3.setText(arr[0]);
                    } else {
                        tv_limits_text1.setText(arr[0]);
                        tv_limits_text1.setVisibility(View.VISIBLE);
                        // A lone restricted token gets a smaller 9 dip font, and the second slot
                        // is hidden so only one value is shown.
                        tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        tv_limits_text2.setVisibility(View.GONE);
                        tv_limits_text3.setText("限行");
                    }
                }
                //显示数字
                left_limits_number.setVisibility(View.VISIBLE);
                left_limits_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomLimitsDialog dlg = new CustomLimitsDialog(getActivity(), new CustomLimitsDialog.OnCallback() {
                            @Override
                            public void onClick() {
                                // The dialog's action opens limitsInfo.url in a web view;
                                // limitsInfo is the latest successful result, captured above.
                                mapManager.go2Webview(Tag,limitsInfo.url);
                            }
                        });
                        dlg.setData(limitsInfo.listParam);
                        dlg.show();
                        QHStatAgent.onEvent(mContext,"cl_discov_carlimit");
                    }
                });
            }
        }

        @Override
        public void onFail(String error) {
        }
    };
    BroadcastReceiver mScreenOffReceiver;
    /**
     * Created lazily by setSeeWholeLineDelay or setSeeWholeLineTimer;
     * removeCallbacksAndMessages(null) on it stops the repeating whole-route view.
     */
    private SeeWholeLineController mWholeLineTimeHandler = null;
    /**
     * Code 2 lives on the separate SeeWholeLineController handler, so it does not collide with
     * secondHandler's codes 1, 4 and 5.
     */
    private final int MSG_SEE_WHOLE_LINE = 2;
    private VolumeChangeReceiver mVolumeReceiver;
    private RelativeLayout rl_navigete_volume;
    private RelativeLayout rl_navigate_voiceselect;
    /**
     * Main/side-road state from dealMainOrReliefRoad: 1 and 2 are the two road-confusion cases
     * that show the switch button, 0 is none, and -1 is the value before any guide info arrives.
     * The button's click replans with this value.
     */
    private int roadType = -1;  //在实线情况下，道路类型
    /**
     * Numbered waypoint icons indexed by marker position; each array has three entries, so
     * numbered display supports up to three waypoints.
     */
    private int[] naviPassPointsIcon = {R.drawable.del_pass_1, R.drawable.del_pass_2, R.drawable.del_pass_3};   //第几个导航途径点
    /**
     * Same-position icons used for waypoints already passed, chosen in resetPassPointsMarker by
     * the marker's index.
     */
    private int[] naviPassPointsOri = {R.drawable.pass_point_1, R.drawable.pass_point_2, R.drawable.pass_point_3};//原始值
    /**
     * Previous GPS weakness from onGpsSateLiteChanged. It starts true, so a weak first reading
     * counts as "still weak" and produces no spoken hint.
     */
    private boolean isGpsWeak = true;  //用于记录GPS的强弱
    /**
     * When false, the next showGpsHint also speaks; onGpsSateLiteChanged manages it on each
     * weak/strong transition.
     */
    private boolean mWeakSignPlayed = false;
    private BluetoothAdapter mBluetoothAdapter;

    public FlyNavigateFragment() {
        // BluetoothAdapter.getDefaultAdapter returns null on devices without Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 新建fg
     *
     * @param fromWhere 来源页面标记
     **/
    public static FlyNavigateFragment newInstance(String fromWhere) {
        // The fromTag argument decides in checkNaviSource how routing starts, for example
        // "RoutineResultFragment" to resume an existing plan or "html5" to plan from the device
        // position.
        FlyNavigateFragment f = new FlyNavigateFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromWhere);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is forced before the view is built; the exit-dialog callback is attached here
        // and removed again in onDestroy. A missing activity or manager only prints a stack trace.
        super.onCreate(savedInstanceState);
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mapManager.getMapMediator().setOnExitDialogListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventNaviPage() {
        // Starts the duration page only on the first callback where at least 3 satellites and a
        // speed of 10 or more coexist; both listeners in onCreateView call this method.
        if (!is_carnavi && sateliteNum >= 3 && currentSpeed >= 10) {
            is_carnavi = true;
            start_time_for_statistics = System.currentTimeMillis();
            QHStatAgent.onPageStart(getActivity(), "duration_discov");
        }
    }

    private void onEventNaviEnd() {
        if (is_carnavi) {
            // Elapsed milliseconds become whole seconds. For example, 95 400 ms gives 95, and
            // anything above 86 400 s (one day) is reported as 100 instead.
            Long dur = System.currentTimeMillis() - start_time_for_statistics;
            dur = dur / 1000;
            if (dur > 24 * 60 * 60) {
                dur = (long) 100;
            }
            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("duration", "" + dur);
            QHStatAgent.onEvent(mContext, "duration_discov", map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        frameLayout = new FrameLayout(getActivity());
        // The host activity must implement MapAudioMgrContainer; otherwise this cast throws a
        // ClassCastException.
        mapAudioManager = ((MapAudioMgrContainer) getActivity()).getMapAudioManager();
        MapMediator mapMediator = mapManager.getMapMediator();
        int travelMode = mapMediator.getNaviData().travelMode;
        mapMediator.getMapViewController().setAudioManager(mapAudioManager.getAudioManager());
        // Marks fly navigation active in the mediator; onDestroyView sets it back to false.
        mapMediator.setFlyNaviState(true);
        String fromTag = getArguments().getString("fromTag");
        // 底部状态栏信息
        View view = inflater.inflate(R.layout.fragment_fly_navigate, frameLayout, false);
        LinearLayout bottomBar = view.findViewById(R.id.bottombar);
        bottomBarController = new FlyNaviBottomBarController();
        frameLayout.addView(view);
        bottomBarController.setMediator(mapMediator);
        bottomBarController.setMainView(bottomBar);
        bottomBarController.setMapManager(mapManager);
        bottomBarController.setGoToNaviListener(new FlyNaviBottomBarController.onGoToNaviListener() {
            @Override
            public void onGoToNavi() {
                try {
                    // Hands over to the normal route screen from the current navigation position
                    // to the destination, then clears the mediator's guide-info slot so it stops
                    // updating this screen's views. A missing location throws, and the catch
                    // swallows it.
                    QHNaviLocation naviLocation = mapManager.getMapMediator().getMapViewController().getNaviLocation();
                    LatLng myPos = new LatLng(naviLocation.getLat(), naviLocation.getLon());
                    LatLng destPos = mapManager.getMapMediator().getMapViewController().getDestPos();
                    mapManager.go2quicknavigate1("RoutineResultFragment", new Gson().toJson(myPos), new Gson().toJson(destPos));
                    mapMediator.setFromFlyNavi(true);
                    mapMediator.setFlyNaviGuideInfoViewController(null);
                    electricEyeViewController.onStopNavigation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mapMediator.setFlyNaviBottomBarController(bottomBarController);
        ll_navi_state = view.findViewById(R.id.ll_navi_state);
        if (ll_navi_state != null) {
            ll_navi_state.setVisibility(View.VISIBLE);
        }
        // 距离时间
        DistTimeController distTimeController = new PortraitDistTimeController();
        distTimeController.setMediator(mapMediator);
        distTimeController.setMainView(bottomBar);
        mapMediator.setDistTimeController(distTimeController);
        // 放大缩小
        LinearLayout zoom = view.findViewById(R.id.zoom_tool);
        zoomController = new ZoomController();
        zoomController.setMediator(mapMediator);
        zoomController.setMainView(zoom);
        zoomController.setNavigate(true);
        mapMediator.setZoom(zoomController);
        zoomController.setIconShow();
        // 交通路况
        ImageView traffic = view.findViewById(R.id.traffic);
        NavigateTrafficController trafficController = new NavigateTrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setNavigateTrafficController(trafficController);
        mapMediator.setNavigationViewHide(true);
        // 电子眼
        ImageView electricEye = view.findViewById(R.id.electricEye);
        electricController = new ElectricController();
        electricController.setMainView(electricEye);
        electricController.setMediator(mapMediator);
        mapMediator.setElectricController(electricController);

        RelativeLayout guideInfoView;
        SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
        guideInfoViewController = new FlyNaviGuideInfoViewController();
        mapMediator.setFlyNaviGuideInfoViewController(guideInfoViewController);
        guideInfoView = view.findViewById(R.id.relative_guideinfoview);
        guideInfoViewController.setMediator(mapMediator);
        guideInfoViewController.setMainView(guideInfoView);
        guideInfoViewController.setOnGpsSatelliteStatusListener(new MapMediator.onGpsSatelliteStatusListener() {
            @Override
            public void onGpsSatelliteStatusChanged(int num) {
                // Stores the satellite count and rechecks the duration-statistics threshold
                // together with the latest speed.
                sateliteNum = num;
                onEventNaviPage();
            }
        });

        // 车道信息
        laneInfoController = new LaneInfoController();
        LinearLayout linearLayout = view.findViewById(R.id.laneinfo_container);
        laneInfoController.setMediator(mapMediator);
        laneInfoController.setMainView(linearLayout);
        laneInfoController.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        mapMediator.setLaneInfoController(laneInfoController);

        // 电子眼信息
        ImageView camera = view.findViewById(R.id.camera);
        TextView signalDist = view.findViewById(R.id.signal_dist);
        electricEyeViewController = new ElectricEyeViewController();
        electricEyeViewController.setMediator(mapMediator);
        electricEyeViewController.setMainView(camera);
        electricEyeViewController.setTextView(signalDist);
        mapMediator.setsignInfoViewController(electricEyeViewController);

        // 高速出口视图
        NaviOutletViewController naviExitViewController = new NaviOutletViewController();
        naviExitViewController.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        naviExitViewController.setMediator(mapMediator);
        // The inflated root is cast to RelativeLayout here and again for hints and debug banners,
        // so the fragment_fly_navigate root must stay a RelativeLayout.
        naviExitViewController.setMainView((RelativeLayout) view);
        mapMediator.setNaviOutController(naviExitViewController);

        // 轨迹仿真信息
        showTrackMoniHint(false);

        //语音显示状态
        if (mapAudioManager.isBarVolumeLow()) {
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }

        // YawnDing控制器
        YawnDingController yawnDingController = new YawnDingController(getActivity());
        yawnDingController.setMediator(mapMediator);
        mapMediator.setYawnDing(yawnDingController);
        ll_speed_bg = view.findViewById(R.id.ll_speed_bg);

        //音量过低时震动提醒
        if (mapAudioManager.isVolumeLow()) {
            showVoiceHintNew();
            mapAudioManager.setHasJustVolume(false);
        } else {
            mapAudioManager.setHasJustVolume(true);
        }

        // 车速显示
        TextView chaosu_container = view.findViewById(R.id.tv_speed_bg);
        // Speed display and the speed listener exist only for car travel; other modes hide the
        // panel and switch the location marker to walking.
        if (travelMode == QHNavi.kTravelByCar) {
            // 车辆当前时速
            speedController = new SpeedController();
            speedController.setMediator(mapMediator);
            speedController.setMainView(chaosu_container);
            speedController.setOnCurrentSpeedListener(new MapMediator.onCurrentSpeedListener() {
                @Override
                public void onCurrentSpeedReceived(int speed) {
                    // Each speed report feeds the duration-statistics threshold alongside the
                    // satellite count.
                    currentSpeed = speed;
                    onEventNaviPage();
                }
            });
            mapMediator.setSpeedController(speedController);
            ll_speed_bg.setVisibility(View.VISIBLE);
        } else {
            ll_speed_bg.setVisibility(View.INVISIBLE);
            chaosu_container.setVisibility(View.INVISIBLE);
            mapMediator.getMapViewController().switchLocMarkerToWalk();
        }
        // 重要警告
        ImageView warnInfo = view.findViewById(R.id.warnInfo);
        warnInfoViewController = new WarnInfoViewController();
        warnInfoViewController.setMediator(mapMediator);
        warnInfoViewController.setMainView(warnInfo);
        mapMediator.setWarnInfoViewController(warnInfoViewController);

        // 电池电量 和时间
        mBatteryView = view.findViewById(R.id.battery);
        mTimeView = view.findViewById(R.id.tv_navi_time);
        // The clock is set once now, and TimeReceiver refreshes it on every minute tick.
        mTime = DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
        mTimeView.setText(mTime);
        tv_battery_per = view.findViewById(R.id.tv_battery_per);
        iv_battery_charging = view.findViewById(R.id.iv_battery_charging);
        // Both receivers are unregistered in onDestroyView.
        registerTimeReceiver();
        registerBatteryReceiver();

        // 主辅路
        iv_road_main_relief = view.findViewById(R.id.iv_road_main_relief);
        iv_road_main_relief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replans with the current road type, which is 1 or 2 only while the button is
                // visible; the button hides until the next guide info shows it again.
                if (roadType == 1) {
                    dealRoadMainOrReliefChanged(1);
                } else if (roadType == 2) {
                    dealRoadMainOrReliefChanged(2);
                }
                iv_road_main_relief.setVisibility(View.GONE);
            }
        });

        // 导航状态
        hasExit = false;
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markStartNavi();
        }
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
        // Navigation starts flat (no 3D) with the normal location mode; exitNav later restores
        // following mode.
        mapManager.getMapMediator().enable3D(false);
        mapMediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
        //终点信息
        RecommentParkingViewController.DestinationInfo destinationInfo = new RecommentParkingViewController.DestinationInfo();
        // Must run before the parking controller is built, because it fills destinationInfo.loc,
        // which setDestInfo hands to the parking search below.
        checkNaviSource(mapMediator, travelMode, fromTag, myPoi, destinationInfo);

        // 指南针锚点
        compassAnchor = view.findViewById(R.id.compass_anchor);
        onLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        };
        // The listener does nothing, but it is kept in a field so onDestroyView can remove it.
        compassAnchor.addOnLayoutChangeListener(onLayoutChangeListener);

        // 比例尺锚点
        rulerAnchor = view.findViewById(R.id.fly_ruler_anchor);
        onRulerAnchorLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only moves of the anchor's left or top edge matter; size-only changes are
                // ignored.
                if (left != oldLeft || top != oldTop) {
                    if (hasOrientationChanged) {
                        hasOrientationChanged = false;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    View rootView = mapMediator.getMapViewController().getMapView();
                                    int[] location_root = new int[2];
                                    rootView.getLocationOnScreen(location_root);
                                    int[] location_v = new int[2];
                                    v.getLocationOnScreen(location_v);
                                    // The ruler is placed relative to the map view: x is the
                                    // anchor's left offset, and y is the gap between the anchor's
                                    // bottom and the map's bottom. For example, a 1000 px map at
                                    // screen y 0 and an anchor at y 900 with height 40 give 1000 -
                                    // (900 + 40) = 60. A missing map view or controller is caught
                                    // as a NullPointerException.
                                    mapMediator.getFlyNaviGuideInfoController().updateRuler(location_v[0] - location_root[0], rootView.getHeight() - (location_v[1] - location_root[1] + v.getHeight()));
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    } else {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    View rootView = mapMediator.getMapViewController().getMapView();
                                    int[] location_root = new int[2];
                                    rootView.getLocationOnScreen(location_root);
                                    int[] location_v = new int[2];
                                    v.getLocationOnScreen(location_v);
                                    mapMediator.getFlyNaviGuideInfoController().updateRuler(location_v[0] - location_root[0], rootView.getHeight() - (location_v[1] - location_root[1] + v.getHeight()));
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0);
                    }
                }
            }
        };
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);

        // 监听路径规划结果
        mapManager.getMapMediator().setResultListener(this);
        if (isFirstComing) {
            // 防止返回后触发一句tts
            mapManager.getMapMediator().setHasHistoryClick(false);
        }

        // API 14 to 20 only: if the map is more than 30 units (converted by toPixel) shorter than
        // the screen, a navigation bar is assumed and hidden.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 21) {
            int mapHeight = getMapViewHeight();
            int screenHeight = DisplayUtils.screenHeight();
            int diff = DisplayUtils.toPixel(30);
            if (screenHeight - mapHeight > diff) {
                // 隐藏虚拟按键
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Each registration here has a matching unregister call in onDestroyView.
        mapMediator.getMapViewController().registOnArrivedDest(this);
        mapMediator.getMapViewController().registOnMapClickListener(this);
        mapMediator.getMapViewController().registOnMapScrollListener(this);
        mapMediator.registOnMarkerListener(this);
        //限行数字
        left_limits_number = view.findViewById(R.id.left_limits_number);
        tv_limits_text0 = view.findViewById(R.id.tv_limits_text0);
        tv_limits_text1 = view.findViewById(R.id.tv_limits_text1);
        tv_limits_text2 = view.findViewById(R.id.tv_limits_text2);
        tv_limits_text3 = view.findViewById(R.id.tv_limits_text3);

        //刷新路线
        View refresh_routine = view.findViewById(R.id.routine_refresh);
        refresh_routine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button replans through onConfirm, which also reapplies waypoint
                // edits.
                onConfirm();
                QHStatAgent.onEvent(mContext,"cl_discov_refresh");
            }
        });
        setLimitsNumbers();

        // 停车点
        ImageView parking_icon = view.findViewById(R.id.parking_icon);
        recommentParkingViewController = new RecommentParkingViewController();
        recommentParkingViewController.setParkingIcon(parking_icon);
        recommentParkingViewController.setDestInfo(destinationInfo);
        recommentParkingViewController.setLayoutResID(R.layout.recommend_parking);
        recommentParkingViewController.setParkingItemResID(R.layout.parking_item);
        recommentParkingViewController.setOnParkingOnConfirmListener(this);
        recommentParkingViewController.setMediator(mapMediator);
        recommentParkingViewController.setMainView((RelativeLayout) (RelativeLayout) view.findViewById(R.id.root_navi_ui));
        mapMediator.setRecommentParkingViewController(recommentParkingViewController);
        // The parking search uses the destination set above; onConfirm for a parking lot resets
        // the destination and searches again.
        recommentParkingViewController.startSearchDestParkings();
        parking_icon.setVisibility(View.VISIBLE);
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
        mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = false;
        mapMediator.getMapViewController().updateCompass(false, 0, 0);
        mapMediator.getMapViewController().registOnGpsSateLiteChangedListener(this);
        // Delayed message posted to secondHandler two seconds after view creation.
        secondHandler.sendEmptyMessageDelayed(3, 2000);

        //音量变化监听
        mapAudioManager.setOnVolumeChangeListener(this);

        // 如果是在浮窗导航
        if (mContext != null && floatViewWnd == null) {
            floatViewWnd = new FloatViewWnd(mContext, mapManager, FloatViewWnd.NavigateType.FlyNavigate);
            floatViewWnd.initHomeListener();
        }

        //途经点赋值
        if (naviPassPointMarkers != null && naviPassPointMarkers.size() > 0) {
            naviPassPointMarkers.clear();
            naviPassPointMarkers.addAll(RoutineResultFragment.passPointMarkers);
        }
        updatePassPointdMarker();
        if (naviPassPoints != null && naviPassPoints.size() > 0) {
            naviPassPoints.clear();
            naviPassPoints.addAll(RoutineResultFragment.passPointsPoiInfo);
        }
        // Appends the coordinates of every known waypoint; this list is not cleared here, only by
        // clearTempList on exit or view destruction.
        for (int i = 0; i < naviPassPoints.size(); i++) {
            addPassPointsLatLng(MapUtil.getLatLng(naviPassPoints.get(i)));
        }

        // 自动拥堵回避
        if (TestValue.getInstance().isAvoidJam()) {
            // Automatic jam avoidance is wired up only when the test toggle is on; onAvoidJamAuto
            // checks the toggle again before acting.
            MapViewController mapViewController = mapManager.getMapMediator().getMapViewController();
            mapViewController.setAvoidJamAutoListener(this);
        }

        //语音播报需要
        setSoundOn(true);

        //播报语音
        int voice_content = SettingManager.getInstance().getInt("navivoicecontent", 0);
        if (voice_content == 0) {
            mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeDetail);
        } else if (voice_content == 1) {
            mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeSimple);
        } else if (voice_content == 2) {
            int speakRole = mapMediator.getSpeakRole();
            if (SettingManager.getInstance().getInt("choiceflag", 0) == 1) {
                mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeDetail);
                SettingManager.getInstance().putInt("navivoicecontent", 0);
            } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 2) {
                mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeSimple);
                SettingManager.getInstance().putInt("navivoicecontent", 1);
            }
            mapMediator.enableVoicePrompt(true, speakRole);
        }

        // 6.0请求GPS权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Only coarse location is checked; the answer arrives in onRequestPermissionsResult,
            // which restarts positioning when it is granted.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        ImmersionBar.with(this)
                .statusBarColorInt(getResources().getColor(R.color.transparent))
                .init();
        //防锁屏
        if (getActivity() != null) {
            // The screen stays on and the window is full-screen while navigating; onDestroyView
            // clears both flags.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(lp);
        }
        //10秒后弹窗  -- 悬浮窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (!getPermmissionPrfs()) {
                        if (mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar) {
                            CustomFloatView.applyOp(getActivity());
                            setPermmissionPrefs(true);
                        }
                    }
                }
            }
        }, 10000);
        registerVolumeReceiver();
        // Guide prompts are turned off for this screen right after the volume receiver is
        // registered.
        mapManager.getMapMediator().enableGuidePrompt(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Screen-off events only feed statistics; navigation keeps running.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    LogUtils.d("fragment-------off-----------");
                    QHStatAgent.onEvent(mContext,"sh_discov_offscreen");
                }
            }
        };
        mContext.registerReceiver(mScreenOffReceiver, filter);
        currentRouteType = MapUtil.getRouteUIID(SettingManager.getInstance().getInt("routetype",1));
        mapMediator.registOnCameraChangeListener(this);
        //前台服务
        SystemUtils.startForegroundService(getActivity());

        //音量调整
        rl_navigete_volume = view.findViewById(R.id.rl_navigate_volume);
        NavigateVolumeController navigateVolumeController = new NavigateVolumeController();
        navigateVolumeController.setMediator(mapMediator);
        navigateVolumeController.setMainView(rl_navigete_volume);
        mapMediator.setNavigateVolumeController(navigateVolumeController);
        rl_navigate_voiceselect = view.findViewById(R.id.ll_base_voice);
        NavigateVoiceSelectController voiceSelectController = new NavigateVoiceSelectController(mapManager,mContext);
        voiceSelectController.setMediator(mapMediator);
        voiceSelectController.setMainView(rl_navigate_voiceselect);
        mapMediator.setNavigateVoiceSelectController(voiceSelectController);
        // Statistics event for the screen being shown; the view is built by this point.
        QHStatAgent.onEvent(mContext,"sh_discov");
        return frameLayout;
    }

    /**
     * 注册音量广播
     */
    private void registerVolumeReceiver() {
        // Listens for the system volume-changed broadcast by its action string; a registration
        // failure is printed and the receiver simply stays silent.
        try {
            mVolumeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mContext.registerReceiver(mVolumeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卸载音量广播
     */
    private void unregisterVolumeReceiver() {
        // Unregistering twice, or after a failed registration, throws IllegalArgumentException,
        // which is caught here.
        if (mVolumeReceiver != null) {
            try {
                mContext.unregisterReceiver(mVolumeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否处于黑夜模式，停车和语音按钮
     *
     * @param isDark 黑夜模式标记
     */
    private void setParkAndVoiceDark(boolean isDark) {
    }

    /**
     * GPS弱信号显示
     */
    protected void showGpsHint() {
        // Shown only while the map controller reports navigation active and the trip is by car.
        if (mapManager.getMapMediator().getMapViewController().getNavigateState()) {
            int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
            if (travelMode == QHNavi.kTravelByCar) {
                showBottomPopHint("GPS信号弱，请谨慎驾驶", R.drawable.hint_gps);
                int speakRole = mapManager.getMapMediator().getSpeakRole();
                // The banner is shown on every GPS_HINT message, but the speech only plays while
                // mWeakSignPlayed is false, which onGpsSateLiteChanged sets once the weak state
                // lasts after this hint.
                if (!mWeakSignPlayed) {
                    mapManager.getMapMediator().playText("GPS信号弱，位置更新可能不及时", speakRole);
                }
            }
        }
    }

    /**
     * 隐藏悬浮窗体
     */
    public void hideSuspendWindow() {
        if (floatViewWnd != null) {
            // Delegates to the floating window; it does nothing if onDestroyView already released
            // it.
            floatViewWnd.hideSuspendWindow();
        }
    }

    /**
     * 传递导航数据，以供悬浮窗使用
     *
     * @param guideInfo 导航信息
     */
    public void updateSuspendWindow(QHGuideInfo guideInfo) {
        if (floatViewWnd != null) {
            // The fragment keeps the guide info the window now holds rather than the argument
            // itself.
            floatViewWnd.updateSuspendWindow(guideInfo);
            this.guideInfo = floatViewWnd.getGuideInfo();
        }
    }

    /**
     * 设置限行数字
     */
    protected void setLimitsNumbers() {
        // Looks up restrictions for the current city and position; the answer arrives
        // asynchronously in mLimitsNumberCallBack.
        String myCity = mapManager.getMapMediator().getMyCity();
        SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
        LimitsNumberUtils.parseLimitsNumber(AppGlobal.getBaseApplication(), myCity, myPoi, mLimitsNumberCallBack);
    }

    /**
     * 设置\返回左边的导航部分的margin和params的宽度
     */
    private void setNaviPortraitLeftParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(100), -1);
        layoutParams.topMargin = DisplayUtils.dp2px(56);
        layoutParams.leftMargin = DisplayUtils.dp2px(7);
    }

    /**
     * 是否已申请过悬浮窗权限
     */
    private boolean getPermmissionPrfs() {
        // Defaults to false, so the first navigation by car triggers the prompt.
        return SpUtils.getBoolean(IS_SHOW_CAR_SPFS, IS_SHOW_CAR_KEY, false);
    }

    /**
     * 记录是否已申请过悬浮窗权限
     *
     * @param state 权限
     */
    private void setPermmissionPrefs(boolean state) {
        SpUtils.setBoolean(IS_SHOW_CAR_SPFS, IS_SHOW_CAR_KEY, state);
    }

    /**
     * 注册时间广播
     */
    private void registerTimeReceiver() {
        mTimeReceiver = new TimeReceiver();
        // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code, which
        // is why this receiver is registered here.
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(mTimeReceiver, timeFilter);
    }

    /**
     * 注销时间广播
     */
    private void unregisterTimeReceiver() {
        if (mTimeReceiver != null) {
            try {
                // The catch covers a receiver that was never registered or was already removed.
                getContext().unregisterReceiver(mTimeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册电量广播
     */
    private void registerBatteryReceiver() {
        mBatteryInfoReceiver = new BatteryInfoReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
        // fills the battery view without waiting for a change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(mBatteryInfoReceiver, filter);
    }

    /**
     * 注销电量广播
     */
    private void unregisterBatteryReceiver() {
        if (mBatteryInfoReceiver != null) {
            try {
                getContext().unregisterReceiver(mBatteryInfoReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新电量
     *
     * @param isCharging 是否充电
     */
    public void updateBattery(boolean isCharging) {
        if (tv_battery_per != null) {
            // The percentage is truncated, not rounded; for example, 57.9 shows as 57%.
            tv_battery_per.setText((int) (mBatterPercent) + "%");
        }
        if (mBatteryView != null && getActivity() != null) {
            mBatteryView.setBatteryPercent(mBatterPercent);
            if (isCharging == true) {
                // While charging, the fill is green, the outline follows the light state, and the
                // charging icon is shown.
                mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.map_color_green));
                if (isDark == true) {
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.grey_text));
                } else {
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                }
                if (mBatteryView != null && getActivity() != null) {
                    mBatteryView.postInvalidate();
                }
                iv_battery_charging.setVisibility(View.VISIBLE);
            } else {
                // When not charging, fill and outline both use the light-state colour: grey_text
                // when dark, card_text_333 otherwise.
                iv_battery_charging.setVisibility(View.GONE);
                if (isDark == true) {
                    mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.grey_text));
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.grey_text));
                } else {
                    mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.card_text_333));
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                }
            }
            if (mBatteryView != null && getActivity() != null) {
                mBatteryView.postInvalidate();
            }
        }
    }

    public void updateTime() {
        // Shows the string last produced by TimeReceiver; it does not read the clock itself.
        if (mTimeView != null) {
            mTimeView.setText(mTime);
        }
    }

    public RecommentParkingViewController getRecommentParkingViewController() {
        return recommentParkingViewController;
    }

    @Override
    public void onCameraChange() {
        // Any camera movement cancels the pending whole-route view; onCameraChangeFinish arms it
        // again.
        if (mWholeLineTimeHandler != null) {
            mWholeLineTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCameraChangeFinish(int reason) {
        setSeeWholeLineDelay();
    }

    private void setSeeWholeLineDelay() {
        // Restarts the countdown so the whole route appears DELAY_TIME after the camera last
        // stopped. Clearing first keeps only one pending message.
        if (mWholeLineTimeHandler == null) {
            mWholeLineTimeHandler = new SeeWholeLineController();
        }
        mWholeLineTimeHandler.removeCallbacksAndMessages(null);
        Message msg = mWholeLineTimeHandler.obtainMessage(MSG_SEE_WHOLE_LINE);
        mWholeLineTimeHandler.sendMessageDelayed(msg, DELAY_TIME);
    }

    /**
     * 设置语音增量提示是否开启
     * true ： 开启语音增量提示
     * <p>
     * false ：关闭语音增量提示
     *
     * @param voice_prompt_enable 参数
     */
    public void setSoundOn(boolean voice_prompt_enable) {
        // Stores the flag under the "quiet" settings key.
        SettingManager.getInstance().putBoolean("quiet", voice_prompt_enable);
    }

    private void setSeeWholeLineTimer() {
        // Shows the whole route once after 500 ms, then restarts the repeating cycle, so the route
        // overview is shown right after every successful plan.
        if (mWholeLineTimeHandler == null) {
            mWholeLineTimeHandler = new SeeWholeLineController();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapManager.getMapMediator().seeFlyNaviWholeRoutine();
            }
        }, 500);
        mWholeLineTimeHandler.removeCallbacksAndMessages(null);
        Message msg = mWholeLineTimeHandler.obtainMessage(MSG_SEE_WHOLE_LINE);
        mWholeLineTimeHandler.sendMessageDelayed(msg, DELAY_TIME);
    }

    /**
     * 在startNavi前调用
     *
     * @param latLng 途经点坐标
     */
    private void addPassPointsLatLng(LatLng latLng) {
        // Only records the coordinate; the navigation engine receives it when setWayPoints runs.
        naviPassPointsLatLng.add(latLng);
    }

    /**
     * 导航数据获取
     *
     * @param mapMediator
     * @param travelMode
     * @param fromTag
     * @param myPoi
     * @param destinationInfo
     */
    @SuppressLint("HandlerLeak")
    private void checkNaviSource(MapMediator mapMediator, int travelMode, String fromTag, SearchResult.PoiInfo myPoi, RecommentParkingViewController.DestinationInfo destinationInfo) {
        // 路径规划结果
        LogUtils.d("fragment fromTag = " + fromTag);
        if ("RoutineResultFragment".equals(fromTag)) {
            if (mapMediator != null) {
                mapMediator.getMapViewController().makeRoutineSnapShot();//必须截图
                mapMediator.getMapViewController().onStartNavigate(false);
                // Starts the whole-route overview at once, because this path gets no
                // onRoutePlanSuccess.
                setSeeWholeLineTimer();
            }
            // The end point comes from RoutineResultFragment's static end_poi when that fragment
            // exists; otherwise a RoutineFragment with that tag must be present.
            RoutineResultFragment routineResultFragment = (RoutineResultFragment) mapMediator.getHostActivity()
                    .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
            if (routineResultFragment != null) {
                SearchResult.PoiInfo start_poi = RoutineResultFragment.start_poi;
                SearchResult.PoiInfo endPoi = RoutineResultFragment.end_poi;
                destinationInfo.loc = MapUtil.getLatLng(endPoi);
            } else {
                RoutineFragment routineFragment = (RoutineFragment) mapMediator.getHostActivity().
                        getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                SearchResult.PoiInfo startPoi = routineFragment.getStartPoi();
                SearchResult.PoiInfo endPoi = routineFragment.getEndPoi();
                destinationInfo.loc = MapUtil.getLatLng(endPoi);
            }
        } else if ("html5".equals(fromTag)) {
            // The "arg" argument holds the destination PoiInfo as JSON.
            String strEnd = getArguments().getString("arg");

            SearchResult.PoiInfo endP = new Gson().fromJson(strEnd, SearchResult.PoiInfo.class);
            LatLng end = MapUtil.getLatLng(endP);
            destinationInfo.loc = end;
            showRoutineLoading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mapManager.getMapMediator().cancelPlan();
                }
            });
            if (myPoi != null) {
                LatLng start = new LatLng(myPoi.y, myPoi.x);
                // Planning is started here only for non-car travel modes, using the stored policy.
                if (travelMode != QHNavi.kTravelByCar) {
                    mapManager.getMapMediator().startRoutine(start, end, travelMode, mapManager.getMapMediator().getNaviData().policy, 1);
                }
            } else {
                isWaitingMyPoi = true;
                // Without a known position, planning waits for setMyPoi. The first message 1
                // schedules message 2 one second later and clears the waiting flag, and message 2
                // then plans from the position the mediator holds by then.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {// 传来的是其它位置，但是还是需要我的位置
                            if (isWaitingMyPoi) {// 延迟一秒再规划
                                sendEmptyMessageDelayed(2, 1000);
                                isWaitingMyPoi = false;
                            }
                        } else if (msg.what == 2) {
                            SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                            // Assumes the mediator has a position by the time message 2 runs; a
                            // null value would throw here.
                            LatLng start = new LatLng(myPoi.y, myPoi.x);
                            if (travelMode != QHNavi.kTravelByCar) {
                                mapManager.getMapMediator().startRoutine(start, end, travelMode,
                                        mapManager.getMapMediator().getNaviData().policy);
                            }
                        }
                    }
                };
            }
        } else if (fromTag != null) {
            String strStart = getArguments().getString(KEY_START);
            SearchResult.PoiInfo starP = new Gson().fromJson(strStart, SearchResult.PoiInfo.class);
            LatLng start = MapUtil.getLatLng(starP);
            String strEnd = getArguments().getString(KEY_END);
            SearchResult.PoiInfo endP = new Gson().fromJson(strEnd, SearchResult.PoiInfo.class);
            LatLng end = MapUtil.getLatLng(endP);
            destinationInfo.loc = end;
            mapManager.getMapMediator().setResultListener(this);
            // This path always uses the less-time policy and the mediator's current travel mode.
            mapManager.getMapMediator().startRoutine(start, end, mapMediator.getNaviData().travelMode,
                    QHNavi.kPolicyLessTime,
                    1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (floatViewWnd != null) {
            // The floating window's receivers are turned back on, and the window is hidden,
            // because the full screen is visible again.
            floatViewWnd.switchReceiver(true);
        }
        if (floatViewWnd != null) {
            // 恢复时，才隐藏悬浮窗
            floatViewWnd.isFloatViewVisible = false;
            hideSuspendWindow();
        }
        // GPS设置
        GpsController gpsController = new GpsController();
        gpsController.setMediator(mapManager.getMapMediator());
        mapManager.getMapMediator().setGpsController(gpsController);
        gpsController.openGPSSettings(false);
        // Walking and cycling route types hide the speed panel; other types leave it unchanged.
        if (currentRouteType == R.id.rb_jiache) {
            ll_speed_bg.setVisibility(View.VISIBLE);
        } else if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
            ll_speed_bg.setVisibility(View.INVISIBLE);
        }
        // Re-places the debug banner for the current orientation; it shows only in test modes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTrackMoniHint(true);
        } else {
            showTrackMoniHint(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (floatViewWnd != null) {
            // In the background the floating window stops listening, and any pending weak-GPS hint
            // (message 4) is dropped.
            floatViewWnd.switchReceiver(false);// 后台时关闭广播接收
        }
        if (NavigationActivity.dotUtils != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Context context = activity.getApplicationContext();
                NavigationActivity.dotUtils.onNaviPage(context, false, false);
            }
        }
        secondHandler.removeMessages(4);
        QHStatAgent.onEvent(mContext,"sh_discov_background");
    }

    /**
     * 关闭导航
     */
    public void naviExit() {
        //导航到达
        LogUtils.d("onArrivedDest  naviExit ");
        // Stops navigation right away, and removes the screen half a second later through exitNav.
        preAutualExit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitNav();
            }
        }, 500);
    }

    private void exit() {//for error
        // Used by the route-failure dialog; the view is removed after 200 ms through
        // secondHandler's EXIT_NAVI message.
        preAutualExit();
        secondHandler.sendEmptyMessageDelayed(EXIT_NAVI, 200);
    }

    /**
     * 关闭导航
     */
    private void preAutualExit() {
        // Stops navigation in the mediator and sets hasExit, so late route results are ignored,
        // then switches the location marker back from walking mode.
        LogUtils.d("onArrivedDest preAutualExit ");
        if (floatViewWnd != null) {
            // 在退出之前隐藏悬浮窗
            floatViewWnd.isFloatViewVisible = false;
            hideSuspendWindow();
        }
        //恢复跟随
        if (mapManager != null && mapManager.getMapMediator() != null) {
            mapManager.getMapMediator().restartNavi(false);
            mapManager.getMapMediator().onStopNavigation();
            onNaviFinishState();
            mapManager.getMapMediator().getMapViewController().switchOffLocMarkerToWalk();
        }
        secondHandler.removeMessages(4);
    }

    /**
     * Removes parking markers and the highway-exit view only while the activity is alive, then
     * empties the fragment's root view. Each step is wrapped so a half-torn-down state cannot stop
     * the exit.
     */
    private void showNaviEnd() {
        try {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                if (recommentParkingViewController != null) {
                    recommentParkingViewController.removeAllparkingMarkers();
                }
                if (mapManager != null) {
                    naviOutletControlller = mapManager.getMapMediator().getNaviOutletControlller();
                    if (naviOutletControlller != null) {
                        //关闭高速出口
                        naviOutletControlller.removeOutlet();
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ViewGroup viewGroup = (ViewGroup) getView();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onNaviFinishState() {
        // Also tells the mediator's guide-info controller that navigation ended, if one is
        // installed.
        hasExit = true;
        if (mapManager.getMapMediator().getGuideInfoController() != null) {
            mapManager.getMapMediator().getGuideInfoController().setNaviExit(true);
        }
    }

    private void exitNav() {
        try {
            // Recovers the manager from the host activity when it is null, which requires the host
            // to be a NavigationActivity.
            if (mapManager == null && getActivity() != null) {
                mapManager = ((NavigationActivity) getActivity()).getMapManager();
            }
            LogUtils.d("onArrivedDest  exitNav ");
            //移除停车点信息
            showNaviEnd();
            if (mapManager != null) {
                // Centres the camera, turns off 3D, brings back the normal route display and
                // resumes following mode before leaving.
                mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
                mapManager.getMapMediator().enable3D(false);
                mapManager.getMapMediator().restoreRoutineVisible();
                mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
                maybeBackToMapFragment();
            }
            clearTempList();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void maybeBackToMapFragment() {
        // Goes back only when a RoutineResultFragment exists; otherwise the current fragment stack
        // stays as it is.
        RoutineResultFragment routineResultFragment = (RoutineResultFragment) mapManager.getMapMediator().getHostActivity()
                .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
            if (routineResultFragment != null) {
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                SearchResult.PoiInfo endPoi = RoutineResultFragment.end_poi;
                float[] result = new float[3];
                // y is latitude and x is longitude; result[0] is the distance in metres. For
                // example, 150 m counts as arrived and returns to the map, while 800 m returns to
                // the route screen flagged as coming from fly navigation.
                Location.distanceBetween(myPoi.y, myPoi.x, endPoi.y, endPoi.x, result);
                if (result[0] < 200) {//200米内，视为已到达终点
                    mapManager.back2Tag("MapFragment");
                } else {
                    mapManager.back2Tag("RoutineResultFragment");
                    mapManager.getMapMediator().setFromFlyNaviPage(true);
                }
            }
    }

    @Override
    public void onBackKey() {
        QHStatAgent.onEvent(mContext,"cl_discov_back");
        // Back leaves at once through exitNav, without the delayed path, then closes any failure
        // dialog or open parking panel.
        exitNav();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (recommentParkingViewController != null && recommentParkingViewController.isPanelDisplaying()) {
            recommentParkingViewController.removeItemContainer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports the navigation duration before cleanup, if the statistics threshold was ever
        // reached.
        onEventNaviEnd();
        SystemUtils.stopForegroundService(getActivity());
        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator.setNavigationViewHide(true);
        //取消隐藏状态栏和虚拟按键栏
        mapMediator.stopHideIcon();
        mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        mapMediator.setFlyNaviState(false);
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markStopNavigate();
        }
        if (compassAnchor != null) {
            compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
        if (rulerAnchor != null) {
            rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        }
        // Stops the repeating whole-route view, so no message reaches the mediator after the view
        // is gone.
        if (mWholeLineTimeHandler != null) {
            mWholeLineTimeHandler.removeCallbacksAndMessages(null);
        }
        mapMediator.getMapViewController().unregistOnArrivedDest(this);
        mapMediator.getMapViewController().unregistOnMapClickListener(this);
        mapMediator.getMapViewController().unregistOnMapScrollListener(this);
        mapMediator.getMapViewController().unregistOnGpsSateLiteChangedListener(this);
        mapMediator.getMapViewController().setNavigateState(false);
        mapManager.getMapMediator().unregistOnMarkerListener(this);
        // The location marker returns to the plain dot-and-arrow style used outside navigation.
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        mapManager.getMapMediator().getMapViewController().switchOffLocMarkerToWalk();
        if (floatViewWnd != null) {
            floatViewWnd.hideSuspendWindow();
            floatViewWnd.clearHomeListener();
            floatViewWnd = null;
        }
        // Message 4 is GPS_HINT; removing it keeps a delayed weak-signal hint from firing after
        // the view is gone.
        secondHandler.removeMessages(4);
        mapAudioManager.setOnVolumeChangeListener(null);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            // Unregistering is wrapped, because the receiver may never have been registered if
            // onCreateView failed before that point.
            mContext.unregisterReceiver(mScreenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empties the shared static waypoint lists so the next navigation starts clean.
        clearTempList();
        unregisterBatteryReceiver();
        unregisterTimeReceiver();
        unregisterVolumeReceiver();
        if (getActivity() != null) {
            WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            // Clears the full-screen flag set in onCreateView, restoring the status bar for the
            // next screen.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attr);
        }
        mapManager.getMapMediator().unregistOnCameraChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops navigation a second time in case the view path was skipped, and drops the html5
        // position handler's pending messages.
        MapMediator mapMediator = mapManager.getMapMediator();
        // 恢复主界面的一些状态
        if (mapManager != null && mapManager.getMapMediator() != null) {
            mapManager.getMapMediator().restartNavi(false);
            mapManager.getMapMediator().onStopNavigation();
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        if (recommentParkingViewController != null) {
            recommentParkingViewController.release();
        }
        // 设置成null,必须
        mapMediator.setFlyNaviGuideInfoViewController(null);
        mapMediator.setLaneInfoController(null);
        mapMediator.setFlyNaviBottomBarController(null);
        mapMediator.setsignInfoViewController(null);
        mapMediator.setYawnDing(null);
        mapMediator.setSpeedController(null);
        mapMediator.setZoom(null);
        mapMediator.setTraffic(null);
        mapMediator.setWarnInfoViewController(null);
        mapMediator.onPortraitStart();
        mapMediator.setResultListener(null);
        mapMediator.setRecommentParkingViewController(null);
        if (mapMediator != null && mapMediator.getNaviOutletControlller() != null) {
            mapMediator.getNaviOutletControlller().release();
        }
        mapMediator.setNaviOutController(null);
        mapMediator.setOnExitDialogListener(null);
        frameLayout = null;
        mapMediator.getMapViewController().resetNaviGps();
        // Static flag reset so the next fly-navigation guide view starts as a first play.
        FlyNaviGuideInfoViewController.isFlyFistplay = true;
    }

    @Override
    public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
        // After exit has started, new routes are neither drawn nor started; the loading dialog is
        // still hidden below.
        if (!hasExit) {
            mapManager.getMapMediator().addRoutineLines(sender, type, routes);
            // Yaw replans only redraw lines; other plan types also restart guidance.
            if (type != QHRouteInfo.kPlanTypeYawed) {
                // A snapshot is taken only when no preference replan is pending, guide info has
                // already arrived and roadType is neither 1 nor 2.
                if (!waitingCarReferChanged && !waitingCarReferChanged && guideInfo != null && roadType != 1 && guideInfo != null && roadType != 2) {
                    mapManager.getMapMediator().getMapViewController().makeRoutineSnapShot();
                }
                mapManager.getMapMediator().getMapViewController().onStartNavigate(false);
            }
        }
        hideRoutineLoading();
        LogUtils.d("fragment onRoutePlanSuccess ");
        // At most one waiting flag is acted on: a parking replan wins over a preference replan.
        if (waitingParkingRoutine) {
            hasParkingRoutine = true;
            waitingParkingRoutine = false;
            ToastUtils.show(getActivity(), "终点已改为停车场");
        } else if (waitingCarReferChanged) {
            hasCarReferRoutine = true;
            waitingCarReferChanged = false;
            showCarReferHint();
        }
        // Every successful plan shows the whole route briefly and restarts the periodic overview.
        setSeeWholeLineTimer();
    }

    public void showCarReferHint() {
        NaviPolicyController naviPolicy = mapManager.getMapMediator().getNaviPolicy();
        if (naviPolicy != null) {
            final String hint = naviPolicy.getReferHint();

            // An empty hint from the policy controller shows nothing.
            if (!TextUtils.isEmpty(hint)) {
                String formatHint = String.format("%s", hint);
                showBottomPopHint(formatHint);
            }
        }
    }

    private void showBottomPopHint(final String hint) {
        // Posts with a 600 ms delay on the main looper and the check-mark icon; getActivity must
        // be non-null when this is called.
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showBottomPopHint(hint, R.drawable.hint_correct);
            }
        }, 600);
    }

    /**
     * Adds a temporary hint bar of 53 units (converted by toPixel) at the bottom of the layout
     * root, with the icon on its left; the view counts down for 2 before popping away.
     */
    private void showBottomPopHint(String hint, int resId) {
        if (getActivity() != null && getActivity().getResources() != null) {
            SimpleHintTextView hintTextView = new SimpleHintTextView(getActivity());
            hintTextView.setText(hint);
            hintTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            ViewGroup viewGroup = (ViewGroup) getView();
            // The fragment's root is the FrameLayout from onCreateView, and its first child is the
            // inflated RelativeLayout layout.
            RelativeLayout childAt = (RelativeLayout) viewGroup.getChildAt(0);
            if (childAt != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.toPixel(53));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                childAt.addView(hintTextView, layoutParams);
                hintTextView.popupAndCountDown(2);
            }
        }
    }

    @Override
    public void onExitDialogShow(boolean arrived, boolean firstTimeNaviHistory) {
        //onArrivedDest
        LogUtils.d("onArrivedDest onExitDialogShow a:" + arrived+",his:"+firstTimeNaviHistory);
        // Called from the mediator's exit dialog; exit runs only while the activity is not
        // finishing.
        if (!getActivity().isFinishing()) {
            naviExit();
        }
    }

    public void startAnimation(TextView tv) {
        float curTranslationX = tv.getTranslationX();
        // Slides the text 500 px left and back over 5 s, starting and ending at its current
        // translation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "translationX", curTranslationX, -500, curTranslationX);
        animator.setDuration(5000);
        animator.start();
    }

    @Override
    public void onRoutePlanFail(int type, int errorcode) {
        LogUtils.d("onRoutePlanFail:type:" + type + "errorcode:" + errorcode);
        hideRoutineLoading();
        // Only failures of user-requested plans get feedback; other plan types fail silently apart
        // from hiding the loading dialog.
        if (type == QHRouteInfo.kPlanTypeUser) {
            if (waitingParkingRoutine) {
                waitingParkingRoutine = false;
                ToastUtils.show(getActivity(), "去停车场失败");
            } else if (waitingCarReferChanged) {
                waitingCarReferChanged = false;
                ToastUtils.show(getActivity(), "偏好设置失败，导航路线未修改");
            } else {
                showRuoutePlanFailDialog(errorcode);
            }
        }
    }

    private void showRuoutePlanFailDialog(int errorcode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Timeout and stream-creation errors end with a network toast, and no dialog is shown.
        if (errorcode == QHRouteErrorCode.ERROR_SERVER_CONNECT_TIMEOUT ||
                errorcode == QHRouteErrorCode.ERROR_SERVER_STREAM_CREATE_FAIL) {
            com.qihoo.msearch.base.utils.ToastUtils.show("无网络响应，请检查网络连接。");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("导航失败啦");
        builder.setMessage("不好意思，导航失败啦");
        builder.setCancelable(false);
        if (errorcode == QHRouteErrorCode.ERROR_SERVER_STREAM_CREATE_FAIL) {
            builder.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        getActivity().startActivity(intent);
                        alertDialog.dismiss();

                        if (mapManager != null) {
                            mapManager.getMapMediator().restartNavi(true);
                        }
                    }
                }
            });
            builder.setPositiveButton("退出导航", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getActivity() != null) {
                        // With at most one back-stack entry the whole activity finishes; otherwise
                        // only this navigation exits through exit().
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                            getActivity().finish();
                        } else {
                            exit();
                        }
                        alertDialog.dismiss();
                    }
                }
            });
        } else {
            builder.setNegativeButton("退出导航", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getActivity() != null) {
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                            getActivity().finish();
                        } else {
                            exit();
                        }
                        alertDialog.dismiss();
                    }
                }
            });
        }

        // Start, end, parameter and request errors ask the user to plan again, while
        // authentication and plan errors ask the user to retry. Other codes keep the generic title
        // and message.
        if (errorcode == QHRouteErrorCode.ERROR_INVALID_END ||
                errorcode == QHRouteErrorCode.ERROR_INVALID_PARAM ||
                errorcode == QHRouteErrorCode.ERROR_INVALID_START ||
                errorcode == QHRouteErrorCode.ERROR_SERVER_REQUEST_PARAM_ERROR) {
            builder.setTitle("重新设置起始点");
            builder.setMessage("请重新规划线路，退出导航。");
        } else if (errorcode == QHRouteErrorCode.ERROR_SERVER_AUTHORITY_ERROR) {
            builder.setTitle("服务器认证错误");
            builder.setMessage("请退出后重试。");
        } else if (errorcode == QHRouteErrorCode.ERROR_PLAN_FAILED) {
            builder.setTitle("规划路线失败");
            builder.setMessage("请退出后重试。");
        }

        // Any previous failure dialog is dismissed first, so only one is ever showing, and the
        // field always points at the visible one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 隐藏主辅路切换按钮
     */
    public void dealRoadMainOrReliefHide() {
        if (iv_road_main_relief != null) {
            iv_road_main_relief.setVisibility(View.GONE);
        }
    }

    /**
     * 根据导航信息显示主辅路切换按钮
     *
     * @param guideInfo 导航信息
     */
    public void dealMainOrReliefRoad(QHGuideInfo guideInfo) {
        if (guideInfo != null) {
            try {
                // getRoadConfused 1 and 2 show the main-road or side-road button in the matching
                // light or dark style for car trips; any other value clears roadType and hides the
                // button. A null guideInfo leaves everything as it is.
                if (guideInfo.getRoadConfused() == 1 && mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar) {
                    iv_road_main_relief.setVisibility(View.VISIBLE);
                    if (isDark) {
                        iv_road_main_relief.setBackground(mContext.getResources().getDrawable(R.drawable.btn_road_main_selector_dark));
                    } else {
                        iv_road_main_relief.setBackground(mContext.getResources().getDrawable(R.drawable.btn_road_main_selector));
                    }
                    roadType = 1;
                } else if (guideInfo.getRoadConfused() == 2 && mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar) {
                    iv_road_main_relief.setVisibility(View.VISIBLE);
                    if (isDark) {
                        iv_road_main_relief.setBackground(mContext.getResources().getDrawable(R.drawable.btn_road_relief_selector_dark));
                    } else {
                        iv_road_main_relief.setBackground(mContext.getResources().getDrawable(R.drawable.btn_road_relief_selector));
                    }
                    roadType = 2;
                } else {
                    roadType = 0;
                    iv_road_main_relief.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMyPoi() {
        // Forwards a position update to the html5 waiting handler; it does nothing on every other
        // entry path.
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 主辅路改变后处理
     */
    public void dealRoadMainOrReliefChanged(final int roadType) {
        // Reapplies waypoint edits first, then replans by car from the live position with the road
        // type, the current bearing and the stored policy. Without a navigation location nothing
        // is planned.
        resetPassPointsMarker();
        setWayPoints();
        reAddNaviPassPoints.clear();
        mapManager.getMapMediator().setResultListener(this);
        QHNaviLocation naviLocation = mapManager.getMapMediator().getMapViewController().getNaviLocation();
        if (naviLocation != null) {
            LatLng myPos = new LatLng(naviLocation.getLat(), naviLocation.getLon());
            LatLng destPos = mapManager.getMapMediator().getMapViewController().getDestPos();
            showRoutineLoading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mapManager.getMapMediator().cancelPlan();
                }
            });
            int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
            mapManager.getMapMediator().startRoutine(myPos, destPos, QHNavi.kTravelByCar, policy, 1, naviLocation.getBearing(), roadType);
        }
    }

    @Override
    // 到终点，关掉速度栏
    public void onArrivedDest(float destAngle) {
        // On arrival only the speed panel is hidden; exit is driven separately through the
        // mediator's exit dialog.
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onArrest(false);
        }
        ll_speed_bg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMapClick(LatLng latlng) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onNaviMapClick(false);
        }
        // A map tap closes the parking panel, the voice selector and any waypoint info window.
        if (recommentParkingViewController != null) {
            recommentParkingViewController.removeItemContainer();
        }
        if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
            mapManager.getMapMediator().getNavigateVoiceSelectController().onMapClick();
        }
        hideInfowindow();
    }

    /**
     * 隐藏引导信息框
     */
    public void hideInfowindow() {
        mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
    }

    // 清除保存的数据
    private void clearTempList() {
        // Clears every static waypoint list; it runs on exit and in onDestroyView.
        delPassPointsLatLng.clear();
        naviPassPointMarkers.clear();
        naviPassPointsLatLng.clear();
        naviPassPoints.clear();
        reAddNaviPassPoints.clear();
        passedNaviPassPoints.clear();
    }

    /**
     * 地图上的Marker点击事件
     *
     * @param marker 标记
     * @return 返回的数据
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the waypoint marker at the tapped position by exact coordinate equality. Passed
        // waypoints return early and show nothing; others open the delete window. Returning false
        // lets the map also handle the tap.
        if (naviPassPointMarkers != null && naviPassPointMarkers.size() > 0) {
            for (int i = 0; i < naviPassPointMarkers.size(); i++) {
                Marker passPointMarker = naviPassPointMarkers.get(i);
                if (passPointMarker.getPosition().latitude == marker.getPosition().latitude && passPointMarker.getPosition().longitude == marker.getPosition().longitude) {
                    Bundle ei = passPointMarker.getExtraInfo();
                    //删除途经点
                    for (int j = 0; j < passedNaviPassPoints.size(); j++) {
                        if (passPointMarker.getPosition().latitude == passedNaviPassPoints.get(j).y && passPointMarker.getPosition().longitude == passedNaviPassPoints.get(j).x) {
                            return false;//已经通过了
                        }
                    }
                    try {
                        showDelPassPointInfoWindow(passPointMarker.getPosition(), ei.getString("poiname"));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    private void updatePassPointdMarker() {
        // With two or more markers, each gets the numbered icon for its position (the first marker
        // gets the first icon). A single marker gets the unnumbered icon.
        if (naviPassPointMarkers != null && naviPassPointMarkers.size() > 1) {  //当途径点的个数大于1，都进行更新
            for (int i = 0; i < naviPassPointMarkers.size(); i++) {  //更新Marker的显示文字
                Marker marker = naviPassPointMarkers.get(i);
                marker.setIcon(BitmapDescriptorFactory.fromResource(naviPassPointsIcon[i]));
                addOrUpdateOverlay(marker);
            }
        } else if (naviPassPointMarkers != null && naviPassPointMarkers.size() == 1) {   //更新只有一个marker的显示文字  无序号
            for (int i = 0; i < naviPassPointMarkers.size(); i++) {  //更新Marker的显示文字
                Marker marker = naviPassPointMarkers.get(i);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.del_pass));    //无序号
                addOrUpdateOverlay(marker);
            }
        }
    }

    private void addOrUpdateOverlay(Marker marker) {
        mapManager.getMapMediator().addOrUpdateOverlay(marker);
    }

    /**
     * 显示删除途经点的信息窗
     *
     * @param latLng 经纬度
     * @param name   名称
     */
    public void showDelPassPointInfoWindow(LatLng latLng, String name) {
        // The delete window is offered only when the stored route type maps to car.
        int traModeID = SettingManager.getInstance().getInt("routetype",1);
        if (MapUtil.getRouteUIID(traModeID) == R.id.rb_jiache) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View inflate = layoutInflater.inflate(R.layout.infowindow_pass_points_del, null);
            TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting);
            tv_setting.setText(name);
            View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
            ll_infowindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            TextView tv_del = (TextView) inflate.findViewById(R.id.tv_del_pass_pionts);
            tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting needs the network because it replans at once; passed points are
                    // ignored. Otherwise the point is recorded as deleted, the window closes and
                    // onConfirm replans without it.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.show(getActivity(), getString(R.string.network_failure));
                    } else if (!isPassedPassPoints(latLng)) {
                        delPassPointsLatLng(latLng);
                        hideInfowindow();
                        onConfirm();
                    }
                }
            });
            // Offsets of -125 and -70 units (converted by toPixel) shift the window up and to the
            // left of the point.
            int offx = -DisplayUtils.toPixel(125f);
            int offy = -DisplayUtils.toPixel(70);
            InfoWindow infoWindow = new InfoWindow(inflate, latLng, offx, offy);
            mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
            // Location mode switches to normal so the camera stops following the car, then pans to
            // the point with a 300 ms animation.
            mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
            mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);//需要有动画
        }
    }

    /**
     * Return true is this pass point has passed;
     *
     * @param latLng 途经点坐标
     */
    private boolean isPassedPassPoints(LatLng latLng) {
        // Exact equality against y as latitude and x as longitude, the same convention used by the
        // other waypoint lists.
        for (int i = 0; i < passedNaviPassPoints.size(); i++) {
            if (passedNaviPassPoints.get(i).y == latLng.latitude && passedNaviPassPoints.get(i).x == latLng.longitude) {
                return true;
            }
        }
        return false;
    }

    /**
     * 导航过程中添加途经点
     */
    public static void setWayPoints() {
        //导航的时候每次都要把重复的点去掉
        ArrayList<LatLng> tempPassPointsLatLng = new ArrayList<LatLng>();
        // Builds the waypoint list for the navigation engine from a copy of all coordinates. It
        // drops deleted points, takes re-added points out of the passed list, then drops the
        // remaining passed points. For example, with A, B and C, B deleted and A passed, the
        // result is [C]; if A was re-added, it is [A, C]. Being static, it reaches mapManager,
        // which must therefore be a static field shared by all instances.
        tempPassPointsLatLng.addAll(naviPassPointsLatLng);
        //移除要删除的节点
        for (int j = 0; j < delPassPointsLatLng.size(); j++) {
            for (Iterator<LatLng> tempIter = tempPassPointsLatLng.iterator(); tempIter.hasNext(); ) {
                LatLng lat = tempIter.next();
                if (lat.latitude == delPassPointsLatLng.get(j).latitude && lat.longitude == delPassPointsLatLng.get(j).longitude) {
                    tempIter.remove();
                }
            }
        }
        //移除重复的节点
        for (int m = 0; m < reAddNaviPassPoints.size(); m++) {
            // This step edits the shared passed list permanently, not the copy, so a re-added
            // point stays routable in later replans.
            for (Iterator<SearchResult.PoiInfo> tempIterPassed = passedNaviPassPoints.iterator(); tempIterPassed.hasNext(); ) {
                SearchResult.PoiInfo poiInfo = tempIterPassed.next();
                if (poiInfo.y == reAddNaviPassPoints.get(m).y && poiInfo.x == reAddNaviPassPoints.get(m).x) {
                    tempIterPassed.remove();
                }
            }
        }

        for (int j = 0; j < passedNaviPassPoints.size(); j++) {
            for (Iterator<LatLng> tempIter = tempPassPointsLatLng.iterator(); tempIter.hasNext(); ) {
                LatLng lat = tempIter.next();
                if (lat.latitude == passedNaviPassPoints.get(j).y && lat.longitude == passedNaviPassPoints.get(j).x) {
                    tempIter.remove();
                }
            }
        }
        // Replaces the engine's waypoint set with the filtered copy; nothing is replanned until
        // startRoutine runs.
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        mNavi.setWayPoints(tempPassPointsLatLng);
    }

    /**
     * 隐藏地图上的经过点标记
     */
    public static void hideAllPassPointsMarkers() {
        // Removes every shared marker from the map; resetPassPointsMarker then adds back only
        // those that survive deletion.
        if (naviPassPointMarkers != null) {
            for (Marker marker : naviPassPointMarkers) {
                marker.remove();
            }
        }
    }

    public void resetPassPointsMarker() {
        // Works on a copy so deleted markers drop out of the redraw but stay in the shared list.
        // All markers are removed from the map, and the survivors are added back with fresh icons.
        ArrayList<Marker> tempPassPointMarkers = new ArrayList<Marker>();
        tempPassPointMarkers.addAll(naviPassPointMarkers);
        //移除要删除的途经点
        for (int j = 0; j < delPassPointsLatLng.size(); j++) {
            for (Iterator<Marker> iter = tempPassPointMarkers.iterator(); iter.hasNext(); ) {
                Marker lat = iter.next();
                if (lat.getPosition().latitude == delPassPointsLatLng.get(j).latitude && lat.getPosition().longitude == delPassPointsLatLng.get(j).longitude) {
                    iter.remove();
                }
            }
        }
        hideAllPassPointsMarkers();
        if (tempPassPointMarkers.size() > 1) {  //当途径点的个数大于1，都进行更新
            for (int i = 0; i < tempPassPointMarkers.size(); i++) {  //更新Marker的显示文字
                Marker marker = tempPassPointMarkers.get(i);
                // Numbered icon by index, replaced below by the original icon of the same index if
                // the marker's point has already been passed.
                marker.setIcon(BitmapDescriptorFactory.fromResource(naviPassPointsIcon[i]));

                //移除重复的点
                for (int m = 0; m < reAddNaviPassPoints.size(); m++) {
                    for (Iterator<SearchResult.PoiInfo> tempIterPassed = passedNaviPassPoints.iterator(); tempIterPassed.hasNext(); ) {
                        SearchResult.PoiInfo poiInfo = tempIterPassed.next();
                        if (poiInfo.y == reAddNaviPassPoints.get(m).y && poiInfo.x == reAddNaviPassPoints.get(m).x) {
                            tempIterPassed.remove();
                        }
                    }
                }

                for (int j = 0; j < passedNaviPassPoints.size(); j++) {
                    if (marker.getPosition().latitude == passedNaviPassPoints.get(j).y && marker.getPosition().longitude == passedNaviPassPoints.get(j).x) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(naviPassPointsOri[i]));
                    }
                }

                addOrUpdateOverlay(marker);
            }
        } else if (tempPassPointMarkers.size() == 1) {   //更新只有一个marker的显示文字  无序号
            Marker passPoint_1 = tempPassPointMarkers.get(0);
            // A lone waypoint uses unnumbered icons: the delete-style icon normally, or the plain
            // waypoint icon once it is passed.
            passPoint_1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.del_pass));    //无序号

            //移除重复的点
            for (int m = 0; m < reAddNaviPassPoints.size(); m++) {
                for (Iterator<SearchResult.PoiInfo> tempIterPassed = passedNaviPassPoints.iterator(); tempIterPassed.hasNext(); ) {
                    SearchResult.PoiInfo poiInfo = tempIterPassed.next();
                    if (poiInfo.y == reAddNaviPassPoints.get(m).y && poiInfo.x == reAddNaviPassPoints.get(m).x) {
                        tempIterPassed.remove();
                    }
                }
            }

            for (int j = 0; j < passedNaviPassPoints.size(); j++) {
                if (passPoint_1.getPosition().latitude == passedNaviPassPoints.get(j).y && passPoint_1.getPosition().longitude == passedNaviPassPoints.get(j).x) {
                    passPoint_1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));    //无序号
                }
            }
            addOrUpdateOverlay(passPoint_1);
        }
    }

    /**
     * 删除导航过程中的多个点
     *
     * @param latLng 经纬度
     */
    public static void delPassPointsLatLng(LatLng latLng) {
        // Records the deletion only if the point is among the current coordinates, and stops at
        // the first match so a point is recorded once per call.
        for (Iterator<LatLng> iter = naviPassPointsLatLng.iterator(); iter.hasNext(); ) {
            LatLng lat = iter.next();
            if (lat.latitude == latLng.latitude && lat.longitude == latLng.longitude) {
                LogUtils.d("fragment =  delPassPointsLatLng lat = " + latLng.latitude + " long " + latLng.longitude);
                delPassPointsLatLng.add(latLng);
                break;//找到一个即break不会出现问题
            }
        }
        // A deleted point is also dropped from the re-added list, so it is not brought back into
        // the route.
        for (Iterator<SearchResult.PoiInfo> tempIterDel = reAddNaviPassPoints.iterator(); tempIterDel.hasNext(); ) {
            SearchResult.PoiInfo poi = tempIterDel.next();
            if (latLng.latitude == poi.y && latLng.longitude == poi.x) {
                tempIterDel.remove();
            }
        }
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
    public void onConfirm(RecommentParkingViewController.ParkingInfo selected) {
        // Replans by car from the live position to the chosen parking lot; the flag makes
        // onRoutePlanSuccess report the new destination.
        waitingParkingRoutine = true;
        mapManager.getMapMediator().setResultListener(this);
        QHNaviLocation naviLocation = mapManager.getMapMediator().getMapViewController().getNaviLocation();
        // Without a position no plan is made, and the flag is cleared so a later unrelated result
        // does not show the parking toast.
        if (naviLocation == null) {
            waitingParkingRoutine = false;
            return;
        }
        LatLng latLng = new LatLng(naviLocation.getLat(), naviLocation.getLon());
        RecommentParkingViewController.DestinationInfo destinationInfo = new RecommentParkingViewController.DestinationInfo();
        destinationInfo.loc = selected.latLng;
        // The parking lot becomes the destination, and the parking search restarts around it.
        recommentParkingViewController.setDestInfo(destinationInfo);
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        mapManager.getMapMediator().startRoutine(latLng, selected.latLng, QHNavi.kTravelByCar, policy, 1);
        if (recommentParkingViewController != null) {
            recommentParkingViewController.startSearchDestParkings();
        }
    }

    @Override
    public void onMapScroll() {
        // Scrolling the map closes the parking list panel.
        if (recommentParkingViewController != null) {
            recommentParkingViewController.removeItemContainer();
        }
    }

    public void showRoutineLoading(DialogInterface.OnCancelListener onCancelListener) {
        // A new dialog is built on each call, and the field holds only the newest one. The host
        // activity must be a NavigationActivity for the cast.
        routineLoadingDialog = new NaviRoutineLoadingDialog((NavigationActivity) getActivity());
        if (onCancelListener == null) {
            //不支持取消
            routineLoadingDialog.setCancelable(false);
            routineLoadingDialog.setCanceledOnTouchOutside(false);
            routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // With no cancel listener, back and search keys cancel the plan and close the
                    // dialog directly.
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        mapManager.getMapMediator().cancelPlan();
                        dismiss();
                        ret = true;
                    }
                    return ret;
                }
            });
        } else {
            routineLoadingDialog.setCancelable(false);
            routineLoadingDialog.setCanceledOnTouchOutside(false);
            routineLoadingDialog.setOnCancelListener(onCancelListener);
        }
        routineLoadingDialog.show();
        routineLoadingDialog.startAnim();
    }

    private void dismiss() {
        // Closes the dialog last stored by showRoutineLoading.
        routineLoadingDialog.dismiss();
    }

    public void hideRoutineLoading() {
        // Dismissal is skipped while the activity is finishing.
        if (routineLoadingDialog != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                routineLoadingDialog.dismiss();
            }
        }
    }

    public void onConfirm() {
        // Applies pending waypoint deletions and re-adds, then replans by car from the live
        // position with the stored policy. waitingCarReferChanged makes a success show the policy
        // hint. Any exception, including a missing position, is printed and dropped.
        try {
            resetPassPointsMarker();
            setWayPoints();
            reAddNaviPassPoints.clear();
            waitingCarReferChanged = true;
            mapManager.getMapMediator().setResultListener(this);
            QHNaviLocation naviLocation = mapManager.getMapMediator().getMapViewController().getNaviLocation();
            LatLng myPos = new LatLng(naviLocation.getLat(), naviLocation.getLon());
            LatLng destPos = mapManager.getMapMediator().getMapViewController().getDestPos();
            showRoutineLoading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mapManager.getMapMediator().cancelPlan();
                }
            });
            int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
            mapManager.getMapMediator().startRoutine(myPos, destPos, QHNavi.kTravelByCar, policy, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGpsSateLiteChanged(int count) {
        // Works on the change between the previous and current weakness. Strong to weak resets the
        // spoken flag and schedules the hint in 2 s. Weak to strong cancels the pending hint and
        // marks it played. Weak to weak with nothing pending marks it played, so a hint is spoken
        // at most once per weak spell.
        boolean nowGpsWeak = MapUtil.isGpsWeak(count);
        // 有过弱信号提示 如果还是弱信号，设为已提示
        // Only once no hint is pending, so the pending hint still speaks.
        if (isGpsWeak && nowGpsWeak && !secondHandler.hasMessages(GPS_HINT)) {
            mWeakSignPlayed = true;
        }
        // 如果不是弱信号，下次出现的时候应该提示一下
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        if (!isGpsWeak && nowGpsWeak) {
            mWeakSignPlayed = false;
            secondHandler.sendEmptyMessageDelayed(GPS_HINT, 2000);
            if (travelMode == QHNavi.kTravelByCar) {
                // Both travel modes currently use the same weak-GPS marker style.
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
            } else {
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
            }
        }
        // 信号良好
        if (isGpsWeak && !nowGpsWeak) {
            mWeakSignPlayed = true;
            secondHandler.removeMessages(GPS_HINT);
            if (travelMode == QHNavi.kTravelByCar) {
                // Both travel modes currently use the same strong-GPS marker style.
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_STRONG_QUICK);
            } else {
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_STRONG_QUICK);
            }
        }
        isGpsWeak = nowGpsWeak;
    }

    @Override
    public void onVolumeChanged(boolean mediaVolumeZero) {
        // Removes any leftover voice hint container from the layout root before updating the
        // volume widgets.
        View navi_voice_container = frameLayout.findViewById(R.id.navi_voice_container);
        if (navi_voice_container != null) {
            ViewGroup containerRoot = (ViewGroup) frameLayout.getChildAt(0);
            containerRoot.removeView(navi_voice_container);
        }
        int maxVolume = mapAudioManager.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = mapAudioManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume as a percentage of the media stream's maximum, truncated. For example, 7 of 15
        // gives 46, and the result is capped at 100.
        int bili = currVolume * 100 / maxVolume;
        if (bili > 100) {
            bili = 100;
        }
        if (mapManager.getMapMediator().getNavigateVolumeController() != null) {
            mapManager.getMapMediator().getNavigateVolumeController().volumeChanged(bili);
        }
        // The voice selector is told whether volume went low or back up, and MapAudioManager keeps
        // the adjusted flag in step.
        if (mapAudioManager.isVolumeLow()) {
            mapAudioManager.setHasJustVolume(false);
            if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
                mapManager.getMapMediator().getNavigateVoiceSelectController().onVolumeLower();
            }
        } else {
            mapAudioManager.setHasJustVolume(true);
            if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
                mapManager.getMapMediator().getNavigateVoiceSelectController().onVolumeHigher();
            }
        }

        if (mapAudioManager.isBarVolumeLow()) {
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }
    }

    /**
     * 显示仿真导航的提示
     */
    private void showTrackMoniHint(boolean isLand) {
        if (TestValue.getInstance().isSimu() || TestValue.getInstance().isUsingTrackFile()) {
            // 如果曾经Inflate过，先隐藏
            if (testInflate != null) {
                // The previous banner is hidden and dropped before a new one is inflated.
                testInflate.setVisibility(View.GONE);
                testInflate = null;
            }
            ViewGroup viewGroup = frameLayout;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            RelativeLayout childAt = (RelativeLayout) viewGroup.getChildAt(0);
            testInflate = layoutInflater.inflate(R.layout.navi_track_moni_hint, childAt, false);
            navi_track_moni_hint = testInflate.findViewById(R.id.navi_track_moni_hint);
            // The text names whichever test modes are on: simulation, track file or both.
            if (TestValue.getInstance().isSimu() && TestValue.getInstance().isUsingTrackFile()) {
                navi_track_moni_hint.setText("正在使用：模拟导航和轨迹导航");
                testInflate.setVisibility(View.VISIBLE);
            } else if (TestValue.getInstance().isSimu()) {
                navi_track_moni_hint.setText("正在使用：模拟导航");
                testInflate.setVisibility(View.VISIBLE);
            } else if (TestValue.getInstance().isUsingTrackFile()) {
                navi_track_moni_hint.setText("正在使用：轨迹导航");
                testInflate.setVisibility(View.VISIBLE);
            } else {
                testInflate.setVisibility(View.GONE);
            }
            testInflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the banner opens the debug settings screen.
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            if (childAt != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.toPixel(50));
                // The bottom margin is 7 units in landscape and 80 in portrait, keeping the banner
                // above the bottom bar.
                if (isLand) {
                    layoutParams.bottomMargin = DisplayUtils.toPixel(7);
                } else {
                    layoutParams.bottomMargin = DisplayUtils.toPixel(80);
                }
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                childAt.addView(testInflate, layoutParams);
            }
        }

    }

    /**
     * 震动提醒
     */
    private void showVoiceHintNew() {
        if (getActivity() != null) {
            Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {150, 100, 150, 100};//停止，震动，停止，震动
            // A repeat index of -1 plays the pattern once.
            mVibrator.vibrate(pattern, -1);
        }
    }

    /**
     * GPS权限变更回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grant array, for example after a cancelled request, is treated as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mapManager.getMapMediator().getMapViewController().restartNaviLocation();
                } else {
                    ToastUtils.show(mContext, "没有定位权限，无法为您提供导航服务");
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAvoidJamAuto(int flag) {
        // Acts only while the test toggle still allows automatic jam avoidance.
        if (TestValue.getInstance().isAvoidJam()) {
            dealAvoidJam(flag);
        }
    }

    /**
     * 处理自动拥堵回避
     *
     * @param flag 回避参数
     */
    private void dealAvoidJam(int flag) {
        try {
            // A new controller and popup are built for each jam event and installed in the
            // mediator, replacing any earlier one.
            avoidJamViewController = new AvoidJamViewController(getActivity());
            LayoutInflater inflater = LayoutInflater.from(mContext);
            LinearLayout avoidJam = (LinearLayout) inflater.inflate(R.layout.popup_navi_avoid_jam, null);
            avoidJamViewController.setMediator(mapManager.getMapMediator());
            avoidJamViewController.setArgs(flag);
            avoidJamViewController.setMainView(avoidJam);
            mapManager.getMapMediator().setAvoidJamViewController(avoidJamViewController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断蓝牙是否连接
     */
    private boolean getBlueToothConnected() {
        Class<BluetoothAdapter> bluetoothAdapterClass = BluetoothAdapter.class;//得到BluetoothAdapter的Class对象
        try {//得到连接状态的方法
            Method method = bluetoothAdapterClass.getDeclaredMethod("getConnectionState", (Class[]) null);
            //打开权限
            method.setAccessible(true);
            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                NavigateLogUtil.log("bluetoothSound","BluetoothAdapter.STATE_CONNECTED");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 电池变化
     */
    private class BatteryInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the level and scale extras, defaulting to 0 and 100. For example, level 3 with
            // scale 4 gives 75.0. Both charging and full count as charging for the icon and
            // colours.
            boolean isCharging = false;
            int current = intent.getExtras().getInt("level", 0);// 获得当前电量
            int total = intent.getExtras().getInt("scale", 100);// 获得总电量
            mBatterPercent = (float) (current * 100) / total;
            int status = intent.getIntExtra("status", -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
            }
            updateBattery(isCharging);
        }
    }

    /**
     * 时钟
     */
    private class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Formats the current time once per minute tick and pushes it to the clock view.
            mTime = DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
            updateTime();
        }
    }

    /**
     * 音量调节广播
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Vibrates and marks the volume as not adjusted when MapAudioManager reports it low,
            // then checks again against 20% of the media stream's maximum, truncated. For example,
            // a maximum of 15 gives a threshold of 3, so a volume of 3 or less vibrates.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (mapAudioManager.isVolumeLow()) {
                    showVoiceHintNew();
                    mapAudioManager.setHasJustVolume(false);
                } else {
                    mapAudioManager.setHasJustVolume(true);
                }
                int maxVolume = mapAudioManager.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currVolume = mapAudioManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                int threshhold = (int) (maxVolume * 0.2F);
                if (currVolume <= threshhold) {
                    showVoiceHintNew();
                    mapAudioManager.setHasJustVolume(false);
                } else {
                    mapAudioManager.setHasJustVolume(true);
                }
            }
        }
    }

    /**
     * 定时查看全程路线
     */
    private class SeeWholeLineController extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each whole-route message shows the full route and posts the next one DELAY_TIME
            // later, forming a loop that only removeCallbacksAndMessages stops.
            switch (msg.what) {
                case MSG_SEE_WHOLE_LINE:
                    mapManager.getMapMediator().seeFlyNaviWholeRoutine();
                    Message message = mWholeLineTimeHandler.obtainMessage(MSG_SEE_WHOLE_LINE);
                    mWholeLineTimeHandler.sendMessageDelayed(message, DELAY_TIME);
                    break;
            }
        }
    }
}

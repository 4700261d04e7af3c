/*
 * Runs the turn-by-turn navigation screen. It builds a portrait or landscape layout, wires view
 * controllers into the shared MapMediator, and starts or reuses route planning depending on the
 * "fromTag" argument it was created with. When navigation ends it shows the end-of-trip dialog or
 * navigates back, and it tears down what it set up. Route results, map and marker clicks,
 * satellite counts, volume changes and arrival reach it through the listener interfaces it
 * implements; it reacts by replanning, showing hints, swapping markers or ending the trip.
 * secondHandler serializes light changes, the delayed GPS hint, delayed exit and Bluetooth audio
 * mode, while oriHandler rebuilds the layout after rotation. Pass-point lists and the end dialog
 * are static, so they outlive one fragment instance and are cleared explicitly when navigation
 * ends.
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
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.ContinueNaviBean;
import com.qihoo.msearch.base.bean.NaviData;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.AvoidJamViewController;
import com.qihoo.msearch.base.control.BottomBarController;
import com.qihoo.msearch.base.control.DistTimeController;
import com.qihoo.msearch.base.control.ElectricEyeViewController;
import com.qihoo.msearch.base.control.GpsController;
import com.qihoo.msearch.base.control.GuideInfoViewController;
import com.qihoo.msearch.base.control.HighWayInfoViewController;
import com.qihoo.msearch.base.control.LandMoniBottomViewController;
import com.qihoo.msearch.base.control.LandcapeBottomBarController;
import com.qihoo.msearch.base.control.LandcapeDistTimeController;
import com.qihoo.msearch.base.control.LandcapeMoniShiJingDisplayHandler;
import com.qihoo.msearch.base.control.LandcapeShiJingDisplayHandler;
import com.qihoo.msearch.base.control.LaneInfoController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.NaviOutletViewController;
import com.qihoo.msearch.base.control.NaviPolicyController;
import com.qihoo.msearch.base.control.NavigateTrafficController;
import com.qihoo.msearch.base.control.NavigateVoiceSelectController;
import com.qihoo.msearch.base.control.NavigateVolumeController;
import com.qihoo.msearch.base.control.PortraitBottomBarController;
import com.qihoo.msearch.base.control.PortraitDistTimeController;
import com.qihoo.msearch.base.control.PortraitMoniBottomBarController;
import com.qihoo.msearch.base.control.PortraitMoniShiJingDisplayer;
import com.qihoo.msearch.base.control.PortraitShiJingDisplayHandler;
import com.qihoo.msearch.base.control.RecommentParkingViewController;
import com.qihoo.msearch.base.control.ShiJingDisplayHandler;
import com.qihoo.msearch.base.control.SnapShotViewController;
import com.qihoo.msearch.base.control.SpeedController;
import com.qihoo.msearch.base.control.TmcBarViewController;
import com.qihoo.msearch.base.control.WarnInfoViewController;
import com.qihoo.msearch.base.control.YawnDingController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.dialog.ExitDialog;
import com.qihoo.msearch.base.dialog.NaviEndDialog;
import com.qihoo.msearch.base.dialog.NaviRoutineLoadingDialog;
import com.qihoo.msearch.base.dialog.ShortExitDialog;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.plugin.LogUtil;
import com.qihoo.msearch.base.utils.BatteryListener;
import com.qihoo.msearch.base.utils.BatteryListener.BatteryStateListener;
import com.qihoo.msearch.base.utils.DateFormatUtils;
import com.qihoo.msearch.base.utils.DateFormatUtils.DateFormatType;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.FloatViewWnd;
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
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.view.SimpleHintTextView;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.location.LightSensorManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteErrorCode;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class NavigateFragment extends BaseFragment implements RoutineResultListener,
        MapViewController.OnArrivedDestListener, MapCtrl.OnMapClickListener, RecommentParkingViewController.OnParkingOnConfirmListener,
        MapCtrl.OnMapScrollListener, NaviPolicyController.onNaviPolicyOnConfirmLister, MapViewController.OnGpsSateliteChangedListener
        , MapMediator.OnExitDialogListener, MapAudioManager.OnVolumeChangeListener
        , MapCtrl.OnMarkerClickListener, NaviPolicyController.onAvoidJamAutoListener {
    /**
     * Request code passed to requestPermissions in onCreateView and matched again in
     * onRequestPermissionsResult, where only this code restarts navigation location.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * True only for an html5 launch that had no position when the view was built; the first
     * setMyPoi call clears it and schedules the plan, so later calls start nothing.
     */
    private boolean isWaitingMyPoi;
    private RecommentParkingViewController recommentParkingViewController;
    private ZoomController zoomController;
    private WarnInfoViewController warnInfoViewController;
    private ExitDialog exitDialog;
    private LocationController locationController;
    private SpeedController speedController;
    private BottomBarController bottomBarController;
    private LaneInfoController laneInfoController;
    private TmcBarViewController tmcBarViewController;
    private ElectricEyeViewController electricEyeViewController;
    private LightSensorManager lightSensorManager;
    private GuideInfoViewController guideInfoViewController;
    private LandcapeBottomBarController landcapeBottomBarController;
    private HighWayInfoViewController highWayInfoViewController;
    private FrameLayout frameLayout;
    private View compassAnchor;
    private View rulerAnchor;
    /**
     * Set by onConfigurationChanged only when the orientation really flips, and read once by the
     * ruler anchor listener, which then waits 300 ms before measuring and clears it.
     */
    private boolean hasOrientationChanged;
    private View.OnLayoutChangeListener onLayoutChangeListener;
    private View.OnLayoutChangeListener onRulerAnchorLayoutChangeListener;
    /**
     * Mirrors the float window's guide info after updateSuspendWindow; onRoutePlanSuccess
     * snapshots the route and centres the bottom bar only once this is non-null.
     */
    private QHGuideInfo guideInfo;
    /**
     * Location mode captured before navigation starts, restored by exit1 for the bus, click-detail
     * and browser origins.
     */
    private MyLocationConfiguration.LocationMode oldLocationMode;
    /**
     * Starts at 0, which matches neither orientation constant, so the first configuration change
     * always sets hasOrientationChanged; in landscape the bottom hints are placed right of the
     * guide panel.
     */
    private int oldOrientation;
    /**
     * Set once a parking or preference replan succeeds; together with hasCarReferRoutine it makes
     * exit1 clear the route instead of restoring the originally planned one.
     */
    private boolean hasParkingRoutine;
    private boolean hasCarReferRoutine;
    private ContinueNaviBean readContinueNaviInfoFromSdCard;
    private NaviRoutineLoadingDialog routineLoadingDialog;
    /**
     * Static so the end-of-trip dialog outlives a recreated fragment; onCreateView reshows it full
     * screen instead of building the navigation UI, and exitNaviEndDialog resets it to null.
     */
    private static NaviEndDialog naviEndDialog;
    /**
     * Becomes true in onNaviFinishState; after that onRoutePlanSuccess no longer draws routes and
     * a dark-light message skips the night style. onCreateView resets it to false.
     */
    private boolean hasExit;
    /**
     * Marks a parking replan in flight; onRoutePlanSuccess turns it into hasParkingRoutine with a
     * toast, onRoutePlanFail clears it with a failure toast.
     */
    private boolean waitingParkingRoutine;
    /**
     * Marks a preference or pass-point replan in flight; success turns it into hasCarReferRoutine
     * and shows the preference hint, failure clears it with a toast.
     */
    private boolean waitingCarReferChanged;
    private NaviOutletViewController naviOutletControlller;
    private AlertDialog alertDialog;
    private MapAudioManager mapAudioManager;
    /**
     * elapsedRealtime of the last tap that armed the exit; exitNavi treats a second tap within
     * 1000 ms of it as confirmation.
     */
    private long lastBackTime;
    private boolean isMoni;
    /**
     * Preference file and key for the one-time float-window permission prompt shown ten seconds
     * after a car navigation starts.
     */
    private final static String IS_SHOW_CAR_SPFS = "is_show_car_spfs";
    private final static String IS_SHOW_CAR_KEY = "is_show_car_key";

    public static final String Tag = "NavigateFragment";
    /**
     * Argument keys read by checkNaviSource for the JSON start and end POIs that
     * newInstanceForQuicks stores.
     */
    public static final String KEY_START = "start";
    public static final String KEY_END = "ends";
    /**
     * Static pass-point state shared by every instance: markers, coordinates, coordinates the user
     * deleted, POIs, POIs re-added, and POIs already passed. Points are matched by exact double
     * equality throughout, and clearTempList empties every list when navigation exits or the view
     * is destroyed.
     */
    public static ArrayList<Marker> naviPassPointMarkers = new ArrayList<Marker>();
    //途经点坐标集合
    public static ArrayList<LatLng> naviPassPointsLatLng = new ArrayList<LatLng>();
    public static ArrayList<LatLng> delPassPointsLatLng = new ArrayList<LatLng>();
    public static ArrayList<SearchResult.PoiInfo> naviPassPoints = new ArrayList<SearchResult.PoiInfo>();
    public static ArrayList<SearchResult.PoiInfo> reAddNaviPassPoints = new ArrayList<SearchResult.PoiInfo>();
    public static ArrayList<SearchResult.PoiInfo> passedNaviPassPoints = new ArrayList<SearchResult.PoiInfo>();
    /**
     * Message codes for secondHandler; codes 1 and 2 come from the light sensor listener and
     * initNightMode, and code 3 is sent once at startup.
     */
    private final int GPS_HINT = 4;
    private final int EXIT_NAVI = 5;
    private boolean isDark = false;
    final int MSG_SETBLUETOOTHMODE = 10;
    final int MSG_RESTARTPHONE_VOICE = 11;
    int bluetooth_connectnum = -1;
    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Code 1 carries the dark flag. Dark with live navigation selects the night drive
                // style and grey battery colors; anything else selects the day style. The mediator
                // is then told the new light state.
                if (msg.what == 1) {
                    isDark = (Boolean) msg.obj;
                    if (isDark && mapManager != null && !hasExit) {
                        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "night");
                        mBatteryView.setBatteryColor(mContext.getResources().getColor(R.color.grey_text));
                        mBatteryView.setBatteryBoaderColor(mContext.getResources().getColor(R.color.grey_text));
                    } else {
                        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");
                        mBatteryView.setBatteryColor(mContext.getResources().getColor(R.color.card_text_333));
                        mBatteryView.setBatteryBoaderColor(mContext.getResources().getColor(R.color.card_text_333));
                    }
                    if (mBatteryView != null && getActivity() != null) {
                        mBatteryView.postInvalidate();
                    }
                    mapManager.getMapMediator().onLightChanged(isDark);
                    setParkAndVoiceDark(isDark);
                } else if (msg.what == 2) {
                    // Code 2 carries the raw sensor reading as a Float; the cast must match the
                    // value put in by onLightSensorChanged.
                    float mLightSensorValue = (Float) msg.obj;
                } else if (msg.what == 3) {
                } else if (msg.what == GPS_HINT) {
                    // Posted 2000 ms after the signal turns weak in onGpsSateLiteChanged and
                    // removed when it recovers, on pause or on exit, so the hint only appears for
                    // a weakness that lasts.
                    showGpsHint();
                } else if (msg.what == EXIT_NAVI) {
                    // EXIT_NAVI is posted 200 ms after preAutualExit in exit(); onExitDialogShow
                    // removes it when the end dialog takes over instead.
                    exit1();
                } else if (msg.what == MSG_SETBLUETOOTHMODE) {
                    // Sent 2000 ms after the view is built and after each Bluetooth connection, so
                    // the audio mode has settled before it is stored as the last Bluetooth mode.
                    mapAudioManager.setLastBluetoothMode(mapAudioManager.getMode());
                } else if (msg.what == MSG_RESTARTPHONE_VOICE) {
                    // Removing pending copies first means a burst of requests ends in a single
                    // switch to phone voice.
                    secondHandler.removeMessages(MSG_RESTARTPHONE_VOICE);
                    if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
                        mapManager.getMapMediator().getNavigateVoiceSelectController().changeToPhoneVoice();
                    }
                }
            } catch (Exception e) {
                // A failure in any branch is printed and dropped so the handler keeps processing
                // later messages.
                e.printStackTrace();
            }
        }
    };
    private void setParkAndVoiceDark(boolean dark) {
    }

    public void hideSuspendWindow() {
        if (floatViewWnd != null) {
            floatViewWnd.hideSuspendWindow();
        }
    }

    /**
     * Pushes the latest guide info to the float window and keeps this fragment's guideInfo in step
     * with what the window holds; nothing happens while the window is absent.
     */
    public void updateSuspendWindow(QHGuideInfo guideInfo) {
        if (floatViewWnd != null) {
            floatViewWnd.updateSuspendWindow(guideInfo);
            this.guideInfo = floatViewWnd.getGuideInfo();
        }
    }

    /**
     * Shows the weak-GPS bottom hint only while navigation is running and only in car mode; the
     * spoken warning is skipped when mWeakSignPlayed says it was already given for this weak
     * period.
     */
    protected void showGpsHint() {
        if (mapManager.getMapMediator().getMapViewController().getNavigateState()) {
            int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
            if (travelMode == QHNavi.kTravelByCar) {
                showBottomPopHint("GPS信号弱，请谨慎驾驶", R.drawable.hint_gps);
                int speakRole = mapManager.getMapMediator().getSpeakRole();
                if (!mWeakSignPlayed) {
                    mapManager.getMapMediator().playText("GPS信号弱，位置更新可能不及时", speakRole);
                }
            }
        }
    }

    /**
     * Sensor callbacks are wrapped in messages 1 and 2 so the style and battery colors change on
     * the handler's thread rather than in the sensor callback.
     */
    LightSensorManager.LightSensorListener lightSensorListener = new LightSensorManager.LightSensorListener() {
        public void onLightChanged(boolean dark) {
            if (secondHandler != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = dark;
                secondHandler.sendMessage(message);
            }
        }

        public void onLightSensorChanged(float value) {
            if (secondHandler != null) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = value;
                secondHandler.sendMessage(message);
            }
        }
    };

    /**
     * Plain factory; the fromTag decides in checkNaviSource and exit1 how the route is obtained
     * and where the back navigation goes.
     */
    public static NavigateFragment newInstance(String fromTag) {
        NavigateFragment f = new NavigateFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    /**
     * Factory for web launches: the destination POI JSON goes under "arg" and the tag is fixed to
     * "html5", which makes checkNaviSource plan from the current position and exit1 finish the
     * activity.
     */
    public static NavigateFragment newInstanceWithEnd(String end) {
        NavigateFragment f = new NavigateFragment();
        Bundle args = new Bundle();
        args.putString("arg", end);
        args.putString("fromTag", "html5");
        f.setArguments(args);
        return f;
    }

    /**
     * Factory for launches with both ends given; any tag that checkNaviSource does not recognise
     * reads KEY_START and KEY_END as POI JSON and plans with the less-time policy.
     */
    public static NavigateFragment newInstanceForQuicks(String fromTag, String start, String end) {
        NavigateFragment f = new NavigateFragment();
        Bundle args = new Bundle();
        args.putString(KEY_START, start);
        args.putString(KEY_END, end);
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // In car mode with the "navihenshu" setting on (default true), the activity may follow
            // the user's rotation; setOrientation and showNaviEnd force portrait again later.
            boolean navihenshu = SettingManager.getInstance().getBoolean("navihenshu", true);
            int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
            if (navihenshu && (travelMode == QHNavi.kTravelByCar)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // Any failure here, such as a missing mediator, is printed so the receiver
            // registration below still runs.
            mapManager.getMapMediator().setOnExitDialogListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 当有新连接时会自动设置
        audioChannelReceiver = new BluetoothConnectionReceiver();
        // Registered on mContext here and unregistered only in onDestroy, so it stays active
        // across view rebuilds and rotations.
        registerBlueToothReceiver();

    }

    private BluetoothConnectionReceiver audioChannelReceiver;

    /**
     * Listens for Bluetooth connection state, adapter on/off and SCO audio updates;
     * BluetoothConnectionReceiver acts only on the connection and SCO actions.
     */
    private void registerBlueToothReceiver() {
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        audioFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        audioFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mContext.registerReceiver(audioChannelReceiver, audioFilter);

    }

    private void unregisterBlueToothReceiver() {
        mContext.unregisterReceiver(audioChannelReceiver);
    }

    /**
     * Reports one entry event per real (non-simulated) navigation, chosen by the route-type button
     * id; simulated sessions report nothing here.
     */
    private void onEventNaviEnter() {
        if (isMoni) {
        } else {
            if (currentRouteType == R.id.rb_jiache) {
                QHStatAgent.onEvent(getActivity(), "sh_carnavi2");
            } else if (currentRouteType == R.id.rb_buxing) {
                QHStatAgent.onEvent(getActivity(), "sh_walknavi2");
            } else if (currentRouteType == R.id.rb_qixing) {
                QHStatAgent.onEvent(getActivity(), "sh_bikenavi2");
            }
        }
    }

    /**
     * Radio-button id of the route type; set from the "routetype" setting in onCreateView and used
     * to pick statistics events, the speed panel and whether pass-point deletion is offered.
     */
    private int currentRouteType = R.id.rb_jiache;
    private int sateliteNum = 0;
    private int currentSpeed = 0;
    private boolean is_carnavi = false;
    private boolean is_walknavi = false;

    /**
     * Fires the start events at most once per instance. Car needs at least 3 satellites and speed
     * of at least 10: with 4 satellites and speed 8 nothing fires, and once speed reaches 12
     * is_carnavi latches. Walking needs only the satellite count; other types report nothing.
     */
    private void onEventNaviPage() {
        if (currentRouteType == R.id.rb_jiache) {
            if (!is_carnavi&&sateliteNum >= 3&& currentSpeed >= 10) {
                is_carnavi = true;
                QHStatAgent.onEvent(getActivity(), "sh_carnavi");
                if (NavigationActivity.dotUtils != null) {
                    NavigationActivity.dotUtils.onNaviStart(isMoni);
                }
            }
        } else if (currentRouteType == R.id.rb_buxing) {
            if (!is_walknavi && sateliteNum >= 3) {
                is_walknavi = true;
                QHStatAgent.onEvent(getActivity(), "sh_walknavi");
                if (NavigationActivity.dotUtils != null) {
                    NavigationActivity.dotUtils.onNaviStart(isMoni);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is added to frameLayout, which is returned even when only the end dialog is
        // reshown, so the fragment always has a container for later rebuilds.
        super.onCreateView(inflater, container, savedInstanceState);
        setGo2FragmentTag("NavigateFragment");
        frameLayout = new FrameLayout(getActivity());
        mapAudioManager = ((MapAudioMgrContainer) getActivity()).getMapAudioManager();
        // Returning with an end dialog still alive skips the whole navigation setup: the dialog is
        // stretched to full screen and its back action goes straight to exit1.
        if (!isFirstComing && naviEndDialog != null) {
            Window dialogWindow = naviEndDialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(layoutParams);
            naviEndDialog.show();
            NaviEndDialog.isDialogShowing = true;
            naviEndDialog.setOnBackListener(new NaviEndDialog.OnBackListener() {
                @Override
                public void onBack() {
                    if (naviEndDialog != null) {
                        naviEndDialog.dismiss();
                    }
                    exit1();
                }
            });
        } else {
            // Fresh start: each controller gets the mediator, its view from the inflated layout,
            // and is then registered with the mediator, which drives them during navigation.
            final MapMediator mapMediator = mapManager.getMapMediator();
            int travelMode = mapMediator.getNaviData().travelMode;
            mapMediator.setNavigationViewHide(false);
            mapMediator.getMapViewController().setAudioManager(mapAudioManager.getAudioManager());
            String fromTag = getArguments().getString("fromTag");
            View root;
            LinearLayout bottomBar;
            isMoni = "CarDetailInfoViewController".equals(fromTag);//是否从模拟导航点击过来
            // isMoni is true only for the "CarDetailInfoViewController" tag; it selects the
            // simulated layout, bottom bar and display handler here and in every later rebuild.
            if (isMoni) {
                mapMediator.initMoniSpeed();
                root = inflater.inflate(R.layout.fragment_navigate_moni, frameLayout, false);
                bottomBar = (LinearLayout) root.findViewById(R.id.bottombar);
                bottomBarController = new PortraitMoniBottomBarController();
            } else {
                root = inflater.inflate(R.layout.fragment_navigate, frameLayout, false);
                bottomBar = (LinearLayout) root.findViewById(R.id.bottombar);
                bottomBarController = new PortraitBottomBarController();
            }
            frameLayout.addView(root);
            View naviView = root;
            RelativeLayout tmc_bar_parent = (RelativeLayout) naviView.findViewById(R.id.tmc_bar_parent);

            // The traffic bar is created only for car trips with a container in the layout; other
            // trips hide the container.
            if ((tmc_bar_parent != null) && (travelMode == QHNavi.kTravelByCar)) {
                tmcBarViewController = new TmcBarViewController();
                tmcBarViewController.setMediator(mapMediator);
                tmcBarViewController.setMainView(tmc_bar_parent);
                mapMediator.setTmcBarViewController(tmcBarViewController);
            } else {
                tmc_bar_parent.setVisibility(View.GONE);
            }

            // Route type comes from the stored "routetype" setting (default 1) through MapUtil,
            // not from the navigation data's travel mode.
            currentRouteType = MapUtil.getRouteUIID(SettingManager.getInstance().getInt("routetype", 1));
            mapManager.getMapMediator().enableGuidePrompt(true);
            mapMediator.enableEEyePrompt(true);
            View bt_refer = naviView.findViewById(R.id.car_refer);
            bt_refer.setVisibility(View.GONE);
            bottomBarController.setMoni(isMoni);
            bottomBarController.setSoundOn(true);
            bottomBarController.setMediator(mapMediator);
            View divider1 = root.findViewById(R.id.bottombardivider1);
            bottomBarController.setDivider1(divider1);
            bottomBarController.setMainView(bottomBar);
            bottomBarController.setMapManager(mapManager);
            bottomBarController.setNaviPolicyOnConfirmLister(this);
            bottomBarController.setRightView(bt_refer);
            mapMediator.setBottomBar(bottomBarController);
            // The bottom area has two states: the status view is shown first and the quit view is
            // hidden until setNaviBottom arms an exit.
            ll_navi_state = (LinearLayout) root.findViewById(R.id.ll_navi_state);
            if (ll_navi_state != null) {
                ll_navi_state.setVisibility(View.VISIBLE);
            }
            ll_navi_quit = (LinearLayout) root.findViewById(R.id.ll_navi_quit);
            if (ll_navi_quit != null) {
                ll_navi_quit.setVisibility(View.GONE);
            }
            DistTimeController distTimeController = new PortraitDistTimeController();
            distTimeController.setMediator(mapMediator);
            distTimeController.setMainView(bottomBar);
            mapMediator.setDistTimeController(distTimeController);

            LinearLayout zoom = (LinearLayout) naviView.findViewById(R.id.zoom_tool);
            zoomController = new ZoomController();
            zoomController.setTag(isMoni ? "zoom_mnav_driving_nav" : "NavigateFragment");
            zoomController.setMediator(mapMediator);
            zoomController.setMainView(zoom);
            zoomController.setNavigate(true);
            mapMediator.setZoom(zoomController);
            zoomController.setIconHide();

            ImageView traffic = (ImageView) naviView.findViewById(R.id.traffic);
            NavigateTrafficController trafficController = new NavigateTrafficController();
            trafficController.setTag(isMoni ? "traffic_mnav_driving_nav" : "NavigateFragment");
            trafficController.setMediator(mapMediator);
            trafficController.setMainView(traffic);
            mapMediator.setNavigateTrafficController(trafficController);

            ImageView location = (ImageView) naviView.findViewById(R.id.location);
            locationController = new LocationController();
            locationController.setTag(isMoni ? "" : "NavigateFragment");
            locationController.setNavigate(true);
            locationController.setMediator(mapMediator);
            locationController.setMainView(location);
            locationController.setShiJingDisplayHandler(new PortraitShiJingDisplayHandler());
            mapMediator.setLocationController(locationController);
            // Camera offset while navigating; exit1 and onDestroyView put it back to 0.5, 0.5.
            mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.75f, 0);
            SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();//我的位置
            // Centres the map on the current position when one is known; without it the map stays
            // where it was.
            if (myPoi != null) {
                LatLng c = new LatLng(myPoi.y, myPoi.x);
                mapMediator.mapLocateTo(c); // 定位到我的位置
            }
            locationController.setIconHide();

            guideInfoViewController = new GuideInfoViewController();
            ShiJingDisplayHandler shiJingDisplayHandler;
            if (isMoni) {
                shiJingDisplayHandler = new PortraitMoniShiJingDisplayer();
            } else {
                shiJingDisplayHandler = new PortraitShiJingDisplayHandler();
            }

            guideInfoViewController.setShiJingDisplayHandler(shiJingDisplayHandler);
            mapMediator.setGuideInfoViewController(guideInfoViewController);
            RelativeLayout guideInfoView = (RelativeLayout) naviView.findViewById(R.id.relative_guideinfoview);
            guideInfoViewController.setMoni(isMoni);
            guideInfoViewController.setRouteUIID(currentRouteType);
            guideInfoViewController.setMediator(mapMediator);
            guideInfoViewController.setMainView(guideInfoView);
            guideInfoViewController.setOnGpsSatelliteStatusListener(new MapMediator.onGpsSatelliteStatusListener() {
                @Override
                public void onGpsSatelliteStatusChanged(int num) {
                    sateliteNum=num;
                    onEventNaviPage();
                }
            });
            laneInfoController = new LaneInfoController();
            LinearLayout laneinfo_container = (LinearLayout) naviView.findViewById(R.id.laneinfo_container);
            laneInfoController.setMediator(mapMediator);
            laneInfoController.setMainView(laneinfo_container);
            laneInfoController.setOrientation(LinearLayout.VERTICAL);
            mapMediator.setLaneInfoController(laneInfoController);
            ImageView camera = (ImageView) naviView.findViewById(R.id.camera);
            TextView signalDist = (TextView) naviView.findViewById(R.id.signal_dist);
            electricEyeViewController = new ElectricEyeViewController();
            electricEyeViewController.setMediator(mapMediator);
            electricEyeViewController.setMainView(camera);
            electricEyeViewController.setTextView(signalDist);
            mapMediator.setsignInfoViewController(electricEyeViewController);

            NaviOutletViewController naviExitViewController = new NaviOutletViewController();
            naviExitViewController.setOrientation(LinearLayout.VERTICAL);
            naviExitViewController.setMediator(mapMediator);
            naviExitViewController.setMainView((RelativeLayout) root);
            mapMediator.setNaviOutController(naviExitViewController);
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, which places the
            // test-mode banner lower.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == 2) {
                showTrackMoniHint(true);
            } else {
                showTrackMoniHint(false);
            }
            // The guide panel's voice icon tracks the bar volume at start and again on every
            // volume change and rebuild.
            if (mapAudioManager.isBarVolumeLow()) {
                guideInfoViewController.showVoiceHintOff();
            } else {
                guideInfoViewController.showVoiceHintOn();
            }

            YawnDingController mYawnController = new YawnDingController(getActivity());
            mYawnController.setMediator(mapMediator);
            mapMediator.setYawnDing(mYawnController);
            ll_speed_bg = (LinearLayout) naviView.findViewById(R.id.ll_speed_bg);
            // Vibrates once if the volume is already low and records whether the user has an
            // audible level, which later rebuilds use to avoid repeating the warning.
            if (mapAudioManager.isVolumeLow()) {
                showVoiceHintNew();
                mapAudioManager.setHasJustVolume(false);
            } else {
                mapAudioManager.setHasJustVolume(true);
            }
            TextView chaosu_container = (TextView) naviView.findViewById(R.id.tv_speed_bg);
            // Only car trips get the speed controller, whose speed callback can fire the car start
            // event; other trips hide the speed views and switch the location marker to the
            // walking style.
            if (travelMode == QHNavi.kTravelByCar) {
                speedController = new SpeedController();
                speedController.setMediator(mapMediator);
                speedController.setMainView(chaosu_container);
                speedController.setOnCurrentSpeedListener(new MapMediator.onCurrentSpeedListener() {
                    @Override
                    public void onCurrentSpeedReceived(int speed) {
                        currentSpeed=speed;
                        onEventNaviPage();
                    }
                });
                mapMediator.setSpeedController(speedController);
                ll_speed_bg.setVisibility(View.VISIBLE);
            } else {
                ll_speed_bg.setVisibility(View.INVISIBLE);
                chaosu_container.setVisibility(View.INVISIBLE);
                MapViewController mapViewController = mapMediator.getMapViewController();
                mapViewController.switchLocMarkerToWalk();
            }

            ImageView warnInfo = (ImageView) naviView.findViewById(R.id.warnInfo);
            warnInfoViewController = new WarnInfoViewController();
            warnInfoViewController.setMediator(mapMediator);
            warnInfoViewController.setMainView(warnInfo);
            mapMediator.setWarnInfoViewController(warnInfoViewController);

            RelativeLayout highwayInfo = (RelativeLayout) naviView.findViewById(R.id.highwayinfo);
            highWayInfoViewController = new HighWayInfoViewController();
            highWayInfoViewController.setMediator(mapMediator);
            highWayInfoViewController.setMainView(highwayInfo);
            mapMediator.setHighWayInfoViewController(highWayInfoViewController);
            // Battery and clock views are filled now; the time receiver then refreshes the clock
            // and the battery listener repaints the battery.
            mBatteryView = (BatteryView) naviView.findViewById(R.id.battery);
            mTimeView = (TextView) root.findViewById(R.id.tv_navi_time);
            mTime = DateFormatUtils.getCurrentTimeString(DateFormatType.FORMAT_11);
            mTimeView.setText(mTime);
            tv_battery_per = (TextView) root.findViewById(R.id.tv_battery_per);
            iv_battery_charging = (ImageView) root.findViewById(R.id.iv_battery_charging);
            registerTimeReceiver();
            initBatteryListener();
            // The main/relief road button replans with the current roadType and then hides itself;
            // roadType is set by dealMainOrReliefRoad from guide info.
            iv_road_main_relief = (ImageView) naviView.findViewById(R.id.iv_road_main_relief);
            iv_road_main_relief.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     int roadType = NavigateFragment.this.roadType;
                     QHGuideInfo guideInfo = NavigateFragment.this.guideInfo;
                     if (roadType == 1) {
                         dealRoadMainOrReliefChanged(1);
                     } else if (NavigateFragment.this.roadType == 2) {
                         dealRoadMainOrReliefChanged(2);
                     }
                     iv_road_main_relief.setVisibility(View.GONE);
                 }
            });

            rl_cur_road_hint = (RelativeLayout) naviView.findViewById(R.id.rl_cur_road_hint);
            tv_cur_road_name = (TextView) naviView.findViewById(R.id.tv_cur_road_name);
            setRoadNameParams();
            TextView snapShot = (TextView) naviView.findViewById(R.id.snapshot);
            // The snapshot control exists only when the test setting enables it; otherwise its
            // view is hidden.
            if (TestValue.getInstance().isSnapShot()) {
                SnapShotViewController snapShotViewController = new SnapShotViewController();
                snapShotViewController.setMediator(mapMediator);
                snapShotViewController.setMainView(snapShot);
                snapShot.setVisibility(View.VISIBLE);
            } else {
                snapShot.setVisibility(View.GONE);
            }
            // Cleared here so route results and light changes are handled again after a previous
            // session set it.
            hasExit = false;
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markStartNavi();
            }
            // "navicarmode" 0 (the default) follows with the compass; any other value only follows
            // position.
            mapMediator.setNaviLocationMode(
                    SettingManager.getInstance().getInt("navicarmode", 0) == 0 ? MyLocationConfiguration.LocationMode.COMPASS : MyLocationConfiguration.LocationMode.FOLLOWING);

            mapMediator.getMapViewController().setFullView(false);
            mapMediator.getMapViewController().zoomAutoImmediately(100);
            RecommentParkingViewController.DestinationInfo destinationInfo = new RecommentParkingViewController.DestinationInfo();
            // Fills destinationInfo.loc with the destination, which the parking controller below
            // uses to search for parking near it.
            checkNaviSource(mapMediator, travelMode, fromTag, myPoi, destinationInfo);

            mapMediator.sendHideIconOrder();
            compassAnchor = naviView.findViewById(R.id.compass_anchor);
            onLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                }
            };
            compassAnchor.addOnLayoutChangeListener(onLayoutChangeListener);
            rulerAnchor = naviView.findViewById(R.id.ruler_anchor);
            // Re-measures the scale ruler only when the anchor actually moves. After a rotation
            // the measurement waits 300 ms, presumably for the new layout to settle.
            onRulerAnchorLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    boolean changed = ((left != oldLeft) || (top != oldTop));
                    if (changed) {
                        int delay = hasOrientationChanged ? 300 : 0;
                        hasOrientationChanged = false;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A NullPointerException while measuring, such as a detached
                                    // view, silently skips this update.
                                    View rootView = mapMediator.getMapViewController().getMapView();
                                    int l_r;
                                    int t_r;
                                    int[] location_root = new int[2];
                                    rootView.getLocationOnScreen(location_root);
                                    l_r = location_root[0];
                                    t_r = location_root[1];

                                    int l_v;
                                    int t_v;
                                    int w_v = v.getHeight();
                                    int[] location_v = new int[2];
                                    v.getLocationOnScreen(location_v);
                                    l_v = location_v[0];
                                    t_v = location_v[1];
                                    LogUtils.d("navi ruler onchange " + " l_v0 =  " + l_v + " l_r0 =  " + l_r + " l_v1 =  " + t_v
                                            + " l_r1  =  " + t_r + " h =  " + v.getHeight());
                                    // Passes the anchor's position in map-view coordinates: x from
                                    // the left and distance from the bottom. Map at screen (0,100)
                                    // with height 1800 and anchor at (40,1500) with height 60
                                    // gives x 40 and 1800 - (1400 + 60) = 340.
                                    mapMediator.getGuideInfoController().updateRuler(l_v - l_r, rootView.getHeight() - (t_v - t_r + w_v));
                                } catch (NullPointerException e) {
                                }
                            }
                        }, delay);
                    }
                }
            };
            rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
            mapManager.getMapMediator().setResultListener(this);
            if (isFirstComing) {
                mapManager.getMapMediator().setHasHistoryClick(false);
            }
            // Only on API 14 to 20: if the screen is taller than the map view by more than 30
            // converted by toPixel, the navigation bar is hidden. With a 1920 screen, a 1776 map
            // and 90 px offset, 144 > 90 hides it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (Build.VERSION.SDK_INT < 21) {
                    int mapViewHeight = getMapViewHeight();
                    int monitor = DisplayUtils.screenHeight();
                    int offset = DisplayUtils.toPixel(30);
                    if (monitor - mapViewHeight > offset) {
                        naviView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            }
            initNightMode();
            // Each registration is undone in onDestroyView; forgetting one would keep callbacks
            // reaching a dead fragment.
            mapMediator.getMapViewController().registOnArrivedDest(this);
            mapMediator.getMapViewController().registOnMapClickListener(this);
            mapMediator.getMapViewController().registOnMapScrollListener(this);
            mapMediator.registOnMarkerListener(this);

            ImageView parking_icon = (ImageView) naviView.findViewById(R.id.parking_icon);
            // Parking suggestions exist only for car trips; the search for parkings near the
            // destination starts right away.
            if (travelMode == QHNavi.kTravelByCar) {
                recommentParkingViewController = new RecommentParkingViewController();
                recommentParkingViewController.setParkingIcon(parking_icon);
                recommentParkingViewController.setDestInfo(destinationInfo);
                recommentParkingViewController.setLayoutResID(R.layout.recommend_parking);
                recommentParkingViewController.setParkingItemResID(R.layout.parking_item);

                recommentParkingViewController.setOnParkingOnConfirmListener(this);
                recommentParkingViewController.setMediator(mapMediator);
                recommentParkingViewController.setMainView((RelativeLayout) naviView.findViewById(R.id.root_navi_ui));
                mapMediator.setRecommentParkingViewController(recommentParkingViewController);
                recommentParkingViewController.startSearchDestParkings();
                parking_icon.setVisibility(View.VISIBLE);
            } else {
                parking_icon.setVisibility(View.GONE);
            }
            // Starts with the weak-GPS marker, matching isGpsWeak starting true;
            // onGpsSateLiteChanged switches to the normal marker when the signal becomes usable.
            if (travelMode == QHNavi.kTravelByCar) {
                mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK);//小汽车
            } else {
                mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.WALK_GPS_WEAK);
            }
            mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = false;
            mapMediator.getMapViewController().updateCompass(false, 0, 0);
            mapMediator.getMapViewController().registOnGpsSateLiteChangedListener(this);
            secondHandler.sendEmptyMessageDelayed(3, 2000);
            mapAudioManager.setOnVolumeChangeListener(this);
            // The float window is created once per instance and keeps the home-key listener until
            // onDestroyView clears it.
            if (mContext != null && null == floatViewWnd) {
                floatViewWnd = new FloatViewWnd(mContext, mapManager, FloatViewWnd.NavigateType.Navigate);
                floatViewWnd.initHomeListener();
            }
            // 更新途经点
            naviPassPointMarkers.addAll(RoutineResultFragment.passPointMarkers);
            // Copies the pass-point markers and POIs chosen on the route result screen into the
            // static lists, then restyles the markers for navigation.
            updatePassPointdMarker();
            naviPassPoints.addAll(RoutineResultFragment.passPointsPoiInfo);
            for (int i = 0; i < naviPassPoints.size(); i++) {
                addPassPointsLatLng(MapUtil.getLatLng(naviPassPoints.get(i)));
            }
            //初始化避堵功能
            if(TestValue.getInstance().isAvoidJam()){
                MapViewController mapViewController = mapManager.getMapMediator().getMapViewController();
                mapViewController.setAvoidJamAutoListener(this);
            }
            // Writes the passed value under the "quiet" setting key.
            setSoundOn(true);
            // "navivoicecontent" 0 gives detailed prompts and 1 simple ones. For 2, "choiceflag" 1
            // or 2 picks detailed or simple and rewrites the setting to 0 or 1; the voice is then
            // enabled with the current speaker role.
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
            // From API 23 coarse location is a runtime permission; the answer arrives in
            // onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_LOCATION.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
            ImmersionBar.with(this).statusBarColorInt(getResources().getColor(R.color.transparent)).init();
            if (getActivity() != null) {
                // Screen stays on and the window is fullscreen during navigation; showNaviEnd and
                // onDestroyView clear the keep-on flag and onDestroy clears fullscreen.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
            }
            // Ten seconds in, a real car navigation asks once for the float-window permission; the
            // stored flag keeps the request from repeating in later sessions.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (!getPermmissionPrfs() && mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar && !isMoni) {
                            CustomFloatView.applyOp(getActivity());
                            setPermmissionPrefs(true);
                        }
                    }
                }
            }, 10000);
            registerVolumeReceiver();
            onEventNaviEnter();
            // Foreground service runs for the whole navigation and is stopped in onDestroyView.
            SystemUtils.startForegroundService(getActivity());
            secondHandler.sendEmptyMessageDelayed(MSG_SETBLUETOOTHMODE, 2000);
            // Volume and voice-select controllers are recreated on every rebuild because they hold
            // views from the current layout.
            rl_navigate_volume = (RelativeLayout) naviView.findViewById(R.id.rl_navigate_volume);
            NavigateVolumeController mNavigateVolumeController = new NavigateVolumeController();
            mNavigateVolumeController.setMediator(mapMediator);
            mNavigateVolumeController.setMainView(rl_navigate_volume);
            mapMediator.setNavigateVolumeController(mNavigateVolumeController);

            rl_navigate_voiceselect = (RelativeLayout) naviView.findViewById(R.id.ll_base_voice);
            NavigateVoiceSelectController mNavigateVoiceSelectController = new NavigateVoiceSelectController(mapManager, mContext);
            mNavigateVoiceSelectController.setMediator(mapMediator);
            mNavigateVoiceSelectController.setMainView(rl_navigate_voiceselect);
            mapMediator.setNavigateVoiceSelectController(mNavigateVoiceSelectController);

        }
        return frameLayout;

    }

    /**
     * Reads the one-time flag for the float-window permission prompt; false until
     * setPermmissionPrefs stores true.
     */
    private boolean getPermmissionPrfs() {
        return SpUtils.getBoolean(IS_SHOW_CAR_SPFS, IS_SHOW_CAR_KEY, false);
    }

    private void setPermmissionPrefs(boolean isShown) {
        SpUtils.setBoolean(IS_SHOW_CAR_SPFS, IS_SHOW_CAR_KEY, isShown);
    }



    private TextView mTimeView;
    private TextView tv_battery_per;
    private ImageView iv_battery_charging;
    private BatteryView mBatteryView;
    private String mTime;
    private BroadcastReceiver mTimeReceiver;
    private ImageView iv_road_main_relief;
    private LinearLayout ll_speed_bg;
    private VolumeChangeReceiver mVolumeReceiver;
    private RelativeLayout rl_cur_road_hint;
    private TextView tv_cur_road_name;
    private RelativeLayout rl_navigate_volume;
    private RelativeLayout rl_navigate_voiceselect;
    private LinearLayout ll_navi_state;
    private LinearLayout ll_navi_quit;
    private FloatViewWnd floatViewWnd = null;


    /**
     * ACTION_TIME_TICK arrives once a minute, which keeps the clock text current; the receiver is
     * removed in onDestroyView.
     */
    private void registerTimeReceiver() {
        mTimeReceiver = new TimeReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(mTimeReceiver, intentFilter);
    }

    /**
     * Registration errors are printed only, so navigation continues without volume warnings.
     */
    private void registerVolumeReceiver() {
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
     * Guarded with try/catch because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterVolumeReceiver() {
        if (mVolumeReceiver != null) {
            try {
                mContext.unregisterReceiver(mVolumeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears mTimeReceiver after unregistering so a second call does nothing.
     */
    private void unregisterTimeReceiver() {
        try {
            if (mTimeReceiver != null && getContext() != null) {
                getContext().unregisterReceiver(mTimeReceiver);
                mTimeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BatteryListener batteryListener = null;
    float mBatterPercent = 0;

    /**
     * Created at most once; clearBatteryListener unregisters it and resets the field so a later
     * view can register again.
     */
    private void initBatteryListener() {
        if (batteryListener == null) {
            batteryListener = new BatteryListener(getActivity());
            batteryListener.registerListener(new BatteryStateListener() {
                @Override
                public void onUpdateBattery(boolean isCharging, float batteryPercent) {
                    // The listener reports a fraction, stored as a percentage: 0.47 becomes 47.0,
                    // shown as "47%" by updateBattery.
                    mBatterPercent = batteryPercent * 100;
                    updateBattery(isCharging);
                }
            });
        }
    }

    private void clearBatteryListener() {
        if (batteryListener != null) {
            batteryListener.unregisterListener();
            batteryListener = null;
        }
    }

    /**
     * Shows the stored percentage and paints the battery: green fill while charging with the
     * border following day or night, otherwise fill and border both follow day or night; the
     * charging icon is shown only while charging.
     */
    public void updateBattery(boolean isCharging) {
        LogUtils.d("battery=== mBatterPercent222 = " + mBatterPercent);
        if (tv_battery_per != null) {
            LogUtils.d("battery=== mBatterPercent333 = " + mBatterPercent);
            tv_battery_per.setText((int) mBatterPercent + "%");
            tv_battery_per.setVisibility(View.VISIBLE);
        }
        if (mBatteryView != null && getActivity() != null) {
            mBatteryView.setBatteryPercent(mBatterPercent);
            mBatteryView.setVisibility(View.VISIBLE);
            LogUtils.d("battery=== mBatterPercent444 = " + mBatterPercent);
            if (isCharging) {
                mBatteryView.setBatteryColor(getActivity().getResources().getColor(com.qihoo.msearch.map.R.color.map_color_green));
                if (isDark) {
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.grey_text));
                } else {
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                }
                if (mBatteryView != null && getActivity() != null) {
                    mBatteryView.postInvalidate();
                }
                iv_battery_charging.setVisibility(View.VISIBLE);
            } else {
                iv_battery_charging.setVisibility(View.GONE);
                if (isDark) {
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

    /**
     * Shows the text last written to mTime by the time receiver or a rebuild; it does not read the
     * clock itself.
     */
    public void updateTime() {
        if (mTimeView != null) {
            mTimeView.setText(mTime);
        }
    }

    public RecommentParkingViewController getRecommentParkingViewController() {
        return recommentParkingViewController;
    }

    public void setSoundOn(boolean isSoundOn) {
        SettingManager.getInstance().putBoolean("quiet", isSoundOn);
    }

    /**
     * Adds without a duplicate check, so the same coordinate can appear twice if it is added
     * twice.
     */
    private void addPassPointsLatLng(LatLng latLng) {
        naviPassPointsLatLng.add(latLng);
    }

    @SuppressLint("HandlerLeak")
    private void checkNaviSource(final MapMediator mapMediator, final int travelMode, String fromTag,
                                 SearchResult.PoiInfo myPoi, RecommentParkingViewController.DestinationInfo destinationInfo) {
        LogUtils.d("fragment fromTag = " + fromTag);
        // These tags come from screens that already planned a route, so navigation starts on it
        // directly after a snapshot of the planned route is taken.
        if ("RoutineResultFragment".equals(fromTag) || "DetailFragment4Car".equals(fromTag) || "DetailFragment4Walk".equals(fromTag)
                || "CarDetailInfoViewController".equals(fromTag)) {
            oldLocationMode = mapManager.getMapMediator().getLocationMode();
            if (mapMediator != null) {
                mapMediator.getMapViewController().makeRoutineSnapShot();
                mapMediator.getMapViewController().onStartNavigate("CarDetailInfoViewController".equals(fromTag));
            }
            RoutineResultFragment routineResultFragment = (RoutineResultFragment)
                    mapMediator.getHostActivity().getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
            // The end points come from RoutineResultFragment's static POIs when that fragment is
            // on the stack; otherwise, for the detail simulation, from RoutineFragment.
            if (routineResultFragment != null) {
                SearchResult.PoiInfo startPoi = RoutineResultFragment.start_poi;
                SearchResult.PoiInfo endPoi = RoutineResultFragment.end_poi;
                destinationInfo.loc = MapUtil.getLatLng(endPoi);
                MapUtil.writeContinueNaviInfoToSdCard(startPoi, endPoi, mapMediator.getNaviData().travelMode);
            } else {//详情模拟导航
                RoutineFragment routineFragment = (RoutineFragment) mapMediator.getHostActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                SearchResult.PoiInfo startPoi = routineFragment.getStartPoi();
                SearchResult.PoiInfo endPoi = routineFragment.getEndPoi();
                destinationInfo.loc = MapUtil.getLatLng(endPoi);
                MapUtil.writeContinueNaviInfoToSdCard(startPoi, endPoi, mapMediator.getNaviData().travelMode);
            }
        } else if ("html5".equals(fromTag)) {
            // The destination arrives as POI JSON under "arg"; the loading dialog's cancel stops
            // the plan.
            String strEnd = getArguments().getString("arg");//终点
            final SearchResult.PoiInfo endP = new Gson().fromJson(strEnd, SearchResult.PoiInfo.class);
            final LatLng end = MapUtil.getLatLng(endP);
            destinationInfo.loc = end;
            showRoutineLoading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mapManager.getMapMediator().cancelPlan();
                }
            });
            if (myPoi != null) {//我的位置不为空，起点
                LatLng start = new LatLng(myPoi.y, myPoi.x);
                MapUtil.writeContinueNaviInfoToSdCard(myPoi, endP, mapMediator.getNaviData().travelMode);
                // Both branches plan from the current position to the destination with the stored
                // policy; they differ only in the travel mode passed through.
                if (travelMode != QHNavi.kTravelByCar) {//步行或骑行
                    mapManager.getMapMediator().startRoutine(
                            start, end, travelMode, mapManager.getMapMediator().getNaviData().policy, 1);
                } else if (travelMode != QHNavi.kTravelByWalking) { //驾车
                    mapManager.getMapMediator().startRoutine(
                            start, end, travelMode, mapManager.getMapMediator().getNaviData().policy, 1);
                }
            } else {
                // Without a position, planning waits for setMyPoi: message 1 schedules message 2
                // one second later, and message 2 reads the position then and plans.
                isWaitingMyPoi = true;
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            if (isWaitingMyPoi) {
                                sendEmptyMessageDelayed(2, 1000);
                                isWaitingMyPoi = false;
                            }
                        } else if (msg.what == 2) {
                            // The position is read again only when message 2 runs, one second
                            // after setMyPoi.
                            SearchResult.PoiInfo myPoi =
                                    mapManager.getMapMediator().getMyPoi();
                            LatLng start = new LatLng(myPoi.y, myPoi.x);
                            MapUtil.writeContinueNaviInfoToSdCard(myPoi, endP, mapMediator.getNaviData().travelMode);

                            if (travelMode != QHNavi.kTravelByCar) {//步行或骑行
                                mapManager.getMapMediator().startRoutine(
                                        start, end, travelMode, mapManager.getMapMediator().getNaviData().policy);
                            } else if (travelMode != QHNavi.kTravelByWalking) { //驾车
                                mapManager.getMapMediator().startRoutine(
                                        start, end, travelMode, mapManager.getMapMediator().getNaviData().policy, 1);
                            }
                        }
                    }
                };
            }
        } else if (fromTag != null) {
            // start 起点，ends 终点
            oldLocationMode = mapManager.getMapMediator().getLocationMode();
            // Any other tag expects both ends as POI JSON under KEY_START and KEY_END and always
            // plans with the less-time policy; a null tag plans nothing.
            String strStart = getArguments().getString(KEY_START);
            SearchResult.PoiInfo starP = new Gson().fromJson(strStart, SearchResult.PoiInfo.class);
            LatLng start = MapUtil.getLatLng(starP);

            String strEnd = getArguments().getString(KEY_END);
            SearchResult.PoiInfo endP = new Gson().fromJson(strEnd, SearchResult.PoiInfo.class);
            LatLng end = MapUtil.getLatLng(endP);
            destinationInfo.loc = end;
            MapUtil.writeContinueNaviInfoToSdCard(starP, endP, mapMediator.getNaviData().travelMode);
            mapManager.getMapMediator().setResultListener(this);
            mapManager.getMapMediator().startRoutine(
                    start, end, mapMediator.getNaviData().travelMode, QHNavi.kPolicyLessTime, 1);
        }
    }

    /**
     * In car mode, applies the rotation setting right away: user rotation when on, fixed portrait
     * when off; other modes keep their orientation.
     */
    public void setHV() {
        boolean navihenshu = SettingManager.getInstance().getBoolean("navihenshu", true);
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        if (travelMode == QHNavi.kTravelByCar) {
            if (navihenshu) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Walking keeps the current style. "light" and "night" send a fixed dark flag through message
     * 1; "auto" (the default) restarts the light sensor, which then reports through
     * lightSensorListener.
     */
    public void initNightMode() {
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        if (travelMode == QHNavi.kTravelByWalking) {//步行
        } else {//驾车或骑行
            String nightMode = SettingManager.getInstance().getString("nightmode", "auto");
            if ("light".equals(nightMode)) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = false;
                secondHandler.sendMessage(message);
            } else if ("night".equals(nightMode)) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = true;
                secondHandler.sendMessage(message);
            } else if ("auto".equals(nightMode)) {
                try {
                    if (lightSensorManager != null) {
                        lightSensorManager.stop();
                    }
                    lightSensorManager = new LightSensorManager(getActivity().getApplicationContext(),
                            lightSensorListener);
                    // The flag is set on the new sensor manager before it starts.
                    lightSensorManager.ignoreLightSensor = true;
                    if (lightSensorManager != null) {
                        lightSensorManager.start();
                    }
                } catch (Throwable e) {
                    // Errors while creating the sensor manager, including out-of-memory, are
                    // printed and followed by a garbage-collection request, and navigation
                    // continues without automatic night mode.
                    e.printStackTrace();
                    System.gc();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is in front the float window listens again and stays hidden; onPause
        // switches its receivers off.
        if (floatViewWnd != null) {
            floatViewWnd.switchReceiver(true);
        }
        if (floatViewWnd != null) {
            floatViewWnd.isFloatViewVisible = false;
            floatViewWnd.hideSuspendWindow();
        }
        // Real navigation installs a fresh GPS controller on each resume and checks the GPS
        // settings; simulation skips it.
        if (!isMoni) {
            GpsController gpsController = new GpsController();
            gpsController.setMediator(mapManager.getMapMediator());
            mapManager.getMapMediator().setGpsController(gpsController);
            gpsController.openGPSSettings(false);
        }
        if (lightSensorManager != null) {
            lightSensorManager.start();
        }
        if (NavigationActivity.dotUtils != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Context mContext = activity.getApplicationContext();
                NavigationActivity.dotUtils.onNaviPage(mContext, true, isMoni);
            }
        }
        // The speed panel is visible only for the driving route type, and it is re-evaluated on
        // resume because a rebuild may have replaced ll_speed_bg.
        if (currentRouteType == R.id.rb_jiache) {
            ll_speed_bg.setVisibility(View.VISIBLE);
        } else if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
            ll_speed_bg.setVisibility(View.INVISIBLE);
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            showTrackMoniHint(true);
        } else {
            showTrackMoniHint(false);
        }
        if (bottomBarController != null) {
            bottomBarController.onResume();
        }
    }

    /**获取蓝牙的连接状态*/
    private boolean getBlueToothConnected(){

        // Reads the connection state through reflection on BluetoothAdapter. Any failure,
        // including a device without an adapter where mBluetoothAdapter is null, returns false.
        Class<BluetoothAdapter> c = BluetoothAdapter.class;
        try {
            Method getConnectionState = c.getDeclaredMethod("getConnectionState");
            getConnectionState.setAccessible(true);
            int state = (Integer) getConnectionState.invoke(mBluetoothAdapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {//蓝牙已连接
                NavigateLogUtil.log("bluetoothSound","BluetoothAdapter.STATE_CONNECTED");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getDefaultAdapter returns null when the device has no Bluetooth, a case the reflection above
     * reports as not connected.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void onPause() {
        super.onPause();
        if (floatViewWnd != null) {
            floatViewWnd.switchReceiver(false);
        }
        // The sensor is stopped while paused and restarted in onResume.
        if (lightSensorManager != null) {
            lightSensorManager.stop();
        }
        if (NavigationActivity.dotUtils != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Context mContext = activity.getApplicationContext();
                NavigationActivity.dotUtils.onNaviPage(mContext, false, isMoni);
            }
        }
        // A pending weak-GPS hint is dropped so it cannot appear while the screen is paused.
        secondHandler.removeMessages(GPS_HINT);
    }

    /**
     * Ends navigation at once: with a history route it shows the end dialog, otherwise it stops
     * navigation and exits 200 ms later.
     */
    public void onExitClick() {
        exit();
    }

    /**
     * Exit path of the bottom bar. Navigation is stopped first, then after 500 ms the end dialog
     * is shown if a history route exists, else exit1 navigates away.
     */
    public void naviExit() {
        boolean isSimu = TestValue.getInstance().isSimu();
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onExitNaviClick(isSimu);
        }
        preAutualExit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QHNavi.QHistoryRoute historyRoute = mapManager.getMapMediator().getMapViewController().getHistoryRoute();
                LogUtils.d("onArrivedDest (historyRoute != null) = " + (historyRoute != null));
                if (historyRoute != null) {
                    showNaviEnd(historyRoute);
                } else {
                    exit1();
                }
            }
        }, 500);
    }

    private void exit() {
        // With a history route the end dialog handles the rest, and its back action calls exit1.
        // Without one, navigation stops now and EXIT_NAVI runs exit1 200 ms later.
        QHNavi.QHistoryRoute historyRoute = mapManager.getMapMediator().getMapViewController().getHistoryRoute();
        if (historyRoute != null) {
            showNaviEnd(historyRoute);
        } else {
            preAutualExit();
            secondHandler.sendEmptyMessageDelayed(EXIT_NAVI, 200);
        }
    }

    /**
     * Stops guidance without leaving the screen: hides the float window, stops the mediator's
     * navigation, marks the exit state, drops a pending GPS hint and restores the location marker.
     */
    private void preAutualExit() {
        LogUtils.d("onArrivedDest preAutualExit ");
        if (floatViewWnd != null) {
            floatViewWnd.isFloatViewVisible = false;
            floatViewWnd.hideSuspendWindow();
        }
        if (mapManager != null && mapManager.getMapMediator() != null) {
            mapManager.getMapMediator().restartNavi(false);
            mapManager.getMapMediator().onStopNavigation();
        }
        onNaviFinishState();
        secondHandler.removeMessages(GPS_HINT);
        mapManager.getMapMediator().getMapViewController().switchOffLocMarkerToWalk();
    }

    /**
     * Reports the trip end by route type, then reads the saved continue-navigation record and
     * deletes it so the dialog receives the last trip while no resume is offered later.
     */
    private void showNaviEnd(QHNavi.QHistoryRoute historyRoute) {
        try {
            if (currentRouteType == R.id.rb_jiache) {
                QHStatAgent.onEvent(getActivity(), "sh_driving_endnavi");
            } else if (currentRouteType == R.id.rb_buxing) {
                QHStatAgent.onEvent(getActivity(), "sh_walking_endnavi");
            } else if (currentRouteType == R.id.rb_qixing) {
                QHStatAgent.onEvent(getActivity(), "sh_biking_endnavi");
            }
            readContinueNaviInfoFromSdCard = MapUtil.readContinueNaviInfoFromSdCard();
            MapUtil.delContinueNaviInfoFromSdCard();
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // Map switches to the "end" style without traffic or 3D before the route summary
            // dialog appears.
            if (mapManager != null && mapManager.getMapMediator() != null) {
                mapManager.getMapMediator().enableTrafficState(false);
                mapManager.getMapMediator().getMapCtrl().changeStyle("end", "day");
                mapManager.getMapMediator().enable3D(false);
            }
            // The dialog is built only for a live activity; reusing the static instance keeps one
            // dialog across recreations.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                if (recommentParkingViewController != null) {
                    recommentParkingViewController.removeAllparkingMarkers();
                }
                if (naviOutletControlller != null) {
                    naviOutletControlller.removeOutlet();
                }
                if (naviEndDialog == null) {
                    naviEndDialog = new NaviEndDialog(getActivity(), historyRoute, readContinueNaviInfoFromSdCard, mapManager);
                }
                // isReportClick keeps the dialog from being shown again while its report flow is
                // active; the back listener clears it.
                if (naviEndDialog != null && !naviEndDialog.isShowing() && !naviEndDialog.isReportClick) {
                    naviEndDialog.show();
                    NaviEndDialog.isDialogShowing = true;
                }
                naviEndDialog.setOnBackListener(new NaviEndDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        if (naviEndDialog != null) {
                            naviEndDialog.dismiss();
                            naviEndDialog.isReportClick = false;
                        }
                        exit1();
                    }
                });
            }
            boolean navihenshu = SettingManager.getInstance().getBoolean("navihenshu", true);
            int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
            if (navihenshu && (travelMode == QHNavi.kTravelByCar)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Navigation views are removed so the dialog sits over the bare map; a later rotation
            // reaches the dialog instead of rebuilding them.
            ViewGroup viewGroup = (ViewGroup) getView();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            hideAllPassPointsMarkers();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels pending rotation rebuilds so no layout is recreated after the exit, then marks this
     * fragment and the guide and location controllers as exited.
     */
    private void onNaviFinishState() {
        oriHandler.removeMessages(LAND);
        oriHandler.removeMessages(PORTRAIT);
        hasExit = true;
        if (mapManager.getMapMediator().getGuideInfoController() != null) {
            mapManager.getMapMediator().getGuideInfoController().setNaviExit(true);
        }
        if (mapManager.getMapMediator().getLocationController() != null) {
            mapManager.getMapMediator().getLocationController().setNaviExit(true);
        }
    }

    private void exit1() {
        // The continue record is deleted whatever the origin, so a normal exit never offers to
        // resume.
        MapUtil.delContinueNaviInfoFromSdCard();
        if (mapManager != null) {
            mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        }
        String fromTag = getArguments().getString("fromTag");
        QHGuideInfo guideInfo = this.guideInfoViewController.getGuideInfo();
        QHNavi naviControl = mapManager.getMapMediator().getMapViewController().getNaviControl();
        if ("html5".equals(fromTag)) {
            getActivity().finish();
        } else if ((guideInfo != null && (naviControl.getRouteDistance() - guideInfo.getTargetDist()
                > 1000)) || mapManager.getMapMediator().isHasYawn()) {
            // Takes priority over the origin when the route distance minus the guide's target
            // distance exceeds 1000 or a yaw occurred: route 5000 with 3500 left gives 1500 and
            // returns to the map with the route cleared.
            mapManager.getMapMediator().enable3D(false);
            mapManager.getMapMediator().clearRoutine();
            maybeBackToMapFragment();
        } else if ("RoutineResultFragment".equals(fromTag) || "DetailFragment4Car".equals(fromTag)
                || "DetailFragment4Walk".equals(fromTag) || isMoni ) {
            if (mapManager != null) {
                // The planned route is restored only if it was not replaced (parking, preference
                // or history) and can still be restored and the trip did not arrive; otherwise the
                // route is cleared.
                if (hasCarReferRoutine || hasParkingRoutine || mapManager.getMapMediator().isHasHistoryClick() ||
                        !(mapManager.getMapMediator().getMapViewController().canRestoreRoutineRoutine()) ||
                        mapManager.getMapMediator().hasArrived()) {
                    mapManager.getMapMediator().enable3D(false);
                    mapManager.getMapMediator().clearRoutine();
                    maybeBackToMapFragment();
                } else {
                    mapManager.getMapMediator().enable3D(false);
                    mapManager.getMapMediator().restoreRoutineVisible();
                    mapManager.back2Tag(getRealBackTag());
                }
            }
        } else if ("RoutineFragment".equals(fromTag) || "BusLineMapFragment".equals(fromTag)
                || "BusDetailInfoViewController1".equals(fromTag)) {//公交
            // Bus origins go back with the route cleared and the earlier location mode restored.
            if (mapManager != null) {
                mapManager.getMapMediator().enable3D(false);
                mapManager.getMapMediator().clearRoutine();
                mapManager.getMapMediator().setMyLocationMode(oldLocationMode);
                mapManager.back2Tag(getRealBackTag());
            }
        } else if ("ClickAndDetailFragment".equals(fromTag)) {
            if (mapManager != null) {
                mapManager.getMapMediator().enable3D(false);
                mapManager.getMapMediator().setMyLocationMode(oldLocationMode);
                mapManager.getMapMediator().clearRoutine();
                mapManager.back2Tag(getRealBackTag());
            }
        } else if ("BrowserFragment".equals(fromTag)) {
            mapManager.getMapMediator().enable3D(false);
            mapManager.getMapMediator().clearRoutine();
            mapManager.getMapMediator().setMyLocationMode(oldLocationMode);
            maybeBackToMapFragment();
        } else if (fromTag != null) {
            // For unrecognised tags the map fragment is told navigation was the last screen and
            // switches to follow mode before going back.
            if (mapManager != null) {
                MapFragment mapFragment = (MapFragment) mapManager.getMapMediator().getHostActivity().
                        getSupportFragmentManager().findFragmentByTag("MapFragment");
                mapFragment.setGo2FragmentTag("NavigateFragment");
                mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
                mapManager.getMapMediator().clearRoutine();
                mapManager.back2Tag(getRealBackTag());
            }
        }
        // Runs after every branch, so pass-point markers disappear and the static lists are
        // emptied whatever the origin.
        hideAllPassPointsMarkers();
        clearTempList();
    }

    private void maybeBackToMapFragment() {
        // On the voice-helper channel, leaving navigation closes the activity; elsewhere it goes
        // back to the map fragment.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            getActivity().finish();
        } else {
            mapManager.back2Tag("MapFragment");
        }
    }

    private String getRealBackTag() {
        // Walks the back stack from the entry under this one towards the bottom; if
        // "NaviProtocolFragment" is found, the entry just below it is returned. For MapFragment,
        // RoutineResultFragment, NaviProtocolFragment, NavigateFragment the answer is
        // "RoutineResultFragment"; without that entry it is "MapFragment".
        String backTag = "MapFragment";
        FragmentManager fragmentManager = mapManager.getMapMediator().getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = count - 2; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            if (entry != null && entry.getName().equals("NaviProtocolFragment")) {
                i--;
                entry = fragmentManager.getBackStackEntryAt(i);
                backTag = entry.getName();
                break;
            }
        }
        return backTag;
    }

    /**
     * Tears down the static end dialog completely, including its history line and the shared
     * showing flag, so the next session starts without it.
     */
    private void exitNaviEndDialog() {
        if (naviEndDialog != null) {
            naviEndDialog.isReportClick = false;
            naviEndDialog.removeHistoryLine();
            naviEndDialog.dismiss();
            naviEndDialog = null;
            NaviEndDialog.isDialogShowing = false;
        }
    }

    @Override
    public void onBackKey() {
        // With the end dialog showing, back closes it and leaves. Otherwise an open failure dialog
        // or parking panel is closed first, and only then does the mediator's exit flow start.
        if (naviEndDialog != null && naviEndDialog.isShowing()) {
            exitNaviEndDialog();
            exit1();
        } else {
            // Covers a dialog left showing by another instance: the static flag is still set, so
            // back leaves navigation.
            if (NaviEndDialog.isDialogShowing) {
                exit1();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (recommentParkingViewController != null && recommentParkingViewController.isPanelDisplaying()) {
                recommentParkingViewController.removeItemContainer();
            } else {
                MapMediator mapMediator = mapManager.getMapMediator();
                if (mapMediator != null) {
                    mapMediator.showExit(false);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onCreateView set up; the controllers stay registered with the mediator until
        // onDestroy.
        SystemUtils.stopForegroundService(getActivity());
        MapMediator mapMediator = mapManager.getMapMediator();
        // The end event is reported only if a start event fired in onEventNaviPage.
        if (is_carnavi||is_walknavi) {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.onNaviEnd(isMoni);
            }
        }
        mapMediator.setNavigationViewHide(true);
        mapMediator.stopHideIcon();
        mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markStopNavigate();
        }
        // Both anchors are unhooked because their listeners capture this fragment.
        if (compassAnchor != null) {
            compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
        if (rulerAnchor != null) {
            rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        mapMediator.getMapViewController().unregistOnArrivedDest(this);
        mapMediator.getMapViewController().unregistOnMapClickListener(this);
        mapMediator.getMapViewController().unregistOnMapScrollListener(this);
        mapMediator.getMapViewController().unregistOnGpsSateLiteChangedListener(this);
        mapManager.getMapMediator().unregistOnMarkerListener(this);

        // Restores the default location marker that navigation replaced.
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        mapManager.getMapMediator().getMapViewController().switchOffLocMarkerToWalk();
        if (floatViewWnd != null) {
            floatViewWnd.hideSuspendWindow();
            floatViewWnd.clearHomeListener();
            floatViewWnd = null;
        }
        secondHandler.removeMessages(GPS_HINT);
        mapAudioManager.setOnVolumeChangeListener(null);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Shared pass-point lists are emptied here as well, so a new session does not inherit
        // them.
        clearTempList();
        clearBatteryListener();
        unregisterTimeReceiver();
        unregisterVolumeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops navigation and detaches every controller from the mediator, which outlives this
        // fragment; any exception in this sequence is printed and the rest of it is skipped.
        if (mapManager != null && mapManager.getMapMediator() != null) {
            try {
                MapMediator mapMediator = mapManager.getMapMediator();
                mapManager.getMapMediator().restartNavi(false);
                mapManager.getMapMediator().onStopNavigation();
                LogUtils.d("isFistplay"," onDestroy = " + GuideInfoViewController.isFistplay);
                // Resets the guide controller's static first-play flag for the next session.
                GuideInfoViewController.isFistplay = true;
                mapManager.getMapMediator().setFromFlyNavi(false);
                // Cancels a pending html5 start so it cannot plan after destruction.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (recommentParkingViewController != null) {
                    recommentParkingViewController.release();
                }
                exitNaviEndDialog();
                mapMediator.setGuideInfoViewController(null);
                mapMediator.setLaneInfoController(null);
                mapMediator.setBottomBar(null);
                mapMediator.setsignInfoViewController(null);
                mapMediator.setYawnDing(null);
                mapMediator.setSpeedController(null);
                mapMediator.setZoom(null);
                mapMediator.setTraffic(null);
                mapMediator.setLocationController(null);
                mapMediator.setWarnInfoViewController(null);
                mapMediator.setHighWayInfoViewController(null);
                mapMediator.onPortraitStart();
                mapMediator.setResultListener(null);
                mapMediator.setTmcBarViewController(null);
                mapMediator.setRecommentParkingViewController(null);
                mapMediator.setCarReferPolicy(null);
                if (mapMediator != null && mapMediator.getNaviOutletControlller() != null) {
                    mapMediator.getNaviOutletControlller().release();
                }
                mapMediator.setNaviOutController(null);
                // In car mode with the rotation setting on, the activity goes back to portrait.
                setOrientation();
                mapMediator.setOnExitDialogListener(null);
                frameLayout = null;
                mapMediator.getMapViewController().resetNaviGps();
                if (getActivity() != null) {
                    WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
                    attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().setAttributes(attr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the navigation data is always handed back in "map" state and the
            // Bluetooth receiver from onCreate is released.
            NaviData naviData = mapManager.getMapMediator().getNaviData();
            naviData.action = "map";
            mapManager.getMapMediator().setNaviData(naviData);
            unregisterBlueToothReceiver();
        }
    }

    /**
     * Forces portrait only in car mode with "navihenshu" on, the case in which onCreate allowed
     * free rotation.
     */
    public void setOrientation() {
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        boolean navihenshu = SettingManager.getInstance().getBoolean("navihenshu", true);
        if (navihenshu && (travelMode == QHNavi.kTravelByCar)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 路线规划成功
     *
     * @param type 路线规划的类型
     * @param info 一条或多条路线
     */
    @Override
    public void onRoutePlanSuccess(long id, int type, QHRouteInfo[] info) {
        // Results after exit still close the loading dialog and update the waiting flags but draw
        // nothing. For non-yaw plans the route is snapshotted and navigation restarts; the bottom
        // bar centres only when no parking or preference replan is pending, guide info exists and
        // no main/relief request is active.
        if (!hasExit) {
            mapManager.getMapMediator().addRoutineLines(id, type, info);
            if (type != QHRouteInfo.kPlanTypeYawed) {
                if (!waitingCarReferChanged && !waitingCarReferChanged &&
                        guideInfo != null && (roadType != 1
                        && guideInfo != null && roadType != 2)) {
                    mapManager.getMapMediator().getMapViewController().makeRoutineSnapShot();
                }
                mapManager.getMapMediator().getMapViewController().onStartNavigate(isMoni);
                if (!waitingCarReferChanged && !waitingParkingRoutine &&
                        guideInfo != null && (roadType != 1
                        && guideInfo != null && roadType != 2)) {
                    bottomBarController.simulateMiddle();
                }
            }
        }
        // The loading dialog closes for every result, including one that arrives after exit.
        hideRoutineLoading();
        LogUtils.d("fragment onRoutePlanSuccess ");
        // Parking takes precedence over a preference change if both flags are set.
        if (waitingParkingRoutine) {
            hasParkingRoutine = true;
            waitingParkingRoutine = false;
            ToastUtils.show(getActivity(), "终点已改为停车场");
        } else if (waitingCarReferChanged) {
            hasCarReferRoutine = true;
            waitingCarReferChanged = false;
            showCarReferHint();
        }
    }

    /**
     * Shows the navigation policy's refer hint as a bottom popup; an empty hint shows nothing.
     */
    public void showCarReferHint() {
        NaviPolicyController naviPolicy = mapManager.getMapMediator().getNaviPolicy();
        if (naviPolicy != null) {
            String hint = naviPolicy.getReferHint();
            if (!TextUtils.isEmpty(hint)) {
                String formatHint = String.format("%s", hint);
                showBottomPopHint(formatHint);
            }
        }
    }

    /**
     * 弹出导航时的提示
     */
    private void showBottomPopHint(final String hint) {
        // Waits 600 ms on the main looper before showing the hint, so it appears after the
        // replanned route is drawn.
        Handler mHandler = new Handler(getActivity().getMainLooper());
        mHandler.postDelayed(new Runnable() {
            public void run() {

                    showBottomPopHint(hint, R.drawable.hint_correct);

            }

        }, 600);
    }

    /**
     * Adds a 53-dp hint at the bottom of the current layout, right of the guide panel in
     * landscape, that counts itself down. The layout is child 0 of the fragment's view.
     */
    private void showBottomPopHint(String hint, int icon) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getResources() == null) {
            return;
        }
        SimpleHintTextView hintTextView = new SimpleHintTextView(getActivity());
        hintTextView.setText(hint);
        hintTextView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        ViewGroup viewGroup = (ViewGroup) getView();
        RelativeLayout relativeLayout = (RelativeLayout) viewGroup.getChildAt(0);
        if (relativeLayout != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(53));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.relative_guideinfoview);
            }
            relativeLayout.addView(hintTextView, layoutParams);
            hintTextView.popupAndCountDown(2);
        }
    }

    /**
     * Re-registers this fragment as the result listener before replanning, since other screens can
     * take over the mediator's listener.
     */
    public void replanRoute() {
        mapManager.getMapMediator().setResultListener(this);
        mapManager.getMapMediator().replanRoute();
    }

    /**
     * Only has an effect after an html5 launch without position; otherwise handler is null.
     */
    public void setMyPoi() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Called by the mediator. With arrival or no history: a history route goes straight to the end
     * dialog with navigation stopped 200 ms later; otherwise the bottom bar toggles its exit state
     * and, in landscape, an exit dialog is shown. Without arrival but with history nothing
     * happens.
     */
    @Override
    public void onExitDialogShow(boolean arrived, boolean history) {
        LogUtils.d("onArrivedDest onExitDialogShow a:" + arrived + ",his:" + history);
        if (getActivity().isFinishing()) {
            return;
        }
        if (arrived || !history) {
            if (history) {
                // Cancels a delayed exit1 from exit() so the end dialog is not replaced by back
                // navigation.
                secondHandler.removeMessages(EXIT_NAVI);
                QHNavi.QHistoryRoute historyRoute =
                        mapManager.getMapMediator().getMapViewController().getHistoryRoute();
                if (historyRoute != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preAutualExit();
                        }
                    }, 200);
                    showNaviEnd(historyRoute);
                    return;
                }
            }
            if (exitDialog != null) {
                exitDialog.dismiss();
                exitDialog = null;
            }
            setNaviBottom();
            int orientation = getResources().getConfiguration().orientation;
            // Only landscape builds an exit dialog; portrait relies on the bottom bar's quit view.
            if (orientation == 2) {
                ShortExitDialog longExit = new ShortExitDialog();
                longExit.setMoni(isMoni);
                longExit.buildAndShow(getActivity(), R.layout.short_exit2);
                longExit.setMapMediator(mapManager.getMapMediator());
                exitDialog = longExit;
            }

        }
    }

    /**
     * Double-tap confirmation: a tap arms by recording the time, a second within 1000 ms exits.
     * Taps at 5000 ms and 5600 ms exit; a second at 6200 ms re-arms instead. The cancel timer
     * restarts either way.
     */
    private void exitNavi() {
        if ((SystemClock.elapsedRealtime() - lastBackTime) <= 1000) {
            naviExit();
        } else {
            lastBackTime = SystemClock.elapsedRealtime();
        }
        bottomBarController.resetCancelTimmer();
    }

    /**
     * Reverts the quit view to the status view without exiting.
     */
    public void delBottomCancel() {
        if (ll_navi_quit != null && ll_navi_quit.getVisibility() == View.VISIBLE) {
            if (bottomBarController.getNaviClose() != null) {
                bottomBarController.getNaviClose().clearAnimation();
            }
            ll_navi_state.setVisibility(View.VISIBLE);
            setAlphaAnim(ll_navi_state);
            ll_navi_quit.setVisibility(View.GONE);
        }
    }

    /**
     * In the status state, resets lastBackTime so the tap only arms, then slides in the quit view
     * and starts the cancel timer. In the quit state, a tap within a second exits and the status
     * view fades back in.
     */
    public void setNaviBottom() {
        if (ll_navi_quit != null && ll_navi_quit.getVisibility() == View.VISIBLE) {
            exitNavi();
            if (bottomBarController.getNaviClose() != null) {
                bottomBarController.getNaviClose().clearAnimation();
            }
            ll_navi_state.setVisibility(View.VISIBLE);
            setAlphaAnim(ll_navi_state);
            ll_navi_quit.setVisibility(View.GONE);
        } else if (ll_navi_state != null && ll_navi_state.getVisibility() == View.VISIBLE) {
            lastBackTime = 0;
            exitNavi();
            ll_navi_state.clearAnimation();
            ll_navi_state.setVisibility(View.GONE);
            ll_navi_quit.setVisibility(View.VISIBLE);
            Animation translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.navi_bottom_left_in);
            if (bottomBarController.getNaviClose() != null) {
                bottomBarController.getNaviClose().setAnimation(translateAnimation);
            }
            bottomBarController.initCancelTimmer();
        }
    }

    /**
     * Fades the view in from 0 to 1 over 300 ms and keeps the final state.
     */
    public void setAlphaAnim(View tv) {
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(false);
        animationSet.setStartOffset(0);
        animationSet.setRepeatCount(1);

        tv.startAnimation(animationSet);

    }

    /**
     * Slides the view left to -500 px and back to where it started over 5 seconds.
     */
    public void startAnimation(TextView tv) {
        float curTranslationX = tv.getTranslationX();//获取当前的位置，即初始值
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(tv, "translationX", curTranslationX, -500, curTranslationX);
        animator.setDuration(5000);
        animator.start();
    }

    /**
     * Slides in from 100 times its own width to the left while fading in, both over 500 ms.
     */
    public void setAnim(TextView tv) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                -100,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF,
                0);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(false);
        animationSet.setStartOffset(0);
        animationSet.setRepeatCount(1);

        tv.startAnimation(animationSet);

    }

    /**
     * 路线规划失败
     *
     * @param type  路线规划的类型
     * @param error 错误类型
     */
    @Override
    public void onRoutePlanFail(int type, int error) {
        // Only failures of user-requested plans are shown; yaw and other automatic replans fail
        // silently apart from closing the loading dialog.
        LogUtils.d("onRoutePlanFail:type:" + type + "errorcode:" + error);
        hideRoutineLoading();
        if (type == QHRouteInfo.kPlanTypeUser) {
            if (waitingParkingRoutine) {
                waitingParkingRoutine = false;
                ToastUtils.show(getActivity(),"去停车场失败");
            } else if (waitingCarReferChanged) {
                waitingCarReferChanged = false;
                ToastUtils.show(getActivity(), "偏好设置失败，导航路线未修改");
            } else {
                showRuoutePlanFailDialog(error);
            }
        }
    }

    private void showRuoutePlanFailDialog(int error) {
        final AlertDialog.Builder builer;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Connection timeout and stream-creation failures are treated as no network and give a
        // toast only.
        if (error == QHRouteErrorCode.ERROR_SERVER_CONNECT_TIMEOUT ||
                error == QHRouteErrorCode.ERROR_SERVER_STREAM_CREATE_FAIL) {// 规划失败是网络问题
            ToastUtils.show(getActivity(), "无网络响应，请检查网络连接。");
        } else {
            builer = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            builer.setTitle("导航失败啦");
            builer.setMessage("不好意思，导航失败啦");
            builer.setCancelable(false);
            if (error == QHRouteErrorCode.ERROR_SERVER_STREAM_CREATE_FAIL) {// 规划失败是网络问题
                builer.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {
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
                builer.setPositiveButton("退出导航", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            int count = fragmentManager.getBackStackEntryCount();
                            // The exit button closes the activity when this is the only back-stack
                            // entry, else it runs the normal exit.
                            if (count <= 1) {
                                getActivity().finish();
                            } else {
                                exit();
                            }
                            alertDialog.dismiss();
                        }
                    }
                });
            } else {
                builer.setNegativeButton("退出导航", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            int count = fragmentManager.getBackStackEntryCount();
                            if (count <= 1) {
                                getActivity().finish();
                            } else {
                                exit();
                            }
                            alertDialog.dismiss();
                        }
                    }
                });
            }

            // Title and message are picked by error code: invalid endpoints or parameters,
            // authority error and plan failure; other codes keep the generic text.
            if (error == QHRouteErrorCode.ERROR_INVALID_END ||//终点无效
                    error == QHRouteErrorCode.ERROR_INVALID_PARAM ||//参数无效
                    error == QHRouteErrorCode.ERROR_INVALID_START ||//起点无效
                    error == QHRouteErrorCode.ERROR_SERVER_REQUEST_PARAM_ERROR// 规划失败请求参数错误
                ) {
                builer.setTitle("重新设置起始点");
                builer.setMessage("请重新规划线路，退出导航。");
            } else if (error == QHRouteErrorCode.ERROR_SERVER_AUTHORITY_ERROR) {
                builer.setTitle("服务器认证错误");
                builer.setMessage("请退出后重试。");
            } else if (error == QHRouteErrorCode.ERROR_PLAN_FAILED) {
                builer.setTitle("规划路线失败");
                builer.setMessage("请退出后重试。");
            }
            // Posted to the UI thread, replacing any failure dialog that is still showing so only
            // one is on screen.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    alertDialog = builer.create();
                    alertDialog.show();

                }
            });
        }
    }

    /**
     * Starts the history route only while the fragment is visible, and swaps the saved start and
     * end so a resumed trip goes back: a record from A to B becomes B to A.
     */
    public void onHistoryClick() {
        if (mapManager.getMapMediator() != null && isVisible()) {
            mapManager.getMapMediator().setResultListener(this);
            mapManager.getMapMediator().startHistoryRoutine();
            ContinueNaviBean continueNaviBean = MapUtil.readContinueNaviInfoFromSdCard();
            if (continueNaviBean != null) {
                if (continueNaviBean.startPoi != null && continueNaviBean.endPoi != null) {
                    MapUtil.delContinueNaviInfoFromSdCard();
                    MapUtil.writeContinueNaviInfoToSdCard(continueNaviBean.endPoi, continueNaviBean.startPoi,
                            mapManager.getMapMediator().getNaviData().travelMode);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.onScreenChanged(getActivity());
        }
        // Repaints the battery as not charging until the listener next reports.
        updateBattery(false);
        if (bottomBarController != null) {
            LogUtils.d("fragment (bottomBarController != null) " + (bottomBarController != null));
            bottomBarController.onScreenChanged(getActivity());
        }
        // With the end dialog alive only the dialog is adapted; the navigation views are not
        // rebuilt.
        if (naviEndDialog != null) {
            naviEndDialog.onScreenChanged(getActivity());
            naviEndDialog.reShowRoutine();
        } else {
            // Pending rebuilds are removed before a new one is posted, so quick back-and-forth
            // rotations rebuild once for the final orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                oriHandler.removeMessages(LAND);
                oriHandler.removeMessages(PORTRAIT);
                oriHandler.sendEmptyMessageDelayed(LAND, 0);
                if (oldOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    hasOrientationChanged = true;
                }
                oldOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                oriHandler.removeMessages(LAND);
                oriHandler.removeMessages(PORTRAIT);
                oriHandler.sendEmptyMessageDelayed(PORTRAIT, 0);
                if (oldOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    hasOrientationChanged = true;
                }
                oldOrientation = Configuration.ORIENTATION_PORTRAIT;
                // Portrait dismisses the exit dialog, which only exists in landscape.
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler oriHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LAND) {
                onLandCape();
            } else if (msg.what == PORTRAIT) {
                onPortrait();
            }
        }
    };
    private final int LAND = 1;
    private final int PORTRAIT = 2;
    private Handler handler;

    /**
     * Mediator hooks run only while the fragment is visible; the layout is rebuilt either way, and
     * the anchor listeners are detached before initViewControllersAfterConfigureChanges attaches
     * them to the new anchors.
     */
    private void onLandCape() {
        if (this.isVisible()) {
            mapManager.getMapMediator().onLandScapeStart();
        }
        compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientationLandcape(inflater, (ViewGroup) getView());
    }

    private void onPortrait() {
        if (this.isVisible()) {
            mapManager.getMapMediator().onPortraitStart();
        }
        compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        try {
            populateViewForOrientationPortrait(inflater, (ViewGroup) getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole layout with the landscape one. Real navigation reuses one landscape
     * bottom bar controller; simulation builds a new one each time.
     */
    private void populateViewForOrientationLandcape(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View subview;
        BottomBarController barController;
        ShiJingDisplayHandler landcapDisplayHandler;
        if (isMoni) {
            subview = inflater.inflate(R.layout.fragment_navigate_land_moni, viewGroup, false);
            barController = new LandMoniBottomViewController();
            landcapDisplayHandler = new LandcapeMoniShiJingDisplayHandler();
        } else {
            subview = inflater.inflate(R.layout.fragment_navigate_land, viewGroup, false);
            if (landcapeBottomBarController == null) {
                landcapeBottomBarController = new LandcapeBottomBarController();
                landcapeBottomBarController.setMediator(mapManager.getMapMediator());
            } else {
                landcapeBottomBarController.setMediator(mapManager.getMapMediator());
            }
            barController = landcapeBottomBarController;
            barController.setMediator(mapManager.getMapMediator());
            landcapDisplayHandler = new LandcapeShiJingDisplayHandler();
        }
        laneInfoController.setOrientation(Configuration.ORIENTATION_LANDSCAPE);


        // Landscape uses the landscape parking panel layout and the second parking item layout.
        ControllerInfo controllerInfo = new ControllerInfo();
        controllerInfo.view = subview;
        controllerInfo.mapMediator = mapManager.getMapMediator();
        controllerInfo.shiJingDisplayHandler = landcapDisplayHandler;
        controllerInfo.distTimeController = new LandcapeDistTimeController();
        controllerInfo.bottomBarController = barController;
        controllerInfo.parkingId = R.layout.recommend_parking_land;
        controllerInfo.parkingItemId = R.layout.parking_item1;
        //initialize all references
        initViewControllersAfterConfigureChanges(controllerInfo);
        viewGroup.addView(subview);
        // The low-volume vibration here fires only when the user has no audible level recorded.
        if (mapAudioManager.isVolumeLow()) {
            if (!mapAudioManager.hasJustVolume()) {
                showVoiceHintNew();
            }
        }
        if (mapAudioManager.isBarVolumeLow()) {
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }
        // The rebuilt layout has a new main/relief button, so its listener and the road-name
        // position are set up again.
        iv_road_main_relief = (ImageView) subview.findViewById(R.id.iv_road_main_relief);
        iv_road_main_relief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int roadType = NavigateFragment.this.roadType;
                QHGuideInfo guideInfo = NavigateFragment.this.guideInfo;
                if (roadType == 1) {
                    dealRoadMainOrReliefChanged(1);
                } else if (NavigateFragment.this.roadType == 2) {
                    dealRoadMainOrReliefChanged(2);
                }
                iv_road_main_relief.setVisibility(View.GONE);
            }
        });
        rl_cur_road_hint = (RelativeLayout) subview.findViewById(R.id.rl_cur_road_hint);
        tv_cur_road_name = (TextView) subview.findViewById(R.id.tv_cur_road_name);
        setRoadNameParams();
        showTrackMoniHint(true);
    }

    /**
     * Same rebuild for portrait with a new bottom bar each time. It also rebinds the battery,
     * clock and bottom state views, leaving the status view showing.
     */
    private void populateViewForOrientationPortrait(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View subview;
        BottomBarController barController;
        ShiJingDisplayHandler portraitDisplayHandler;
        if (isMoni) {
            subview = inflater.inflate(R.layout.fragment_navigate_moni, viewGroup, false);
            barController = new PortraitMoniBottomBarController();
            portraitDisplayHandler = new PortraitMoniShiJingDisplayer();
        } else {
            subview = inflater.inflate(R.layout.fragment_navigate, viewGroup, false);
            barController = new PortraitBottomBarController();
            portraitDisplayHandler = new PortraitShiJingDisplayHandler();
        }
        laneInfoController.setOrientation(LinearLayout.VERTICAL);


        ControllerInfo controllerInfo = new ControllerInfo();
        controllerInfo.view = subview;
        controllerInfo.mapMediator = mapManager.getMapMediator();
        controllerInfo.shiJingDisplayHandler = portraitDisplayHandler;
        controllerInfo.distTimeController = new PortraitDistTimeController();
        controllerInfo.bottomBarController = barController;
        controllerInfo.parkingId = R.layout.recommend_parking;
        controllerInfo.parkingItemId = R.layout.parking_item1;
        //initialize all references
        initViewControllersAfterConfigureChanges(controllerInfo);
        viewGroup.addView(subview);

        if (mapAudioManager.isVolumeLow()) {
            if (!mapAudioManager.hasJustVolume()) {
                showVoiceHintNew();
            }
        }
        if (mapAudioManager.isBarVolumeLow()) {
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }

        // Battery colors follow the current day or night state because the new view starts without
        // them.
        mBatteryView = (BatteryView) subview.findViewById(R.id.battery);
        if (isDark) {
            mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.grey_text));
            mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.grey_text));
        } else {
            mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.card_text_333));
            mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
        }
        if (mBatteryView != null && getActivity() != null) {
            mBatteryView.postInvalidate();
        }
        mTimeView = (TextView) subview.findViewById(R.id.tv_navi_time);
        mTime = DateFormatUtils.getCurrentTimeString(DateFormatType.FORMAT_11);
        mTimeView.setText(mTime);
        tv_battery_per = (TextView) subview.findViewById(R.id.tv_battery_per);
        iv_battery_charging = (ImageView) subview.findViewById(R.id.iv_battery_charging);
        ll_navi_state = (LinearLayout) subview.findViewById(R.id.ll_navi_state);
        ll_navi_state.setVisibility(View.VISIBLE);
        ll_navi_quit = (LinearLayout) subview.findViewById(R.id.ll_navi_quit);
        ll_navi_quit.setVisibility(View.GONE);
        iv_road_main_relief = (ImageView) subview.findViewById(R.id.iv_road_main_relief);
        iv_road_main_relief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int roadType = NavigateFragment.this.roadType;
                QHGuideInfo guideInfo = NavigateFragment.this.guideInfo;
                if (roadType == 1) {
                    dealRoadMainOrReliefChanged(1);
                } else if (NavigateFragment.this.roadType == 2) {
                    dealRoadMainOrReliefChanged(2);
                }
                iv_road_main_relief.setVisibility(View.GONE);
            }
        });
        rl_cur_road_hint = (RelativeLayout) subview.findViewById(R.id.rl_cur_road_hint);
        tv_cur_road_name = (TextView) subview.findViewById(R.id.tv_cur_road_name);
        setRoadNameParams();
        showTrackMoniHint(false);
    }

    /**
     * Hides the main/relief button if the layout has one.
     */
    public void dealRoadMainOrReliefHide() {
        if (iv_road_main_relief != null) {
            iv_road_main_relief.setVisibility(View.GONE);
        }
    }

    /**
     * roadConfused 1 shows the main-road button and sets roadType 1, 2 shows the relief-road
     * button and sets 2, each with a day or night background; car trips only. Anything else hides
     * it and sets 0.
     */
    public void dealMainOrReliefRoad(QHGuideInfo guideInfo) {
        if (guideInfo != null) {
            LogUtils.d("Navi", " guideInfo = " + guideInfo.getRoadConfused());
            if (guideInfo.getRoadConfused() == 1 &&
                    mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar) {
                iv_road_main_relief.setVisibility(View.VISIBLE);
                if (isDark) {
                    iv_road_main_relief.setBackground(mContext.getResources().getDrawable(R.drawable.btn_road_main_selector_dark));
                } else {
                    iv_road_main_relief.setBackground(mContext.getResources().getDrawable(R.drawable.btn_road_main_selector));
                }
                roadType = 1;
            } else if (guideInfo.getRoadConfused() == 2
                    && mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar) {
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
        }
    }

    /**
     * Portrait places the road name 66 dp above the bottom; landscape uses 10 dp and keeps it
     * right of the guide panel.
     */
    private void setRoadNameParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DisplayUtils.toPixel(66);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            layoutParams.bottomMargin = DisplayUtils.toPixel(10);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.relative_guideinfoview);
        }
        rl_cur_road_hint.setLayoutParams(layoutParams);
    }

    /**
     * Empty road names hide the label; colors and background follow day or night. Errors are
     * printed and ignored.
     */
    public void showCurRoadName(QHGuideInfo guideInfo) {
        if (guideInfo != null) {
            try {
                LogUtils.d("Navi", " road name = " + guideInfo.getCurRoadName());
                if (TextUtils.isEmpty(guideInfo.getCurRoadName())) {
                    rl_cur_road_hint.setVisibility(View.GONE);
                } else {
                    rl_cur_road_hint.setVisibility(View.VISIBLE);
                }
                tv_cur_road_name.setText(guideInfo.getCurRoadName());
                tv_cur_road_name.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(7), DisplayUtils.dp2px(15), DisplayUtils.dp2px(7));
                if (isDark) {
                    tv_cur_road_name.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cur_road_name_dark));
                    tv_cur_road_name.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    tv_cur_road_name.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cur_road_name_day));
                    tv_cur_road_name.setTextColor(mContext.getResources().getColor(R.color.card_text_333));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replans to the same destination from the current position and bearing, passing the chosen
     * road type, after applying pending pass-point deletions. Without a navigation location
     * nothing is planned.
     */
    public void dealRoadMainOrReliefChanged(int roadType) {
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
            mapManager.getMapMediator().startRoutine(
                    myPos, destPos, QHNavi.kTravelByCar, policy, 1, naviLocation.getBearing(), roadType);
        }
    }

    /**
     * Carries what differs between orientations into initViewControllersAfterConfigureChanges: the
     * new layout, display handler, distance-time and bottom bar controllers, and parking layouts.
     */
    public static class ControllerInfo {
        MapMediator mapMediator;
        View view;
        ShiJingDisplayHandler shiJingDisplayHandler;
        DistTimeController distTimeController;
        BottomBarController bottomBarController;
        int parkingId;
        int parkingItemId;
    }

    /**
     * Reattaches controllers to the new layout: reused ones get new views, new ones inherit state
     * from the ones they replace, and the mediator is updated. ControllerInfo's mediator and view
     * are read and then cleared so the holder does not keep them.
     */
    private void initViewControllersAfterConfigureChanges(ControllerInfo controllerInfo) {
        //初始化各种导航控制器的界面
        MapMediator mapMediator = controllerInfo.mapMediator;
        controllerInfo.mapMediator = null;
        View view = controllerInfo.view;
        controllerInfo.view = null;
        compassAnchor = view.findViewById(R.id.compass_anchor);
        compassAnchor.addOnLayoutChangeListener(onLayoutChangeListener);
        rulerAnchor = view.findViewById(R.id.ruler_anchor);
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        LinearLayout bottomBar = (LinearLayout) view.findViewById(R.id.bottombar);
        BottomBarController oldBottomBarController = mapMediator.getBottomBarController();
        bottomBarController = controllerInfo.bottomBarController;
        // State is copied from the old bottom bar before the new one is registered, so dark mode,
        // sound, state button, 3D and icon visibility survive the rotation.
        bottomBarController.setDark(oldBottomBarController.isDark());
        bottomBarController.setMoni(isMoni);
        bottomBarController.setSoundOn(oldBottomBarController.isSoundOn());
        bottomBarController.setStateButton(oldBottomBarController.getStateButton());
        bottomBarController.setNavigate3D(oldBottomBarController.isNavigate3D());
        bottomBarController.setIconVisible(oldBottomBarController.getIconVisible());
        bottomBarController.setMediator(mapMediator);
        View divider1 = view.findViewById(R.id.bottombardivider1);
        bottomBarController.setDivider1(divider1);
        bottomBarController.setNaviPolicyOnConfirmLister(this);
        bottomBarController.reinit(bottomBar);
        mapMediator.setBottomBar(bottomBarController);

        LinearLayout zoom = (LinearLayout) view.findViewById(R.id.zoom_tool);
        zoomController.reinitMainView(zoom);
        ImageView traffic = (ImageView) view.findViewById(R.id.traffic);
        NavigateTrafficController trafficController = mapMediator.getNavigateTrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.reinitAfterSetMainView(traffic);
        mapMediator.setNavigateTrafficController(trafficController);
        RelativeLayout guideInfoView = (RelativeLayout) view.findViewById(R.id.relative_guideinfoview);
        guideInfoViewController.setShiJingDisplayHandler(controllerInfo.shiJingDisplayHandler);
        guideInfoViewController.reinitMainView(guideInfoView);
        RelativeLayout tmc_bar_parent = (RelativeLayout) view.findViewById(R.id.tmc_bar_parent);
        // A traffic bar controller exists only if one was made in onCreateView; it is pointed at
        // the new container and its data reset, otherwise the container is hidden.
        if (tmc_bar_parent != null && tmcBarViewController != null) {
            TmcBarViewController tmcBarView = tmcBarViewController;
            tmcBarView.setMediator(mapMediator);
            tmcBarView.setMainView(tmc_bar_parent);
            tmcBarView.resetData();
        } else {
            tmc_bar_parent.setVisibility(View.GONE);
        }
        LinearLayout laneinfolayout = (LinearLayout) view.findViewById(R.id.laneinfo_container);
        laneInfoController.reinitMainView(laneinfolayout);
        ImageView camera = (ImageView) view.findViewById(R.id.camera);
        TextView signalDist = (TextView) view.findViewById(R.id.signal_dist);
        electricEyeViewController.reinitView(camera, signalDist);

        ll_speed_bg = (LinearLayout) view.findViewById(R.id.ll_speed_bg);
        if (mapAudioManager.isVolumeLow()) {
            showVoiceHintNew();
            mapAudioManager.setHasJustVolume(false);
        } else {
            mapAudioManager.setHasJustVolume(true);
        }
        if (speedController != null) {
            TextView chaosu_container = (TextView) view.findViewById(R.id.tv_speed_bg);
            speedController.reinitMainView(chaosu_container);
        }

        ImageView warnInfo = (ImageView) view.findViewById(R.id.warnInfo);
        warnInfoViewController.reInitMainView(warnInfo);
        RelativeLayout highwayInfo = (RelativeLayout) view.findViewById(R.id.highwayinfo);
        HighWayInfoViewController highWayInfoViewController = this.highWayInfoViewController;
        highWayInfoViewController.setMediator(mapMediator);
        highWayInfoViewController.reinitMainView(highwayInfo);
        mapMediator.setHighWayInfoViewController(highWayInfoViewController);
        DistTimeController distTimeController = controllerInfo.distTimeController;
        distTimeController.setMediator(mapMediator);
        // The new distance-time controller keeps the old one's calculating flag, distance, time
        // and dark state so the display does not jump.
        DistTimeController oldDistTimeController = mapMediator.getDistTimeController();
        distTimeController.setCalculating(oldDistTimeController.isCalculating());
        distTimeController.setOldDistance(oldDistTimeController.getOldDistance());
        distTimeController.setOldTime(oldDistTimeController.getOldTime());
        distTimeController.setDark(oldDistTimeController.isDark());
        distTimeController.reinitMainView(bottomBar);
        mapMediator.setDistTimeController(distTimeController);
        ImageView location = (ImageView) view.findViewById(R.id.location);
        locationController.setShiJingDisplayHandler(controllerInfo.shiJingDisplayHandler);
        locationController.reinitMainView(location);
        TextView snapShot = (TextView) view.findViewById(R.id.snapshot);
        if (TestValue.getInstance().isSnapShot()) {
            snapShot.setVisibility(View.VISIBLE);
            SnapShotViewController snapShotViewController = new SnapShotViewController();
            snapShotViewController.setMediator(mapMediator);
            snapShotViewController.setMainView(snapShot);
        } else {
            snapShot.setVisibility(View.GONE);
        }

        // The parking controller is moved to the new icon and panel layouts when it exists.
        if (recommentParkingViewController != null) {
            recommentParkingViewController.setParkingIcon((ImageView) view.findViewById(R.id.parking_icon));
            recommentParkingViewController.setLayoutResID(controllerInfo.parkingId);
            recommentParkingViewController.setParkingItemResID(controllerInfo.parkingItemId);
            recommentParkingViewController.setMediator(mapMediator);
            recommentParkingViewController.reInit(view);

        }
        view.findViewById(R.id.car_refer);
        // The outlet controller registered in onCreateView is reused with the current orientation
        // and the new layout.
        naviOutletControlller = mapMediator.getNaviOutletControlller();
        naviOutletControlller.setOrientation(oldOrientation);
        naviOutletControlller.setMediator(mapManager.getMapMediator());
        naviOutletControlller.setMainView((RelativeLayout) view);

        RelativeLayout rl_navigete_volume = (RelativeLayout) view.findViewById(R.id.rl_navigate_volume);
        NavigateVolumeController mNavigateVolumeController = new NavigateVolumeController();
        mNavigateVolumeController.setMediator(mapMediator);
        mNavigateVolumeController.setMainView(rl_navigete_volume);
        mapMediator.setNavigateVolumeController(mNavigateVolumeController);

        rl_navigate_voiceselect = (RelativeLayout) view.findViewById(R.id.ll_base_voice);
        NavigateVoiceSelectController mNavigateVoiceSelectController = new NavigateVoiceSelectController(mapManager, mContext);
        mNavigateVoiceSelectController.setMediator(mapMediator);
        mNavigateVoiceSelectController.setMainView(rl_navigate_voiceselect);
        // Both the new voice-select controller and the mediator get the dark state of the previous
        // distance-time controller.
        mNavigateVoiceSelectController.onLightChanged(oldDistTimeController.isDark());
        mapMediator.setNavigateVoiceSelectController(mNavigateVoiceSelectController);
        mapMediator.onLightChanged(oldDistTimeController.isDark());
        // Each rebuild replaces the volume receiver. The previous one is unregistered first.
        unregisterVolumeReceiver();
        registerVolumeReceiver();
    }

    /**
     * Re-registers as result listener so the replan after a yaw reports here.
     */
    public void onYawn() {
        if (mapManager != null) {
            mapManager.getMapMediator().setResultListener(this);
        }
    }

    /**
     * Reports arrival and hides the speed panel.
     */
    @Override
    public void onArrivedDest(float destAngle) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onArrest(isMoni);
        }
        ll_speed_bg.setVisibility(View.INVISIBLE);
    }

    /**
     * A map tap reports the click, closes the parking panel, lets the voice selector react and
     * hides any open info window.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onNaviMapClick(isMoni);
        }
        if (recommentParkingViewController != null) {
            recommentParkingViewController.removeItemContainer();
        }
        if(mapManager.getMapMediator().getNavigateVoiceSelectController()!=null){
            mapManager.getMapMediator().getNavigateVoiceSelectController().onMapClick();
        }
        hideInfowindow();
    }

    public void hideInfowindow() {
        mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
    }

    /**
     * Empties every static pass-point list; markers are removed separately by
     * hideAllPassPointsMarkers.
     */
    private void clearTempList() {
        delPassPointsLatLng.clear();
        naviPassPointMarkers.clear();
        naviPassPointsLatLng.clear();
        naviPassPoints.clear();
        reAddNaviPassPoints.clear();
        passedNaviPassPoints.clear();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * 点击未经过的途经点时，显示删除途经点的气泡
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds pass-point markers at exactly the tapped position. Points already passed return
        // without a bubble; others show the delete bubble with the "poiname" extra. The click is
        // never consumed.
        if (naviPassPointMarkers != null && naviPassPointMarkers.size() > 0) {
            for (int i = 0; i < naviPassPointMarkers.size(); i++) {
                Marker passPointMarker = naviPassPointMarkers.get(i);
                if ((passPointMarker.getPosition().latitude == marker.getPosition().latitude)
                        && (passPointMarker.getPosition().longitude == marker.getPosition().longitude)) {
                    Bundle ei = passPointMarker.getExtraInfo();
                    boolean isPassed = false;
                    for (int j = 0; j < passedNaviPassPoints.size(); j++) {
                        if (passPointMarker.getPosition().latitude == passedNaviPassPoints.get(j).y
                                && passPointMarker.getPosition().longitude == passedNaviPassPoints.get(j).x) {
                            isPassed = true;
                            break;
                        }
                    }
                    if (isPassed) {
                        return false;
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

    /**
     * Delete icons and passed icons by position; resetPassPointsMarker swaps entry i for a point
     * already passed.
     */
    private int[] naviPassPointsIcon = new int[]{
            R.drawable.del_pass_1, R.drawable.del_pass_2,
            R.drawable.del_pass_3
    };
    private int[] naviPassPointsOri = new int[]{
            R.drawable.pass_point_1, R.drawable.pass_point_2,
            R.drawable.pass_point_3
    };

    /**
     * Two or more markers get numbered icons by position, a single marker gets the plain delete
     * icon; each is then pushed to the map.
     */
    private void updatePassPointdMarker() {
        if (naviPassPointMarkers != null && naviPassPointMarkers.size() > 1) {
            for (int i = 0; i < naviPassPointMarkers.size(); i++) {
                Marker marker = naviPassPointMarkers.get(i);
                marker.setIcon(BitmapDescriptorFactory.fromResource(naviPassPointsIcon[i]));
                addOrUpdateOverlay(marker);
            }
        } else if (naviPassPointMarkers != null && naviPassPointMarkers.size() == 1) {
            for (int i = 0; i < naviPassPointMarkers.size(); i++) {
                Marker marker = naviPassPointMarkers.get(i);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.del_pass));
                addOrUpdateOverlay(marker);
            }
        }
    }

    private void addOrUpdateOverlay(Marker marker) {
        mapManager.getMapMediator().addOrUpdateOverlay(marker);
    }

    /**
     * Only for the driving route type. The bubble sits 125 and 70 toPixel units up-left of the
     * point, the map stops following location and moves to the point.
     */
    public void showDelPassPointInfoWindow(final LatLng latLng, String name) {
        if (currentRouteType == R.id.rb_jiache) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            final View inflate = layoutInflater.inflate(R.layout.infowindow_pass_points_del, null);
            TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting);
            tv_setting.setText(name);
            View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
            ll_infowindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView tv_del = (TextView) inflate.findViewById(R.id.tv_del_pass_pionts);
            tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting needs a network because it triggers a replan; points already passed
                    // cannot be deleted.
                    if (!NetworkUtils
                            .isNetworkAvailable(getActivity())) {
                        ToastUtils.show(getActivity(),
                                getString(R.string.network_failure));
                    } else {
                        boolean tem = isPassedPassPoints(latLng);
                        if (!tem) {
                            delPassPointsLatLng(latLng);
                            hideInfowindow();
                            onConfirm();
                        }
                    }
                }
            });
            int offx = -DisplayUtils.toPixel(125);
            int offy = -DisplayUtils.toPixel(70);
            InfoWindow infoWindow = new InfoWindow(inflate, latLng, offx, offy);
            mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
            mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
            mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
        }
    }

    /**
     * Exact coordinate match against the passed POIs; y is latitude and x is longitude.
     */
    private boolean isPassedPassPoints(LatLng latLng) {
        boolean tem = false;
        for (int i = 0; i < passedNaviPassPoints.size(); i++) {
            if (passedNaviPassPoints.get(i).y == latLng.latitude
                    && passedNaviPassPoints.get(i).x == latLng.longitude) {
                tem = true;
                break;
            }
        }
        return tem;
    }

    /**
     * 设置途经点
     */
    public static void setWayPoints() {
        // Sends the remaining pass points to the navigator. Coordinates A, B, C with B deleted and
        // A passed give [C]; if A is also in the re-added list, it is taken out of the passed list
        // first and the result is [A, C]. This method mutates passedNaviPassPoints.
        ArrayList<LatLng> tempPassPointsLatLng = new ArrayList<LatLng>();
        tempPassPointsLatLng.addAll(naviPassPointsLatLng);
        for (int j = 0; j < delPassPointsLatLng.size(); j++) {
            Iterator<LatLng> tempIter = tempPassPointsLatLng.iterator();
            while (tempIter.hasNext()) {
                LatLng lat = tempIter.next();
                if (lat.latitude == delPassPointsLatLng.get(j).latitude && lat.longitude == delPassPointsLatLng.get(j).longitude) {
                    tempIter.remove();
                }
            }
        }
        for (int m = 0; m < reAddNaviPassPoints.size(); m++) {
            Iterator<PoiInfo> tempIterPassed = passedNaviPassPoints.iterator();
            while (tempIterPassed.hasNext()) {
                PoiInfo poiInfo = tempIterPassed.next();
                if (poiInfo.y == reAddNaviPassPoints.get(m).y && poiInfo.x == reAddNaviPassPoints.get(m).x) {
                    tempIterPassed.remove();
                }
            }
        }
        for (int j = 0; j < passedNaviPassPoints.size(); j++) {
            Iterator<LatLng> tempIter = tempPassPointsLatLng.iterator();
            while (tempIter.hasNext()) {
                LatLng lat = tempIter.next();
                if (lat.latitude == passedNaviPassPoints.get(j).y && lat.longitude == passedNaviPassPoints.get(j).x) {
                    tempIter.remove();
                }
            }
        }
        // mapManager is used from this static method, so it is a static field shared by all
        // instances.
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        mNavi.setWayPoints(tempPassPointsLatLng);
    }

    /**
     * Removes every pass-point marker from the map but keeps the list.
     */
    public static void hideAllPassPointsMarkers() {
        if (naviPassPointMarkers != null) {
            for (Marker marker : naviPassPointMarkers) {
                marker.remove();
            }
        }
    }

    /**
     * 恢复途径点坐标点的图标
     */
    public void resetPassPointsMarker() {
        // Redraws markers without deleted points: all markers are removed and the survivors are
        // added again. Re-added points leave the passed list first, then passed points get the
        // passed icon; with a single survivor the plain icons are used.
        ArrayList<Marker> tempPassPointMarkers = new ArrayList<Marker>();
        tempPassPointMarkers.addAll(naviPassPointMarkers);
        for (int j = 0; j < delPassPointsLatLng.size(); j++) {
            Iterator<Marker> iter = tempPassPointMarkers.iterator();
            while (iter.hasNext()) {
                Marker passPointMarker = iter.next();
                if ((passPointMarker.getPosition().latitude == delPassPointsLatLng.get(j).latitude)
                        && (passPointMarker.getPosition().longitude == delPassPointsLatLng.get(j).longitude)) {
                    iter.remove();
                }
            }
        }
        hideAllPassPointsMarkers();
        if (tempPassPointMarkers.size() > 1) {
            for (int i = 0; i < tempPassPointMarkers.size(); i++) {
                Marker marker = tempPassPointMarkers.get(i);
                marker.setIcon(BitmapDescriptorFactory.fromResource(naviPassPointsIcon[i]));
                for (int m = 0; m < reAddNaviPassPoints.size(); m++) {
                    Iterator<PoiInfo> tempIterPassed = passedNaviPassPoints.iterator();
                    while (tempIterPassed.hasNext()) {
                        PoiInfo poiInfo = tempIterPassed.next();
                        if (poiInfo.y == reAddNaviPassPoints.get(m).y && poiInfo.x == reAddNaviPassPoints.get(m).x) {
                            tempIterPassed.remove();
                        }
                    }
                }
                for (int j = 0; j < passedNaviPassPoints.size(); j++) {
                    if (marker.getPosition().latitude == passedNaviPassPoints.get(j).y
                            && marker.getPosition().longitude == passedNaviPassPoints.get(j).x) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(naviPassPointsOri[i]));
                    }
                }
                addOrUpdateOverlay(marker);
            }
        } else if (tempPassPointMarkers.size() == 1) {
            Marker passPoint_1 = tempPassPointMarkers.get(0);
            passPoint_1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.del_pass));
            for (int m = 0; m < reAddNaviPassPoints.size(); m++) {
                Iterator<PoiInfo> tempIterPassed = passedNaviPassPoints.iterator();
                while (tempIterPassed.hasNext()) {
                    PoiInfo poiInfo = tempIterPassed.next();
                    if (poiInfo.y == reAddNaviPassPoints.get(m).y && poiInfo.x == reAddNaviPassPoints.get(m).x) {
                        tempIterPassed.remove();
                    }
                }
            }
            for (int j = 0; j < passedNaviPassPoints.size(); j++) {
                if (passPoint_1.getPosition().latitude == passedNaviPassPoints.get(j).y
                        && passPoint_1.getPosition().longitude == passedNaviPassPoints.get(j).x) {
                    passPoint_1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));
                }
            }
            addOrUpdateOverlay(passPoint_1);
        }
    }

    /**
     * Records a deletion only if the coordinate is a current pass point, at most once per call,
     * and also drops it from the re-added list.
     */
    public static void delPassPointsLatLng(LatLng latLng) {
        Iterator<LatLng> iter = naviPassPointsLatLng.iterator();
        while (iter.hasNext()) {
            LatLng lat = iter.next();
            if (lat.latitude == latLng.latitude && lat.longitude == latLng.longitude) {
                LogUtils.d("fragment =  delPassPointsLatLng lat = " + latLng.latitude + " long " + latLng.longitude);
                delPassPointsLatLng.add(latLng);
                break;
            }
        }
        Iterator<PoiInfo> tempIterDel = reAddNaviPassPoints.iterator();
        while (tempIterDel.hasNext()) {
            PoiInfo poi = tempIterDel.next();
            if (latLng.latitude == poi.y && latLng.longitude == poi.x) {
                tempIterDel.remove();
            }
        }
    }

    @Override
    public boolean onDtiPointClick(double lon, double lat, int styleid, int eventId, int type1, int type2) {
        return false;
    }

    /**
     * Replans from the current position to the chosen parking with the stored car policy. Without
     * a navigation location the flag is cleared and nothing happens. The saved trip keeps its
     * start and gets the parking as its new end.
     */
    @Override
    public void onConfirm(RecommentParkingViewController.ParkingInfo selected) {
        waitingParkingRoutine = true;
        mapManager.getMapMediator().setResultListener(this);
        //"我的位置"
        QHNaviLocation naviLocation =
                mapManager.getMapMediator().getMapViewController().getNaviLocation();
        if (naviLocation == null) {
            waitingParkingRoutine = false;
            return;
        }
        LatLng latLng = new LatLng(naviLocation.getLat(), naviLocation.getLon());
        //目的地
        RecommentParkingViewController.DestinationInfo destinationInfo = new RecommentParkingViewController.DestinationInfo();
        destinationInfo.loc = selected.latLng;
        recommentParkingViewController.setDestInfo(destinationInfo);
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        mapManager.getMapMediator().startRoutine(
                latLng, selected.latLng, QHNavi.kTravelByCar, policy, 1);
        if (recommentParkingViewController != null) {
            recommentParkingViewController.startSearchDestParkings();
        }
        ContinueNaviBean continueNaviBean = MapUtil.readContinueNaviInfoFromSdCard();
        if (continueNaviBean != null) {
            if (continueNaviBean.startPoi != null && continueNaviBean.endPoi != null) {
                MapUtil.delContinueNaviInfoFromSdCard();
                MapUtil.writeContinueNaviInfoToSdCard(continueNaviBean.startPoi, MapUtil.getPoiInfo(
                        selected.latLng, selected.name), mapManager.getMapMediator().getNaviData().travelMode);
            }
        }
    }

    /**
     * Scrolling the map closes the parking panel.
     */
    @Override
    public void onMapScroll() {
        if (recommentParkingViewController != null) {
            recommentParkingViewController.removeItemContainer();
        }
    }

    /**
     * A new loading dialog is created each time. Without a listener, back or search cancels the
     * plan and closes it; with one, cancelling runs the listener. Touches outside never close it.
     */
    public void showRoutineLoading(DialogInterface.OnCancelListener onCancelListener) {
        routineLoadingDialog = new NaviRoutineLoadingDialog((NavigationActivity) getActivity());
        if (onCancelListener == null) {
            routineLoadingDialog.setCancelable(false);
            routineLoadingDialog.setCanceledOnTouchOutside(false);
            routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        mapManager.getMapMediator().cancelPlan();
                        dismiss();
                        result = true;
                    }
                    return result;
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
        routineLoadingDialog.dismiss();
    }

    /**
     * Skipped when the activity is finishing.
     */
    public void hideRoutineLoading() {
        if (routineLoadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            routineLoadingDialog.dismiss();
        }
    }

    /**
     * Replans with the current preference after applying pass-point changes;
     * waitingCarReferChanged makes success show the preference hint. Any exception is printed and
     * the replan is abandoned.
     */
    @Override
    public void onConfirm() {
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
            mapManager.getMapMediator().startRoutine(
                    myPos, destPos, QHNavi.kTravelByCar, policy, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGpsSateLiteChanged(int num) {
        // Weakness is judged by MapUtil from the satellite count; only transitions change the
        // marker and the pending hint.
        boolean nowGpsWeak = MapUtil.isGpsWeak(num);
        // While the signal stays weak and no hint is pending, the spoken warning is marked as
        // played, so showGpsHint only speaks once per weak period.
        if (isGpsWeak && nowGpsWeak && !secondHandler.hasMessages(GPS_HINT)) {
            mWeakSignPlayed = true;
        }
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        // Strong to weak: the warning may be spoken again, a hint is scheduled in 2000 ms and the
        // weak marker is shown. Since isGpsWeak starts true, a weak first reading schedules
        // nothing.
        if (!isGpsWeak && nowGpsWeak) {
            mWeakSignPlayed = false;
            secondHandler.sendEmptyMessageDelayed(GPS_HINT, 2000);
            if (travelMode == QHNavi.kTravelByCar) {
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK);
            } else {
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.WALK_GPS_WEAK);
            }
        }
        // Weak to strong: the pending hint is dropped and the normal marker returns for the travel
        // mode.
        if (isGpsWeak && !nowGpsWeak) {
            mWeakSignPlayed = true;
            secondHandler.removeMessages(GPS_HINT);
            if (travelMode == QHNavi.kTravelByCar) {
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.TRIANGLE);
            } else {
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.WALK_NAVI);
            }
        }
        isGpsWeak = nowGpsWeak;
    }

    private int roadType = -1;
    /**
     * Starts true to match the weak marker set in onCreateView.
     */
    private boolean isGpsWeak = true;
    private boolean mWeakSignPlayed = false;

    @Override
    public void onVolumeChanged(boolean isUp) {
        // Removes the voice hint view if it is in the layout.
        final View navi_voice_container = frameLayout.findViewById(R.id.navi_voice_container);
        if (navi_voice_container != null) {
            ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
            viewGroup.removeView(navi_voice_container);
        }
        int maxVolume = mapAudioManager.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = mapAudioManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume as an integer percent of the music stream maximum: 7 of 15 gives 700 / 15 = 46,
        // capped at 100.
        int bili = currVolume * 100 / maxVolume;
        if (bili > 100) {
            bili = 100;
        }
        if (mapManager.getMapMediator().getNavigateVolumeController() != null) {
            mapManager.getMapMediator().getNavigateVolumeController().volumeChanged(bili);
        }
        // Low volume marks no audible level and lets the voice selector react; otherwise the
        // opposite.
        if (mapAudioManager.isVolumeLow()) {
            mapAudioManager.setHasJustVolume(false);
            if(mapManager.getMapMediator().getNavigateVoiceSelectController()!=null){
                mapManager.getMapMediator().getNavigateVoiceSelectController().onVolumeLower();
            }
        } else {
            if(mapManager.getMapMediator().getNavigateVoiceSelectController()!=null){
                mapManager.getMapMediator().getNavigateVoiceSelectController().onVolumeHigher();
            }
            mapAudioManager.setHasJustVolume(true);
        }
        if (mapAudioManager.isBarVolumeLow()) {
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }

    }

    TextView navi_track_moni_hint=null;
    View testInflate = null;

    /**
     * Only in simulation or track-file test modes. The previous banner is hidden and replaced,
     * with text naming the active modes, and a tap opens the test screen. It sits 7 dp up in
     * landscape and 80 dp in portrait.
     */
    private void showTrackMoniHint(boolean isLand) {
        if (!TestValue.getInstance().isSimu()&&!TestValue.getInstance().isUsingTrackFile()){
            return;
        }
        if (testInflate != null) {
            testInflate.setVisibility(View.GONE);
            testInflate = null;
        }
        ViewGroup viewGroup = frameLayout;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        RelativeLayout relativeLayout = (RelativeLayout) viewGroup.getChildAt(0);
        testInflate = layoutInflater
                .inflate(R.layout.navi_track_moni_hint, relativeLayout, false);
        navi_track_moni_hint= (TextView) testInflate.findViewById(R.id.navi_track_moni_hint);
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
                Intent intent = new Intent(getActivity(), TestActivity.class);
                getActivity().startActivity(intent);
            }
        });
        if (relativeLayout != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.toPixel(50));
            if (isLand) {
                layoutParams.bottomMargin = DisplayUtils.toPixel(7);
            } else {
                layoutParams.bottomMargin = DisplayUtils.toPixel(80);
            }
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.relative_guideinfoview);
            }
            relativeLayout.addView(testInflate, layoutParams);
        }
    }

    private void showVoiceHintNew() {
        try {
            if (getActivity() != null) {
                Vibrator mVibrator = (Vibrator) getActivity()
                        .getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {150, 100, 150, 100};   // 停止 开启 停止 开启
                // Index -1 means the pattern plays once without repeating.
                mVibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a voice hint banner 50 dp above the bottom, right of the guide panel in landscape, and
     * vibrates with the same pattern.
     */
    private void showVoiceHint() {
        ViewGroup viewGroup = frameLayout;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        RelativeLayout relativeLayout = (RelativeLayout) viewGroup.getChildAt(0);
        View inflate = layoutInflater.inflate(R.layout.navi_voice_hint, relativeLayout, false);
        if (relativeLayout != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
            layoutParams.bottomMargin = DisplayUtils.toPixel(50);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.relative_guideinfoview);
            }
            relativeLayout.addView(inflate, layoutParams);
        }
        Vibrator mVibrator = (Vibrator) getActivity()
                .getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {150, 100, 150, 100};   // 停止 开启 停止 开启
        mVibrator.vibrate(pattern, -1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // Granted restarts navigation location; denied shows a toast and navigation
                // continues without it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mapManager.getMapMediator().getMapViewController().restartNaviLocation();
                } else {
                    ToastUtils.show(mContext, "没有定位权限，无法为您提供导航服务");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     *  避堵功能
     */
    @Override
    public void onAvoidJamAuto(int i) {
        // Handled only while the test setting for jam avoidance is on.
        if(TestValue.getInstance().isAvoidJam()){
            dealAvoidJam(i);
        }
    }
    private AvoidJamViewController avoidJamViewController;

    /**
     * Each call builds a new controller and popup, passes the argument on and registers it with
     * the mediator, replacing the previous one.
     */
    private void dealAvoidJam(int i) {
        try {
            avoidJamViewController =  new AvoidJamViewController(getActivity());
            LayoutInflater inflater = LayoutInflater.from(mContext);
            LinearLayout navi_avoid_jam = (LinearLayout) inflater.inflate(R.layout.popup_navi_avoid_jam, null);
            avoidJamViewController.setMediator(mapManager.getMapMediator());
            avoidJamViewController.setArgs(i);
            LogUtils.d("fragment arg0 = "+i);
            avoidJamViewController.setMainView(navi_avoid_jam);
            mapManager.getMapMediator().setAvoidJamViewController(avoidJamViewController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The time text is rebuilt on each tick and then shown.
            mTime = DateFormatUtils.getCurrentTimeString(DateFormatType.FORMAT_11);
            updateTime();
        }
    }
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A low volume vibrates; a second check against 20% of the maximum then sets the final
            // flag. With maximum 15 the limit is (int) 3.0 = 3, so volumes up to 3 count as low.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (mapAudioManager.isVolumeLow()) {
                    showVoiceHintNew();
                    mapAudioManager.setHasJustVolume(false);
                } else {
                    mapAudioManager.setHasJustVolume(true);
                }
                int maxVolume = mapAudioManager.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currVolume = mapAudioManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                float percent = 0.2f;
                if (currVolume <= (int) (maxVolume * percent)) {
                    showVoiceHintNew();
                    mapAudioManager.setHasJustVolume(false);
                } else {
                    mapAudioManager.setHasJustVolume(true);
                }
            }
        }
    }

    /**
     * Schedules recording of the Bluetooth audio mode 2000 ms after a device connects, and logs
     * SCO audio results; errors are printed.
     */
    public class BluetoothConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    int status =
                            intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                                    -1);
                    if (status == BluetoothAdapter.STATE_CONNECTED) {
                        secondHandler.sendEmptyMessageDelayed(MSG_SETBLUETOOTHMODE, 2000);
                    }
                } else if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)){

                    int status = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    // Failure is logged only when bluetooth_connectnum is 0, and this receiver
                    // never changes that field.
                    if ((status == AudioManager.SCO_AUDIO_STATE_DISCONNECTED || status == -1) && bluetooth_connectnum == 0) {
                        LogUtil.d("Bluetoothstatue","connected is failure");
                    }
                    if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                        LogUtil.d("Bluetoothstatue","connected is success");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

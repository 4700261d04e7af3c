/*
 * Runs the bus navigation screen on top of a shared map mediator. On view creation it builds the
 * route overlay and pass-station markers from the chosen transit route, starts bus guidance, and
 * binds the zoom, traffic, location, guide-info and bottom-bar controllers to a newly inflated
 * layout. While guidance runs, broadcast receivers keep a clock and a battery gauge current, a
 * Home press can show a floating window, and QHTransitGuideInfo updates drive both that window and
 * a vibrating arrival dialog. Leaving goes through a two-tap confirmation on the bottom bar or the
 * back key; then preAutualExit stops guidance and exitBusNavi picks the screen to return to from
 * the "fromTag" argument. A change to portrait re-inflates the layout and rebinds the existing
 * controllers, and onDestroyView and onDestroy undo the registrations and window flags set up in
 * onCreateView.
 */
package com.qihoo.msearch.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.BusGuideInfoViewController;
import com.qihoo.msearch.base.control.BusNaviBottomBarController;
import com.qihoo.msearch.base.control.GpsController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.NavigateTrafficController;
import com.qihoo.msearch.base.control.RecommentParkingViewController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.dialog.BusNaviDialog;
import com.qihoo.msearch.base.dialog.NaviRoutineLoadingDialog;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.base.utils.DateFormatUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.HomeKeyListener;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapAudioManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestActivity;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.BatteryView;
import com.qihoo.msearch.view.BusNaviFloatView;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.shenbian.view.SimpleHintTextView;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHTransitGuideInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHDrivingRoute;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitStation;
import com.norbelix.mobile.lbs.transit.QHWalkRoute;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 公交导航
 */
@SuppressLint("NewApi")
public class BusNaviFragment extends BaseFragment implements MapViewController.OnArrivedDestListener,
        MapCtrl.OnMapClickListener, RecommentParkingViewController.OnParkingOnConfirmListener,
        MapCtrl.OnMapScrollListener, MapViewController.OnGpsSateliteChangedListener,
        MapMediator.OnBusNaviExitDialogListener, MapAudioManager.OnVolumeChangeListener {
    /**
     * What code for refreshPosition; setMyPoi is the only sender.
     */
    private static final int ID_REFRESH_POSITION = 10;
    /**
     * Preferences file name and key recording whether the floating-window permission prompt has
     * already been shown. getPermmissionPrfs reads this flag and setPermmissionPrefs writes it.
     */
    private static final String IS_SHOW_BUS_SPFS = "is_show_bus_spfs";
    private static final String IS_SHOW_BUS_KEY = "is_show_bus_key";
    /**
     * Fragment tag for this screen. exitBusNavi hands it to MapFragment.setGo2FragmentTag when
     * leaving toward an unlisted source tag.
     */
    public static final String Tag = "BusNaviFragment";

    private LocationController locationController;
    private ZoomController zoomController;
    private BusNaviBottomBarController busNaviBottomBarController;
    private BusGuideInfoViewController busGuideInfoViewController;
    private View compassAnchor;
    /**
     * Kept in a field so that onPortrait and onDestroyView can remove the very instance that was
     * added to compassAnchor.
     */
    private View.OnLayoutChangeListener onLayoutChangeListener;
    private FrameLayout frameLayout;
    private MapAudioManager mapAudioManager;
    private TextView mTimeView;
    /**
     * Latest formatted clock text. TimeReceiver and the layout builders refresh it, and updateTime
     * pushes it into mTimeView.
     */
    private String mTime;
    private BroadcastReceiver mTimeReceiver;
    private BatteryView mBatteryView;
    private TextView tv_battery_per;
    private ImageView iv_battery_charging;
    /**
     * Battery level from 0 to 100 as computed by BatteryInfoReceiver. For example, level 45 with
     * scale 50 gives 90.0.
     */
    private float mBatterPercent;
    private BroadcastReceiver mBatteryInfoReceiver;
    /**
     * Cached in onCreateView. Several methods still call mapManager.getMapMediator() directly and
     * reach the same mediator.
     */
    private MapMediator mapMediator;

    private View rulerAnchor;
    private View.OnLayoutChangeListener onRulerAnchorLayoutChangeListener;
    /**
     * Set by onConfigurationChanged when the screen turns portrait from another orientation. The
     * ruler listener reads it once, uses it to wait 300 ms before measuring, and clears it.
     */
    private boolean hasOrientationChanged;

    /**
     * Route being navigated. It must be set through the two-argument newInstance or
     * setQHTransitRoute before onCreateView, which reads its segment list directly.
     */
    private QHTransitRoute transitRoute;

    /**
     * Message codes for secondHandler. GPS_HINT is posted with a delay when GPS turns weak, and it
     * is removed in onPause, in preAutualExit and in onDestroyView.
     */
    private final int GPS_HINT = 4;
    private final int EXIT_NAVI = 5;

    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mapManager.getMapMediator().getMapCtrl().changeStyle("normal", "day");
                mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.card_text_333));
                mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                if (mBatteryView != null && getActivity() != null) {
                    mBatteryView.postInvalidate();
                }
            } else if (msg.what == GPS_HINT) {
                showGpsHint();
            } else if (msg.what == EXIT_NAVI) {
                exitBusNavi();
            }
        }
    };

    /**
     * Static, so every instance shares this single dialog. showBusNaviDlg creates it lazily, and
     * onDestroy dismisses it and resets it to null so the next screen builds one bound to its own
     * activity.
     */
    private static BusNaviDialog busNaviDlg = null;
    /**
     * Gates every floating-window path: the Home listener, checkSuspendWindow and
     * updateSuspendWindow.
     */
    private boolean isAllowSuspend = true;
    /**
     * True from the moment a Home press shows the floating view until onResume or preAutualExit
     * hides it. updateSuspendWindow only writes text while it is true.
     */
    private boolean isFloatViewVisible = false;

    protected void initHomeListener() {
        // The stored "naviHover" switch falls back to the current isAllowSuspend value, which is
        // true, so a missing setting counts as enabled.
        boolean switchFlag = SettingManager.getInstance().getBoolean("naviHover", isAllowSuspend);
        if (switchFlag) {
            isAllowSuspend = true;
            if (isAllowSuspend) {
                // onResume and onPause toggle this listener's receiver, and clearHomeListener
                // unregisters it in onDestroyView.
                homeWatcher = new HomeKeyListener(getActivity());
                homeWatcher.registerListener(new HomeKeyListener.OnHomeKeyStateListener() {
                    @Override
                    public void onHomeKeyState(Context context) {
                        // The flag keeps repeated Home presses from showing the window again.
                        // guideInfo is the last update cached by updateSuspendWindow; it may still
                        // be null, and updateSuspendWindow ignores null.
                        if (checkSuspendWindow()) {
                            if (!isFloatViewVisible) {
                                isFloatViewVisible = true;
                                showSuspendWindow(context);
                                // 中断处理，需要立即刷新
                                updateSuspendWindow(guideInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    protected void clearHomeListener() {
        if (isAllowSuspend && homeWatcher != null) {
            homeWatcher.unregisterListener();
        }
    }

    /**
     * On API 23 and later the app first needs system-alert-window permission, checked through
     * AuthUtils, and then the "naviHover" setting (default true). Below API 23 only the setting
     * counts.
     */
    public boolean checkHover() {
        boolean isPermitted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            isPermitted = AuthUtils.checkSysAlert(mContext);
            if (isPermitted) {
                isPermitted = SettingManager.getInstance().getBoolean("naviHover", true);
            }
        } else {
            isPermitted = SettingManager.getInstance().getBoolean("naviHover", true);
        }

        return isPermitted;
    }

    /**
     * Returns true only when all three hold: suspension is allowed, checkHover passes, and the map
     * view controller reports that navigation is active.
     */
    protected boolean checkSuspendWindow() {
        boolean result = false;
        if (isAllowSuspend) {
            boolean switchFlag = checkHover();
            if (switchFlag) {
                boolean isNavigateState = mapManager.getMapMediator().getMapViewController().getNavigateState();
                if (isNavigateState) {
                    result = true;
                }

            }
        }
        return result;
    }

    private BusNaviFloatView floatView = null;

    protected void showSuspendWindow(Context context) {
        // Built once with position arguments 0 and 240 and reused afterwards. The click listener
        // is set again on every show.
        if (floatView == null) {
            floatView = new BusNaviFloatView(context, 0, 240);
        }
        floatView.show();
        floatView.setFloatViewClickListener(new BusNaviFloatView.IFloatViewClick() {
            @Override
            public void onFloatViewClick() {
                // A tap hides the window and brings the app task back to the front. onResume then
                // clears isFloatViewVisible.
                floatView.hide();
                SystemUtils.moveTaskToFrontEx(AppGlobal.getBaseApplication());
            }
        });
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideSuspendWindow() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    /**
     * turnType 1 marks a walking segment. In that case the window is hidden rather than updated,
     * so the walking text built by the caller does not reach it.
     */
    protected void updateSuspendWindow(int resId, String leftStation, String nextStation, int turnType) {
        if (floatView != null) {
            if (turnType == 1) {
                floatView.hide();
            } else {
                floatView.update(resId, leftStation, nextStation);
            }
        }
    }

    private QHTransitGuideInfo guideInfo;
    private String leftStation = "";
    private String nextStation = "";

    /**
     * Caches guideInfo even while the window is hidden, so a later Home press can fill the window
     * at once. The two text lines are built by segmentType: 1 for walking and 0 for riding.
     */
    public void updateSuspendWindow(QHTransitGuideInfo guideInfo) {
        if (isAllowSuspend && guideInfo != null) {
            this.guideInfo = guideInfo;
            if (isFloatViewVisible) {
                int turnType = guideInfo.segmentType;
                if (turnType == 1) { // 步行infro
                    leftStation = "步行" + guideInfo.distToAction + "米";
                    // When arrivalName is the literal "目的地", the end POI's name is shown instead.
                    // Otherwise the arrival and the line are joined; for example, arrivalName "A"
                    // and transitName "B" give "到A，乘坐B".
                    nextStation = "到" + (TextUtils.equals(guideInfo.arrivalName, "目的地") ? endPoi.name :
                            (guideInfo.arrivalName + "，乘坐" + guideInfo.transitName));
                    if (TextUtils.equals(guideInfo.arrivalName, "目的地")) {
                        // Hides the window 10 s after a walking update toward the final
                        // destination. Each such update posts another delayed hide.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatView.hide();
                            }
                        }, 10000);
                    }
                    updateSuspendWindow(1, leftStation, nextStation, turnType);
                } else if (turnType == 0) {
                    // With more than one station left to the destination, stationsToAction picks
                    // the text. A value of 1 gives the get-ready line and a larger value gives a
                    // count, for example 3 gives "还有 3 站". A value of 0 or less leaves the
                    // previous strings in place.
                    if (guideInfo.stationsToDestination > 1) {
                        if (guideInfo.stationsToAction == 1) {
                            leftStation = "还有 1 站，请准备下车";
                            nextStation = "下一站：" + guideInfo.nextStation;
                        } else if (guideInfo.stationsToAction > 1) {
                            leftStation = "还有 " + guideInfo.stationsToAction
                                    + " 站";
                            nextStation = "下一站：" + guideInfo.nextStation;
                        }
                    } else if (guideInfo.stationsToDestination == 1) {
                        leftStation = "还有 1 站，请准备下车";
                        nextStation = "下一站：" + guideInfo.nextStation;
                        // Remembers the last stop's name in dest. The later branches and
                        // refreshDialogInfo read it when naming the arrival.
                        dest = guideInfo.nextStation;

                        // Within 80 of the action point on the final stop, the text switches to
                        // "get off now" and the window hides after 8 s.
                        if (guideInfo.distToAction <= 80) {
                            leftStation = "现在下车，注意交通安全";
                            nextStation = "到达：" + dest;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    floatView.hide();
                                }
                            }, 8000);
                        }
                    } else {
                        if (guideInfo.distToAction <= 80) {
                            leftStation = "现在下车，注意交通安全";
                            nextStation = "到达：" + dest;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    floatView.hide();
                                }
                            }, 10000);
                        }
                    }
                    updateSuspendWindow(0, leftStation, nextStation, turnType);
                }
            }
        }
    }

    /**
     * onEventNaviPage starts duration timing only when this is at least 3. The value starts at 3.
     */
    private int sateliteNum = 3;
    /**
     * True once duration timing has started. onEventNaviEnd reports only in that case.
     */
    private boolean is_carnavi = false;
    private long start_time_for_statistics = 0;

    private void onEventNaviPage() {
        if (!is_carnavi) {
            if (sateliteNum >= 3) {
                is_carnavi = true;
                // Wall-clock start of the "duration_busnav" page. onEventNaviEnd subtracts it from
                // the end time to get the elapsed time.
                start_time_for_statistics = System.currentTimeMillis();
                QHStatAgent.onPageStart(getActivity(), "duration_busnav");
            }
        }
    }

    private void onEventNaviEnd() {
        if (is_carnavi) {
            // Elapsed time in whole seconds. For example, a 25-minute session gives 1500000 ms /
            // 1000 = 1500.
            Long dur = System.currentTimeMillis() - start_time_for_statistics;
            dur /= 1000;
            // Anything over 86400 s (one day) is reported as 100.
            if (dur > 3600 * 24) {
                dur = (long) 100;
            }

            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("duration", "" + dur);
            QHStatAgent.onEvent(mContext, "duration_busnav", map);
        }
    }


    public void setQHTransitRoute(QHTransitRoute transitRoute) {
        this.transitRoute = transitRoute;
    }

    /**
     * Called by the mediator's exit dialog hook. It records the tap, cancels any pending EXIT_NAVI
     * and advances the two-step bottom bar through setNaviBottom.
     */
    @Override
    public void onExitDialogShow(String dest) {

        if (null != getActivity() && !getActivity().isFinishing()) {
            QHStatAgent.onEvent(getActivity(), "cl_busnav_endnav");
            secondHandler.removeMessages(EXIT_NAVI);
            setNaviBottom();
        }
    }

    private LinearLayout ll_bus_navi_state;
    private LinearLayout ll_bus_navi_quit;

    /**
     * Two calls less than or equal to 1000 ms apart by elapsedRealtime trigger handleNaviExit; any
     * other call only records the time. For example, a call at t=5000 records the time, and a call
     * at t=5600 gives 600 ≤ 1000, so navigation exits. The bottom bar's cancel timer is reset
     * either way.
     */
    private void exitNavi() {
        if (SystemClock.elapsedRealtime() - lastBackTime <= 1000) {
            handleNaviExit();
        } else {
            lastBackTime = SystemClock.elapsedRealtime();
        }
        busNaviBottomBarController.resetCancelTimmer();
    }

    /**
     * Toggles between the state row and the quit row; onCreateView starts with exactly one of them
     * visible. The first press shows the quit row and arms exitNavi. The second press calls
     * exitNavi, which exits if it comes within a second, and then restores the state row with a
     * fade-in.
     */
    public void setNaviBottom() {
        if (null != ll_bus_navi_quit && ll_bus_navi_quit.getVisibility() == View.VISIBLE) {//显示退出
            exitNavi();
            if (null != busNaviBottomBarController.getNaviClose()) {
                busNaviBottomBarController.getNaviClose().clearAnimation();
            }
            ll_bus_navi_state.setVisibility(View.VISIBLE);
            setAlphaAnim(ll_bus_navi_state);
            ll_bus_navi_quit.setVisibility(View.GONE);
        } else {
            if (null != ll_bus_navi_state && ll_bus_navi_state.getVisibility() == View.VISIBLE) {
                // Zeroing the timestamp makes this first exitNavi call only record the time.
                // elapsedRealtime minus 0 is above 1000 ms unless the device booted less than a
                // second ago.
                lastBackTime = 0;
                exitNavi();
                ll_bus_navi_state.clearAnimation();
                ll_bus_navi_state.setVisibility(View.GONE);
                ll_bus_navi_quit.setVisibility(View.VISIBLE);
                Animation naviAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.navi_bottom_left_in);
                if (null != busNaviBottomBarController.getNaviClose()) {
                    busNaviBottomBarController.getNaviClose().setAnimation(naviAnim);
                }
                // Starts the bottom bar's timer for the quit row. exitNavi resets it on every tap.
                busNaviBottomBarController.initCancelTimmer();
            }
        }
    }

    /**
     * Fades the view from transparent to opaque over 300 ms. fillAfter keeps it opaque once the
     * animation ends.
     */
    public void setAlphaAnim(View tv) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
        alphaAnimation.setDuration(300);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true); // 保持动画结束时的状态
        animationSet.setFillBefore(false);
        animationSet.setStartOffset(0);
        animationSet.setRepeatCount(1);
        tv.startAnimation(animationSet);
    }

    /**
     * The source tag is kept in the arguments Bundle, and exitBusNavi reads it back to choose
     * where to return.
     */
    public static BusNaviFragment newInstance(String fromTag) {
        BusNaviFragment f = new BusNaviFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    /**
     * Only fromTag goes into the arguments. The route is stored in an instance field through
     * setQHTransitRoute.
     */
    public static BusNaviFragment newInstance(String fromTag, QHTransitRoute transitRoute) {
        BusNaviFragment f = new BusNaviFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        f.setQHTransitRoute(transitRoute);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait and registers this fragment for the mediator's bus exit
        // dialog callbacks.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mapManager.getMapMediator().setOnBusNaviExitDialogListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        frameLayout = new FrameLayout(getActivity());
        // The host activity must implement MapAudioMgrContainer, because its audio manager is
        // reached through this cast.
        mapAudioManager = ((MapAudioMgrContainer)getActivity()).getMapAudioManager();
        mapMediator = mapManager.getMapMediator();
        mapMediator.setNavigationViewHide(false);
        mapMediator.getMapViewController().setAudioManager(mapAudioManager.getAudioManager());

        getArguments().getString("fromTag");

        // Inflated without attaching and then added to frameLayout, which is the returned view.
        // getView() is therefore frameLayout, and its child 0 is this layout, which
        // showBottomPopHint and showTrackMoniHint cast to RelativeLayout.
        View root = inflater.inflate(R.layout.fragment_navigate_bus, frameLayout, false);

        LinearLayout bottomBar = root.findViewById(R.id.ll_bus_bottombar);
        // The bottom-bar controller gets the mediator, its divider, its main view and the map
        // manager. It is then registered with the mediator so other controllers can reach it.
        busNaviBottomBarController = new BusNaviBottomBarController();
        frameLayout.addView(root);
        busNaviBottomBarController.setSoundOn(true);
        busNaviBottomBarController.setMediator(mapMediator);
        View divider1 = root.findViewById(R.id.bottombardivider1);
        busNaviBottomBarController.setDivider1(divider1);
        busNaviBottomBarController.setMainView(bottomBar);
        busNaviBottomBarController.setMapManager(mapManager);
        mapMediator.setBusNaviBottomBar(busNaviBottomBarController);

        ll_bus_navi_state = (LinearLayout) root.findViewById(R.id.ll_bus_navi_state);
        // State row shown and quit row hidden. setNaviBottom decides which step it is on from
        // these visibilities.
        if (null != ll_bus_navi_state) {
            ll_bus_navi_state.setVisibility(View.VISIBLE);
        }

        ll_bus_navi_quit = (LinearLayout) root.findViewById(R.id.ll_bus_navi_quit);
        if (null != ll_bus_navi_quit) {
            ll_bus_navi_quit.setVisibility(View.GONE);
        }

        LinearLayout zoom = root.findViewById(R.id.zoom_tool);
        zoomController = new ZoomController();
        zoomController.setMediator(mapMediator);
        zoomController.setMainView(zoom);
        zoomController.setNavigate(true);
        mapMediator.setZoom(zoomController);

        ImageView traffic = root.findViewById(R.id.traffic);
        NavigateTrafficController trafficController = new NavigateTrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setNavigateTrafficController(trafficController);

        ImageView locationMode = root.findViewById(R.id.location);
        locationController = new LocationController();
        locationController.setNavigate(true);
        locationController.setMediator(mapMediator);
        locationController.setMainView(locationMode);
        mapMediator.setLocationController(locationController);

        // The guide-info controller is registered with the mediator before its main view is set.
        // The ruler listener later reaches it through mapMediator.getBusGuideInfoController().
        busGuideInfoViewController = new BusGuideInfoViewController();
        mapMediator.setBusGuideInfoViewController(busGuideInfoViewController);
        RelativeLayout guideInfoView = (RelativeLayout) root.findViewById(R.id.rl_guideinfo_bus);
        busGuideInfoViewController.setMediator(mapMediator);
        busGuideInfoViewController.setMainView(guideInfoView);
        // 设置语音隐藏和显示
        if (mapAudioManager.isVolumeLow()) {
            // The same volume-flag and voice-hint sequence runs again in onVolumeChanged, and the
            // hint part runs again in populateViewForOrientationPortrait.
            mapAudioManager.setHasJustVolume(false);
        } else {
            mapAudioManager.setHasJustVolume(true);
        }
        if (mapAudioManager.isBarVolumeLow()) {
            busGuideInfoViewController.showVoiceHintOff();
        } else {
            busGuideInfoViewController.showVoiceHintOn();
        }

        // The clock shows a value right away. The battery views are filled by BatteryInfoReceiver;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registration delivers the current state
        // at once.
        mBatteryView = root.findViewById(R.id.battery);
        mTimeView = root.findViewById(R.id.tv_navi_time);
        mTime = DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
        mTimeView.setText(mTime);
        tv_battery_per = root.findViewById(R.id.tv_battery_per);
        iv_battery_charging = root.findViewById(R.id.iv_battery_charging);

        // Both receivers are unregistered in onDestroyView. populateViewForOrientationPortrait
        // registers new instances into the same fields.
        registerTimeReceiver();
        registerBatteryReceiver();

        if (null != NavigationActivity.dotUtils) {
            NavigationActivity.dotUtils.markStartNavi();
        }
        // Flat view, normal location mode and day style are set before the route is drawn.
        mapMediator.enable3D(false);
        mapMediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
        mapMediator.getMapCtrl().changeStyle("normal", "day");
        // Must run before setEndPoi on the next line, because initBusNaviLine is what assigns
        // endPoi.
        initBusNaviLine(transitRoute);
        busGuideInfoViewController.setEndPoi(endPoi);
        // Collects the pass stations of every ride in the route and adds one marker per station.
        initBusPassStation(transitRoute);
        for (QHTransitStation transitStation : passStation) {
            mapMediator.getMapViewController().addPassStationMarker(transitStation);
        }
        //start bus navi
        mapManager.getMapMediator().startBusNaiv(transitRoute);
        // Sends the mediator its hide-icon order. onDestroyView reverses it with stopHideIcon.
        mapMediator.sendHideIconOrder();

        compassAnchor = root.findViewById(R.id.compass_anchor);
        onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

            }
        };
        compassAnchor.addOnLayoutChangeListener(onLayoutChangeListener);
        rulerAnchor = root.findViewById(R.id.ruler_anchor);
        onRulerAnchorLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Runs only when the anchor's top-left corner moved. A change in size alone does
                // not trigger it.
                if (left != oldLeft || top != oldTop) {
                    // Waits 300 ms after an orientation change so the rebuilt layout can settle
                    // before measuring, and otherwise posts with no delay.
                    int i = hasOrientationChanged ? 300 : 0;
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
                                LogUtils.d("navi ruler onchange" + " l_v0:" + location_v[0] + " l_r0:" +
                                        location_root[0] + " l_v1:" + location_v[1] + " l_r1:" + location_root[1] + "" +
                                        " h:" + v.getHeight());
                                // Passes the ruler its left offset from the map view and its
                                // distance from the map bottom. For example, with the map at
                                // screen y 0 and height 1920, and the anchor at y 1700 with height
                                // 40, the distance is 1920 − (1700 − 0 + 40) = 180.
                                mapMediator.getBusGuideInfoController().updateRuler(
                                        location_v[0] - location_root[0],
                                        rootView.getHeight() - (location_v[1] - location_root[1] + v.getHeight()));
                            } catch (NullPointerException e) {
                                // 底层销毁了方法
                            }
                        }
                    }, i);
                }
            }
        };
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);

        // 导航中隐藏底部的虚拟按键，但是前提是这个虚拟按键和底部的bar不全部重叠，即bar在按键外
        if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT < 21) {
            // Only on API 14 to 20, the navigation keys are hidden when the screen is more than
            // DisplayUtils.toPixel(30) taller than the map. For example, screen 1920, map 1800 and
            // toPixel(30) = 90 give 120 > 90, so the keys are hidden.
            int mapHeight = getMapViewHeight();
            int screenHeight = DisplayUtils.screenHeight();
            int diff = DisplayUtils.toPixel(30);
            if (screenHeight - mapHeight > diff) {
                root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Each of these registrations has a matching unregister in onDestroyView, and the volume
        // listener is reset to null there.
        mapMediator.getMapViewController().registOnArrivedDest(this);
        mapMediator.getMapViewController().registOnMapClickListener(this);
        mapMediator.getMapViewController().registOnMapScrollListener(this);
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        mapMediator.getMapViewController().registOnGpsSateLiteChangedListener(this);
        mapAudioManager.setOnVolumeChangeListener(this);
        initHomeListener();
        // From API 23 coarse location is requested at run time. onRequestPermissionsResult handles
        // the answer under MY_PERMISSIONS_REQUEST_LOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        ImmersionBar.with(this)
                .statusBarColorInt(getResources().getColor(R.color.transparent))
                .init();
        // After 10 s the floating-window permission prompt is shown through
        // BusNaviFloatView.applyOp, provided the stored flag is still false. The flag is then set,
        // so later sessions skip the prompt. The activity check covers a fragment detached during
        // the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                boolean is_show = getPermmissionPrfs();
                if (!is_show) {
                    BusNaviFloatView.applyOp(getActivity());
                    setPermmissionPrefs(true);
                }
            }
        }, 10000);

        if (getActivity() != null) {
            // Keeps the screen on and goes fullscreen. onDestroyView and showBusNaviDlg clear
            // keep-screen-on, and onDestroy clears the fullscreen bit.
            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(lp);
        }
        if (getActivity() != null) {
            QHStatAgent.onEvent(getActivity(), "sh_busnav");
        }
        // Starts duration timing, which onEventNaviEnd closes in onDestroyView.
        onEventNaviPage();

        // Foreground service that runs for the whole session. onDestroyView stops it.
        SystemUtils.startForegroundService(getActivity());

        return frameLayout;
    }

    private boolean getPermmissionPrfs() {
        return SpUtils.getBoolean(IS_SHOW_BUS_SPFS, IS_SHOW_BUS_KEY, false);
    }

    private void setPermmissionPrefs(boolean is_show) {
        SpUtils.setBoolean(IS_SHOW_BUS_SPFS, IS_SHOW_BUS_KEY, is_show);
    }

    /**
     * Maps the "navivoicecontent" setting: 0 gives the detailed prompt and 1 the simple one. For
     * 2, "choiceflag" picks the mode (1 detailed, 2 simple) and the setting is rewritten to 0 or
     * 1. For other choiceflag values the prompt mode is left unchanged. setSoundOn(true) stores
     * true under "quiet".
     */
    private void initVoice() {
        setSoundOn(true);
        int speakRole = mapMediator.getSpeakRole();
        int voice_content = SettingManager.getInstance().getInt("navivoicecontent", 0);

        if (voice_content == 0) {
            mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeDetail);
        } else if (voice_content == 1) {
            mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeSimple);
        } else if (voice_content == 2) {
            if (SettingManager.getInstance().getInt("choiceflag", 0) == 1) {
                mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeDetail);
                SettingManager.getInstance().putInt("navivoicecontent", 0);
            } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 2) {
                mapMediator.getMapViewController().setGuidePromptMode(QHNavi.kPromptModeSimple);
                SettingManager.getInstance().putInt("navivoicecontent", 1);
            }
        }
        mapMediator.enableVoicePrompt(true, speakRole);
    }

    /**
     * Filled by initBusPassStation and read once by onCreateView to add markers. Entries are only
     * appended, never cleared.
     */
    private List<QHTransitStation> passStation = new ArrayList<QHTransitStation>();

    /**
     * Flattens, in route order, the pass stations of every transit item in every segment, so a
     * segment with two alternative items adds both items' stations.
     */
    private void initBusPassStation(QHTransitRoute transitRoute) {
        List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
        int i = 0;
        while (i < segmentList.size()) {
            QHTransitSegment transitSegment = segmentList.get(i);
            List<QHTransitSegment.QHTransitItem> transit = transitSegment.getTransit();
            for (QHTransitSegment.QHTransitItem transitItem : transit) {
                List<QHTransitStation> passStations = transitItem.getPassStations();
                for (QHTransitStation transitStation : passStations) {
                    passStation.add(transitStation);
                }
            }
            i++;
        }
    }

    private SearchResult.PoiInfo startPoi;
    private SearchResult.PoiInfo endPoi;

    /**
     * Picks the start and end POIs from RoutineResultFragment when it is present, otherwise from
     * RoutineFragment. It then builds the overlay list in route order and hands it, with the end
     * POI, to addBusNaviRoutine.
     */
    private void initBusNaviLine(QHTransitRoute transitRoute) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        RoutineResultFragment routineResultFragment = (RoutineResultFragment) fm.findFragmentByTag("RoutineResultFragment");
        RoutineFragment routineFragment = (RoutineFragment) fm.findFragmentByTag("RoutineFragment");
        // One of the two route fragments must be present in the support fragment manager, because
        // RoutineFragment is read here without a null check.
        if (routineResultFragment == null) {
            startPoi = routineFragment.start_poi;
            endPoi = routineFragment.end_poi;
        } else {
            startPoi = routineResultFragment.start_poi;
            endPoi = routineResultFragment.end_poi;
        }

        if (null != routineFragment || null != routineResultFragment) {
            // The capacity is only a hint. The list ends up with two endpoint entries, one closing
            // entry, and per segment an optional walk entry, an optional ride entry and one entry
            // per driving sub-segment.
            ArrayList<FenduanInfo> fenduanInfos = new ArrayList<FenduanInfo>(transitRoute.getSegmentList().size() * 2);
            FenduanInfo fenduanInfo_start = new FenduanInfo();
            fenduanInfo_start.description = new SpannableStringBuilder(startPoi.name);
            LinkedList<LatLng> latLngs_start = new LinkedList<LatLng>();
            // The POI's y goes where onConfirm puts latitude, and x where it puts longitude. type
            // 1 marks the start entry; transitType −1 marks entries that are not a travel leg.
            latLngs_start.add(new LatLng(startPoi.y, startPoi.x));
            fenduanInfo_start.latLngs = latLngs_start;
            fenduanInfo_start.type = 1;
            fenduanInfo_start.transitType = -1;
            fenduanInfos.add(fenduanInfo_start);

            List<QHTransitSegment> segmentList = transitRoute.getSegmentList();

            int i = 0;
            while (i < segmentList.size()) {
                QHTransitSegment transitSegment = segmentList.get(i);
                QHTransitSegment.QHWalkItem walkItem = transitSegment.getWalk();
                List<QHTransitSegment.QHTransitItem> transit = transitSegment.getTransit();

                // Walk legs whose route distance is not above 1 are skipped. Otherwise every walk
                // sub-segment's polyline is joined into one list with transitType 0.
                if (null != walkItem && walkItem.getWalkRoute() != null && walkItem.getWalkRoute().getDistance() > 1) {
                    QHWalkRoute walkRoute = walkItem.getWalkRoute();
                    LinkedList<LatLng> latLngs_walk = new LinkedList<LatLng>();
                    List<QHWalkSegment> walkSegments = walkRoute.getSegmentList();
                    for (QHWalkSegment walkSegment : walkSegments) {
                        latLngs_walk.addAll(walkSegment.getPolyline());
                    }
                    FenduanInfo fenduanInfo_middle = new FenduanInfo();
                    fenduanInfo_middle.latLngs = latLngs_walk;
                    fenduanInfo_middle.transitType = 0;
                    fenduanInfos.add(fenduanInfo_middle);
                }

                if (null != transit && transit.size() != 0) {
                    // Only the first transit item of a segment supplies the polyline and departure
                    // station name here, while initBusPassStation reads every item. The item's
                    // transit type is mapped through MapUtil.getTransitType.
                    QHTransitSegment.QHTransitItem transitItemFirst = transit.get(0);
                    String startDeparture = transitItemFirst.getDepartureStation().getStationName();
                    LinkedList<LatLng> latLngs_bus = new LinkedList<LatLng>();
                    latLngs_bus.addAll(transitItemFirst.getPolyline());
                    FenduanInfo fenduanInfo_middle = new FenduanInfo();
                    fenduanInfo_middle.stationName = startDeparture;
                    fenduanInfo_middle.latLngs = latLngs_bus;
                    fenduanInfo_middle.transitType = MapUtil.getTransitType(transitItemFirst.getTransitType());
                    fenduanInfos.add(fenduanInfo_middle);
                }
                QHTransitSegment.QHDrivingItem drivingItem = transitSegment.getDrivingItem();

                if (null != drivingItem) {
                    QHDrivingRoute drivingRoute = drivingItem.getDrivingRoute();
                    if (drivingRoute != null) {
                        List<QHDrivingSegment> drivingSegments = drivingRoute.getSegmentList();
                        // Each driving sub-segment becomes its own entry with transitType 5. The
                        // polyline list is shared as returned, not copied.
                        for (QHDrivingSegment drivingSegment : drivingSegments) {
                            FenduanInfo fenduanInfo_middle = new FenduanInfo();
                            fenduanInfo_middle.latLngs = drivingSegment.getPolyline();
                            fenduanInfo_middle.transitType = 5;
                            fenduanInfos.add(fenduanInfo_middle);
                        }
                    }
                }
                i++;
            }

            // The end entry is type 2 at the end POI, labelled with its name.
            FenduanInfo fenduanInfo_end = new FenduanInfo();
            fenduanInfo_end.description = new SpannableStringBuilder(endPoi.name);
            LinkedList<LatLng> latLngs_end = new LinkedList<LatLng>();
            latLngs_end.add(new LatLng(endPoi.y, endPoi.x));
            fenduanInfo_end.latLngs = latLngs_end;
            fenduanInfo_end.type = 2;
            fenduanInfo_end.transitType = -1;
            fenduanInfos.add(fenduanInfo_end);

            // Closing entry with type 3 and no coordinates, always last in the list.
            FenduanInfo all = new FenduanInfo();
            all.type = 3;
            all.transitType = -1;
            fenduanInfos.add(all);
            mapManager.getMapMediator().addBusNaviRoutine(fenduanInfos, endPoi);
        }
    }

    /**
     * Carries the mediator, the newly inflated view and a new bottom-bar controller into
     * initViewControllersAfterConfigureChanges, which clears the mediator and view fields after
     * reading them.
     */
    public static class BusControllerInfo {
        MapMediator mapMediator;
        View view;
        BusNaviBottomBarController bottomBarController;
    }

    /**
     * elapsedRealtime in milliseconds of the last tap that exitNavi recorded. setNaviBottom zeroes
     * it before arming.
     */
    private long lastBackTime;

    /**
     * ACTION_TIME_TICK arrives once a minute. Each arrival reformats the clock and redraws the
     * label.
     */
    private class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTime = DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
            updateTime();
        }
    }

    private void registerTimeReceiver() {
        mTimeReceiver = new TimeReceiver();
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Registered on the fragment's context. unregisterTimeReceiver catches the exception
        // thrown when the receiver is not registered.
        getContext().registerReceiver(mTimeReceiver, timeFilter);
    }

    private void unregisterTimeReceiver() {
        if (mTimeReceiver != null) {
            try {
                getContext().unregisterReceiver(mTimeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "level" and "scale" (defaults 0 and 100) to compute the percentage. A status of
     * charging or full counts as charging.
     */
    private class BatteryInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int level = intent.getExtras().getInt("level", 0);
            int scale = intent.getExtras().getInt("scale", 100);
            // The multiply happens in int and the divide in float. For example, level 37 with
            // scale 100 gives 37.0, and level 1 with scale 3 gives 33.333…
            mBatterPercent = (float) (level * 100) / scale;
            int status = intent.getIntExtra("status", -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            updateBattery(isCharging);

        }
    }

    private void registerBatteryReceiver() {
        mBatteryInfoReceiver = new BatteryInfoReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(mBatteryInfoReceiver, filter);
    }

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
     * The label shows the truncated percentage, so 89.6 shows as "89%". Charging gives a green
     * fill with the charging icon; otherwise the fill is the dark text colour and the icon is
     * hidden. Colours and percentage are set before the redraw is posted.
     */
    public void updateBattery(boolean isCharging) {
        if (null != tv_battery_per) {
            tv_battery_per.setText((int) mBatterPercent + "%");
        }

        if (null != mBatteryView && getActivity() != null) {
            mBatteryView.setBatteryPercent(mBatterPercent);
            if (isCharging) {
                mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.map_color_green));
                mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                if (mBatteryView != null && getActivity() != null) {
                    mBatteryView.postInvalidate();
                }
                iv_battery_charging.setVisibility(View.VISIBLE);
            } else {
                iv_battery_charging.setVisibility(View.GONE);
                mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.card_text_333));
                mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
            }

            if (mBatteryView != null && getActivity() != null) {
                mBatteryView.postInvalidate();
            }
        }
    }

    /**
     * Safe before the view exists; it does nothing while mTimeView is null.
     */
    public void updateTime() {
        if (mTimeView != null) {
            mTimeView.setText(mTime);
        }
    }

    private Handler refreshPosition = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ID_REFRESH_POSITION) {
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                new LatLng(myPoi.y, myPoi.x);
            }
        }

    };

    /**
     * Name of the last stop, written by updateSuspendWindow and refreshDialogInfo. The dialog text
     * falls back between this and endPoi.name when one of them is empty.
     */
    private String dest = "";

    /**
     * Stores the argument under the "quiet" setting key.
     */
    public void setSoundOn(boolean isSoundOn) {
        SettingManager.getInstance().putBoolean("quiet", isSoundOn);
    }

    /**
     * Message code for oriHandler. onConfigurationChanged posts it and onNaviFinishState removes
     * any pending copy.
     */
    private final int PORTRAIT = 2;
    private Handler oriHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PORTRAIT) {
                onPortrait();
            }
        }
    };

    // 设置夜间模式
    public void initNightMode() {
        // Skipped for walking navigation. For other modes "light" and "night" each post code 1 to
        // secondHandler, with obj false or true; "auto" or any other value posts nothing.
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        if (travelMode != QHNavi.kTravelByWalking) {
            String nightMode = SettingManager.getInstance().getString("nightmode", "auto");

            if ("light".equals(nightMode)) {

                Message message = Message.obtain();
                message.what = 1;
                message.obj = false;
                secondHandler.sendMessage(message);
            } else if ("night".equals(nightMode)) { // 手动设置夜间模式（夜）
                Message message = Message.obtain();
                message.what = 1;
                message.obj = true;
                secondHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created only when the "naviHover" switch is on, so it stays null otherwise. Every user
     * checks it for null.
     */
    private HomeKeyListener homeWatcher = null;

    /**
     * Returning to the app hides the floating window. A new GpsController is created and
     * registered with the mediator on every resume, then asked to open GPS settings with false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != homeWatcher) {
            homeWatcher.switchReceiver(true);
        }
        if (isFloatViewVisible) {
            isFloatViewVisible = false;
            hideSuspendWindow();
        }

        GpsController gpsController = new GpsController();
        gpsController.setMediator(mapManager.getMapMediator());
        mapManager.getMapMediator().setGpsController(gpsController);
        gpsController.openGPSSettings(false);
    }

    /**
     * Pauses the Home-key receiver and drops any pending weak-GPS hint.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != homeWatcher) {
            homeWatcher.switchReceiver(false);
        }

        secondHandler.removeMessages(GPS_HINT);
    }

    /**
     * Reports the exit together with the simulation flag and stops guidance at once through
     * preAutualExit. The screen itself is left 500 ms later through exitBusNavi.
     */
    public void handleNaviExit() {
        boolean isSimu = TestValue.getInstance().isSimu();
        if (null != NavigationActivity.dotUtils) {
            NavigationActivity.dotUtils.onExitNaviClick(isSimu);
        }
        preAutualExit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitBusNavi();
            }
        }, 500);
    }

    /**
     * Hides the floating window, stops bus guidance through the mediator, cancels a pending
     * portrait rebuild and drops the GPS hint. handleNaviExit and onDestroyView both call it.
     */
    private void preAutualExit() {
        if (isFloatViewVisible) {
            isFloatViewVisible = false;
            hideSuspendWindow();
        }
        if (null != mapManager && null != mapManager.getMapMediator()) {
            mapManager.getMapMediator().onStopBusNavigation();
        }
        onNaviFinishState();
        secondHandler.removeMessages(GPS_HINT);
    }

    /**
     * Fills the shared dialog from guideInfo, then vibrates. There are three cases: more than one
     * station to the destination; one or none; and no guideInfo, meaning arrival. busNaviDlg must
     * already exist, which showBusNaviDlg ensures.
     */
    private void refreshDialogInfo(QHTransitGuideInfo guideInfo) {
        if (null != guideInfo && guideInfo.stationsToDestination > 1) {
            if (guideInfo.stationsToAction == 1) {
                busNaviDlg.setNoticeHint("还有 1 站，请准备下车");
                busNaviDlg.setNoticeContent("下一站：" + guideInfo.nextStation);
            } else if (guideInfo.stationsToAction > 1) {
                // For example, stationsToAction 3 gives "还有 3 站，请准备下车". A value below 1 leaves the
                // previous hint.
                busNaviDlg.setNoticeHint("还有 " + guideInfo.stationsToAction
                        + " 站，请准备下车");
                busNaviDlg.setNoticeContent("下一站：" + guideInfo.nextStation);
            }

            busNaviDlg.setOkBtnContent("好的");
            busNaviDlg.setCanceledOnTouchOutside(true);

            // The texts are written first; an empty nextStation then dismisses the dialog.
            if (TextUtils.isEmpty(guideInfo.nextStation)) {
                busNaviDlg.dismiss();
            }

        } else if (null != guideInfo && guideInfo.stationsToDestination <= 1) {
            dest = guideInfo.nextStation;
            busNaviDlg.setCanceledOnTouchOutside(true);
            // Within 60 of the action point, on a riding segment of a route with at least two
            // stations in total, the "get off now" text is shown. The arrival is named from dest,
            // or from endPoi.name when dest is empty; if both are empty the dialog is dismissed.
            if (guideInfo.distToAction <= 60 && guideInfo.segmentType == 0 &&
                    mapManager.getMapMediator().getBusGuideInfoController().getBusAllStationsNum() >= 2) {
                busNaviDlg.setNoticeHint("现在下车，注意交通安全");
                busNaviDlg.setNoticeContent("到达：" + (TextUtils.isEmpty(dest) ? endPoi.name : dest));
                busNaviDlg.setOkBtnContent("好的");
                if (TextUtils.isEmpty(dest) && TextUtils.isEmpty(endPoi.name)) {
                    busNaviDlg.dismiss();
                }
            } else if (guideInfo.segmentType == 0 &&
                    mapManager.getMapMediator().getBusGuideInfoController().getBusAllStationsNum() >= 2) {
                busNaviDlg.setNoticeHint("还有 1 站，请准备下车");
                busNaviDlg.setNoticeContent("下一站：" + guideInfo.nextStation);
                busNaviDlg.setOkBtnContent("好的");
                if (TextUtils.isEmpty(guideInfo.nextStation)) {
                    busNaviDlg.dismiss();
                }
            } else if (null != guideInfo) {
                if (TextUtils.isEmpty(guideInfo.nextStation)) {
                    busNaviDlg.dismiss();
                }
                busNaviDlg.setNoticeHint("请准备下车");
                busNaviDlg.setNoticeContent("即将到达：" + guideInfo.nextStation);
                busNaviDlg.setOkBtnContent("好的");
            }
        } else if (null == guideInfo) {
            LogUtils.d("Transit2", " null == guideInfo " + (null == guideInfo));
            // With no guideInfo the arrival is final. The button reads "结束导航", which is the text
            // that both dialog listeners check before leaving navigation, and touches outside no
            // longer cancel.
            busNaviDlg.setNoticeHint("注意交通安全");
            busNaviDlg.setNoticeContent("到达：" + (TextUtils.isEmpty(endPoi.name) ? dest : endPoi.name));
            busNaviDlg.setOkBtnContent("结束导航");
            busNaviDlg.setCanceledOnTouchOutside(false);
        }

        // Vibrates on every refresh, whichever case was taken.
        vibrite();

        if (null != guideInfo) {
            LogUtils.d("Transit", " dest :" + dest);
            LogUtils.d("Transit", "下一站距离 :" + guideInfo.distToAction);
            LogUtils.d("Transit", "下一站 :" + guideInfo.nextStation);
            LogUtils.d("Transit", "还有 :" + guideInfo.stationsToAction + " 站");
            LogUtils.d("Transit", " 还有几站到目的地 :" + guideInfo.stationsToDestination);
        }
    }

    public void showBusNaviDlg(final QHTransitGuideInfo guideInfo) {
        // Clears keep-screen-on before showing. The dialog is created once and shown if hidden; in
        // both cases refreshDialogInfo runs after show.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (busNaviDlg == null) {
                busNaviDlg = new BusNaviDialog(getActivity());
            }
            if (null != busNaviDlg && !busNaviDlg.isShowing()) {
                busNaviDlg.show();
                refreshDialogInfo(guideInfo);
            } else if (null != busNaviDlg && busNaviDlg.isShowing()) {
                refreshDialogInfo(guideInfo);
            }

            // The listeners are installed again on each call. Both dismiss the dialog, and they
            // leave navigation only when the button text is "结束导航", which refreshDialogInfo sets
            // only for a null guideInfo.
            busNaviDlg.setOnBackListener(new BusNaviDialog.OnBackListener() {
                @Override
                public void onBack() {
                    if (null != busNaviDlg) {
                        busNaviDlg.dismiss();
                    }
                    if (null != busNaviDlg && TextUtils.equals(busNaviDlg.getOkBtnContent(), "结束导航")) {
                        exitBusNavi();
                    }
                }
            });
            busNaviDlg.setOnEndNaviListener(new BusNaviDialog.OnEndNaviListener() {
                @Override
                public void onEndNavi() {
                    if (null != busNaviDlg) {
                        busNaviDlg.dismiss();
                    }
                    if (null != busNaviDlg && TextUtils.equals(busNaviDlg.getOkBtnContent(), "结束导航")) {
                        exitBusNavi();
                    }
                }
            });
        }
        // Portrait is requested again after every dialog update, whether or not the dialog was
        // shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * 震动
     */
    private void vibrite() {
        Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 250, 100, 250};   // 停止 开启 停止 开启
        // The pattern lasts 700 ms in total (100+250+100+250). A repeat index of −1 plays it once.
        mVibrator.vibrate(pattern, -1);
    }

    /**
     * Cancels a pending portrait rebuild so none runs after navigation has stopped.
     */
    private void onNaviFinishState() {
        oriHandler.removeMessages(PORTRAIT);
    }

    private void exitBusNavi() {

        if (null != mapManager) {
            // Centres the camera offset again at 0.5, 0.5 before leaving.
            mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        }

        String fromTag = getArguments().getString("fromTag");

        // If the mediator reports isHasYawn, the route is cleared, location follows the user, and
        // the screen returns to the map.
        if (mapManager.getMapMediator().isHasYawn()) {
            mapManager.getMapMediator().enable3D(false);
            mapManager.getMapMediator().clearRoutine();
            mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
            maybeBackToMapFragment();
        } else if ("RoutineResultFragment".equals(fromTag)
                || "DetailFragment4Car".equals(fromTag)
                || "DetailFragment4Walk".equals(fromTag)) {
            if (null != mapManager) {

                // From the route or detail screens, the route view is restored and the screen
                // returns to the tag from getRealBackTag. This happens only with no history click,
                // a restorable route, and no arrival; otherwise the route is cleared as in the
                // first case.
                if (!mapManager.getMapMediator().isHasHistoryClick()
                        && mapManager.getMapMediator().getMapViewController().canRestoreRoutineRoutine()
                        && !mapManager.getMapMediator().hasArrived()) {
                    mapManager.getMapMediator().restoreRoutineVisible();
                    mapManager.back2Tag(getRealBackTag());
                } else {
                    mapManager.getMapMediator().enable3D(false);
                    mapManager.getMapMediator().clearRoutine();
                    mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
                    maybeBackToMapFragment();
                }
            }
        } else if (null != fromTag && null != mapManager) {
            // Any other non-null source tag tells MapFragment it is coming back from this screen,
            // clears the route and goes back. A null fromTag leaves only the camera reset.
            MapFragment mapFragment = (MapFragment) mapManager.getMapMediator()
                    .getHostActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("MapFragment");
            mapFragment.setGo2FragmentTag(BusNaviFragment.Tag);
            mapManager.getMapMediator().clearRoutine();
            mapManager.back2Tag(getRealBackTag());
        }
    }

    private void maybeBackToMapFragment() {
        // For one specific channel_en value the whole activity is finished; every other channel
        // pops back to MapFragment.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            getActivity().finish();
        } else {
            mapManager.back2Tag("MapFragment");
        }
    }

    /**
     * Scans the back stack downward from the entry just below the top. It returns the entry
     * directly beneath the first "NaviProtocolFragment" it finds, and "MapFragment" when there is
     * none. For example, with [MapFragment, RoutineResultFragment, NaviProtocolFragment, top], the
     * scan starts at index 2, matches, and returns index 1, "RoutineResultFragment".
     */
    private String getRealBackTag() {
        FragmentManager supportFragmentManager = mapManager.getMapMediator().getSupportFragmentManager();
        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        for (int i = backStackEntryCount - 2; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(i);
            if (null != entry && entry.getName().equals("NaviProtocolFragment")) {
                FragmentManager.BackStackEntry backStackEntryAt = supportFragmentManager.getBackStackEntryAt(i - 1);
                return backStackEntryAt.getName();
            }
        }
        return "MapFragment";
    }

    @Override
    public void onBackKey() {
        // With the arrival dialog up, back closes it and leaves at once. Otherwise the mediator
        // shows its exit prompt with an empty destination, which reaches onExitDialogShow.
        if (null != busNaviDlg && busNaviDlg.isShowing()) {
            busNaviDlg.dismiss();
            exitBusNavi();
        } else {
            MapMediator mapMediator = mapManager.getMapMediator();
            if (mapMediator != null) {
                mapMediator.showBusNaviExit("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the duration timing and stops the foreground service started in onCreateView.
        onEventNaviEnd();

        SystemUtils.stopForegroundService(getActivity());

        MapMediator mapMediator = mapManager.getMapMediator();
        // Restores the map's normal navigation views and icons and centres the camera offset
        // again.
        mapMediator.setNavigationViewHide(true);
        mapMediator.stopHideIcon();
        mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        if (null != NavigationActivity.dotUtils) {
            NavigationActivity.dotUtils.markStopNavigate();
        }

        if (compassAnchor != null) {
            compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
        if (rulerAnchor != null) {
            rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        }

        // Undoes the map listener registrations from onCreateView, ends the navigate state and
        // removes the markers for pass stations and next stations.
        mapMediator.getMapViewController().unregistOnArrivedDest(this);
        mapMediator.getMapViewController().unregistOnMapClickListener(this);
        mapMediator.getMapViewController().unregistOnMapScrollListener(this);
        mapMediator.getMapViewController().unregistOnGpsSateLiteChangedListener(this);
        mapMediator.getMapViewController().setNavigateState(false);
        mapMediator.getMapViewController().hideBusPassStationMarkers();
        mapMediator.getMapViewController().hideNextStationMarkers();
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        mapManager.getMapMediator().getMapViewController().switchOffLocMarkerToWalk();
        // Hides the floating window, unregisters the Home listener, drops the GPS hint and
        // detaches the volume listener.
        hideSuspendWindow();
        clearHomeListener();
        secondHandler.removeMessages(GPS_HINT);
        mapAudioManager.setOnVolumeChangeListener(null);
        // Keep-screen-on is cleared here. The fullscreen bit is cleared in onDestroy.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tearing down the view also stops navigation; leaving the screen is already under way.
        preAutualExit();

        // Unregisters the last receivers registered into these fields.
        unregisterBatteryReceiver();
        unregisterTimeReceiver();
    }

    public void setMyPoi() {
        if (null != refreshPosition) {
            refreshPosition.sendEmptyMessage(ID_REFRESH_POSITION);
        }
    }

    @Override
    public void onDestroy() {
        // Stops general navigation and releases the static dialog, then detaches this screen's
        // controllers from the mediator.
        super.onDestroy();
        MapMediator mapMediator = mapManager.getMapMediator();
        if (null != mapManager && null != mapManager.getMapMediator()) {
            mapManager.getMapMediator().restartNavi(false);
            mapManager.getMapMediator().onStopNavigation();
        }
        if (null != busNaviDlg) {
            busNaviDlg.dismiss();
            busNaviDlg = null;
        }
        mapMediator.setBusGuideInfoViewController(null);
        mapMediator.setBottomBar(null);
        mapMediator.setsignInfoViewController(null);
        mapMediator.setZoom(null);
        mapMediator.setTraffic(null);
        mapMediator.setLocationController(null);
        // Returns the mediator to portrait handling and releases any outlet controller before
        // clearing it.
        mapMediator.onPortraitStart();
        if (null != mapMediator && null != mapMediator.getNaviOutletControlller()) {
            mapMediator.getNaviOutletControlller().release();
        }
        mapMediator.setNaviOutController(null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mapMediator.setOnExitDialogListener(null);
        frameLayout = null;
        mapMediator.getMapViewController().resetNaviGps();

        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        // Clears only the FULLSCREEN bit and keeps every other window flag.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attr);
    }

    /**
     * Waits 600 ms on the main looper, then shows the hint with the "correct" icon.
     */
    private void showBottomPopHint(final String hint) {
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                showBottomPopHint(hint, R.drawable.hint_correct);
            }
        }, 600);
    }

    /**
     * Adds a hint bar of height DisplayUtils.toPixel(53) at the bottom of the layout root, right
     * of the guide panel when the recorded orientation is landscape. The bar counts down with the
     * argument 2. It does nothing once the fragment is detached.
     */
    private void showBottomPopHint(String hint, int resId) {
        if (null == getActivity() || null == getActivity().getResources()) {
            return;
        }
        final SimpleHintTextView hintTextView = new SimpleHintTextView(getActivity());
        hintTextView.setText(hint);
        hintTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        ViewGroup viewGroup = (ViewGroup) getView();
        // Child 0 of the fragment's root frame is the inflated navigation layout, put there by
        // onCreateView or populateViewForOrientationPortrait.
        RelativeLayout childAt = (RelativeLayout) viewGroup.getChildAt(0);
        // 防止导航中断出现出错信息
        if (null == childAt) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(53));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_guideinfo_bus);
        }
        childAt.addView(hintTextView, layoutParams);
        hintTextView.popupAndCountDown(2);

    }

    /**
     * Last orientation recorded by onConfigurationChanged. It starts at 0, which is
     * Configuration.ORIENTATION_UNDEFINED, so the first portrait change counts as a change.
     */
    private int oldOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The test relies on ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and
        // Configuration.ORIENTATION_PORTRAIT both having the value 1.
        if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            oriHandler.removeMessages(PORTRAIT);
            // Removing any pending message before sending merges several quick changes into a
            // single onPortrait run on the next loop turn.
            oriHandler.sendEmptyMessageDelayed(PORTRAIT, 0);
            if (oldOrientation != Configuration.ORIENTATION_PORTRAIT) {
                hasOrientationChanged = true;
            }
            oldOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    private void onPortrait() {
        // The mediator switches to portrait only while this fragment is visible. The listeners are
        // taken off the old anchors before the layout is rebuilt;
        // initViewControllersAfterConfigureChanges attaches them to the new anchors.
        if (isVisible()) {
            mapManager.getMapMediator().onPortraitStart();
        }
        compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);

        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientationPortrait(inflater, (ViewGroup) getView());

    }

    private void populateViewForOrientationPortrait(LayoutInflater inflater, ViewGroup viewGroup) {
        // Removes the old layout from the root frame, inflates a new one and rebinds the
        // controllers before adding it. It then refreshes the voice hint, battery colours, clock,
        // state and quit rows, receivers and debug hint, because the old views are gone.
        viewGroup.removeAllViewsInLayout();

        View subview = inflater.inflate(R.layout.fragment_navigate_bus, viewGroup, false);
        BusNaviBottomBarController barController = new BusNaviBottomBarController();
        BusControllerInfo controllerInfo = new BusControllerInfo();

        controllerInfo.view = subview;
        controllerInfo.mapMediator = mapManager.getMapMediator();
        controllerInfo.bottomBarController = barController;
        initViewControllersAfterConfigureChanges(controllerInfo);
        viewGroup.addView(subview);
        if (mapAudioManager.isBarVolumeLow()) {
            busGuideInfoViewController.showVoiceHintOff();
        } else {
            busGuideInfoViewController.showVoiceHintOn();
        }

        mBatteryView = subview.findViewById(R.id.battery);
        mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.card_text_333));
        mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));

        if (mBatteryView != null && getActivity() != null) {
            mBatteryView.postInvalidate();
        }

        mTimeView = subview.findViewById(R.id.tv_navi_time);
        mTime = DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
        mTimeView.setText(mTime);
        tv_battery_per = subview.findViewById(R.id.tv_battery_per);
        iv_battery_charging = subview.findViewById(R.id.iv_battery_charging);
        ll_bus_navi_state = (LinearLayout) subview.findViewById(R.id.ll_bus_navi_state);
        // The rows start again in the first step, so a half-armed exit is dropped by the rebuild.
        ll_bus_navi_state.setVisibility(View.VISIBLE);
        ll_bus_navi_quit = (LinearLayout) subview.findViewById(R.id.ll_bus_navi_quit);
        ll_bus_navi_quit.setVisibility(View.GONE);
        registerTimeReceiver();
        registerBatteryReceiver();

        // false selects the portrait bottom margin.
        showTrackMoniHint(false);
    }

    private void initViewControllersAfterConfigureChanges(BusControllerInfo controllerInfo) {
        // Reads the mediator and view from the holder and clears its fields, so the holder keeps
        // no reference to them.
        MapMediator mapMediator = controllerInfo.mapMediator;
        controllerInfo.mapMediator = null;
        View view = controllerInfo.view;
        controllerInfo.view = null;

        compassAnchor = view.findViewById(R.id.compass_anchor);
        compassAnchor.addOnLayoutChangeListener(onLayoutChangeListener);

        rulerAnchor = view.findViewById(R.id.ruler_anchor);
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);

        LinearLayout bottomBar = view.findViewById(R.id.ll_bus_bottombar);
        // The old controller must be read before setBusNaviBottomBar replaces it. Its dark, sound
        // and icon states are copied into the new controller before reinit.
        BusNaviBottomBarController oldBottomBarController = mapMediator.getBusNaviBottomBarController();

        busNaviBottomBarController = controllerInfo.bottomBarController;
        busNaviBottomBarController.setDark(oldBottomBarController.isDark());
        busNaviBottomBarController.setSoundOn(oldBottomBarController.isSoundOn());
        busNaviBottomBarController.setIconVisible(oldBottomBarController.getIconVisible());
        busNaviBottomBarController.setMediator(mapMediator);
        View divider1 = view.findViewById(R.id.bottombardivider1);
        busNaviBottomBarController.setDivider1(divider1);
        busNaviBottomBarController.reinit(bottomBar);
        mapMediator.setBusNaviBottomBar(busNaviBottomBarController);

        LinearLayout zoom = view.findViewById(R.id.zoom_tool);
        // The zoom, traffic, guide-info and location controllers are reused and only pointed at
        // the new views.
        zoomController.reinitMainView(zoom);

        ImageView traffic = view.findViewById(R.id.traffic);
        NavigateTrafficController trafficController = mapMediator.getNavigateTrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.reinitAfterSetMainView(traffic);
        mapMediator.setNavigateTrafficController(trafficController);

        RelativeLayout guideInfoView = view.findViewById(R.id.rl_guideinfo_bus);
        busGuideInfoViewController.reinitMainView(guideInfoView);

        ImageView locationMode = view.findViewById(R.id.location);
        locationController.reinitMainView(locationMode);
    }

    @Override
    public void onArrivedDest(float destAngle) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideInfowindow();
    }

    public void hideInfowindow() {
        mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public boolean onDtiPointClick(double lon, double lat, int row, int col, int tileX, int tileY) {
        return false;
    }

    /**
     * Plans a car route from the current navigation location to the chosen parking spot, using the
     * stored "carpolicy114" policy (default 0).
     */
    @Override
    public void onConfirm(RecommentParkingViewController.ParkingInfo selected) {
        QHNaviLocation naviLocation = mapManager.getMapMediator().getMapViewController().getNaviLocation();
        LatLng latLng = new LatLng(naviLocation.getLat(), naviLocation.getLon());
        RecommentParkingViewController.DestinationInfo destinationInfo = new RecommentParkingViewController.DestinationInfo();
        destinationInfo.loc = selected.latLng;
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        mapManager.getMapMediator().startRoutine(latLng, selected.latLng, QHNavi.kTravelByCar, policy, 1);
    }

    @Override
    public void onMapScroll() {
        LogUtils.d("Transit", " onMapScroll ");
    }

    private NaviRoutineLoadingDialog routineLoadingDialog;

    /**
     * If the loading dialog is already showing, only its animation restarts. Otherwise it is
     * created once and shown. Without a listener, the back or search key cancels planning and
     * dismisses it. With a listener, setCancelable(false) blocks back and outside-touch cancels,
     * so the listener runs only when cancel() is called on the dialog.
     */
    public void showRoutineLoading(DialogInterface.OnCancelListener onCancelListener) {
        if (routineLoadingDialog != null && routineLoadingDialog.isShowing()) {
            routineLoadingDialog.startAnim();
        } else {
            if (routineLoadingDialog == null) {
                routineLoadingDialog = new NaviRoutineLoadingDialog((NavigationActivity) getActivity());
            }
            if (onCancelListener == null) {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);
                routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            mapManager.getMapMediator().cancelPlan();
                            dismiss();
                            handled = true;
                        }
                        return handled;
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
    }

    /**
     * Assumes the loading dialog exists. Only the key listener installed by showRoutineLoading
     * calls it.
     */
    private void dismiss() {
        routineLoadingDialog.dismiss();
    }

    public void hideRoutineLoading() {
        // Skips dismissing while the activity is finishing or gone.
        if (routineLoadingDialog != null && null != getActivity() && !getActivity().isFinishing()) {
            routineLoadingDialog.dismiss();
        }
    }

    @Override
    public void onGpsSateLiteChanged(int num) {
        // Posts a GPS hint after 2 s only on a change from not weak to weak. isGpsWeak starts
        // true, so a weak first reading posts nothing. For example, strong then weak posts the
        // hint; weak then weak does not.
        boolean nowGpsWeak = MapUtil.isGpsWeak(num);
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        if (!isGpsWeak && nowGpsWeak) {
            secondHandler.sendEmptyMessageDelayed(GPS_HINT, 2000);
        }
        // The location marker style is reset on every satellite update.
        mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        isGpsWeak = nowGpsWeak;
    }

    private boolean isGpsWeak = true;

    protected void showGpsHint() {
        if (mapManager.getMapMediator().getMapViewController().getNavigateState()) {
        }
    }

    @Override
    public void onVolumeChanged(boolean raise) {
        // Removes the voice container from the layout root if present, then recomputes the volume
        // flags and the voice hint just as onCreateView did.
        View navi_voice_container = frameLayout.findViewById(R.id.navi_voice_container);
        if (null != navi_voice_container) {
            ((ViewGroup) frameLayout.getChildAt(0)).removeView(navi_voice_container);
        }

        // 设置语音隐藏和显示
        if (mapAudioManager.isVolumeLow()) {
            mapAudioManager.setHasJustVolume(false);
        } else {
            mapAudioManager.setHasJustVolume(true);
        }

        if (mapAudioManager.isBarVolumeLow()) {
            busGuideInfoViewController.showVoiceHintOff();
        } else {
            busGuideInfoViewController.showVoiceHintOn();
        }

    }

    private View testInflate = null;
    private TextView navi_track_moni_hint = null;

    /**
     * Acts only in simulated or track-file mode. It removes reference to the previous hint view,
     * inflates a new one whose text names the active mode, and opens TestActivity when tapped.
     */
    private void showTrackMoniHint(boolean isLand) {
        if (TestValue.getInstance().isSimu() || TestValue.getInstance().isUsingTrackFile()) {
            if (null != testInflate) {
                testInflate.setVisibility(View.GONE);
                testInflate = null;
            }
            ViewGroup viewGroup = frameLayout;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            RelativeLayout childAt = (RelativeLayout) viewGroup.getChildAt(0);
            testInflate = layoutInflater.inflate(R.layout.navi_track_moni_hint, childAt, false);
            navi_track_moni_hint = testInflate.findViewById(R.id.navi_track_moni_hint);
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
                    Intent intent = new Intent(getActivity(),
                            TestActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            if (null != childAt) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
                // Bottom margin is toPixel(7) in landscape and toPixel(80) in portrait, keeping
                // the hint clear of the portrait bottom bar.
                if (isLand) {
                    layoutParams.bottomMargin = DisplayUtils.toPixel(7);
                } else {
                    layoutParams.bottomMargin = DisplayUtils.toPixel(80);
                }
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_guideinfo_bus);
                }

                childAt.addView(testInflate, layoutParams);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant restarts navigation location. A refusal shows a toast saying navigation cannot
        // work without location. Other request codes go to the superclass.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // an interrupted permission request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapManager.getMapMediator().getMapViewController().restartNaviLocation();
            } else {
                ToastUtils.show(getActivity(),"没有定位权限，无法为您提供导航服务");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

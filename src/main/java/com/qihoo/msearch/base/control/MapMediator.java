/*
 * Acts as the hub that a navigation screen's view controllers are attached to and talk through.
 * Each controller is stored in its own field by a setter. Incoming navigation events (guide info,
 * yaw, arrival, light changes, map clicks and scrolls) are passed on to whichever controllers are
 * set, and unset ones are skipped. A main-thread Handler runs the timed UI behaviour: controls
 * hide ten seconds after a map touch, the camera returns to the user, and a whole-route view falls
 * back to navigation, with each new request replacing the pending one. Most map work goes to the
 * MapViewController and is skipped while none is set. The class also keeps parking, favorite,
 * frequent-place and bus-station state, and reads and writes local history and a sync service.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.NaviData;
import com.qihoo.msearch.base.impl.MapManagerImpl;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.QSRIndoorLocation;
import com.qihoo.msearch.base.utils.QSRIndoorPOI;
import com.qihoo.msearch.base.utils.QSRSelfHistory;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.fragment.BusNaviFragment;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoiInfo;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Circle;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.navi.QHTransitGuideInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMediator {

    /**
     * Interval in milliseconds (10 × 1000 = 10000) between refits of the bus-navigation
     * whole-route camera. CameraAlternateHandler posts each next refit this far ahead, so the view
     * is refitted every ten seconds while the timer runs.
     */
    private static int CAMERA_DELAY_TIME = 1000 * 10;
    private NavigationActivity navigationActivity;

    private MapManager mapManager;

    public MapManager getMapManager() {
        return mapManager;
    }

    /**
     * Shared ten-second delay used by the icon-hide timer, the return-to-my-location timer, the
     * default continue-navigation timer and the re-arm in sendReturnMyLocationOrder.
     */
    private static final long TIME_OUT = 10 * 1000;
    /**
     * Registry keyed by a controller's runtime class name, so it holds at most one controller per
     * concrete class. This map is separate from the typed controller fields below; the event
     * fan-out methods read those fields, not this map.
     */
    private HashMap<String, ViewController> controllers =
            new HashMap<String, ViewController>();

    /**
     * Expects the fully qualified class name, as produced by getClass().getName(); a simple name
     * or an unregistered class returns null.
     */
    public ViewController getViewController(String name) {
        return controllers.get(name);
    }

    /**
     * A controller whose class is already registered replaces the earlier one. The earlier one is
     * not released here.
     */
    public void putViewController(ViewController viewController) {
        controllers.put(viewController.getClass().getName(), viewController);
    }

    /**
     * Removes the entry by the class name of the argument, so whichever controller of that class
     * is registered is dropped, even if it is a different instance.
     */
    public void removeViewController(ViewController viewController) {
        controllers.remove(viewController.getClass().getName());
    }

    /**
     * Takes the same fully qualified key that putViewController stores under.
     */
    public void removeViewController(String className) {
        controllers.remove(className);
    }

    /**
     * Simulated driving speed. Its starting value of 60 matches none of the branches in
     * nextMoniSpeed, so initMoniSpeed must run first for the cycle to advance.
     */
    private int moni_speed_speed = 60;

    /**
     * Puts the speed on the 120 step of the cycle. The value is not pushed to the map controller
     * here; the next nextMoniSpeed call does that.
     */
    public void initMoniSpeed() {
        moni_speed_speed = 120;
    }

    public int getMoniSpeed() {
        return moni_speed_speed;
    }

    /**
     * Steps the speed through the cycle 40 → 120 → 300 → 800 → 40; for example 300 becomes 800.
     * Any other value is left as it is but is still pushed to mapViewController. That push has no
     * null check, so a map controller must already be set.
     */
    public int nextMoniSpeed() {
        if (moni_speed_speed == 40) {
            moni_speed_speed = 120;
        } else if (moni_speed_speed == 120) {
            moni_speed_speed = 300;
        } else if (moni_speed_speed == 300) {
            moni_speed_speed = 800;
        } else if (moni_speed_speed == 800) {
            moni_speed_speed = 40;
        }
        mapViewController.setMoniSpeed(moni_speed_speed);
        return moni_speed_speed;
    }


    /**
     * Reads the "name" key of the start JSON in the current NaviData. optString gives an empty
     * string when the key is missing; naviData itself must already be set.
     */
    public String getFrom() {
        return naviData.jsonFrom.optString("name");
    }

    /**
     * Same lookup as getFrom, on the destination JSON.
     */
    public String getTo() {
        return naviData.jsonTo.optString("name");
    }

    /**
     * Builds the MapManagerImpl with this mediator and the activity. The view controllers are not
     * created here; they are attached later through the setters.
     */
    public MapMediator(NavigationActivity activity) {
        super();
        navigationActivity = activity;
        mapManager = new MapManagerImpl(this, activity);
    }

    /**
     * Falls back to COMPASS while no map controller is attached. The HIDE_ICON branch compares
     * this value with NORMAL to decide whether the tmc bar and highway info come back.
     */
    public MyLocationConfiguration.LocationMode getMLocationMode() {
        if (mapViewController != null) {
            return mapViewController.getMyLocationMode();
        } else {
            return MyLocationConfiguration.LocationMode.COMPASS;
        }
    }

    public void setMyLocationMode(MyLocationConfiguration.LocationMode mode) {
        if (mapViewController != null) {
            mapViewController.setMyLocatonMode(mode);
        }
    }

    /**
     * The immediate flag is passed to the map controller unchanged; this mediator does not read
     * it.
     */
    public void setMyLocationMode(MyLocationConfiguration.LocationMode mode, int immediate) {
        if (mapViewController != null) {
            mapViewController.setMyLocatonMode(mode, immediate);
        }
    }

    /**
     * Sets the mode used during navigation, which is separate from the browsing mode set by
     * setMyLocationMode.
     */
    public void setNaviLocationMode(MyLocationConfiguration.LocationMode mode) {
        if (mapViewController != null) {
            mapViewController.setNaviLocatonMode(mode);
        }
    }

    public FragmentActivity getHostActivity() {
        return navigationActivity;
    }

    /**
     * 地图控制器
     */
    private MapViewController mapViewController;

    /**
     * The central map controller. Almost every map call in this class goes through it and is
     * skipped while it is null. addOrUpdateOverlay, onBuildTmcBar and nextMoniSpeed call it
     * without a null check.
     */
    public void setMapViewCtrl(MapViewController mapViewController) {
        this.mapViewController = mapViewController;
    }

    // 诱导信息
    private GuideInfoViewController guideInfoViewController;
    /**
     * Guide panel for the fly-navi mode. It receives guide info, yaw, start-navigate and satellite
     * events next to the regular guide controller.
     */
    private FlyNaviGuideInfoViewController flyNaviGuideInfoViewController;

    public GuideInfoViewController getGuideInfoController() {
        return guideInfoViewController;
    }

    // 地图视图对象
    public MapViewController getMapViewController() {
        return mapViewController;
    }

    // 底部栏
    private BottomBarController bottomBarController;

    /**
     * Releases the old bottom bar's references before it is replaced. Passing null releases the
     * current bar and leaves the slot empty. The bus, fly-navi and avoid-jam setters below follow
     * the same pattern.
     */
    public void setBottomBar(BottomBarController bottomBarPolicy) {
        if (bottomBarController != null) {
            bottomBarController.releaseRefs();
        }
        this.bottomBarController = bottomBarPolicy;
    }

    public BottomBarController getBottomBarController() {
        return bottomBarController;
    }

    private BusNaviBottomBarController busNaviBottomBarController;

    public void setBusNaviBottomBar(BusNaviBottomBarController bottomBarPolicy) {
        if (busNaviBottomBarController != null) {
            busNaviBottomBarController.releaseRefs();
        }
        this.busNaviBottomBarController = bottomBarPolicy;
    }

    public BusNaviBottomBarController getBusNaviBottomBarController() {
        return busNaviBottomBarController;
    }

    //自由导航底部栏控制
    private FlyNaviBottomBarController flyNaviBottomBarController;

    public void setFlyNaviBottomBarController(FlyNaviBottomBarController bottomBarPolicy) {
        if (flyNaviBottomBarController != null) {
            flyNaviBottomBarController.releaseRefs();
        }
        this.flyNaviBottomBarController = bottomBarPolicy;
    }

    /**
     * Set while fly navigation is active. onLightChanged reads it and skips the distance/time
     * controller during fly navigation.
     */
    boolean flyNavi = false;

    public void setFlyNaviState(boolean fn) {
        flyNavi = fn;
    }

    public boolean getFlyNaviState() {
        return flyNavi;
    }

    boolean isFromFlyNavi = false;

    public void setFromFlyNaviPage(boolean fn) {
        isFromFlyNavi = fn;
    }

    public boolean getFromFlyNaviPage() {
        return isFromFlyNavi;
    }

    public FlyNaviBottomBarController getFlyNaviBottomBarController() {
        return flyNaviBottomBarController;
    }

    //  避堵大师
    private AvoidJamViewController avoidJamViewController;

    /**
     * Compares the field through this explicitly, because the parameter has the same name and
     * would otherwise shadow it.
     */
    public void setAvoidJamViewController(AvoidJamViewController avoidJamViewController) {
        if (this.avoidJamViewController != null) {
            this.avoidJamViewController.releaseRefs();
        }
        this.avoidJamViewController = avoidJamViewController;
    }

    public AvoidJamViewController getAvoidJamViewController() {
        return avoidJamViewController;
    }

    // 缩放
    private ZoomController zoomController;

    public void setZoom(ZoomController zoom) {
        this.zoomController = zoom;
    }

    // 实时路况
    private TrafficController trafficController;

    public void setTraffic(TrafficController traffic) {
        this.trafficController = traffic;
    }

    public TrafficController getTraffic() {
        return trafficController;
    }

    // 积水线
    private PondingViewController pondingViewController;

    public void setPondingView(PondingViewController policy) {
        this.pondingViewController = policy;
    }

    public PondingViewController getPondingView() {
        return pondingViewController;
    }

    // 停车位置
    private ParkingViewController parkingViewController;

    public ParkingViewController getParkingView() {
        return parkingViewController;
    }

    public void setParkingView(ParkingViewController policy) {
        this.parkingViewController = policy;
    }

    // 步行位置
    private WalkingViewController walkingViewController;

    public WalkingViewController getWalkingView() {
        return walkingViewController;
    }

    public void setWalkingView(WalkingViewController policy) {
        this.walkingViewController = policy;
    }

    // 定位
    private LocationController locationController;

    public void setLocationController(LocationController locationController) {
        this.locationController = locationController;
    }

    //音量控制器
    private NavigateVolumeController navigateVolumeController;

    public void setNavigateVolumeController(NavigateVolumeController navigateVolumeController) {
        this.navigateVolumeController = navigateVolumeController;
    }

    public NavigateVolumeController getNavigateVolumeController() {
        return navigateVolumeController;
    }

    //语音选择器
    private NavigateVoiceSelectController navigateVoiceSelectController;

    public void setNavigateVoiceSelectController(NavigateVoiceSelectController policy) {
        navigateVoiceSelectController = policy;
    }

    public NavigateVoiceSelectController getNavigateVoiceSelectController() {
        return navigateVoiceSelectController;
    }

    private TrafficQuickOnlineSettingController trafficQuickOnlineSettingController;

    public void setTrafficQuickOnlineSettingController(TrafficQuickOnlineSettingController controller) {
        trafficQuickOnlineSettingController = controller;
    }

    public TrafficQuickOnlineSettingController getTrafficQuickOnlineSettingController() {
        return trafficQuickOnlineSettingController;
    }

    //我的位置
    public LocationController getLocationController() {
        return locationController;
    }

    /**
     * Handler for the four UI timers, keyed by the message codes defined after it. The no-argument
     * Handler constructor binds to the Looper of the constructing thread, so the mediator must be
     * built on a thread with a Looper, normally the main thread, for the callbacks to touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The hide branch hides the floating map buttons, but calls setIconShow on the exit
            // view. The tmc bar and highway panel are brought back only in a following location
            // mode.
            if (msg.what == HIDE_ICON) {
                if (locationController != null) {
                    locationController.setIconHide();
                }
                if (zoomController != null) {
                    zoomController.setIconHide();
                }

                if (bottomBarController != null) {
                    bottomBarController.setIconHide();
                }
                if (navigateTrafficController != null) {
                    navigateTrafficController.setIconHide();
                }
                if (trafficController != null) {
                    trafficController.setIconHide();
                }
                if (parkingViewController != null) {
                    parkingViewController.setIconHide();
                }
                if (tmcBarViewController != null) {
                    // The tmc bar becomes visible when the mode is not NORMAL and no ShiJing image
                    // is up, and invisible whenever an image is up. In NORMAL mode with no image
                    // it keeps whatever visibility it had.
                    if (getMLocationMode() != MyLocationConfiguration.LocationMode.NORMAL
                            && !isShiJingImageExist()) {
                        tmcBarViewController.setTmcBarVisibility(View.VISIBLE);
                    }
                    //实景图显示时，不显示tmcBar
                    if (isShiJingImageExist()) {
                        tmcBarViewController.setTmcBarVisibility(View.INVISIBLE);
                    }
                }
                if (highWayInfoViewController != null
                        && getMLocationMode() != MyLocationConfiguration.LocationMode.NORMAL) {
                    highWayInfoViewController.reshowHighWayInfo();
                }
                if (carReferPolicyController != null) {
                    carReferPolicyController.setIconHide();
                }
                if (naviExitViewController != null) {
                    naviExitViewController.setIconShow();
                }
            } else if (msg.what == RETURN_MY_LOCATION) {
                followMyLocation();
                if (bottomBarController != null) {
                    bottomBarController.returnMyLocation();
                }
                if (guideInfoViewController != null) {
                    guideInfoViewController.onBackMyLocation();
                }
                if (highWayInfoViewController != null) {
                    highWayInfoViewController.onBackMyLocation();
                }
            } else if (msg.what == ID_CONTINUE_NAVIGATE) {
                // 10秒后 退出地图查看 进入导航视图
                if (mapViewController != null) {
                    if (mapViewController.isFullView() && bottomBarController != null) {
                        bottomBarController.continueToNavigate(0);
                    }
                }
            } else if (msg.what == SHOW_ICON) {
                if (locationController != null) {
                    locationController.setIconShow();
                }
                if (zoomController != null) {
                    zoomController.setIconShow();
                }
                if (trafficController != null) {
                    trafficController.setIconShow();
                }
                if (parkingViewController != null) {
                    parkingViewController.setIconShow();
                }
                if (carReferPolicyController != null) {
                    carReferPolicyController.setIconShow();
                }
            }
        }
    };


    /**
     * Message codes for the main handler. CAMERA_ALTERNATE also uses 1, but it is posted to the
     * separate CameraAlternateHandler, so the two do not collide.
     */
    private static final int HIDE_ICON = 1;
    private static final int RETURN_MY_LOCATION = 2;
    private static final int ID_CONTINUE_NAVIGATE = 3;
    private static final int SHOW_ICON = 4;

    /**
     * Cancels the three delayed timers so none fires against released views; SHOW_ICON is not
     * removed. Then each listed controller is released. The fields keep their references
     * afterwards. The bus camera timer is stopped separately, by removeSeeWholeRoutineTimmer.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(HIDE_ICON);
            handler.removeMessages(RETURN_MY_LOCATION);
            handler.removeMessages(ID_CONTINUE_NAVIGATE);
        }
        releaseSafely(locationController);
        releaseSafely(guideInfoViewController);
        releaseSafely(bottomBarController);
        releaseSafely(zoomController);
        releaseSafely(trafficController);
        releaseSafely(parkingViewController);
        releaseSafely(signInfoViewController);
        releaseSafely(mapViewController);

        //公交
        releaseSafely(busNaviBottomBarController);
        releaseSafely(busGuideInfoViewController);

        //混合导航
        releaseSafely(trafficQuickGuideInfoViewController);
        releaseSafely(trafficQuickAutoViewController);

        //自由导航
        releaseSafely(flyNaviBottomBarController);

        releaseSafely(navigateVolumeController);
        releaseSafely(navigateVoiceSelectController);
    }

    /**
     * Cancelling the pending hide keeps the icons visible. It also makes isHideButtonsShow return
     * false until another hide is scheduled.
     */
    public void stopHideIcon() {
        if (handler != null) {
            handler.removeMessages(HIDE_ICON);
        }
    }


    /**
     * Null-tolerant release helper, so release() can run whether or not a given controller was
     * ever attached.
     */
    private void releaseSafely(ViewController<?> viewController) {
        if (viewController != null) {
            viewController.release();
        }
    }


    /**
     * Forwards the activity pause to the map view; only the map controller takes part in the
     * lifecycle here.
     */
    public void onPause() {
        if (mapViewController != null) {
            mapViewController.onPause();
        }
    }

    public void onResume() {
        if (mapViewController != null) {
            mapViewController.onResume();
        }
    }

    /**
     * 结束导航动作
     */
    public void onStopNavigation() {
        // Ending navigation is announced to the map, the electric-eye panel, the warning panel and
        // the highway panel. The bottom bar and guide panel are not notified here.
        if (mapViewController != null) {
            mapViewController.onStopNavigation();
        }
        if (signInfoViewController != null) {
            signInfoViewController.onStopNavigation();
        }
        if (warnInfoViewController != null) {
            warnInfoViewController.onStopNavigation();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.onStopNavigation();
        }
    }

    /**
     * Bus navigation stop only reaches the map controller; the bus guide and bus bottom bar are
     * not told.
     */
    public void onStopBusNavigation() {
        if (mapViewController != null) {
            mapViewController.onStopBusNavigation();
        }
    }

    /**
     * Bus guide updates refresh the top bus panel; the bottom bar receives the same info
     * separately through onBusBottomInfoChanged.
     */
    public void onBusGuideInfoChanged(QHTransitGuideInfo guideInfo) {
        if (busGuideInfoViewController != null) {
            busGuideInfoViewController.refreshBusGuideInfoView(guideInfo);
        }
    }

    public void onBusBottomInfoChanged(QHTransitGuideInfo guideInfo) {
        if (busNaviBottomBarController != null) {
            busNaviBottomBarController.refreshBottomBarInfo(guideInfo);
        }
    }

    /**
     * Fans one guide update out, in a fixed order, to every panel that draws navigation data.
     * Panels that are not attached are skipped, so the same call serves regular and fly-navi
     * screens.
     */
    public void onGuideInfoChanged(QHGuideInfo guideInfo) {
        if (guideInfoViewController != null) {
            guideInfoViewController.showGuideInfoInView(guideInfo);
        }
        if (flyNaviGuideInfoViewController != null) {
            flyNaviGuideInfoViewController.showGuideInfoInView(guideInfo);
        }
        if (signInfoViewController != null) {
            signInfoViewController.setElectricEyeInfo(guideInfo);
        }
        if (warnInfoViewController != null) {
            warnInfoViewController.showWarnInfo(guideInfo);
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.showHighwayInfo(guideInfo);
        }
        if (recommentParkingViewController != null) {
            recommentParkingViewController.onGuideInfo(guideInfo);
        }
        if (naviExitViewController != null) {
            naviExitViewController.onGuideChanged(guideInfo);
        }
        if (tmcBarViewController != null) {
            tmcBarViewController.onGuideChanged(guideInfo);
        }
    }

    public void setGuideInfoViewController(GuideInfoViewController guideInfoViewController) {
        this.guideInfoViewController = guideInfoViewController;
    }

    public FlyNaviGuideInfoViewController getFlyNaviGuideInfoController() {
        return flyNaviGuideInfoViewController;
    }

    public void setFlyNaviGuideInfoViewController(FlyNaviGuideInfoViewController flyGuideInfoViewController) {
        flyNaviGuideInfoViewController = flyGuideInfoViewController;
    }

    private OnBusNaviExitDialogListener onBusNaviExitDialogListener;

    public OnBusNaviExitDialogListener getOnBusNaviExitDialogListener() {
        return onBusNaviExitDialogListener;
    }

    public void setOnBusNaviExitDialogListener(OnBusNaviExitDialogListener onBusNaviExitDialogListener) {
        this.onBusNaviExitDialogListener = onBusNaviExitDialogListener;
    }

    boolean hasArrived;
    private OnExitDialogListener onExitDialogListener;

    public OnExitDialogListener getOnExitDialogListener() {
        return onExitDialogListener;
    }

    public void setOnExitDialogListener(OnExitDialogListener onExitDialogListener) {
        this.onExitDialogListener = onExitDialogListener;
    }

    /**
     * 显示公交导航退出弹框
     *
     * @param title
     */
    public void showBusNaviExit(String title) {
        // Finds the bus navigation fragment by the tag "BusNaviFragment" in the activity's
        // fragment manager. If no fragment with that tag is attached, nothing is shown.
        LogUtils.d("onArrivedDest showExit = " + title);
        FragmentManager fragmentManager = navigationActivity.getSupportFragmentManager();
        BusNaviFragment busNaviFragment = (BusNaviFragment) fragmentManager.findFragmentByTag("BusNaviFragment");
        if (busNaviFragment != null) {
            busNaviFragment.onExitDialogShow(title);
        }
    }

    /**
     * On arrival, the exit dialog is shown in arrived form. Otherwise the remaining distance from
     * distTimeController decides. Under 50, the screen closes: the activity finishes when the back
     * stack is empty, or the fragment's exit click runs. At 50 or more, the not-arrived dialog is
     * shown. With no distTimeController, nothing happens. For example, a distance of 30 with an
     * empty back stack finishes the activity.
     */
    public void showExit(boolean isArrived) {
        LogUtils.d("onArrivedDest showExit = " + isArrived);
        NavigateFragment navigateFragment = (NavigateFragment) navigationActivity.getSupportFragmentManager().findFragmentByTag("NavigateFragment");
        if (isArrived) {
            if (navigateFragment != null) {
                navigateFragment.onExitDialogShow(true, false);
            }
        } else {
            if (distTimeController != null) {
                LogUtils.d("onArrivedDest distTimeController.getOldDistance() " + distTimeController.getOldDistance());
            }
            if (distTimeController != null && distTimeController.getOldDistance() < 50) {
                int backStackEntryCount = navigationActivity.getSupportFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount == 0) {
                    navigationActivity.finish();
                } else {
                    if (navigateFragment != null) {
                        navigateFragment.onExitClick();
                    }
                }

            } else {
                LogUtils.d("onArrivedDest  distTimeController != null " + (distTimeController != null) + " (distTimeController.getOldDistance() >= 50) "
                        + (distTimeController != null && distTimeController.getOldDistance() >= 50) + "(navigateFragment != null) " + (navigateFragment != null));
                if (distTimeController != null && distTimeController.getOldDistance() >= 50 && navigateFragment != null) {
                    navigateFragment.onExitDialogShow(false, false);
                }
            }
        }
    }

    // 播放语音
    public void playText(String text, int mode) {
        // The speaker role is set before the text is played, so this prompt uses the given voice.
        // The role is not written to preferences, unlike setSpeakRole.
        if (mapViewController != null) {
            mapViewController.setSpeakRole(mode);
            mapViewController.playText(text);
        }
    }

    // 播放语音
    public void playTextLow(String text, int mode) {
        // Same as playText, but the map controller's low variant plays the text.
        if (mapViewController != null) {
            mapViewController.setSpeakRole(mode);
            mapViewController.playTextLow(text);
        }
    }

    // 允许语音播报
    public void enableGuidePrompt(boolean isEnable) {
        if (mapViewController != null) {
            mapViewController.setGuidePromptEnable(isEnable);
        }
    }

    public void enableEEyePrompt(boolean isEnable) {
        if (mapViewController != null) {
            mapViewController.setEEyePromptEnable(isEnable);
        }
    }

    public void enableTrafficPrompt(boolean isEnable) {
        if (mapViewController != null) {
            mapViewController.setTrafficPromptEnable(isEnable);
        }
    }

    /**
     * 设置语音播报emable
     *
     * @param isEnable
     * @param mode     指定语音播报角色
     */
    public void enableVoicePrompt(boolean isEnable, int mode) {
        // The role is applied before the enable flag, so a newly enabled prompt starts with the
        // chosen speaker.
        if (mapViewController != null) {
            mapViewController.setSpeakRole(mode);
            mapViewController.setVoicePromptEnable(isEnable);
        }
    }

    public boolean isVoicePromptEnable() {
        // Reports prompts as enabled while no map controller is attached.
        return mapViewController != null ? mapViewController.isVoicePromptEnable() : true;
    }

    /**
     * Saves the role under "key_voice_mode" in the private "voice_mode" preferences and then
     * applies it. apply() writes asynchronously. Nothing is saved when no map controller is
     * attached, so the stored role and the live role can only change together.
     */
    public void setSpeakRole(int speaker) {
        if (mapViewController != null) {
            SharedPreferences spf = navigationActivity.getApplicationContext().getSharedPreferences(
                    "voice_mode", Context.MODE_PRIVATE);
            spf.edit().putInt("key_voice_mode", speaker).apply();
            mapViewController.setSpeakRole(speaker);
        }
    }

    /**
     * 显示时间和距离
     *
     * @param time
     * @param distance
     */
    public void displayTimeAndDist(int time, int distance) {
        // Time and distance go to the distance/time panel; showExit later reads that panel's
        // getOldDistance to decide between closing and asking.
        if (distTimeController != null) {
            distTimeController.displayTimeAndDistance(time, distance);
        }
    }


    public void zoomOut() {
        if (mapViewController != null) {
            mapViewController.zoomOut();
        }
    }

    public void zoomIn() {
        if (mapViewController != null) {
            mapViewController.zoomIn();
        }
    }

    public void enableTrafficState(boolean isEnable) {
        if (mapViewController != null) {
            mapViewController.setTrafficStateEnable(isEnable);
        }
    }

    /**
     * Toggles the 3D view on the map controller; a no-op before one is attached.
     */
    public void enable3D(boolean is3d) {
        if (mapViewController != null) {
            mapViewController.enable3D(is3d);
        }
    }

    public void enableCompassMode(boolean isCompassMode){
        if (mapViewController != null) {
            mapViewController.enableCompassMode(isCompassMode);
        }
    }

    /**
     * 获取语音播报模式
     *
     * @return
     */
    public int getSpeakRole() {
        // Reads the role saved by setSpeakRole, falling back to QHNavi.kSpeakerFemaleChinese.
        // Unlike the setter, it works without a map controller.
        SharedPreferences spf = navigationActivity.getApplicationContext().getSharedPreferences(
                "voice_mode", Context.MODE_PRIVATE);
        return spf.getInt("key_voice_mode", QHNavi.kSpeakerFemaleChinese);
    }

    /**
     * follow my location mode
     */
    public void followMyLocation() {
        // Switches the camera to follow the user; the RETURN_MY_LOCATION timer also calls this
        // before notifying panels.
        if (mapViewController != null) {
            mapViewController.followMyLocation();
        }
    }

    /**
     * Tells the panels that the camera no longer tracks the user. onMapScroll calls this;
     * onMapClick does not.
     */
    public void onLeaveMyLocation() {
        if (bottomBarController != null) {
            bottomBarController.onLeaveMyLocation();
        }
        if (guideInfoViewController != null) {
            guideInfoViewController.onLeaveMyLocation();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.onLeaveMyLocation();
        }
    }


    // 获取全路线段
    public ArrayList<QHRouteSegment> getRouteLines() {
        // Returns null rather than an empty list while no map controller is attached, so callers
        // must check.
        if (mapViewController == null) {
            return null;
        } else {
            return mapViewController.getRouteLines();
        }
    }

    // 电眼红绿灯
    public void setsignInfoViewController(ElectricEyeViewController controller) {
        signInfoViewController = controller;
    }

    private GpsController gpsController;

    public void setGpsController(GpsController controller) {
        gpsController = controller;
    }

    public GpsController getGpsController() {
        return gpsController;
    }


    // 这里UI界面主动发出：停止视图查看视图
    public void onBackMyLocation() {
        // Called when the user presses "back to my location". continueToNavigate(0) stops the
        // bottom bar's pending continue. The highway panel returns only when no icon-hide is
        // pending, so it does not reappear over controls that are still shown.
        if (guideInfoViewController != null) {
            guideInfoViewController.onBackMyLocation();
        }
        if (bottomBarController != null) {
            //当用户点击了返回我的位置后 停止当前按钮的继续导航
            bottomBarController.continueToNavigate(0);
        }
        if (highWayInfoViewController != null && !isHideButtonsShow()) {
            highWayInfoViewController.reshowHighWayInfo();
        }
    }

    /**
     * Treats traffic as enabled when no traffic controller is attached.
     */
    public boolean isTrafficEnabled() {
        if (trafficController != null) {
            return trafficController.isTrafficEnabled();
        }
        return true;
    }

    /**
     * Status changes are passed to the guide panel only for real trips. Simulated runs
     * (naviData.simu) and calls made before naviData is set are ignored.
     */
    public void onProviderServiceChanged(String provider, int status) {
        // 当收到GPS状态改变消息时，立即设置界面状态
        if (null != guideInfoViewController && null != naviData && !naviData.simu) {
            guideInfoViewController.onProviderServiceChanged(status);
        }
    }

    /**
     * Removing the pending message before posting restarts the ten-second window instead of
     * stacking timers. With touches at 0 s and 4 s, the icons hide once, at 14 s.
     */
    private void onMessageIconDelayHide() {
        // 发送图标一定时间后消失的消息
        if (handler != null) {
            handler.removeMessages(HIDE_ICON);
            handler.sendEmptyMessageDelayed(HIDE_ICON, TIME_OUT);
        }
    }

    /**
     * True while a HIDE_ICON is pending, that is, while the controls are visible and counting down
     * to their auto-hide.
     */
    public boolean isHideButtonsShow() {
        if (handler != null) {
            return handler.hasMessages(HIDE_ICON);
        } else {
            return false;
        }
    }

    public void sendHideIconOrder() {
        // Public entry point that restarts the ten-second auto-hide.
        onMessageIconDelayHide();
    }

    public void zoomChanged() {
        if (zoomController != null) {
            zoomController.onZoomChanged();
        }
    }

    /**
     * Created lazily by initSeeWholeRoutineTimmer and set to null by removeSeeWholeRoutineTimmer.
     * The refit loop checks for null, so clearing it ends the loop.
     */
    private CameraAlternateHandler mAlternateHandler;
    private final int CAMERA_ALTERNATE = 1;

    // 定时切换到公交导航全程视图
    private class CameraAlternateHandler extends Handler {
        /**
         * Each CAMERA_ALTERNATE refits the camera to the bus route's points and then posts the
         * next one CAMERA_DELAY_TIME later. This gives a repeating ten-second loop that lasts
         * until the handler is removed.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_ALTERNATE:
                    if (getMapViewController() != null) {
                        getMapViewController().seeBusNaviWholeRoutine(getMapViewController().getLatLngs(), false, true);
                    }
                    if (mAlternateHandler != null) {
                        Message msgAlternata = mAlternateHandler.obtainMessage(CAMERA_ALTERNATE);
                        mAlternateHandler.sendMessageDelayed(msgAlternata, CAMERA_DELAY_TIME);
                    }
                    break;
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending refit. Nulling the field makes a refit
     * already being handled stop instead of re-posting.
     */
    public void removeSeeWholeRoutineTimmer() {
        if (mAlternateHandler != null) {
            mAlternateHandler.removeCallbacksAndMessages(null);
            mAlternateHandler = null;
        }
    }

    /**
     * Clears pending messages before posting, so calling this twice still leaves one loop. The
     * first refit comes after ten seconds, not at once.
     */
    public void initSeeWholeRoutineTimmer() {
        if (mAlternateHandler == null) {
            mAlternateHandler = new CameraAlternateHandler();
        }
        mAlternateHandler.removeCallbacksAndMessages(null);
        Message msg = mAlternateHandler.obtainMessage(CAMERA_ALTERNATE);
        mAlternateHandler.sendMessageDelayed(msg, CAMERA_DELAY_TIME);
    }

    public void seeTrafficWholeRoutine() {
        // Logs to the "zoom" tag, then asks the map controller for the traffic whole-route view;
        // no panels are notified, unlike seeWholeRoutine.
        LogUtils.d("zoom", " seeTrafficWholeRoutine ");
        if (mapViewController != null) {
            mapViewController.seeTrafficWholeRoutine();
        }
    }

    public void seeFlyNaviWholeRoutine() {
        // Fly-navi counterpart of seeTrafficWholeRoutine; also map-only with no panel updates.
        LogUtils.d("zoom", " seeFlyNaviWholeRoutine ");
        if (mapViewController != null) {
            mapViewController.seeFlyWholeRoutine();
        }
    }

    /**
     * The map is refitted first, then the zoom buttons are refreshed to match the new level. The
     * guide and highway panels switch to their route view, and the tmc bar is hidden.
     */
    public void seeWholeRoutine() {
        if (mapViewController != null) {
            mapViewController.seeWholeRoutine();
        }
        if (zoomController != null) {
            zoomController.onZoomChanged();
        }
        if (guideInfoViewController != null) {
            guideInfoViewController.seeWholeRoutine();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.seeWholeRoutine();
        }
        if (tmcBarViewController != null) {
            tmcBarViewController.setTmcBarVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as seeWholeRoutine, using the landscape variants of the map, guide and highway calls.
     */
    public void seeLandWholeRoutine() {
        if (mapViewController != null) {
            mapViewController.seeLandWholeRoutine();
        }
        if (zoomController != null) {
            zoomController.onZoomChanged();
        }
        if (guideInfoViewController != null) {
            guideInfoViewController.seeLandWholeRoutine();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.seeLandWholeRoutine();
        }
        if (tmcBarViewController != null) {
            tmcBarViewController.setTmcBarVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels the pending continue and return-to-location timers first, so they cannot fire after
     * navigation has resumed. The highway panel and tmc bar come back only if no icon-hide is
     * pending.
     */
    public void onContinueNavigate() {
        if (handler != null) {
            handler.removeMessages(ID_CONTINUE_NAVIGATE);
            handler.removeMessages(RETURN_MY_LOCATION);
        }
        if (mapViewController != null) {
            mapViewController.continueNavigate();
        }
        if (zoomController != null) {
            zoomController.onZoomChanged();
        }
        if (guideInfoViewController != null) {
            guideInfoViewController.continueNavigate();
        }
        if (highWayInfoViewController != null && !isHideButtonsShow()) {
            highWayInfoViewController.reshowHighWayInfo();
        }
        if (tmcBarViewController != null && !isHideButtonsShow()) {
            tmcBarViewController.setTmcBarVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the no-argument version, but passes immediate on to the map controller.
     */
    public void onContinueNavigate(int immediate) {
        if (handler != null) {
            handler.removeMessages(ID_CONTINUE_NAVIGATE);
            handler.removeMessages(RETURN_MY_LOCATION);
        }
        if (mapViewController != null) {
            mapViewController.continueNavigate(immediate);
        }
        if (zoomController != null) {
            zoomController.onZoomChanged();
        }
        if (guideInfoViewController != null) {
            guideInfoViewController.continueNavigate();
        }
        if (highWayInfoViewController != null && !isHideButtonsShow()) {
            highWayInfoViewController.reshowHighWayInfo();
        }
        if (tmcBarViewController != null && !isHideButtonsShow()) {
            tmcBarViewController.setTmcBarVisibility(View.VISIBLE);
        }
    }

    public boolean isSimu() {
        // Reads the global test flag, not naviData.simu, which onProviderServiceChanged uses.
        return TestValue.getInstance().isSimu();
    }

    // 点击地图事件
    public void onMapClick() {
        // A tap tells the buttons, bottom bar, highway and traffic views, then hides the highway
        // panel and tmc bar. The auto-hide starts only when the navigation view is not hidden. The
        // voice selector is also told, which onMapScroll does not do.
        LogUtils.d("onMapClick");
        if (locationController != null) {
            locationController.onMapClick();
        }
        if (zoomController != null) {
            zoomController.onMapClick();
        }
        if (bottomBarController != null) {
            bottomBarController.onMapClick();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.onMapClick();
        }
        if (navigateTrafficController != null) {
            navigateTrafficController.onMapClick();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.hideHighWayInfo();
        }
        if (!isNavigationViewHide()) {
            onMessageIconDelayHide();
        }
        if (tmcBarViewController != null) {
            tmcBarViewController.setTmcBarVisibility(View.INVISIBLE);
        }
        if (naviPolicyController != null) {
            naviPolicyController.onMapClick();
        }
        if (naviExitViewController != null) {
            naviExitViewController.onMapClick();
        }

        if (navigateVoiceSelectController != null) {
            navigateVoiceSelectController.onMapClick();
        }
    }

    /**
     * 路线规划失败回调
     */
    public void onRoutePlanFail(int error, int sender) {
        // Route planning failure goes only to the registered result listener; the guide panel is
        // not told, unlike onRoutePlanSuccess.
        if (resultListener != null) {
            resultListener.onRoutePlanFail(error, sender);
        }
    }

    private RoutineResultListener resultListener;

    /**
     * Applies the given speaker role through the voice packet controller, if one is attached.
     */
    public void onVoicePacketSpeakRole(int kSpeakerFemaleChinese) {
        if (voicePacketController != null) {
            voicePacketController.applicateVoicePacket(kSpeakerFemaleChinese);
        }
    }

    private VoicePacketController voicePacketController;

    public void setVoicePacketController(VoicePacketController controller) {
        voicePacketController = controller;
    }

    public MapCtrl getMapCtrl() {
        // Null while no map controller is attached. addPolyline uses the result without a check.
        return this.mapViewController != null ? mapViewController.getMapCtrl() : null;
    }

    @Deprecated
    public void onMapLoaded() {
        if (locationController != null) {
            locationController.onMapLoaded();
        }

    }

    public void showExitWithReturn(QHNavi.QHistoryRoute historyRoute) {
        // Runs on the UI thread so it can be called from navigation callback threads. The listener
        // is told isArrived = true and isAlong = true.
        navigationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("onArrivedDestshowExitWithReturn");
                if (onExitDialogListener != null) {
                    onExitDialogListener.onExitDialogShow(true, true);
                }
            }
        });
    }

    public void startHistoryRoutine() {
        if (mapViewController != null) {
            mapViewController.startHistoryRoutine();
        }
    }

    public void onActionPoint2Up(int animation) {
        if (zoomController != null) {
            zoomController.onActionPoint2Up(animation);
        }
    }

    /**
     * Starts or restarts the ten-second return-to-location timer. A continue-navigation timer that
     * is already pending is pushed back another ten seconds; one that is not pending is not
     * created.
     */
    public void sendReturnMyLocationOrder() {
        if (handler != null) {
            handler.removeMessages(RETURN_MY_LOCATION);
            handler.sendEmptyMessageDelayed(RETURN_MY_LOCATION,
                    TIME_OUT);
            if (handler.hasMessages(ID_CONTINUE_NAVIGATE)) {
                handler.removeMessages(ID_CONTINUE_NAVIGATE);
                handler.sendEmptyMessageDelayed(ID_CONTINUE_NAVIGATE, TIME_OUT);
            }
        }
    }

    private NaviData naviData;

    public NaviData getNaviData() {
        return naviData;
    }

    public void setNaviData(NaviData n) {
        naviData = n;
    }

    /**
     * Reused home and company markers, created on first show and updated in place afterwards.
     */
    public Marker mHomeMarker = null, mCompanyMarker = null;

    /**
     * The marker is created once and repositioned on later calls, so there is one home marker. The
     * centre anchor places the icon's middle on the point. addOrUpdateOverlay needs a map
     * controller.
     */
    public void showHomeMarker(SearchResult.PoiInfo data) {
        if (null == mHomeMarker) {
            mHomeMarker = new Marker();
        }
        mHomeMarker.setPosition(MapUtil.getLatLng(data));
        mHomeMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_jia));
        mHomeMarker.setAnchor(0.5f, 0.5f);
        mHomeMarker.setVisible(true);
        addOrUpdateOverlay(mHomeMarker);
    }

    public void showCompanyMarker(SearchResult.PoiInfo data) {
        if (null == mCompanyMarker) {
            mCompanyMarker = new Marker();
        }
        mCompanyMarker.setPosition(MapUtil.getLatLng(data));
        mCompanyMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gongsi));
        mCompanyMarker.setAnchor(0.5f, 0.5f);
        mCompanyMarker.setVisible(true);
        addOrUpdateOverlay(mCompanyMarker);
    }

    /**
     * Hiding sets the marker invisible and pushes the update rather than removing it, so a later
     * show reuses it. Nothing happens if it was never shown.
     */
    public void hideHomeMarker() {
        if (null != mHomeMarker) {
            mHomeMarker.setVisible(false);
            addOrUpdateOverlay(mHomeMarker);
        }

    }

    public void hideCompanyMarker() {
        if (null != mCompanyMarker) {
            mCompanyMarker.setVisible(false);
            addOrUpdateOverlay(mCompanyMarker);
        }
    }

    /**
     * Receives the reverse-geocode result posted by geoCity4BusStation's worker thread. On code 0
     * with a city name, the name is tested by substring against a fixed list in order. The first
     * match loads that city's station data; an unmatched city loads nothing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler geoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RegeocodeResult result = (RegeocodeResult) msg.obj;
            int error = result.code;
            if (error == 0) {
                QHAddress addr = result.getAddressDetail();
                if (addr != null) {
                    String city_name = addr.getCityName();
                    if (!TextUtils.isEmpty(city_name)) {
                        if (city_name.contains("厦门")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/xiamen.json");
                        } else if (city_name.contains("保定")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/baoding.json");
                        } else if (city_name.contains("承德")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/chengde.json");
                        } else if (city_name.contains("福州")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/fuzhou.json");
                        } else if (city_name.contains("贵阳")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/guiyang.json");
                        } else if (city_name.contains("海口")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/haikou.json");
                        } else if (city_name.contains("合肥")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/hefei.json");
                        } else if (city_name.contains("兰州")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/lanzhou.json");
                        } else if (city_name.contains("廊坊")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/langfang.json");
                        } else if (city_name.contains("南宁")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/nanning.json");
                        } else if (city_name.contains("石家庄")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/shijiazhuang.json");
                        } else if (city_name.contains("太原")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/taiyuan.json");
                        } else if (city_name.contains("唐山")) {
                            addBusStationMarkersAndPollyLine("http://map.example/cms/map/bus_station_test/tangshan.json");
                        }

                    }
                }
            }
        }
    };

    /**
     * Stores the line name in busLine, which the station parser compares with each line's name. It
     * skips when my position has a zero x or y. The reverse geocode is a blocking call, so it runs
     * on a new thread and posts its result to geoHandler.
     */
    public void geoCity4BusStation(String lineName) {//保存线路

        busLine = lineName;
        final SearchResult.PoiInfo poiInfo = getMyPoi();
        if (poiInfo.x != 0 && poiInfo.y != 0) {
            Thread geoThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // PoiInfo keeps longitude in x and latitude in y, so y comes first in LatLng.
                    LatLng screenCoor = new LatLng(poiInfo.y, poiInfo.x);
                    Geocoder geocoder = new Geocoder(null);
                    // The geo signature is initialised before the request is made.
                    MapUtil.initGeoSignature(navigationActivity.getApplicationContext());
                    RegeocodeResult result = geocoder.getResultFromLocation(
                            screenCoor.latitude,
                            screenCoor.longitude);
                    Message msg = Message.obtain();
                    msg.obj = result;
                    geoHandler.sendMessage(msg);
                }
            });
            geoThread.start();
        }
    }

    /**
     * Parallel lists: index i of a marker list matches index i of its LatLng list. They are never
     * cleared, so calling addBusStationMarkers again appends another full set.
     */
    public List<Marker> busStationMakerArr = new ArrayList<Marker>();
    public List<LatLng> busStationLatLngArr = new ArrayList<LatLng>();
    public List<Marker> busKLDStationMakerArr = new ArrayList<Marker>();
    public List<LatLng> busKLDStationLatLngArr = new ArrayList<LatLng>();
    /**
     * Holds the last bus polyline added; each addPolyline call replaces the field.
     */
    private Polyline polyline;
    private String busLine;

    /**
     * Fetches a JSON document with a "lines" array. Each entry is a JSON string with "name", a
     * "stations" array of JSON strings with "x", "y" and "name", and parallel "xs" and "ys"
     * arrays. Every line is parsed, but markers and polylines are added only for lines whose name
     * equals busLine. A JSONException ends parsing and keeps what was already drawn. Failures are
     * ignored.
     */
    public void addBusStationMarkersAndPollyLine(String url) {
        HttpXUtils3.get(url, null, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("bus_station = ", "           " + result);
                try {
                    JSONObject res = new JSONObject(result);
                    JSONArray lines = res.getJSONArray("lines");
                    if (lines != null) {
                        for (int i = 0; i < lines.length(); i++) {
                            final String station_polyline = lines.getString(i);
                            if (!TextUtils.isEmpty(station_polyline)) {
                                LogUtils.d("bus_station 2 = ", "  ====  " + station_polyline);
                                JSONObject bus_stations = new JSONObject(station_polyline);
                                String buslineName = bus_stations.optString("name");
                                JSONArray stations = bus_stations.getJSONArray("stations");
                                if (stations != null) {
                                    for (int j = 0; j < stations.length(); j++) {
                                        final String one_stations = stations.getString(j);
                                        if (!TextUtils.isEmpty(one_stations)) {
                                            LogUtils.d("bus_station 3 = ", "           " + one_stations);
                                            JSONObject onestation = new JSONObject(one_stations);
                                            // The station loop runs for every line, but only a
                                            // line matching busLine gets markers; "y" is the
                                            // latitude and "x" the longitude.
                                            if (TextUtils.equals(buslineName, busLine)) {
                                                addBusStationMarker(new LatLng(Double.parseDouble(onestation.optString("y")), Double.parseDouble(onestation.optString("x"))), onestation.optString("name"));
                                            }
                                        }
                                    }
                                }

                                // xs and ys are paired by index, and ys must have at least as many
                                // entries as xs. For example, xs ["116.1","116.2"] and ys
                                // ["39.9","40.0"] give the points (39.9, 116.1) and (40.0, 116.2).
                                JSONArray polyline_x = bus_stations.getJSONArray("xs");
                                JSONArray polyline_y = bus_stations.getJSONArray("ys");
                                LinkedList<LatLng> latLng_bus = new LinkedList<>();
                                for (int k = 0; k < polyline_x.length(); k++) {
                                    String x = polyline_x.getString(k);
                                    String y = polyline_y.getString(k);
                                    latLng_bus.add(new LatLng(Double.parseDouble(y), Double.parseDouble(x)));
                                    LogUtils.d("bus_station 5 = ", "        x =   " + x);
                                    LogUtils.d("bus_station 5 = ", "        y =   " + y);
                                }
                                // If several lines share the name, each one's polyline is added,
                                // and the field keeps the last.
                                if (TextUtils.equals(buslineName, busLine)) {
                                    addPolyline(latLng_bus);
                                }
                                LogUtils.d("bus_station 4 = ", "           " + polyline_x.toString());
                                LogUtils.d("bus_station 4 = ", "           " + polyline_y.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Adds a new overlay each call instead of updating the previous one. It goes through
     * getMapCtrl, which needs a map controller.
     */
    private void addPolyline(LinkedList<LatLng> latLngs) {
        polyline = new Polyline();
        polyline.setPoints(latLngs);
        polyline.setColor(0xFF597EDB);
        getMapCtrl().addOrUpdateOverlay(polyline);
    }

    /**
     * Station markers share the station style and z-index 66 and carry the station name as the
     * title. They are added through the mediator.
     */
    private void addBusStationMarker(LatLng latLng, String title) {
        Marker marker = new Marker();
        marker.setPosition(latLng);
        marker.setAnchor(0.5f, 0.5f);
        marker.setzIndex(66);
        marker.setVisible(true);
        marker.setTitle(title);
        set360MapStationMarker(marker);
        mapManager.getMapMediator().addOrUpdateOverlay(marker);
    }

    /**
     * Draws two fixed tables of 70 points each. The first table uses the station icon, the second
     * the jiao icon. Both lists and the map keep growing if this runs again.
     */
    public void addBusStationMarkers() {
        LatLng map1 = new LatLng(31.238550, 121.473231);
        LatLng map2 = new LatLng(31.245114, 121.556256);
        LatLng map3 = new LatLng(31.169532, 121.458009);
        LatLng map4 = new LatLng(31.222833, 121.367585);
        LatLng map5 = new LatLng(31.191792, 121.268798);
        LatLng map6 = new LatLng(31.212589, 121.356418);
        LatLng map7 = new LatLng(31.198286, 121.354014);
        LatLng map8 = new LatLng(31.296786, 121.520226);
        LatLng map9 = new LatLng(31.167973, 121.418391);
        LatLng map10 = new LatLng(31.320663, 121.502111);
        LatLng map11 = new LatLng(23.089354,113.244466);
        LatLng map12 = new LatLng(23.170584,113.209833);
        LatLng map13 = new LatLng(23.111411,113.214270);
        LatLng map14 = new LatLng(23.276596,113.303420);
        LatLng map15 = new LatLng(23.059068,113.225964);
        LatLng map16 = new LatLng(23.198102,113.230470);
        LatLng map17 = new LatLng(23.360547,113.251509);
        LatLng map18 = new LatLng(23.139482,113.340184);
        LatLng map19 = new LatLng(23.167803,113.415933);
        LatLng map20 = new LatLng(23.178991,113.453534);
        LatLng map21 = new LatLng(22.720889,113.840091);
        LatLng map22 = new LatLng(22.681487,114.126152);
        LatLng map23 = new LatLng(22.708296,114.261752);
        LatLng map24 = new LatLng(22.523271,113.917963);
        LatLng map25 = new LatLng(22.658649,114.077832);
        LatLng map26 = new LatLng(22.644392,114.011936);
        LatLng map27 = new LatLng(22.616574,114.064287);
        LatLng map28 = new LatLng(22.700235,114.348560);
        LatLng map29 = new LatLng(22.539845,114.063024);
        LatLng map30 = new LatLng(22.687877,114.228644);
        LatLng map31 = new LatLng(22.706876,113.478184);
        LatLng map32 = new LatLng(22.561730,113.481523);
        LatLng map33 = new LatLng(22.485906,113.358680);
        LatLng map34 = new LatLng(22.497125,113.392900);
        LatLng map35 = new LatLng(22.684915,113.232564);
        LatLng map36 = new LatLng(22.603863,113.189232);
        LatLng map37 = new LatLng(22.513748,113.303195);
        LatLng map38 = new LatLng(22.622998,113.190505);
        LatLng map39 = new LatLng(22.605460,113.455541);
        LatLng map40 = new LatLng(22.666774,113.348781);
        LatLng map41 = new LatLng(22.959225,113.090549);
        LatLng map42 = new LatLng(23.172580,112.890810);
        LatLng map43 = new LatLng(23.149563,112.914995);
        LatLng map44 = new LatLng(23.049058,113.139879);
        LatLng map45 = new LatLng(22.921808,113.164082);
        LatLng map46 = new LatLng(22.867484,112.789655);
        LatLng map47 = new LatLng(22.857801,113.198521);
        LatLng map48 = new LatLng(22.985776,113.100516);
        LatLng map49 = new LatLng(22.971548,113.169662);
        LatLng map50 = new LatLng(22.986118,113.095775);
        LatLng map51 = new LatLng(23.055115,114.394006);
        LatLng map52 = new LatLng(22.757312,114.467102);
        LatLng map53 = new LatLng(23.155827,114.447088);
        LatLng map54 = new LatLng(22.748636,114.531177);
        LatLng map55 = new LatLng(22.736219,114.425010);
        LatLng map56 = new LatLng(22.884725,114.504572);
        LatLng map57 = new LatLng(23.076590,114.394162);
        LatLng map58 = new LatLng(23.058368,114.423207);
        LatLng map59 = new LatLng(23.068473,114.413746);
        LatLng map60 = new LatLng(23.076828,114.414504);
        LatLng map61 = new LatLng(22.682858,113.012188);
        LatLng map62 = new LatLng(22.496546,113.032788);
        LatLng map63 = new LatLng(22.574573,113.134061);
        LatLng map64 = new LatLng(22.565243,113.078211);
        LatLng map65 = new LatLng(22.578691,113.141480);
        LatLng map66 = new LatLng(22.505338,113.033841);
        LatLng map67 = new LatLng(22.555297,113.172672);
        LatLng map68 = new LatLng(22.551463,113.082715);
        LatLng map69 = new LatLng(22.593479,113.062729);
        LatLng map70 = new LatLng(22.629993,113.068051);
        busStationLatLngArr.add(map1);
        busStationLatLngArr.add(map2);
        busStationLatLngArr.add(map3);
        busStationLatLngArr.add(map4);
        busStationLatLngArr.add(map5);
        busStationLatLngArr.add(map6);
        busStationLatLngArr.add(map7);
        busStationLatLngArr.add(map8);
        busStationLatLngArr.add(map9);
        busStationLatLngArr.add(map10);
        busStationLatLngArr.add(map11);
        busStationLatLngArr.add(map12);
        busStationLatLngArr.add(map13);
        busStationLatLngArr.add(map14);
        busStationLatLngArr.add(map15);
        busStationLatLngArr.add(map16);
        busStationLatLngArr.add(map17);
        busStationLatLngArr.add(map18);
        busStationLatLngArr.add(map19);
        busStationLatLngArr.add(map20);
        busStationLatLngArr.add(map21);
        busStationLatLngArr.add(map22);
        busStationLatLngArr.add(map23);
        busStationLatLngArr.add(map24);
        busStationLatLngArr.add(map25);
        busStationLatLngArr.add(map26);
        busStationLatLngArr.add(map27);
        busStationLatLngArr.add(map28);
        busStationLatLngArr.add(map29);
        busStationLatLngArr.add(map30);
        busStationLatLngArr.add(map31);
        busStationLatLngArr.add(map32);
        busStationLatLngArr.add(map33);
        busStationLatLngArr.add(map34);
        busStationLatLngArr.add(map35);
        busStationLatLngArr.add(map36);
        busStationLatLngArr.add(map37);
        busStationLatLngArr.add(map38);
        busStationLatLngArr.add(map39);
        busStationLatLngArr.add(map40);
        busStationLatLngArr.add(map41);
        busStationLatLngArr.add(map42);
        busStationLatLngArr.add(map43);
        busStationLatLngArr.add(map44);
        busStationLatLngArr.add(map45);
        busStationLatLngArr.add(map46);
        busStationLatLngArr.add(map47);
        busStationLatLngArr.add(map48);
        busStationLatLngArr.add(map49);
        busStationLatLngArr.add(map50);
        busStationLatLngArr.add(map51);
        busStationLatLngArr.add(map52);
        busStationLatLngArr.add(map53);
        busStationLatLngArr.add(map54);
        busStationLatLngArr.add(map55);
        busStationLatLngArr.add(map56);
        busStationLatLngArr.add(map57);
        busStationLatLngArr.add(map58);
        busStationLatLngArr.add(map59);
        busStationLatLngArr.add(map60);
        busStationLatLngArr.add(map61);
        busStationLatLngArr.add(map62);
        busStationLatLngArr.add(map63);
        busStationLatLngArr.add(map64);
        busStationLatLngArr.add(map65);
        busStationLatLngArr.add(map66);
        busStationLatLngArr.add(map67);
        busStationLatLngArr.add(map68);
        busStationLatLngArr.add(map69);
        busStationLatLngArr.add(map70);


        // Second fixed table, stored in busKLDStationLatLngArr and drawn with the jiao icon by
        // setKLDMarker.
        LatLng kldmap1 = new LatLng(31.236823, 121.473814);
        LatLng kldmap2 = new LatLng(31.243927, 121.554327);
        LatLng kldmap3 = new LatLng(31.167591, 121.458441);
        LatLng kldmap4 = new LatLng(31.221871, 121.370678);
        LatLng kldmap5 = new LatLng(31.195836, 121.266602);
        LatLng kldmap6 = new LatLng(31.215727, 121.356112);
        LatLng kldmap7 = new LatLng(31.192532, 121.353582);
        LatLng kldmap8 = new LatLng(31.298674, 121.520027);
        LatLng kldmap9 = new LatLng(31.165812, 121.418790);
        LatLng kldmap10 = new LatLng(31.320737,121.499778);
        LatLng kldmap11 = new LatLng(23.091049,113.243552);
        LatLng kldmap12 = new LatLng(23.169041,113.208716);
        LatLng kldmap13 = new LatLng(23.112787,113.213010);
        LatLng kldmap14 = new LatLng(23.274624,113.302836);
        LatLng kldmap15 = new LatLng(23.061590,113.224064);
        LatLng kldmap16 = new LatLng(23.196805,113.228083);
        LatLng kldmap17 = new LatLng(23.358097,113.251958);
        LatLng kldmap18 = new LatLng(23.142343,113.340408);
        LatLng kldmap19 = new LatLng(23.165444,113.414668);
        LatLng kldmap20 = new LatLng(23.180904,113.451632);
        LatLng kldmap21 = new LatLng(22.722524,113.840920);
        LatLng kldmap22 = new LatLng(22.681696,114.128553);
        LatLng kldmap23 = new LatLng(22.708282,114.263702);
        LatLng kldmap24 = new LatLng(22.522782,113.915489);
        LatLng kldmap25 = new LatLng(22.661085,114.080348);
        LatLng kldmap26 = new LatLng(22.643679,114.013986);
        LatLng kldmap27 = new LatLng(22.616592,114.066900);
        LatLng kldmap28 = new LatLng(22.702366,114.349720);
        LatLng kldmap29 = new LatLng(22.535579,114.063199);
        LatLng kldmap30 = new LatLng(22.685923,114.228443);
        LatLng kldmap31 = new LatLng(22.705504,113.476893);
        LatLng kldmap32 = new LatLng(22.561981,113.479582);
        LatLng kldmap33 = new LatLng(22.484443,113.361023);
        LatLng kldmap34 = new LatLng(22.495640,113.394235);
        LatLng kldmap35 = new LatLng(22.684010,113.229774);
        LatLng kldmap36 = new LatLng(22.606259,113.188794);
        LatLng kldmap37 = new LatLng(22.513680,113.305788);
        LatLng kldmap38 = new LatLng(22.625538,113.190722);
        LatLng kldmap39 = new LatLng(22.604240,113.457054);
        LatLng kldmap40 = new LatLng(22.666864,113.351076);
        LatLng kldmap41 = new LatLng(22.959851,113.093030);
        LatLng kldmap42 = new LatLng(23.172872,112.893532);
        LatLng kldmap43 = new LatLng(23.150338,112.912314);
        LatLng kldmap44 = new LatLng(23.046742,113.140000);
        LatLng kldmap45 = new LatLng(22.922112,113.167158);
        LatLng kldmap46 = new LatLng(22.864754,112.789970);
        LatLng kldmap47 = new LatLng(22.857916,113.196222);
        LatLng kldmap48 = new LatLng(22.988859,113.101244);
        LatLng kldmap49 = new LatLng(22.970948,113.171892);
        LatLng kldmap50 = new LatLng(22.985278,113.097544);
        LatLng kldmap51 = new LatLng(23.052964,114.393203);
        LatLng kldmap52 = new LatLng(22.758053,114.469250);
        LatLng kldmap53 = new LatLng(23.158093,114.447033);
        LatLng kldmap54 = new LatLng(22.748645,114.528856);
        LatLng kldmap55 = new LatLng(22.733834,114.424926);
        LatLng kldmap56 = new LatLng(22.884196,114.507066);
        LatLng kldmap57 = new LatLng(23.078661,114.394777);
        LatLng kldmap58 = new LatLng(23.059412,114.425163);
        LatLng kldmap59 = new LatLng(23.066588,114.414906);
        LatLng kldmap60 = new LatLng(23.074725,114.413648);
        LatLng kldmap61 = new LatLng(22.683173,113.014267);
        LatLng kldmap62 = new LatLng(22.494739,113.032811);
        LatLng kldmap63 = new LatLng(22.573210,113.131756);
        LatLng kldmap64 = new LatLng(22.563586,113.075955);
        LatLng kldmap65 = new LatLng(22.577418,113.139323);
        LatLng kldmap66 = new LatLng(22.502785,113.033434);
        LatLng kldmap67 = new LatLng(22.552976,113.172967);
        LatLng kldmap68 = new LatLng(22.553205,113.083690);
        LatLng kldmap69 = new LatLng(22.596248,113.058926);
        LatLng kldmap70 = new LatLng(22.631904,113.067090);

        busKLDStationLatLngArr.add(kldmap1);
        busKLDStationLatLngArr.add(kldmap2);
        busKLDStationLatLngArr.add(kldmap3);
        busKLDStationLatLngArr.add(kldmap4);
        busKLDStationLatLngArr.add(kldmap5);
        busKLDStationLatLngArr.add(kldmap6);
        busKLDStationLatLngArr.add(kldmap7);
        busKLDStationLatLngArr.add(kldmap8);
        busKLDStationLatLngArr.add(kldmap9);
        busKLDStationLatLngArr.add(kldmap10);
        busKLDStationLatLngArr.add(kldmap11);
        busKLDStationLatLngArr.add(kldmap12);
        busKLDStationLatLngArr.add(kldmap13);
        busKLDStationLatLngArr.add(kldmap14);
        busKLDStationLatLngArr.add(kldmap15);
        busKLDStationLatLngArr.add(kldmap16);
        busKLDStationLatLngArr.add(kldmap17);
        busKLDStationLatLngArr.add(kldmap18);
        busKLDStationLatLngArr.add(kldmap19);
        busKLDStationLatLngArr.add(kldmap20);
        busKLDStationLatLngArr.add(kldmap21);
        busKLDStationLatLngArr.add(kldmap22);
        busKLDStationLatLngArr.add(kldmap23);
        busKLDStationLatLngArr.add(kldmap24);
        busKLDStationLatLngArr.add(kldmap25);
        busKLDStationLatLngArr.add(kldmap26);
        busKLDStationLatLngArr.add(kldmap27);
        busKLDStationLatLngArr.add(kldmap28);
        busKLDStationLatLngArr.add(kldmap29);
        busKLDStationLatLngArr.add(kldmap30);
        busKLDStationLatLngArr.add(kldmap31);
        busKLDStationLatLngArr.add(kldmap32);
        busKLDStationLatLngArr.add(kldmap33);
        busKLDStationLatLngArr.add(kldmap34);
        busKLDStationLatLngArr.add(kldmap35);
        busKLDStationLatLngArr.add(kldmap36);
        busKLDStationLatLngArr.add(kldmap37);
        busKLDStationLatLngArr.add(kldmap38);
        busKLDStationLatLngArr.add(kldmap39);
        busKLDStationLatLngArr.add(kldmap40);
        busKLDStationLatLngArr.add(kldmap41);
        busKLDStationLatLngArr.add(kldmap42);
        busKLDStationLatLngArr.add(kldmap43);
        busKLDStationLatLngArr.add(kldmap44);
        busKLDStationLatLngArr.add(kldmap45);
        busKLDStationLatLngArr.add(kldmap46);
        busKLDStationLatLngArr.add(kldmap47);
        busKLDStationLatLngArr.add(kldmap48);
        busKLDStationLatLngArr.add(kldmap49);
        busKLDStationLatLngArr.add(kldmap50);
        busKLDStationLatLngArr.add(kldmap51);
        busKLDStationLatLngArr.add(kldmap52);
        busKLDStationLatLngArr.add(kldmap53);
        busKLDStationLatLngArr.add(kldmap54);
        busKLDStationLatLngArr.add(kldmap55);
        busKLDStationLatLngArr.add(kldmap56);
        busKLDStationLatLngArr.add(kldmap57);
        busKLDStationLatLngArr.add(kldmap58);
        busKLDStationLatLngArr.add(kldmap59);
        busKLDStationLatLngArr.add(kldmap60);
        busKLDStationLatLngArr.add(kldmap61);
        busKLDStationLatLngArr.add(kldmap62);
        busKLDStationLatLngArr.add(kldmap63);
        busKLDStationLatLngArr.add(kldmap64);
        busKLDStationLatLngArr.add(kldmap65);
        busKLDStationLatLngArr.add(kldmap66);
        busKLDStationLatLngArr.add(kldmap67);
        busKLDStationLatLngArr.add(kldmap68);
        busKLDStationLatLngArr.add(kldmap69);
        busKLDStationLatLngArr.add(kldmap70);
        // Marker i is built from busStationLatLngArr[i] and appended to busStationMakerArr, which
        // keeps the two lists index-aligned.
        for (int i = 0; i < busStationLatLngArr.size(); i++) {

            Marker marker = new Marker();
            marker.setPosition(busStationLatLngArr.get(i));
            marker.setAnchor(0.5f, 0.5f);
            marker.setzIndex(66);
            marker.setVisible(true);
            set360MapStationMarker(marker);
            mapManager.getMapMediator().addOrUpdateOverlay(marker);
            busStationMakerArr.add(marker);
        }

        for (int i = 0; i < busKLDStationLatLngArr.size(); i++) {

            Marker marker = new Marker();
            marker.setPosition(busKLDStationLatLngArr.get(i));
            marker.setAnchor(0.5f, 0.5f);
            marker.setzIndex(66);
            marker.setVisible(true);
            setKLDMarker(marker);
            mapManager.getMapMediator().addOrUpdateOverlay(marker);
            busKLDStationMakerArr.add(marker);
        }


    }

    /**
     * Limits the marker to display levels 8 through 18 and sets the label anchor close to the icon
     * centre. Only the icon differs from setKLDMarker.
     */
    private void set360MapStationMarker(Marker marker) {
        marker.setMaxShowlevel(18);
        marker.setMinShowlevel(8);
        marker.setTextAnchorX(0.45f);
        marker.setTextAnchorY(0.52f);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.busicon));
    }

    private void setKLDMarker(Marker marker) {
        marker.setMaxShowlevel(18);
        marker.setMinShowlevel(8);
        marker.setTextAnchorX(0.45f);
        marker.setTextAnchorY(0.52f);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.jiao));
    }


    /**
     * Stored flag read back through isHasCar.
     */
    private boolean isHasCar = false;

    public void setHasCar(boolean b) {
        isHasCar = b;
    }

    public boolean isHasCar() {
        return isHasCar;
    }

    private List<Long> homeTimes = new ArrayList<Long>();
    private List<Long> officeTimes = new ArrayList<Long>();

    /**
     * A null or empty list leaves the stored one as it is, so callers cannot clear it this way.
     * For example, home [a, b] with office [] replaces homeTimes and keeps officeTimes. The
     * getters return the live lists.
     */
    public void setOftenTimes(List<Long> home, List<Long> office) {
        if (home != null && home.size() > 0) {
            homeTimes.clear();
            homeTimes.addAll(home);
        }
        if (office != null && office.size() > 0) {
            officeTimes.clear();
            officeTimes.addAll(office);
        }
    }

    public List<Long> getHomeTimes() {
        return homeTimes;
    }

    public List<Long> getOfficeTimes() {
        return officeTimes;
    }

    /**
     * A frequent place. type -1 is the default, so an unset item matches only getOftenPlaces(-1).
     * x and y are copied as longitude and latitude by Often2Poi.
     */
    public static class OftenItem {
        public boolean visible = true;
        public int kDataSource = 0;
        public int type = -1;
        public String name = "";
        public String address = "";
        public long time = 0;
        public double x = 0;
        public double y = 0;
    }

    private List<OftenItem> oftenPlaces = new ArrayList<OftenItem>();

    /**
     * Same rule as setOftenTimes: a null or empty list keeps the current places.
     */
    public void setOftenPlaces(List<OftenItem> places) {
        if (places != null && places.size() > 0) {
            oftenPlaces.clear();
            oftenPlaces.addAll(places);
        }
    }

    public List<OftenItem> getOftenPlaces() {
        return oftenPlaces;
    }

    /**
     * Builds a new list of the items whose type matches. The items themselves are shared with
     * oftenPlaces.
     */
    public List<OftenItem> getOftenPlaces(int type) {
        List<OftenItem> tempItems = new ArrayList<OftenItem>();
        for (OftenItem item : oftenPlaces) {
            if (item.type == type) {
                tempItems.add(item);
            }
        }
        return tempItems;
    }

    /**
     * Copies only name, address and coordinates; the other PoiInfo fields keep their defaults.
     */
    public static SearchResult.PoiInfo Often2Poi(OftenItem item) {
        SearchResult.PoiInfo info = new SearchResult.PoiInfo();
        info.name = item.name;
        info.address = item.address;
        info.x = item.x;
        info.y = item.y;
        return info;
    }

    /**
     * When indoor data is missing, indoorLocation stays null and descText stays empty.
     */
    public static class IndoorResult {
        public QSRIndoorLocation indoorLocation;
        public String descText = "";
    }

    /**
     * Concatenates the building name, the floor with its suffix, and the first POI's name when one
     * exists. For example, "A", floor 3 and POI "Gate" give "A3层Gate". A null building name
     * becomes "null" through string concatenation.
     */
    public static String joinDescText(IndoorLocInfo indoorLocation, List<IndoorPoiInfo> listIndoorPOI) {
        String descText = "";
        descText += indoorLocation.getBuildName();
        descText += indoorLocation.getFloor() + "层";
        if (null != listIndoorPOI) {
            if (listIndoorPOI.size() > 0) {
                IndoorPoiInfo indoorPOI = listIndoorPOI.get(0);
                descText += indoorPOI.getPoiName();
            }
        }
        return descText;
    }

    /**
     * Same joining as the other overload, applied to the parsed location and POI objects.
     */
    public static String joinDescText(QSRIndoorLocation indoorLocation, List<QSRIndoorPOI> listIndoorPOI) {
        String descText = "";
        descText += indoorLocation.buildingName;
        descText += indoorLocation.floor + "层";
        if (null != listIndoorPOI) {
            if (listIndoorPOI.size() > 0) {
                QSRIndoorPOI indoorPOI = listIndoorPOI.get(0);
                descText += indoorPOI.poiName;
            }
        }
        return descText;
    }

    /**
     * Needs both the indoor location and the POI strings. If either is empty, an empty result
     * comes back. When the result's location is exactly (0, 0), it is overwritten with the indoor
     * coordinates, so the caller's object is changed. createParkingItem relies on this when it
     * reads the location afterwards.
     */
    public static IndoorResult getIndoorLocationDesc(QDetectedResult result) {
        IndoorResult indoor = new IndoorResult();
        String strIndoorLocation = result.getIndoorLocation();
        String strIndoorPOI = result.getIndoorPOI();
        if (TextUtils.isEmpty(strIndoorLocation) || TextUtils.isEmpty(strIndoorPOI)) {
            return indoor;
        }
        QSRIndoorLocation indoorLocation = QSRIndoorLocation.fromJson(strIndoorLocation);
        List<QSRIndoorPOI> listIndoorPOI = QSRIndoorPOI.fromJsonArray(strIndoorPOI);
        String descText = joinDescText(indoorLocation, listIndoorPOI);
        indoor.descText = descText;
        indoor.indoorLocation = indoorLocation;

        if (result.getLocation().getLongitude() == 0.0 && result.getLocation().getLatitude() == 0.0) {
            result.getLocation().setLongitude(indoorLocation.longitude);
            result.getLocation().setLatitude(indoorLocation.latitude);
        }
        return indoor;
    }

    @NonNull
    public static FavoritesItem.QParkPlace User2Park(float x, float y, String bid, String floor) {
        return new FavoritesItem.QParkPlace(1, 95, 0L, x, y, bid, floor);
    }

    /**
     * Uses the indoor x, y, building id and floor when indoor JSON is present; otherwise it uses
     * zeros and empty strings with the same type, confidence and time.
     */
    @NonNull
    public static FavoritesItem.QParkPlace User2Park(QDetectedResult result) {
        FavoritesItem.QParkPlace place = null;
        String strIndoorLocation = result.getIndoorLocation();
        if (!TextUtils.isEmpty(strIndoorLocation)) {
            QSRIndoorLocation indoorLocation = QSRIndoorLocation.fromJson(strIndoorLocation);
            place = new FavoritesItem.QParkPlace(result.getType(), result.getConfidence(),
                    result.getTime(), indoorLocation.x, indoorLocation.y, indoorLocation.buildingId, indoorLocation.floor);
        } else {
            place = new FavoritesItem.QParkPlace(result.getType(), result.getConfidence(),
                    result.getTime(), 0, 0, "", "");
        }
        return place;
    }

    /**
     * Returns null for a null result. The name and address come from the indoor description when
     * there is one, and otherwise from the location address's AOI and description. The hash_id is
     * the record time as a decimal string; checkValidRecentParking and updateQSRAddress later
     * parse it back.
     */
    public static FavoritesItem createParkingItem(QDetectedResult result) {
        FavoritesItem item = null;

        if (null != result) {
            Location location = result.getLocation();
            IndoorResult indoor = getIndoorLocationDesc(result);
            SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
            // Read after getIndoorLocationDesc, so a (0, 0) location has already been replaced by
            // indoor coordinates.
            poiInfo.x = location.getLongitude();
            poiInfo.y = location.getLatitude();
            if (TextUtils.isEmpty(indoor.descText)) {
                LocAddress loc = result.getAddress();
                if (null != loc) {
                    if (!TextUtils.isEmpty(loc.getAoi())) {
                        poiInfo.name = loc.getAoi();
                    }
                    poiInfo.address = loc.getAddrDesc();
                }
            } else {
                poiInfo.name = indoor.indoorLocation.buildingName;
                poiInfo.address = indoor.descText;
            }

            String poiDate = StringUtils.getDataTimeMillis(result.getTime(), "yyyy-MM-dd HH:mm");
            String key = "" + result.getTime();
            item = new FavoritesItem();
            item.hash_id = key;
            item.poiDate = poiDate;
            item.poiInfo = poiInfo;
            item.poiAlias = "停车地点";
            item.result = User2Park(result);
        }
        return item;
    }

    /**
     * Calls the history's queryRecords(1), which does not depend on placeType, and keeps the
     * records whose type equals placeType. A null or empty history gives an empty list rather than
     * null.
     */
    public static List<QDetectedResult> queryRecords(int placeType) {
        QSRSelfHistory qsrSelfHistory = QSRSelfHistory.getInstance(AppGlobal.getBaseApplication());
        List<QDetectedResult> mResultList = qsrSelfHistory.queryRecords(1);
        List<QDetectedResult> results = new ArrayList<QDetectedResult>();
        if (null != mResultList && !mResultList.isEmpty()) {
            for (int i = 0; i < mResultList.size(); i++) {
                QDetectedResult result = mResultList.get(i);
                if (result.getType() == placeType) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Walks the parking records from last to first and saves each as a parking item, so the first
     * record is saved last. Any exception is printed and ignored.
     */
    public static void initParkingHistory() {
        try {
            List<QDetectedResult> mResultList = queryRecords(QUserPlace.kPlaceParkedCar);
            if (null != mResultList && !mResultList.isEmpty()) {
                for (int i = mResultList.size() - 1; i >= 0; i--) {
                    QDetectedResult result = mResultList.get(i);
                    if (null != result) {
                        FavoritesItem item = createParkingItem(result);
                        HistoryManager.getHistoryManager().saveParkingItemOnly(item, true);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断最近停车记录是否有效
     * @param time
     * @return
     */
    private boolean checkValidRecentParking(long time) {
        // A record counts as recent when the difference reported by StringUtils.getDiffTimeMillis
        // with unit argument 1 is at most 48.
        long currentTime = StringUtils.getCurrentTimeMillis();
        long deltaTime = StringUtils.getDiffTimeMillis(time, currentTime, 1);
        boolean flag = false;
        if(deltaTime <= 48) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断最近停车记录是否有效
     */
    public void checkValidRecentParking() {
        // Parses the record time back from hash_id. When it is no longer recent, parkingItem is
        // cleared; the marker on the map is left as it is.
        if(null != parkingItem) {
            long recordTime = StringUtils.toLong(parkingItem.hash_id);
            boolean flag = checkValidRecentParking(recordTime);
            if(!flag) {
                parkingItem = null;
            }
        }
    }

    /**
     * 检测最近停车marker绘制状态
     */
    public void checkRecentParkingMarker() {
        // With an existing marker, the marker and its circle take the visibility of parkingFlag
        // and are pushed to the map. Without a marker, one is built only when the flag is on.
        if(null != parkingMarker) {
            parkingMarker.setVisible(parkingFlag);
            mapManager.getMapMediator().addOrUpdateOverlay(parkingMarker);
            if(null != circleMarker){
                circleMarker.setVisible(parkingFlag);
                mapManager.getMapMediator().getMapViewController().getMapCtrl().addOrUpdateOverlay(circleMarker);
            }
        }else if(parkingFlag){
            initRecentParkingMarker();
        }
    }

    /**
     * 清除最近停车marker
     */
    public void clearRecentParkingMarker() {
        // Removes both overlays and clears the fields, so the next checkRecentParkingMarker builds
        // them again.
        if(null != parkingMarker) {
            parkingMarker.remove();
            parkingMarker = null;
        }
        if(null != circleMarker) {
            circleMarker.remove();
            circleMarker = null;
        }
    }

    /**
     * 添加或更新最近停车marker
     * @param latlng
     */
    private void addOrUpdateParkingMarker(LatLng latlng, float radius) {
        // The circle and pin are created once and then moved on each call. The pin is anchored at
        // its bottom centre, so its tip sits on the location. Both use z-index 253. The circle
        // goes straight to the map control, the pin through the mediator.
        if(null == circleMarker) {
            circleMarker = new Circle();

            circleMarker.setCenter(latlng);
            circleMarker.setRadius(radius);
            circleMarker.setFillColor(0x1A1A7FFF);
            circleMarker.setzIndex(253);
        }
        if(null == parkingMarker) {
            parkingMarker = new Marker();
            parkingMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_car));
            parkingMarker.setAnchorX(0.5f);
            parkingMarker.setAnchorY(1f);
            parkingMarker.setzIndex(253);
            parkingMarker.setLabelMode(2);
        }
        circleMarker.setCenter(latlng);
        circleMarker.setRadius(radius);
        mapManager.getMapMediator().getMapViewController().getMapCtrl().addOrUpdateOverlay(circleMarker);
        parkingMarker.setPosition(latlng);
        mapManager.getMapMediator().addOrUpdateOverlay(parkingMarker);
    }

    //最后停车记录
    public FavoritesItem parkingItem = null;
    /**
     * Pin, and the radius circle around it, for the most recent parking place. Both are null until
     * initRecentParkingMarker draws them.
     */
    public Marker parkingMarker = null;
    public Circle circleMarker = null;
    //启动后是否显示停车位置
    public  boolean parkingFlag = true;

    /**
     * 更新停车逆地址缺失
     * @param clickLocationPoi
     */
    public void updateRecentParking(SearchResult.PoiInfo clickLocationPoi) {
        // Fills only the fields that MapUtil.isNullAddress reports as missing. Nothing happens
        // when there is no current parking item.
        if(null != parkingItem) {
            if (MapUtil.isNullAddress(parkingItem.poiInfo.name)) {
                parkingItem.poiInfo.name = clickLocationPoi.name;
            }
            if (MapUtil.isNullAddress(parkingItem.poiInfo.address)) {
                parkingItem.poiInfo.address = clickLocationPoi.address;
            }
        }
    }

    /**
     * Finds the history record whose time equals the hash_id. Only a QUserPlace that has an
     * address is updated: the item's name becomes the AOI and its address the description. The
     * address is stored back as Gson JSON.
     */
    public static void updateQSRAddress(FavoritesItem item) {
        long time = StringUtils.toLong(item.hash_id);
        QSRSelfHistory historyRecords = QSRSelfHistory.getInstance(AppGlobal.getBaseApplication());
        QDetectedResult userResult = historyRecords.queryRecords(time);
        if(null != userResult && (userResult instanceof QUserPlace)) {
            LocAddress locAddress = userResult.getAddress();
            if (null != locAddress) {
                locAddress.setAoi(item.poiInfo.name);
                locAddress.setAddrDesc(item.poiInfo.address);
                String address = new Gson().toJson(locAddress);
                QUserPlace userPlace = (QUserPlace) userResult;
                userPlace.setAddress(address);
                historyRecords.updateRecord(userPlace);
            }
        }
    }

    /**
     * Only items with a server id are edited remotely. The callbacks ignore the outcome, and
     * exceptions are printed.
     */
    public static void updateSyncParking(FavoritesItem item) {
        try {
            if(!TextUtils.isEmpty(item.id)) {
                MyFavorite.UploadParkingInfo editInfo = MyFavorite.FavoriteItem_2_ParkingInfo(item);
                String info = new Gson().toJson(editInfo);
                FavoriteSyn.Instance().editParkingItem(info, new HttpXUtils3.OnCallback() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when an account name is set. It joins the ids of every local parking item with
     * commas: ids a, b, c give "a,b,c", and an empty list gives "". The response is parsed and
     * then discarded.
     */
    public static void delSyncParking() {
        String userName = LoginUtils.Instance().lastAccountName;
        if(!TextUtils.isEmpty(userName)) {
            List<FavoritesItem> items = HistoryManager.getHistoryManager().getParkingItems();
            String far_id = "";
            for (int i = 0; i < items.size(); i++) {
                if(i > 0) {
                    far_id += ",";
                }
                far_id += items.get(i).id;
            }
            FavoriteSyn.Instance().delParkingItem(far_id, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        MyFavorite.FavoriteMsg ret = new Gson().fromJson(result, MyFavorite.FavoriteMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * 初始化最近一次停车位置
     */
    public void initRecentParkingMarker() {
        // Prefers the first activity-recognition parking record. When it is recent, the pin is
        // drawn with radius 50 if parkingFlag is set, and the record is kept through
        // saveRecentParking without uploading it. When the history is empty, the first saved
        // parking item is used the same way. A stale or missing record clears parkingItem.
        // Exceptions are printed.
        try {
            List<QDetectedResult> mResultList = queryRecords(QUserPlace.kPlaceParkedCar);
            if (null != mResultList && !mResultList.isEmpty()) {
                QDetectedResult result = mResultList.get(0);
                if (null != result) {
                    boolean flag = checkValidRecentParking(result.getTime());
                    if (flag) {
                        if(parkingFlag) {
                            Location location = result.getLocation();
                            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                            addOrUpdateParkingMarker(latlng, 50);
                        }
                        saveRecentParking(result, false);
                    }else {
                        parkingItem = null;
                    }
                }
            }else {
                List<FavoritesItem> items = HistoryManager.getHistoryManager().getParkingItems();
                if(null != items && items.size() > 0) {
                    FavoritesItem item = items.get(0);
                    boolean flag = checkValidRecentParking(StringUtils.toLong(item.hash_id));
                    if (flag) {
                        if(parkingFlag) {
                            // Saved items keep latitude in y and longitude in x.
                            LatLng latlng = new LatLng(item.poiInfo.y, item.poiInfo.x);
                            addOrUpdateParkingMarker(latlng, 50);
                        }
                        parkingItem = item;
                    }else {
                        parkingItem = null;
                    }
                }else {
                    parkingItem = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存最近停车记录
     * @param result
     */
    public void saveRecentParking(QDetectedResult result, boolean saveFlag) {
        // Reuses a stored item with the same time key before building a new one. With saveFlag
        // set, a user without an account name is saved locally. A signed-in user's item is
        // uploaded first and saved locally with the returned server id on the DataMgrUtils thread.
        // A failed upload leaves nothing stored locally.
        if(null != result) {
            String key = "" + result.getTime();
            FavoritesItem item = HistoryManager.getHistoryManager().getParkingItem(key);
            if (null != item) {
                parkingItem = item;
            } else {
                parkingItem = createParkingItem(result);
            }
            if(saveFlag) {
                // 未登录时保存在本地，否则同步到服务端
                if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                    HistoryManager.getHistoryManager().saveParkingItem(parkingItem);
                } else {
                    MyFavorite.UploadParkingInfo uploadInfo = MyFavorite.FavoriteItem_2_ParkingInfo(parkingItem);
                    String syncInfo = new Gson().toJson(uploadInfo);
                    FavoriteSyn.Instance().addParkingItem(syncInfo, new HttpXUtils3.OnCallback() {
                        @Override
                        public void onSuccess(final String result) {
                            DataMgrUtils.setThreadLooper(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MyFavorite.ParkingMsg ret = new Gson().fromJson(result, MyFavorite.ParkingMsg.class);
                                        if (null != ret && null != ret.data) {
                                            parkingItem.id = ret.data;
                                            HistoryManager.getHistoryManager().saveParkingItem(parkingItem);
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                }
            }
        }
    }

    // 当前页面标记
    private String goFragmentTag = "";

    /**
     * Logs entry to the page with the given tag and remembers the tag for getCurFragmentTag.
     */
    public void setCurFragmentTag(String tag) {
        NavigateLogUtil.log("maplog", String.format("[%s]进入当前页面", tag));
        goFragmentTag = tag;
    }

    public String getCurFragmentTag() {
        return goFragmentTag;
    }

    // 用户行为识别
    private QDetectedResult userActivity = null;

    /**
     * 是否处在开车模式
     *
     * @return
     */
    public boolean isDrivingMode() {
        // True only when the last detected result's type is 6; with no result it is false.
        boolean isDriving = false;
        if (null != userActivity && userActivity.getType() == 6) {
            isDriving = true;
        }
        return isDriving;
    }

    public void setDetectedResult(QDetectedResult result) {
        userActivity = result;
    }

    public QDetectedResult getDetectedResult() {
        return userActivity;
    }

     // 用户行为识别
    private FavoritesItem.QParkPlace walkData = null;

    /**
     * Stored walk place, read back through getWalkData.
     */
    public void setWalkData(FavoritesItem.QParkPlace result) {
        walkData = result;
    }

    public FavoritesItem.QParkPlace getWalkData() {
        return walkData;
    }

    // 用户行为识别
    private FavoritesItem.QParkPlace driveData = null;

    /**
     * Stored drive place, read back through getDriveData.
     */
    public void setDriveData(FavoritesItem.QParkPlace result) {
        driveData = result;
    }

    public FavoritesItem.QParkPlace getDriveData() {
        return driveData;
    }

    /**
     * Controls whether the parking pin is drawn; checkRecentParkingMarker applies it to existing
     * overlays.
     */
    public void setParkFlag(boolean flag){
        parkingFlag = flag;
    }

    public boolean getParkFlag(){
        return parkingFlag;
    }

    /**
     * Parallel lists: marker i belongs to item i. addFavoriteMarker appends to both, and
     * removeFavoriteMarker removes the same index from both.
     */
    public List<Marker> favoriteMakerArr = new ArrayList<Marker>();
    public List<FavoritesItem> favoriteItemArr = new ArrayList<FavoritesItem>();

    /**
     * Draws every saved favorite when an account name is set. Existing markers are not cleared, so
     * clearFavoriteMarkers must run first to avoid duplicates.
     */
    public void initFavoriteMarkers() {
        String userName = LoginUtils.Instance().lastAccountName;
        if(!TextUtils.isEmpty(userName)) {
            LinkedList<FavoritesItem> favoritesItems = HistoryManager.getHistoryManager().getFavoritesItems();
            if(null != favoritesItems && favoritesItems.size() > 0) {
                for(int i=0; i < favoritesItems.size(); i++) {
                    FavoritesItem item = favoritesItems.get(i);
                    addFavoriteMarker(item);
                }
            }
        }
    }

    /**
     * 清除Favorite
     */
    public void clearFavoriteMarkers() {
        // Removes each marker from the map and then empties both parallel lists together, so they
        // stay aligned.
        for(int i=0; i < favoriteMakerArr.size(); i++) {
            Marker marker = favoriteMakerArr.get(i);
            if(null != marker) {
                marker.remove();
            }
        }
        favoriteMakerArr.clear();
        favoriteItemArr.clear();
    }

    /**
     * 匹配Favorite
     */
    public void matchFavoriteMarkers(List<SearchResult.PoiInfo> poiListInfos) {
        // For a signed-in user, adds a marker for each favorite whose pguid equals that of a POI
        // in the list. A favorite that matches two POIs gets two markers, and favorites with an
        // empty pguid are skipped.
        String userName = LoginUtils.Instance().lastAccountName;
        if(!TextUtils.isEmpty(userName)) {
            LinkedList<FavoritesItem> favoritesItems = HistoryManager.getHistoryManager().getFavoritesItems();
            if(null != favoritesItems && favoritesItems.size() > 0) {
                for(int i=0; i < favoritesItems.size(); i++) {
                    FavoritesItem item = favoritesItems.get(i);
                    SearchResult.PoiInfo poiInfo = item.poiInfo;
                    if(!TextUtils.isEmpty(poiInfo.pguid())) {
                        if (null != poiListInfos) {
                            for(int j=0; j < poiListInfos.size(); j++) {
                                SearchResult.PoiInfo poiFind = poiListInfos.get(j);
                                if(poiFind.pguid().equals(poiInfo.pguid())) {
                                    addFavoriteMarker(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制Favorite标记
     * @param item
     */
    public void addFavoriteMarker(FavoritesItem item) {
        // The title is the alias when one is set, and otherwise the POI name. A touch size of 50
        // widens the tap area. Marker and item are appended together so the indices line up.
        Marker marker = new Marker();
        marker.setPosition(MapUtil.getLatLng(item.poiInfo));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_favorite));
        marker.setAnchor(0.5f, 0.5f);
        marker.setTitle(TextUtils.isEmpty(item.poiAlias) ? item.poiInfo.name : item.poiAlias);
        marker.setLabelMode(2);
        marker.setzIndex(66);
        marker.setTouchSize(50);
        marker.setVisible(true);
        mapManager.getMapMediator().addOrUpdateOverlay(marker);
        favoriteMakerArr.add(marker);
        favoriteItemArr.add(item);
    }

    /**
     * 移除Favorite
     * @param item
     */
    public void removeFavoriteMarker(FavoritesItem item) {
        // Finds the first stored item with an equal id and removes the marker and item at that
        // index. Equality calls id.equals on the stored item, so stored items need a non-null id.
        // A later duplicate is not removed.
        int index = -1;
        for(int i=0; i < favoriteItemArr.size(); i++) {
            FavoritesItem favoriteItem = favoriteItemArr.get(i);
            if(favoriteItem.id.equals(item.id)){
                index = i;
                break;
            }
        }
        if(index >= 0) {
            Marker marker = favoriteMakerArr.get(index);
            if(null != marker) {
                marker.remove();
            }
            favoriteMakerArr.remove(index);
            favoriteItemArr.remove(index);
        }
    }

    /**
     * Starts as hidden, so map taps and scrolls do not start the icon auto-hide until this is set
     * to false.
     */
    private boolean bNavigationViewHide = true;
    public void setNavigationViewHide(boolean b) {
        bNavigationViewHide = b;
    }
    public boolean isNavigationViewHide() {
        return bNavigationViewHide;
    }

    //车道线
    private LaneInfoController laneInfoController;

    /**
     * Lane guidance panel; the lane methods below are no-ops while it is unset.
     */
    public LaneInfoController getLaneInfoController() {
        return laneInfoController;
    }

    public void setLaneInfoController(LaneInfoController laneInfoController) {
        this.laneInfoController = laneInfoController;
    }

    public void showLaneInfo(QHLaneInfo laneInfo, QHGuideInfo guideInfo) {
        if(null != laneInfoController) {
            laneInfoController.showLaneInfo(laneInfo, guideInfo);
        }
    }

    public void reshowWholeLaneInfo() {
        // Catches any Throwable from the lane panel, so a failure while redrawing does not
        // propagate to the caller.
        try {
            if(null != laneInfoController){
                laneInfoController.reShowWholeLaneInfo();
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideWholeLaneInfo(boolean flag) {
        if(null != laneInfoController) {
            laneInfoController.hideWholeLaneInfo(flag);
        }
    }

    public void hideWholeLaneInfo() {
        if(null != laneInfoController) {
            laneInfoController.hideWholeLaneInfo();
        }
    }

    public void onZoomChanged(){
        if(null != zoomController) {
            zoomController.onZoomChanged();
        }
    }
    /**
     * 是否存在实景图
     * */
    public boolean isShiJingImageExist() {
        // False when no guide panel is attached; the HIDE_ICON branch uses it to keep the tmc bar
        // off while an image is shown.
        return guideInfoViewController != null ? guideInfoViewController.isShiJingImageExist() : false;
    }

    /**
     * 重新启动设置
     * @param b
     */
    public void restartNavi(boolean b) {
        // Hands the restart flag straight to the hosting activity.
        if(navigationActivity != null) {
            navigationActivity.restartNavi(b);
        }
    }

    public void addOrUpdateOverlay(Marker mEEyeMarker) {
        // Has no null check, so it needs an attached map controller. The home, company, station,
        // parking and favorite markers pass through here.
        mapViewController.addOrUpdateOverlay(mEEyeMarker);
    }

    /**
     * 当前速度
     */
    public static interface onCurrentSpeedListener{
        /**
         * Callback for the current speed value.
         */
        void onCurrentSpeedReceived(int speed);
    }
    /**
     * GPS卫星
     */
    public static interface onGpsSatelliteStatusListener{
        /**
         * Callback for the GPS satellite count.
         */
        void onGpsSatelliteStatusChanged(int satellite);
    }

    /**
     * Cancels a pending return-to-location and schedules continue-navigation ten seconds ahead,
     * replacing any earlier schedule.
     */
    public void sendDelay10sOrderToContinueNavigate() {
        if (handler != null) {
            handler.removeMessages(RETURN_MY_LOCATION);
            handler.removeMessages(ID_CONTINUE_NAVIGATE);
            handler.sendEmptyMessageDelayed(ID_CONTINUE_NAVIGATE, TIME_OUT);
        }
    }

    /**
     * Same as the fixed version, with the delay given in seconds: 5 becomes 5000 ms.
     */
    public void sendDelay10sOrderToContinueNavigate(int time) {
        if (handler != null) {
            handler.removeMessages(RETURN_MY_LOCATION);
            handler.removeMessages(ID_CONTINUE_NAVIGATE);
            handler.sendEmptyMessageDelayed(ID_CONTINUE_NAVIGATE, time * 1000);
        }
    }

    public void removeOrder() {
        if (handler != null) {
            // Cancels only the return-to-location timer; a pending continue-navigation is kept.
            handler.removeMessages(RETURN_MY_LOCATION);
        }
    }

    // 偏航
    public void onYawed() {
        // Records the analytics event and sets hasYawn before notifying the guide, fly-navi,
        // yawn-ding, electric-eye, warning and highway panels.
        DotUtils.onEvent("sh_replan_route");
        setHasYawn(true);
        if (guideInfoViewController != null) {
            guideInfoViewController.onYawn();
        }
        if (null != flyNaviGuideInfoViewController) {
            flyNaviGuideInfoViewController.onYawn();
        }
        if (null != yawnDingController) {
            yawnDingController.onYawn();
        }
        if (signInfoViewController != null) {
            signInfoViewController.onYawn();
        }
        if (warnInfoViewController != null) {
            warnInfoViewController.onYawn();
        }
        if (highWayInfoViewController != null) {
            highWayInfoViewController.onYawn();
        }
    }

    public void hideLaneInfo() {
        if(laneInfoController != null) {
            laneInfoController.hideLaneInfo();
        }
    }

    public void setFromFlyNavi(boolean b){
        fromFlyNavi = b;
    }
    public boolean getFromFlyNavi( ){
        return  fromFlyNavi;
    }

    private boolean fromFlyNavi = false;

    public void onStartNavigate() {
        // Resets the yaw and arrival flags before the panels and speed view are told, so a new
        // trip starts clean.
        setHasYawn(false);
        setArrived(false);
        if (guideInfoViewController != null) {
            guideInfoViewController.onStartNavigate();
        }
        if (null != flyNaviGuideInfoViewController) {
            flyNaviGuideInfoViewController.onStartNavigate();
        }
        if (null != speedController) {
            speedController.onStartNavigate();
        }
    }

    /**
     * Starts the speed controller's traffic-quick broadcast.
     */
    public void startTrafficQuickBroadcast() {
        if (null != speedController) {
            speedController.onStartTrafficQuickNavigate();
        }
    }

    public boolean hasArrived() {
        return hasArrived;
    }

    public void setArrived(boolean hasArrived) {
        this.hasArrived = hasArrived;
    }

    /**
     * Reads the mode from the location controller and returns null when it is absent.
     * getMLocationMode reads the map controller instead and falls back to COMPASS.
     */
    public MyLocationConfiguration.LocationMode getLocationMode() {
        MyLocationConfiguration.LocationMode mode = null;
        if(null != locationController) {
            mode = locationController.getLocationMode();
        }
        return mode;
    }

    /**
     * Satellite counts go to the regular, traffic-quick, bus and fly-navi guide panels, whichever
     * are attached.
     */
    public void onGpsSatelliteStatusChanged(int satellite) {
        if(null != guideInfoViewController) {
            guideInfoViewController.onGpsSatelliteStatusChanged(satellite);
        }
        if(null != trafficQuickGuideInfoViewController) {
            trafficQuickGuideInfoViewController.onGpsSatelliteStatusChanged(satellite);
        }

        if(null != busGuideInfoViewController) {
            busGuideInfoViewController.onGpsSatelliteStatusChanged(satellite);
        }

        if(null != flyNaviGuideInfoViewController) {
            flyNaviGuideInfoViewController.onGpsSatelliteStatusChanged(satellite);
        }
    }

    /**
     * 是否有过偏航
     */
    private boolean hasYawn = false;
    /**
     * Set by onYawed and cleared by onStartNavigate.
     */
    public boolean isHasYawn() {
        return hasYawn;
    }
    public void setHasYawn(boolean hasYawn) {
        this.hasYawn = hasYawn;
    }

    /**
     * Yaw prompt controller; onYawed notifies it.
     */
    public void setYawnDing(YawnDingController yawnDingController) {
        this.yawnDingController = yawnDingController;
    }

    /**
     * Asks the map controller to save the GPS routine.
     */
    public void saveGPSroutine() {
        if(mapViewController != null) {
            mapViewController.saveGPSroutine();
        }
    }

    public void onMapViewDrawFinished(MapView mapView) {
        // Only the guide panel is told that the map view finished drawing.
        if(null != guideInfoViewController) {
            guideInfoViewController.onMapViewDrawFinished(mapView);
        }
    }


    private boolean hasHistoryClick = false;

    /**
     * Marks that a history entry was clicked; the flag stays set until setHasHistoryClick(false).
     */
    public void onHistoryClick() {
        setHasHistoryClick(true);
    }
    public boolean isHasHistoryClick() {
        return hasHistoryClick;
    }
    public void setHasHistoryClick(boolean hasHistoryClick) {
        this.hasHistoryClick = hasHistoryClick;
    }
    //速度查看器
    private SpeedController speedController;

    public void setSpeedController(SpeedController speedController) {
        this.speedController = speedController;
    }

    /**
     * Speed and bearing go only to the speed controller.
     */
    public void onCurrentSpeedReceived(int speed, float bearing) {
        if(speedController != null) {
            speedController.onCurrentSpeedReceived(speed, bearing);
        }
    }

    public void onMaxSpeedReceived(int speed) {
        if (speedController != null) {
            speedController.onMaxSpeedReceived(speed);
        }
    }

    //混合导航自动视图
    private TrafficQuickAutoViewController trafficQuickAutoViewController;

    public TrafficQuickAutoViewController getTrafficQuickAutoViewController() {
        return trafficQuickAutoViewController;
    }

    public void setTrafficQuickAutoViewController(TrafficQuickAutoViewController viewController) {
        trafficQuickAutoViewController = viewController;
    }
    //混合导航诱导
    private TrafficQuickGuideInfoViewController trafficQuickGuideInfoViewController;

    public TrafficQuickGuideInfoViewController getTrafficQuickGuideInfoViewController() {
        return trafficQuickGuideInfoViewController;
    }

    public void setTrafficQuickGuideInfoViewController(TrafficQuickGuideInfoViewController viewController) {
        trafficQuickGuideInfoViewController = viewController;
    }
    //混合导航
    private TrafficQuickOnlineBottomBarController trafficQuickOnlineBottomBarController;

    public TrafficQuickOnlineBottomBarController getTrafficQuickOnlineBottomBarController() {
        return trafficQuickOnlineBottomBarController;
    }

    public void setTrafficQuickOnlineBottomBarController(TrafficQuickOnlineBottomBarController policy) {
        this.trafficQuickOnlineBottomBarController = policy;
    }

    /**
     * The location mode change reaches the location button and the traffic-quick auto view.
     */
    public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationMode) {
        if(locationController != null) {
            locationController.onMyLocationModeChanged(locationMode);
        }
        if(trafficQuickAutoViewController != null) {
            trafficQuickAutoViewController.onMyLocationModeChanged(locationMode);
        }
    }
    //公交诱导
    private BusGuideInfoViewController busGuideInfoViewController;

    public void setBusGuideInfoViewController(BusGuideInfoViewController busGuideInfoViewController) {
        this.busGuideInfoViewController = busGuideInfoViewController;
    }

    public BusGuideInfoViewController getBusGuideInfoController() {
        return busGuideInfoViewController;
    }

    public RoutineResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(RoutineResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setHasMarker(boolean b){
        if(mapViewController != null) {
            mapViewController.setHasMarker(b);
        }
    }

    /**
     * These overloads pass their arguments straight to the map controller and differ only in the
     * extra count, bearing and road type.
     */
    public void startRoutine(LatLng start, LatLng end, int travel, int strategy) {
        if(mapViewController != null) {
            mapViewController.startRoutine(start, end, travel, strategy);
        }
    }

    public void startBusNaiv(QHTransitRoute route) {
        if(mapViewController != null) {
            mapViewController.startBusNavi(route);
        }
    }

    public void startRoutine(LatLng start, LatLng end, int travel, int strategy, int num) {
        if(mapViewController != null) {
            mapViewController.startRoutine(start, end, travel, strategy, num);
        }
    }

    public void startRoutine(LatLng start, LatLng end, int travel, int strategy, int num, float bearing, int roadType) {
        if(mapViewController != null) {
            mapViewController.startRoutine(start, end, travel, strategy, num, bearing, roadType);
        }
    }

    public void setOrigin(double x, double y, float bearing, int roadType) {
        if(mapViewController != null) {
            mapViewController.setOrigin(x, y, bearing, roadType);
        }
    }

    public void onRoutePlanSuccess(long d, int code, QHRouteInfo[] routeInfos) {
        // The result listener is told first, then the guide panel, so the listener sees the routes
        // before the panel does.
        if(null != resultListener) {
            resultListener.onRoutePlanSuccess(d, code, routeInfos);
        }
        if(null != guideInfoViewController) {
            guideInfoViewController.onRoutePlanSuccess(d, code, routeInfos);
        }
    }

    public void clearRoutine() {
        if(mapViewController != null) {
            mapViewController.clearRoutine();
        }
    }

    public void setMarker(Marker mMarker) {
        if(mapViewController != null) {
            mapViewController.setMarker(mMarker);
        }
    }

    public void mapCenterMoveTo(LatLng center) {
        if(mapViewController != null) {
            mapViewController.mapCenterMoveTo(center);
        }
    }

    public void mapLocateTo(LatLng center) {
        if(null != mapViewController){
            mapViewController.mapLocateTo(center);
        }
    }

    private RoutineResultInfoController routineResultInfoController;

    public RoutineResultInfoController getRoutineResultInfoController() {
        return routineResultInfoController;
    }

    public void setRoutineResultInfoController(RoutineResultInfoController routineResultInfoController) {
        this.routineResultInfoController = routineResultInfoController;
    }
    //显示分段信息
    public void displaySegmentInfo(ArrayList<QHRouteSegment> segments) {
        // Passes the route segments to the result-info panel.
        if(null != routineResultInfoController) {
            routineResultInfoController.displaySegmentInfo(segments);
        }
    }

    /**
     * Returns null, 0 or null while no map controller is attached; the getters below follow the
     * same pattern.
     */
    public QHNaviTrafficStatus[] getTrafficStatus(int route) {
        QHNaviTrafficStatus[] status = null;
        if(mapViewController != null) {
            status = mapViewController.getTrafficStatus(route);
        }
        return status;
    }

    public int getTrafficLightNum(int route) {
        int num = 0;
        if(mapViewController != null) {
            num = mapViewController.getTrafficLightNum(route);
        }
        return num;
    }

    public QHRouteInfo getRouteInfo(int route) {
        QHRouteInfo info = null;
        if(mapViewController != null) {
            info = mapViewController.getRouteInfo(route);
        }
        return info;
    }

    public ArrayList<QHRouteSegment> getSegments() {
        ArrayList<QHRouteSegment> segments = null;
        if(mapViewController != null) {
            segments = mapViewController.getRouteSegments();
        }
        return segments;
    }

    public void displayTraficStatus(QHNaviTrafficStatus[] status) {
        if(null != routineResultInfoController) {
            routineResultInfoController.displayTrafficStatus(status);
        }
    }

    public QHNaviTrafficStatus[] getTrafficStatus() {
        QHNaviTrafficStatus[] status = null;
        if(mapViewController != null) {
            status = mapViewController.getTrafficStatus();
        }
        return status;
    }

    public void displayAllPoi(List<SearchResult.PoiInfo> poiInfos) {
        if(mapViewController != null) {
             mapViewController.displayAllPoi(poiInfos);
        }
    }

    public void displayAllPoi(List<SearchResult.PoiInfo> poiInfos, boolean move) {
        if(mapViewController != null) {
            mapViewController.displayAllPoi(poiInfos, move);
        }
    }

    public void displayRoutineSegment(List<LatLng> latLngs) {
        if(mapViewController != null) {
            // The one-argument version always moves the camera to the segment.
            mapViewController.displayRoutineSegment(latLngs, true);
        }
    }

    public void displayRoutineSegment(List<LatLng> latLngs, boolean move) {
        if(mapViewController != null) {
            mapViewController.displayRoutineSegment(latLngs, move);
        }
    }

    public void addBusRoutine(List<FenduanInfo> segmentInfos) {
        if(mapViewController != null) {
            mapViewController.addBusRoutine(segmentInfos);
        }
    }

    public void addBusNaviRoutine(List<FenduanInfo> segmentInfos, SearchResult.PoiInfo endPoi) {
        if(mapViewController != null) {
            mapViewController.addBusNaviRoutine(segmentInfos, endPoi);
        }
    }

    public void addBusLine(SearchResult.Busline line, boolean b) {
        if(mapViewController != null) {
            mapViewController.addBusLine(line, b);
        }
    }

    public void registOnMarkerListener(MapCtrl.OnMarkerClickListener listener) {
        if(mapViewController != null) {
            mapViewController.registOnMarkerClickListener(listener);
        }
    }

    public void unregistOnMarkerListener(MapCtrl.OnMarkerClickListener listener) {
        if(mapViewController != null) {
            mapViewController.unregistOnMarkerClickListener(listener);
        }
    }

    public void registOnCameraChangeListener(MapCtrl.OnCameraChangeListener listener) {
        if(mapViewController != null) {
            mapViewController.registOnCameraChangeListener(listener);
        }
    }

    public void unregistOnCameraChangeListener(MapCtrl.OnCameraChangeListener listener) {
        if(mapViewController != null) {
            mapViewController.unregistOnCameraChangeListener(listener);
        }
    }

    public void replanRoute() {
        if(mapViewController != null) {
            mapViewController.replanRoute();
        }
    }

    public int getRedNum() {
        int redNum = 0;
        if(mapViewController != null) {
            redNum = mapViewController.getRedNum();
        }
        return redNum;
    }

    public int getCurrentTravelMode() {
        // Defaults to car travel while no map controller is attached.
        int mode = QHNavi.kTravelByCar;
        if(mapViewController != null) {
            mode = mapViewController.getCurrentTravelMode();
        }
        return mode;
    }

    public void zoomImmediately(int level) {
        if(mapViewController != null) {
            // Uses a fixed 300 duration with the integer level.
            mapViewController.zoomImmediately(level, 300);
        }
    }

    public void zoomImmediately(float level, int duration) {
        if(mapViewController != null) {
            mapViewController.zoomImmediately(level, duration);
        }
    }

    public void onLocationViewInflateFinished(View locationView) {
        // The location view goes to the map controller only when no guide panel is attached.
        if(mapViewController != null && guideInfoViewController == null) {
            mapViewController.onLocationViewInflateFinished(locationView);
        }
    }

    /**
     * 手动更改LocationMode
     * */
    public void onLocationClick(MyLocationConfiguration.LocationMode locationMode) {
        // Manual location mode changes go to the map manager, not to the map controller.
        if(mapManager != null) {
            mapManager.onLocationClick(locationMode);
        }
    }

    /**
     * 地图滑动事件
     * */
    public void onMapScroll() {
        // A scroll does what a tap does for the buttons and bars. It also marks that the camera
        // left the user through onLeaveMyLocation, and it does not notify the voice selector or
        // the highway panel.
        LogUtils.d("onMapScroll");
        if (locationController != null) {
            locationController.onMapClick();
        }
        if (zoomController != null) {
            zoomController.onMapClick();
        }
        if (bottomBarController != null) {
            bottomBarController.onMapClick();
        }
        if (navigateTrafficController != null) {
            navigateTrafficController.onMapClick();
        }

        onLeaveMyLocation();

        if(!isNavigationViewHide()) {
            onMessageIconDelayHide();
        }
        if(tmcBarViewController != null) {
            tmcBarViewController.setTmcBarVisibility(View.INVISIBLE);
        }
        if(naviPolicyController != null){
            naviPolicyController.onMapClick();
        }
        if (naviExitViewController != null) {
            naviExitViewController.onMapClick();
        }
    }

    public void removeFenduanHighlight() {
        if(mapViewController != null) {
            mapViewController.removeFenduanHighlight();
        }
    }


    public void onArrivedDest(float bearing_destination) {
        // Stops the speed controller's navigation display and marks the trip as arrived.
        // onStartNavigate clears the mark again.
        if(null != speedController) {
            speedController.onNaviExit();
        }
        hasArrived = true;
    }

    /**
     * 路线规划中取消规划路线
     * */
    public void cancelPlan() {
        // Cancels a route plan that is still in progress.
        if(null != mapViewController) {
            mapViewController.cancelPlan();
        }
    }

    public void updateCompass(boolean result, int x, int y) {
        // Shifts x by DisplayUtils.toPixel(26f) and y by toPixel(27f) before passing them on. If
        // those come to 78 and 81, (100, 200) is sent as (178, 281).
        if(null != mapViewController) {
            mapViewController.updateCompass(result, x + DisplayUtils.toPixel(26f), y + DisplayUtils.toPixel(27f));
        }
    }

    public void refreshNaviService() {
        if(null != mapViewController) {
            mapViewController.refreshNaviService();
        }
    }

    public void requestLocation() {
        if(null != mapViewController) {
            mapViewController.requestLocation();
        }
    }

    public LatLng getScreenCoor(Point point) {
        LatLng latlng = null;
        if(null != mapViewController) {
            latlng = mapViewController.getScreenCoor(point);
        }
        return latlng;
    }

    public Point toScreenLocation(LatLng latlng) {
        Point point = null;
        if(null != mapViewController) {
            point = mapViewController.toScreenLocation(latlng);
        }
        return  point;
    }

    public SearchResult.PoiInfo getMyPoi() {
        SearchResult.PoiInfo poiInfo = null;
        if(null != mapViewController) {
            poiInfo = mapViewController.getMyPoi();
        }
        return poiInfo;
    }

    public String getMyCity() {
        String city = null;
        if(null != mapViewController) {
            city = mapViewController.getMyCity();
        }
        return  city;
    }

    public QHLocation getMyLocation() {
        QHLocation location = null;
        if(null != mapViewController) {
            location = mapViewController.getMyLocation();
        }
        return location;
    }

    /**
     * 移除小睡滴
     * */
    public void removeXiaoShuiDis(boolean b) {
        // Clears the XiaoShuiDi state in both the map controller and the map manager.
        if(null != mapViewController) {
            mapViewController.removeXiaoShuiDis();
        }
        if(null != mapManager) {
            mapManager.removeXiaoShuiDis();
        }
    }

    //提示信息
    private WarnInfoViewController warnInfoViewController;
    //高速信息
    private HighWayInfoViewController highWayInfoViewController;
    //显示时间和距离
    private DistTimeController distTimeController;

    public WarnInfoViewController getWarnInfoViewController() {
        return warnInfoViewController;
    }

    public void setWarnInfoViewController(WarnInfoViewController warnInfoViewController) {
        this.warnInfoViewController = warnInfoViewController;
    }

    public HighWayInfoViewController getHighWayInfoViewController() {
        return highWayInfoViewController;
    }

    public void setHighWayInfoViewController(HighWayInfoViewController highWayInfoViewController) {
        this.highWayInfoViewController = highWayInfoViewController;
    }

    private XiaoShuiDiViewController trafficViewController;

    /**
     * Stores the XiaoShuiDi controller in trafficViewController.
     */
    public void setVideoView(XiaoShuiDiViewController trafficViewController) {
        this.trafficViewController = trafficViewController;
    }

    /**
     * Selecting a routine goes to the map controller; switchRoutine below is a separate call on
     * the same controller.
     */
    public void onRoutineSeleted(int position) {
        if(null != mapViewController) {
            mapViewController.onRoutineSeleted(position);
        }
    }

    public QHRouteInfo[] getRoutInfos() {
        QHRouteInfo[] info = null;
        if(null != mapViewController) {
            info = mapViewController.getRoutes();
        }
        return info;
    }

    public void switchRoutine(int position) {
        if(null != mapViewController) {
            mapViewController.switchRoutine(position);
        }
    }

    public void restoreVideoList() {
        if(null != mapViewController) {
            mapViewController.restoreVideoList();
        }
    }

    //路线
    public void onRoutineClicked(RouteLine line) {
        // Route line clicks go to the map manager.
        if(mapManager != null) {
            mapManager.onRoutineClicked(line);
        }
    }

    public void restoreRoutineVisible() {
        if(mapViewController != null) {
            mapViewController.restoreRoutineRoutine();
        }
    }


    public void startRoutineVisible() {
        if(null != mapViewController) {
            mapViewController.startRoutineVisible();
        }
    }

    /**
     * Synchronized on the mediator, so concurrent calls add their route lines one at a time.
     */
    public synchronized void addRoutineLines(long d, int code, QHRouteInfo[] routeInfos) {
        if(mapViewController != null) {
            mapViewController.addRoutineLines(d, code, routeInfos);
        }
    }

    public void registOnMapClickListener(MapCtrl.OnMapClickListener listener) {
        if(null != mapViewController) {
            mapViewController.registOnMapClickListener(listener);
        }
    }

    public void unregistOnMapClickListener(MapCtrl.OnMapClickListener listener) {
        if(null != mapViewController) {
            mapViewController.unregistOnMapClickListener(listener);
        }
    }

    public void registOnMapScrollListener(MapCtrl.OnMapScrollListener listener) {
        if(null != mapViewController) {
            mapViewController.registOnMapScrollListener(listener);
        }
    }

    /**
     * Unregisters a listener through the map controller's scroll-listener removal.
     */
    public void unregistOnMapScrollListener(MapCtrl.OnMapClickListener listener) {
        if(null != mapViewController) {
            mapViewController.unregistOnMapScrollListener(listener);
        }
    }

    public void registOnMapLongClickListener(MapCtrl.OnMapLongClickListener listener) {
        if(null != mapViewController) {
            mapViewController.registOnMapLongClickListener(listener);
        }
    }

    public void unregistOnMapLongClickListener(MapCtrl.OnMapLongClickListener listener) {
        if(null != mapViewController) {
            mapViewController.unregistOnMapLongClickListener(listener);
        }
    }

    public void registOnOverlayClickListener(MapCtrl.OnOverlayClickListener longClickListener) {
        if(null != mapViewController) {
            mapViewController.registOnOverlayClickListener(longClickListener);
        }
    }

    public void unregistOnOverlayClickListener(MapCtrl.OnOverlayClickListener longClickListener) {
        if(null != mapViewController) {
            mapViewController.unregistOnOverlayClickListener(longClickListener);
        }
    }
    //设置地图竖屏或者横屏
    public void onLandScapeStart() {
        // Orientation changes go only to the map controller.
        if(null != mapViewController) {
            mapViewController.onLandscapeStart();
        }
    }

    public void onPortraitStart() {
        if(null != mapViewController) {
            mapViewController.onPortraitStart();
        }
    }

    public DistTimeController getDistTimeController(){
        return distTimeController;
    }

    public void setDistTimeController(DistTimeController controller){
        this.distTimeController = controller;
    }

    /**
     * Passes the day/night change to each attached panel. The distance/time panel is skipped
     * during fly navigation.
     */
    public void onLightChanged(boolean isDark) {
        if(null != guideInfoViewController) {
            guideInfoViewController.onLightChanged(isDark);
        }
        if(null != bottomBarController) {
            bottomBarController.onLightChange(isDark);
        }
        if(null != avoidJamViewController) {
            avoidJamViewController.onLightChanged(isDark);
        }
        if(null != trafficController) {
            trafficController.onLightChanged(isDark);
        }
        if(null != locationController) {
            locationController.onLightChanged(isDark);
        }
        if(null != warnInfoViewController) {
            warnInfoViewController.onLightChanged(isDark);
        }
        if(null != zoomController) {
            zoomController.onLightChanged(isDark);
        }
        if(null != signInfoViewController) {
            signInfoViewController.onLightChanged(isDark);
        }
        if(null != speedController) {
            speedController.onLightChanged(isDark);
        }
        if(null != mapViewController) {
            mapViewController.onLightChanged(isDark);
        }
        if(null != navigateTrafficController){
            navigateTrafficController.onLightChanged(isDark);
        }
        if(null != distTimeController && !flyNavi) {
            distTimeController.onLightChanged(isDark);
        }
        if(null != carReferPolicyController) {
            carReferPolicyController.onLightChanged(isDark);
        }
        if(null != naviPolicyController) {
            naviPolicyController.onLightChanged(isDark);
        }
        if (recommentParkingViewController != null) {
            recommentParkingViewController.onLightChanged(isDark);
        }
        if(null != navigateVoiceSelectController) {
            navigateVoiceSelectController.onLightChanged(isDark);
        }
    }

    //tmc路况
    private TmcBarViewController tmcBarViewController;

    public void setTmcBarViewController(TmcBarViewController tmcBarViewController) {
        this.tmcBarViewController = tmcBarViewController;
    }

    public TmcBarViewController getTmcBarController() {
        return tmcBarViewController;
    }

    public void onBuildTmcBar(QHGuideInfo guideInfo) {
        // Needs an attached map controller. getCurrentTrafficStatus fills qStatus for the
        // remaining target distance and returns its index, and the merged status list, remaining
        // distance and total route distance are then passed to the bar.
        QHNaviTrafficStatus qStatus = new QHNaviTrafficStatus();
        QHNavi mNavi = mapViewController.getNaviControl();
        int qIndex = mNavi.getCurrentTrafficStatus(guideInfo.getTargetDist(), qStatus);
        onBuildTmcBar(mNavi.getMergedTrafficStatus(),
                guideInfo.getTargetDist(), mNavi.getRouteDistance(), qStatus, qIndex);
    }

    public void onBuildTmcBar(List<QHNaviTrafficStatus> qItems, int resLength,
                                            int totalLenght, QHNaviTrafficStatus qStatus, int qIndex) {
        // Passes the data to the tmc bar panel when one is attached.
        if (tmcBarViewController != null) {
            tmcBarViewController.setData(qItems, resLength,
                    totalLenght, qStatus, qIndex);
        }
    }

    public void setTmcBarVisibility(int visibility) {
        if (tmcBarViewController != null) {
            // Sets the visibility only when it differs from the current one, so repeated calls
            // with the same value do nothing.
            if(tmcBarViewController.getTmcBarVisibility() != visibility) {
                tmcBarViewController.setTmcBarVisibility(visibility);
            }
        }
    }

    private NavigateTrafficController navigateTrafficController;
    private ElectricController eyeController;

    public NavigateTrafficController getNavigateTrafficController() {
        return navigateTrafficController;
    }

    public void setNavigateTrafficController(NavigateTrafficController trafficController) {
        this.navigateTrafficController = trafficController;
    }

    public ElectricController getElectricController() {
        return eyeController;
    }

    public void setElectricController(ElectricController controller) {
        this.eyeController = controller;
    }
    //周边停车位
    private RecommentParkingViewController recommentParkingViewController;

    public RecommentParkingViewController getRecommentParkingViewController() {
        return recommentParkingViewController;
    }

    public void cancelRecommentParkingView() {
    }

    public void setRecommentParkingViewController(
            RecommentParkingViewController controller) {
        this.recommentParkingViewController = controller;
    }

    public void showIconImmediately() {
        // Posts SHOW_ICON with no delay; it is handled on a later loop pass. A pending delayed
        // hide is not cancelled, so the icons can still hide when it fires.
        handler.sendEmptyMessage(SHOW_ICON);
    }
    // 电子眼
    private ElectricEyeViewController signInfoViewController;

    public void hideIconImmediatelu() {
        // Hides the icons at once. A delayed HIDE_ICON that is still pending will run the hide
        // again when it fires.
        handler.sendEmptyMessage(HIDE_ICON);
    }

    public FragmentManager getSupportFragmentManager() {
        // Reaches the fragment manager through the hosting activity.
        return getHostActivity().getSupportFragmentManager();
    }

    private NaviPolicyController naviPolicyController;
    public void seNaviPolicy(NaviPolicyController naviPolicyController){
        this.naviPolicyController = naviPolicyController;
    }

    public NaviPolicyController getNaviPolicy(){
        return this.naviPolicyController;
    }

    private CarReferPolicyController carReferPolicyController;
    public void setCarReferPolicy(CarReferPolicyController carReferPolicyController){
        this.carReferPolicyController = carReferPolicyController;
    }
    public CarReferPolicyController getCarReferPolicy(){
        return this.carReferPolicyController;
    }

    /**
     * 结束导航弹框监听事件接口
     *
     */
    public interface OnExitDialogListener {
        /**
         * isArrived selects the arrived form of the dialog; showExitWithReturn passes true for
         * both arguments.
         */
        public void onExitDialogShow(boolean isArrived, boolean isAlong);
    }

    /**
     * 公交导航结束弹框接口
     */
    public interface OnBusNaviExitDialogListener {
        /**
         * Receives the title of the bus navigation exit dialog.
         */
        public void onExitDialogShow(String title);
    }

    //导航出口信息
    private NaviOutletViewController naviExitViewController;

    /**
     * Exit info panel. The HIDE_ICON branch shows it, and guide updates and map taps are passed to
     * it.
     */
    public void setNaviOutController(NaviOutletViewController naviExitViewController) {
        this.naviExitViewController = naviExitViewController;
    }
    public NaviOutletViewController getNaviOutletControlller() {
        return naviExitViewController;
    }

    //偏航提示
    private YawnDingController yawnDingController;


    public void setContainerHeight(int height) {
        // Stores the measured container height read by getContainerHeight.
        this.measuredHeight = height;
    }
    public int getContainerHeight(){
        return measuredHeight;
    }

    public void setContainerWeight(int width) {
        // Despite its name, stores the width that getContainerWidth returns.
        this.measuredWidth = width;
    }

    public int getContainerWidth() {
        return measuredWidth;
    }

    private int measuredHeight;
    private int measuredWidth;


}

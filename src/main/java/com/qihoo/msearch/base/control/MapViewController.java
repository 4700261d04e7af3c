/*
 * Binds a MapView to a turn-by-turn navigation engine (QHNavi) and a location client, and keeps
 * map drawing, camera and voice output in step with both. initAfterSetMainView must run first to
 * obtain mMapCtrl, then initNavi creates mNavi and initLocation creates mLocationClient; many
 * later methods use these without null checks. Raw fixes enter through onReceiveLocation and
 * map-matched fixes through onNaviLocationChanged, and mNaviState decides whether they move the
 * map directly, feed the engine or drive the guide line and speed display. Engine callbacks such
 * as planned routes, guide info, arrival, yaw and spoken text are passed on to mapMediator, to
 * fragments looked up by tag and to listener lists kept here. A Handler carries delayed work: the
 * arrival exit prompt, a delayed replan and the repeating fatigue reminder.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.qihoo.haosou.msearchpublic.LocationManager;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.bean.MapViewConfiguration;
import com.qihoo.msearch.base.bean.NaviState;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.dialog.RoadEventDialog;
import com.qihoo.msearch.base.listener.MapSnapShotListener;
import com.qihoo.msearch.base.listener.OnMyLocationMarkerClickListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DateFormatUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.fragment.BusNaviFragment;
import com.qihoo.msearch.fragment.FlyNavigateFragment;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.SettingDownloadFragment;
import com.qihoo.msearch.fragment.TrafficQuickOnlineFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.map.Projection;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.map.location.OrientationSensorManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQNoRouteListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.IQTransitGuideListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteBound;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.navi.QHSignInfo;
import com.norbelix.mobile.lbs.navi.QHTrafficInstruction;
import com.norbelix.mobile.lbs.navi.QHTransitGuideInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitStation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Serves as the single listener for every map and engine callback it implements. Each callback
 * either updates internal state or fans out to the matching listener list filled through the
 * regist/register methods, usually after notifying mapMediator. The lists are created lazily, so a
 * null list only means nobody has registered yet.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class MapViewController extends ViewController<MapView>implements
        IQNaviListener, IQHLocationListener, IQRoutingListener,
        MapCtrl.OnMapScrollListener, MapCtrl.OnMapClickListener,
        MapCtrl.OnMyLocationListener, MapCtrl.OnMapTouchListener,
        MapCtrl.OnCameraChangeListener, MapCtrl.OnMapLoadedListener,
        QHNavi.OnHistoryRouteListener, MapCtrl.OnMapLongClickListener,
        Search.SearchListener, MapCtrl.OnMarkerClickListener,
        MapCtrl.OnOverlayClickListener, MapCtrl.OnMapMultiTouchListener,
        IQTransitGuideListener, IQNoRouteListener, MapCtrl.OnMyLocationClickListener {
    private final String Tag = "MapViewController";
    private MapCtrl mMapCtrl;                                                                   // 地图控制
    private QHNavi mNavi;
    private boolean hasMarker = true;
    private BackUpSearchInfo backUpSearchInfo;
    // Current GPS interval in ms of the idle location profile. setAdjustIdleGpsFrequency compares
    // each new target interval against it, and the navigation start and stop paths set it back to
    // 10000.
    private int mGpsFrequency = 10000;

    // -1 when no bus navigation is running; startBusNavi sets it to 0 and onStopBusNavigation
    // restores -1. The compass listener registered in onResume tests for the value 0.
    private int isTransitType = -1;// 是否公交导航类型
    public List<Marker> huanchengMarkers = new ArrayList<Marker>(); // 换乘图标
    public List<Marker> busNaviChangeMarkers = new ArrayList<Marker>();
    public List<Marker> busNextStationMarkers = new ArrayList<Marker>(); // 下一个站点marker
    public List<Marker> busPassStationMarkers = new ArrayList<Marker>(); // 途经站点marker
    // Name of the station the current next-station marker was drawn for; addNextStationMarker
    // redraws only when the engine reports a different name.
    private String tempNextStation = "";// 上一个下一站的值用于比较


    // Route lines currently on the map, stored in reverse route order because addRoutineLines adds
    // them from the last route down to route 0. getRouteLine converts a route index into a list
    // index.
    private ArrayList<RouteLine> mArrRouteOverlayIds = new ArrayList<RouteLine>();  // 添加的路线

    // Number of routes drawn by addRoutineLines, capped at 3. Loops that walk routes by route
    // index use this count rather than the list size.
    private int countOfRoutines;
    // Milliseconds without a user touch or zoom after which onNaviLocationChanged makes the camera
    // follow the position again.
    private static final int FollowLocationTime = 10000;
    // Set by both setStartMarker overloads; the two-argument setEndMarker and setBusEndMarker
    // ignore the destination until it is true. Nothing in this class sets it back to false.
    private boolean hasOrigin;
    // Plain flag mirrored into MapCtrl.setNavigateState by the start and stop methods.
    // onGuideInfoChanged auto-zooms only while it is true; mNaviState holds the finer-grained
    // mode.
    private boolean navigateState;
    private boolean trafficState;

    // Last time the user touched or zoomed the map
    private long mLastUserZoomTime = 0;

    // Zoom level to return to when leaving an overview. The overview methods copy mLastLevel into
    // it and zoomAutoImmediately scales back to it; when auto-scaling is switched off,
    // onGuideInfoChanged stores the current camera zoom here instead.
    private float mLastLevel2 = 16;

    private Marker mStartMarker;
    private Marker mEndMarker;
    private MapViewConfiguration mapViewConfiguration;

    // Distance thresholds compared with getCrossDist in getZoomLevel: within 200 the map zooms
    // close for the manoeuvre, within 600 the guide type is also considered, and beyond that only
    // the average speed decides.
    private final static int kZoomDistHighway = 600;
    private final static int kZoomDistNormal = 200;

    // Last level chosen by zoomAuto through getZoomLevel; starts at 16.
    private int mLastLevel = 16;

    public final static int kZoomDistLong = 1000;
    public final static int kZoomDistMiddle = 350;
    public final static int kZoomDistShort = 150;
    private static final int LINEWIDTH = 12;
    // Highlight polyline for one segment, drawn by displayRoutineSegment or
    // seeBusNaviWholeRoutine. Map moves, clearRoutine and removeFenduanHighlight remove it.
    private Polyline highFenDuan;
    // Index of the route the user picked. startRoutineVisible keeps only this route visible once
    // guidance starts; addRoutineLines sets it to 0 and switchRoutine updates it.
    private int activeIndex;
    // Mode behind most location handling: Normal on the plain map, Navigate or Simulate during
    // guidance, Traffic_Quick_Broadcast during the quick traffic broadcast. It is changed by the
    // start, stop and quick broadcast methods and by setNaviState.
    private NaviState mNaviState;
    // Message codes for the handler below; ID_DELAY_EXIT_HISTORY carries the history route in
    // msg.obj.
    private static final int ID_DELAY_EXIT = 0;
    private static final int ID_DELAY_PLANROUTE = 1;
    private static final int ID_DELAY_EXIT_HISTORY = 4;
    private static final int ID_DELAY_TIRED_DRIVING = 5; // 疲劳驾驶
    private static final int ID_DELAY_TIRED_VOICE = 6;//语音播报
    // Scan spans in ms for the idle (10 s), navigation (1 s) and fly (5 s) request profiles built
    // in initLocation.
    private static final int mScanSpanIdle = 10000;
    private static final int mScanSpanNavi = 1000;

    private static final int mScanSpanFly = 5000;
    private AudioManager mAudioManager;
    // Trip record delivered by onHistoryRoute when a trip ends. onStartNavigate clears it;
    // startHistoryRoutine uses it to plan the way back and seeNaviEndRoutine uses it for the
    // end-of-trip view.
    private QHNavi.QHistoryRoute historyRoute;
    // True while a route planned by startHistoryRoutine is pending; both plan callbacks clear it.
    private boolean onHistoryClick;
    // Built with the no-argument constructor, so it runs on the looper of the thread that creates
    // this controller. A removeCallbacksAndMessages(null) call anywhere in this class drops every
    // pending message, including a pending exit prompt or delayed replan.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case ID_DELAY_EXIT:
                    showLongExit();
                    break;
                case ID_DELAY_EXIT_HISTORY:
                    QHNavi.QHistoryRoute historyRoute = (QHNavi.QHistoryRoute) msg.obj;
                    showExitWithReturn(historyRoute);
                    break;
                case ID_DELAY_PLANROUTE:
                    if (mNavi != null) {
                        mNavi.planRoute();
                    }
                    break;
                // First fatigue reminder, posted 4 hours (4*60*60*1000 ms) after onReceiveLocation
                // first sees a fast GPS fix. It clears all pending messages and then starts the
                // repeat every 1,800,000 ms (30 minutes).
                case ID_DELAY_TIRED_DRIVING: // 疲劳驾驶
                    playText("您已疲劳驾驶,建议您休息一下");
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(ID_DELAY_TIRED_VOICE, 1800000);
                    break;
                // Posts itself again, so the reminder keeps repeating until onStopNavigation or
                // the low-speed reset in onReceiveLocation removes it.
                case ID_DELAY_TIRED_VOICE: // 每30分钟语音播报提醒疲劳驾驶
                    playText("您已疲劳驾驶,建议您休息一下");
                    handler.sendEmptyMessageDelayed(ID_DELAY_TIRED_VOICE, 1800000);
                    break;
            }
        }
    };

    // Number of consecutive weak-satellite fixes after which onReceiveLocation reports zero
    // satellites.
    private static final int GPS_WEAK_COUNT = 3;
    private int gpsWeakNum; // 首次定位后,如果连续3次定位gps都弱,则设置为没有gps=0
    // Wall-clock time of the last replayed instruction; replayForwardInstruction allows one replay
    // per 3 s.
    private long mLastInstructionTime = 0;
    // Counts idle GPS fixes whose target interval differs from mGpsFrequency; the interval changes
    // on the third such fix and the count restarts.
    private int cumulativeGpsLocNum; //累计GPS定位个数
    // stationsToAction value for which the bus dialog was last shown, so the dialog is shown once
    // per change; -1 until the first dialog.
    private int leftStation = -1; // 公交导航 还有几个站点
    RoadEventDialog roadEventDialog; // 路况播报dialog;
    // Marker for a tapped traffic-event point. dtiMarker removes the old one before creating a new
    // one, so at most one exists; map taps, POI taps and dialog dismissal remove it.
    private Marker dtiMarker;
    private String myCity;
    private SearchResult.PoiInfo myPoiInfo;
    private QHLocation mStartLocation;

    // Created on the first traffic-event tap in onDtiPointClick and reused afterwards.
    private Search search;

    // Three location request profiles built by initLocation; the start and stop methods swap
    // between them through mLocationClient.
    private QHLocationClientOption locationOptionNavi;
    private QHLocationClientOption locationOptionFly;

    private QHLocationClientOption locationOptionIdle;
    private RectF oldRectF;
    private boolean isFullView;
    private QHLocationManager mLocationClient;

    // Last fix accepted in Normal mode, returned by getMyLocation. onReceiveLocation may keep it
    // in place of a newer, less accurate fix of another type.
    private QHLocation lastNotifyLocaiton;
    // lastTime holds the elapsedRealtime of the last handled onCameraChange, giving a one-second
    // throttle; lastBackTimeqw is stamped by startBusNavi.
    private long lastTime, lastBackTimeqw;
    // Forward instruction text from the latest guide info, repeated by replayForwardInstruction.
    private String mLastInstruction;
    private QHNaviLocation naviLocation;

    private ScreenCenterCityInfo lastScreenCityInfo; // screen center city info;
    private NaviPolicyController.onAvoidJamAutoListener onAvoidJamAutoListener;

    // True while the location layer shows the indoor dot; onReceiveLocation flips it when indoor
    // data appears or disappears.
    private boolean lastIndoorMarker;

    // Automatic quick-traffic mode. While true, switchMyLocationCarMarker accepts only
    // CAR_GPS_SCREEN_AUTO, re-follow and guide-line updates are skipped, marker restoring is
    // skipped, and with voice prompts off GPS fixes go straight to the map instead of the engine.
    boolean isEnterTrafficAuto = false;
    // True once a fatigue reminder is scheduled, so only one 4-hour timer is queued at a time.
    boolean isSendTiredDriving = false;
    private int speedSmallNum = 0; // 速度小于10 出现的次数
    // Style id from the last traffic-event tap, used by onSearchMapDti to fetch the event icon at
    // level 18; -1 until the first tap.
    private int mStyleId = -1;


    public MapViewController() {
    }

    // Runs once the MapView is attached. Listener registration, the Normal state and the default
    // MapViewConfiguration must be in place before any other method here runs, because most of
    // them use mMapCtrl and mapViewConfiguration without null checks.
    @Override
    protected void initAfterSetMainView(final MapView mapView) {

        // One-shot layout listener: it removes itself on the first layout pass and then tells the
        // mediator the map view has been drawn.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // API 16 added removeOnGlobalLayoutListener; older devices only have
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= 16) {
                            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (mapMediator != null) {
                            mapMediator.onMapViewDrawFinished(mapView);
                        }
                    }
                });


        // Every map callback points at this controller, which then dispatches it to the mediator
        // and the registered lists.
        mMapCtrl = mapView.getMap();
        mMapCtrl.setOnMapScrollListener(this);
        mMapCtrl.setOnMapClickListener(this);
        mMapCtrl.setOnMapTouchListener(this);
        mMapCtrl.setOnMapLoadedListener(this);
        mMapCtrl.setOnMapStatusChangeListener(this);
        mMapCtrl.setOnMyLocationListener(this);
        mMapCtrl.setOnMapLongClickListener(this);
        mMapCtrl.setOnMarkerClickListener(this);
        mMapCtrl.setOnOverlayClickListener(this);
        mMapCtrl.setOnMapMultiTouchListener(this);
        mMapCtrl.setOnMyLocationClickListener(this);
        mNaviState = NaviState.Normal;
        // The location layer starts on and the traffic overlay off; setTrafficStateEnable switches
        // traffic later.
        mMapCtrl.setMyLocationEnabled(true);
        mMapCtrl.setTrafficStateEnabled(false);

        // Panel heights in pixels read from dimension resources.
        roadBoardHeight = mainView.getResources().getDimension(R.dimen.road_board_height);
        bottomBarHeight = mainView
                .getResources()
                .getDimension(R.dimen.navbarheight);
        // The speed buffer must exist before the first map-matched fix reaches
        // onNaviLocationChanged, which writes into it.
        initSpeeds();

        // The voice packet controller and the mediator are wired to each other before init runs.
        VoicePacketController voicePacketController = new VoicePacketController();
        voicePacketController.setMediator(mapMediator);
        mapMediator.setVoicePacketController(voicePacketController);
        voicePacketController.init();
        mMapCtrl.setOnMapSnapshotListener(new MapSnapShotListener(mainView));
        mOrientationSensorManager = new OrientationSensorManager(mapView.getContext().getApplicationContext());

        // The configuration must be set before switchMyLocationCarMarker, which writes
        // lastMyCarMarkerStyle into it; the initial marker style is the one stored in the default
        // configuration.
        setMapViewConfiguration(MapViewConfiguration.getDefaultConfiguration());
        switchMyLocationCarMarker(mapViewConfiguration.lastMyCarMarkerStyle);
        navigateState = false;
    }


    // Two-slot speed ring buffer; -1 marks an empty slot that the averaging in
    // onNaviLocationChanged skips. indexOfSpeeds is not reset here.
    private void initSpeeds() {
        speeds = new float[2];
        for (int i = 0; i < 2; i++) {
            speeds[i] = -1;
        }
    }

    // Each list is created on first registration. ArrayList allows duplicates, so a listener
    // registered twice is called twice.
    public void registOnMapLongClickListener(MapCtrl.OnMapLongClickListener l) {
        if (onMapLongClickListeners == null) {
            onMapLongClickListeners = new ArrayList<MapCtrl.OnMapLongClickListener>();
        }
        onMapLongClickListeners.add(l);
    }

    // Creates the list even when only unregistering; the other unregister methods simply return
    // when their list is null.
    public void unregistOnMapLongClickListener(MapCtrl.OnMapLongClickListener l) {
        if (onMapLongClickListeners == null) {
            onMapLongClickListeners = new ArrayList<MapCtrl.OnMapLongClickListener>();
        }

        onMapLongClickListeners.remove(l);
    }

    public void registOnCameraChangeListener(MapCtrl.OnCameraChangeListener l) {
        if (onCameraChangeListeners == null) {
            onCameraChangeListeners = new ArrayList<MapCtrl.OnCameraChangeListener>();
        }
        onCameraChangeListeners.add(l);
    }

    public void unregistOnCameraChangeListener(MapCtrl.OnCameraChangeListener l) {
        if (onCameraChangeListeners != null) {
            onCameraChangeListeners.remove(l);
        }
    }

    public void registOnMapLoadedListener(MapCtrl.OnMapLoadedListener l) {
        if (onMapLoadedListeners == null) {
            onMapLoadedListeners = new ArrayList<MapCtrl.OnMapLoadedListener>();
        }
        onMapLoadedListeners.add(l);
    }

    public void unregistOnMapLoadedListener(MapCtrl.OnMapLoadedListener l) {
        if (onMapLoadedListeners != null) {
            onMapLoadedListeners.remove(l);
        }
    }

    public void registOnMapClickListener(MapCtrl.OnMapClickListener l) {
        if (onMapClickListeners == null) {
            onMapClickListeners = new ArrayList<MapCtrl.OnMapClickListener>();
        }
        onMapClickListeners.add(l);
    }

    public void unregistOnMapClickListener(MapCtrl.OnMapClickListener l) {
        if (onMapClickListeners != null) {
            onMapClickListeners.remove(l);
        }
    }


    // Scroll listeners are called in onMapScroll before the mediator hears of the scroll.
    public void registOnMapScrollListener(MapCtrl.OnMapScrollListener l) {
        if (onMapScrollListeners == null) {
            onMapScrollListeners = new ArrayList<MapCtrl.OnMapScrollListener>();
        }
        onMapScrollListeners.add(l);
    }


    public void unregistOnMapScrollListener(MapCtrl.OnMapClickListener l) {
        if (onMapScrollListeners != null) {
            onMapScrollListeners.remove(l);
        }
    }

    // Marker listeners are consulted from onOverlayClick; onMarkerClick itself always returns
    // false.
    public void registOnMarkerClickListener(MapCtrl.OnMarkerClickListener l) {
        if (onMarkerClickListeners == null) {
            onMarkerClickListeners = new ArrayList<MapCtrl.OnMarkerClickListener>();
        }
        onMarkerClickListeners.add(l);
    }

    public void unregistOnMarkerClickListener(MapCtrl.OnMarkerClickListener l) {
        if (onMarkerClickListeners != null) {
            onMarkerClickListeners.remove(l);
        }

    }

    /******************************************** car *****************************************************/

    public void initNavi(final long handleFactory) {
        // A new engine is created on every call. The style callback registered next supplies
        // custom style settings and image bytes to the map.
        mNavi = new QHNavi();
        mNavi.create();
        mMapCtrl.setOnMapResourceSetupCallback(new MapCtrl.OnMapResourceSetupCallback() {
            @Override
            public HashMap<String, String> toSetupCustomStyle(
                    int customID, String customDesc, HashMap<String, String> config) {
                // Only custom style 12001 gets settings: for the image, minimum grade and maximum
                // grade keys present in config it returns carfriend.png, 12 and 18, and leaves
                // other keys out. Any other id returns null.
                HashMap<String, String> ret = null;

                if (customID == 12001) {
                    ret = new HashMap<String, String>();

                    for (Map.Entry<String, String> entry : config.entrySet()) {
                        String attrName = entry.getKey();

                        if (attrName.equalsIgnoreCase("key_map_style_image")) {
                            ret.put(attrName, new String("carfriend.png"));
                        } else if (attrName.equalsIgnoreCase("key_map_style_mingrade")) {
                            ret.put(attrName, new Integer(12).toString());
                        } else if (attrName.equalsIgnoreCase("key_map_style_maxgrade")) {
                            ret.put(attrName, new Integer(18).toString());
                        }
                    }
                }

                return ret;
            }


            // Loads assets/app/<name> into memory. Any failure is printed and null is returned; a
            // stream that fails partway also gives null, because data is assigned only after the
            // full copy.
            @Override
            public byte[] toLoadImage(String name) {
                byte[] data = null;
                InputStream is = null;
                ByteArrayOutputStream os = null;
                try {
                    is = mainView.getResources()
                            .getAssets()
                            .open("app" + File.separator + name);
                    if (is != null) {
                        os = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int readByte = 0;
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        while ((readByte = is.read(buf, 0, 1024)) != -1) {
                            os.write(buf, 0, readByte);
                        }
                        data = os.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return data;
            }


            // Same loading scheme for overlay images at overlay/<styleFile>/<mapFile>/<name>. A
            // missing asset is swallowed by the inner catch, leaving is null and the result null.
            @Override
            public byte[] toLoadImage(String styleFile, String mapFile, String name) {
                byte[] data = null;
                InputStream is = null;
                ByteArrayOutputStream os = null;
                try {
                    try {
                        is = mainView.getResources()
                                .getAssets()
                                .open("overlay" + File.separator + styleFile + File.separator + mapFile + File.separator + name);
                    } catch (Exception e) {
                    }
                    if (is != null) {
                        os = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int readByte = 0;
                        while ((readByte = is.read(buf, 0, 1024)) != -1) {
                            os.write(buf, 0, readByte);
                        }
                        data = os.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // In debug builds, logs the loaded size or the miss for each overlay image.
                if (QHAppFactory.debug) {
                    if (data != null) {
                        Log.d("", "========== load image from package:" + name + ",resource size:" + data.length);
                    } else {
                        Log.d("", "========== load image from package FAIL:" + name);
                    }
                }
                return data;
            }
        });
        // With the navigation test flag set, a toast warns that the test address is in use.
        if (TestValue.getInstance().isNaviTest()) {
            ToastUtils.show(mapMediator.getHostActivity(), "现在使用的是导航测试地址");
        }

        // SwitchService receives true for the normal service and false when the navigation test
        // flag is set.
        mNavi.SwitchService(!TestValue.getInstance().isNaviTest());
        // The controller receives navigation, routing, no-route and transit guidance callbacks;
        // these are registered before any plan or start call is made.
        mNavi.setNaviListener(this);
        mNavi.setRoutingListener(this);
        mNavi.setNoRouteListener(this);
        mNavi.setTransitGuideListener(this);

    }

    // Re-applies the service choice after the test flag changes; the toast uses the application of
    // the host activity.
    public void refreshNaviService() {
        if (mNavi != null) {
            mNavi.SwitchService(!TestValue.getInstance().isNaviTest());
        }
        if (TestValue.getInstance().isNaviTest()) {
            ToastUtils.show(mapMediator.getHostActivity().getApplication(), "现在使用的是导航测试地址");
        }
    }

    // Stores the travel mode for both the mediator and the engine, registers for history routes
    // and decodes the policy bits into avoid options. handleFactory is not read.
    public void preNavi(final long handleFactory, int travelMode, int policy) {
        mapMediator.getNaviData().travelMode = travelMode;
        mNavi.setTravelMode(travelMode);
        mNavi.setOnHistoryRouteListener(this);
        // A negative policy counts as 0, so every avoid option is switched off.
        if (policy < 0) {
            policy = 0;
        }

        // Bit 0x1 avoids jams, 0x2 highways and 0x4 tolls. Example: policy 5 (binary 101) turns on
        // avoid-jam and avoid-fee while highways stay allowed.
        int avoidJam = policy & 0x1;
        int avoidfee = policy & 0x4;
        int avoidhighway = policy & 0x2;
        mNavi.setAvoidJam(avoidJam != 0);
        mNavi.setAvoidFee(avoidfee != 0);
        mNavi.setAvoidHighway(avoidhighway != 0);
        LogUtils.d("init policy:" + policy);
    }


    public MyLocationConfiguration.LocationMode getMyLocationMode() {
        return mMapCtrl.getMyLocationMode();
    }


    // Changes the travel mode and, unless policy is -1, hands the whole policy value to setPolicy
    // instead of decoding its bits as preNavi does.
    public void resetTramodeAndPolicy(int travelMode, int policy) {
        if (mNavi != null) {
            mNavi.setTravelMode(travelMode);
            if (policy != -1) {
                mNavi.setPolicy(policy);
            }
        }
    }

    // When false, the marker setters still set the engine origin and destination but draw nothing;
    // both plan callbacks set it back to true.
    public void setHasMarker(boolean hasMarker) {
        this.hasMarker = hasMarker;
    }

    // Sets the engine origin with bearing and road type and marks hasOrigin; with markers enabled
    // it reuses or creates the start marker and animates it in over 300 ms.
    public void setStartMarker(final double lons, final double lat, final float bearing, final int roadType) {
        hasOrigin = true;
        mNavi.setOrigin(lons, lat, bearing, roadType);
        if (hasMarker) {
            if (mStartMarker == null) {
                mStartMarker = new Marker();
            }
            mStartMarker.setPosition(new LatLng(lat, lons));
            mStartMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.qidianmarker));
            mMapCtrl.addOrUpdateOverlay(mStartMarker);
            mStartMarker.startMarkerAnimate(300);
        }
    }

    // Same as the overload above but uses the boolean form of setOrigin with no bearing.
    public void setStartMarker(final double lons, final double lat) {
        hasOrigin = true;
        mNavi.setOrigin(lons, lat, true);
        if (hasMarker) {
            if (mStartMarker == null) {
                mStartMarker = new Marker();
            }
            mStartMarker.setPosition(new LatLng(lat, lons));
            mStartMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.qidianmarker));
            mMapCtrl.addOrUpdateOverlay(mStartMarker);
            mStartMarker.startMarkerAnimate(300);
        }
    }

    // The destination is ignored entirely, engine included, until an origin has been set. The
    // marker sits at z-index 73 and animates in over 300 ms.
    public void setEndMarker(final double lons, final double lat) {
        if (hasOrigin) {
            mNavi.setDestination(lons, lat, false);
            if (hasMarker) {
                if (mEndMarker == null) {
                    mEndMarker = new Marker();
                }
                mEndMarker.setPosition(new LatLng(lat, lons));
                mEndMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhongdianmarker));
                mEndMarker.setzIndex(73);
                mMapCtrl.addOrUpdateOverlay(mEndMarker);
                mEndMarker.startMarkerAnimate(300);
            }
        }
    }

    // Unlike the two-argument form, sets the destination without the hasOrigin check, uses the
    // caller's icon and anchors it at its vertical middle.
    public void setEndMarker(final double lons, final double lat, int resId) {
        mNavi.setDestination(lons, lat, false);
        if (hasMarker) {
            if (mEndMarker == null) {
                mEndMarker = new Marker();
            }
            mEndMarker.setPosition(new LatLng(lat, lons));
            mEndMarker.setIcon(BitmapDescriptorFactory.fromResource(resId));
            mEndMarker.setAnchorY(0.5F);
            mEndMarker.setzIndex(73);
            mMapCtrl.addOrUpdateOverlay(mEndMarker);
            mEndMarker.startMarkerAnimate(300);
        }
    }

    // Adds any marker to the map and animates it in over 300 ms.
    public void setMarker(Marker marker) {
        mMapCtrl.addOrUpdateOverlay(marker);
        marker.startMarkerAnimate(300);
    }

    // The result arrives later through onRoutePlanSuccess or onRoutePlanFail.
    public void planRoute() {
        mNavi.planRoute();
    }

    // Stops location updates, releases the engine, destroys the map view and finally releases the
    // base controller, in that order. Any Throwable is printed and the steps after the failing one
    // do not run.
    @Override
    public void release() {
        try {
            mLocationClient.removeUpdates(this);
            long handleFactory = QHAppFactory.getSingletonInstance();
            mNavi.release(handleFactory);
            mainView.onDestroy();
            super.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Speaks the last forward instruction again at most once every 3 s; a request sooner is
    // ignored.
    public void replayForwardInstruction() {
        if (System.currentTimeMillis() - mLastInstructionTime > 3000) {
            mNavi.playText(mLastInstruction, false);
            mLastInstructionTime = System.currentTimeMillis();
        }
    }


    // Bus navigation update: the transit position is turned into a synthetic gps Location so the
    // map's location layer moves, then the guide and bottom panels, the suspend window and the
    // next-station marker are refreshed.
    @Override
    public void onTransitGuideInfoChanged(QHTransitGuideInfo transitGuideInfo) {
        if (mMapCtrl != null) {
            Location location = new Location("gps");
            location.setLongitude(transitGuideInfo.longitude);
            location.setLatitude(transitGuideInfo.latitude);
            location.setBearing((float) transitGuideInfo.azimuth);
            mMapCtrl.onReceiveLocation(location);
        }
        if (mapMediator != null) {
            mapMediator.onBusGuideInfoChanged(transitGuideInfo);
            mapMediator.onBusBottomInfoChanged(transitGuideInfo);
            Fragment busNaviFragment = findFragmentByTag("BusNaviFragment");
            if (busNaviFragment != null) {
                BusNaviFragment fragment = ((BusNaviFragment) busNaviFragment);
                fragment.updateSuspendWindow(transitGuideInfo);
                addNextStationMarker(transitGuideInfo);

                // Shows the bus dialog when one or no station is left and the value changed since
                // the last dialog. Example: updates with 3, 1, 1, 0 show it at the first 1 and
                // again at 0, but not for the repeated 1.
                if (leftStation != transitGuideInfo.stationsToAction && transitGuideInfo.stationsToAction <= 1) {
                    if (transitGuideInfo != null) {
                        leftStation = transitGuideInfo.stationsToAction;
                        fragment.showBusNaviDlg(transitGuideInfo);
                    }
                }
            }
        }

    }


    // Off-route during bus navigation: the map still follows the reported position and azimuth.
    @Override
    public void onTransitYawing(LatLng latLng, double azimuth) {
        if (mMapCtrl != null) {
            Location location = new Location("gps");
            location.setLongitude(latLng.longitude);
            location.setLatitude(latLng.latitude);
            location.setBearing((float) azimuth);
            mMapCtrl.onReceiveLocation(location);
        }
        Log.d("Transit Navigation", " onTransitYawing ");
    }

    // showBusNaviDlg(null) is how arrival is passed to the bus fragment.
    @Override
    public void onTransitArrivedDest() {
        Log.d("Navigation", " onTransitArrivedDest: ");
        Fragment busNaviFragment = findFragmentByTag("BusNaviFragment");
        if (busNaviFragment != null) {
            final BusNaviFragment fragment = ((BusNaviFragment) busNaviFragment);
            fragment.showBusNaviDlg(null);
        }
    }

    // Only logs the text and returns false.
    @Override
    public boolean onTransitPlayText(String s) {
        Log.d("Transit Navigation", "voice s: " + s);
        return false;
    }

    // Per guidance update: while navigating outside full view, zoom follows getZoomLevel when
    // setting navi_scale is on (default true), otherwise it stays at the current level, which is
    // recorded in mLastLevel2. Then the traffic bar, the mediator and the navigation fragments
    // receive the new guide info; any exception is printed and the update dropped.
    @Override
    public void onGuideInfoChanged(QHGuideInfo guideInfo) {
        try {
            LogUtils.d("camera.zoom isFullView() " + isFullView() + " getNavigateState() = " + getNavigateState());
            if (!isFullView() && getNavigateState()) {
                if (SettingManager.getInstance().getBoolean("navi_scale", true)) {
                    zoomAuto(guideInfo);
                } else {
                    CameraPosition camera = mMapCtrl.getCameraPosition();
                    LogUtils.d("camera.zoom" + camera.zoom + " camera == null " + (camera == null));
                    if (camera == null) {
                        mMapCtrl.scaleTo(16, 1000);
                        return;
                    } else {
                        mMapCtrl.scaleTo(camera.zoom, 1000);
                        mLastLevel2 = camera.zoom;
                    }
                }
            }
            LogUtils.d("camera.zoomonGuideInfoChanged ");
            // The traffic bar combines merged traffic status, remaining distance, total route
            // distance and the status segment at the current position.
            if (mapMediator != null) {
                QHNaviTrafficStatus qStatus = new QHNaviTrafficStatus();
                int qIndex = mNavi.getCurrentTrafficStatus(guideInfo.getTargetDist(), qStatus);
                mapMediator.onBuildTmcBar(mNavi.getMergedTrafficStatus(), guideInfo.getTargetDist(),
                        mNavi.getRouteDistance(), qStatus, qIndex);
                mapMediator.onGuideInfoChanged(guideInfo);
                Fragment navigateFragment = findFragmentByTag("NavigateFragment");
                if (navigateFragment != null) {
                    NavigateFragment fragment = ((NavigateFragment) navigateFragment);
                    fragment.updateSuspendWindow(guideInfo);
                    fragment.dealMainOrReliefRoad(guideInfo);
                    fragment.showCurRoadName(guideInfo);
                }
                Fragment flyNaviFragment = findFragmentByTag("FlyNavigateFragment");
                if (flyNaviFragment != null) {
                    FlyNavigateFragment fragment = ((FlyNavigateFragment) flyNaviFragment);
                    fragment.updateSuspendWindow(guideInfo);
                    fragment.dealMainOrReliefRoad(guideInfo);
                }
            }
            // Stored last so replayForwardInstruction repeats the newest instruction.
            mLastInstruction = guideInfo.genForwardInstruction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Switches indoor positioning on the idle profile; does nothing before initLocation has built
    // that profile.
    public void resetIndoorLocOptions(final boolean isIndoorLoc) {
        if (locationOptionIdle != null) {
            locationOptionIdle.setIndoorLoc(isIndoorLoc);
            mLocationClient.resetIndoorLocOption(locationOptionIdle, this);
        }
    }

    public boolean isEnterTrafficAuto() {
        return isEnterTrafficAuto;
    }

    public void setEnterTrafficAuto(boolean enterTrafficAuto) {
        isEnterTrafficAuto = enterTrafficAuto;
    }

    // Map-matched position from the engine. It is cached, used to hide the main/relief road
    // controls when unmatched, and pushed to the location layer; outside Normal mode it also
    // drives the guide line, the active route's progress and the displayed speed.
    @Override
    public void onNaviLocationChanged(QHNaviLocation loc) {
        if (loc != null) {
            setNaviLocation(loc);
            dealLocationNoMatched(loc);
            LogUtils.d("location", "onNaviLocationChanged start");
            if (mMapCtrl != null) {
                Location qhloc = new Location("gps");
                qhloc.setLongitude(loc.getLon());
                qhloc.setLatitude(loc.getLat());
                qhloc.setBearing(loc.getBearing());
                qhloc.setSpeed(loc.getSpeed());
                LogUtils.d("plugin2 onNaviLocationChanged loc.getSpeed() : " + loc.getSpeed());
                if (mMapCtrl != null) {
                    long curTime = SystemClock.uptimeMillis();
                    // After 10 s without a user touch or zoom, and with no overview shown, the
                    // camera follows the position again. Resetting mLastUserZoomTime here means
                    // this happens at most once per 10 s.
                    if ((curTime - mLastUserZoomTime > FollowLocationTime) && !isFullView()) {
                        if (!isEnterTrafficAuto)
                            mMapCtrl.refollowMyLocationMode(0);
                        mLastUserZoomTime = SystemClock.uptimeMillis();
                    }
                    LogUtils.d("locationonNaviLocationChanged onReceiveLocation");
                    mMapCtrl.onReceiveLocation(qhloc);
                }
            }
            // Guide line: hidden during quick broadcast, otherwise aimed at the destination;
            // skipped in automatic quick-traffic mode.
            if (mNaviState != NaviState.Normal) {
                if (!isEnterTrafficAuto) {
                    MyLocationConfiguration myLocation = mMapCtrl.getLocationConfigeration();
                    if (myLocation == null) {
                        myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING);
                    }
                    if (mNaviState == NaviState.Traffic_Quick_Broadcast) {
                        myLocation.setGuideLine(false);
                    } else {
                        myLocation.setGuideLine(true);
                        myLocation.setGuideLineTarget(mNavi.getDestinationLat(), mNavi.getDestinationLon());
                    }
                    mMapCtrl.setMyLocationConfiguration(myLocation, 0);
                }
                // Only the active route line gets the matched segment position so its travelled
                // part can be drawn differently.
                for (int i = 0; i < mArrRouteOverlayIds.size(); i++) {
                    RouteLine routeLine = mArrRouteOverlayIds.get(i);
                    if (routeLine.isActive()) {
                        routeLine.setCurSegPos(loc.getMatchedSeg());
                        mMapCtrl.addOrUpdateOverlay(routeLine);
                    }
                }
                // Averages the two newest speeds, skipping -1 slots. Example after initSpeeds: 40
                // gives 40, then 20 gives (40+20)/2 = 30. Values above 30 are shown 5 higher, so
                // 40 shows as 45; the buffer keeps raw values, so the +5 never accumulates.
                float speedsum = 0;
                int count = 0;
                float raw = loc.getSpeed();
                speeds[indexOfSpeeds] = raw;
                for (float speed : speeds) {
                    if (speed != -1) {
                        speedsum += speed;
                        count++;
                    }
                }
                if (count != 0) {
                    avgSpeed = (int) (speedsum / count);
                }
                indexOfSpeeds = (indexOfSpeeds + 1) % 2;
                if (avgSpeed > 30) {
                    avgSpeed += 5;
                }
                if (mapMediator != null) {
                    mapMediator.onCurrentSpeedReceived(avgSpeed, raw);
                }
            }
        }
    }

    // Stops the orientation sensor; onResume starts it again with a new listener.
    public void onPause() {
        if (mainView != null) {
            mainView.onPause();
        }
        mOrientationSensorManager.stop();

    }

    // Resumes the map view and feeds compass headings to the map only during walking guidance or
    // simulation, during bus navigation (isTransitType 0), or on the plain map; car guidance
    // ignores them.
    public void onResume() {
        if (mainView != null) {
            mainView.onResume();
        }
        mOrientationSensorManager.start(new OrientationSensorManager.InnSensorListener() {
            @Override
            public void onCompassDirectionChanged(float azumith) {
                int travelMode = 0;
                if (mapMediator != null) {
                    travelMode = mapMediator.getNaviData().travelMode;
                }
                // 步行导航、公交导航(isTransitType == 0)或普通状态下才更新指南针方向
                if (((mNaviState == NaviState.Navigate || mNaviState == NaviState.Simulate)
                        && travelMode == QHNavi.kTravelByWalking) || isTransitType == 0) {
                    mMapCtrl.onReceiveCompass(azumith);
                } else if (mNaviState == NaviState.Normal) {
                    mMapCtrl.onReceiveCompass(azumith);
                }

            }
        });
    }

    // Builds the three request profiles and starts the idle one. Must run before the restart
    // methods, onStartNavigate, onStopNavigation, startBusNavi and the quick broadcast methods,
    // which use mLocationClient and the profiles without checks.
    public void initLocation() {
        LogUtils.d("locationinitLocation");
        // 设置Debug
        QHLocationManager.setDebug(TestValue.getInstance().isPrintLog());
        MapUtil.initLocationSignature(mainView.getContext());
        // Idle profile: 10 s scan, address lookup, offline fallback, 60 s GPS timeout, custom
        // accuracy 200 and indoor positioning.
        locationOptionIdle = new QHLocationClientOption();
        locationOptionIdle.setOpenGps(true);
        locationOptionIdle.setMinDistance(0);
        locationOptionIdle.setGpsSatellitesEnable(false);
        locationOptionIdle.setScanSpan(mScanSpanIdle);
        locationOptionIdle.setNeedAddress(true);
        locationOptionIdle.setOfflineLocationEnable(true);
        locationOptionIdle.setGpsTimeOut(60000);
        locationOptionIdle.setCustomAccuracy(200);
        locationOptionIdle.setIndoorLoc(true);

        // Navigation profile: 1 s scan with satellite data and no indoor positioning.
        locationOptionNavi = new QHLocationClientOption();
        locationOptionNavi.setScanSpan(mScanSpanNavi);
        locationOptionNavi.setGpsSatellitesEnable(true);
        locationOptionNavi.setOpenGps(true);
        locationOptionNavi.setMinDistance(0);
        locationOptionNavi.setIndoorLoc(false);

        // Fly profile: the same settings with a 5 s scan, used by quick broadcast.
        locationOptionFly = new QHLocationClientOption();
        locationOptionFly.setScanSpan(mScanSpanFly);
        locationOptionFly.setGpsSatellitesEnable(true);
        locationOptionFly.setOpenGps(true);
        locationOptionFly.setMinDistance(0);
        locationOptionFly.setIndoorLoc(false);

        // 获取LocationManager的一个句柄，可以在同一个进程内设置多个定位监听者
        mLocationClient = QHLocationManager.makeInstance(mainView
                .getContext().getApplicationContext());
        // Updates are requested on the main looper, so onReceiveLocation runs on the UI thread.
        mLocationClient.requestLocationUpdates(locationOptionIdle, this,
                Looper.getMainLooper());
    }

    // These three request updates with the idle, navigation or fly profile respectively.
    public void restartNormalLocation() {
        LogUtils.d("locationrestartNormalLocation");
        mLocationClient.requestLocationUpdates(locationOptionIdle, this,
                Looper.getMainLooper());
    }

    public void restartNaviLocation() {
        mLocationClient.requestLocationUpdates(locationOptionNavi, this,
                Looper.getMainLooper());
    }

    public void restartFlyLocation() {
        mLocationClient.requestLocationUpdates(locationOptionFly, this,
                Looper.getMainLooper());

    }

    // One-shot fix with the idle profile; does nothing before initLocation.
    public void requestLocation() {
        if (mLocationClient != null) {
            LogUtils.d("locationrequestLocation");
            mLocationClient.requestOnceLocation(locationOptionIdle, this,
                    Looper.getMainLooper());
        }

    }


    public SearchResult.PoiInfo getMyPoi() {
        return myPoiInfo;
    }

    public String getMyCity() {
        return myCity;
    }

    /*****
     * 根据tag查找Fragment
     *
     * @return
     */
    public Fragment findFragmentByTag(String tag) {
        // Looks the fragment up in the host activity's support fragment manager. Any failure, such
        // as a missing activity, gives null, so callers only need a null check.
        try {
            if (mapMediator != null) {
                FragmentActivity mainActivity = mapMediator.getHostActivity();
                Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    return fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public QHLocation getMyLocation() {
        return lastNotifyLocaiton;
    }


    // Asks the map fragment, if present, to refresh its indoor icon.
    private void switchMyIndoorIcon() {
        if (mapMediator != null) {
            Fragment fragment = findFragmentByTag("MapFragment");
            if (fragment != null) {
                ((MapFragment) fragment).setMyIndoorIcon();
            }
        }
    }

    @Override
    public void onReceiveLocation(QHLocation qhLocation) {
        // Entry point for raw fixes. Fixes are ignored while the mediator's action string equals
        // Nomal; mapMediator is read here without a null check.
        if (qhLocation != null && !TextUtils.equals(mapMediator.getNaviData().action, "Nomal")) {
            LogUtils.d("locationonReceiveLocation start");
            if (mNaviState == NaviState.Normal) {
                // In Normal mode a newer fix of another type is replaced by the last one when that
                // is under 20 s old and more accurate. Example: a GPS fix with accuracy 10, then 5
                // s later a fix of another type with accuracy 50, keeps the GPS fix.
                if (lastNotifyLocaiton != null && lastNotifyLocaiton.getType() != qhLocation.getType()
                        && System.currentTimeMillis() - lastNotifyLocaiton.getTime() < 20 * 1000
                        && lastNotifyLocaiton.getAccuracy() < qhLocation.getAccuracy()) {
                    qhLocation = lastNotifyLocaiton;
                }
                lastNotifyLocaiton = qhLocation;
                if (lastNotifyLocaiton != null) {
                    if (lastNotifyLocaiton.getIndoorLocInfo() != null) {
                        LogUtils.d("beacon location" + "onReceiveLocation getIndoor ==== " + lastNotifyLocaiton.getIndoorLocInfo().toString());
                        for (int i = 0; i < lastNotifyLocaiton.getIndoorPoiInfoList().size(); i++) {
                            LogUtils.d("beacon location" + "onReceiveLocation getIndoor ==== " + lastNotifyLocaiton.getIndoorPoiInfoList()
                                    .get(i).toString());
                        }
                        // Switches to the indoor dot when indoor data appears, or when another
                        // style replaced the indoor dot meanwhile; the switch back to the dot
                        // arrow happens once when indoor data disappears.
                        if (!lastIndoorMarker ||
                                (mapViewConfiguration.lastMyCarMarkerStyle != MyCarMarkerStyle.DOT_INDOOR)) {
                            lastIndoorMarker = true;
                            switchMyLocationCarMarker(MyCarMarkerStyle.DOT_INDOOR);
                            switchMyIndoorIcon();
                        }
                    } else if (lastIndoorMarker) {
                        lastIndoorMarker = false;
                        switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
                        switchMyIndoorIcon();
                    }
                }
            }

            // The accepted fix is published through LocationManager, and its city is cached when
            // not empty.
            LocationManager.setLastLocationInfo(qhLocation);

            if (!TextUtils.isEmpty(qhLocation.getCity())) {
                myCity = qhLocation.getCity();
            }


            // Rebuilds the user's own POI from every fix. Without an admin code the previous one
            // is carried over; a non-numeric code throws, is printed and leaves adminCode at its
            // default.
            SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
            poiInfo.x = qhLocation.getLongitude();
            poiInfo.y = qhLocation.getLatitude();
            poiInfo.name = "我的位置";
            try {
                if (qhLocation.getAddress() != null) {
                    poiInfo.address = qhLocation.getAddress().getAddrDesc();
                }
                if (qhLocation.getAdcode() != null) {
                    poiInfo.adminCode = Integer.valueOf(qhLocation.getAdcode());
                } else if (myPoiInfo != null) {
                    poiInfo.adminCode = myPoiInfo.adminCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            myPoiInfo = poiInfo;
            // Every fragment showing the user's position is told to refresh it.
            if (mapMediator != null) {
                Fragment routineFragment = findFragmentByTag("RoutineFragment");
                if (routineFragment != null) {
                    ((RoutineFragment) routineFragment).setMyPoi();
                }
                Fragment navigateFragment = findFragmentByTag("NavigateFragment");
                if (navigateFragment != null) {
                    ((NavigateFragment) navigateFragment).setMyPoi();
                }
                Fragment flyNavigateFragment = findFragmentByTag("FlyNavigateFragment");
                if (flyNavigateFragment != null) {
                    ((FlyNavigateFragment) flyNavigateFragment).setMyPoi();
                }

                Fragment mapFragment = findFragmentByTag("MapFragment");
                if (mapFragment != null) {
                    ((MapFragment) mapFragment).setMyPoi();
                }
                Fragment settingDownloadFragment = findFragmentByTag("SettingDownloadFragment");
                if (settingDownloadFragment != null) {
                    ((SettingDownloadFragment) settingDownloadFragment).setMyPoi();
                }
            }
            // Only GPS fixes (type 1) reach the engine: always in Navigate state, and in quick
            // broadcast unless automatic mode runs with voice prompts off, in which case only the
            // map gets the fix.
            if (mNavi != null) {
                // type 1: GPS定位
                if (qhLocation.getType() == 1
                        && mNaviState == NaviState.Navigate) {
                    mNavi.updateLocation(0, qhLocation.getLongitude(),
                            qhLocation.getLatitude(),
                            (int) qhLocation.getBearing(), (int) qhLocation.getSpeed(),
                            (int) qhLocation.getAltitude(),
                            (int) qhLocation.getAccuracy(), qhLocation.getTime());
                    // Fatigue timer. The speed is truncated to int before the x3.6 conversion, so
                    // 3.2 becomes 3 and 10.8 > 10 starts the 4-hour timer, while 2.9 becomes 2 and
                    // 7.2 counts as slow. Only the first fast fix schedules it.
                    if ((((int) qhLocation.getSpeed()) * 3.6) > 10) {
                        if (!isSendTiredDriving) {
                            handler.sendEmptyMessageDelayed(ID_DELAY_TIRED_DRIVING, 4 * 60 * 60 * 1000);
                            isSendTiredDriving = true;
                            speedSmallNum = 0;
                        }
                    } else {
                        // After more than 300 slow fixes counted since the timer was scheduled,
                        // the reminder is dropped and may be scheduled again; this call removes
                        // every pending handler message.
                        speedSmallNum++;
                        // 低速次数超过300次,重置疲劳驾驶计时
                        if (speedSmallNum > 300) {
                            handler.removeCallbacksAndMessages(null);
                            isSendTiredDriving = false;
                            speedSmallNum = 0;
                        }
                    }
                } else if (qhLocation.getType() == 1
                        && mNaviState == NaviState.Traffic_Quick_Broadcast) {
                    //小水滴
                    if (isEnterTrafficAuto && !mapMediator.isVoicePromptEnable()) {
                        if (mMapCtrl != null) {
                            mMapCtrl.onReceiveLocation(qhLocation);
                        }
                    } else {
                        mNavi.updateLocation(0, qhLocation.getLongitude(),
                                qhLocation.getLatitude(),
                                (int) qhLocation.getBearing(),
                                (int) qhLocation.getSpeed(),
                                (int) qhLocation.getAltitude(),
                                (int) qhLocation.getAccuracy(),
                                qhLocation.getTime());
                    }
                }
            }

            // Whenever the state is not Navigate, a non-GPS fix resets the fatigue flag and
            // counter.
            if (qhLocation.getType() != 1 && mNaviState != NaviState.Navigate) {
                // 非gps信号出现后 需要重制 疲劳驾驶设置
                isSendTiredDriving = false;
                speedSmallNum = 0;
            }

            // If the location marker is hidden or unset and automatic mode is off, the fix brings
            // it back: the triangle when the map is in navigate state, else the dot arrow, with a
            // location mode chosen from the mediator's action string.
            if (mapMediator != null) {
                MyCarMarkerStyle curCarMarkerStyle = mapViewConfiguration.lastMyCarMarkerStyle;
                if ((curCarMarkerStyle == null || curCarMarkerStyle == MyCarMarkerStyle.DISAPPEAR) && !isEnterTrafficAuto) {
                    switchMyLocationCarMarker(mMapCtrl.isNavigateState() ? MyCarMarkerStyle.TRIANGLE : MyCarMarkerStyle.DOT_ARROW);
                    if (TextUtils.equals("map", mapMediator.getNaviData().action)) {
                        setMyLocatonMode(MyLocationConfiguration.LocationMode.FOLLOWING, 0);
                    } else if (TextUtils.equals("navigate", mapMediator.getNaviData().action)) {
                        setMyLocatonMode(MyLocationConfiguration.LocationMode.COMPASS, 0);
                    } else {
                        setMyLocatonMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
                    }
                }
            }


            // On the plain map the fix also tunes the idle GPS interval and moves the location
            // layer; in other states the map is moved by onNaviLocationChanged or by the quick
            // broadcast branch above.
            if (mNaviState == NaviState.Normal && mMapCtrl != null) {
                LogUtils.d("locationonReceiveLocation onReceiveLocation");
                setAdjustIdleGpsFrequency(qhLocation);
                mMapCtrl.onReceiveLocation(qhLocation);
            }
            // Reported satellite count: 0 after three consecutive weak fixes, otherwise at least
            // 3. Example: weak, weak, weak reports 3, 3, 0, and one non-weak fix resets the run.
            // Starting guidance sets gpsWeakNum to 3, so 0 is reported until a non-weak fix
            // arrives.
            int satelitesNum = qhLocation.getSatellites();
            if (MapUtil.isGpsWeak(satelitesNum)) {
                gpsWeakNum++;
            } else {
                gpsWeakNum = 0;
            }
            if (gpsWeakNum >= GPS_WEAK_COUNT) {
                satelitesNum = 0;
            } else {
                satelitesNum = Math.max(satelitesNum, 3);
            }
            if (mapMediator != null) {
                mapMediator.onGpsSatelliteStatusChanged(satelitesNum);
            }
            if (onGpsSateliteChangedListeners != null) {
                for (OnGpsSateliteChangedListener o : onGpsSateliteChangedListeners) {
                    o.onGpsSateLiteChanged(satelitesNum);
                }
            }
        }
    }

    // Null when no routes are stored or the index is outside them.
    public QHRouteInfo getRouteInfo(int index) {
        return getRoutes()!=null && index >= 0 && index <getRoutes().length ? getRoutes()[index] : null;
    }

    // Side effect: makes route index active in the engine before reading its traffic, without
    // updating activeIndex. The two methods below do the same.
    public QHNaviTrafficStatus[] getTrafficStatus(int index) {
        QHNaviTrafficStatus[] trafficStatus;
        if (mNavi != null) {
            mNavi.activeRoute(index);
            trafficStatus = mNavi.getTrafficStatus();
        } else {
            trafficStatus = null;
        }
        return trafficStatus;
    }

    public int getTrafficLightNum(int index) {
        int trafficLightNum;
        if (mNavi != null) {
            mNavi.activeRoute(index);
            trafficLightNum = mNavi.getTrafficLightNum();
        } else {
            trafficLightNum = 0;
        }
        return trafficLightNum;
    }

    // Counts the segments of the route made active; 0 without an engine or segment list.
    public int getTrafficCross(int index) {
        int trafficCross = 0;
        if (mNavi != null) {
            mNavi.activeRoute(index);
            if (mNavi.getRouteSegList() != null) {
                trafficCross = mNavi.getRouteSegList().size();
            }
        }
        return trafficCross;
    }

    // Re-enables markers, notifies the mediator first and then the routine listeners, and clears
    // the history-plan flag.
    @Override
    public void onRoutePlanSuccess(final long handleFactory, final int travelMode, final QHRouteInfo[] routeInfos) {
        hasMarker = true;
        if (mapMediator != null) {
            mapMediator.onRoutePlanSuccess(handleFactory, travelMode, routeInfos);
        }
        if (onRoutineListeners != null) {
            for (RoutineResultListener r : onRoutineListeners) {
                if (r != null) {
                    r.onRoutePlanSuccess(handleFactory, travelMode, routeInfos);
                }
            }
        }
        if (onHistoryClick) {
            onHistoryClick = false;
        }

    }

    // Copy-on-write list, so a listener may remove itself while being notified without disturbing
    // the iteration.
    private CopyOnWriteArrayList<RoutineResultListener> onRoutineListeners;

    public void addRoutineListener(RoutineResultListener rrl) {
        if (onRoutineListeners == null) {
            onRoutineListeners = new CopyOnWriteArrayList<RoutineResultListener>();
        }
        onRoutineListeners.add(rrl);
    }

    public void removeRoutineListener(RoutineResultListener rrl) {
        if (onRoutineListeners != null) {
            onRoutineListeners.remove(rrl);
        }
    }

    // On failure the listeners are told before the mediator, the reverse of the success order.
    @Override
    public void onRoutePlanFail(final int travelMode, final int errorcode) {
        hasMarker = true;
        if (onHistoryClick) {
            onHistoryClick = false;
        }
        if (onRoutineListeners != null) {
            for (RoutineResultListener r : onRoutineListeners) {
                if (r != null) {
                    r.onRoutePlanFail(travelMode, errorcode);
                }
            }
        }
        if (mapMediator != null) {
            mapMediator.onRoutePlanFail(travelMode, errorcode);
        }

    }

    // Speed buffer and average used by onNaviLocationChanged and getZoomLevel, followed by cached
    // panel heights.
    private float[] speeds;
    private int indexOfSpeeds;
    private int avgSpeed;
    private float roadBoardHeight;
    private float bottomBarHeight;
    // Bus drawing: the main line plus dashed connectors from the start point and to the end point.
    private Polyline polyline_start;
    private Polyline polyline;
    private Polyline polyline_end;
    // Arguments of the last startRoutine call, kept for replanRoute and getCurrentTravelMode.
    private int policy_old;
    private int travelMode_old;
    private LatLng start_old;
    private LatLng end_old;

    // Replaces the drawn car or walk routes with at most three RouteLines for the given plan;
    // synchronized keeps concurrent calls on this controller from interleaving.
    public synchronized void addRoutineLines(final long handleFactory, final int travelMode, final QHRouteInfo[] routeInfos) {

        setRoutes(routeInfos);
        LogUtils.d("MapViewController bound =  addRoutineLines start ");
        // Old lines are removed from the map before the list is emptied.
        if (this.mArrRouteOverlayIds != null && this.mArrRouteOverlayIds.size() > 0) {
            for (RouteLine routeLine : this.mArrRouteOverlayIds) {
                if (routeLine != null) {
                    routeLine.remove();
                }
            }
            this.mArrRouteOverlayIds.clear();
        }
        if (mArrRouteOverlayIds == null) {
            mArrRouteOverlayIds = new ArrayList<RouteLine>();
        }
        // The guide line is shown only when travelMode equals kPlanTypeUser.
        boolean isShowGuideline = false;
        if (travelMode == QHRouteInfo.kPlanTypeUser) {
            isShowGuideline = true;
        }
        // The four traffic styles are built once and then shared by every route line.
        if (routeLineStyle == null) {
            Polyline.LineStyle unknownStyle = new RouteLine.HighLightLineStyle(LINEWIDTH, -13416059, 8, -11307573, 8, -10714398);
            Polyline.LineStyle unblockedStyle = new RouteLine.HighLightLineStyle(LINEWIDTH, -12361169, 8, -10249145, 8, -9523633);
            Polyline.LineStyle slowStyle = new RouteLine.HighLightLineStyle(LINEWIDTH, -8095438, 8, -2833586, 8, -1255081);
            Polyline.LineStyle blockedStyle = new RouteLine.HighLightLineStyle(LINEWIDTH, -7659497, 8, -3462625, 8, -1954013);
            routeLineStyle = new RouteLine.RouteLineStyle();
            routeLineStyle.setUnknownStyle(unknownStyle);
            routeLineStyle.setUnblockedStyle(unblockedStyle);
            routeLineStyle.setSlowStyle(slowStyle);
            routeLineStyle.setBlockedStyle(blockedStyle);
        }
        // Example: five routes give countOfRoutines 3, added in the order 2, 1, 0, so list index 0
        // holds route 2 and route 0 is added last.
        countOfRoutines = routeInfos.length > 3 ? 3 : routeInfos.length;
        for (int i = countOfRoutines - 1; i >= 0; i--) {
            QHRouteInfo routeInfo = routeInfos[i];
            RouteLine routeLine = new RouteLine(handleFactory,
                    routeInfo.getRouteId());
            routeLine.setStyle(routeLineStyle);

            RouteLine.GuideLineStyle guideLineStyle = new RouteLine.GuideLineStyle(isShowGuideline, mNavi.getOriginLon(), mNavi.getOriginLat(), mNavi.getDestinationLon(),
                    mNavi.getDestinationLat());
            routeLine.setGuideLineStyle(guideLineStyle);
            // When the bound's minimum longitude and latitude both truncate to 0, the method
            // returns at once, keeping the lines added so far and skipping activeRoute(0).
            QHRouteBound bound = mNavi.getRouteBound(i);
            if (bound != null && (int) bound.getMinLon() == 0 && (int) bound.getMinLat() == 0) {
                return;
            }

            // setBound takes minimum longitude, maximum latitude, maximum longitude, minimum
            // latitude, in that order.
            routeLine.setBound(bound.getMinLon(), bound.getMaxLat(),
                    bound.getMaxLon(), bound.getMinLat());
            // Route 0 starts active; onRoutineSeleted changes this later.
            routeLine.setActive(i == 0);
            routeLine.setShowLabel(true);
            mMapCtrl.addOrUpdateOverlay(routeLine);
            mArrRouteOverlayIds.add(routeLine);

        }
        // Engine and activeIndex both start on route 0.
        mNavi.activeRoute(0);
        activeIndex = 0;

    }
    // Destination as currently set in the engine.
    public LatLng getDestPos() {
        return new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon());
    }

    // Maps a route index to its slot in the reversed list. Example with 3 routes: route 0 is at
    // index 2 and route 2 at index 0; an out-of-range slot gives null.
    private RouteLine getRouteLine(int i) {
        if (mArrRouteOverlayIds != null) {
            int index = countOfRoutines - i - 1;
            if (index > -1 && index < mArrRouteOverlayIds.size()) {
                return mArrRouteOverlayIds.get(index);
            }
        }
        return null;
    }

    public QHNavi.QHistoryRoute getHistoryRoute() {
        return historyRoute;
    }

    // Shared traffic styles, built on the first addRoutineLines call.
    private RouteLine.RouteLineStyle routeLineStyle;

    // Only sets the flag on the navigation profile; it applies when that profile is next
    // requested.
    public void resetNaviGps() {
        locationOptionNavi.setOpenGps(true);
    }

    // Re-applies the fly profile's GPS settings to the client and enters the quick broadcast
    // state.
    public void resetTrafficQuickGps() {
        locationOptionNavi.setOpenGps(true);
        mLocationClient.resetGpsOption(locationOptionFly, this);
        mNaviState = NaviState.Traffic_Quick_Broadcast;
    }

    // Starts quick broadcast with the fly profile, the new state, the mediator's speaker role, an
    // empty speed buffer and mGpsFrequency back at 10000. mapMediator must be set.
    public void onStartTrafficQuickBroadcast() {

        locationOptionNavi.setOpenGps(true);
        mLocationClient.requestLocationUpdates(locationOptionFly, this,
                Looper.getMainLooper());
        mNaviState = NaviState.Traffic_Quick_Broadcast;
        trafficState = true;

        // Reports no GPS until a non-weak fix arrives (see onReceiveLocation).
        gpsWeakNum = GPS_WEAK_COUNT;

        int speakRole = mapMediator.getSpeakRole();
        setSpeakRole(speakRole);

        initSpeeds();
        mGpsFrequency = 10000;
        mapMediator.startTrafficQuickBroadcast();
    }

    public NaviState getNaviState() {
        return mNaviState;
    }

    public void setNaviState(NaviState mode) {
        mNaviState = mode;
    }

    // Starts car or walk guidance. moni true means simulation: GPS stays off in the navigation
    // profile and the engine simulates instead of following real fixes.
    public void onStartNavigate(boolean moni) {
        historyRoute = null;
        // This listener's updates are removed first, then the 1 s navigation profile is requested.
        mLocationClient.removeUpdates(this);
        if (moni) {
            locationOptionNavi.setOpenGps(false);
        } else {
            locationOptionNavi.setOpenGps(true);
        }
        mLocationClient.requestLocationUpdates(locationOptionNavi, this,
                Looper.getMainLooper());
        gpsWeakNum = GPS_WEAK_COUNT;

        int speakRole = mapMediator.getSpeakRole();
        setSpeakRole(speakRole);

        // UI Dots
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markYuYin(speakRole);
        }

        // GPS track saving follows the test flag, with a toast when it is on.
        if (mapMediator != null && mapMediator.getHostActivity() != null) {
            boolean enable = TestValue.getInstance()
                    .isGPSroutineSaved();
            mNavi.setSaveGpsTrackEnable(enable);
            if (enable) {
                ToastUtils.show(mapMediator.getHostActivity().getApplicationContext(), "GPS轨迹开关已经打开");
            }
        }
        // Test-only: with simulation off and track files enabled, the first .trk file found in the
        // cache track folder is replayed by the engine.
        if (!TestValue.getInstance().isSimu()
                && TestValue.getInstance().isUsingTrackFile()) {
            String dataPath = QHAppFactory.getCacheDataPath();
            File dirtrack = new File(dataPath + File.separator
                    + "track");
            String trackfile = null;
            if (dirtrack.isDirectory()) {
                File[] files = dirtrack.listFiles();
                for (File trk : files) {
                    if (trk.isFile() && trk.getName().contains(".trk")) {
                        trackfile = trk.getAbsolutePath();
                        break;
                    }
                }
            }

            if (trackfile != null) {
                ToastUtils.show(mapMediator.getHostActivity().getApplicationContext(), "使用轨迹文件:" + trackfile);
                mNavi.trackSimuOpen(trackfile);
                mNavi.trackSimuStart();
            } else {
                ToastUtils.show(mapMediator.getHostActivity().getApplicationContext(), "没找到轨迹文件");
            }
        }
        // Every route except the chosen one is hidden before guidance starts.
        startRoutineVisible();
        mMapCtrl.setNavigateState(true);
        navigateState = true;
        mNavi.setGuideImageEnable(SettingManager.getInstance().getBoolean(
                "shijingdisplay", true));
        // Real guidance runs when there is no mediator, or when neither the mediator's simulation
        // flag nor moni is set; otherwise simulation. The single | evaluates both operands.
        if (mapMediator == null || !(mapMediator.isSimu() | moni)) {
            mNavi.startNavigation();
            mNaviState = NaviState.Navigate;
        } else {
            mNavi.startSimulation();
            mNaviState = NaviState.Simulate;
        }
        initSpeeds();

        // The guide line runs from the position to the destination.
        MyLocationConfiguration myLocation = mMapCtrl.getLocationConfigeration();
        if (myLocation == null) {
            myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING);
        }
        myLocation.setGuideLine(true).setGuideLineTarget(mNavi.getDestinationLat(), mNavi.getDestinationLon());

        mMapCtrl.setMyLocationConfiguration(myLocation, 0);

        // Route lines show guide arrows during guidance; both stop methods switch them off.
        if (mArrRouteOverlayIds != null) {
            for (RouteLine routeLine : mArrRouteOverlayIds) {
                if (routeLine != null) {
                    routeLine.setShowGuideArrow(true);
                    routeLine.setShowLabel(true);
                }
            }
        }


        mGpsFrequency = 10000;
        if (mapMediator != null) {
            mapMediator.onStartNavigate();
        }
    }

    // Shows the route at activeIndex and hides the rest, updating each line on the map.
    public void startRoutineVisible() {
        for (int i = 0; i < countOfRoutines; i++) {
            RouteLine routeLine = getRouteLine(i);
            if (routeLine != null) {
                if (i != activeIndex) {
                    routeLine.setVisible(false);
                    mMapCtrl.addOrUpdateOverlay(routeLine);
                } else {
                    routeLine.setVisible(true);
                    mMapCtrl.addOrUpdateOverlay(routeLine);
                }
            }
        }
    }


    @Override
    public void onTrafficUpdated() {

    }

    // Auto-zoom is skipped within 6 s of a user touch or zoom and in NORMAL location mode, so a
    // manual map change is not undone.
    private void zoomAuto(QHGuideInfo guideInfo) {
        LogUtils.d("mmapplugin ======= zoomAuto ======= ");
        long curTime = SystemClock.uptimeMillis();
        MyLocationConfiguration.LocationMode myLocationMode = mMapCtrl.getMyLocationMode();
        if (curTime - mLastUserZoomTime > 6000
                && myLocationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            mLastLevel = getZoomLevel(guideInfo);
            int scaleLevel = mLastLevel;
            LogUtils.d("mmapplugin zoomAuto:" + scaleLevel);
            mMapCtrl.scaleTo(scaleLevel, 1300);
            if (mapMediator != null) {
                mapMediator.onZoomChanged();
            }
        }
    }

    // Returns to mLastLevel2 over the given duration; used when leaving an overview.
    public void zoomAutoImmediately(int time) {
        float scaleLevel = mLastLevel2;
        LogUtils.d("mmapplugin zoomAutoImmediately:" + scaleLevel);
        mMapCtrl.scaleTo(scaleLevel, time);
        if (mapMediator != null) {
            mapMediator.onZoomChanged();
        }
    }

    public void zoomImmediately(float scaleLevel, int time) {
        if (mMapCtrl != null) {
            LogUtils.d("mmapplugin zoomAutoImmediately:" + scaleLevel);
            mMapCtrl.scaleTo(scaleLevel, time);
        }
    }

    // Picks a zoom from the distance to the next crossing, the guide type and the average speed.
    // Example: 150 with a guide image gives 16; 400 with type 3 at speed 60 gives 15; 1000 at
    // speed 100 gives 13. Types 6 and 7 within 600 are treated like a near crossing.
    private int getZoomLevel(QHGuideInfo guideInfo) {
        int dist = guideInfo.getCrossDist();
        int type = guideInfo.getGuideType();
        LogUtils.d("location", " getZoomLevel =  dist = " + dist + " type = " + type);
        boolean hasGuide = guideInfo.hasGuideImg();
        int scaleLevel;
        if (dist <= kZoomDistNormal) {
            scaleLevel = 17;
            if (hasGuide) {
                scaleLevel = 16;
            }
        } else if (dist <= kZoomDistHighway) {
            if (type == 6 || type == 7) {
                scaleLevel = 17;
                if (hasGuide) {
                    scaleLevel = 16;
                }
            } else if (avgSpeed <= 30) {
                scaleLevel = 17;
            } else if (avgSpeed <= 50) {
                scaleLevel = 16;
            } else if (avgSpeed <= 70) {
                scaleLevel = 15;
            } else if (avgSpeed <= 90) {
                scaleLevel = 14;
            } else if (avgSpeed <= 110) {
                scaleLevel = 13;
            } else {
                scaleLevel = 12;
            }
        } else if (avgSpeed <= 30) {
            scaleLevel = 17;
        } else if (avgSpeed <= 50) {
            scaleLevel = 16;
        } else if (avgSpeed <= 70) {
            scaleLevel = 15;
        } else if (avgSpeed <= 90) {
            scaleLevel = 14;
        } else if (avgSpeed <= 110) {
            scaleLevel = 13;
        } else {
            scaleLevel = 12;
        }

        return scaleLevel;
    }


    // Stops bus navigation: cancels planning, restarts the idle profile at 10 s, stops the transit
    // engine only in Navigate state, removes the guide line and returns to Normal with
    // isTransitType -1.
    public void onStopBusNavigation() {
        mNavi.cancelPlan();
        LogUtils.d("TransitonStopBusNavigation");
        mGpsFrequency = 10000;
        locationOptionIdle.setGpsInterval(mGpsFrequency);
        mLocationClient.requestLocationUpdates(locationOptionIdle, this, Looper.getMainLooper());
        if (mMapCtrl != null) {
            if (mNavi != null) {
                if (mNaviState == NaviState.Navigate) {
                    mNavi.stopTransitNavigation();
                    if (TestValue.getInstance().isUsingTrackFile()) {
                        mNavi.trackSimuStop();
                        mNavi.trackSimuClose();
                    }
                }

            }
            MyLocationConfiguration myLocation = mMapCtrl.getLocationConfigeration();
            if (myLocation == null) {
                myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING);
            }
            myLocation.setGuideLine(false);
            mMapCtrl.setMyLocationConfiguration(myLocation, 0);
            mMapCtrl.setNavigateState(false);
            navigateState = false;
            mNaviState = NaviState.Normal;
            isTransitType = -1;
            if (mArrRouteOverlayIds != null) {
                for (RouteLine routeLine : mArrRouteOverlayIds) {
                    if (routeLine != null) {
                        routeLine.setShowGuideArrow(false);
                        routeLine.setShowLabel(true);
                    }
                }
            }
        }


    }

    // Stops car or walk guidance and the fatigue reminders, restores the 10 s idle profile, stops
    // simulation or real guidance (closing any track replay) and returns the map to Normal.
    public void onStopNavigation() {
        mNavi.cancelPlan();
        // Only the two fatigue message codes are removed; other pending messages stay queued.
        handler.removeMessages(ID_DELAY_TIRED_DRIVING);
        handler.removeMessages(ID_DELAY_TIRED_VOICE);
        isSendTiredDriving = false;
        speedSmallNum = 0;
        LogUtils.d("historyonStopNavigation");
        mGpsFrequency = 10000;
        locationOptionIdle.setGpsInterval(mGpsFrequency);
        mLocationClient.requestLocationUpdates(locationOptionIdle, this,
                Looper.getMainLooper());
        if (mMapCtrl != null) {
            if (mNavi != null) {
                if (mNaviState == NaviState.Simulate) {
                    mNavi.stopSimulation();
                } else {
                    mNavi.stopNavigation();
                    if (TestValue.getInstance().isUsingTrackFile()) {
                        mNavi.trackSimuStop();
                        mNavi.trackSimuClose();
                    }
                }
            }
            // Without a configuration this path falls back to NORMAL mode, whereas the bus stop
            // path falls back to FOLLOWING.
            MyLocationConfiguration myLocation = mMapCtrl.getLocationConfigeration();
            if (myLocation == null) {
                myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL);
            }
            myLocation.setGuideLine(false);
            mMapCtrl.setMyLocationConfiguration(myLocation, 0);
            mMapCtrl.setNavigateState(false);
            navigateState = false;
            mNaviState = NaviState.Normal;
            if (mArrRouteOverlayIds != null) {
                for (RouteLine routeLine : mArrRouteOverlayIds) {
                    if (routeLine != null) {
                        routeLine.setShowGuideArrow(false);
                        routeLine.setShowLabel(true);
                    }
                }
            }
        }
    }

    public boolean getNavigateState() {
        return navigateState;
    }

    public void setNavigateState(boolean navigateState) {
        this.navigateState = navigateState;
    }

    public boolean getTrafficState() {
        return trafficState;
    }

    public void setTrafficState(boolean trafficState) {
        this.trafficState = trafficState;
    }

    // Makes every drawn route visible again, for example after hideAllRoutine.
    public void restoreRoutineRoutine() {
        for (int i = 0; i < countOfRoutines; i++) {
            RouteLine routeLine = getRouteLine(i);
            if (routeLine != null) {
                routeLine.setVisible(true);
                mMapCtrl.addOrUpdateOverlay(routeLine);
            }
        }
    }

    public void hideAllRoutine() {
        for (int i = 0; i < countOfRoutines; i++) {
            RouteLine routeLine = getRouteLine(i);
            if (routeLine != null) {
                routeLine.setVisible(false);
                mMapCtrl.addOrUpdateOverlay(routeLine);
            }
        }
    }

    // True when at least one route line is stored.
    public boolean canRestoreRoutineRoutine() {
        return mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0;

    }


    public void playText(String text) {
        if (mNavi != null) {
            mNavi.playText(text, false);
        }
    }

    // Differs from playText only by passing true as the second argument of the engine's playText,
    // as the arrival message does.
    public void playTextLow(String text) {
        if (mNavi != null) {
            mNavi.playText(text, true);
        }
    }

    // User zooms count as interaction and postpone auto-zoom and re-follow.
    public void zoomOut() {
        mLastUserZoomTime = SystemClock.uptimeMillis();
        if (mMapCtrl != null) {
            mMapCtrl.zoomOut();
        }
    }

    public void zoomIn() {
        mLastUserZoomTime = SystemClock.uptimeMillis();
        if (mMapCtrl != null) {
            mMapCtrl.zoomIn();
        }
    }


    // Traffic colouring and traffic events are switched together.
    public void setTrafficStateEnable(final boolean isTrafficEnabled) {
        if (mMapCtrl != null) {
            mMapCtrl.setTrafficStateEnabled(isTrafficEnabled);
            mMapCtrl.setTrafficEventEnabled(isTrafficEnabled);
        }

    }

    public void setGuidePromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setGuidePromptEnable(enable);
        }
    }

    public void setEEyePromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setEEyePromptEnable(enable);
        }
    }

    public void setTrafficPromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setTrafficPromptEnable(enable);
        }
    }

    public void setVoicePromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setVoicePromptEnable(enable);
        }
    }

    // Reports true when no engine exists.
    public boolean isVoicePromptEnable() {
        return mNavi != null ? mNavi.isVoicePromptEnable() : true;
    }


    // Pitch 45 tilts the map; 90 is the flat view that is3D treats as 2D.
    public void enable3D(boolean is3d) {
        mMapCtrl.pitchTo(is3d ? 45 : 90, 300);
    }

    public void enable3D(boolean is3d, int time) {
        mMapCtrl.pitchTo(is3d ? 45 : 90, time);
    }

    @Deprecated
    public void enableCompassMode(boolean bCompassMode) {
    }

    /*******
     * arrive detination
     *************/
    private ArrayList<OnArrivedDestListener> onArrivedDestListeners;

    // Notified after the mediator whenever the engine reports arrival.
    public interface OnArrivedDestListener {
        void onArrivedDest(float value);
    }

    public void registOnArrivedDest(OnArrivedDestListener l) {
        if (onArrivedDestListeners == null) {
            onArrivedDestListeners = new ArrayList<OnArrivedDestListener>();
        }
        onArrivedDestListeners.add(l);
    }

    public void unregistOnArrivedDest(OnArrivedDestListener l) {
        if (onArrivedDestListeners != null) {
            onArrivedDestListeners.remove(l);
        }
    }

    // Arrival: schedules the exit prompt in 6 s, speaks a message chosen from the destination
    // angle, clears the guide line and notifies the mediator and listeners.
    @Override
    public void onArrivedDest(float destAngle) {
        LogUtils.d("onArrivedDest");
        // onHistoryRoute replaces this prompt with the exit-with-return prompt if the trip record
        // arrives within those 6 s.
        handler.sendEmptyMessageDelayed(ID_DELAY_EXIT, 6000);
        // 根据目的地方位角选择播报内容
        String text = "到达目的地，本次导航结束";
        // 60-degree buckets: up to 60 right-front, 120 right, 180 right-rear, 240 left-rear, 300
        // left, 360 left-front; above 360 the generic arrival text stays. Example: 100 speaks the
        // right-side message.
        if (destAngle <= 60) {
            text = "目的地在您的右前方，本次导航结束";
        } else if (destAngle <= 120) {
            text = "目的地在您的右侧，本次导航结束";
        } else if (destAngle <= 180) {
            text = "目的地在您的 右后方，本次导航结束";
        } else if (destAngle <= 240) {
            text = "目的地在您的左后方，本次导航结束";
        } else if (destAngle <= 300) {
            text = "目的地在您的左侧，本次导航结束";
        } else if (destAngle <= 360) {
            text = "目的地在您的左前方，本次导航结束";
        }
        MyLocationConfiguration myLocation = mMapCtrl.getLocationConfigeration();
        if (myLocation == null) {
            myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL);
        }
        myLocation.setGuideLine(false);
        mMapCtrl.setMyLocationConfiguration(myLocation, 0);
        mNavi.playText(text, true);
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markNaviEnd();
        }
        if (mapMediator != null) {
            mapMediator.onArrivedDest(destAngle);
        }
        if (onArrivedDestListeners != null) {
            for (OnArrivedDestListener l : onArrivedDestListeners) {
                l.onArrivedDest(destAngle);
            }
        }
    }

    private void showExitWithReturn(QHNavi.QHistoryRoute historyRoute) {
        if (mapMediator != null) {
            mapMediator.showExitWithReturn(historyRoute);
        }
    }

    private void showLongExit() {
        if (mapMediator != null) {
            LogUtils.d("onArrivedDest ", "showLongExit");
            mapMediator.showExit(true);
        }
    }

    // Sets the speaker directly and saves it under key_voice_mode; any failure is ignored.
    public void setFemaleSpeakRole(int speakRole) {
        if (mNavi != null) {
            try {
                SharedPreferences sp = AppGlobal.getBaseApplication().getSharedPreferences("voice_mode", 0);
                SharedPreferences.Editor editor = sp.edit();
                mNavi.setSpeakerRole(speakRole);
                editor.putInt("key_voice_mode", speakRole).apply();
            } catch (Exception e) {
            }
        }
    }

    // Switches the speaker only when addCustomResFile reports the role's resource file, then saves
    // it under key_voice_mode_old; otherwise the current speaker stays.
    public void setSpeakRole(int speakRole) {
        if (mNavi != null) {
            try {
                SharedPreferences sp = AppGlobal.getBaseApplication().getSharedPreferences("voice_mode", 0);
                SharedPreferences.Editor editor = sp.edit();
                String resFile = MapUtil.getVoiceStrPath(speakRole);
                boolean exist = mNavi.addCustomResFile(speakRole, resFile);
                if (exist) {
                    mNavi.setSpeakerRole(speakRole);
                    editor.putInt("key_voice_mode_old", speakRole).apply();
                }
            } catch (Exception e) {
            }
        }
    }

    // Follows again with an 800 ms animation, but only outside Normal mode.
    public void followMyLocation() {
        if (mMapCtrl != null && mNaviState != NaviState.Normal) {
            mMapCtrl.refollowMyLocationMode(800);
        }
    }

    // Null entries in the list are skipped.
    @Override
    public void onMapLoaded() {
        LogUtils.d("onMapLoaded");
        if (onMapLoadedListeners != null) {
            for (MapCtrl.OnMapLoadedListener l : onMapLoadedListeners) {
                if (l != null) {
                    l.onMapLoaded();
                }
            }
        }
    }

    @Override
    public void onMapScroll() {
        if (onMapScrollListeners != null) {
            for (MapCtrl.OnMapScrollListener l : onMapScrollListeners) {
                if (l != null) {
                    l.onMapScroll();
                }
            }
        }
        if (mapMediator != null) {
            mapMediator.onMapScroll();
        }
    }

    /*******
     * regist onGpsSateliteChanged
     ************/
    private ArrayList<OnGpsSateliteChangedListener> onGpsSateliteChangedListeners;

    // Receives the adjusted satellite count computed in onReceiveLocation.
    public interface OnGpsSateliteChangedListener {
        void onGpsSateLiteChanged(int arg0);
    }

    public void registOnGpsSateLiteChangedListener(OnGpsSateliteChangedListener l) {
        if (onGpsSateliteChangedListeners == null) {
            onGpsSateliteChangedListeners = new ArrayList<OnGpsSateliteChangedListener>();
        }
        onGpsSateliteChangedListeners.add(l);
    }

    public void unregistOnGpsSateLiteChangedListener(OnGpsSateliteChangedListener l) {
        if (onGpsSateliteChangedListeners != null) {
            onGpsSateliteChangedListeners.remove(l);
        }
    }

    /*******
     * map touch
     ************/
    private ArrayList<MapCtrl.OnMapTouchListener> onMapTouchListeners;

    public void registerOnMapTouchListener(MapCtrl.OnMapTouchListener l) {
        if (onMapTouchListeners == null) {
            onMapTouchListeners = new ArrayList<MapCtrl.OnMapTouchListener>();
        }
        onMapTouchListeners.add(l);
    }

    public void unregisterOnMapTouchListener(MapCtrl.OnMapTouchListener l) {
        if (onMapTouchListeners != null) {
            onMapTouchListeners.remove(l);
        }
    }

    private ArrayList<MapCtrl.OnMapMultiTouchListener> onMapMultiTouchListeners;

    public void registerOnMapMultiTouchListener(MapCtrl.OnMapMultiTouchListener l) {
        if (onMapMultiTouchListeners == null) {
            onMapMultiTouchListeners = new ArrayList<MapCtrl.OnMapMultiTouchListener>();
        }
        onMapMultiTouchListeners.add(l);
    }

    public void unregisterOnMapMultiTouchListener(MapCtrl.OnMapMultiTouchListener l) {
        if (onMapMultiTouchListeners != null) {
            onMapMultiTouchListeners.remove(l);
        }
    }


    /**********
     * overlay
     *************/

    private ArrayList<MapCtrl.OnOverlayClickListener> onOverLaysClickListeners;

    public void registOnOverlayClickListener(MapCtrl.OnOverlayClickListener l) {
        if (onOverLaysClickListeners == null) {
            onOverLaysClickListeners = new ArrayList<MapCtrl.OnOverlayClickListener>();
        }
        onOverLaysClickListeners.add(l);
    }

    public void unregistOnOverlayClickListener(MapCtrl.OnOverlayClickListener l) {
        if (onOverLaysClickListeners != null) {
            onOverLaysClickListeners.remove(l);
        }
    }

    private ArrayList<MapCtrl.OnMapClickListener> onMapClickListeners;
    private ArrayList<MapCtrl.OnMapScrollListener> onMapScrollListeners;
    private ArrayList<MapCtrl.OnMapLoadedListener> onMapLoadedListeners;
    private ArrayList<MapCtrl.OnMapLongClickListener> onMapLongClickListeners;
    private ArrayList<MapCtrl.OnCameraChangeListener> onCameraChangeListeners;


    // Segments of the engine's active route, or null before a route id exists.
    public ArrayList<QHRouteSegment> getRouteLines() {
        if (mNavi != null && mNavi.getRouteID() != null) {
            return mNavi.getRouteSegList();
        }
        return null;
    }

    // A map tap goes to the listeners, then the mediator, and removes any traffic-event marker.
    @Override
    public void onMapClick(LatLng latLng) {
        LogUtils.d("onMapClick");
        if (onMapClickListeners != null) {
            for (MapCtrl.OnMapClickListener l : onMapClickListeners) {
                if (l != null) {
                    l.onMapClick(latLng);
                }
            }
        }
        if (mapMediator != null) {
            mapMediator.onMapClick();
        }
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        LogUtils.d("onMapClick");
        boolean handle = false;
        if (onMapClickListeners != null) {
            for (MapCtrl.OnMapClickListener l : onMapClickListeners) {
                if (l != null) {
                    // || short-circuits, so once a listener returns true the remaining listeners
                    // are not asked.
                    handle = handle || l.onMapPoiClick(mapPoi);
                }
            }
        }
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
        return handle;
    }

    // Replaces the traffic-event marker, anchored at its bottom centre with collision handling
    // enabled.
    private void dtiMarker(double lon, double lat) {
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
        dtiMarker = new Marker();
        dtiMarker.setAnchor(0.5f, 1.0f);
        dtiMarker.setPosition(new LatLng(lat, lon));
        dtiMarker.setTextAnchorX(0.45f);
        dtiMarker.setTextAnchorY(1.45f);
        dtiMarker.setCollisionEnable(true);
        dtiMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.dti));
        mMapCtrl.addOrUpdateOverlay(dtiMarker);
    }

    // Traffic-event tap: shows a marker and asks the search service for details, answered in
    // onSearchMapDti. synchronized keeps the lazy Search creation to one instance; returns false.
    @Override
    public boolean onDtiPointClick(double lon, double lat, int styleid, int event_id, int type1,
                                   int type2) {
        synchronized (this) {
            dtiMarker(lon, lat);
            if (search == null) {
                search = new Search(mapMediator.getHostActivity().getApplicationContext(), this);
                MapUtil.initSearchSignature(mapMediator.getHostActivity().getApplicationContext());
            }
            search.searchMapDti(event_id, type1, type2);
            mStyleId = styleid;
            return false;
        }
    }

    @Override
    public void onNoRouteWarnInfo(QHSignInfo signInfo, QHSignInfo signInfo1) {

    }

    @Override
    public void onNoRouteTrafficInfo(QHTrafficInstruction[] trafficInstructions) {

    }

    @Override
    public void onSearchResult(SearchResult searchResult) {

    }

    @Override
    public void onSearchSuggestion(SearchResult searchResult) {

    }

    @Override
    public void onSearchPoi(SearchResult searchResult) {

    }

    @Override
    public void onSearchBus(SearchResult searchResult) {

    }

    @Override
    public void onSearchMapPoi(SearchResult searchResult) {

    }

    /**
     * 展示事件数据弹出框
     */

    @Override
    public void onSearchMapDti(SearchResult searchResult) {
        // Builds the event dialog from the search JSON and the style image for mStyleId at level
        // 18; on any error an existing dialog is dismissed.
        try {
            JSONObject object = searchResult.json;
            byte[] roadTypeImg = getMapCtrl().getStyleImage(18, mStyleId);
            showRoadEventHint(object, roadTypeImg);
        } catch (Exception e) {
            if(roadEventDialog!=null){
                roadEventDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchNearby(SearchResult searchResult) {

    }

    // Shows the dialog first, full screen width and anchored at the bottom, then fills it from
    // JSON fields; optString gives an empty string for a missing key.
    public void showRoadEventHint(JSONObject object, byte[] roadTypeImg) {
        roadEventDialog = new RoadEventDialog(mapMediator.getHostActivity());
        WindowManager.LayoutParams lp = roadEventDialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        DisplayMetrics dm = new DisplayMetrics();
        mapMediator.getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        roadEventDialog.onWindowAttributesChanged(lp);
        roadEventDialog.show();
        WindowManager windowManager = mapMediator.getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        roadEventDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // ASCII commas in the description become full-width commas.
        String desc = object.optString("desc");
        final String title;
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.replaceAll(",", "，");
        }
        title = object.optString("title");
        // An empty title dismisses the dialog and removes the marker, though the fields below are
        // still filled.
        if (TextUtils.isEmpty(title)) {
            if (roadEventDialog != null) {
                roadEventDialog.dismiss();
            }
            if (dtiMarker != null) {
                dtiMarker.remove();
            }
        }
        roadEventDialog.setRoadTypeImg(reverse2Bitmap(roadTypeImg));
        roadEventDialog.setTypeName(object.optString("type"));
        roadEventDialog.setSource("来源:" + object.optString("src") + "("
                + DateFormatUtils.getMillTimeString(object.optString("time"), DateFormatUtils.DateFormatType.FORMAT_8) + "发布)");
        roadEventDialog.setNoticeContent(desc);
        roadEventDialog.setEventHint(title);
        roadEventDialog.setStartTime("起始时间:" + object.optString("stime"));
        roadEventDialog.setEndTime("结束时间:" + object.optString("etime"));

        // Dismissal by any path removes the event marker.
        roadEventDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dtiMarker!=null){
                    dtiMarker.remove();
                }
            }
        });
    }

    // Decodes the style image bytes, falling back to the default road-event drawable when there
    // are none.
    public Bitmap reverse2Bitmap(byte[] data) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : BitmapFactory.decodeResource(mainView.getContext().getApplicationContext().getResources(), R.drawable.ic_road_event);
    }

    // Quick broadcast overview. With a known position it frames position and destination; with
    // routes but no position it frames all route bounds plus origin and destination; with neither
    // the camera does not move. Padding is 0.25 on each side and 0.5 at top and bottom.
    public void seeTrafficWholeRoutine() {
        double left = 0.25;
        double right = 0.25;
        double top = 0.5;
        double bottom = 0.5;
        LatLngBounds.Builder builder = null;
        if (mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0) {
            if (mArrRouteOverlayIds != null) {
                if (myPoiInfo != null) {
                    builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(myPoiInfo.y, myPoiInfo.x));
                    builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
                    NavigateLogUtil.log("maplog", String.format("[seeTrafficWholeRoutine]%f, %f", myPoiInfo.x, myPoiInfo.y));
                } else {
                    builder = new LatLngBounds.Builder();
                    for (RouteLine line : mArrRouteOverlayIds) {
                        LatLngBounds bound = line.getBound();
                        LatLng maxLatLng = new LatLng(bound.maxY, bound.maxX);
                        LatLng minLatLng = new LatLng(bound.minY, bound.minX);
                        builder.include(maxLatLng);
                        builder.include(minLatLng);
                        builder.include(new LatLng(mNavi.getOriginLat(), mNavi.getOriginLon()));
                        builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
                    }
                }
            }
        } else {
            if (myPoiInfo != null) {
                builder = new LatLngBounds.Builder();
                builder.include(new LatLng(myPoiInfo.y, myPoiInfo.x));
                builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
                NavigateLogUtil.log("maplog", String.format("[seeTrafficWholeRoutine]%f, %f", myPoiInfo.x, myPoiInfo.y));
            }
        }
        if (builder != null) {
            setFullView(true);

            LatLngBounds bound = builder.build();

            bound.paddingScale(left, right, top, bottom);

            // If the engine has a non-empty bound for the route ahead, that padded bound is shown
            // with a 300 ms move instead of the whole box, which is moved to instantly.
            QHRouteBound forwardBound = mNavi.getForwardRouteBound();

            //获取前方的bouond ：
            if (bound != null) {
                // Saves the current auto level so continueNavigate can return to it.
                mLastLevel2 = mLastLevel;
                LogUtils.d("zoom", " mLastLevel2 = " + mLastLevel2);

                if (forwardBound != null && !forwardBound.isEmpty()) {
                    LogUtils.d("zoom", " mLastLevel2 =  Lat Max " + forwardBound.getMaxLat() + " Max Lon  " + forwardBound.getMaxLon() + " Min Lat " + forwardBound.getMinLat() + " Min Lon " + forwardBound.getMinLon());
                    LatLngBounds tempBounds = new LatLngBounds(forwardBound.getMaxLat(), forwardBound.getMaxLon(), forwardBound.getMinLat(), forwardBound.getMinLon());
                    tempBounds.paddingScale(left, right, top, bottom);
                    mMapCtrl.moveToBound(tempBounds, 300);
                } else {
                    mMapCtrl.moveToBound(bound, 0);
                }
            }
        }
    }

    // Padding fractions come from panel heights. Example: view height 1920, guide panel 300 and
    // bottom bar 150 leave 1470; with toPixel(60) giving 180, top = (300+180)/1470 ≈ 0.33 and
    // bottom = (150+180)/1470 ≈ 0.22.
    public void seeFlyWholeRoutine() {

        int guidePanelHeight = mainView.getResources().getDimensionPixelSize(R.dimen.guide_info_height);
        int bottomBarHeight = mainView.getResources().getDimensionPixelSize(R.dimen.navbarheight);
        int mapViewPortraitHeight = getMapView().getHeight() - guidePanelHeight - bottomBarHeight;
        double top =  (guidePanelHeight * 1.0 + DisplayUtils.toPixel(60)) / mapViewPortraitHeight;
        double bottom =  (bottomBarHeight * 1.0 + DisplayUtils.toPixel(60)) / mapViewPortraitHeight;
        seeWholeRoutine(0.25, 0.25, top, bottom);
    }

    // Same scheme as seeFlyWholeRoutine with 100 and 50 extra margin and 0.4 side padding.
    public void seeWholeRoutine() {

        int guidePanelHeight = mainView.getResources().getDimensionPixelSize(R.dimen.guide_info_height);
        int bottomBarHeight = mainView.getResources().getDimensionPixelSize(R.dimen.navbarheight);
        int mapViewPortraitHeight = getMapView().getHeight() - guidePanelHeight - bottomBarHeight;
        double top =  (guidePanelHeight * 1.0 + DisplayUtils.toPixel(100)) / mapViewPortraitHeight;
        double bottom =  (bottomBarHeight * 1.0 + DisplayUtils.toPixel(50)) / mapViewPortraitHeight;
        seeWholeRoutine(0.4, 0.4, top, bottom);
    }

    // End-of-trip view: frames the trip record if one arrived, otherwise the current routes when
    // no snapshot has been taken yet; the margins are passed through unchanged.
    public void seeNaviEndRoutine(int left, int right, int top, int bottom) {
        try {
            LatLngBounds bounds = null;
            if (historyRoute != null) {
                bounds = makeHistoryRoutineSnapShot();
            } else {
                if (null == lastRoutineSnapShot) {
                    bounds = makeRoutineSnapShot();
                }
            }
            if (bounds != null) {
                mMapCtrl.moveToBound(bounds, left, right, top, bottom, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bounds of the driven polyline plus the engine's origin and destination.
    public LatLngBounds makeHistoryRoutineSnapShot() {
        if (historyRoute != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : historyRoute.polyline) {
                builder.include(latLng);
            }
            builder.include(new LatLng(mNavi.getOriginLat(), mNavi.getOriginLon()));
            builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
            return builder.build();
        }
        return null;
    }

    private LatLngBounds lastRoutineSnapShot;

    // Frames every route bound together with origin and destination and caches a clone in
    // lastRoutineSnapShot.
    public LatLngBounds makeRoutineSnapShot() {
        if (mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0) {
            LatLngBounds.Builder builder = null;
            if (mArrRouteOverlayIds != null) {
                builder = new LatLngBounds.Builder();
                for (RouteLine routeLine : mArrRouteOverlayIds) {
                    LatLngBounds bound = routeLine.getBound();
                    LatLng maxLatLng = new LatLng(bound.maxY, bound.maxX);
                    LatLng minLatLng = new LatLng(bound.minY, bound.minX);
                    builder.include(maxLatLng);
                    builder.include(minLatLng);
                    builder.include(new LatLng(mNavi.getOriginLat(), mNavi.getOriginLon()));
                    builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
                }
            }
            LatLngBounds bound = builder.build();
            lastRoutineSnapShot = bound.clone();
            return lastRoutineSnapShot;
        }
        return null;
    }

    // Shared overview with caller padding fractions. Setting full view stops auto-zoom and
    // re-follow until continueNavigate clears it.
    public void seeWholeRoutine(double left, double right, double top, double bottom) {
        if (mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0) {
            setFullView(true);

            LatLngBounds.Builder builder = null;
            if (mArrRouteOverlayIds != null) {
                builder = new LatLngBounds.Builder();
                for (RouteLine routeLine : mArrRouteOverlayIds) {
                    LatLngBounds bound = routeLine.getBound();
                    LatLng maxLatLng = new LatLng(bound.maxY, bound.maxX);
                    LatLng minLatLng = new LatLng(bound.minY, bound.minX);
                    builder.include(maxLatLng);
                    builder.include(minLatLng);
                    builder.include(new LatLng(mNavi.getOriginLat(), mNavi.getOriginLon()));
                    builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));

                }
            }

            LatLngBounds bound = builder.build();

            bound.paddingScale(left, right, top, bottom);

            // Same forward-bound preference as seeTrafficWholeRoutine.
            QHRouteBound forwardBound = mNavi.getForwardRouteBound();

            //获取前方的bouond ：
            if (bound != null) {
                mLastLevel2 = mLastLevel;
                LogUtils.d("zoom", " mLastLevel2 = " + mLastLevel2);

                if (forwardBound != null && !forwardBound.isEmpty()) {
                    LogUtils.d("zoom", " mLastLevel2 =  Lat Max " + forwardBound.getMaxLat() + " Max Lon  " + forwardBound.getMaxLon() + " Min Lat " + forwardBound.getMinLat() + " Min Lon " + forwardBound.getMinLon());
                    LatLngBounds tempBounds = new LatLngBounds(forwardBound.getMaxLat(), forwardBound.getMaxLon(), forwardBound.getMinLat(), forwardBound.getMinLon());
                    tempBounds.paddingScale(left, right, top, bottom);
                    mMapCtrl.moveToBound(tempBounds, 300);
                } else {
                    mMapCtrl.moveToBound(bound, 0);
                }
            }
        }
    }

    // Overview that passes pixel margins to moveToBound instead of padding fractions.
    public void seeWholeRoutineCar(int left, int right, int top,
                                   int bottom) {
        LogUtils.d("MapViewController seeWholeRoutineCar = " + (mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0));
        if (mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0) {
            setFullView(true);

            LatLngBounds.Builder builder = null;
            if (mArrRouteOverlayIds != null) {
                builder = new LatLngBounds.Builder();
                for (RouteLine routeLine : mArrRouteOverlayIds) {
                    LatLngBounds bound = routeLine.getBound();
                    LogUtils.d("MapViewController routineBound minX = " + bound.minX + " routineBound minY = " + bound.minY);
                    LogUtils.d("MapViewController routineBound maxX = " + bound.maxX + " routineBound maxY = " + bound.maxY);
                    // If any route bound's minimum X or Y truncates to 0 the method returns
                    // without moving, though full view has already been set.
                    if ((int) bound.minX == 0 || (int) bound.minY == 0) {
                        return;
                    }
                    LatLng maxLatLng = new LatLng(bound.maxY, bound.maxX);
                    LatLng minLatLng = new LatLng(bound.minY, bound.minX);
                    builder.include(maxLatLng);
                    builder.include(minLatLng);
                    builder.include(new LatLng(mNavi.getOriginLat(), mNavi.getOriginLon()));
                    builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
                }
            }
            LatLngBounds bound = builder.build();
            if (bound != null) {
                mLastLevel2 = mLastLevel;
                LogUtils.d("MapViewController mLastLevel = " + mLastLevel + " string = " + String.format("latlngb:%s %s %s %s, %d %d %d %d",
                        StringOfDouble(bound.minY),
                        StringOfDouble(bound.minX),
                        StringOfDouble(bound.maxY),
                        StringOfDouble(bound.maxX),
                        left, right, top, bottom));
                mMapCtrl.moveToBound(bound, left, right, top, bottom);
                if (LogUtils.DEBUG) {
                    System.out.println(String.format("latlngb:%s %s %s %s",
                            StringOfDouble(bound.minY),
                            StringOfDouble(bound.minX),
                            StringOfDouble(bound.maxY),
                            StringOfDouble(bound.maxX)));
                }
            }
        }
    }

    public String StringOfDouble(double value) {
        return String.valueOf(value);
    }

    public void continueNavigate() {
        continueNavigate(0);
    }


    // Leaves the overview: clears full view, follows the position immediately and zooms back to
    // mLastLevel2 over time ms.
    public void continueNavigate(int time) {
        LogUtils.d("MapviewController:continueNavigate");
        setFullView(false);
        mMapCtrl.refollowMyLocationMode(0);
        zoomAutoImmediately(time);
    }

    // Location mode change animated over 800 ms; setNaviLocatonMode uses 100 ms.
    public void setMyLocatonMode(MyLocationConfiguration.LocationMode locationMode) {
        mMapCtrl.setMyLocationMode(locationMode, 800);
    }

    public void setNaviLocatonMode(MyLocationConfiguration.LocationMode locationMode) {
        mMapCtrl.setMyLocationMode(locationMode, 100);
    }


    public void setMyLocatonMode(MyLocationConfiguration.LocationMode locationMode, int time) {
        mMapCtrl.setMyLocationMode(locationMode, time);
    }

    /**
     * 设置地图的偏移量
     *
     * @param x
     * @param y
     * @param animationTime
     */
    public void setCameraOffset(float x, float y, int animationTime) {
        mMapCtrl.setCameraOffset(x, y, animationTime);
    }


    // Fetches the MapCtrl from the view when it is not cached yet.
    public MapCtrl getMapCtrl() {
        if (mMapCtrl == null && getMapView() != null) {
            mMapCtrl = getMapView().getMap();
        }
        return mMapCtrl;
    }

    @Override
    public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationMode){
        if (mapMediator != null){
            mapMediator.onMyLocationModeChanged(locationMode);
        }
    }


    // Trip record at the end of guidance: the pending plain exit prompt is replaced by the
    // exit-with-return prompt 3 s later.
    @Override
    public void onHistoryRoute(QHNavi.QHistoryRoute route) {
        LogUtils.d("onArrivedDest onHistoryRoute");
        this.historyRoute = route;
        LogUtils.d("onArrivedDest historytotalDist:" + route.totalDist + "totalTime:" + route.totalTime + "maxSpeed:" + route.maxSpeed + "polyline:" + route.polyline.size());
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = ID_DELAY_EXIT_HISTORY;
            message.obj = route;
            handler.removeMessages(ID_DELAY_EXIT);
            handler.sendMessageDelayed(message, 3000);
        }
    }

    // Plans the way back: the old destination becomes the origin and the old start the
    // destination, and the engine plans from the trip record.
    public void startHistoryRoutine() {
        if (historyRoute != null) {
            mNavi.setOrigin(historyRoute.destLon, historyRoute.destLat, false);
            setStartMarker(historyRoute.destLon, historyRoute.destLat);
            mNavi.setDestination(historyRoute.startLon, historyRoute.startLat, false);
            setEndMarker(historyRoute.startLon, historyRoute.startLat);
            onHistoryClick = true;
            mNavi.planRoute(historyRoute);
            mapMediator.onHistoryClick();
        }
    }

    // Any touch postpones auto-zoom and re-follow; lifting the finger passes 120 to the mediator's
    // onActionPoint2Up.
    @Override
    public void onTouch(final MotionEvent motionEvent) {
        final int motionevent = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        mLastUserZoomTime = SystemClock.uptimeMillis();
        if (motionevent == MotionEvent.ACTION_UP) {
            if (mapMediator != null) {
                LogUtils.d("mmapplugin onTouch actionup");
                mapMediator.onActionPoint2Up(120);
            }
        }
    }

    // Throttled to once per second. When the stored route type maps to R.id.rb_gongjiao and
    // navigation is on, the overview timer is started, otherwise removed. A throttled call returns
    // early, so listeners are not notified either.
    @Override
    public void onCameraChange() {
        try {
            LogUtils.d("zoom onCameraChange = " );
            if (SystemClock.elapsedRealtime() - lastTime < 1000) {
                return;
            }
            lastTime = SystemClock.elapsedRealtime();
            int routeTypeID = SettingManager.getInstance().getInt("routetype", 1);
            int routeUIID = MapUtil.getRouteUIID(routeTypeID);
            if (routeUIID == R.id.rb_gongjiao && mapMediator != null && mapMediator.getMapViewController().getNavigateState()) {
                LogUtils.d("onCameraChange = " + mapMediator.getMapViewController().getNavigateState() );
                mapMediator.initSeeWholeRoutineTimmer();
            } else {
                mapMediator.removeSeeWholeRoutineTimmer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onCameraChangeListeners != null) {
            for (MapCtrl.OnCameraChangeListener l : onCameraChangeListeners) {
                l.onCameraChange();
            }
        }
    }

    // Passes the finished animation kind to the mediator and then to the listeners.
    @Override
    public void onCameraChangeFinish(int kindOfAnimation) {
        LogUtils.d("onCameraChangeFinish: " + kindOfAnimation);
        if (mapMediator != null) {
            mapMediator.onActionPoint2Up(kindOfAnimation);
        }
        if (onCameraChangeListeners != null) {
            for (MapCtrl.OnCameraChangeListener l : onCameraChangeListeners) {
                l.onCameraChangeFinish(kindOfAnimation);
            }
        }
    }

    public void addOrUpdateOverlay(Marker marker) {
        mMapCtrl.addOrUpdateOverlay(marker);

    }

    public QHNavi getNaviControl() {
        return mNavi;
    }

    /*****
     * 设置播报模式，外部调用这个接口设置
     *****/

    public void setGuidePromptMode(int mode) {
        if (mNavi != null) {
            mNavi.setGuidePromptMode(mode);
        }
    }


    public int getGuidePromptMode() {
        return (mNavi != null) ? mNavi.getGuidePromptMode() : 0;
    }

    public void saveGPSroutine() {
        if (mNavi != null) {
            mNavi.setSaveGpsTrackEnable(true);
        }
    }

    // Plans again after 5 s through the handler.
    public void startTimoutPlanroute() {
        handler.sendEmptyMessageDelayed(ID_DELAY_PLANROUTE, 5000);
    }

    // Starts bus navigation: switches to the GPS-on navigation profile, reports no GPS until a
    // non-weak fix, optionally replays a test track, and marks Navigate with isTransitType 0.
    public void startBusNavi(QHTransitRoute busRouteResult) {
        LogUtils.d("Transit", " startBusNavi ");
        lastBackTimeqw = SystemClock.elapsedRealtime();

        mLocationClient.removeUpdates(this);
        locationOptionNavi.setOpenGps(true);
        mLocationClient.requestLocationUpdates(locationOptionNavi, this,
                Looper.getMainLooper());
        gpsWeakNum = GPS_WEAK_COUNT;
        if (mapMediator != null && mapMediator.getHostActivity() != null) {
            boolean enable = TestValue.getInstance()
                    .isGPSroutineSaved();
            mNavi.setSaveGpsTrackEnable(enable);
            if (enable) {
                ToastUtils.show(mapMediator.getHostActivity().getApplicationContext(), "GPS轨迹开关已经打开");
            }
        }
        if (!TestValue.getInstance().isSimu()
                && TestValue.getInstance().isUsingTrackFile()) {
            String dataPath = QHAppFactory.getCacheDataPath();
            File dirtrack = new File(dataPath + File.separator
                    + "track");
            String trackfile = null;
            if (dirtrack.isDirectory()) {
                File[] files = dirtrack.listFiles();
                for (File trk : files) {
                    if (trk.isFile() && trk.getName().contains(".trk")) {
                        trackfile = trk.getAbsolutePath();
                        break;
                    }
                }
            }

            if (trackfile != null) {
                ToastUtils.show(mapMediator.getHostActivity().getApplicationContext(), "使用轨迹文件:" + trackfile);
                mNavi.trackSimuOpen(trackfile);
                mNavi.trackSimuStart();
            } else {
                ToastUtils.show(mapMediator.getHostActivity().getApplicationContext(), "没找到轨迹文件");
            }
        }


        mMapCtrl.setNavigateState(true);
        navigateState = true;
        mNaviState = NaviState.Navigate;
        isTransitType = 0;
        mGpsFrequency = 10000;
        mNavi.startTransitNavigation(busRouteResult);
        LogUtils.d("Transit", " startTransitNavigation ");
    }

    public void setOrigin(double lon, double lat, float bearing, int roadType) {
        mNavi.setOrigin(lon, lat, bearing, roadType);
    }

    // Plans a car or walk route: records the request for replanRoute, places the markers (which
    // also set engine origin and destination), decodes the policy and requests routeCount routes.
    // Null points do nothing; failures are printed.
    public void startRoutine(final LatLng startPoint,
                             final LatLng endPoint, final int travelMode, int policy, int routeCount,float bearing,int roadType) {
        if (startPoint != null && endPoint != null) {
            try {
                if (NavigationActivity.dotUtils != null) {
                    if (travelMode == QHNavi.kTravelByCar) {
                        NavigationActivity.dotUtils.markRouteCar();
                    } else {
                        NavigationActivity.dotUtils.markRouteWalk();
                    }
                }
                start_old = startPoint;
                end_old = endPoint;
                travelMode_old = travelMode;
                policy_old = policy;
                setStartMarker(start_old.longitude, start_old.latitude,bearing, roadType);
                setEndMarker(end_old.longitude, end_old.latitude);

                preNavi(QHAppFactory.getSingletonInstance(), travelMode, policy);
                mNavi.setRouteNum(routeCount);
                mNavi.planRoute();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Same without bearing or road type for the origin.
    public void startRoutine(final LatLng startPoint,
                             final LatLng endPoint, final int travelMode, int policy, int routeCount) {
        if (startPoint != null && endPoint != null) {
            try {
                if (NavigationActivity.dotUtils != null) {
                    if (travelMode == QHNavi.kTravelByCar) {
                        NavigationActivity.dotUtils.markRouteCar();
                    } else {
                        NavigationActivity.dotUtils.markRouteWalk();
                    }
                }
                start_old = startPoint;
                end_old = endPoint;
                travelMode_old = travelMode;
                policy_old = policy;
                setStartMarker(start_old.longitude, start_old.latitude);
                setEndMarker(end_old.longitude, end_old.latitude);

                preNavi(QHAppFactory.getSingletonInstance(), travelMode, policy);
                mNavi.setRouteNum(routeCount);
                mNavi.planRoute();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Asks for three routes.
    public void startRoutine(final LatLng startPoint,
                             final LatLng endPoint, final int travelMode, int policy) {
        startRoutine(startPoint, endPoint, travelMode, policy, 3);
    }


    public void cancelPlan() {
        if (mNavi != null) {
            mNavi.cancelPlan();
        }
    }

    // Removes route lines, start and end markers, bus station, transfer and bus-change markers and
    // every bus polyline. The marker lists become null and the addBus methods create new ones;
    // next-station and pass-station markers are left alone.
    public void clearRoutine() {
        if (mArrRouteOverlayIds != null) {
            for (RouteLine routeLine : mArrRouteOverlayIds) {
                if (routeLine != null) {
                    mMapCtrl.removeOverlay(routeLine);
                    routeLine.remove();
                }
            }
            mArrRouteOverlayIds.clear();
        }
        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
            mEndMarker = null;
        }
        if (stationMarkers != null) {
            for (Marker m : stationMarkers) {
                if (m != null) {
                    m.remove();
                }
            }
            stationMarkers.clear();
            stationMarkers = null;
        }

        if (huanchengMarkers != null) {
            for (Marker m : huanchengMarkers) {
                if (m != null) {
                    m.remove();
                }
            }
            huanchengMarkers.clear();
            huanchengMarkers = null;
        }

        if (busNaviChangeMarkers != null) {
            for (Marker m : busNaviChangeMarkers) {
                if (m != null) {
                    m.remove();
                }
            }
            busNaviChangeMarkers.clear();
            busNaviChangeMarkers = null;
        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (polyline_start != null) {
            polyline_start.remove();
            polyline_start = null;
        }
        if (polyline_end != null) {
            polyline_end.remove();
            polyline_end = null;
        }
        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }

    }

    // Clears the bus polylines, highlight, station and transfer markers, leaving route lines and
    // start and end markers.
    public void clearAllMarkers() {

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (polyline_start != null) {
            polyline_start.remove();
            polyline_start = null;
        }
        if (polyline_end != null) {
            polyline_end.remove();
            polyline_end = null;
        }
        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }
        if (stationMarkers != null) {
            for (Marker m : stationMarkers) {
                if (m != null) {
                    m.remove();
                }
            }
            stationMarkers.clear();
            stationMarkers = null;
        }

        if (huanchengMarkers != null) {
            for (Marker m : huanchengMarkers) {
                if (m != null) {
                    m.remove();
                }
            }
            huanchengMarkers.clear();
            huanchengMarkers = null;
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (onMapLongClickListeners != null) {
            for (MapCtrl.OnMapLongClickListener l : onMapLongClickListeners) {
                l.onMapLongClick(latLng);
            }
        }
    }

    // Animated centre move over 800 ms after dropping the segment highlight.
    public void mapCenterMoveTo(LatLng latLng) {
        if (mMapCtrl != null) {
            if (highFenDuan != null) {
                highFenDuan.remove();
                highFenDuan = null;
            }
            mMapCtrl.moveTo(latLng.longitude, latLng.latitude, 800);
        }
    }

    // Instant move that also turns the map back to north.
    public void mapLocateTo(LatLng latLng) {
        if (mMapCtrl != null) {
            if (highFenDuan != null) {
                highFenDuan.remove();
                highFenDuan = null;
            }
            mMapCtrl.moveTo(latLng.longitude, latLng.latitude, 0);
            mMapCtrl.rotateTo(0.0F, 0);
        }
    }

    public MapView getMapView() {
        return mainView;
    }

    public ArrayList<QHRouteSegment> getRouteSegments() {
        return mNavi.getRouteSegList();
    }

    public QHNaviTrafficStatus[] getTrafficStatus() {
        return mNavi.getTrafficStatus();
    }

    public void displayAllPoi(List<SearchResult.PoiInfo> pois) {
        displayAllPoi(pois, true);
    }

    // Frames the POIs only when show is true and at least two are given; the mediator hears of a
    // zoom change either way.
    public void displayAllPoi(List<SearchResult.PoiInfo> pois, boolean show) {
        if (show) {
            if (pois != null && pois.size() > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (SearchResult.PoiInfo poiInfo : pois) {
                    LatLng latlng = new LatLng(poiInfo.y, poiInfo.x);
                    builder.include(latlng);
                }
                LatLngBounds latLngBounds = builder.build();
                latLngBounds.paddingScale(0.3, 0.3, 1.0, 0.9);
                mMapCtrl.moveToBound(latLngBounds, 0);
            }
        }
        if (mapMediator != null) {
            mapMediator.onZoomChanged();
        }
    }

    public void displayRoutineSegment(final List<LatLng> latLngs,
                                      final boolean setToCenter) {
        displayRoutineSegment(latLngs, setToCenter, true);
    }

    // Bus variant of displayRoutineSegment: 0.2/0.2/0.45/0.15 padding with a 300 ms move, and
    // setToCenter true draws the highlight polyline. An empty or null list changes nothing; errors
    // are printed.
    public void seeBusNaviWholeRoutine(final List<LatLng> latLngs,
                                       final boolean setToCenter, boolean needscale) {
        try {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (latLngs != null && !latLngs.isEmpty()) {
                for (final LatLng latlng : latLngs) {
                    builder.include(latlng);
                }
                if (needscale) {
                    LatLngBounds latLngBounds = builder.build();
                    latLngBounds.paddingScale(0.2, 0.2, 0.45, 0.15);
                    mMapCtrl.moveToBound(latLngBounds, 300);
                }
                if (mapMediator != null) {
                    mapMediator.onZoomChanged();
                }
                if (highFenDuan != null) {
                    highFenDuan.remove();
                }
                if (setToCenter) {
                    highFenDuan = new Polyline();
                    highFenDuan.setPoints(latLngs);
                    highFenDuan.setColor(0xff8433d7);
                    mMapCtrl.addOrUpdateOverlay(highFenDuan);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fits the points with 0.2/0.2/0.3/0.5 padding when needscale, then, when setToCenter is true,
    // draws the highlight at z-index 63.
    public void displayRoutineSegment(final List<LatLng> latLngs,
                                      final boolean setToCenter, boolean needscale) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (final LatLng latlng : latLngs) {
            builder.include(latlng);
        }
        if (needscale) {
            LatLngBounds latLngBounds = builder.build();
            latLngBounds.paddingScale(0.2, 0.2, 0.3, 0.5);
            mMapCtrl.moveToBound(latLngBounds, 0);
        }
        if (mapMediator != null) {
            mapMediator.onZoomChanged();
        }

        if (highFenDuan != null) {
            highFenDuan.remove();
        }
        if (setToCenter) {
            highFenDuan = new Polyline();
            highFenDuan.setPoints(latLngs);
            highFenDuan.setColor(0xff8433d7);
            highFenDuan.setzIndex(63);
            highFenDuan.setVisible(true);
            mMapCtrl.addOrUpdateOverlay(highFenDuan);
        }
    }

    // Station markers of the shown bus line; clearRoutine removes them and sets the list to null.
    public List<Marker> stationMarkers;

    // Shows one bus line: clears earlier routes, draws station dots visible at levels 12 to 18,
    // the line, start and end markers, and optionally fits the view.
    public void addBusLine(SearchResult.Busline busline, boolean needscale) {
        clearRoutine();
        LinkedList<LatLng> latLngs = new LinkedList<LatLng>();
        if (busline.shape != null) {
            double[] shapes = busline.shape;
            // shape is a flat array of x, y pairs (longitude, latitude). Example: [lonA, latA,
            // lonB, latB] gives points A and B.
            for (int i = 0; i < shapes.length; i += 2) {
                LatLng latLng = new LatLng(shapes[i + 1], shapes[i]);
                latLngs.add(latLng);
            }
        }
        stationMarkers = new LinkedList<Marker>();
        List<SearchResult.BusStation> busStations = busline.buslineStation;
        for (SearchResult.BusStation busStation : busStations) {
            LatLng latLng = new LatLng(busStation.y, busStation.x);
            Marker marker = new Marker();
            marker.setAnchor(0.5F, 0.5F);
            marker.setPosition(latLng);
            marker.setShowlevel(12, 18);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));

            mMapCtrl.addOrUpdateOverlay(marker);
            stationMarkers.add(marker);
        }
        if (!latLngs.isEmpty()) {
            polyline = new Polyline();
            polyline.setPoints(latLngs);
            polyline.setColor(0xff597edb);
            mMapCtrl.addOrUpdateOverlay(polyline);
            setStartMarker(latLngs.getFirst().longitude,
                    latLngs.getFirst().latitude);
            setEndMarker(latLngs.getLast().longitude, latLngs.getLast().latitude);
            displayRoutineSegment(latLngs, false, needscale);
        }
    }

    // Labelled pass-station marker visible at levels 15 to 18; hideBusPassStationMarkers removes
    // it.
    public void addPassStationMarker(QHTransitStation busStation) {
        Marker marker = new Marker();
        marker.setAnchor(0.5F, 0.5F);
        marker.setPosition(busStation.getStationPoint());
        marker.setMaxShowlevel(18);
        marker.setMinShowlevel(15);
        marker.setFontSize(11);
        marker.setTextColor(AppGlobal.getBaseApplication().getResources().getColor(R.color.text_color_626262));
        marker.setTextAnchorX(0.45f);
        marker.setTextAnchorY(1.7f);
        marker.setLabelMode(1);
        marker.setCollisionEnable(true);
        marker.setTitle(busStation.getStationName());
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pass_station));
        busPassStationMarkers.add(marker);
        mMapCtrl.addOrUpdateOverlay(marker);
    }

    // Draws the upcoming-station marker only when its name changes, replacing the previous one;
    // visible at levels 10 to 14.
    public void addNextStationMarker(QHTransitGuideInfo busStation) {

        if (busStation != null && busStation.nextStationPos != null) {
            if (!TextUtils.equals(tempNextStation,busStation.nextStation)) {
                hideNextStationMarkers();
                Marker marker = new Marker();
                marker.setAnchor(0.5F, 1.0F);
                marker.setPosition(busStation.nextStationPos);
                marker.setMaxShowlevel(14);
                marker.setMinShowlevel(10);
                marker.setFontSize(11);
                marker.setTextColor(AppGlobal.getBaseApplication().getResources().getColor(R.color.text_color_626262));
                marker.setTextAnchorX(0.45f);
                marker.setTextAnchorY(1.45f);
                marker.setTitle(busStation.nextStation);
                marker.setLabelMode(1);
                marker.setCollisionEnable(true);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_next_station));
                busNextStationMarkers.add(marker);
                mMapCtrl.addOrUpdateOverlay(marker);
                tempNextStation = busStation.nextStation;
            }
        }
    }

    public void hideNextStationMarkers() {
        if (busNextStationMarkers != null && !busNextStationMarkers.isEmpty()) {
            for (Marker marker : busNextStationMarkers) {
                marker.remove();
            }
        }
        busNextStationMarkers.clear();
    }

    public void hideBusPassStationMarkers() {
        if (busPassStationMarkers != null && !busPassStationMarkers.isEmpty()) {
            for (Marker marker : busPassStationMarkers) {
                marker.remove();
            }
        }
        busPassStationMarkers.clear();
    }

    // Points of the bus trip last drawn by addBusNaviRoutine.
    LinkedList<LatLng> latLngs;

    public LinkedList<LatLng> getLatLngs() {
        return latLngs;
    }

    // Draws a planned bus trip from its segments: type 1 gives the start point, type 2 the end
    // point, and all other segments' points form one polyline. Segments with a transit type get a
    // transfer marker, labelled with the station name when transitType is 1.
    public void addBusNaviRoutine(List<FenduanInfo> fenduanInfos, SearchResult.PoiInfo endPoi) {
        clearRoutine();
        latLngs = new LinkedList<LatLng>();
        busNaviChangeMarkers = new LinkedList<Marker>();
        LatLng qidian = null;
        LatLng zhongdian = null;
        for (FenduanInfo info : fenduanInfos) {
            if (info.type == 1) {//起点
                qidian = info.latLngs.get(0);
            } else if (info.type == 2) {//终点
                zhongdian = info.latLngs.get(0);
            } else {
                if (info.latLngs != null) {
                    latLngs.addAll(info.latLngs);
                }
            }
            if (info.transitType != -1) {
                Marker marker = new Marker();
                marker.setAnchor(0.5F, 0.5F);
                marker.setPosition(info.latLngs.get(0));
                marker.setMaxShowlevel(18);
                marker.setMinShowlevel(10);
                LogUtils.d("Transit : ", " description = " + info.description + " transitType = " + info.transitType);
                marker.setIcon(BitmapDescriptorFactory.fromResource(MapUtil.getBusHuanChengIcon(info.transitType)));
                if (info.transitType == 1) {
                    marker.setFontSize(11);
                    marker.setTextColor(AppGlobal.getBaseApplication().getResources().getColor(R.color.text_color_626262));
                    marker.setTextAnchorX(0.45f);
                    marker.setTextAnchorY(1.7f);
                    marker.setLabelMode(1);
                    marker.setCollisionEnable(true);
                    marker.setTitle(info.stationName);
                }
                busNaviChangeMarkers.add(marker);
                mMapCtrl.addOrUpdateOverlay(marker);
            }

        }

        LatLng routine_start = latLngs.getFirst();
        LatLng routine_end = latLngs.getLast();
        float[] result = new float[3];
        // Dashed connectors join the start point to the line's first point and the line's last
        // point to the end point, only when they are more than 1 metre apart (result[0] is the
        // distance in metres).
        Location.distanceBetween(qidian.latitude, qidian.longitude, routine_start.latitude, routine_start.longitude, result);
        // 太短的距离不画, 没意义
        if (result[0] > 1) {
            polyline_start = new Polyline();
            LinkedList<LatLng> latLng_start = new LinkedList<LatLng>();
            latLng_start.add(qidian);
            latLng_start.add(routine_start);
            polyline_start.setPoints(latLng_start);
            polyline_start.setDashLine(true);
            polyline_start.setColor(0xff1ac6ff);
            polyline_start.setGapLen(2.0f);
            polyline_start.setDashLen(2.0f);
            mMapCtrl.addOrUpdateOverlay(polyline_start);
        }

        result = new float[3];
        Location.distanceBetween(zhongdian.latitude, zhongdian.longitude, routine_end.latitude, routine_end.longitude, result);
        // 太短的距离不画, 没意义
        if (result[0] > 1) {
            polyline_end = new Polyline();
            LinkedList<LatLng> latLng_end = new LinkedList<LatLng>();
            latLng_end.add(zhongdian);
            latLng_end.add(routine_end);
            polyline_end.setPoints(latLng_end);
            polyline_end.setDashLine(true);
            polyline_end.setColor(0xff1ac6ff);
            polyline_end.setGapLen(2.0f);
            polyline_end.setDashLen(2.0f);
            mMapCtrl.addOrUpdateOverlay(polyline_end);
        }

        // Main line, view fit, then markers; setBusEndMarker labels the end with the POI name.
        polyline = new Polyline();
        polyline.setPoints(latLngs);
        polyline.setColor(0xff597edb);
        mMapCtrl.addOrUpdateOverlay(polyline);
        seeBusNaviWholeRoutine(latLngs, false, true);
        setStartMarker(qidian.longitude,
                qidian.latitude);
        setBusEndMarker(zhongdian.longitude, zhongdian.latitude, endPoi);
    }

    // Like setEndMarker but labelled with the end POI's name and visible at levels 5 to 17;
    // ignored until an origin is set.
    public void setBusEndMarker(final double lons, final double lat, SearchResult.PoiInfo endPoi) {
        if (hasOrigin) {
            mNavi.setDestination(lons, lat, false);
            if (hasMarker) {
                if (mEndMarker == null) {
                    mEndMarker = new Marker();
                }
                mEndMarker.setPosition(new LatLng(lat, lons));
                mEndMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhongdianmarker));
                mEndMarker.setMaxShowlevel(17);
                mEndMarker.setMinShowlevel(5);
                mEndMarker.setFontSize(11);
                mEndMarker.setTextColor(AppGlobal.getBaseApplication().getResources().getColor(R.color.text_color_626262));
                mEndMarker.setTextAnchorX(0.45f);
                mEndMarker.setTextAnchorY(1.7f);
                mEndMarker.setTitle(endPoi.name);
                mEndMarker.setLabelMode(1);
                mMapCtrl.addOrUpdateOverlay(mEndMarker);
                mEndMarker.startMarkerAnimate(300);
            }
        }
    }

    // Same segment rules with plain transfer icons, no view fit and the standard end marker.
    public void addBusRoutine(List<FenduanInfo> fenduanInfos) {
        clearRoutine();
        LinkedList<LatLng> latLngs = new LinkedList<LatLng>();
        huanchengMarkers = new LinkedList<Marker>();
        LatLng qidian = null;
        LatLng zhongdian = null;
        for (FenduanInfo info : fenduanInfos) {
            if (info.type == 1) {//起点
                qidian = info.latLngs.get(0);
            } else if (info.type == 2) {//终点
                zhongdian = info.latLngs.get(0);
            } else {
                if (info.latLngs != null) {
                    latLngs.addAll(info.latLngs);
                }
            }
            if (info.transitType != -1) {
                Marker marker = new Marker();
                marker.setAnchor(0.5F, 0.5F);
                marker.setPosition(info.latLngs.get(0));
                marker.setIcon(BitmapDescriptorFactory.fromResource(MapUtil.getHuanChengIcon(info.transitType)));
                huanchengMarkers.add(marker);
                mMapCtrl.addOrUpdateOverlay(marker);
            }

        }

        LatLng routine_start = latLngs.getFirst();
        LatLng routine_end = latLngs.getLast();
        float[] result = new float[3];
        Location.distanceBetween(qidian.latitude, qidian.longitude, routine_start.latitude, routine_start.longitude, result);
        // 太短的距离不画, 没意义
        if (result[0] > 1) {
            polyline_start = new Polyline();
            LinkedList<LatLng> latLng_start = new LinkedList<LatLng>();
            latLng_start.add(qidian);
            latLng_start.add(routine_start);
            polyline_start.setPoints(latLng_start);
            polyline_start.setDashLine(true);
            polyline_start.setColor(0xff1ac6ff);
            polyline_start.setGapLen(2.0f);
            polyline_start.setDashLen(2.0f);
            mMapCtrl.addOrUpdateOverlay(polyline_start);
        }

        result = new float[3];
        Location.distanceBetween(zhongdian.latitude, zhongdian.longitude, routine_end.latitude, routine_end.longitude, result);
        // 太短的距离不画, 没意义
        if (result[0] > 1) {
            polyline_end = new Polyline();
            LinkedList<LatLng> latLng_end = new LinkedList<LatLng>();
            latLng_end.add(zhongdian);
            latLng_end.add(routine_end);
            polyline_end.setPoints(latLng_end);
            polyline_end.setDashLine(true);
            polyline_end.setColor(0xff1ac6ff);
            polyline_end.setGapLen(2.0f);
            polyline_end.setDashLen(2.0f);
            mMapCtrl.addOrUpdateOverlay(polyline_end);
        }

        polyline = new Polyline();
        polyline.setPoints(latLngs);
        polyline.setColor(0xff597edb);
        mMapCtrl.addOrUpdateOverlay(polyline);
        setStartMarker(qidian.longitude,
                qidian.latitude);
        setEndMarker(zhongdian.longitude, zhongdian.latitude);
    }


    // Always false; marker taps are dispatched through onOverlayClick instead.
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onLocationError(int arg0) {
        NavigateLogUtil.log("locatioin", "  定位错误code  arg0 = " + arg0);
    }

    // Repeats the last startRoutine request with three routes and no bearing.
    public void replanRoute() {
        startRoutine(start_old, end_old, travelMode_old, policy_old);
    }


    public int getRedNum() {
        return mNavi.getTrafficLightNum();
    }

    public int getCurrentTravelMode() {
        return travelMode_old;
    }


    // Places the map logo beside the location button and turns on the scale control. In portrait
    // the view rectangles are read now; in landscape they are read on the next layout pass.
    public void onLocationViewInflateFinished(View view) {
        if (mMapCtrl != null) {
            if ("360map".equals(QdasConfig.getInstance().channel_en) && mainView.getResources().getString(R.string.version_name).contains(".1001")) {
            }
            int height = mainView.getHeight();
            int weight = mainView.getWidth();
            if (height > weight) {
                Rect location = new Rect();
                view.getGlobalVisibleRect(location);
                Rect mapview = new Rect();
                mainView.getGlobalVisibleRect(mapview);
                mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(location.right) + 8, 10, 10, DisplayUtils.px2dp(height - (location.bottom - mapview.top - 9)));
                mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
                mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
            } else {
                mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Rect location = new Rect();
                        view.getGlobalVisibleRect(location);
                        Rect mapview = new Rect();
                        mainView.getGlobalVisibleRect(mapview);
                        mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(location.right), 10, 10, DisplayUtils.px2dp(DisplayUtils.screenHeight() - (location.bottom - mapview.top)));
                        mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
                        mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
                    }
                });


            }
        }

    }

    public void removeFenduanHighlight() {
        if (highFenDuan != null) {
            highFenDuan.remove();
        }
    }

    public MapViewConfiguration getMapViewConfiguration() {
        return mapViewConfiguration;
    }

    public void setMapViewConfiguration(MapViewConfiguration mapViewConfiguration) {
        this.mapViewConfiguration = mapViewConfiguration;
    }

    // Tilted whenever overlook differs from 90, the flat value used by enable3D.
    public boolean is3D() {
        boolean result = false;
        if (mMapCtrl != null && mMapCtrl.getCameraPosition() != null) {
            CameraPosition camera = mMapCtrl.getCameraPosition();
            if (camera.overlook != 90) {
                result = true;
            }
        }
        return result;
    }

    public boolean isNorthAnd2D() {
        boolean result = false;
        if (mMapCtrl != null && mMapCtrl.getCameraPosition() != null) {
            CameraPosition camera = mMapCtrl.getCameraPosition();
            if (camera.rotate == 0 && camera.overlook == 90) {
                result = true;
            }
        }
        return result;
    }

    // Restores the compass at its saved position if the user enabled it, otherwise hides it.
    public void initCompassWhenEnterNewPage() {
        if (mapViewConfiguration != null) {
            if (mapViewConfiguration.isUserEnableCompass) {
                reEanbleCompass();
            } else {
                updateCompass(false, 0, 0);
            }
        }
    }

    // The pixel position is stored only when enabling, so reEanbleCompass can restore it;
    // coordinates are converted to dp for the map.
    public void updateCompass(boolean enable, int x, int y) {
        try {
            if (mMapCtrl != null) {
                if (enable) {
                    Point coor = new Point(x, y);
                    mapViewConfiguration.compassCoor = coor;
                }
                mMapCtrl.getUiSettings().setCompassEnabled(enable, DisplayUtils.px2dp(x), DisplayUtils.px2dp(y), BitmapDescriptorFactory.fromAsset("app/compass.png"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds 26 dp to the saved position on each axis; does nothing without a saved position.
    public void reEanbleCompass() {
        try {
            if (mMapCtrl != null && mapViewConfiguration != null) {
                Point coor = mapViewConfiguration.compassCoor;
                if (coor != null) {
                    mMapCtrl.getUiSettings().setCompassEnabled(true, DisplayUtils.px2dp(coor.x) + 26, DisplayUtils.px2dp(coor.y) + 26, BitmapDescriptorFactory.fromAsset("app/compass.png"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *
     * 将屏幕坐标转换为地理坐标
     */
    public LatLng getScreenCoor(Point screenPoint) {
        // Screen pixel to map coordinate; null without a projection.
        if (mMapCtrl != null && mMapCtrl.getProjection() != null) {
            return mMapCtrl.getProjection().fromScreenLocation(screenPoint);
        }
        return null;
    }

    /*
     *
     * 将地理坐标转换为屏幕坐标
     */
    public android.graphics.Point toScreenLocation(LatLng latLng) {
        if (mMapCtrl != null && mMapCtrl.getProjection() != null) {
            return mMapCtrl.getProjection().toScreenLocation(latLng);
        }
        return null;
    }

    private ArrayList<Marker> liveVideoMarkerList;

    public void restoreVideoList() {
    }

    // Removes the live-video markers, if any.
    public void removeXiaoShuiDis() {
        if (liveVideoMarkerList != null) {
            for (Marker m : liveVideoMarkerList) {
                m.remove();
            }
            liveVideoMarkerList.clear();
            liveVideoMarkerList = null;
        }
    }

    // Marks the selected route active. position is taken modulo the route count, so with three
    // routes 4 selects route 1. Bounds are refreshed from the engine; the engine's active route is
    // changed by switchRoutine, not here.
    public void onRoutineSeleted(int position) {
        if (mNavi != null && mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0) {
            position = position % mArrRouteOverlayIds.size();
            for (int i = 0; i < mArrRouteOverlayIds.size(); i++) {
                RouteLine routeLine = getRouteLine(i);
                if (i == position) {
                    routeLine.setActive(true);
                    routeLine.setShowLabel(true);
                } else {
                    routeLine.setActive(false);
                    routeLine.setShowLabel(true);
                }
                QHRouteBound bound = mNavi.getRouteBound(i);
                routeLine.setBound(bound.getMinLon(), bound.getMaxLat(), bound.getMaxLon(), bound.getMinLat());
                mMapCtrl.addOrUpdateOverlay(routeLine);
            }
        }
    }

    // Makes the route active in the engine and remembers it for startRoutineVisible.
    public void switchRoutine(int index) {
        mNavi.activeRoute(index);
        activeIndex = index;
    }

    // Route plan last passed to addRoutineLines.
    private QHRouteInfo[] routes;

    public QHRouteInfo[] getRoutes() {
        return routes;
    }

    public void setRoutes(QHRouteInfo[] routes) {
        this.routes = routes;
    }


    // A tap on the location marker drops to NORMAL mode and notifies the marker listeners; returns
    // false.
    @Override
    public boolean onMyLocationClick() {
        onMyLocationMarkerClicked();
        return false;
    }

    @Override
    public boolean onOverlayClick(List<Overlay> overlays) {
        boolean handlerByOne = false;
        if (overlays != null) {
            // Only the first overlay is considered: a route line goes to the mediator, a marker to
            // every marker listener, and |= calls all of them.
            Overlay overlay = overlays.get(0);
            if (overlay instanceof RouteLine) {
                onRoutineClicked((RouteLine) overlay);
                handlerByOne = true;
            } else if (overlay instanceof Marker) {
                if (onMarkerClickListeners != null) {
                    for (MapCtrl.OnMarkerClickListener l : onMarkerClickListeners) {
                        if (l != null) {
                            handlerByOne |= l.onMarkerClick((Marker) overlay);
                        }
                    }
                }
            }
        }
        return handlerByOne;
    }

    private ArrayList<MapCtrl.OnMarkerClickListener> onMarkerClickListeners;

    private ArrayList<OnMyLocationMarkerClickListener> onMyLocationMarkerClickListeners;

    public void registerOnMyLocationMarkerClickListener(OnMyLocationMarkerClickListener l) {
        if (onMyLocationMarkerClickListeners == null) {
            onMyLocationMarkerClickListeners = new ArrayList<OnMyLocationMarkerClickListener>();
        }
        onMyLocationMarkerClickListeners.add(l);
    }

    public void unregisterMyLocationMarkerClickListeners(OnMyLocationMarkerClickListener l) {
        if (onMyLocationMarkerClickListeners != null) {
            onMyLocationMarkerClickListeners.remove(l);
        }
    }

    private void onMyLocationMarkerClicked() {
        mMapCtrl.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
        if (onMyLocationMarkerClickListeners != null) {
            for (OnMyLocationMarkerClickListener l : onMyLocationMarkerClickListeners) {
                l.onMyLocationMarkerClick();
            }
        }
    }

    private void onRoutineClicked(RouteLine overlay) {
        mapMediator.onRoutineClicked(overlay);
    }

    public void onLandscapeStart() {


    }

    public void onPortraitStart() {

    }


    // Landscape overview with 0.5 left padding; NORMAL mode is treated as FOLLOWING.
    public void seeLandWholeRoutine() {
        if (mArrRouteOverlayIds != null && mArrRouteOverlayIds.size() > 0) {
            setFullView(true);

            LatLngBounds.Builder builder = null;
            if (mArrRouteOverlayIds != null) {
                builder = new LatLngBounds.Builder();
                for (RouteLine routeLine : mArrRouteOverlayIds) {
                    LatLngBounds bound = routeLine.getBound();
                    LatLng maxLatLng = new LatLng(bound.maxY, bound.maxX);
                    LatLng minLatLng = new LatLng(bound.minY, bound.minX);
                    builder.include(maxLatLng);
                    builder.include(minLatLng);
                    builder.include(new LatLng(mNavi.getOriginLat(), mNavi.getOriginLon()));
                    builder.include(new LatLng(mNavi.getDestinationLat(), mNavi.getDestinationLon()));
                }
            }
            LatLngBounds bound = builder.build();
            MyLocationConfiguration.LocationMode locationMode = getMyLocationMode();
            if (locationMode == MyLocationConfiguration.LocationMode.NORMAL) {
                locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
            }
            if (locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
                bound.paddingScale(0.5, 0.2, 0.2, 0.2);
            } else {
                bound.paddingScale(0.5, 0.2, 0.2, 0.2);
            }
            if (bound != null) {
                mLastLevel2 = mLastLevel;
                mMapCtrl.moveToBound(bound, 0);
                if (LogUtils.DEBUG) {
                    System.out.println(String.format("latlngb:%s %s %s %s",
                            StringOfDouble(bound.minY),
                            StringOfDouble(bound.minX),
                            StringOfDouble(bound.maxY),
                            StringOfDouble(bound.maxX)));
                }
            }
        }
    }

    // Full view is set by the overview methods and cleared by continueNavigate; while set, guide
    // updates skip auto-zoom and re-follow.
    public boolean isFullView() {
        return isFullView;
    }

    public void setFullView(boolean fullView) {
        isFullView = fullView;
    }


    public void rotataMapToJustNorth() {
        if (mMapCtrl != null) {
            mMapCtrl.rotateTo(0, 0);
        }
    }


    public float getMapRotate() {
        return (mMapCtrl != null) ? mMapCtrl.getCameraPosition().rotate : 0.0F;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // City of the screen centre, compared with a POI's six-digit admin code.
    public static class ScreenCenterCityInfo {
        public String cityName;
        public String cityCode;

        /**
         * False for missing data or codes outside 100000 to 999999. Municipalities match on the
         * first two digits, other cities on the first four. Example: 110105 and 110108 match as a
         * municipality (11 = 11); 320102 and 320583 do not (3201 ≠ 3205).
         */
        public static boolean isSameCity(ScreenCenterCityInfo info, SearchResult.PoiInfo poiInfo) {
            if (info == null || poiInfo == null) {
                return false;
            }
            if (info.cityCode == null) {
                return false;
            }
            if ((poiInfo.adminCode < 100000 || poiInfo.adminCode > 999999)) {
                return false;
            }

            try {
                int cityCode = Integer.valueOf(info.cityCode);
                if (cityCode < 100000 || cityCode > 999999) {
                    return false;
                }
                boolean zhiXiaCity = MapUtil.isZhiXiaCity(poiInfo);
                if (zhiXiaCity) {  // 直辖市
                    return cityCode / 10000 == poiInfo.adminCode / 10000;
                } else {
                    return cityCode / 100 == poiInfo.adminCode / 100;
                }
            } catch (NumberFormatException e) {
                return false;
            }

        }

        public static ScreenCenterCityInfo buildWithNameAndCode(String name, String code) {
            ScreenCenterCityInfo lastScreenCenterCityInfo = new ScreenCenterCityInfo();
            lastScreenCenterCityInfo.cityName = name;
            lastScreenCenterCityInfo.cityCode = code;
            return lastScreenCenterCityInfo;
        }


    }

    public void setAvoidJamAutoListener(NaviPolicyController.onAvoidJamAutoListener onAvoidJamAutoListener) {
        this.onAvoidJamAutoListener = onAvoidJamAutoListener;
    }

    // Passed on to the listener given to setAvoidJamAutoListener, if any.
    @Override
    public void onAvoidJamAuto(int avoidJamState) {
        if (onAvoidJamAutoListener != null) {
            onAvoidJamAutoListener.onAvoidJamAuto(avoidJamState);
        }
    }

    public void setAudioManager(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    // Spoken text: vibrates 200 ms in walking mode, sets an audio parameter, and shows the text in
    // the quick guide views and window. Always returns true.
    @Override
    public boolean onPlayText(String text, int promptType, int priority) {
        if (mapMediator != null) {
            int travelMode = mapMediator.getNaviData().travelMode;
            if (travelMode == QHNavi.kTravelByWalking) {
                Vibrator vibrator = (Vibrator) mapMediator.getHostActivity().getSystemService(android.content.Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
            }
            if (mAudioManager != null) {
                mAudioManager.setParameters("SmartPA_lowpower=off");
            }
            try {
                mapMediator.getTrafficQuickGuideInfoViewController().setGuideInfoText(text);
                mapMediator.getTrafficQuickAutoViewController().setGuideInfoText(text);

                Fragment trafficQuickOnlineFragment = findFragmentByTag("TrafficQuickOnlineFragment");
                if (trafficQuickOnlineFragment != null) {
                    ((TrafficQuickOnlineFragment) trafficQuickOnlineFragment).updateSuspendWindow(text);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    // Rerouting empties the speed buffer so earlier speeds do not affect the zoom.
    @Override
    public void onYawed() {
        initSpeeds();
        if (mapMediator != null) {
            mapMediator.onYawed();
        }
    }

    public void onLightChanged(boolean night) {

    }

    public void setMoniSpeed(int speed) {
        if (mNavi != null) {
            mNavi.setSimulationSpeed(speed);
        }
    }

    private OrientationSensorManager mOrientationSensorManager;

    public QHNaviLocation getNaviLocation() {
        return naviLocation;
    }

    public void setNaviLocation(QHNaviLocation naviLocation) {
        this.naviLocation = naviLocation;
    }

    // An unmatched position (match state 0) hides the main/relief road controls.
    public void dealLocationNoMatched(QHNaviLocation naviLocation) {
        if (naviLocation != null && naviLocation.getMatchState() == 0) {
            Fragment navigateFragment = findFragmentByTag("NavigateFragment");
            if (navigateFragment != null) {
                ((NavigateFragment) navigateFragment).dealRoadMainOrReliefHide();
            }
            Fragment flyNavigateFragment = findFragmentByTag("FlyNavigateFragment");
            if (flyNavigateFragment != null) {
                ((FlyNavigateFragment) flyNavigateFragment).dealRoadMainOrReliefHide();
            }
        }
    }

    // Applies a location marker style and records it in lastMyCarMarkerStyle, which
    // onReceiveLocation reads. In automatic quick-traffic mode every style except
    // CAR_GPS_SCREEN_AUTO is ignored.
    public void switchMyLocationCarMarker(MyCarMarkerStyle carMarkerStyle) {
        if (isEnterTrafficAuto) {
            NavigateLogUtil.log("maplog", "[switchMyLocationCarMarker]" + carMarkerStyle.ordinal());
            if (carMarkerStyle != MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO) {
                return;
            }
        }
        // DISAPPEAR hides the location layer instead of changing the icon.
        if (carMarkerStyle == MyCarMarkerStyle.DISAPPEAR) {
            mMapCtrl.setMyLocationEnabled(false);
            mapViewConfiguration.lastMyCarMarkerStyle = carMarkerStyle;
        } else {
            mMapCtrl.setMyLocationEnabled(true);
            MyLocationConfiguration myLocation = mMapCtrl.getLocationConfigeration();
            if (myLocation == null) {
                myLocation = new MyLocationConfiguration(getMyLocationMode());
            }

            // 赋值
            mapViewConfiguration.lastMyCarMarkerStyle = carMarkerStyle;
            BitmapDescriptor myLocationIcon;
            BitmapDescriptor compassIcon;

            // Dot styles change only the icon and hide the compass; car and walking styles also
            // switch to COMPASS mode with direction; a style without a branch keeps the current
            // image. The change animates over 800 ms.
            if (carMarkerStyle == MyCarMarkerStyle.DOT_ARROW) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/dot_arrow.png");
                myLocation.setMyLocationImage(myLocationIcon)
                        .setShowCompass(false);
            } else if (carMarkerStyle == MyCarMarkerStyle.DOT_INDOOR) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/walk_gps_strong.png");
                myLocation.setMyLocationImage(myLocationIcon)
                        .setShowCompass(false);
            } else if (carMarkerStyle == MyCarMarkerStyle.DOT_GRAY) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/dot_gray.png");
                myLocation.setMyLocationImage(myLocationIcon)
                        .setShowCompass(false);
            } else if (carMarkerStyle == MyCarMarkerStyle.DOT_ROUND) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/dot_round.png");
                myLocation.setMyLocationImage(myLocationIcon)
                        .setShowCompass(false);
            } else if (carMarkerStyle == MyCarMarkerStyle.TRIANGLE) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/headup.png");
                myLocation
                        .setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal())
                        .setEnableDirection(true)
                        .setMyLocationImage(myLocationIcon)
                        .setShowCompass(true)
                        .setCompassImage(
                                BitmapDescriptorFactory
                                        .fromAsset("app/orientation@2x.png"))
                        .setShowGuideArc(false).setShowGuideArcRadius(43);
            } else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_WEAK) {

                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/car_gps_weak.png");
                myLocation
                        .setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal())
                        .setEnableDirection(true)
                        .setMyLocationImage(myLocationIcon)
                        .setShowCompass(true)
                        .setCompassImage(
                                BitmapDescriptorFactory
                                        .fromAsset("app/orientation@2x.png"))
                        .setShowGuideArc(false).setShowGuideArcRadius(43);

            } else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_WEAK_QUICK) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/car_gps_weak.png");
                myLocation
                        .setGuideLine(false)
                        .setShowCompass(true)
                        .setCompassImage(
                                BitmapDescriptorFactory
                                        .fromAsset("app/orientation@2x.png"))
                        .setMyLocationImage(myLocationIcon);

            } else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_STRONG_QUICK) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/walk_gps_strong.png");
                myLocation
                        .setGuideLine(false)
                        .setShowCompass(true)
                        .setCompassImage(
                                BitmapDescriptorFactory
                                        .fromAsset("app/orientation@2x.png"))
                        .setMyLocationImage(myLocationIcon);
            } else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/dot_screen.png");
                myLocation
                        .setMyLocationImage(myLocationIcon)
                        .setShowCompass(false).setShowAccuracy(true).setEnableDirection(false);
            } else if (carMarkerStyle == MyCarMarkerStyle.WALK_NAVI) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/walk_gps_strong.png");
                compassIcon = BitmapDescriptorFactory
                        .fromAsset("app/orientation_walk.png");

                myLocation
                        .setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal())
                        .setEnableDirection(true)
                        .setMyLocationImage(myLocationIcon)
                        .setShowCompass(true)
                        .setCompassImage(compassIcon).setShowGuideArc(true)
                        .setShowGuideArcRadius(43);
            } else if (carMarkerStyle == MyCarMarkerStyle.WALK_GPS_WEAK) {
                myLocationIcon = BitmapDescriptorFactory
                        .fromAsset("app/walk_gps_weak.png");
                compassIcon = BitmapDescriptorFactory
                        .fromAsset("app/orientation_walk.png");
                myLocation
                        .setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal())
                        .setEnableDirection(true)
                        .setMyLocationImage(myLocationIcon)
                        .setShowCompass(true)
                        .setCompassImage(compassIcon).setShowGuideArc(true)
                        .setShowGuideArcRadius(43);
            }
            mMapCtrl.setMyLocationConfiguration(myLocation, 800);
        }
    }

    @Override
    public void onMapMultiTouch(int action, int pos, float scale, float rotate, float overlook) {
        if (onMapMultiTouchListeners != null) {
            for (MapCtrl.OnMapMultiTouchListener l : onMapMultiTouchListeners) {
                l.onMapMultiTouch(action, pos, scale, rotate, overlook);
            }
        }
    }

    public BackUpSearchInfo getBackUpSearchInfo() {
        return backUpSearchInfo;
    }

    public void setBackUpSearchInfo(BackUpSearchInfo backUpSearchInfo) {
        this.backUpSearchInfo = backUpSearchInfo;
    }

    public void setLastScreenCenterCity(ScreenCenterCityInfo cityInfo) {
        this.lastScreenCityInfo = cityInfo;
    }

    public ScreenCenterCityInfo getLastScreenCenterCity() {
        return this.lastScreenCityInfo;
    }

    // Passed way point: each pass point with exactly the same coordinates is added to the passed
    // list and the markers are redrawn.
    @Override
    public void onWayPoint(int index) {
        LatLng latLng = mNavi.getWayPoint(index);
        if (latLng != null) {
            LogUtils.d("fragment latLng lat = " + latLng.latitude + " long = " + latLng.longitude);
            Fragment navigateFragment = findFragmentByTag("NavigateFragment");
            for (int i = 0; i < NavigateFragment.naviPassPoints.size(); i++) {
                if (NavigateFragment.naviPassPoints.get(i).y == latLng.latitude
                        && NavigateFragment.naviPassPoints.get(i).x == latLng.longitude) {
                    NavigateFragment.passedNaviPassPoints.add(NavigateFragment.naviPassPoints.get(i));
                    if (navigateFragment != null) {
                        ((NavigateFragment) navigateFragment).resetPassPointsMarker();
                    }
                }
            }
        }
    }

    // Walking marker: the map follows the compass, with heading icon, compass and guide arc.
    public void switchLocMarkerToWalk() {
        mMapCtrl.setMapFollowCompassDirection(true);
        BitmapDescriptor compassImage = BitmapDescriptorFactory.fromAsset("app/orientation@2x.png");
        BitmapDescriptor carImage = BitmapDescriptorFactory.fromAsset("app/headup.png");
        MyLocationConfiguration myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, carImage);
        myLocation.setShowAccuracy(false).setShowCompass(true).setCompassImage(compassImage)
                .setShowGuideArc(true).setShowGuideArcRadius(43);
        mMapCtrl.setMyLocationConfiguration(myLocation, 800);
    }

    // Back to the plain dot in NORMAL mode without compass.
    public void switchOffLocMarkerToWalk() {
        mMapCtrl.setMapFollowCompassDirection(false);
        BitmapDescriptor locationImage = BitmapDescriptorFactory.fromAsset("app/dot_arrow.png");
        MyLocationConfiguration myLocation = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, locationImage);
        myLocation.setShowAccuracy(false).setShowCompass(false)
                .setShowGuideArc(false);
        mMapCtrl.setMyLocationConfiguration(myLocation, 800);
    }

    /**
     * 动态调节定位频率
     */
    private void setAdjustIdleGpsFrequency(QHLocation location) {
        // Picks an idle GPS interval from speed: up to 3 km/h 10 s, up to 5 km/h 5 s, up to 20
        // km/h 2 s, faster 1 s. Non-GPS fixes change nothing.
        int period = 10000;
        float speed = location.getSpeed() * 3.6f; // 转化为km/h
        // type 1: GPS定位
        if (location.getType() == 1) {
            if (speed <= 3) {
                period = 10000;
            } else if (speed <= 5) {
                period = 5000;
            } else if (speed <= 20) {
                period = 2000;
            } else if (speed > 20) {
                period = 1000;
            }
            // The new interval applies on the third fix whose target differs from the current one;
            // matching fixes do not reset the count. Example: at 10 s, three fixes at 30 km/h
            // switch to 1 s.
            if (period != mGpsFrequency) {
                cumulativeGpsLocNum += 1;
                if (cumulativeGpsLocNum > 2) {
                    cumulativeGpsLocNum = 0;
                    mGpsFrequency = period;
                    locationOptionIdle.setGpsInterval(period);
                    if (mLocationClient != null) {
                        mLocationClient.resetGpsOption(locationOptionIdle, MapViewController.this);
                    }
                }
            }
        }
    }

    // Stops updates; the restart methods or requestLocation resume them.
    public void stopLocation() {
        LogUtils.d("locationstopLocation");
        if (mLocationClient != null) {
            LogUtils.d("locationstopLocation" + (mLocationClient != null));
            mLocationClient.removeUpdates(this);

        }
    }

}

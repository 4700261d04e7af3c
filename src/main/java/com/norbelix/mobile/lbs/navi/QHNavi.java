/*
 * Wraps a JNI navigation engine. create() obtains a handle that the later native calls take, so it
 * must run before anything else, and release() drops that handle. Setters keep origin,
 * destination, waypoints, travel mode and avoid flags in fields and forward them to the engine.
 * The engine calls the protected on* methods back. onRoutePlaned fills the parallel routeIds and
 * routeInfos lists and activates route 0. onRouteSwitched starts simulation or navigation
 * according to the flag set just before. Guidance, location and traffic callbacks become objects
 * for the registered listeners. Guide images are requested and cached through two QHNaviHelper
 * holders, and transit guidance is delegated to QHTransitNavigation.
 */
package com.norbelix.mobile.lbs.navi;

import android.location.Location;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navires.NaviResLoader;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/// 导航类，负责管理导航请求从请求、算路，到模拟导航或真实导航
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class QHNavi
{
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 回调接口
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public interface OnHistoryRouteListener
    {
        /**
         * Receives a replay route built by the onHistoryRoute callback, with its polyline already
         * filled from getTrackPoints; it is called only when this listener is set.
         */
        public void onHistoryRoute(QHistoryRoute route);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 路线回放相关数据结构
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public class QHistoryRoute
    {
        /**
         * Non-static inner class, so each instance belongs to a QHNavi. onHistoryRoute fills every
         * field, and planRoute(QHistoryRoute) reads the start and destination coordinates and
         * routeId back.
         */
        public double startLon;
        public double startLat;
        public double destLon;
        public double destLat;
        public String routeId;
        public int totalDist;
        public int totalTime;
        public float maxSpeed;
        public float avgSpeed;
        /**
         * Filled in point order from the flat track array, where each pair of elements is
         * longitude then latitude.
         */
        public ArrayList<LatLng> polyline = new ArrayList<LatLng>();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 导航类型常量
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 掉头
    public final static int kUTurn = 0;

    // 靠左
    public final static int kKeepLeft = 10;
    
    // 靠右
    public final static int kKeepRight = 11;
    
    // 左后方
    public final static int kLeftBack = 9;
    
    // 左前方
    public final static int kLeftForward = 7;
    
    // 左侧方
    public final static int kLeftStraight = 6;
    
    // 向左
    public final static int kLeftTurn = 8;
    
    // 向右
    public final static int kRightTurn = 2;
    
    // 右前方
    public final static int kRightForward = 3;
    
    // 右侧方
    public final static int kRightStraight = 4;
    
    // 直行
    public final static int kStraight = 5;
    
    // 右后方
    public final static int kRightBack = 1;

    // 出环岛直行
    public final static int kDStraight = 12;
    
    // 出环岛左转
    public final static int kDLeft = 13;
    
    // 出环岛右转
    public final static int kDRight = 14;
    
    // 主路
    public final static int kMainRoad = 1;
    
    // 辅路
    public final static int kSideRoad = 2;
    
    // 桥上
    public final static int kRoadOnBridge = 3;
    
    // 桥下
    public final static int kRoadUnderBridge = 4;
    
    // 任意
    public final static int kRoadAny = 0;
    
    // 无
    public final static int kGuideNone = 0;
    
    // 路名变化
    public final static int kGuideNameChange = 1;
    
    // 普通路口
    public final static int kGuideCross = 2;
    
    // 环岛路口
    public final static int kGuideRoundabout = 3;
    
    // 收费站
    public final static int kGuideToll = 4;
    
    // 铁路口
    public final static int kGuideRailwayCross = 5;
    
    // 立交
    public final static int kGuideIC = 6;
    
    // jct
    public final static int kGuideJCT = 7;
    
    // 匝道
    public final static int kGuideRamp = 8;
    
    // 主干道出口
    public final static int kGuideMainOut = 9;
    
    // 主干道入口
    public final static int kGuideMainIn = 10;
    
    // 隧道入口
    public final static int kGuideTunnel = 11;
    
    // 桥梁和高架
    public final static int kGuideBridge = 12;
    
    // Service Area
    public final static int kGuideSA = 13;
    
    // Parking Area
    public final static int kGuidePA = 14;
    
    // 渡轮
    public final static int kGuideFerry = 15;
    
    // 进高架
    public final static int kGuideViaductIn = 16;
    
    // 出高架
    public final static int kGuideViaductOut = 17;
    
    //并道
    public final static int kGuideMergeing = 18;
    
    /**
     * Guide type 19; getTurnIcon has no case for it, so its icon comes from the direction code
     * alone.
     */
    public final static int kGuideAdmin = 19;
    
    // 终点
    public final static int kGuideDestination = 20;
    
    // 途经点
    public final static int kGuideWaypoint = 22;

    // 斑马线
    public final static int kGuideZebraCrossing = 42;

    // 人行横道
    public final static int kGuideWalkCrossing = 41;

    // 高架
    public final static int kGuideOverpass = 44;

    // 地下通道
    public final static int kGuideUnderpass = 43;

    // 索道
    public final static int kGuideCableway = 35;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 图标类型
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final static int kIconNone = 0;
    /**
     * Icon codes returned by getTurnIcon. They are numbered independently of the direction codes,
     * e.g. direction kLeftTurn (8) maps to kIconLeftTurn (1).
     */
    public final static int kIconLeftTurn = 1;
    public final static int kIconLeftForward = 2;
    public final static int kIconLeftBack = 3;
    public final static int kIconLeftStraight = 4;
    public final static int kIconRightTurn = 5;
    public final static int kIconRightForward = 6;
    public final static int kIconRightBack = 7;
    public final static int kIconRightStraight = 8;
    public final static int kIconStraight = 9;
    public final static int kIconKeepLeft = 10;
    public final static int kIconKeepRight = 11;
    public final static int kIconDStraight = 12;
    public final static int kIconDLeft = 13;
    public final static int kIconDRight = 14;
    public final static int kIconUTurn = 15;
    public final static int kIconTunnel = 16;
    public final static int kIconSA = 17;
    public final static int kIconToll = 18;
    public final static int kIconWaypoint = 19;
    public final static int kIconDestination = 20;
    public final static int kIconFerry = 21;
    /**
     * The nine roundabout outlet codes are consecutive, which lets getTurnIcon compute
     * kIconRoundaboutOutlet1 + exit - 1. For example, exit 3 gives 22 + 2 = 24, i.e.
     * kIconRoundaboutOutlet3.
     */
    public final static int kIconRoundaboutOutlet1 = 22;
    public final static int kIconRoundaboutOutlet2 = 23;
    public final static int kIconRoundaboutOutlet3 = 24;
    public final static int kIconRoundaboutOutlet4 = 25;
    public final static int kIconRoundaboutOutlet5 = 26;
    public final static int kIconRoundaboutOutlet6 = 27;
    public final static int kIconRoundaboutOutlet7 = 28;
    public final static int kIconRoundaboutOutlet8 = 29;
    public final static int kIconRoundaboutOutlet9 = 30;
    public final static int kIconCrossWalk = 31;
    public final static int kIconOverpass = 32;
    public final static int kIconUnderpass = 33;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 服务相关参数
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int kTravelByCar = 1;
    /**
     * Travel mode codes passed to setTravelMode, which stores them and forwards them unchanged.
     * The travelMode field starts as kTravelByCar.
     */
    public static int kTravelByWalking = 2;
    public static int kTravelByBike = 7;
    
    /**
     * Policy code for the deprecated setPolicy, which forwards it to the engine without keeping a
     * copy.
     */
    public static int kPolicyLessTime = 0;
    
    /**
     * Role codes for setSpeakerRole and addCustomResFile. The Java voice player must accept a role
     * before the engine is told about it.
     */
    public static int kSpeakerFemaleChinese = 3;
    public static int kSpeakerMaleChinese = 4;
    public static int kSpeakerBoyChinese = 5;
    public static int kSpeakerGirlChinese = 6;
    public static int kSpeakerFemaleCantonese = 15;

    /**
     * Values accepted by setGuidePromptMode and returned by getGuidePromptMode; both go straight
     * to the engine.
     */
    public static int kPromptModeUnknown = 0;
    public static int kPromptModeSimple = 1;
    public static int kPromptModeDetail = 2;
    
    /**
     * Voice types arrive as in_nType in onPlayAudioStream. Only kVoiceTypeGuide is checked there:
     * it is silenced while neither simulating nor navigating.
     */
    public static int kVoiceTypeGuide = 0;	// 基本信息播报（比例尺、方向等）
    public static int kVoiceTypeEEye = 1;	// 电子眼播报
    public static int kVoiceTypeSign = 2;	// 路牌播报
    public static int kVoiceTypeStraight = 3;	// 直行播报
    public static int kVoiceTypeTraffic = 4;	// 路况播报
    public static int kVoiceTypeOther = 5;	// 其它播报

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 常量定义
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final static int kInvalidAzimuth = 511;
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 使用JNI，加载应用需要加载的库文件
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    static {
        // Runs once when the class is first loaded, before any instance exists. Without the
        // library loaded, every native method below would fail with UnsatisfiedLinkError.
        QHAppFactory.loadLibrary("qhappnavi");
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 私有成员变量
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 导航实例句柄
    private long naviHandle = 0;

    // 导航监听
    private IQNaviListener naviListener = null;
    
    // 路线规划监听
    private IQRoutingListener routingListener = null;
    
    // 无路线监听
    private IQNoRouteListener noRouteListener = null;

    //路线回放监听
    private OnHistoryRouteListener historyRouteListener = null;

    // 公交导航
    private QHTransitNavigation transitNavigation = null;
    
    // 规划路线对象
    private ArrayList<QHRouteInfo> routeInfos = new ArrayList<QHRouteInfo>();
    
    // 可用路线id列表
    private ArrayList<String> routeIds = new ArrayList<String>();
    
    // 用户规划路线id列表备份
    private ArrayList<String> savedRouteIds = new ArrayList<String>();
    
    // 当前正在使用的route id，为routes中其中一个
    private String activeRouteId = null;
    
    // 是否正在模拟
    private boolean simulating = false;
    
    // 是否开始导航
    private boolean navigating = false;
    
    // 是否开始公交导航
    private boolean transitActive = false;
    
    // 是否开始探测路线模拟
    private boolean trackSimulating = false;
    
    // 匹配到的路线段
    private int matchedSegment = -1;
    
    // 出行方式
    private int travelMode = kTravelByCar;

    // 是否回避拥堵
    private boolean avoidJam = false;
    
    // 是否回避高速公路
    private boolean avoidHighway = false;

    // 是否回避收费
    private boolean avoidFee = false;
    
    // 起点坐标
    private double originLon = 0, originLat = 0;
    
    // 终点坐标
    private double destinationLon = 0, destinationLat = 0;
    
    // 途经点列表
    private ArrayList<LatLng> wayPoints = new ArrayList<LatLng>();
    
    // 实景图放大效果开关，默认打开
    private boolean guideImageEnable = true;

    // 电子眼播报开关，默认打开
    private boolean eeyePromptEnable = true;

    // 路况播报开关，默认打开
    private boolean trafficPromptEnable = true;

    // 导航引导播报开关，默认为true
    private boolean guidePromptEnable = true;

    /**
     * Voice player built at construction. create() calls init on it and release() calls release on
     * it, and every other use is guarded by a null check.
     */
    private QHNaviVoice naviVoice = new QHNaviVoice(true);
    
    // JVC实景图资源
    private QHNaviHelper jvcGuideRes = new QHNaviHelper(this);
    
    // JVC实景图最后请求的图片资源
    private String lastJvcBkImg = new String();
    /**
     * Together with lastJvcBkImg, holds the last image pair requested for the JVC view. This lets
     * getJVCRes avoid sending the same request again while the resource is still loading.
     */
    private String lastJvcArrowImg = new String();
    
    // 路牌图资源
    private QHNaviHelper signpostGuideRes = new QHNaviHelper(this);
    
    // 路牌图最后请求的图片资源
    private String lastSignBkImg = new String();
    /**
     * Same record for signpost images. onGuideResResult compares a result's background name with
     * lastJvcBkImg first and only then with this pair, to decide which holder receives the paths.
     */
    private String lastSignArrowImg = new String();
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 构造函数，一对函数create和release，
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public QHNavi()
    {
    }

    /**
     * Sets the audio stream type on the voice player before create() initialises it.
     */
    public QHNavi(int pcmStream)
    {
        if (this.naviVoice != null) {
            this.naviVoice.setStreamType(pcmStream);
        }
    }
    
    /**
     * Uses the shared factory handle. If looking it up or creating the instance throws, the trace
     * is printed and 0 is returned.
     */
    public long create()
    {
        long handle = 0;
        try {
            handle = this.create(QHAppFactory.getSingletonInstance());
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure here, create(long) may not have run, so transitNavigation can still
            // be null and the transit and location methods that use it need a successful create
            // first.
            handle = 0;
        }
        
        return handle;
    }

    /**
     * The order matters: voice playback is initialised first, then the native instance is created
     * with this object as its callback target, and only then is the transit helper built.
     */
    @Deprecated
    public long create(long appFactory)
    {
        // 初始化语音播报
        if (this.naviVoice != null) {
            this.naviVoice.init();
        }

        // The engine receives this object so it can invoke the protected on* callbacks. The
        // returned handle is stored and passed to every later native call.
        this.naviHandle = nativeCreateInstance(appFactory, this);
        
        this.transitNavigation = new QHTransitNavigation(this);
        
        return this.naviHandle;
    }

    /**
     * If the factory lookup throws, appFactory stays 0 and release(0) still runs, so the voice
     * player and native instance are released anyway.
     */
    public void release()
    {
        long appFactory = 0;
        try {
            appFactory = QHAppFactory.getSingletonInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.release(appFactory);
    }
    
    /**
     * Releases voice playback, then the native instance. Route lists, waypoints and mode flags are
     * left as they were.
     */
    @Deprecated
    public void release(long appFactory)
    {
        // 释放语音播报
        if (this.naviVoice != null) {
            this.naviVoice.release();
        }

        nativeReleaseInstance(appFactory, this.naviHandle);

        // From here on, native calls receive 0 until create() runs again.
        this.naviHandle = 0;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 服务切换（正式和测试）
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void SwitchService(boolean bOfficialService)
    {
        // Passes the choice between official and test service straight to the engine; nothing is
        // kept on the Java side.
        nativeSwitchService(this.naviHandle, bOfficialService);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 注册接口监听
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 导航监听
    public void setNaviListener(IQNaviListener l)
    {
        // Each listener kind holds one object; a new call replaces the old one. Every callback
        // checks for null, so passing null silences that listener.
        this.naviListener = l;
    }
    
    public void setRoutingListener(IQRoutingListener l)
    {
        this.routingListener = l;
    }
    
    public void setNoRouteListener(IQNoRouteListener l)
    {
        this.noRouteListener = l;
    }
    
    public void setOnHistoryRouteListener(OnHistoryRouteListener l)
    {
        this.historyRouteListener = l;
        
    }
    
    public void setTransitGuideListener(IQTransitGuideListener l)
    {
        // Delegates to the transit helper, which exists only after create() has run.
        this.transitNavigation.setGuideListener(l);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 起终点接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Deprecated
    public void setOrigin(double longitude, double latitude, boolean isNaviLoc)
    {
        // Without a heading, the engine is given kInvalidAzimuth and scene 0. The coordinates are
        // mirrored in fields only for the deprecated getters.
        nativeSetOrigin(this.naviHandle, longitude, latitude, isNaviLoc, kInvalidAzimuth, 0);

        this.originLon = longitude;
        this.originLat = latitude;
    }
    
    public void setOrigin(LatLng point, boolean isNaviLoc)
    {
        // The point must be non-null, because its longitude and latitude are read before anything
        // else.
        this.setOrigin(point.longitude, point.latitude, isNaviLoc);
    }
   
    @Deprecated
    public void setOrigin(double longitude, double latitude, float azimuth, int scene)
    {
        // This overload always passes isNaviLoc as true and truncates the azimuth to an int, so
        // 89.7 becomes 89.
        nativeSetOrigin(this.naviHandle, longitude, latitude, true, (int)azimuth, scene);
        
        this.originLon = longitude;
        this.originLat = latitude;
    }

    public void setOrigin(LatLng point, float azimuth, int scene)
    {
        this.setOrigin(point.longitude, point.latitude, azimuth, scene);
    }
    
    /**
     * Returns the last longitude passed to setOrigin, or 0 before any call; it does not read the
     * value back from the engine.
     */
    @Deprecated
    public double getOriginLon()
    {
        return this.originLon;
    }
    
    @Deprecated
    public double getOriginLat()
    {
        return this.originLat;
    }
    
    @Deprecated
    public void setDestination(double longitude, double latitude, boolean isNaviLoc)
    {
        // Forwards the destination, then mirrors it for getDestinationLon and getDestinationLat,
        // which return 0 before any call.
        nativeSetDestination(this.naviHandle, longitude, latitude, isNaviLoc);

        this.destinationLon = longitude;
        this.destinationLat = latitude;
    }
    
    public void setDestination(LatLng point, boolean isNaviLoc)
    {
        this.setDestination(point.longitude, point.latitude, isNaviLoc);
    }

    @Deprecated
    public double getDestinationLon()
    {
        return this.destinationLon;
    }
    
    @Deprecated
    public double getDestinationLat()
    {
        return this.destinationLat;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 途经点接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void setWayPoints(ArrayList<LatLng> wpoints)
    {
        // The argument is copied first because it may be the live list from getWayPoints;
        // clearWayPoints would otherwise empty it before it is read. The Java list and the engine
        // are then both rebuilt in the same order, so indexes agree.
        wpoints = new ArrayList<LatLng>(wpoints);
        this.clearWayPoints();
        
        this.wayPoints.addAll(wpoints);
        
        for (int i = 0; i < wpoints.size(); i++) {
            nativeAddWayPoint(this.naviHandle, wpoints.get(i).longitude, wpoints.get(i).latitude);
        }
    }
    
    public LatLng getWayPoint(int idx)
    {
        // An out-of-range index yields null instead of throwing.
        LatLng point = null;
        
        if (idx >= 0 && idx < wayPoints.size()) {
            point = wayPoints.get(idx);
        }
        
        return point;
    }
    
    public ArrayList<LatLng> getWayPoints()
    {
        // Returns the internal list itself. Editing it changes what getWayPoint returns but is not
        // sent to the engine; use setWayPoints for that.
        return this.wayPoints;
    }
    
    public void clearWayPoints()
    {
        // Clears the Java copy and the engine's list together, so the two stay in step.
        this.wayPoints.clear();

        nativeClearWayPoints(this.naviHandle);
    }

    // 设置经过途经点
    public void setWayPointPassed(int idx)
    {
        // The index follows the order given to setWayPoints. onWayPoint makes the same native call
        // by itself when the engine reports a waypoint reached.
        nativeSetPassedWayPoint(this.naviHandle, idx);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 规划接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 设置出行方式
    public void setTravelMode(int mode)
    {
        // The mode is kept for getTravelMode and forwarded as the engine's movement type.
        this.travelMode = mode;

        nativeSetMove(this.naviHandle, this.travelMode);
    }
    
    public int getTravelMode()
    {
        return this.travelMode;
    }

    @Deprecated
    public void setPolicy(int policy)
    {
        // Not mirrored in a field, so there is no matching getter.
        nativeSetPolicy(this.naviHandle, policy);
    }

    // 设置是否避让拥堵
    public void setAvoidJam(boolean avoidJam)
    {
        // Each avoid flag is stored and forwarded. Its getter returns the stored copy and does not
        // ask the engine.
        this.avoidJam = avoidJam;
        
        nativeSetAvoidJam(this.naviHandle, this.avoidJam);
    }
    
    public boolean isAvoidJam()
    {
        return this.avoidJam;
    }

    // 设置是否避让高速公路
    public void setAvoidHighway(boolean avoid)
    {
        this.avoidHighway = avoid;
        
        nativeSetAvoidHighway(this.naviHandle, this.avoidHighway);
    }
    
    public boolean isAvoidHighway()
    {
        return this.avoidHighway;
    }

    // 设置是否避让收费
    public void setAvoidFee(boolean avoid)
    {
        this.avoidFee = avoid;
        
        nativeSetAvoidFee(this.naviHandle, this.avoidFee);
    }
    
    public boolean isAvoidFee()
    {
        return this.avoidFee;
    }
    
    // 设置返回备选路线条数（非必须）
    public void setRouteNum(int num)
    {
        // Optional: sets how many alternative routes the engine should return.
        nativeSetRouteNum(this.naviHandle, num);
    }
    
    // 发起规划
    public void planRoute()
    {
        // Returns nothing. Route ids and details reach this object only through onRoutePlaned.
        nativePlanRoute(this.naviHandle);
    }
    
    public void planRouteWithoutShape()
    {
        // Variant of planRoute that asks the engine to plan without shape data; results still
        // arrive through onRoutePlaned.
        nativePlanRouteWithoutShape(this.naviHandle);
    }
    
    public void planRouteWithoutDetail()
    {
        // Variant of planRoute that asks the engine to plan without detail data; results still
        // arrive through onRoutePlaned.
        nativePlanRouteWithoutDetail(this.naviHandle);
    }
    
    @Deprecated
    public void planRoute(QHistoryRoute route)
    {
        // Replans from a stored replay route. The route must be non-null, and its routeId is sent
        // along with the coordinates.
        nativePlanRouteWithHistory(this.naviHandle, route.startLon, route.startLat, route.destLon, route.destLat, route.routeId);
    }

    // 取消规划
    public boolean cancelPlan()
    {
        // Returns the engine's answer on whether a plan was cancelled.
        return nativeCancelPlan(this.naviHandle);
    }
    
    // 激活某路线支持模拟或实际导航
    public void activeRoute(int idx)
    {
        // The index refers to routeIds from the last successful plan (or the backup restored by
        // stopNavigation). Out-of-range values are ignored and leave activeRouteId unchanged.
        if (idx >= 0 && idx < routeIds.size()) {
            this.activeRouteId = this.routeIds.get(idx);
            
            nativeActiveRoute(this.naviHandle, this.activeRouteId);
        }
    }
    
    // 清空当前所有路线
    public void clearRoute()
    {
        // Clears routes in the engine only. routeIds, routeInfos and activeRouteId keep their
        // values on the Java side.
        nativeClearRoute(this.naviHandle);
    }
    
    // 切换到回避拥堵路线
    public void switchAvoidJamRoute()
    {
        // Asks the engine to switch to its jam-avoiding route; nothing is updated on the Java side
        // here.
        nativeSwitchAvoidJamRoute(this.naviHandle);
    }
    
    // 切换路线，内部接口
    private void switchRoute(String routeID)
    {
        // Used by startSimulation and startNavigation. The engine answers with onRouteSwitched,
        // which starts whichever mode flag was set before this call.
        nativeSwitchRoute(this.naviHandle, routeID);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 算路结果接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public String getRouteID()
    {
        // Null until a plan has activated a route.
        return this.activeRouteId;
    }
    
    public ArrayList<QHRouteSegment> getRouteSegList()
    {
        // Asks for segments 0, 1, 2 and so on until the engine reports false. A fresh segment
        // object is created per index because each one is kept in the list. With no active route,
        // the list is empty.
        ArrayList<QHRouteSegment> segList = new ArrayList<QHRouteSegment>();
        QHRouteSegment segment;
        
        int seg = 0;
        while (true) {
            segment = new QHRouteSegment();
            
            if (this.getRouteSegment(seg++,segment)) {
                segList.add(segment);
            } else {
                break;
            }
        }
        
        return segList;
    }
    
    // 获取当前路线的红绿灯数量
    public int getTrafficLightNum()
    {
        // Same index walk as getRouteSegList, summing red lights over the active route; 0 when no
        // route is active.
        int num = 0;
        
        QHRouteSegment segment;
        
        int seg = 0;
        while (true) {
            segment = new QHRouteSegment();
            
            if (this.getRouteSegment(seg++,segment)) {
                num += segment.getRedLightNum();
            } else {
                break;
            }
        }
        
        return num;
    }
    
    public int getTrafficLightNum(int idx)
    {
        // Same sum for the route at position idx in routeIds; an out-of-range index gives 0.
        int num = 0;
        
        QHRouteSegment segment;
        int seg = 0;
        
        if (idx >= 0 && idx < this.routeIds.size()) {
            String routeId = this.routeIds.get(idx);
            while (true) {
                segment = new QHRouteSegment();
                
                if (this.getRouteSegment(routeId,seg++,segment)) {
                    num += segment.getRedLightNum();
                } else {
                    break;
                }
            }
        }
        
        return num;
    }
    
    // 获取当前行驶位置前方最近的高速公路出口
    public boolean getNextHighwayExit(int segPos, LatLng loc)
    {
        // Scans forward from segPos for the first segment whose guide type is kGuideIC or
        // kGuideJCT. It writes the last point of that segment's shape into loc and returns true.
        // It returns false if the segments run out first or no route is active.
        int i = segPos;
        boolean found = false;
        
        QHRouteSegment segment = null;
        if (this.activeRouteId != null) {
            while (true) {
                segment = new QHRouteSegment();
                
                if (this.getRouteSegment(i,segment)) {
                    if (segment.getGuideType() == kGuideIC || segment.getGuideType() == kGuideJCT) {
                        break;
                    }
                } else {
                    return found;
                }
                
                i++;
            }

            List<LatLng> list = segment.getShapes();
            // The last shape point marks where that segment ends. LatLng.set takes latitude first,
            // the reverse of the native argument order.
            LatLng latLng = list.get(list.size() - 1);
            loc.set(latLng.latitude, latLng.longitude);
            found = true;
        }
        
        return found;
    }
    
    private boolean getRouteSegment(int idx, QHRouteSegment seg)
    {
        // Without an active route there is nothing to look up, so every segment loop stops at
        // index 0.
        if (this.activeRouteId == null) {
            return false;
        }
        
        return nativeGetNaviSegment(this.naviHandle, this.activeRouteId, idx, seg);
    }
    
    private boolean getRouteSegment(String routeId, int idx, QHRouteSegment seg)
    {
        if (routeId == null) {
            return false;
        }
        
        // Reads a segment of a named route rather than the active one; used for the per-index red
        // light count.
        return nativeGetNaviSegment(this.naviHandle, routeId, idx, seg);
    }
    
    // 获取当前路线各路段的路况
    public QHNaviTrafficStatus[] getTrafficStatus()
    {
        QHNaviTrafficStatus[] statusArr = null;
        
        if (this.activeRouteId == null) {
            return statusArr;
        }
        
        // After fetching, two passes smooth out short unknown pieces under 200 units of length.
        // The forward pass copies the following piece's status and the backward pass copies the
        // preceding one. Example: [A 500, unknown 150, B 300] becomes [A, B, B]; [A 400, unknown
        // 100] becomes [A, A] in the backward pass. Unknown pieces of 200 or longer stay unknown.
        // The returned objects are changed in place.
        statusArr = nativeGetTrafficStatus(this.naviHandle, this.activeRouteId);
        
        // Stops one short of the end, because each step reads the next element.
        for (int i = 0; i + 1 < statusArr.length; i++) {
            if (statusArr[i].getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnknown &&
                statusArr[i].getLength() < 200 && statusArr[i + 1].getTrafficStatus() != QHNaviTrafficStatus.kTrafficStatusUnknown) {
                statusArr[i].setTrafficStatus(statusArr[i + 1].getTrafficStatus());
            }
        }
        
        // Stops at index 1, because each step reads the previous element; this catches unknown
        // pieces at the tail, which the forward pass cannot fill.
        for (int i = statusArr.length - 1; i > 0; i--) {
            if (statusArr[i].getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnknown &&
                statusArr[i].getLength() < 200 && statusArr[i - 1].getTrafficStatus() != QHNaviTrafficStatus.kTrafficStatusUnknown) {
                statusArr[i].setTrafficStatus(statusArr[i - 1].getTrafficStatus());
            }
        }
        
        return statusArr;
    }
    
    // 获取当前路线的路况信息，连续同样状态的路段合并为一个，长度为各路段长度之和
    public List<QHNaviTrafficStatus> getMergedTrafficStatus()
    {
        // Merges neighbouring pieces with equal status into new objects and sums their lengths;
        // the smoothed array itself is not changed. Example: [A 100, A 50, B 30] becomes [A 150, B
        // 30]. With no active route or an empty array, the result is an empty list.
        List<QHNaviTrafficStatus> tfKindList = new ArrayList<QHNaviTrafficStatus>();
        QHNaviTrafficStatus naviTrafficStatus = null;
        QHNaviTrafficStatus[] trafficStatus = getTrafficStatus();
        if (trafficStatus == null) {
            return tfKindList;
        }
        
        for (int i = 0; i < trafficStatus.length; ++i) {
            if (naviTrafficStatus == null) {
                naviTrafficStatus = new QHNaviTrafficStatus();
                
                naviTrafficStatus.setLength(trafficStatus[i].getLength());
                naviTrafficStatus.setTrafficStatus(trafficStatus[i].getTrafficStatus());
                
            } else if (naviTrafficStatus.getTrafficStatus() != trafficStatus[i].getTrafficStatus()){
                tfKindList.add(naviTrafficStatus);
                naviTrafficStatus = new QHNaviTrafficStatus();
                
                naviTrafficStatus.setLength(trafficStatus[i].getLength());
                naviTrafficStatus.setTrafficStatus(trafficStatus[i].getTrafficStatus());
            } else {
                naviTrafficStatus.setLength(naviTrafficStatus.getLength()+
                                            trafficStatus[i].getLength());
            }
            
            // The last run is added only here, since no status change follows it to trigger the
            // add above.
            if (i == trafficStatus.length - 1) {
                tfKindList.add(naviTrafficStatus);
            }
        }
        
        return tfKindList;
    }
    
    @Deprecated
    public boolean isPointOnRoute(double longitude, double latitude)
    {
        // Asks for traffic near the point with size 10 and treats -1 as off the route. With no
        // active route, the answer is false.
        return this.activeRouteId == null ? false : (nativeGetTrafficNearPoint(this.naviHandle, this.activeRouteId, longitude, latitude, 10) == -1 ? false : true);
        
    }
    
    @Deprecated
    public int getDistanceToEnd(double longitude, double latitude)
    {
        // Returns -1 when no route is active; otherwise it returns the engine's distance for the
        // point, queried with size 10.
        return this.activeRouteId == null ? -1 : nativeGetDistanceToEnd(this.naviHandle, this.activeRouteId, longitude, latitude, 10);
    }
    
    @Deprecated
    public LatLng getPointByDistance(int dist)
    {
        LatLng loc = null;
        double[] result = null;
        if (this.activeRouteId != null){
            // The engine returns longitude at index 0 and latitude at index 1. A zero in either is
            // treated as no point, and null is returned.
            result = nativeGetPointByDistance(naviHandle, this.activeRouteId, dist);
            if (result[0] != 0 && result[1] != 0){
                loc = LatLng.make(result[1], result[0]);
            }
        }
        return loc;
    }
    
    @Deprecated
    public int geTrafficStatusNearPoint(double longitude, double latitude, int size)
    {
        // Returns -1 with no active route; otherwise it returns the engine's status code for the
        // area of the given size around the point.
        return this.activeRouteId == null ? -1: nativeGetTrafficNearPoint(this.naviHandle, this.activeRouteId, longitude, latitude, size);
    }

    public QHNaviTrafficStatus[] getTrafficStatus(int idx)
    {
        QHNaviTrafficStatus[] statusArr = null;
        
        // Unlike the no-argument version, this returns the raw array without smoothing. It gives
        // null for an out-of-range index.
        if (idx >= 0 && idx < this.routeIds.size()) {
            String routeId = this.routeIds.get(idx);
            statusArr = nativeGetTrafficStatus(this.naviHandle, routeId);
        }
    
        return statusArr;
    }
    
    public List<QHNaviTrafficStatus> getRestTrafficStatus(int distLeft)
    {
        // Walks the merged pieces from the end backwards and keeps only the last distLeft units of
        // length. Example: [A 300, B 200, C 100] with distLeft 250: C stays 100 (150 left), B is
        // cut to 150 (0 left), A becomes 0. The result is [A 0, B 150, C 100]. With no pieces,
        // null is returned instead of an empty list.
        List<QHNaviTrafficStatus> tfKindList = this.getMergedTrafficStatus();
        if (tfKindList == null || tfKindList.size() == 0) {
            return null;
        }
        
        for (int i = tfKindList.size() - 1; i >= 0; i--) {
            if (distLeft < 0) {
                tfKindList.get(i).setLength(0);
            } else if (distLeft < tfKindList.get(i).getLength()) {
                tfKindList.get(i).setLength(distLeft);
            }
            distLeft -= tfKindList.get(i).getLength();
        }
        
        return tfKindList;
    }
    
    public int getCurrentTrafficStatus(int remainLength,QHNaviTrafficStatus status)
    {
        // Finds the merged piece that contains the point remainLength before the end. It writes
        // that piece's status and the length still left in it into status, and returns the piece's
        // index. Example: [A 300, B 200, C 100] with remainLength 250: C uses 100, leaving 150
        // inside B, so the result is B, 150 and index 1. Returns -1 for a length of 0 or less, a
        // length past the total, or no pieces.
        List<QHNaviTrafficStatus> tfKindList = getMergedTrafficStatus();
        if (tfKindList == null || tfKindList.size() == 0) {
            return -1;
        }
        
        for (int i = tfKindList.size() - 1; i >= 0; --i) {
            if (remainLength <= tfKindList.get(i).getLength() && remainLength > 0) {
                status.setTrafficStatus(tfKindList.get(i).getTrafficStatus());
                status.setLength(remainLength);
                return i;
            } else {
                remainLength -= tfKindList.get(i).getLength();
            }
        }
        
        return -1;
    }
    
    // 获取当前位置到终点的rect
    public QHRouteBound getForwardRouteBound()
    {
        // Returns null with no active route. Otherwise the engine fills the bound; no route id is
        // passed, so the engine chooses which route it measures.
        QHRouteBound rect = null;
        
        if (this.activeRouteId == null) {
            return rect;
        }
        
        rect = new QHRouteBound();
        
        nativeGetForwardRouteBound(this.naviHandle, rect);
        
        return rect;
    }
    
    // 获得所有路线合并的rect
    public QHRouteBound getRouteBound()
    {
        // Unions the bounds of all planned routes, skipping empty ones. Returns null when no route
        // has a non-empty bound.
        QHRouteBound rect = null, rect2;
        
        int n = 0;
        while (n < this.routeIds.size()) {
            rect2 = new QHRouteBound();
            if (this.getRouteBound(n,rect2)) {
                // The first non-empty bound starts the result; later ones are merged into it.
                if (rect != null) {
                    rect.union(rect2);
                } else {
                    rect = rect2;
                }
            }
            
            n++;
        }
        
        return rect;
    }
    
    // 获得指定路线的rect
    public QHRouteBound getRouteBound(int idx)
    {
        // Unlike the no-argument version, this returns an empty bound object, not null, when the
        // index is out of range.
        QHRouteBound rect = new QHRouteBound();
        
        if (idx >= 0 && idx < this.routeIds.size()) {
            String routeId = this.routeIds.get(idx);
            nativeGetRouteBound(this.naviHandle, routeId, rect);
        }
        
        return rect;
    }
    
    private boolean getRouteBound(int idx, QHRouteBound bound)
    {
        // An out-of-range index leaves the fresh bound untouched; the emptiness test then decides
        // whether the caller merges it.
        if (idx >= 0 && idx < this.routeIds.size()) {
            String routeId = this.routeIds.get(idx);
            nativeGetRouteBound(this.naviHandle, routeId, bound);
        }
        
        return !bound.isEmpty();
    }
    
    // 获得当前路线的总距离m
    public int getRouteDistance()
    {
        // Looks up the active id in routeInfos, filled by onRoutePlaned. Returns 0 when no route
        // is active or no entry matches.
        int dist = 0;
        
        if (this.activeRouteId != null) {
            for (int i = 0; i < this.routeInfos.size(); i++) {
                if (this.routeInfos.get(i).getRouteId().equals(this.activeRouteId)) {
                    dist = this.routeInfos.get(i).getTotalDistance();
                    break;
                }

            }
        }
            

        return dist;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 模拟接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void startSimulation()
    {
        // 必须有路线才能模拟
        if (this.activeRouteId != null) {
            // Queued prompts are dropped first so they do not play into the new session. The flag
            // must be set before switchRoute, because onRouteSwitched reads it to start
            // simulation.
            this.discardCurrentVoice();
            
            this.simulating = true;

            this.switchRoute(this.activeRouteId);
        }
    }
    
    public void pauseSimulation()
    {
        // Pause and resume leave the simulating flag set, so guide prompts keep playing between
        // them.
        nativePauseSimulate(this.naviHandle);
    }
    
    public void resumeSimulation()
    {
        nativeResumeSimulate(this.naviHandle);
    }
    
    public void stopSimulation()
    {
        // Clearing the flag makes onPlayAudioStream drop guide-type prompts again unless real
        // navigation is running.
        this.simulating = false;

        nativeStopSimulate(this.naviHandle);
    }
    
    public void setSimulationSpeed(int speed)
    {
        // Sets the simulation speed directly, unlike the deprecated step-up and step-down calls
        // below.
        nativeSetSimuSpeed(this.naviHandle, speed);
    }
    
    @Deprecated
    public void speedUpSimulation()
    {
        nativeSimuSpeedUp(this.naviHandle);
    }
    
    @Deprecated
    public void slowDownSimulation()
    {
        nativeSimuSpeedDown(this.naviHandle);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 探测数据轨迹模拟导航接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Deprecated
    public void trackSimuOpen(String trackFile)
    {
        // Opens a recorded track file in the engine; start, pause and stop below drive its
        // playback.
        nativeTrackOpen(this.naviHandle, trackFile);
    }
    
    @Deprecated
    public void trackSimuClose()
    {
        nativeTrackClose(this.naviHandle);
    }
    
    @Deprecated
    public void trackSimuStart()
    {
        // While set together with transitActive, onMatchChanged feeds the engine's matched
        // positions to transit navigation.
        this.trackSimulating = true;

        nativeTrackStart(this.naviHandle);
    }
    
    @Deprecated
    public void trackSimuStop()
    {
        this.trackSimulating = false;
        
        nativeTrackStop(this.naviHandle);
    }
    
    @Deprecated
    public void trackSimuPause()
    {
        nativeTrackPause(this.naviHandle);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 真实定位导航接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void startNavigation()
    {
        // 必须有路线才能导航
        if (this.activeRouteId != null) {
            // Same order as startSimulation: drop queued voice, set the flag, then switch to the
            // active route so onRouteSwitched starts real navigation.
            this.discardCurrentVoice();
            
            this.navigating = true;

            this.switchRoute(this.activeRouteId);
        }
    }
    
    public void stopNavigation()
    {
        // After stopping, routeIds is restored from savedRouteIds, the ids kept from the last
        // user-type plan. Indexes for activeRoute and the per-route getters then refer to those
        // routes again; routeInfos and activeRouteId are not restored.
        this.navigating = false;
        
        nativeStopNavi(this.naviHandle);
        
        this.routeIds.clear();
        
        this.routeIds.addAll(this.savedRouteIds);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 公交导航接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void startTransitNavigation(QHTransitRoute route)
    {
        // The flag is set before the transit helper starts. While it is set, onMatchChanged stops
        // sending driving locations to naviListener. Traffic and electronic-eye prompts are then
        // switched off.
        this.transitActive = true;
        
        this.transitNavigation.startNavigation(route);
        
        // 公交导航时关闭路况播报
        setTrafficPromptEnable(false);
        
        // 公交导航时关闭电子眼播报
        setEEyePromptEnable(false);
    }
    
    public void stopTransitNavigation()
    {
        // Switches traffic and electronic-eye prompts back on, whatever their settings were before
        // transit navigation started.
        this.transitActive = false;
        
        this.transitNavigation.stopNavigation();
        
        setTrafficPromptEnable(true);
        
        setEEyePromptEnable(true);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 导航设置接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 设置是否自动优化路线
    public void setOptimizeRouteAuto(boolean enable)
    {
        // Forwards the auto-optimise setting; isOptimizeRouteAuto reads it back from the engine
        // rather than from a field.
        nativeSetOptimizeRouteAuto(this.naviHandle, enable);
    }
    
    public boolean isOptimizeRouteAuto()
    {
        return nativeIsOptimizeRouteAuto(this.naviHandle);
    }
    
    public void setGuideImageEnable(boolean enable)
    {
        // Java-only switch checked in onGuideInfoChanged. While it is false, no image resources
        // are requested and the guide info reports no image.
        this.guideImageEnable = enable;
    }
    
    public boolean isGuideImageEnable()
    {
        return this.guideImageEnable;
    }
    
    public void setGuidePromptEnable(boolean enable)
    {
        // Stored for the getter and forwarded, so the engine controls whether guidance prompts are
        // produced.
        this.guidePromptEnable = enable;
        
        nativeSetGuidePromptEnable(this.naviHandle, enable);
    }
    
    public boolean isGuidePromptEnable()
    {
        return this.guidePromptEnable;
    }

    public void setGuidePromptMode(int mode)
    {
        // Not mirrored in a field; getGuidePromptMode asks the engine each time.
        nativeSetGuidePromptMode(this.naviHandle, mode);
    }

    public int getGuidePromptMode()
    {
        return nativeGetGuidePromptMode(this.naviHandle);
    }
    
    public void setEEyePromptEnable(boolean enable)
    {
        // Stored and forwarded. startTransitNavigation and stopTransitNavigation also call this.
        this.eeyePromptEnable = enable;
        
        nativeSetEEyePromptEnable(this.naviHandle, enable);
    }
    
    public boolean isEEyePromptEnable()
    {
        return this.eeyePromptEnable;
    }

    public void setTrafficPromptEnable(boolean enable)
    {
        // Stored and forwarded. startTransitNavigation and stopTransitNavigation also call this.
        this.trafficPromptEnable = enable;
        
        nativeSetTrafficPromptEnable(this.naviHandle, enable);
    }
    
    public boolean isTrafficPromptEnable()
    {
        return this.trafficPromptEnable;
    }
    
    public void setVoicePromptEnable(boolean enable)
    {
        if (this.naviVoice != null) {
            // Affects only the Java voice player; the engine still produces prompts and
            // onPlayAudioStream still runs.
            this.naviVoice.setEnable(enable);
        }
    }
    
    public boolean isVoicePromptEnable()
    {
        // Reports false when there is no voice player.
        return this.naviVoice != null ? this.naviVoice.isEnable() : false;
    }

    @Deprecated
    public void setVoiceVolume(float volume)
    {
        if (this.naviVoice != null) {
            // Passes the volume to the Java voice player only; the engine is not told.
            this.naviVoice.setVolume(volume);
        }
    }

    // 放弃播放当前导航播报
    public void discardCurrentVoice()
    {
        if (this.naviVoice != null) {
            // Used before each simulation or navigation start so an old prompt does not continue
            // into the new session.
            this.naviVoice.discardCurrent();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 获取轨迹点接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public double[] getTrackPoints(String routeID)
    {
        // The result is a flat array of longitude, latitude pairs, as onHistoryRoute reads it.
        return nativeGetTrackPoints(naviHandle,routeID);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 保存探测GPS信息接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Deprecated
    public void setSaveGpsTrackEnable(boolean enable){
        // Passes the GPS track saving switch to the engine; no copy is kept on the Java side.
        nativeSetSaveGpsTrackEnable(naviHandle,enable);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 角色设置接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean setSpeakerRole(int role)
    {
        // The Java voice player is asked first. The engine is told only if the player accepted the
        // role, so the two keep the same role.
        if (this.naviVoice != null && this.naviVoice.setSpeakerRole(role)) {
            return nativeSetSpeakerRole(this.naviHandle, role);
        }
        
        return false;
    }
    
    public boolean addCustomResFile(int role, String strResFile)
    {
        // Same two-step rule as setSpeakerRole: the engine gets the file only after the voice
        // player accepts it.
        if (this.naviVoice != null && this.naviVoice.addCustomResFile(role, strResFile)) {
            return nativeAddCustomRole(this.naviHandle, role, strResFile);
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 兼容应用之前定位接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void updateLocation(int status, Location loc)
    {
        // Unpacks an Android Location, which must be non-null. The altitude is narrowed from
        // double to float.
        this.updateLocation(status, loc.getLongitude(), loc.getLatitude(), loc.getBearing(), loc.getSpeed(),
        		(float)loc.getAltitude(), loc.getAccuracy(), loc.getTime());
    }
    
    @Deprecated
    public void updateLocation(int status, double longitude, double latitude,
            float bearing, float speed, float height, float acc, long time)
    {
        // Each fix goes to the engine and to the transit helper, whether or not transit navigation
        // is active.
        nativeUpdateLocation(this.naviHandle, status, longitude, latitude, bearing, speed, height, acc, time);
        
        this.transitNavigation.onLocationChanged(LatLng.make(latitude, longitude), bearing, speed);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 静态方法，根据导航类型、转向和环岛出口获取转向图标
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static int getTurnIcon(int guideType, int direction, int exit)
    {
        // Works in two steps. The direction picks a base icon, then the guide type may replace it.
        // A roundabout with exit above 0 picks an outlet icon, e.g. kGuideRoundabout with exit 2
        // gives kIconRoundaboutOutlet2 (23). An unknown direction with no overriding guide type
        // gives kIconNone.
        int icon = 0;
        
        switch (direction) {
        case kRightStraight:
            icon = kIconRightStraight;
            break;
        case kRightTurn:
            icon = kIconRightTurn;
            break;
        case kRightForward:
            icon = kIconRightForward;
            break;
        case kLeftStraight:
            icon = kIconLeftStraight;
            break;
        case kLeftTurn:
            icon = kIconLeftTurn;
            break;
        case kStraight:
            icon = kIconStraight;
            break;
        case kLeftForward:
            icon = kIconLeftForward;
            break;
        case kLeftBack:
            icon = kIconLeftBack;
            break;
        case kRightBack:
            icon = kIconRightBack;
            break;
        case kUTurn:
            icon = kIconUTurn;
            break;
        case kDStraight:
            icon = kIconDStraight;
            break;
        case kDLeft:
            icon = kIconDLeft;
            break;
        case kDRight:
            icon = kIconDRight;
            break;
        case kKeepLeft:
            icon = kIconKeepLeft;
            break;
        case kKeepRight:
            icon = kIconKeepRight;
            break;
        default:
            break;
        }
        
        // Runs after the direction switch, so these guide types take precedence over the turn
        // arrow.
        switch (guideType) {
        case kGuideSA:
        case kGuidePA:
            icon = kIconSA;
            break;
        case kGuideFerry:
            icon = kIconFerry;
            break;
        case kGuideDestination:
            icon = kIconDestination;
            break;
        case kGuideWaypoint:
            icon = kIconWaypoint;
            break;
        case kGuideTunnel:
            icon = kIconTunnel;
            break;
        case kGuideToll:
            icon = kIconToll;
            break;
        case kGuideOverpass:
            icon = kIconOverpass;
            break;
        case kGuideUnderpass:
            icon = kIconUnderpass;
            break;
        case kGuideRoundabout:
            if (exit > 0) {
                // Exit 0 or below keeps the direction icon from the first switch.
                icon = kIconRoundaboutOutlet1 + exit - 1;
            }
            break;
        default:
            break;
        }
        
        return icon;
    }

    // 播放指定文本
    public void playText(String strText,boolean isLowPriority){
        // Sends the text to the engine, which decides whether to speak it; the flag marks it as
        // low priority.
        nativePlayText(naviHandle,strText,isLowPriority);
    }
    
    // 获取所有途经点到达的ETA
    public double[] getWayPointsETA()
    {
        // Values come straight from the engine, one per waypoint as the engine reports them.
        return nativeGetWayPointsETA(this.naviHandle);
    }

    // 获取所有途经点到达的距离（米）
    public double[] getWayPointsDistance()
    {
        // Values come straight from the engine, in metres, one per waypoint as the engine reports
        // them.
        return nativeGetWayPointsDistance(this.naviHandle);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 内部方法
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean getJVCRes(String strBkImg ,String strArrowImg)
    {
        // 实景资源有效
        if (this.jvcGuideRes.bkImg.equals(strBkImg) &&
            this.jvcGuideRes.arrowImg.equals(strArrowImg) &&
            !strBkImg.isEmpty()) {

            // True only when the holder already has exactly this pair, stored by onGuideResResult;
            // an empty background never counts as ready.
            return true;
        }
        
        // 需要请求新实景
        if (!strBkImg.isEmpty() && (!strBkImg.equals(this.lastJvcBkImg) || !strArrowImg.equals(this.lastJvcArrowImg))) {
            // A request goes out only for a non-empty background whose pair differs from the last
            // one sent. Repeated guidance updates during loading therefore do not send duplicates.
            this.requestGuideRes(strBkImg, strArrowImg);
            this.lastJvcBkImg = strBkImg;
            this.lastJvcArrowImg = strArrowImg;
        }
        
        // False means not ready yet. The caller then tries signpost images, and the result later
        // arrives in onGuideResResult.
        return false;
    }
    
    private boolean getSignpostRes(String strBkImg ,String strArrowImg)
    {
        // Same caching rule as getJVCRes, but for the signpost holder and its own last-requested
        // pair.
        if (this.signpostGuideRes.bkImg.equals(strBkImg) &&
            this.signpostGuideRes.arrowImg.equals(strArrowImg) &&
            !strBkImg.isEmpty()) {

            return true;
        }
        
        if (!strBkImg.isEmpty() && (!strBkImg.equals(this.lastSignBkImg) || !strArrowImg.equals(this.lastSignArrowImg))) {
            this.requestGuideRes(strBkImg, strArrowImg);
            this.lastSignBkImg = strBkImg;
            this.lastSignArrowImg = strArrowImg;
        }
        
        return false;
    }
    
    private void requestGuideRes(String strBkImg, String strArrowImg)
    {
        // Both image kinds share this request; onGuideResResult tells the results apart by the
        // background name.
        nativeRequestGuideRes(this.naviHandle, strBkImg, strArrowImg);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 回调接口函数，不要直接调用，即native to java callback
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected void onRoutePlaned(long sender, int routeType, int myType, int result, double oriLon, double oriLat, double destLon, double destLat,
            String[] routeIds, int arrPolicy[], int[] arrDist, int[] arrTime, int[] arrTaxiFee, String arrViaName[])
    {
        // On success with at least one id, routeIds and routeInfos are rebuilt as parallel lists,
        // and the listener gets the same infos as an array. On failure or an empty result, the
        // previous routes are kept and the listener gets the error code. The four arrays are read
        // at the same index as routeIds, so they must be at least as long.
        QHRouteInfo[] routeInfoArr = null;
    
        if (result == QHRouteErrorCode.ROUTE_SUCCESS && routeIds.length > 0) {
            this.routeIds.clear();
            this.routeInfos.clear();
            
            routeInfoArr = new QHRouteInfo[routeIds.length];
            for (int i = 0; i < routeIds.length; i++) {
                routeInfoArr[i] = new QHRouteInfo(routeIds[i], arrPolicy[i], arrDist[i], arrTime[i], arrTaxiFee[i], arrViaName[i]);
                this.routeIds.add(routeIds[i]);
                this.routeInfos.add(routeInfoArr[i]);
            }
            
            if (this.routingListener != null) {
                this.routingListener.onRoutePlanSuccess(sender, myType, routeInfoArr);
            }
        } else if (this.routingListener != null) {
            this.routingListener.onRoutePlanFail(myType, result);
        }
        
        // The backup is taken for user-type plans even on failure; in that case it copies the
        // routes that were kept.
        if (myType == QHRouteInfo.kPlanTypeUser) {
            // 备份routeIds
            this.savedRouteIds.clear();
            this.savedRouteIds.addAll(this.routeIds);
        }
        
        // Runs on every result, so route 0 becomes active after success. After a failure, the
        // first earlier route is activated again, or nothing happens if none exists.
        this.activeRoute(0);
    }
    
    protected void onRouteSwitched(String routeID)
    {
        // Simulation wins if both flags are set. A switch reported while neither flag is set
        // starts nothing.
        if (this.simulating) {
            nativeStartSimulate(this.naviHandle);
        } else if (this.navigating) {
            nativeStartNavi(this.naviHandle);
        }
    }
    
    protected void onTrafficUpdated(int firstTime)
    {
        // The firstTime value is not passed on; the listener only learns that traffic changed.
        if (this.routingListener != null) {
            this.routingListener.onTrafficUpdated();
        }
    }
    
    protected void onAvoidJamAuto(int savedTime)
    {
        // Forwards the saved time from an automatic jam-avoiding reroute to naviListener, if one
        // is set.
        if (this.naviListener != null) {
            this.naviListener.onAvoidJamAuto(savedTime);
        }
        
    }
    
    protected void onGuideResResult(String strBkImg, String strArrowImg, String strBkResPath, String strArrowResPath)
    {
        // The JVC request is checked first, so if both last requests share a background name, the
        // JVC holder gets the result. A result matching neither last request is dropped.
        if (this.lastJvcBkImg.equals(strBkImg)) {
            this.jvcGuideRes.bkImg = strBkImg;
            this.jvcGuideRes.arrowImg = strArrowImg;
            this.jvcGuideRes.bkResPath = strBkResPath;
            this.jvcGuideRes.arrowResPath = strArrowResPath;
        } else if (this.lastSignBkImg.equals(strBkImg)) {
            this.signpostGuideRes.bkImg = strBkImg;
            this.signpostGuideRes.arrowImg = strArrowImg;
            this.signpostGuideRes.bkResPath = strBkResPath;
            this.signpostGuideRes.arrowResPath = strArrowResPath;
        }
    }
    
    protected void onMatchChanged(int locStatus, int segPos, double longitude, double latitude, float azimuth, float speed)
    {
        // Driving locations are hidden from naviListener while transit navigation runs. The
        // segment index is always stored for getNextHighwayExit.
        QHNaviLocation naviLoc = new QHNaviLocation(locStatus, segPos, longitude, latitude, azimuth, speed);
        if (this.naviListener != null && !this.transitActive) {
            this.naviListener.onNaviLocationChanged(naviLoc);
        }
        
        // onGuideInfoChanged reads this for the next highway exit. It stays -1 until the first
        // match arrives.
        this.matchedSegment = segPos;
        
        // Transit navigation normally gets locations through updateLocation. During track
        // simulation, the engine's matched positions are fed here instead.
        if (this.trackSimulating && this.transitActive) {
            this.transitNavigation.onLocationChanged(LatLng.make(latitude, longitude), azimuth, speed);
        }
    }
    
    protected void onGuideInfoChanged(int guideType, int direction, int exit, int arrive, int roundaboutExit, int nextRRoundabout, int toNextDist,
            int total, int remainTime, String strCurRoadName, String strNextRoadName, String strCrossName, boolean hasJVC, String strJVCBg, String strJVCArrow,
            String strSignPost, String strSignArrow, String strSignText, int nLaneDirection, int[] arrLaneInfo, int toCameraDist,
            int dirCameraInfo, int speedLimit, int maxroadspeed, double cameraLon, double cameraLat,
            String[] arrOutletName, int[] arrOutletDist, int[] arrOutletType, int toTrafficSignDist,int trafficSignType, double trafficSignLon, double trafficSignLat)
    {
        // Tries the JVC image first and falls back to the signpost image. The paths are taken from
        // whichever holder was tried last, even when the image is not ready.
        boolean jvcStatus = this.isGuideImageEnable() ? this.getJVCRes(strJVCBg, strJVCArrow) : false;
        String jvcBkResPath = this.jvcGuideRes.bkResPath;
        String jvcArrowResPath = this.jvcGuideRes.arrowResPath;
        if (!jvcStatus) {
            jvcStatus = this.isGuideImageEnable() ? this.getSignpostRes(strSignPost, strSignArrow) : false;
            jvcBkResPath = this.signpostGuideRes.bkResPath;
            jvcArrowResPath = this.signpostGuideRes.arrowResPath;
        }
        
        // The engine's own flag has the last word: without hasJVC, no image is reported even if
        // one is cached.
        if (jvcStatus && !hasJVC) {
            jvcStatus = false;
        }

        LatLng nextHExitLoc = null;
        LatLng loc = new LatLng(0, 0);
        // A fresh point is filled by the search and passed on only when an exit was found;
        // otherwise the guide info gets null.
        if (this.getNextHighwayExit(this.matchedSegment, loc)) {
            nextHExitLoc = loc;
        }

        QHGuideInfo guideInfo = new QHGuideInfo(guideType, direction, exit, arrive, roundaboutExit, nextRRoundabout,
                toNextDist, total, remainTime, strCurRoadName, strNextRoadName, strCrossName, strSignText,
                jvcStatus, jvcBkResPath, jvcArrowResPath, arrLaneInfo, nLaneDirection,
                toCameraDist, dirCameraInfo, speedLimit, maxroadspeed, cameraLon, cameraLat, nextHExitLoc,
                arrOutletName, arrOutletDist, arrOutletType,
                toTrafficSignDist, trafficSignType, trafficSignLon, trafficSignLat);

        if (this.naviListener != null) {
            this.naviListener.onGuideInfoChanged(guideInfo);
        }
    }
    
    protected void onYawed()
    {
        if (this.naviListener != null) {
            this.naviListener.onYawed();
        }
    }
    
    protected void onTarget(float angle)
    {
        if (this.naviListener != null) {
            this.naviListener.onArrivedDest(angle);
        }
    }
    
    protected void onWayPoint(int idx)
    {
        // Marks the waypoint as passed in the engine before notifying the listener, so the
        // listener's calls see the updated state.
        nativeSetPassedWayPoint(this.naviHandle, idx);
        
        if (this.naviListener != null) {
            this.naviListener.onWayPoint(idx);
        }
    }
    
    protected void onHistoryRoute(double startLon, double startLat, double destLon, double destLat, String routeId, int totaldist,
        int totaltime, double maxspeed, double avgspeed)
    {
        // The route is built and its polyline fetched even when no listener is set. An odd
        // trailing element in the track array is ignored, because the loop runs for length / 2
        // points.
        QHistoryRoute route = new QHistoryRoute();
        
        route.startLon = startLon;
        route.startLat = startLat;
        route.destLon = destLon;
        route.destLat = destLat;
        route.routeId = routeId;
        route.totalDist = totaldist;
        route.totalTime = totaltime;
        route.maxSpeed = (float)maxspeed;
        route.avgSpeed = (float)avgspeed;
        
        double[] plpolyline = this.getTrackPoints(routeId);
        if (plpolyline != null) {
            for (int i = 0; i < plpolyline.length / 2; i++) {
                // 数组中每两个元素为一个点，依次为经度、纬度
                route.polyline.add(LatLng.make(plpolyline[i*2+1], plpolyline[i*2]));
            }
        }
        
        if (this.historyRouteListener != null) {
            this.historyRouteListener.onHistoryRoute(route);
        }
    }
    
    protected void onNoRouteWarnInfo(
            int currentCameraDistance, int currentCameraType, int currentCameraSpeedLimit,
            double currentCameraLon, double currentCameraLat,
            int nextCameraDistance, int nextCameraType, int nextCameraSpeedLimit,
            double nextCameraLon, double nextCameraLat)
    {
        // Both sign records are built only when a listener is set, and are delivered together.
        if (this.noRouteListener != null) {
            QHSignInfo currentSignInfo = new QHSignInfo(currentCameraDistance, currentCameraType, currentCameraSpeedLimit, currentCameraLon, currentCameraLat);
            QHSignInfo nextSignInfo = new QHSignInfo(nextCameraDistance, nextCameraType, nextCameraSpeedLimit, nextCameraLon, nextCameraLat);
            this.noRouteListener.onNoRouteWarnInfo(currentSignInfo, nextSignInfo);
        }
    }
    
    protected void onNoRouteTrafficInfo(int[] arrDistanceToStart, int[] arrLength, int[] arrStatus,
                               int[] arrJamLength, int[] arrJamSpeed,
                               int[] arrRemainTime, double[] arrLongitude, double[] arrLatitude,
                               String[] arrRoadName, String[] arrRoadBeginName, String[] arrRoadEndName)
    {
        // The arrays are parallel by index. Only the first instruction gets the coordinate arrays,
        // and later ones get null. An empty input sends null to the listener.
        if (this.noRouteListener != null) {
            QHTrafficInstruction[] trafficArr;
            
            if (arrDistanceToStart.length > 0) {
                trafficArr = new QHTrafficInstruction[arrDistanceToStart.length];
                
                for (int i = 0; i < arrDistanceToStart.length; i++) {
                    if (i == 0) {
                        trafficArr[i] = new QHTrafficInstruction(arrDistanceToStart[i], arrLength[i], arrStatus[i], arrJamLength[i], arrJamSpeed[i], arrRemainTime[i],
                                                                 arrRoadName[i], arrRoadBeginName[i], arrRoadEndName[i], arrLongitude, arrLatitude, 0.0, 0.0);
                    } else {
                        trafficArr[i] = new QHTrafficInstruction(arrDistanceToStart[i], arrLength[i], arrStatus[i], arrJamLength[i], arrJamSpeed[i], arrRemainTime[i],
                                                                 arrRoadName[i], arrRoadBeginName[i], arrRoadEndName[i], null, null, 0.0, 0.0);
                        
                    }
                }
            } else {
                trafficArr = null;
            }
            
            if (trafficArr != null) {
                // A non-empty list whose first road name is empty is not delivered at all, not
                // even as null.
                if (!trafficArr[0].roadName.isEmpty()) {
                    this.noRouteListener.onNoRouteTrafficInfo(trafficArr);
                }
            } else {
                this.noRouteListener.onNoRouteTrafficInfo(null);
            }
        }
    }
    
    protected void onNoRouteTrafficInfos(QHTrafficInstruction[] trafficInfo)
    {
        if (this.noRouteListener != null) {
            // Same contract as the array form: an empty array reaches the listener as null.
            if (trafficInfo.length > 0) {
                this.noRouteListener.onNoRouteTrafficInfo(trafficInfo);
            } else {
                this.noRouteListener.onNoRouteTrafficInfo(null);
            }
        }
    }
    
    protected void onNoRouteTrafficInvalid()
    {
        // Tells the listener the traffic data no longer applies, using the same null signal as an
        // empty result.
        if (this.noRouteListener != null) {
            this.noRouteListener.onNoRouteTrafficInfo(null);
        }
    }

    protected int toLoadTtsResource(int in_nUrsBufReady, String in_strUrl, int in_nOffset, int nExpBufLen, byte[] out_ucBuffer)
    {
        // The buffer-ready flag is not used. Url, offset, expected length and output buffer go to
        // NaviResLoader, and its return value goes back to the engine.
        return NaviResLoader.Load(in_strUrl, in_nOffset, nExpBufLen, out_ucBuffer);
    }

    protected int toGetDuration(String in_strText)
    {
        // 0 when there is no voice player to measure the text.
        return this.naviVoice != null ? this.naviVoice.getDuration(in_strText) : 0;
    }

    protected int onPlayAudioStream(String in_strText, int in_nType, int in_nTextDuration, byte[] in_pucBuffer)
    {
        if (QHAppFactory.debug) {
            // Reads the buffer length, so in debug builds the engine must pass a non-null buffer.
            Log.d("QHNavi", "========== text to play:" + in_strText + ",audio size:" + in_pucBuffer.length);
        }
        // The listener decides whether a prompt plays, and with no listener every prompt plays.
        // Guide-type prompts are then dropped outside simulation and navigation. The result is 0
        // when not played, -1 with no voice player, and otherwise playAudio's own result.
        boolean bPrior = false;
        if (this.naviListener != null) {
            bPrior = this.naviListener.onPlayText(in_strText, in_nType, in_nTextDuration);
        } else {
            bPrior = true;
        }

        if (!(this.simulating || this.navigating) && in_nType == QHNavi.kVoiceTypeGuide) // 未模拟或导航时不播报引导信息
            bPrior = false;
        return bPrior ? (this.naviVoice != null ? this.naviVoice.playAudio(in_strText, in_pucBuffer) : -1) : 0;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// native private 方法，不要直接调用
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static native long nativeCreateInstance(long appFactory, QHNavi naviJni);

    /**
     * Static like the create call, and takes the factory as well as the handle.
     */
    private static native void nativeReleaseInstance(long appFactory, long naviObj);

    private native void nativeSetOrigin(long naviObj, double longitude, double latitude, boolean isNaviLoc, int azimuth, int scene);

    private native void nativeSetDestination(long naviObj, double longitude, double latitude, boolean isMarker);

    private native void nativeAddWayPoint(long naviObj, double longitude, double latitude);
    
    private native void nativeClearWayPoints(long naviObj);
    
    private native void nativeSetPassedWayPoint(long naviObj, int idx);

    private native void nativeSetMove(long naviObj, int travelMode);

    private native void nativeSetAvoidJam(long naviObj, boolean isAvoidJam);

    private native void nativeSetAvoidHighway(long naviObj, boolean isAvoidHighway);

    private native void nativeSetAvoidFee(long naviObj, boolean isAvoidFee);

    private native void nativeSetPolicy(long naviObj, int policy);
    
    private native void nativeSetRouteNum(long naviObj, int num);
    
    private native void nativePlanRoute(long naviObj);
    
    private native void nativePlanRouteWithoutShape(long naviObj);
    
    private native void nativePlanRouteWithoutDetail(long naviObj);
    
    private native boolean nativeCancelPlan(long naviObj);

    private native void nativeActiveRoute(long naviObj, String routeID);
    
    private native void nativeClearRoute(long naviObj);
    
    /**
     * Fills the passed segment and returns false past the last index, which ends the segment loops
     * above.
     */
    private native boolean nativeGetNaviSegment(long naviObj, String routeID, int segIndex, QHRouteSegment naviSeg);
    
    private native QHNaviTrafficStatus[] nativeGetTrafficStatus(long naviObj, String routeID);
    
    private native void nativeGetForwardRouteBound(long naviObj, QHRouteBound rect);
    
    private native void nativeGetRouteBound(long naviObj, String routeID, QHRouteBound rect);
    
    private native int nativeGetDistanceToEnd(long naviObj, String routeID, double longitude, double latitude ,int size);
    
    /**
     * Returns longitude at index 0 and latitude at index 1, as read by getPointByDistance.
     */
    private native double[] nativeGetPointByDistance(long naviObj, String routeID, int meter);
    
    private native int nativeGetTrafficNearPoint(long naviObj, String routeID, double longitude, double latitude ,int size);
    
    private native void nativeSetOptimizeRouteAuto(long naviObj, boolean bEnable);

    private native boolean nativeIsOptimizeRouteAuto(long naviObj);
    
    private native void nativeSwitchRoute(long naviObj, String routeID);
    
    private native void nativeSwitchAvoidJamRoute(long naviObj);
    
    private native void nativeStartSimulate(long naviObj);
    
    private native void nativePauseSimulate(long naviObj);
    
    private native void nativeResumeSimulate(long naviObj);
    
    private native void nativeStopSimulate(long naviObj);
    
    private native void nativeSetSimuSpeed(long naviObj, int speed);
    
    private native void nativeSimuSpeedUp(long naviObj);

    private native void nativeSimuSpeedDown(long naviObj);

    private native void nativeTrackOpen(long naviObj, String strTrackFile);
    
    private native void nativeTrackClose(long naviObj);
    
    private native void nativeTrackStart(long naviObj);
    
    private native void nativeTrackPause(long naviObj);
    
    private native void nativeTrackStop(long naviObj);
    
    private native void nativeStartNavi(long naviObj);
    
    private native void nativeStopNavi(long naviObj);
    
    private native void nativeSetGuidePromptEnable(long naviObj, boolean bEnable);

	// 0未知 1简要播报 2详细播报
    private native void nativeSetGuidePromptMode(long naviObj, int mode);
    
    private native int nativeGetGuidePromptMode(long naviObj);

    private native void nativeSetEEyePromptEnable(long naviObj, boolean bEnable);

    private native void nativeSetTrafficPromptEnable(long naviObj, boolean bEnable);
    
    private native void nativeUpdateLocation(long naviObj, int status, double longitude, double latitude, float direction, float speed, float height, float acc, long time);
    
    private native void nativeRequestGuideRes(long naviObj, String strBkImg, String strArrowImg);
    
    private native boolean nativeSetSpeakerRole(long naviObj, int role);
    
    private native boolean nativeAddCustomRole(long naviObj, int role, String resFile);

    private native double[] nativeGetWayPointsETA(long naviObj);
    
    private native double[] nativeGetWayPointsDistance(long naviObj);
    
    private native void nativePlanRouteWithHistory(long naviObj, double startLon, double startLat,
            double destLon, double destLat, String routeId);
    
    /**
     * Returns a flat array of longitude, latitude pairs, or null, which onHistoryRoute checks for.
     */
    private native double[] nativeGetTrackPoints(long naviObj,String routeID);

    private native void nativePlayText(long naviObj, String strText,boolean isLowPriority);
    
    private native void nativeSetSaveGpsTrackEnable(long naviObj, boolean bEnable);
    
    private native void nativeSwitchService(long naviObj,boolean bOfficialService);
    
}

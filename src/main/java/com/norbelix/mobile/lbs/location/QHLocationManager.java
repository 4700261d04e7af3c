/*
 * Serves as a reference-counted singleton that runs location requests and an optional activity,
 * place and step recognition controller. makeInstance builds the manager on the application
 * context, which starts a "location" HandlerThread and creates hotspot and offline providers, and
 * it counts each caller; destroy tears everything down only on the last release. Periodic requests
 * are kept as one LocationTask per listener so that removeUpdates, resetGpsOption and destroy can
 * find and close them, while once-only requests are started without being stored. requestSRUpdates
 * creates or reconfigures an SRController from a QHSRClientOption and can replay tab-separated
 * simulation lines through playSimulationStep on the main looper.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.qihoo.srautosdk.QSRAutoHistory;
import com.norbelix.mobile.lbs.location.cell.DeviceIdUtils;
import com.norbelix.mobile.lbs.location.cell.HotspotLocator;
import com.norbelix.mobile.lbs.location.cell.LocationParams;
import com.norbelix.mobile.lbs.location.cell.Logger;
import com.norbelix.mobile.lbs.location.offline.LocationProvider;
import com.norbelix.mobile.lbs.location.offline.OfflineLocator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QHLocationManager
{
    /**
     * Guarded by the class lock in makeInstance and destroy; it is cleared once the last reference
     * is released, so the next makeInstance builds a fresh manager.
     */
    private static QHLocationManager instance = null;
    static QHLocation sharedLocation;
    /**
     * Shared credential holder: the constructor and every init overload go through it, and
     * requestSRUpdates copies its key and secret into a new controller.
     */
    public static LocationSdk instanceSign = new LocationSdk();

    HotspotLocator hotspotManager = null;
    final Context context;

    /**
     * Filled by requestSRUpdates by splitting the simulation data on "\r\n"; simulateIndex points
     * at the next line to play.
     */
    private String[] simulateLines;

    HandlerThread handlerThread;
    /**
     * Written only through setLocationAndTracker and read back by getLocation and
     * getLocationTracker.
     */
    private QHLocation location;
    private LocationParams locationTracker;
    /**
     * Created lazily by getHandler on the looper of handlerThread.
     */
    private Handler handler;
    LocationManager systemLocationManager;
    LocationProvider locationProvider;

    /**
     * Incremented by makeInstance and decremented by destroy, both under the class lock; teardown
     * runs when it drops to zero or below.
     */
    private int refCount = 0;

    /**
     * Maps each IQHLocationListener to its periodic LocationTask; the raw map needs casts wherever
     * tasks are read.
     */
    private Map listeners = new HashMap();

    /**
     * Keeps hotspot start and provider init to a single run per manager.
     */
    private boolean sourcesStarted = false;

    //==========for sr auto =============
    QHSRClientOption srOption;
    private SRController srController;
    /**
     * Cached recognition state where "" or 0 means unknown; refreshSRCurrentState queries only in
     * that case, and removeSRUpdates or a disabled feature resets it.
     */
    String currentActivity = "";
    String currentPlaceType = "";
    long latestSteps = 0;
    IQHSRListener srListener = null;
    IQHSRActivityListener activityListener = null;
    IQHSRUserPlaceListener userPlaceListener = null;
    IQHSRUserStepsListener userStepsListener = null;
    IQHSRFavoritePlaceListener favoritePlaceListener = null;
    IQHSRUseProfileListener userProfileListener = null;

    /**
     * Stays -1 until requestSRUpdates starts a playback at 0.
     */
    private int simulateIndex = -1;
    private Handler simulateHandler = null;
    /**
     * Set when an option asks for simulation, so playback restarts after the controller has been
     * configured in the same call.
     */
    private boolean simulatePending = false;


    /**
     * Static, so it is shared by every manager and outlives destroy.
     */
    private static QHLocation lastKnownLocation;

    /**
     * Returns 0 for null, empty or non-numeric text, e.g. "12" gives 12 and "x" gives 0; a
     * malformed action field therefore plays as action 0.
     */
    private static int parseIntSafe(final String CellStatus) {
        int status = 0;
        try {
            if (!TextUtils.isEmpty(CellStatus))
                status = Integer.parseInt(CellStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    static void setLastKnownLocation(QHLocation location) {
        lastKnownLocation = location;
    }

    /**
     * Reached only from makeInstance with the application context; credentials start as all nulls,
     * and the handler thread is started here so getHandler has a looper, while sources start later
     * in startSourcesOnce.
     */
    private QHLocationManager(Context context)
    {
        this.context = context;
        instanceSign.initWithCredentials(context, null, null, null);

        Logger.checkDebugFile();
        Logger.debug("new LocationManager: version=" + getVersion());

        hotspotManager = new HotspotLocator(this.context);

        handlerThread = new HandlerThread("location");
        handlerThread.start();
        systemLocationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        locationProvider = new OfflineLocator(context);
        Logger.debug("location inited");
    }

    public static String getVersion() {
        return "4.1.0";
    }

    /**
     * Stops the service, then unregisters receivers, then drops the reference; with no controller
     * it does nothing, so repeated calls are harmless.
     */
    private void releaseSRController() {
        if (srController != null) {
            srController.stopSdkService();
            srController.unregisterReceivers();
            srController = null;
        }
    }

    /**
     * Unlike the other overloads this one reports no result.
     */
    public static void init(Context context, String key, String secret) {
        instanceSign.init(context, key, secret);
    }

    public static boolean init(Context context) {
        return instanceSign.initWithCredentials(context, null, null, null);
    }

    public static boolean init(Context context, String key) {
        return instanceSign.initWithCredentials(context, key, null, null);
    }

    public static boolean init(Context context, String key, String secret, String extra) {
        return instanceSign.initWithCredentials(context, key, secret, extra);
    }

    /**
     * A null or empty quickAppKey returns false without touching instanceSign; otherwise the
     * override is set before initializing with the key.
     */
    public static boolean initQuickApp(Context context, String key, String quickAppKey) {
        if (quickAppKey != null && quickAppKey.length() != 0) {
            instanceSign.packageOverride = quickAppKey;
            return instanceSign.initWithCredentials(context, key, null, null);
        } else {
            return false;
        }
    }

    /**
     * Each call consumes one line with tab-separated fields: action, status, type, delay in
     * seconds, address. For example "0\t\t3\t5\tX" plays activity type 3 with address X, then
     * posts the next step after 5000 ms. Lines with fewer than five fields, or reaching the end of
     * simulateLines, schedule nothing, so playback ends there.
     */
    final void playSimulationStep() {
        try {
            // Turning simulation off clears pending callbacks, which stops playback.
            if (!srOption.isSRSimulate()) {
                if (simulateHandler != null)
                    simulateHandler.removeCallbacksAndMessages(null);
            } else if (simulateIndex < simulateLines.length) {
                String[] fields = simulateLines[simulateIndex++].split("\t");
                if (fields.length >= 5) {
                    int action = parseIntSafe(fields[0]);
                    // Seconds become milliseconds; a non-numeric delay gives 0, so the next step
                    // is posted without delay.
                    int duration = parseIntSafe(fields[3]) * 1000;
                    switch (action) {
                        case 0: {
                            if (srOption.isSRActivity()) {
                                // Action 0 builds a QMotionActivity at a fixed location with the
                                // fixed value 95 and delivers it to both srListener and
                                // activityListener, but only when activity recognition is enabled.
                                Location loc = new Location("");
                                loc.setLongitude(116.490821);
                                loc.setLatitude(39.983215);
                                int type = parseIntSafe(fields[2]);
                                long time = System.currentTimeMillis();
                                QMotionActivity activity = new QMotionActivity(type, 95, time, loc);
                                activity.setAddress(fields[4]);
                                Intent i = new Intent();
                                i.setPackage(context.getPackageName());
                                i.setAction("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE");
                                i.putExtra("com.qihoo.srautosdk.activity_state", activity);
                                if (srListener != null)
                                    srListener.onReceiveActivity(activity);
                                if (activityListener != null)
                                    activityListener.onReceive(activity);
                            }
                            break;
                        }
                        case 1: {
                            if (srOption.isSRPlaces()) {
                                Location loc = new Location("");
                                loc.setLongitude(116.490821);
                                loc.setLatitude(39.983215);
                                // Action 1 also carries a status taken from the second field
                                // before the place goes to srListener and userPlaceListener.
                                int status = parseIntSafe(fields[1]);
                                int type = parseIntSafe(fields[2]);
                                long time = System.currentTimeMillis();
                                QUserPlace place = new QUserPlace(type, 95, time, loc);
                                place.setAddress(fields[4]);
                                place.setStatus(status);
                                Intent i = new Intent();
                                i.setPackage(context.getPackageName());
                                i.setAction("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE");
                                i.putExtra("com.qihoo.srautosdk.user_place", place);
                                if (srListener != null)
                                    srListener.onReceiveUserPlace(place);
                                if (userPlaceListener != null)
                                    userPlaceListener.onReceive(place);
                            }
                            break;
                        }
                    }

                    // A new main-looper handler replaces the previous reference on every step, and
                    // actions other than 0 or 1 still schedule the next one.
                    simulateHandler = new Handler(Looper.getMainLooper());
                    simulateHandler.postDelayed(new ManagerRefreshTask(this), duration);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void acquireRef() {
        // Called only while holding the class lock, which also guards the decrement in destroy.
        refCount++;
    }

    public static QHLocationManager makeInstance(final Context context) {
        // An existing instance only gets its count raised and the given context is ignored; with
        // no instance, a null context returns null, and a failing constructor is printed and
        // leaves instance null, so null is returned.
        synchronized (QHLocationManager.class) {
            if (instance != null) {
                instance.acquireRef();
            } else if (context == null) {
                return null;
            } else {
                try {
                    instance = new QHLocationManager(context.getApplicationContext());
                    // Acquire first ref
                    instance.acquireRef();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return instance;
        }
    }

    public static void setDebug(boolean isDebug) {
        Logger.setDebugEnabled(isDebug);
    }

    public static void setOAID(String oaid) {
        DeviceIdUtils.setOaid(oaid);
    }

    public static void setURI_Authority(String authority) {
        try {
            if (authority != null) {
                LocationRequester.host = authority;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setURI_Path(String requestPath) {
        try {
            if (requestPath != null) {
                LocationRequester.path = requestPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setURI_Scheme(String scheme) {
        try {
            // Accepted only when it equals http or https ignoring case, and stored with its
            // original case, e.g. "HTTPS" stays "HTTPS".
            if (scheme != null && ("http".equals(scheme.toLowerCase()) || "https".equals(scheme.toLowerCase())))
                LocationRequester.scheme = scheme;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final QHSRClientOption getSRClientOption() {
        return this.srOption;
    }

    final void setLocationAndTracker(QHLocation location, LocationParams tracker) {
        this.location = location;
        this.locationTracker = tracker;
    }

    public void addOftenLoc(double lat, double lon, String key, boolean isHome)
    {
        // isHome selects the label "home", otherwise "company".
        LocationRequester.cacheParams(lat,lon,key,isHome ? "home" : "company");
    }

    protected final String getCurrentActivity() {
        return currentActivity;
    }

    protected final String getCurrentPlaceType() {
        return currentPlaceType;
    }

    protected final long getLatestSteps() {
        return latestSteps;
    }

    /**
     * 停止并销毁当前定位对象。
     */
    public synchronized void destroy()
    {
        // The decrement and the instance reset share the class lock with makeInstance, so a
        // concurrent makeInstance either bumps the old count first or sees null and builds a new
        // manager.
        final boolean last;
        synchronized (QHLocationManager.class) {
            refCount--;
            last = refCount <= 0;
            if (last && this == instance) {
                instance = null;
            }
        }
        if (last) {
            try {
                // Each task is closed in its own try, so one failing close does not stop the rest.
                for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                    try {
                        ((LocationTask) entry.getValue()).close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                listeners.clear();
                // Order is tasks, hotspot, handler thread, then offline provider.
                if (hotspotManager != null) {
                    hotspotManager.stop();
                }
                if (handlerThread != null) {
                    handlerThread.quit();
                }
                this.locationProvider.release();
                Logger.debug("QHLocationManager did destoryed");

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs even if the teardown above throws, so the recognition controller is always
                // released on the last destroy.
                try {
                    releaseSRController();
                    srCallback = null;

                    synchronized (QHLocationManager.class) {
                        if (this == instance) {
                            instance = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks the service for the place type only while it is unknown, and loads steps only while the
     * cache is 0; failures are printed, not thrown.
     */
    protected final synchronized void refreshSRCurrentState() {
        try {
            if (srOption != null && srOption.isSRPlaces() && TextUtils.isEmpty(currentPlaceType))
                queryCurrentPlaceType();
            if (srOption != null && srOption.isSRSteps() && latestSteps == 0) {
                latestSteps = getLatestStepsnum();
            }
        } catch (Exception e) {
            System.out.println("querySRCurrentState: " + e.toString());
        }
    }

    /**
     * Not synchronized; the flag alone prevents a second start.
     */
    final void startSourcesOnce(){
        if (!sourcesStarted) {
            hotspotManager.start();
            locationProvider.init();

            sourcesStarted = true;
        }
    }

    final QHLocation getLocation() {
        return location;
    }

    /**
     	* 获取指定某天的计步
     	*/
    public synchronized long getChooseDayStepsnum( long time){
        // Returns 0 when no controller exists.
        return this.srController != null ? this.srController.sdk.getStepsNum(time) : 0;
    }

    /**
     * 获取Location Manager的context对象。
     */
    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        // getLooper waits until handlerThread has a looper, so the first call may block briefly.
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    public HotspotLocator getHotspotManager() {
        return hotspotManager;
    }

    public QHLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     	* 实时获取当前最新的活动状态
     	*/
    public synchronized String getLatestActivity() {
        // Returns "" when no controller exists.
        return (this.srController != null ? QSRAutoHistory.getInstance(this.srController.context).getLastActivity().getActivityName() : "");
    }

    /**
     	* 实时获取当前最新的地点类型
     	* @return	单个有效地点类型，没有就返回空串: “”
     	*/
    public synchronized String getLatestPlace() {
        return (this.srController != null ? QUserPlace.getPlaceTypeName(QSRAutoHistory.getInstance(this.srController.context).getLastPlace().getType()) : "");
    }

    /**
     	* 获取当前的步数。没有识别服务时返回 0。
     	*/
    public synchronized long getLatestStepsnum() {
        return (this.srController != null ? this.srController.sdk.getStepsNum(System.currentTimeMillis()) : 0);
    }

    /**
     	 * 获取指定时间段内的栈顶包名列表
     	 */
    public synchronized Map getSRStackTopPackageNameList(long fromMillis,	long toMillis) {
        // Uses the controller's own context, while the overload below lets the caller supply one;
        // both return null without a controller.
        return (this.srController != null ? this.srController.sdk.getStackTopPackageNames(fromMillis, toMillis, this.srController.context) : null);
    }

    /**
     	 * 获取指定时间段内的栈顶包名列表
     	 */
    public synchronized Map getSRStackTopPackageNameList(long fromMillis,	long toMillis, Context context){
        return (this.srController != null ? this.srController.sdk.getStackTopPackageNames(fromMillis, toMillis, context) : null);
    }

    final LocationParams getLocationTracker() {
        return locationTracker;
    }

    /**
     	 * 主动查询当前的地点类型
     	 */
    public synchronized void queryCurrentPlaceType()
    {
        // Sends an explicit service intent to QSRAutoService in the controller's package; without
        // a controller, i.e. before requestSRUpdates enabled a feature, it does nothing.
        if (this.srController != null) {
            SRController controller = this.srController;
            Intent intent = new Intent();
            intent.setAction("com.qihoo.srautosdk.intent.QUERY_CURRENT_PLACE_TYPE");
            intent.setClassName(controller.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
            controller.context.startService(intent);
        }
    }

    /**
     	 * 主动查询当前的常去地
     	 */
    public synchronized void queryFavoritePlaces()
    {
        if (this.srController != null) {
            SRController controller = this.srController;
            Intent intent = new Intent();
            intent.setAction("com.qihoo.srautosdk.intent.QUERY_FAVORITE_PLACE");
            intent.setClassName(controller.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
            controller.context.startService(intent);
        }
    }

    /**
     	 * 查询用户画像
     	 */
    public synchronized void queryUserProfile()
    {
        if (this.srController != null) {
            SRController controller = this.srController;
            Intent intent = new Intent();
            intent.setAction("com.qihoo.srautosdk.intent.QUERY_USER_PROFILE");
            intent.setClassName(controller.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
            controller.context.startService(intent);
        }
    }

    /**
     	 * 结束用户的所有请求
     	 * @see #requestSRUpdates(QHSRClientOption)
     	 */
    public synchronized void removeSRUpdates()
    {
        // Clearing the cache here makes a later refreshSRCurrentState query again.
        try {
            releaseSRController();

            srOption = null;
            currentActivity = "";
            currentPlaceType = "";
            latestSteps = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束用户的所有定位请求
     * @see #requestLocationUpdates(QHLocationClientOption, IQHLocationListener, Looper)
     * @param listener 用于接收定位结果的回调接口
     */
    public synchronized void removeUpdates(IQHLocationListener listener)
    {
        // Only periodic tasks are in the map, so a once-only request cannot be stopped here.
        try {
            LocationTask task = (LocationTask) listeners.remove(listener);
            if (task != null) {
                task.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发起用户请求。
     * @see #removeUpdates(IQHLocationListener)
     * @param option 包含用户的请求条件的请求参数对象
     * @param listener 用于接收定位结果的回调接口
     */
    public synchronized void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener, Looper looper)
    {
        // Without an interval the request is handed to requestOnceLocation; otherwise any existing
        // task for the same listener is closed first, keeping at most one periodic task per
        // listener.
        if (option == null || listener == null) {
            throw new NullPointerException("option=" +option+",listener="+listener);
        }
        if (!option.hasInterval()) {
            requestOnceLocation(option, listener, looper);
        }
        else {
            try {
                if (listeners.containsKey(listener)) {
                    removeUpdates(listener);
                }
                LocationTask task = new LocationTask(listener, option, this, looper);
                task.onceMode = false;
                listeners.put(listener, task);
                task.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     	* 发起单次定位请求。
     	* @param option 包含用户的请求条件的请求参数对象
     	* @param listener 用于接收定位结果的回调接口
     	* @see #removeUpdates(IQHLocationListener)
     	*/
    public void requestOnceLocation(QHLocationClientOption option, IQHLocationListener listener, Looper looper)
    {
        // Not synchronized and never stored, so neither removeUpdates nor destroy can cancel this
        // task.
        if (option == null || listener == null) {
            throw new NullPointerException("option=" +option+",listener="+listener);
        }

        try {
            LocationTask task = new LocationTask(listener, option, this, looper);
            task.onceMode = true;
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起用户请求。
     * @see #removeSRUpdates()
     * @param srOption 包含用户的请求条件的请求参数对象
     */
    public synchronized void requestSRUpdates(QHSRClientOption srOption) {
        // A null option is ignored. With a controller, the fields are rewritten in place; alarm
        // stays on only while at least one of activity, places or steps is enabled, and receivers
        // are registered or unregistered on the same test. Without a controller, one is created
        // only if at least one feature is enabled.
        if (srOption != null) {
            try {
                if (srOption.isSRSimulate())
                    simulatePending = true;
                this.srOption = srOption;
                if (this.srController != null) {
                    if (!this.srOption.isSRActivity())
                        this.currentActivity = "";
                    if (!this.srOption.isSRPlaces())
                        this.currentPlaceType = "";
                    if (!this.srOption.isSRSteps())
                        this.latestSteps = 0;
                    this.srController.isDebug = this.srOption.isSRDebug();
                    this.srController.isForeground = this.srOption.isSRForeground();
                    if (this.srOption.isSRActivity() || this.srOption.isSRPlaces() || this.srOption.isSRSteps())
                        this.srController.isAlarm = this.srOption.isSRAlarm();
                    else
                        this.srController.isAlarm = false;
                    this.srController.needPlace = this.srOption.isSRPlaces();
                    this.srController.needSteps = this.srOption.isSRSteps();
                    this.srController.extras = this.srOption.getSRExtras();
                    if (this.srOption.isSRActivity() || this.srOption.isSRPlaces() || this.srOption.isSRSteps())
                        this.srController.registerReceivers();
                    else
                        this.srController.unregisterReceivers();
                } else if (this.srOption.isSRActivity() || this.srOption.isSRPlaces() || this.srOption.isSRSteps()) {
                    this.srController = new SRController(this.getContext());

                    String apiKey = instanceSign.getApiKey();
                    String apiSecret = instanceSign.getAppSecret();
                    this.srController.apiKey = apiKey;
                    this.srController.apiSecret = apiSecret;
                    this.srController.isDebug = this.srOption.isSRDebug();
                    this.srController.isForeground = this.srOption.isSRForeground();
                    this.srController.isAlarm = this.srOption.isSRAlarm();
                    this.srController.needPlace = this.srOption.isSRPlaces();
                    this.srController.needSteps = this.srOption.isSRSteps();
                    this.srController.extras = this.srOption.getSRExtras();
                    this.srController.setListener(this.srCallback);
                    this.srController.startSdkService();
                    this.srController.registerReceivers();
                }

                // Playback restarts only when this call's option enabled simulation: pending steps
                // are cancelled, the data is split on "\r\n" (e.g. "a\r\nb" gives two lines) and
                // the first line plays immediately.
                if (simulatePending) {
                    simulatePending = false;
                    if (this.srOption.isSRSimulate()) {
                        if (simulateHandler != null)
                            simulateHandler.removeCallbacksAndMessages(null);

                        String simulateData = this.srOption.getSRSimulateData();
                        if (!TextUtils.isEmpty(simulateData)) {
                            simulateIndex = 0;
                            simulateLines = simulateData.split("\r\n");
                            playSimulationStep();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     	 * 重设GPS定位参数
     	 * @param option 新的定位参数
     	 */
    public synchronized void resetGpsOption(QHLocationClientOption option, IQHLocationListener listener) {
        // Throws on null arguments, while resetIndoorLocOption returns silently; both affect only
        // periodic tasks.
        if (option == null || listener == null) {
            throw new NullPointerException("option=" +option+",listener="+listener);
        }
        try {
            LocationTask task = (LocationTask) listeners.get(listener);
            if (task != null) {
                task.updateGpsInterval(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     	 * 重设室内定位参数
     	 * @param option 新的定位参数
     	 */
    public synchronized void resetIndoorLocOption(QHLocationClientOption option, IQHLocationListener listener) {
        if (option == null || listener == null) {
            return;
        }
        try {
            LocationTask task = (LocationTask) listeners.get(listener);
            if (task != null) {
                task.updateIndoorLocation(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setApiKey(String apiKey)
    {
        try {
            instanceSign.setApiKey(this.context, apiKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHostUrl(String urlStr) {
    }

    /**
     	 * 设置SR活动消息接收器
     	 */
    public void setSRActivityListener(IQHSRActivityListener listener)
    {
        this.activityListener = listener;
    }

    /**
     	 * 设置SR地点消息接收器
     	 */
    public void setSRApproachListener(IQHSRUserPlaceListener listener)
    {
        this.userPlaceListener = listener;
    }

    public void setSRFavaritePlaceListener(IQHSRFavoritePlaceListener listener)
    {
        this.favoritePlaceListener = listener;
    }

    /**
     	 * 设置SR消息接收器
     	 */
    public void setSRListener(IQHSRListener listener)
    {
        this.srListener = listener;
    }


    public void setSRUseProfileListener(IQHSRUseProfileListener listener)
    {
        this.userProfileListener = listener;
    }

    public void setSRUserStepsListener(IQHSRUserStepsListener listener)
    {
        this.userStepsListener = listener;
    }

    public void setUserId(String id) {
        // Writes straight into the hotspot locator, so it needs a manager built by makeInstance.
        hotspotManager.userId = id;
    }

    /**
     * Bound to this manager and handed to every controller that requestSRUpdates creates.
     */
    private SRController.SRCallback srCallback = new SRController.SRCallback(this);

    /**
     	 * 活动识别的回调接口
     	 */
    public interface IQHSRActivityListener {
        public abstract void onReceive(QMotionActivity activity);
    }

    /**
     * Simulated steps call onReceiveActivity and onReceiveUserPlace alongside the specific
     * listeners.
     */
    public interface IQHSRListener {
        public abstract void onReceiveActivity(QMotionActivity activity);
        public abstract void onReceiveCurrentPlaceType(int placeType);
        public abstract void onReceiveFavaritePlace(QFavoritePlace[] places, boolean flag);
        public abstract void onReceiveSteps(long steps);
        public abstract void onReceiveUpdateDebug(QMotionActivity[] activities);
        public abstract void onReceiveUserPlace(QUserPlace place);
        public abstract void onReceiveUserProfile(QUserProfile profile);
    }

    public interface IQHSRFavoritePlaceListener {
        public abstract void onReceive(QFavoritePlace[] places, boolean flag);
    }

    public interface IQHSRUserPlaceListener {
        public abstract void onReceive(QUserPlace place);
    }

    public interface IQHSRUseProfileListener {
        public abstract void onReceive(QUserProfile profile);
    }

    public interface IQHSRUserStepsListener {
        public abstract void onReceive(long steps);
    }

}

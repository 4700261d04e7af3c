/*
 * Records usage statistics for the map and navigation screens in two ways. Most mark methods pass
 * a fixed counter name to paramsplusplus. getDotUrl reads counters back by name with getParamCount
 * and joins them with device details into one GET query, which dot sends on a background thread.
 * The on methods instead forward named events and page start/end pairs to QHStatAgent, and the
 * static ones go through the shared NavigationActivity.dotUtils instance. routeType, set by
 * markRouteCar or markRouteWalk, picks the driving or walking variant of most names, so it should
 * be set before the events it tags.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.fragment.BusFenduanFragment;
import com.qihoo.msearch.fragment.BusRoutineResultFragment;
import com.qihoo.msearch.fragment.CarFenduanFragment;
import com.qihoo.msearch.fragment.DetailFragment4Bus;
import com.qihoo.msearch.fragment.DetailFragment4Car;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.MapPoiListFragment;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.fragment.SearchResultFragment;
import com.qihoo.msearch.fragment.SettingFragment;
import com.qihoo.msearch.fragment.ZhoubianFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.navi.QHNavi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance holds device details captured at construction, plus the current travel mode and
 * navigation timers; after closeDot clears its context, the methods that check context drop their
 * events.
 */
public class DotUtils {
    /**
     * Base address that getDotUrl puts before the query string; being static, it is shared by
     * every instance.
     */
    static String Host = "http://s.360.cn/mso_app/carnavi.htm";

    private Context context;
    private String msoAppVersion;
    private String versionName;
    private String phoneType;
    private String userid;
    private String networkType;// 手机网络类型
    private String n_from;
    /**
     * Travel mode as a QHNavi constant; it keeps the int default until markRouteCar or
     * markRouteWalk sets it, and markRouteBus leaves it unchanged.
     */
    private int routeType;
    /**
     * Wall-clock start of a navigation session in milliseconds, set by onNaviStart and read by
     * onNaviEnd; it stays 0 until onNaviStart runs.
     */
    private long startNaviTime;
    /**
     * Start of the current navigation leg from elapsedRealtime, or 0 when no leg is open;
     * markStopNavigate treats 0 as no leg running.
     */
    private long navi_start_time;
    /**
     * Car navigation time in milliseconds summed over legs; every non-car mode adds to the walking
     * total instead.
     */
    private long navi_accumulat_time_bycar;
    private long navi_accumulat_time_bywalk;
    private static ArrayList<String> functionmap;
    private long startTime;// 开始统计的时间。

    /**
     * Lazily built table from TelephonyManager network-type codes to names, shared by all callers
     * of getNetWorkType.
     */
    private static SparseArray<String> networkMap = null;

    /**
     * Takes a snapshot of version strings, device model, user id and network type, so later
     * network changes are not reflected in the report query. Spaces are stripped from the model,
     * so a model of "Model A 12" is sent as "ModelA12".
     */
    public DotUtils(Context context, String msoAppVersion, String n_from) {
        super();
        this.context = context;
        this.msoAppVersion = msoAppVersion;
        this.versionName = context.getString(R.string.version_name);
        this.phoneType = Build.MODEL.replace(" ", "");
        this.userid = DeviceUtils.getVerifyId(context);
        this.networkType = getNetWorkType(context);
        // uptimeMillis excludes time spent in deep sleep, unlike the elapsedRealtime clock used
        // for navigation legs.
        startTime = SystemClock.uptimeMillis();
        this.n_from = n_from;
        navi_accumulat_time_bycar = 0;
        navi_accumulat_time_bywalk = 0;
    }

    /**
     * Called from dot's background thread after any 2xx response.
     */
    public void markdotSuccess() {
    }

    /**
     * 雷达成功 XIAOSHUIDI
     */
    public void markXiaoShuiDiOn() {
        paramsplusplus("n_xiaoshuidi");
    }

    /**
     * 直播打开
     */
    public void markZhiBo() {
        paramsplusplus("n_zhibo");
    }

    /**
     * 步行分段视图
     */
    public void markFenduanWalk() {
        paramsplusplus("n_look_bywalk");
    }

    /**
     * 驾车分段视图
     */
    public void markFenduanCar() {
        paramsplusplus("n_look_bycar");
    }

    /**
     * 公交分段视图
     */
    public void markFenduanBus() {
        paramsplusplus("n_look_bybus");
    }

    /**
     * 打车
     */
    public void markTaxi() {
        paramsplusplus("n_dache");
    }

    /**
     * 视图
     */
    public void markOverView() {
        // Only car is checked here; walking, bike and every other mode are counted as walking
        // overviews.
        if (routeType == QHNavi.kTravelByCar) {
            paramsplusplus("n_overview_bycar");
        } else {
            paramsplusplus("n_overview_bywalk");
        }
    }

    /**
     * 男声
     */
    public void markMan() {
        paramsplusplus("man");
    }

    /**
     * 女声
     */
    public void markWomen() {
        paramsplusplus("women");
    }

    /**
     * 粤语
     */
    public void markYueyu() {
        paramsplusplus("yueyu");
    }

    /**
     * 美女
     */
    public void markGirl() {
        paramsplusplus("girl");
    }

    /**
     * 结束导航
     */
    public void markNaviEnd() {
        // Any mode other than car, including bike and bus, records the walking end counter.
        if (routeType == QHNavi.kTravelByCar) {
            paramsplusplus("n_navi_end_bycar");
        } else {
            paramsplusplus("n_navi_end_bywalk");
        }
    }

    /**
     * 启动导航
     */
    public void markStartNavi() {
        // Opens a navigation leg, which markStopNavigate closes. Calling this again before a stop
        // overwrites the start, so the time of the unfinished leg is never added.
        navi_start_time = SystemClock.elapsedRealtime();
        if (routeType == QHNavi.kTravelByCar) {
            paramsplusplus("n_starnavi_bycar");
        } else if (routeType == QHNavi.kTravelByWalking) {
            paramsplusplus("n_starnavi_bywalk");
        } else if (routeType == QHNavi.kTravelByBike) {
            paramsplusplus("n_starnavi_bybike");
        } else {
            // Any mode that is not car, walking or bike is counted as bus.
            paramsplusplus("n_starnavi_bybus");
        }
    }

    /**
     * Adds the time since markStartNavi to the car or walking total. Example: a start at 50,000 ms
     * and a stop at 170,000 ms add 120,000 ms. The check on 0 makes a stop without a start a
     * no-op, and the reset below keeps a repeated stop from adding the same leg twice.
     */
    public void markStopNavigate() {
        if (navi_start_time != 0) {
            if (routeType == QHNavi.kTravelByCar) {

                navi_accumulat_time_bycar += (SystemClock.elapsedRealtime() - navi_start_time);
            } else {
                // Walking, bike and bus legs all go to the walking total.
                navi_accumulat_time_bywalk += (SystemClock.elapsedRealtime() - navi_start_time);
            }
            navi_start_time = 0;
        }
    }

    public void markRoute() {
        paramsplusplus("route");
    }

    public void markSetting() {
        paramsplusplus("setting");
    }

    public void markCross() {
        paramsplusplus("cross");
    }

    public void markLongClick() {
        paramsplusplus("longClick");
    }

    public void markMapPoi() {
        paramsplusplus("mappoi");
    }

    public void markSearch() {
        paramsplusplus("search");
    }

    /**
     * 开打算启动导航
     */
    public void markRouteCar() {
        paramsplusplus("n_route_bycar");

        // Later calls such as markStartNavi, markNaviEnd and the on methods read this to choose
        // their driving names.
        routeType = QHNavi.kTravelByCar;
    }

    public void markRouteWalk() {
        paramsplusplus("n_route_bywalk");

        routeType = QHNavi.kTravelByWalking;
    }

    /**
     * Unlike the car and walking variants, this does not change routeType, so car/walk branches
     * elsewhere keep the previously chosen mode.
     */
    public void markRouteBus() {
        paramsplusplus("n_route_bybus");
    }

    /**
     * 查看步行和驾车的详情
     */
    public void markDetailCarorWalk() {
        // Walking is tested first, so car, bike, bus and the unset default all count as car detail
        // views.
        if (routeType == QHNavi.kTravelByWalking) {
            paramsplusplus("n_detail_bywalk");
        } else {
            paramsplusplus("n_detail_bycar");
        }
    }

    /**
     * 查看公交的详情
     */
    public void markDetailBus() {
        paramsplusplus("n_detail_bybus");
    }

    /**
     * Counter sink for every mark method; the names passed here are the keys that getDotUrl reads
     * back through getParamCount.
     */
    private void paramsplusplus(String params) {
    }

    /**
     * Returns "WIFI" when Wi-Fi is connected, an empty string when the Wi-Fi state cannot be read,
     * and otherwise a name for the current cellular network type. Example: with Wi-Fi disconnected
     * and the phone on LTE, it returns "LTE". A cellular code missing from networkMap gives null,
     * since SparseArray.get returns null for an absent key.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = null;

        try {
            // Any failure here, such as a null NetworkInfo or a missing ConnectivityManager, is
            // swallowed and leaves wifiState null, which the next check turns into an empty
            // string.
            wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) {

        }
        if (wifiState == null) {
            return "";
        }
        else if (wifiState == NetworkInfo.State.CONNECTED) {
            return "WIFI";
        } else {
            // Built once, on the first cellular lookup, and reused; the capacity of 16 matches the
            // 16 entries put below.
            if (networkMap == null) {
                networkMap = new SparseArray<String>(16);
                networkMap.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN");
                networkMap.put(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");
                networkMap.put(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
                networkMap.put(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
                networkMap.put(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");
                networkMap.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0");
                networkMap.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A");
                networkMap.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");
                networkMap.put(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");
                networkMap.put(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA");
                networkMap.put(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
                networkMap.put(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN");
                networkMap.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B");
                networkMap.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
                networkMap.put(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD");
                networkMap.put(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");
            }
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final int networkType = mTelephonyManager.getNetworkType();
            return networkMap.get(networkType);
        }
    }

    /**
     * Builds the report query: the Host base, a '?', then name=value pairs joined by '&'. The
     * pairs cover the device fields, each counter read with getParamCount, and the two navigation
     * totals and overall duration passed in. Example: msoAppVersion "5" and userid "abc" start the
     * query as Host?n_msoAppVersion=5&n_userkey=abc&.
     */
    private String getDotUrl(long navitime_bycar, long navitime_bywalk, long alltime) {
        // A counter name read here must be the same string a mark method passes to paramsplusplus
        // for its count to appear in the query.
        int man = getParamCount("man");
        int women = getParamCount("women");
        int yueyu = getParamCount("yueyu");
        int navi_end = getParamCount("navi_end");
        int startNavi = getParamCount("start_navi");
        int setting = getParamCount("setting");
        int route = getParamCount("route");
        int longClick = getParamCount("longClick");
        int mappoi = getParamCount("mappoi");
        int cross = getParamCount("cross");
        int search = getParamCount("search");

        int n_route_bycar = getParamCount("n_route_bycar");
        int n_route_bybus = getParamCount("n_route_bybus");
        int n_route_bywalk = getParamCount("n_route_bywalk");
        int n_detail_bycar = getParamCount("n_detail_bycar");
        int n_detail_bywalk = getParamCount("n_detail_bywalk");
        int n_detail_bybus = getParamCount("n_detail_bybus");
        int n_look_bycar = getParamCount("n_look_bycar");
        int n_look_bybus = getParamCount("n_look_bybus");
        int n_look_bywalk = getParamCount("n_look_bywalk");
        int n_overview_bycar = getParamCount("n_overview_bycar");
        int n_overview_bywalk = getParamCount("n_overview_bywalk");
        int n_starnavi_bywalk = getParamCount("n_starnavi_bywalk");
        int n_starnavi_bycar = getParamCount("n_starnavi_bycar");
        int n_navi_end_bycar = getParamCount("n_navi_end_bycar");
        int n_navi_end_bywalk = getParamCount("n_navi_end_bywalk");
        int n_dache = getParamCount("n_dache");
        int n_xiaoshuidi = getParamCount("n_xiaoshuidi");
        int n_zhibo = getParamCount("n_zhibo");
        StringBuilder sb = new StringBuilder();
        // Values are appended as they are; n_pingtai is always the literal android, and the
        // durations are the raw long values received.
        sb.append(Host).append('?').append("n_msoAppVersion=").append(msoAppVersion).append('&')
                .append("n_userkey=").append(userid).append('&').append("n_version=")
                .append(versionName).append('&').append("n_phone_type=").append(phoneType)
                .append('&').append("n_network_type=").append(networkType).append('&')
                .append("n_durationtime=").append(alltime).append('&').append("n_starnavi=")
                .append(startNavi).append('&').append("n_man=").append(man).append('&')
                .append("n_women=").append(women).append('&').append("n_yueyu=").append(yueyu)
                .append('&').append("n_navi_end=").append(navi_end).append('&').append('&')
                .append("n_setting=").append(setting).append('&').append("n_route=").append(route)
                .append('&').append("n_pingtai=").append("android").append('&').append("n_point=")
                .append(longClick).append('&').append("n_poipoint=").append(mappoi).append('&')
                .append("n_from=").append(n_from).append('&').append("n_cross=").append(cross)
                .append('&').append("n_search=").append(search).append('&')
                .append("n_route_bycar=").append(n_route_bycar).append('&')
                .append("n_route_bybus=").append(n_route_bybus).append('&')
                .append("n_route_bywalk=").append(n_route_bywalk).append('&')
                .append("n_detail_bycar=").append(n_detail_bycar).append('&')
                .append("n_detail_bywalk=").append(n_detail_bywalk).append('&')
                .append("n_detail_bybus=").append(n_detail_bybus).append('&')
                .append("n_look_bycar=").append(n_look_bycar).append('&')
                .append("n_look_bybus=").append(n_look_bybus).append('&')
                .append("n_look_bywalk=").append(n_look_bywalk).append('&')
                .append("n_overview_bycar=").append(n_overview_bycar).append('&')
                .append("n_overview_bywalk=").append(n_overview_bywalk).append('&')
                .append("n_starnavi_bywalk=").append(n_starnavi_bywalk).append('&')
                .append("n_starnavi_bycar=").append(n_starnavi_bycar).append('&')
                .append("n_navi_end_bycar=").append(n_navi_end_bycar).append('&')
                .append("n_navi_end_bywalk=").append(n_navi_end_bywalk).append('&')
                .append("n_navitime_bycar=").append(navitime_bycar).append('&')
                .append("n_navitime_bywalk=").append(navitime_bywalk).append('&')
                .append("n_dache=").append(n_dache).append('&').append("n_xiaoshuidi=")
                .append(n_xiaoshuidi).append('&').append("n_zhibo=").append(n_zhibo);

        return sb.toString();
    }

    public String getCloseDorUrl() {
        return null;
    }

    public String getBeginDotUrl() {
        return null;
    }

    private int getParamCount(String name) {
        return 0;
    }

    public void beginDot() {
    }

    public void closeDot() {
        context = null;

    }

    /**
     * Sends one GET to the given address on a new thread, so the caller never waits on the
     * network. Any 2xx status counts as success (for example 204, since 204 / 100 == 2) and calls
     * markdotSuccess; other codes are ignored.
     */
    private void dot(final String url) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url2 = new URL(url);
                    // openConnection does not connect yet; getResponseCode below performs the
                    // request.
                    HttpURLConnection urlConnection = (HttpURLConnection)url2.openConnection();
                    try {
                        int statusCode = urlConnection.getResponseCode();
                        if (statusCode / 100 == 2) {
                            markdotSuccess();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs whether or not reading the status failed, so the connection is
                        // released either way.
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    // The outer catch covers a malformed address or a failure in openConnection,
                    // both of which happen before there is a connection to close.
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Maps a QHNavi speaker constant to one voice counter; any value other than the three named
     * speakers is counted as girl.
     */
    public void markYuYin(int YYstr) {
        if (YYstr == QHNavi.kSpeakerFemaleChinese) {
            markWomen();
        } else if (YYstr == QHNavi.kSpeakerMaleChinese) {
            markMan();
        } else if (YYstr == QHNavi.kSpeakerBoyChinese) {
            markYueyu();
        } else {
            markGirl();
        }
    }

    /**
     * Records traffic_all, then one event chosen by the caller name. On the route and navigate
     * screens only walking and car produce a second event; other modes record only traffic_all.
     * Events go through the static onEvent and so reach NavigationActivity.dotUtils, not
     * necessarily this instance; the context check guards only this instance.
     */
    public void onTrafficClick(String clsName) {
        if (context == null) {
            return;
        }
        onEvent("traffic_all");
        if ("MapPoiListFragment".equals(clsName)) {
            onEvent("traffic_result_search");
        } else if ("RoutineResultFragment".equals(clsName)) {
            if (routeType == QHNavi.kTravelByWalking) {
                onEvent("traffic_walking_route");
            } else if (routeType == QHNavi.kTravelByCar) {
                onEvent("traffic_driving_route");
            }
        } else if ("traffic_mnav_driving_nav".equals(clsName)) {
            onEvent("traffic_mnav_driving_nav");
        } else if ("NavigateFragment".equals(clsName)) {
            if (routeType == QHNavi.kTravelByWalking) {
                onEvent("traffic_walking_nav");
            } else if (routeType == QHNavi.kTravelByCar) {
                onEvent("traffic_driving_nav");
            }
        }
    }

    /**
     * True only when a context is held and it still yields an application context.
     */
    private boolean checkContextValidity() {
        return context != null && context.getApplicationContext() != null;
    }

    /**
     * Same pattern as onTrafficClick, with zoom event names.
     */
    public void onZoomClick(String clsName) {
        if (context == null) {
            return;
        }
        onEvent("zoom_all");
        if ("MapPoiListFragment".equals(clsName)) {
            onEvent("zoom_result_search");
        } else if ("RoutineResultFragment".equals(clsName)) {
            if (routeType == QHNavi.kTravelByWalking) {
                onEvent("zoom_walking_route");
            } else if (routeType == QHNavi.kTravelByCar) {
                onEvent("zoom_driving_route");
            }
        } else if ("zoom_mnav_driving_nav".equals(clsName)) {
            onEvent("zoom_mnav_driving_nav");
        } else if ("NavigateFragment".equals(clsName)) {
            if (routeType == QHNavi.kTravelByWalking) {
                onEvent("zoom_walking_nav");
            } else if (routeType == QHNavi.kTravelByCar) {
                onEvent("zoom_driving_nav");
            }
        }
    }

    /**
     * Same pattern as onTrafficClick, but with no branch for a simulated-navigation caller name.
     */
    public void onLocationClick(String clsName) {
        if (context == null) {
            return;
        }
        onEvent("location_all");
        if ("MapPoiListFragment".equals(clsName)) {
            onEvent("location_result_search");
        } else if ("RoutineResultFragment".equals(clsName)) {
            if (routeType == QHNavi.kTravelByWalking) {
                onEvent("location_walking_route");
            } else if (routeType == QHNavi.kTravelByCar) {
                onEvent("location_driving_route");
            }
        } else if ("NavigateFragment".equals(clsName)) {
            if (routeType == QHNavi.kTravelByWalking) {
                onEvent("location_walking_nav");
            } else if (routeType == QHNavi.kTravelByCar) {
                onEvent("location_driving_nav");
            }
        }
    }
    /**
     * Once closeDot has cleared context, events sent here are dropped.
     */
    public void onEventInternal(String key) {
        if (context == null) {
            return;
        }

        QHStatAgent.onEvent(context, key);
    }
    public void onEventInternal(String key, HashMap map) {
        if (context == null) {
            return;
        }

        QHStatAgent.onEvent(context, key, map);
    }

    /**
     * Static entry point used by the instance methods; forwards to NavigationActivity.dotUtils and
     * drops the event while that field is null.
     */
    public static void onEvent(String key) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onEventInternal(key);
        }
    }

    public static void onEvent(String key, HashMap map) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onEventInternal(key, map);
        }
    }

    /**
     * Car records the driving detail event; every other mode records the walking one.
     */
    public void onRouteDetail() {
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("xq_driving_route");
        } else {
            onEvent("xq_walking_route");
        }
    }

    public void onRouteNavi() {
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("snav_driving_route");
        } else {
            onEvent("snav_walking_route");
        }
    }

    /**
     * A name containing "Moni" (case-sensitive) marks simulated navigation and takes precedence
     * over routeType; a null name records nothing.
     */
    public void onQuanLanClick(String name) {
        if (name == null) {
            return;
        }
        if (name.contains("Moni")) {
            onEvent("ql_mnav_driving_nav");
        } else {
            if (routeType == QHNavi.kTravelByCar) {
                onEvent("ql_driving_nav");
            } else {
                onEvent("ql_walking_nav");
            }
        }
    }

    /**
     * Simulated navigation records its own event and returns; otherwise only car and walking
     * record anything, so bike or bus exits are not counted.
     */
    public void onExitNaviClick(boolean isMoni) {
        if (isMoni) {
            onEvent("stop_mnav_driving_nav");
            return;
        }
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("stop_driving_nav");
        } else if (routeType == QHNavi.kTravelByWalking) {
            onEvent("stop_walking_nav");
        }
    }
    /**
     * Checks both context and its application context before starting the page timer;
     * onPageEndInternal applies the same check, so an end is skipped under the same condition as a
     * start.
     */
    public void onPageStartInternal(String pageName) {
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        QHStatAgent.onPageStart(context, pageName);
    }
    public void onPageEndInternal(String pageName) {
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        QHStatAgent.onPageEnd(context, pageName);
    }
    public static void onPageStart(String pageName) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onPageStartInternal(pageName);
        }
    }

    public static void onPageEnd(String pageName) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onPageEndInternal(pageName);
        }
    }

    /**
     * Stores the wall-clock start for onNaviEnd and opens a QHStatAgent page timer named after the
     * mode; onNaviEnd later sends an event under the same name with a duration.
     */
    public void onNaviStart(boolean isMoni) {
        startNaviTime = System.currentTimeMillis();
        if (isMoni) {
            QHStatAgent.onPageStart(context, "duration_mnav_driving_nav");
        } else {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageStart(context, "duration_driving_nav");
            } else {
                QHStatAgent.onPageStart(context, "duration_walking_nav");
            }
        }
    }

    /**
     * Sends the session length in whole seconds as a "duration" entry. Example: a start at
     * 1,000,000 ms and an end at 1,125,500 ms give 125,500 ms, which becomes 125. Anything over
     * 86,400 seconds (one day) is replaced by 100. This also covers the case where onNaviStart
     * never ran, because startNaviTime is then 0 and the difference is the full epoch time.
     */
    public void onNaviEnd(boolean isMoni) {
        if (context == null) {
            return;
        }
        Long duration = (System.currentTimeMillis() - startNaviTime);
        // Integer division on the long value, so fractions of a second are dropped.
        duration = duration / 1000;
        if (duration > 60 * 60 * 24) {
            duration = 100l;
        }
        // Capacity of 1 for the single duration entry.
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("duration", duration + "");

        if (isMoni) {
            QHStatAgent.onEvent(context, "duration_mnav_driving_nav", map);
        } else {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onEvent(context, "duration_driving_nav", map);
            } else {
                QHStatAgent.onEvent(context, "duration_walking_nav", map);
            }
        }
    }

    /**
     * Simulated navigation records its own exit pop-up event and returns; otherwise car records
     * driving and every other mode records walking.
     */
    public void onDialogExitButton(boolean isMoni) {
        if (isMoni) {
            onEvent("stop_pop-up_mnav_driving_nav");
            return;
        }
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("stop_pop-up_driving_nav");
        } else {
            onEvent("stop_pop-up_walking_nav");
        }
    }

    public void onDialogHistoryReturnButton() {
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("back_pop-up_driving_nav");
        } else {
            onEvent("back_pop-up_walking_nav");
        }
    }

    /**
     * Opens a page timer keyed by a fragment's simple class name, so tagName must be that simple
     * name. DetailFragment4Car and CarFenduanFragment serve both car and walking, so routeType
     * picks the page name. A tag matching no listed fragment records nothing. onFragmentPageEnd
     * must see the same routeType for its end to pair with this start.
     */
    public void onFragmentPageStart(String tagName) {
        if (MapFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page1_maphome");
        } else if (RoutineFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page3_route");
        } else if (SettingFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page4_setting");
        } else if (SearchResultFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page5_search");
        } else if (MapPoiListFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page6_result_search");
        } else if (ZhoubianFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page8_nearby");
        } else if (BusRoutineResultFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page10_result_busing");
        } else if (DetailFragment4Car.class.getSimpleName().equals(tagName)) {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageStart(context, "page14_xq_result_drving");
            } else {
                QHStatAgent.onPageStart(context, "page12_xq_result_walking");
            }
        } else if (DetailFragment4Bus.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page13_xq_result_busing");
        } else if (CarFenduanFragment.class.getSimpleName().equals(tagName)) {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageStart(context, "page15_fdview_result_drving");
            } else {
                QHStatAgent.onPageStart(context, "page17_fdview_result_walking");
            }
        } else if (BusFenduanFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageStart(context, "page16_fdview_result_busing");
        } else if (RoutineResultFragment.class.getSimpleName().equals(tagName)) {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageStart(context, "page11_result_driving");
            } else {
                QHStatAgent.onPageStart(context, "page9_result_walking");
            }
        }
    }

    /**
     * Mirrors onFragmentPageStart with the same names. It uses the context parameter, which
     * shadows the field, so it still records after closeDot has cleared the field.
     */
    public void onFragmentPageEnd(Context context, String tagName) {
        if (context == null) {
            return;
        }

        if (MapFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page1_maphome");
        } else if (RoutineFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page3_route");
        } else if (SettingFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page4_setting");
        } else if (SearchResultFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page5_search");
        } else if (MapPoiListFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page6_result_search");
        } else if (ZhoubianFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page8_nearby");
        } else if (BusRoutineResultFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page10_result_busing");
        } else if (DetailFragment4Car.class.getSimpleName().equals(tagName)) {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageEnd(context, "page14_xq_result_drving");
            } else {
                QHStatAgent.onPageEnd(context, "page12_xq_result_walking");
            }
        } else if (DetailFragment4Bus.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page13_xq_result_busing");
        } else if (CarFenduanFragment.class.getSimpleName().equals(tagName)) {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageEnd(context, "page15_fdview_result_drving");
            } else {
                QHStatAgent.onPageEnd(context, "page17_fdview_result_walking");
            }
        } else if (BusFenduanFragment.class.getSimpleName().equals(tagName)) {
            QHStatAgent.onPageEnd(context, "page16_fdview_result_busing");
        } else if (RoutineResultFragment.class.getSimpleName().equals(tagName)) {
            if (routeType == QHNavi.kTravelByCar) {
                QHStatAgent.onPageEnd(context, "page11_result_driving");
            } else {
                QHStatAgent.onPageEnd(context, "page9_result_walking");
            }
        }
    }

    /**
     * Starts or ends the navigation page timer. Simulated navigation takes precedence over
     * routeType, and every non-car mode uses the walking page name. The start and end calls should
     * see the same isMoni and routeType so both use one page name.
     */
    public void onNaviPage(Context context, boolean start, boolean isMoni) {
        if (context == null) {
            return;
        }
        if (isMoni) {
            if (start) {
                QHStatAgent.onPageStart(context, "page18_mnav_drving");
            } else {
                QHStatAgent.onPageEnd(context, "page18_mnav_drving");
            }
            return;
        }
        if (routeType == QHNavi.kTravelByCar) {
            if (start) {
                QHStatAgent.onPageStart(context, "page19_nav_drving");
            } else {
                QHStatAgent.onPageEnd(context, "page19_nav_drving");
            }
            return;
        } else {
            if (start) {
                QHStatAgent.onPageStart(context, "page20_nav_walking");
            } else {
                QHStatAgent.onPageEnd(context, "page20_nav_walking");
            }
            return;
        }
    }
    
    /**
     * Records a pop-up event: simulated navigation first, then car, with every other mode counted
     * as walking.
     */
    public void onArrest(boolean isMoni) {
        if (isMoni) {
            onEvent("pop-up_mnav_driving_nav");
            return;
        }
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("pop-up_driving_nav");
        } else {
            onEvent("pop-up_walking_nav");
        }
    }
    
    /**
     * Simulated navigation is checked first; after that, every non-car mode records the walking
     * map-click event.
     */
    public void onNaviMapClick(boolean isMoni) {
        if (isMoni) {
            onEvent("clmap_mnav_driving_nav");
            return;
        }
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("clmap_nav_driving_nav");
        } else {
            onEvent("clmap_nav_walking_nav");
        }
    }
    
    /**
     * Has no simulated-navigation variant; every non-car mode counts as a walking mute.
     */
    public void onMuteClick() {
        if (routeType == QHNavi.kTravelByCar) {
            onEvent("mute_driving_nav");
        } else {
            onEvent("mute_walking_nav");
        }
    }
}

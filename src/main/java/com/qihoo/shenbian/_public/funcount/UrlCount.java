/*
 * Builds statistics URLs for the app and records usage counters that are later uploaded. Click and
 * function counters are kept in the multi-process preferences file "useless_func", keyed by action
 * name. sendFunctionCount uploads all of them in one GET query and clears the file when the server
 * answers. Network-diagnose strings go to a second file, "netDiagnose"; sendUrlConsumeCount posts
 * them Base64-encoded and clears that file on success. The remaining helpers append user, version
 * and channel parameters to arbitrary URLs, caching the formatted text in static fields, and
 * report push arrival after a random delay.
 */
package com.qihoo.shenbian._public.funcount;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian._public.context.MAroundContext;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian._public.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only static members. The two cached parameter strings are filled lazily the first time
 * they are needed. No code here resets them, so values read on the first call stay in use for the
 * rest of the process.
 */
public class UrlCount implements PreferenceKeys {

    /**
     * Each tag starts with '&' so it can follow a parameter that is already present.
     * HTTP_TAG_VERSION_NAME has no '&' because every builder appends it first, right after the '?'
     * of a base URL or at the start of an empty builder.
     */
    public static final String HTTP_TAG_ACTION = "&action=";
    public static final String HTTP_TAG_PHONE_TYPE = "&phone_type=";
    public static final String HTTP_TAG_USER_ID = "&userid=";
    public static final String HTTP_TAG_CHANNEL = "&channel=";
    public static final String HTTP_TAG_STATE = "&state=";
    public static final String HTTP_TAG_MODULE = "&module=";
    public static final String HTTP_TAG_PUSHID = "&pushid=";
    public static final String HTTP_TAG_VERSION_CODE = "&code_version=";
    public static final String HTTP_TAG_VERSION_NAME = "version=";
    public static final String HTTP_TAG_QUERY = "&q=";
    public static final String HTTP_TAG_TYPE = "&type=";
    public static final String HTTP_TAG_TYPE_NAME = "function";
    public static final String FUNCTION_COUNT_URL = "http://res.stats.example/shenbian/update.ini?";
    public static final String PUSH_ARRIVED_COUNT_URL = "http://s.stats.example/shenbian/push.htm?";
    public static final String URL_CONSUME_COUNT = "http://s.stats.example/shenbian/network.htm?";
    /**
     * Shared by getUserInfoParam and getUserInfoUrl. The value keeps a leading '&', e.g.
     * "&src=360map&version=…&ls=…".
     */
    private static String USER_INFO_PARAM;
    /**
     * Used only by getUserInfoURLCount. Unlike USER_INFO_PARAM it has no leading '&', and its
     * names carry the tongji_ prefix.
     */
    private static String USER_INFO_PARAM_COUNT;
    public final static String SECTION_HOME_TAB_REQ = "home_tab_req";
    public final static String SECTION_HOME_TAB = "home_tab";
    public final static String SECTION_HOME_NAVI = "home_navi";
    public final static String SECTION_POI_DETAIL = "poi_detail";
    public final static String SECTION_LOC_SEARCH = "loc_search";
    public final static String SECTION_MOVIE_LIST = "movie_list";
    public final static String SECTION_HOTEL_LIST = "hotel_list";
    public final static String SECTION_HOTEL_BOOK = "hotel_book";
    public final static String SECTION_SORT_HOT = "sort_hot";
    public final static String SECTION_BUS_LIST = "bus_list";
    public final static String SECTION_DEFAULT_LIST = "default_list";
    public final static String SECTION_FEATURE_LIST = "feature_list";
    public final static String SECTION_BUSINESS_LIST = "business_list";
    public final static String SECTION_CREDIT_LIST = "credit_list";
    public final static String SECTION_ACTIVITY_LIST = "activity_list";


    public final static String SECTION_BEAUTY_LIST = "beauty_list";
    public final static String SECTION_FOOD_LIST = "food_list";
    public final static String SECTION_RELAX_LIST = "relax_list";
    public final static String SECTION_LIFE_LIST = "life_list";
    public final static String SECTION_SCENE_LIST = "scene_list";
    public final static String SECTION_CULTURE_LIST = "culture_list";
    public final static String SECTION_TAKE_OUT_LIST = "take_out_list";
    public final static String SECTION_SHOW_LIST = "show_list";
    public final static String SECTION_GROUPON_LIST = "groupon_list";

    public static final String GROUPON_TYPE = "groupon";
    public static final String FEATURE_TYPE = "feature";
    public static final String PROMOTION_TYPE = "promotion";
    public static final String CRECARD_TYPE = "creCard";
    public static final String ACTIVITIES_TYPE = "activities";
    public static final String SHOW_TYPE = "show";

    public static final String DEFAULT_LIST_DATA_TYPE = "default_list_data";
    public static final String DEFAULT_LIST_ITEM_TYPE = "default_list_item";
    public static final String TAKE_LIST_OUT_ITEM_TYPE = "take_out_list_item";
    public static final String TAKE_OUT_LIST_DATA_TYPE = "take_out_list_data";
    public static final String FOOD_LIST_DATA_TYPE = "food_list_data";
    public static final String FOOD_LIST_ITEM_TYPE = "food_list_item";
    public static final String BEAUTY_LIST_DATA_TYPE = "beauty_list_data";
    public static final String BEAUTY_LIST_ITEM_TYPE = "beauty_list_item";
    public static final String RELAX_LIST_DATA_TYPE = "relax_list_data";
    public static final String RELAX_LIST_ITEM_TYPE = "relax_list_item";
    public static final String SCENE_LIST_DATA_TYPE = "scene_list_data";
    public static final String SCENE_LIST_ITEM_TYPE = "scene_list_item";
    public static final String CULTURE_LIST_DATA_TYPE = "culture_list_data";
    public static final String CULTURE_LIST_ITEM_TYPE = "culture_list_item";
    public static final String HOTEL_LIST_ITEM_TYPE = "hotel_list_item";
    public static final String HOTEL_LIST_DATA_TYPE = "hotel_list_data";
    public static final String BUSINESS_OUT_ITEM_TYPE = "business_list_item";
    public static final String BUSINESS_LIST_DATA_TYPE = "business_list_data";
    public static final String GROUPON_ITEM_TILTLE = "item_title";

    /**
     * Each constant carries the action string that functionCount uses as a preference key and that
     * sendFunctionCount uploads. For example, two TabMe clicks are stored as clk_index_me=2 and
     * sent as "clk_index_me_2".
     */
    public enum FunctionCount {
        ExitApp("exit_app"),
        TabHomePage("clk_index_homepage"),
        TabSort("clk_index_sort"),
        TabDoor("clk_index_door"),
        TabMe("clk_index_me"),
        HomeBanner("clk_homebanner"),
        DoorBanner("clk_doorbanner"),
        V5ApkUpdate("clk_apk_dl"),
        V5ApkInstall("clk_apk_inst"),
        V5ApkInstallDialog("apk_inst_dialog"),
        V5ApkUpdateDialog("apk_dl_dialog"),
        TabPromotion("clk_promotion"),
        TabFeature("clk_feature"),
        TabCreCard("clk_crecard"),
        TabActivities("clk_activities"),
        TabShow("clk_show"),
        OrderAuto("order_msg"),
        OrderRemind("order_remind"),
        OrderAutoClk("order_msg_clk"),
        OrderRemindClk("order_remind_clk"),
        MenuOrder("clk_order"),
        MeTabOrder("clk_index_order"),
        WifiDownloadApkDone("dl_apk_wifi_ok"),
        DownloadApkDone("dl_apk_ok"),
        TitleLocationHome("title_location_home"),
        TitleLocationSort("title_location_sort"),
        TitleSearchHome("title_search_home"),
        TitleSearchSort("title_search_sort"),
        TitleLocationDoor("title_location_door"),
        HotType("hot_type"),
        PromotionItem("promotion_item"),
        MyAssistant("my_assistant"),
        MyOrder("my_order"),
        MyBank("my_bank"),
        MyMerchant("my_merchant"),
        PushOn("click_set_push_on"),
        LocSearch("Location_search"),
        MovieSearch("movie_search"),
        MovieListHot("movie_list_hot"),
        MovieListAround("movie_list_around"),
        MovieListGroup("movie_list_group"),
        GrouponListSearch("groupon_list_search"),
        ShowListSearch("show_list_search"),
        FeatureListSearch("feature_list_search"),
        CreditListSearch("credit_list_search"),
        ActivityListSearch("activity_list_search"),
        GrouponItem("groupon_item"),
        FoodListSearch("food_list_search"),
        DefaultListSearch("default_list_search"),
        RelaxListSearch("relax_list_search"),
        LifeListSearch("life_list_search"),
        SceneListSearch("scene_list_search"),
        CultureListSearch("default_list_search"),
        HotelListSearch("hotel_list_search"),
        TakeOutListSearch("take_out_list_search"),
        TakeOutListItem("take_out_item"),
        BusinessListSearch("business_list_search"),
        BeautyListSearch("beauty_list_search"),
        CouponActivity("coupon_activity"),
        DetailSceneTicket("detail_scene_ticket"),
        DetailMovieTicket("detail_movie_ticket"),
        SORT_FOOD("sort_food"),
        SORT_MOVIE("sort_movie"),
        SORT_COUPON("sort_coupon"),
        SORT_SCENE("sort_scene"),
        SORT_HOTEL("sort_hotel"),
        SORT_SHOW("sort_show"),
        SORT_TAKEOUT("sort_takeout"),
        SORT_BUS("sort_bus"),
        HAOSOU_LIFESERVICE("haosou_lifeservice"),
        HAOSOU_SORT("haosou_sort"),
        SHENBIAN_WEBVIEW("shenbian_webview"),
        ;
        private String mAction;

        FunctionCount(String action) {
            mAction = action;
        }

        public String getAction() {
            return mAction;
        }
    }

    /**
     * Formats the template once and caches the result, so the context only matters on the first
     * call. The returned text starts with '&' and is meant to be appended to a query that already
     * has parameters.
     */
    public static String getUserInfoParam(Context context) {
        String userinfo = "&src=360map&version=%s&category=internal&userid=%s&channel=%s&ls=%s";

        if (TextUtils.isEmpty(USER_INFO_PARAM)) {
            USER_INFO_PARAM = String.format(userinfo, DeviceUtils.getVersionName(), DeviceUtils.getVerifyId(context), MAroundContext.getChannel(), MAroundContext.getLastChannel());
        }

        return USER_INFO_PARAM;
    }

    /**
     * 获得拼接用户信息，ls,channel后的url
     */
    public static String getUserInfoUrl(Context context, String url) {
        // A null or empty URL, or one that UrlUtils.isUrl rejects, is returned unchanged.
        // Otherwise the user parameters are inserted before the first '#' so the fragment stays
        // last.
        String resultUrl = url;
        if (!TextUtils.isEmpty(resultUrl)) {
            String userinfo = "&src=360map&version=%s&category=internal&userid=%s&channel=%s&ls=%s";

            // This shares its cache with getUserInfoParam, so the cached text keeps its leading
            // '&', which is dropped here before merging.
            if (TextUtils.isEmpty(USER_INFO_PARAM)) {
                USER_INFO_PARAM = String.format(userinfo, DeviceUtils.getVersionName(), DeviceUtils.getVerifyId(context), MAroundContext.getChannel(), MAroundContext.getLastChannel());
            }
            String params = USER_INFO_PARAM.substring(1);
            if (UrlUtils.isUrl(url)) {
                if (url.contains("#")) {
                    String[] urls = url.split("[#]");
                    if (urls.length > 1) {
                        resultUrl = mergeParams(urls[0], params);
                        // Rejoins every piece after the first with '#', so a fragment that itself
                        // contains '#' is put back as it was, including empty pieces between
                        // doubled '#'.
                        for (int i = 1; i < urls.length; i++) {
                            resultUrl = resultUrl + "#" + urls[i];
                        }
                    } else {
                        resultUrl = mergeParams(url.replace("#", ""), params);
                    }
                } else {
                    resultUrl = mergeParams(url, params);
                }

            }
        }
        return resultUrl;
    }

    /**
     * Values are concatenated as given, without URL encoding. A null argument becomes the text
     * "null".
     */
    public static String getCardClickParam(String cardId, String b, String p) {
        return "&cardid=" + cardId + "&area-b=" + b + "&area-p=" + p;
    }

    public final static String CARD_B = "&area-b=";
    public final static String CARD_P = "&area-p=";

    /**
     * 获得拼接用户信息，ls,channel,section,tag后的url
     */
    public static String getUserInfoURLCount(Context context, String url, String section, String tag) {
        // Works like getUserInfoUrl, but uses the tongji_ parameter set and adds section and tag.
        // Only tag is URL-encoded; section goes in as given, and a null section or tag appears as
        // the text "null".
        String resultUrl = url;
        if (!TextUtils.isEmpty(resultUrl)) {
            if(!TextUtils.isEmpty(tag)){
                try {
                    tag = URLEncoder.encode(tag,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(e.toString());
                }
            }
            // This template has no leading '&' because mergeParams supplies the separator itself.
            String userinfo = "src=360map&tongji_version=%s&tongji_userid=%s&tongji_channel=%s&tongji_ls=%s";

            if (TextUtils.isEmpty(USER_INFO_PARAM_COUNT)) {
                USER_INFO_PARAM_COUNT = String.format(userinfo, DeviceUtils.getVersionName(), DeviceUtils.getVerifyId(context), MAroundContext.getChannel(), MAroundContext.getLastChannel());
            }
            if (UrlUtils.isUrl(url)) {
                if (url.contains("#")) {
                    String[] urls = url.split("[#]");
                    if (urls.length > 1) {
                        // The cached string is joined with the per-call section and tag each time.
                        // Only the device and channel part is cached.
                        resultUrl = mergeParams(urls[0], USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
                        for (int i = 1; i < urls.length; i++) {
                            resultUrl = resultUrl + "#" + urls[i];
                        }
                    } else {
                        resultUrl = mergeParams(url.replace("#", ""), USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
                    }
                } else {
                    resultUrl = mergeParams(url, USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
                }

            }
        }
        return resultUrl;
    }

    /**
     * Picks the separator from the URL's shape: "a?" becomes "a?p", "a?x=1" becomes "a?x=1&p", and
     * "a" becomes "a?p". params should not start with '&', or the result gets a doubled separator.
     * url must be non-null because contains is called on it.
     */
    public static String mergeParams(String url, String params) {
        String urlParams = url;
        if (urlParams.contains("?")) {
            if (urlParams.endsWith("?")) {
                urlParams += params;
            } else {
                urlParams = urlParams + "&" + params;
            }
        } else {
            urlParams = urlParams + "?" + params;
        }

        return urlParams;
    }

    /**
     * Rebuilt on every call rather than cached. It starts with '&' and adds the version code and
     * phone model to the fields of the other templates.
     */
    public static String getPushUserInfoParamCount(Context context) {
        String userinfo = "&src=360map&tongji_version=%s&tongji_code_version=%s&tongji_phone_type=%s&tongji_userid=%s&tongji_channel=%s&tongji_ls=%s";
        return String.format(userinfo, DeviceUtils.getVersionName(),
                DeviceUtils.getVersionCode(),
                DeviceUtils.getModel(),
                DeviceUtils.getVerifyId(context),
                MAroundContext.getChannel(),
                MAroundContext.getLastChannel());
    }

    /**
     * Returns null when no application context is available, and every caller then skips its work.
     * MODE_MULTI_PROCESS is used so that counters written in one process are reread in another.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences GetSharedPreference() {
        Context cxt = MAroundContext.getApplicationContext();
        return cxt == null ? null : cxt.getSharedPreferences("useless_func", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Same contract as GetSharedPreference, but backed by the separate "netDiagnose" file that
     * sendUrlConsumeCount drains.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences GetNetDiagnoseSharedPreference() {
        Context cxt = MAroundContext.getApplicationContext();
        return cxt == null ? null : cxt.getSharedPreferences("netDiagnose", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Reads the current count (0 if absent), adds one and writes it back with apply, which commits
     * to disk asynchronously. A null constant is ignored.
     */
    public static void functionCount(FunctionCount fc) {
        if (fc == null) {
            return;
        }
        LogUtils.d(fc.getAction());
        SharedPreferences m_preference = GetSharedPreference();
        if (m_preference != null) {
            int count = m_preference.getInt(fc.getAction(), 0);
            m_preference.edit().putInt(fc.getAction(), ++count).apply();
        }

    }

    /**
     * Same as the enum overload but keyed by the raw string, so callers can count actions that
     * have no FunctionCount constant.
     */
    public static void functionCount(String click) {
        LogUtils.d(click);
        SharedPreferences m_preference = GetSharedPreference();
        if (m_preference != null) {
            int count = m_preference.getInt(click, 0);
            m_preference.edit().putInt(click, ++count).apply();
        }

    }

    /**
     * Stores 1 or 0 as an on/off flag instead of incrementing. sendFunctionCount still reports it,
     * e.g. "click_set_push_on_1", because both values pass its non-negative check.
     */
    public static void functionCount(FunctionCount fc, boolean enable) {
        if (fc == null) {
            return;
        }
        LogUtils.d(fc.getAction());
        SharedPreferences m_preference = GetSharedPreference();
        if (m_preference != null) {
            m_preference.edit().putInt(fc.getAction(), enable ? 1 : 0).apply();
        }
    }

    /**
     * Always writes the single key "netDiagnose", so each call replaces the previous content.
     */
    public static void netDiagnoseSave(String content) {
        SharedPreferences sharedPreferences = UrlCount.GetNetDiagnoseSharedPreference();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("netDiagnose",content).apply();
        }
    }
    /**
     * The length is stored as a string because sendUrlConsumeCount reads every entry in this file
     * with getString. An int entry would make that read throw and end the collection loop.
     */
    public static void netDiagnoseLenSave(long length){
        SharedPreferences m_preference = UrlCount.GetNetDiagnoseSharedPreference();
        if(m_preference != null){
            m_preference.edit().putString("netDiagnoseLen",String.valueOf(length)).apply();
        }
    }

    /**
     * Reports the arrival of a push message after a random delay.
     */
    public static void sendPushArrived(final String query, final String module, final String pushId) {
        // nextInt(59999) returns 0 to 59998, so the delay is 1 to 59999 ms. This presumably
        // spreads reports from many devices over about a minute.
        Random rand = new Random();
        final int microTime = rand.nextInt(59999) + 1;
        LogUtils.d("===========send push arrived delay[" + microTime + "]");
        // A new Timer, with its own thread, is created for every call.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The URL is built when the task fires, so it reflects the device and channel
                // values at that moment rather than at scheduling time.
                String url = getPushArrivedUrl(query, module, pushId);
                LogUtils.d("===========send push arrived request url=" + url);
                StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String rootObject) {
                                LogUtils.d("===========send push arrived done.");
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("===========send push arrived error:" + error.getMessage());
                    }
                });
                HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
            }

        }, microTime);
    }

    /**
     * Collects every stored counter into a string like "clk_index_me_2-exit_app_1" and sends it as
     * the action parameter. The request is queued even when nothing was counted, in which case
     * action is empty.
     */
    public static void sendFunctionCount() {
        SharedPreferences m_preference = GetSharedPreference();
        if (m_preference != null) {
            StringBuilder action = new StringBuilder();
            try {
                Map<String, ?> map = m_preference.getAll();
                Set<String> keys = map.keySet();

                for (String key : keys) {
                    // The default of -1 is never returned for keys taken from getAll, so this
                    // check only skips entries that really hold a negative value. A non-int entry
                    // throws, and the catch below ends collection while keeping the pairs built so
                    // far.
                    int count = m_preference.getInt(key, -1);
                    if (count < 0) {
                        continue;
                    }
                    // '-' separates entries, so the first entry gets no leading separator.
                    if (!TextUtils.isEmpty(action)) {
                        action.append('-');
                    }
                    action.append(key);
                    action.append('_');
                    action.append(count);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            // getFunctionCountBaseUrl ends with "&action=", so the collected text becomes that
            // parameter's value.
            String url = getFunctionCountBaseUrl() + action;
            LogUtils.d("=========function count url=" + url);
            HttpManager.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String rootObject) {
                                LogUtils.d("==========function count clear");
                                // All counters are removed only after a successful response. On
                                // error nothing is cleared, and the same counts are included again
                                // in the next send.
                                clearFunctionCount();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }));
        }
    }

    /**
     * Gathers every non-empty string entry of the netDiagnose file as "&key=value" pairs. It posts
     * them only if at least one exists. The listener clears the file when the server answers.
     */
    public static void sendUrlConsumeCount() {
        SharedPreferences m_preference = GetNetDiagnoseSharedPreference();
        if (m_preference != null) {
            final StringBuilder action = new StringBuilder();
            try {
                Map<String, ?> map = m_preference.getAll();
                Set<String> keys = map.keySet();

                for (String key : keys) {
                    String content = m_preference.getString(key, "");
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    // Each pair starts with '&' because it is appended after
                    // geturlConsumeCountBaseUrl, which already holds parameters.
                    action.append('&');
                    action.append(key);
                    action.append('=');
                    action.append(content);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (!TextUtils.isEmpty(action.toString())) {
                final String url = "http://p.stats.example/pstat/plog.php";
                HttpManager.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String rootObject) {
                                LogUtils.d("==========function count clear");
                                clearNetDiagnoseCount();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params;
                        try {
                            // The whole query "version=…&code_version=…&netDiagnose=…" is first
                            // URL-encoded. Its output is plain ASCII, so the default-charset
                            // getBytes below yields the same bytes on any device.
                            String tmp = URLEncoder.encode(geturlConsumeCountBaseUrl() + String.valueOf(action), "utf-8");

                            tmp = Base64.encodeToString(tmp.getBytes(), Base64.URL_SAFE);

                            if (!TextUtils.isEmpty(tmp)) {

                                // Base64.URL_SAFE alone still wraps lines with '\n', so the line
                                // breaks are stripped to keep msg a single token.
                                tmp = tmp.replaceAll("\n", "").trim();
                                params = new HashMap<String, String>();
                                params.put("p", "360map_app_net");
                                params.put("msg", tmp);
                            } else {
                                // Falls back to Volley's default body parameters when encoding
                                // produced nothing or threw.
                                params = super.getParams();
                            }
                        } catch (UnsupportedEncodingException e) {

                            e.printStackTrace();
                            super.getParams();
                            params = super.getParams();
                        }

                        return params;
                    }
                });
            }
        }
    }

    /**
     * Clears the whole file, including keys written by the boolean overload of functionCount, not
     * only the counters just sent.
     */
    private static void clearFunctionCount() {
        SharedPreferences m_preference = GetSharedPreference();
        if (m_preference != null) {
            m_preference.edit().clear().apply();

        }
    }

    private static void clearNetDiagnoseCount() {
        SharedPreferences m_preference = GetNetDiagnoseSharedPreference();
        if (m_preference != null) {
            m_preference.edit().clear().apply();
        }
    }


    /**
     * Returns "" when the services are unavailable or no running task is reported. Otherwise it
     * takes the package name of the top task's activity, replaces it with the app label when one
     * resolves, and URL-encodes the result.
     */
    public static String getTopAppName(Context context) {
        String topLabel = "";
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        PackageManager pm = context.getPackageManager();
        if ((activityManager == null) || (pm == null)) {
            return topLabel;
        }
        List<ActivityManager.RunningTaskInfo> appTaskList = activityManager.getRunningTasks(1);
        if (appTaskList == null || appTaskList.size() <= 0) {
            return topLabel;
        }
        ComponentName topActivity = appTaskList.get(0).topActivity;
        topLabel = topActivity.getPackageName();
        try {
            // If the package cannot be found, the exception is logged and the package name itself
            // is kept as the label.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(topLabel, 0);
            String applicationLabel = (String) applicationInfo.loadLabel(pm);
            if (!TextUtils.isEmpty(applicationLabel)) {
                topLabel = applicationLabel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        LogUtils.d("app name = " + topLabel);
        if (!TextUtils.isEmpty(topLabel)) {
            try {
                topLabel = URLEncoder.encode(topLabel, "utf-8");
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return topLabel;
    }

    /**
     * query, module and pushid are appended as given, without URL encoding. module and pushid are
     * added only when non-empty, e.g.
     * "…push.htm?version=…&q=abc&channel=…&state=arrived&pushid=7".
     */
    public static String getPushArrivedUrl(String query, String module, String pushid) {
        StringBuilder builder = new StringBuilder(PUSH_ARRIVED_COUNT_URL);
        builder.append(HTTP_TAG_VERSION_NAME);
        builder.append(MAroundContext.getVersionName());
        builder.append(HTTP_TAG_VERSION_CODE);
        builder.append(DeviceUtils.getVersionCode());
        builder.append(HTTP_TAG_PHONE_TYPE);
        builder.append(DeviceUtils.getModel());
        builder.append(HTTP_TAG_USER_ID);
        builder.append(DeviceUtils.getVerifyId(MAroundContext.getApplicationContext()));
        builder.append(HTTP_TAG_QUERY);
        builder.append(query);
        builder.append(HTTP_TAG_CHANNEL);
        builder.append(MAroundContext.getChannel());
        builder.append(HTTP_TAG_STATE);
        builder.append("arrived");
        if (!TextUtils.isEmpty(module)) {
            builder.append(HTTP_TAG_MODULE);
            builder.append(module);
        }
        if (!TextUtils.isEmpty(pushid)) {
            builder.append(HTTP_TAG_PUSHID);
            builder.append(pushid);
        }
        return builder.toString();
    }

    /**
     * The result deliberately ends with "&action=" so sendFunctionCount can append the serialized
     * counters directly.
     */
    public static String getFunctionCountBaseUrl() {
        StringBuilder builder = new StringBuilder(FUNCTION_COUNT_URL);
        builder.append(HTTP_TAG_VERSION_NAME);
        builder.append(MAroundContext.getVersionName());
        builder.append(HTTP_TAG_TYPE);
        builder.append(HTTP_TAG_TYPE_NAME);
        builder.append(HTTP_TAG_VERSION_CODE);
        builder.append(DeviceUtils.getVersionCode());
        builder.append(HTTP_TAG_PHONE_TYPE);
        builder.append(DeviceUtils.getModel());
        builder.append(HTTP_TAG_USER_ID);
        builder.append(DeviceUtils.getVerifyId(MAroundContext.getApplicationContext()));
        builder.append(HTTP_TAG_CHANNEL);
        builder.append(MAroundContext.getChannel());
        builder.append(HTTP_TAG_ACTION);
        return builder.toString();
    }

    /**
     * Has no host and starts with "version=" without a separator, because it is only the front of
     * the query that sendUrlConsumeCount encodes into the msg form field.
     */
    public static String geturlConsumeCountBaseUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(HTTP_TAG_VERSION_NAME);
        builder.append(MAroundContext.getVersionName());
        builder.append(HTTP_TAG_VERSION_CODE);
        builder.append(DeviceUtils.getVersionCode());
        builder.append(HTTP_TAG_PHONE_TYPE);
        builder.append(DeviceUtils.getModel());
        builder.append(HTTP_TAG_USER_ID);
        builder.append(DeviceUtils.getVerifyId(MAroundContext.getApplicationContext()));
        builder.append(HTTP_TAG_CHANNEL);
        builder.append(MAroundContext.getChannel());
        return builder.toString();

    }

}

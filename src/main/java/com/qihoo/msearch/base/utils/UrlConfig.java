/*
 * Holds address templates for web APIs, web pages and custom-scheme in-app links, plus helpers
 * that fill them. Most templates are mutable statics with %s slots filled by String.format, or
 * prefixes ending in '=' to which an id is appended. getUserInfoURLCount adds a cached block of
 * tracking parameters plus section and tag before any '#' fragment, using mergeParams to pick the
 * right separator. saveAroundPoiCookies turns the current agreed position into encrypted location
 * cookies and writes the same map to three domains.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.aidl.location.AgreedPosition;
import com.qihoo.haosou.msearchpublic.util.LocationUtil;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.shenbian._public.http.CookieMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlConfig {

    public static String API_ORDER_URL = "http://nearby.portal.example/order/newAll?q=%s&t=%s";
    public static String API_HOME_BANNER_DATA_URL = "http://nearby.portal.example/ad/list?c_from=app&type=index_banner,index_cates&amap_code=";
    public static String API_LIFESERVICE_BANNER_DATA_URL = "http://nearby.portal.example/ad/list?c_from=app&type=a_shangmen_banner&amap_code=";
    public static String API_PROMOTION_DATA_URL = "http://geoapi.portal.example/api/simple?mobile=1&sid=1000&ext=0&qii=false&filter=groupon&simplify=1";
    public static String API_ACTIVITIES_DATA_URL = "http://mobile.geo.portal.example/app/activity/list/?outputType=json&ext=-1";
    public static String API_FEATURE_DATA_URL = "http://mobile.geo.portal.example/app/shenbian/?city="; // 当地特色
    public static String API_CRECARD_DATA_URL = "http://geo.portal.example/app/shenbian/creditcard/?filter=creditcard&mobile=1&sid=1000&qii=false";
    public static String API_SHOW_DATA_URL = "http://mobile.geo.portal.example/app/tickets/list?outputType=json&src=360around&city=";
    private static String API_PROMOTION_TITLE_URL = "http://mobile.geo.portal.example/app/detail/?id=%s&d=mobile";
    public static String APP_VERSION_JSON = "http://updates.example/shenbian/update.ini?type=%s&channel=%s&version=%s&userid=%s&phone_type=%s&network_type=%s";
    public static String API_HOT_MOVIE_URL = "http://mobile.geo.portal.example/app/open/hotmovie?city=%s&thumb=1";
    /**
     * The batch slot is %d, so the third argument must be an integer or String.format throws.
     */
    public static String API_AROUND_MOVIE_URL = "http://geoapi.portal.example/api/simple?qii=true&sid=1000&src=oneboxwap&mobile=1&keyword=%s&city=%s&batch=%d&number=10&simplify=1";
    //地图模块
    public static String API_LIFE_ITEM_TEL_URL = "http://mobile.geo.portal.example/#route/index/start=%s&end=%s";

    /**
     * Prefix for getDetailUrl, which appends the id by plain concatenation without encoding it.
     */
    public static String API_DETAIL = "http://geoapi.portal.example/api/simple?sid=1006&mobile=1&pguid=";

    public static String API_DETAIL_ADDR = "http://mobile.geo.portal.example/#search/map/ids=%s&_keyword=%s&mp=%s&_=803677";

    public static String API_NOWAIT = "http://mobile.geo.portal.example/orders/#scene=meiwei_order&id=%s&pguid=%s&mso_x=%s&mso_y=%s";

    public static String API_FOOD_NATIVE = "360around://com.qihoo.around.list/?cate=catering&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";

    public static String API_SCENE_NATIVE = "360around://com.qihoo.around.list/?cate=spot&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";

    public static String API_HOTEL_NATIVE = "360around://com.qihoo.around.list/?cate=hotel&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";

    public static String API_LIFE_NATIVE = "360around://com.qihoo.around.list/?cate=life&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";

    public static String API_BUSINESS_NATIVE = "360around://com.qihoo.around.list/?cate=business&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";

    public static String API_RELAX_NATIVE = "360around://com.qihoo.around.list/?cate=leisure&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";

    public static String API_MOVIE_NATIVE = "360around://com.qihoo.around.movie/?keyword=%s&city=%s&mso_x=%s&mso_y=%s";

    public static String API_ALL_SHOPS = "http://mobile.geo.portal.example/#search/list/keyword=%s&mp=%s&city=%s&src=oneboxwap";

    public static String API_SHOP_FEED = "http://mobile.geo.portal.example/app/feedback/poicorrect/?pguid=";

    /**
     * Takes a whole address as its first slot and adds the two coordinates after it with '&'.
     */
    public static String API_MOVIE_TICKET = "%s&mso_x=%s&mso_y=%s";

    public static String API_DETAIL_ENTRY = "360around://com.qihoo.around.poidetail/?pguid=%s&nm=%s";

    public static String API_SHARE_POI = "http://mobile.geo.portal.example/onebox/?type=detail&id=%s&d=mobile";

    public static String API_RECOMMEND_PLACE = "http://geoapi.portal.example/api/simple?&keyword=%s&cityname=%s&batch=1&number=10&sid=1000&qii=true&mobile=1";

    /**
     * Ends in 'cityid=' so a city id can be appended directly.
     */
    public static String API_CITY_AREAS = "http://geoapi.search.example/api/simple?sid=40001&cityid=";

    public static String API_SEARCH_NATIVE = "360around://com.qihoo.around.search/?keyword=%s";

    public static String API_MARKET_BUS = "http://mobile.geo.portal.example/#search/market_bus/pguid=%s";

    public static String API_BUS_LINE = "http://mobile.geo.portal.example/#busline/detail/id=%s";

    //收藏相关
    public static String API_FAVORITE_GETLIST = "http://nearby.portal.example/favorites/getlist?ufrom=c";

    /**
     * Like the other favourite endpoints this already carries a query, so mergeParams would join
     * extra parameters with '&'.
     */
    public static String API_FAVORITE_ADD = "http://nearby.portal.example/favorites/add?ufrom=c";

    public static String API_FAVORITE_DEL = "http://nearby.portal.example/favorites/delete?ufrom=c";

    public static String API_FAVORITE_CHECK = "http://nearby.portal.example/favorites/isFavorites?ufrom=c";

    public static String API_FAVORITE_CANCEL = "http://nearby.portal.example/favorites/cancel?ufrom=c";

    public static String getDetailUrl(String pguid) {
        return API_DETAIL + pguid;
    }

    /**
     * Builds an in-app search link from a keyword; the keyword is URL-encoded, so 'a b' becomes
     * 'a+b'. If encoding throws, including on a null keyword, the slot is filled with an empty
     * keyword instead of the raw text.
     */
    public static String getDtailShopsUrl(String kw) {
        String keyword = "";
        try {
            keyword = URLEncoder.encode(kw, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        String result = String.format(API_SEARCH_NATIVE, keyword);
        return result;
    }

    public static String getShopFeedBackUrl(String pguid) {
        return API_SHOP_FEED + pguid;
    }

    public static String getNowaitUrl(String menhuId, String pguid, String x, String y) {
        // Arguments fill the slots in order: id, pguid, then x and y, none of them encoded.
        return String.format(API_NOWAIT, menhuId, pguid, x, y);
    }

    public static String getMarketBusUrl(String pguid) {
        return String.format(API_MARKET_BUS, pguid);
    }

    public static String getPromotionDetailUrl(String key) {
        return String.format(API_PROMOTION_TITLE_URL, key);
    }

    /**
     * Tracking block built on the first getUserInfoURLCount call with a non-empty url and reused
     * afterwards, so later changes to version or device id are not picked up.
     */
    private static String USER_INFO_PARAM_COUNT;


    //附近模块API
    public static final String OPPOSITE_GEOGRAPHY__URL = "http://geoapi.portal.example/api/simple?sid=7001&number=0&show_addr=true&addr_desc=true&formatted=false&";


    /**
     * Returns url unchanged when it is empty or UrlUtils.isUrl rejects it. Otherwise it appends
     * version, device id, empty channel and empty ls, then section and tag. Only the tag is
     * URL-encoded; a null section or tag is written as the text 'null'.
     */
    public static String getUserInfoURLCount(Context context, String url, String section, String tag) {
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(tag)) {
                try {
                    tag = URLEncoder.encode(tag, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(e.toString());
                }
            }
            String src = "src=360map&tongji_version=%s&tongji_userid=%s&tongji_channel=%s&tongji_ls=%s";
            if (TextUtils.isEmpty(USER_INFO_PARAM_COUNT)) {
                USER_INFO_PARAM_COUNT = String.format(src, AppGlobal.getVersionName(), DeviceUtils.getVerifyId(context), "", "");
            }

            if (UrlUtils.isUrl(url)) {
                if (url.contains("#")) {
                    // The regex split drops trailing empty pieces. For 'h/p?a=1#x' the pieces are
                    // 'h/p?a=1' and 'x', giving 'h/p?a=1&src=...#x', so the parameters stay in the
                    // query part and the fragment is kept.
                    String[] arrs = url.split("[#]");
                    if (arrs.length > 1) {
                        // 统计参数加在 # 之前，之后的片段原样拼回
                        url = mergeParams(arrs[0], USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
                        for (int i = 1; i < arrs.length; i++) {
                            url += "#" + arrs[i];

                        }

                    } else {
                        // Reached when nothing follows the '#', e.g. 'h/p#' splits into one piece;
                        // the '#' is removed and the parameters go at the end.
                        url = mergeParams(url.replace("#", ""),
                                USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
                    }

                } else {
                    url = mergeParams(url, USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
                }
            }
        }

        return url;
    }

    public static String mergeParams(String url, String param) {
        // 'h/p' becomes 'h/p?x', 'h/p?' becomes 'h/p?x' and 'h/p?a=1' becomes 'h/p?a=1&x'.
        // Fragments are not handled here, which is why getUserInfoURLCount splits off '#' first.
        // url must not be null.
        if (url.contains("?")) {
            if (url.endsWith("?")) {
                url = url + param;
            } else {
                url = url + "&" + param;
            }
        } else {
            url = url + "?" + param;
        }
        return url;
    }

    public static void saveAroundPoiCookies() {
        // X is parsed as longitude and Y as latitude; a null or non-numeric value throws here
        // before any cookie is written.
        double longtitude = Double.parseDouble(AgreedPosition.getInstance().getX());
        double latitude = Double.parseDouble(AgreedPosition.getInstance().getY());
        LogUtils.e("location", "saveAroundPoiCookies " + longtitude + " " + latitude);
        Map<String, String> poiCookie = LocationUtil.GetEncryptLocationCookie(longtitude, latitude, "poi_a", "poi_len_a");
        // The same cookie map goes to each of the three domains, so they all receive the same
        // encoded position.
        CookieMgr.setCookies(AppGlobal.getBaseApplication(), "search.example", poiCookie);
        CookieMgr.setCookies(AppGlobal.getBaseApplication(), "portal.example", poiCookie);
        CookieMgr.setCookies(AppGlobal.getBaseApplication(), "portal-alt.example", poiCookie);
    }

}

/*
 * Builds the request and page URLs the app uses for search, detail, favorites, banners, feedback
 * and usage reporting, mostly by filling format templates or appending query parameters to fixed
 * base strings. Location is sent as an AES/CBC-encrypted, URL-safe Base64 blob: getEncryptLocation
 * and GetWidCookie share one cipher setup with the fixed PASSWORD key and IV. Device facts such as
 * RAM, screen size, install time, network type and model are read on demand and joined into the
 * feedback, uninstall and update-report URLs. openCount sends the update-report URL through the
 * shared Volley queue, and loadCityData fills Constant.cityMap from an asset file on a background
 * thread.
 */
package com.qihoo.shenbian.properties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.aidl.location.AgreedPosition;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian._public.funcount.PreferenceKeys;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.util.PinYin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlConfig implements PreferenceKeys {
    /**
     * Format template taking keyword, batch and number in that order; the caller must URL-encode
     * the keyword first.
     */
    public static final String DEFAULT_LIST_RESTAPI_URL = "http://poiapi.placesvc.example/api/simple?mobile=1&keyword=%s&batch=%s&number=%s&sid=1000&ext=1&qii=true&src=360map&simplify=1";
    /**
     * Ends with '&' so callers can append further query parameters directly without adding a
     * separator.
     */
    public static final String OPPOSITE_GEOGRAPHY__URL = "http://poiapi.placesvc.example/api/simple?sid=7001&number=0&show_addr=true&addr_desc=true&formatted=false&";
    public static final String STORE_RESULT_URL = "http://mobile.placesvc.example/#search/list/";

    public static final String HTTP_LONG_2_SHORT_URL = "http://short.lookupsvc.example/url/register";

    /**
     * Salt prepended to the device id before hashing in getDynamicUrlParam; if it is empty, that
     * method returns an empty string.
     */
    static String secret = "YOUR_SECRET";

    /**
     * IV for the AES/CBC cipher. Its byte length must be 16 or Cipher.init throws, and both
     * encrypting methods catch that and return an empty or null result.
     */
    private static final String IV = "AES_IV_16_BYTES_";

    /**
     * AES key shared by getEncryptLocation and GetWidCookie. Its byte length must be a valid AES
     * key size (16 bytes gives AES-128).
     */
    private static final String PASSWORD = "AES_KEY_16_BYTES";

    /**
     * Matches a run of non-space characters ending in one of the listed top-level domains,
     * optionally followed by '/' and a path; with matches(), "example.com/a" passes and
     * "example.io" does not.
     */
    public static String netWorkPatternString = "\\S+\\.(com|cn|edu|org|net|gov)(/\\S*)?";
    public static Pattern netWorkPattern = Pattern
            .compile(netWorkPatternString);

    /**
     * Format template taking a movie id, then a city.
     */
    private static final String LIST_DETAIL_URL_ID = "http://mobile.placesvc.example/onebox/?act=moviedetail&id=%s&type=super-map-cinema&city=%s";
    public static final String FEED_BACK_URL = "http://support.placesvc.example/feedback.html?product=360around";

    /**
     * Format template taking a single POI id.
     */
    private static final String LIST_DETAIL_URL = "http://mobile.placesvc.example/onebox/?type=detail&id=%s&d=mobile&src=360map";

    /**
     * Format template taking only the page number; page size is fixed at 10.
     */
    private static final String TAKE_OUT_LIST_URL = "http://web.placesvc.example/app/open/takeout?mobile=1&pagesize=10&page=%s&sid=1000&ext=1&qii=true&src=360map&simplify=1&thumb=1";

    /**
     * These base URLs already hold percent-encoded keywords, so they are meant for plain
     * concatenation; passing them to String.format would make it read those percent signs as
     * conversions.
     */
    public static final String RESIDENCE_AROUND__URL_SHANGCHANG = "http://poiapi.placesvc.example/api/simple?mobile=1&keyword=%E5%95%86%E5%9C%BA&batch=1&number=10&sid=1000&sort=distance&order=asc&ext=-1&src=360map&";

    public static final String RESIDENCE_AROUND__URL_XIAOQU = "http://poiapi.placesvc.example/api/simple?mobile=1&keyword=%E5%B0%8F%E5%8C%BA&batch=1&number=10&sid=1000&sort=distance&order=asc&ext=-1&src=360map&";

    public static final String RESIDENCE_AROUND__URL_XIEZILOU = "http://poiapi.placesvc.example/api/simple?mobile=1&keyword=%E5%86%99%E5%AD%97%E6%A5%BC&batch=1&number=10&sid=1000&sort=distance&order=asc&ext=-1&src=360map&";

    /**
     * Like the residence URLs above, it ends with '&' and already contains percent-encoded text,
     * so it is extended by appending rather than formatting.
     */
    public static final String RESIDENCE_SUGGEST__URL = "http://poiapi.placesvc.example/api/simple?&batch=1&number=10&sid=1000&qii=false&qp=urlencod(%7b%26quot%3btype%26quot%3b%3a%26quot%3b%e5%b0%8f%e5%8c%ba%26quot%3b%7d)&ext=-1&";

    /**
     * Base for store suggestions; it ends with '&' so query parameters are appended straight after
     * it.
     */
    public static final String STORE_SUGGEST__URL = "http://poiapi.placesvc.example/api/simple?resType=json&mobile=1&flag=callback&encode=UTF-8&sid=1014&";

    /**
     * ONEBOX, Around_activity and SUBWAY are the subName keys that getLocationRelateUrlSuffix
     * compares against to choose its suffix.
     */
    private static final String ONEBOX = "onebox_waimai";

    private static final String Around_activity = "around_activity";

    private static final String SUBWAY = "subway";

    /**
     *
     * 意见反馈
     *
     * @param context
     * @return
     */
    public static String getFeedbackUrl(Context context) {
        // RAM is -1.0 when /proc/meminfo cannot be read, and that value is still written into the
        // URL.
        float ram = readTotalRam();

        // An install time of 0 means none is stored yet. The current time in seconds is saved
        // then, so later feedback and uninstall URLs report the same value.
        long ut = Config.getInstallTime();
        if (ut == 0) {
            ut = System.currentTimeMillis() / 1000;
            Config.setInstallTime(ut);
        }

        StringBuilder url = new StringBuilder();
        url.append("http://apps.lookupsvc.example/mhtml/app_feedback.html?");
        url.append("pid=%s&ver=%s&ut=%s&userid=%s&network_type=%s&phone_type=%s&screen=%s&ram=%s");

        // Arguments must follow the eight %s slots in order: pid, ver, ut, userid, network_type,
        // phone_type, screen, ram.
        String ut_url = String.format(url.toString(), Config.MAROUND_CHANNEL,
                DeviceUtils.getVersionName(),
                ut, DeviceUtils.getVerifyId(QihooApplication.getInstance()),
                NetworkUtils.getNetWorkType(context), DeviceUtils.getModel(),
                getScreenSize(context), ram);

        return ut_url;
    }

    /**
     * 上报卸载量URL和手机型号数据
     *
     * @param context
     * @return
     */
    public static String[] getUninstallCountUrl(Context context) {
        // Uses the same lazy install-time setup as getFeedbackUrl, so whichever method runs first
        // fixes the stored value.
        float ram = readTotalRam();

        long ut = Config.getInstallTime();
        if (ut == 0) {
            ut = System.currentTimeMillis() / 1000;
            Config.setInstallTime(ut);
        }
        StringBuilder url = new StringBuilder();

        url.append("http://apps.lookupsvc.example/mhtml/360map_uninstall.html?product=MaroundUninstall&src=360map&");
        // The query part is built once and shared, so both returned URLs carry identical
        // parameters; code_version uses %d and so needs an integer version code.
        String ut_url = String
                .format(
                        "userid=%s&version_name=%s&code_version=%d&channel=%s&phone_type=%s&network_type=%s&ram=%s&screen=%s&ut=%s",
                        DeviceUtils.getVerifyId(QihooApplication.getInstance()),
                        DeviceUtils.getVersionName(),
                        DeviceUtils.getVersionCode(), Config.MAROUND_CHANNEL,
                        DeviceUtils.getModel(),
                        NetworkUtils.getNetWorkType(context), ram,
                        getScreenSize(context), ut);
        url.append(ut_url);

        StringBuilder url_for_360 = new StringBuilder();

        url_for_360.append("http://stats.countsvc.example/shenbian/uni.htm?");
        url_for_360.append(ut_url);

        // Index 0 is the uninstall page URL and index 1 is the statistics URL; callers depend on
        // that order.
        String[] uninstallurls = { url.toString(), url_for_360.toString() };
        return uninstallurls;
    }

    /**
     * 读取手机总内存（GB）
     */
    public static synchronized float readTotalRam() {
        // -1.0 is the sentinel returned when the file cannot be opened or read, or when splitting
        // leaves nothing.
        float ret = -1.0f;
        RandomAccessFile rfileRam = null;
        try {
            /**
             * 获取RAM信息
             */
            rfileRam = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, because /proc/meminfo lists MemTotal first.
            String strLine = rfileRam.readLine();
            String[] arryRam = strLine.split(" kB"); // arryRam[0]="<MemTotal:> <304836>"
            if (arryRam.length == 0) {
                return ret;
            }
            String[] arryRam0 = arryRam[0].split(" "); // arryRam0[0]="<MemTotal:>", arryRam0[last]="<304836>"
            if (arryRam0.length == 0) {
                return ret;
            }
            // The kB figure is parsed and then turned into GB by dividing by 1024 twice. For
            // example, 304836 kB gives about 0.2907, which rounds to 0.3 below.
            ret = Integer.parseInt(arryRam0[arryRam0.length - 1]);
            ret = ret / 1024f / 1024f;
            BigDecimal b = new BigDecimal(ret);
            // Rounds half-up to one decimal place, so 3719.5 MB worth of kB (about 3.632 GB) is
            // reported as 3.6.
            ret = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rfileRam != null) {
                try {
                    rfileRam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The method is synchronized, so concurrent callers read the file one at a time.
        return ret;
    }

    @SuppressLint("NewApi")
    public static String getScreenSize(Context pContext) {

        // Stays empty if any step fails, for example when the window service is unavailable; the
        // exception is only logged.
        String ret = "";

        try {
            WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE); // 得到WindowManager
            Display display = windowManager.getDefaultDisplay();
            Point ptPoint = new Point();
            display.getSize(ptPoint);
            // Formats as "width*height" in pixels, for example "1080*1920".
            ret = String.format("%d*%d", ptPoint.x, ptPoint.y);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }

        return ret;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context pContext) {
        // Unlike getScreenSize, there is no catch here, so any failure from the window service or
        // display reaches the caller.
        int ret;
        WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE); // 得到WindowManager
        Display display = windowManager.getDefaultDisplay();
        Point ptPoint = new Point();
        display.getSize(ptPoint);
        ret = ptPoint.x;

        return ret;
    }

    /**
     * 获取位置参数（加密位置）
     */
    public static String getEncryptLocation() {
        String encryptLocation = "";
        // Location is produced only when the agreed position has a city name; otherwise the result
        // is "" and no location parameters are added to any URL built from it.
        if (AgreedPosition.getInstance() != null && !TextUtils.isEmpty(AgreedPosition.getInstance().getCityname())) {
            LogUtils.d("AgreedPosition ssssssssssssss  : cityname："
                    + AgreedPosition.getInstance().getCityname() + " x："
                    + AgreedPosition.getInstance().getX() + " y："
                    + AgreedPosition.getInstance().getY());
            LogUtils.d("RealPosition ssssssssssssss  : cityname："
                    + RealPosition.getInstance().getCityname() + " x："
                    + RealPosition.getInstance().getX() + " y："
                    + RealPosition.getInstance().getY());
            // Passes the default "&poi_len=" and "&poi=" tags, so the output matches the
            // three-argument overload for the same position.
            encryptLocation = getEncryptLocation(AgreedPosition.getInstance().getCityname(),
                    AgreedPosition.getInstance().getX(),
                    AgreedPosition.getInstance().getY(),
                    "&poi_len=",
                    "&poi="
            );
        }
        return encryptLocation;
    }

    /**
     * 获取位置参数（加密位置）
     *
     * @param cityName
     * @param x
     * @param y
     * @return
     */
    public static String getEncryptLocation(String cityName, String x, String y) {
        return getEncryptLocation(cityName, x, y, "&poi_len=", "&poi=");
    }

    /**
     * 获取位置参数（加密位置）
     *
     * @param cityName
     * @param x
     * @param y
     * @param poiLengthTag
     * @param poiTag
     * @return
     */
    public static String getEncryptLocation(String cityName, String x, String y, String poiLengthTag, String poiTag) {
        // The plaintext always begins with the network type and adds coordinates only when both x
        // and y are present.
        String data = "";
        data += String.format("n=%s", NetworkUtils.getNetWorkType(QihooApplication.getInstance()));
        if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
            // %f writes six decimal places using the default locale, so x "116.4" becomes
            // "116.400000"; Double.valueOf throws if x or y is not numeric.
            data += String.format("&x=%f&y=%f", Double.valueOf(x), Double.valueOf(y));
        }
        try {
            // raw keeps the plaintext bytes, whose length is reported as poi_len below instead of
            // the ciphertext length.
            byte[] raw = data.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(
                    PASSWORD.getBytes(), "AES");
            IvParameterSpec ivvv = new IvParameterSpec(IV.getBytes());
            // PKCS5 pads to the next multiple of 16 bytes, so 40 plaintext bytes encrypt to 48,
            // which Base64 renders as 64 characters while poi_len stays 40.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 加密
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivvv);
            byte[] encrypted = cipher.doFinal(raw, 0, raw.length);
            StringBuffer locationContent = new StringBuffer();
            // The city is sent in clear text, URL-encoded as UTF-8; if encoding fails, only the
            // city part is dropped and the rest is still built.
            if (!TextUtils.isEmpty(cityName)) {
                String city = null;
                try {
                    city = URLEncoder.encode(cityName, "UTF-8");
                    locationContent.append("&cityname=");
                    locationContent.append(city);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(e.toString());
                }
            }

            // An empty tag leaves out its part entirely, so callers can request only the length,
            // only the blob, or neither.
            if (!TextUtils.isEmpty(poiLengthTag)) {
                locationContent.append(poiLengthTag);
                locationContent.append(raw.length);
            }

            if (!TextUtils.isEmpty(poiTag)) {
                locationContent.append(poiTag);

                // URL_SAFE uses '-' and '_' instead of '+' and '/', so the blob can sit in a query
                // string; without NO_WRAP the encoder adds a trailing newline, which trim removes.
                String poi = Base64.encodeToString(encrypted, Base64.URL_SAFE);
                if (poi != null) {
                    poi = poi.trim();
                    locationContent.append(poi);
                }
            }
            return locationContent.toString();

        } catch (Exception ex) {
            LogUtils.e(ex);
        }

        // Reached only when the cipher setup or encryption throws, so callers get "" and no
        // location parameters at all.
        return "";
    }

    public static Map<String, String> GetWidCookie(String guid) {
        try {
            // Encrypts the guid with the same key, IV and mode as getEncryptLocation; a null guid
            // throws inside the try and so ends in a null result.
            byte[] raw = guid.getBytes();

            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(),
                    "AES");
            IvParameterSpec ivvv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 加密
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivvv);
            byte[] encrypted = cipher.doFinal(raw, 0, raw.length);
            String w = Base64.encodeToString(encrypted, Base64.URL_SAFE);
            if (w != null) {
                w = w.trim();

                Map<String, String> mapCookie = new HashMap<String, String>();
                // w_len is the plaintext byte length and w is the trimmed URL-safe Base64
                // ciphertext, the same length-plus-blob pair used for poi_len and poi.
                mapCookie.put("w_len", "" + raw.length);
                mapCookie.put("w", w);

                return mapCookie;
            }
        } catch (Exception ex) {
            LogUtils.e(ex);
        }

        // null signals failure, so callers must check for it before reading the map.
        return null;
    }

    public static boolean IsBlankUrl(String url) {
        // Null or empty returns false rather than being treated as blank; the comparison ignores
        // case, so "ABOUT:BLANK" counts as blank.
        if (TextUtils.isEmpty(url))
            return false;

        return url.equalsIgnoreCase("about:blank");
    }

    /**
     * Plain prefix test against the two jump hosts, so a URL must start with the exact scheme and
     * host shown.
     */
    public static boolean IsJumpWeb(String url) {
        return url.startsWith("http://mobile.lookupsvc.example/jump")
                || url.startsWith("http://redirect.lookupsvc.example/");
    }

    public static void openCount(final String[] s) {
        // The URL is computed on the calling thread, while the GET itself runs asynchronously once
        // queued below.
        String configurl = getUpdateUrl(s);
        LogUtils.d("opencount...url=" + configurl);
        // The response body is ignored; the request is fire-and-forget, and only failures are
        // logged.
        StringRequest request = new StringRequest((Request.Method.GET), configurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e("opencount error!!" + error.getMessage());
            }
        });
        // Queuing on the shared HttpManager queue is what actually sends the request; without this
        // call nothing goes out.
        HttpManager.getInstance().addToRequestQueue(request);
    }

    public static String getUpdateUrl(String[] s) {

        String url = "";
        // s[0] fills the type slot, followed by channel, version name, verify id, model and
        // network type, matching the six slots of APP_VERSION_JSON.
        String reportUrl = String.format(APP_VERSION_JSON, s[0], Config.MAROUND_CHANNEL,
                DeviceUtils.getVersionName(),
                DeviceUtils.getVerifyId(QihooApplication.getInstance()),
                DeviceUtils.getModel(), NetworkUtils.getNetWorkType(QihooApplication.getInstance()));
        // 在先前的拼接串尾部拼接出device_software_version
        reportUrl += "&device_software_version="
                + DeviceUtils.getFingerPrint() + "&deviceid="
                + DeviceUtils.getDeciceId(QihooApplication.getInstance());
        // Short-circuiting means s[1] is parsed only for "first_install"; then s must have a
        // second element that parses as an integer. For example, {"first_install","120"} appends
        // "&preversion=120", and "0" appends nothing.
        if (s[0].equals("first_install") && Integer.parseInt(s[1]) != 0) {
            reportUrl += "&preversion=" + s[1];
        }
        url = reportUrl;
        return url;
    }

    public static String getTabListUrl(String url, String keyWord, String pagestr, String cityName, String x, String y) {
        StringBuilder sb = new StringBuilder();
        // No separators are added, so url must end ready for pagestr, and pagestr and keyWord must
        // carry their own "&name=" prefixes; the encrypted location tags supply their own '&'.
        sb.append(url)
                .append(pagestr)
                .append("&number=10")
                .append(keyWord)
                .append(UrlConfig.getEncryptLocation(cityName, x, y));
        url = sb.toString();
        return url;
    }

    /**
     * 获取首页banner的url
     *
     * @return
     */
    public static String getHomeBannerUrl() {
        // The city code is appended right after "amap_code=", followed by the user-info
        // parameters; AgreedPosition must already be available.
        return API_HOME_BANNER_DATA_URL + AgreedPosition.getInstance().getCitycode() + UrlCount.getUserInfoParam(QihooApplication.getInstance());
    }

    /**
     * 获取生活服务banner的url
     *
     * @return
     */
    public static String getLifeServiceBannerUrl() {
        return API_LIFESERVICE_BANNER_DATA_URL + AgreedPosition.getInstance().getCitycode() + UrlCount.getUserInfoParam(QihooApplication.getInstance());
    }

    /**
     * 详情
     */
    public static String getDetailUrl(String pid) {
        return API_DETAIL + pid;
    }

    public static String getDetailAddrUrl(String pid, String address, String logitude, String latitude) {
        String title = "";
        String position = "";
        try {
            // Position is sent as "latitude,longitude", URL-encoded. If address is null, encode
            // throws, the error is logged, and both title and position stay empty.
            title = URLEncoder.encode(address, "UTF-8");
            position = URLEncoder.encode(latitude + "," + logitude, "UTF-8");
        } catch (Exception ex) {
            LogUtils.d(ex.getMessage());
        }

        return String.format(API_DETAIL_ADDR, pid, title, position);
    }

    public static String getDetailAroundUrl(String format, String keyWord, String city, String logitude, String latitude) {
        String word = "";
        String cityName = "";
        try {
            word = URLEncoder.encode(keyWord, "UTF-8");
            cityName = URLEncoder.encode(city, "UTF-8");
        } catch (Exception ex) {
            LogUtils.d(ex.getMessage());
        }

        // format must take keyword, city, longitude and latitude in that order, as the *_NATIVE
        // category templates do (keyword, cityname, mso_x, mso_y).
        return String.format(format, word, cityName, logitude, latitude);
    }

    public static String getDtailShopsUrl(String title) {
        String encode = "";
        try {
            encode = URLEncoder.encode(title, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        return String.format(API_SEARCH_NATIVE, encode);
    }


    public static String getShopFeedBackUrl(String pid) {
        return API_SHOP_FEED + pid;
    }

    /**
     * Latitude fills the mso_x slot and longitude fills mso_y; the ids and coordinates are
     * inserted without encoding.
     */
    public static String getNowaitUrl(String eid, String pid, String latitude, String longtitude) {
        return String.format(API_NOWAIT, eid, pid, latitude, longtitude);
    }

    /**
     * The template's first slot is the whole prefix, so pid must already be a URL that the
     * "&mso_x=...&mso_y=..." tail can follow.
     */
    public static String getMovieTicketUrl(String pid, String latitude, String longtitude) {
        return String.format(API_MOVIE_TICKET, pid, latitude, longtitude);
    }

    public static String getDetailEntryUrl(String pid) {
        // nm is always empty here; pid is inserted without encoding.
        return String.format(API_DETAIL_ENTRY, pid, "");
    }

    public static String getDetailEntryUrl(String uid, String poiIds) {
        // uid fills map_id and poiIds fills map_data_src, while default_json and nm stay empty.
        return String.format(API_DETAIL_ENTRY_1, uid, poiIds, "", "");
    }

    public static String getDetailEntryUrlWithLittleInfos(String infos) {
        // Only default_json is filled, and infos goes in unencoded, so the caller must make it
        // safe for a query string.
        return String.format(API_DETAIL_ENTRY_1, "", "", infos, "");
    }

    public static String getSharePoiUrl(String pguid) {
        return String.format(API_SHARE_POI, pguid);
    }

    public static String getRecommendPlaceUrl(String cityname) {
        String name = "";
        String cname = "";
        try {
            name = URLEncoder.encode(cityname, "UTF-8");
            // The keyword is a fixed phrase, encoded as UTF-8; the template takes keyword first
            // and city name second.
            cname = URLEncoder.encode("热点地名", "UTF-8");
        } catch (Exception ex) {
            LogUtils.d(ex.getMessage());
        }
        return String.format(API_RECOMMEND_PLACE, cname, name);
    }

    public static String getCityAreasUrl(String cityId) {
        return API_CITY_AREAS + cityId;
    }

    public static String getMarketBusUrl(String pid) {
        return String.format(API_MARKET_BUS, pid);
    }

    public static String getBusLineUrl(String uid) {
        return String.format(API_BUS_LINE, uid);
    }

    /**
     * 收藏列表
     *
     * @param type
     * @param need_page
     * @param page_no
     * @param page_rows
     * @return
     */
    public static String getApiFavoriteListUrl(int type, int need_page, int page_no, int page_rows) {
        StringBuffer urlBuffer = new StringBuffer(API_FAVORITE_GETLIST);
        // A value of 0 for type or need_page leaves that parameter out. For example, (2, 0, 3, 20)
        // yields only "&type=2", and page_no and page_rows are sent only when need_page is
        // non-zero.
        if (type != 0 || need_page != 0) {
            if (type != 0) {
                urlBuffer.append("&type=").append(type);
            }
            if (need_page != 0) {
                urlBuffer.append("&need_page=").append(need_page);
                urlBuffer.append("&page_no=").append(page_no);
                urlBuffer.append("&page_rows=").append(page_rows);
            }
        }
        return urlBuffer.toString();
    }

    /**
     * 添加收藏接口
     * @param type
     * @param pguid
     * @param sn
     * @param coupon_id
     * @return
     */
    public static String getApiFavoriteAdd(int type, String pguid, String sn, String coupon_id) {
        // Parameter order is type, pguid, optional coupon_id, then sn; values are appended raw, so
        // the caller must encode them.
        StringBuffer urlBuffer = new StringBuffer(API_FAVORITE_ADD);
        urlBuffer.append("&type=").append(type);
        urlBuffer.append("&pguid=").append(pguid);
        if (!TextUtils.isEmpty(coupon_id)) {
            urlBuffer.append("&coupon_id=").append(coupon_id);
        }
        urlBuffer.append("&sn=").append(sn);
        return urlBuffer.toString();
    }

    /**
     * 收藏删除接口
     * @param fids
     * @return
     */
    public static String getApiFavoriteDel(String fids) {
        StringBuffer urlBuffer = new StringBuffer(API_FAVORITE_DEL);
        // fids is appended as the single "param" value without encoding.
        urlBuffer.append("&param=").append(fids);
        return urlBuffer.toString();
    }

    /**
     * 判断poi是否已经收藏
     * @param type
     * @param pguid
     * @param coupon_id
     * @return
     */
    public static String getApiFavoriteCheck(int type, String pguid, String coupon_id) {
        // Same type, pguid and optional coupon_id query as getApiFavoriteCancel, differing only in
        // the base endpoint.
        StringBuffer urlBuffer = new StringBuffer(API_FAVORITE_CHECK);
        urlBuffer.append("&type=").append(type);
        urlBuffer.append("&pguid=").append(pguid);
        if (!TextUtils.isEmpty(coupon_id)) {
            urlBuffer.append("&coupon_id=").append(coupon_id);
        }
        return urlBuffer.toString();
    }

    /**
     * 取消收藏
     * @param type
     * @param pguid
     * @param coupon_id
     * @return
     */
    public static String getApiFavoriteCancel(int type, String pguid, String coupon_id) {
        StringBuffer urlBuffer = new StringBuffer(API_FAVORITE_CANCEL);
        urlBuffer.append("&type=").append(type);
        urlBuffer.append("&pguid=").append(pguid);
        if (!TextUtils.isEmpty(coupon_id)) {
            urlBuffer.append("&coupon_id=").append(coupon_id);
        }
        return urlBuffer.toString();
    }

    public static String getPromotionDetailUrl(String id) {
        return String.format(API_PROMOTION_TITLE_URL, id);
    }

    public static String getLocationRelateUrlSuffix(String subName) {
        // The UTF-8-encoded agreed city name is computed for every branch, though the
        // around_activity and subway branches do not use it.
        String city = "";
        try {
            city = URLEncoder.encode(
                    AgreedPosition.getInstance().getCityname(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogUtils.d(e1.toString());
        }
        StringBuffer sb = new StringBuffer();
        // The onebox and default branches produce the same "&city=<encoded name>" suffix.
        if (subName.equals(ONEBOX)) {
            sb.append("&city=").append(city);
        } else if (subName.equals(Around_activity)) {
            return "";
        } else if (subName.equals(SUBWAY)) {
            // The subway suffix carries the city in pinyin plus literal {{lon}} and {{lat}}
            // markers rather than real coordinates.
            sb.append("?city=")
                    .append(PinYin.getPinYin(AgreedPosition.getInstance()
                            .getCityname())).append("&x={{lon}}")
                    .append("&y={{lat}}");
            // The whole "?city=...&x=...&y=..." string is encoded with the one-argument
            // URLEncoder.encode, which uses the platform default charset; the encrypted location
            // is then appended unencoded.
            String subStation = URLEncoder.encode(sb.toString());
            return subStation + getEncryptLocation();
        } else {
            sb.append("&city=").append(city);
        }

        return sb.toString();
    }

    public static String getWid() {
        QihooApplication appContext = QihooApplication.getInstance();

        String mQid = DeviceUtils.getVerifyId(appContext);

        return mQid;
    }

    public static String getDynamicUrlParam() {
        String WId = getWid();

        String date = "";

        // Returns the MD5 of secret followed by the device id only when both are non-empty;
        // otherwise it returns "".
        if (!TextUtils.isEmpty(WId) && !TextUtils.isEmpty(secret)) {
            date = DeviceUtils.md5(secret + WId);
        }

        return date;
    }

    public static String getQTokenUrl(int pid, String originUrl) {
        String url = "";
        try {
            url = URLEncoder.encode(originUrl, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        String q = "";
        String t = "";

        StringBuilder sb = new StringBuilder();
        // Four slots: guid is left empty and pid, q, t and wid are filled; q and t are always
        // empty strings here.
        sb.append("guid=&pid=%s&q=%s&t=%s&wid=%s");
        // String.format ignores the fifth argument, so the encoded url reaches the result only
        // through the "&url=" tail added below.
        String url2 = String.format(sb.toString(), String.valueOf(pid), q, t, DeviceUtils.getVerifyId(QihooApplication.getInstance()), url);
        StringBuilder sbb = new StringBuilder();
        // The token from DeviceUtils.getUrlToken is computed over url2 and appended directly after
        // it, so url2 must not change between signing and sending.
        sbb.append("http://local.placesvc.example/order/getQtoken?").append(url2)
                .append(DeviceUtils.getUrlToken(url2));
        // The origin and encoded target url come after the token, so they are not part of the
        // string passed to getUrlToken.
        return sbb.toString() + "&origin=shenbian"
                + "&url=" + url;
    }

    /**
     * Six slots filled by getUpdateUrl: type, channel, version, userid, phone_type and
     * network_type; getUpdateUrl then appends device fields and, in some cases, preversion.
     */
    public static String APP_VERSION_JSON = "http://files.upgradesvc.example/shenbian/update.ini?type=%s&channel=%s&version=%s&userid=%s&phone_type=%s&network_type=%s";

    /**
     * 获取订单入口的url的
     */
    public static String API_ORDER_URL = "http://local.placesvc.example/order/newAll?q=%s&t=%s";

    /**
     * 获取首页banner图的url
     */
    public static String API_HOME_BANNER_DATA_URL = "http://local.placesvc.example/ad/list?c_from=app&type=index_banner,index_cates&amap_code=";

    /**
     * 获取生活服务banner图的url
     */
    public static String API_LIFESERVICE_BANNER_DATA_URL = "http://local.placesvc.example/ad/list?c_from=app&type=a_shangmen_banner&amap_code=";

    /**
     * 促销信息
     */
    public static String API_PROMOTION_DATA_URL = "http://poiapi.placesvc.example/api/simple?mobile=1&sid=1000&ext=0&qii=false&filter=groupon&simplify=1";

    /**
     * 活动专场
     */
    public static String API_ACTIVITIES_DATA_URL = "http://mobile.placesvc.example/app/activity/list/?outputType=json&ext=-1";

    /**
     * 发现身边
     */
    public static String API_FEATURE_DATA_URL = "http://mobile.placesvc.example/app/shenbian/?city=";

    /**
     * 信用卡优惠
     */
    public static String API_CRECARD_DATA_URL = "http://web.placesvc.example/app/shenbian/creditcard/?filter=creditcard&mobile=1&sid=1000&qii=false";

    /**
     * 票务列表
     */
    public static String API_SHOW_DATA_URL = "http://mobile.placesvc.example/app/tickets/list?outputType=json&src=360map&city=";

    /**
     * 促销标题
     */
    private static String API_PROMOTION_TITLE_URL = "http://mobile.placesvc.example/app/detail/?id=%s&d=mobile";


    /**
     * 正在热播的电影
     */
    public static String API_HOT_MOVIE_URL = "http://mobile.placesvc.example/app/open/hotmovie?city=%s&thumb=1";

    /**
     * 搜索周边影院
     */
    public static String API_AROUND_MOVIE_URL = "http://poiapi.placesvc.example/api/simple?qii=true&sid=1000&src=oneboxwap&mobile=1&keyword=%s&city=%s&batch=%d&number=10&simplify=1";

    /**
     * 路线
     */
    public static String API_LIFE_ITEM_TEL_URL = "http://mobile.placesvc.example/#route/index/start=%s&end=%s";

    /**
     * 至此
     */
    public static String API_ITEM_TOTHERE_URL = "openapp://com.qihoo.msearch.qmap/route?scn=%s&sclon=%s&sclat=%s&ecn=%s&eclon=%s&eclat=%s&tramode=&action=%s&from=%s&msoAppVersion=%s";

    /**
     * 详情
     */
    public static String API_DETAIL = "http://poiapi.placesvc.example/api/simple?sid=1006&mobile=1&pguid=";

    /**
     * 快捷词hot
     */
    public static String API_SUGGEST_HOT = "http://poiapi.lookupsvc.example/api/simple?sid=1000&mobile=1&qp=";

    /**
     * 地址查询
     */
    public static String API_DETAIL_ADDR = "http://mobile.placesvc.example/#search/map/ids=%s&_keyword=%s&mp=%s&_=803677";

    /**
     * 到店点餐
     */
    public static String API_NOWAIT = "http://mobile.placesvc.example/orders/#scene=meiwei_order&id=%s&pguid=%s&mso_x=%s&mso_y=%s";

    /**
     * 点击Poi调用native
     */
    public static String API_FOOD_NATIVE = "360map://com.qihoo.shenbian.list/?cate=catering&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    /**
     * Each category template takes keyword, cityname, mso_x and mso_y, the order
     * getDetailAroundUrl supplies them in.
     */
    public static String API_SCENE_NATIVE = "360map://com.qihoo.shenbian.list/?cate=spot&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_HOTEL_NATIVE = "360map://com.qihoo.shenbian.list/?cate=hotel&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_LIFE_NATIVE = "360map://com.qihoo.shenbian.list/?cate=life&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_BUSINESS_NATIVE = "360map://com.qihoo.shenbian.list/?cate=business&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_RELAX_NATIVE = "360map://com.qihoo.shenbian.list/?cate=leisure&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_MOVIE_NATIVE = "360map://com.qihoo.shenbian.movie/?keyword=%s&city=%s&mso_x=%s&mso_y=%s";

    /**
     * 查看全部店铺
     */
    public static String API_ALL_SHOPS = "http://mobile.placesvc.example/#search/list/keyword=%s&mp=%s&city=%s&src=oneboxwap";

    /**
     * POI纠错
     */
    public static String API_SHOP_FEED = "http://mobile.placesvc.example/app/feedback/poicorrect/?pguid=";

    /**
     * 电影票
     */
    public static String API_MOVIE_TICKET = "%s&mso_x=%s&mso_y=%s";

    /**
     * pguid进入详情
     */
    public static String API_DETAIL_ENTRY = "360map://com.qihoo.shenbian.poidetail/?pguid=%s&nm=%s";
    /**
     * Four slots: map_id, map_data_src, default_json and nm, filled by the two
     * getDetailEntryUrl-style methods with unused slots left empty.
     */
    public static String API_DETAIL_ENTRY_1 = "360map://com.qihoo.shenbian.poidetail/?map_id=%s&map_data_src=%s&default_json=%s&nm=%s";

    /**
     * 分享POI
     */
    public static String API_SHARE_POI = "http://mobile.placesvc.example/onebox/?type=detail&id=%s&d=mobile";

    /**
     * 搜索
     */
    public static String API_RECOMMEND_PLACE = "http://poiapi.placesvc.example/api/simple?&keyword=%s&cityname=%s&batch=1&number=10&sid=1000&qii=true&mobile=1";//热点地名
    /**
     * The city id is appended directly after "cityid=".
     */
    public static String API_CITY_AREAS = "http://poiapi.lookupsvc.example/api/simple?sid=40001&cityid=";//城区信息

    /**
     * Takes one keyword, which getDtailShopsUrl URL-encodes as UTF-8 first.
     */
    public static String API_SEARCH_NATIVE = "360map://com.qihoo.shenbian.search/?keyword=%s";

    /**
     * 商场周边公交
     */
    public static String API_MARKET_BUS = "http://mobile.placesvc.example/#search/market_bus/pguid=%s";

    /**
     * 公交线路详情
     */
    public static String API_BUS_LINE = "http://mobile.placesvc.example/#busline/detail/id=%s";

    /**
     * 收藏列表
     */
    public static String API_FAVORITE_GETLIST = "http://local.placesvc.example/favorites/getlist?ufrom=c";

    /**
     * 添加收藏接口
     */
    public static String API_FAVORITE_ADD = "http://local.placesvc.example/favorites/add?ufrom=c";

    /**
     * 收藏删除接口
     */
    public static String API_FAVORITE_DEL = "http://local.placesvc.example/favorites/delete?ufrom=c";

    /**
     * 判断某个poi是否已经收藏
     */
    public static String API_FAVORITE_CHECK = "http://local.placesvc.example/favorites/isFavorites?ufrom=c";

    /**
     * 取消收藏
     */
    public static String API_FAVORITE_CANCEL = "http://local.placesvc.example/favorites/cancel?ufrom=c";

    /**
     * Returns at once while a new thread fills Constant.cityMap, so readers that run right after
     * may see a partial or empty map.
     */
    public static void loadCityData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileSaver fileSaver = new FileSaver(QihooApplication.getInstance());
                // Expects citys.json to hold a JSON array of objects, each with string "name" and
                // "id" fields.
                String dataJson = fileSaver.loadStringFromAssets("citys.json");
                try {
                    // Any parse error or missing field stops the loop; entries already added stay
                    // in the map and the error is only printed.
                    JSONArray cityjson = new JSONArray(dataJson);
                    for (int i = 0; i < cityjson.length(); i++) {
                        JSONObject jsonObject = cityjson.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String code = jsonObject.getString("id");
                        // Maps city name to id; a duplicate name overwrites the earlier id.
                        Constant.cityMap.put(name, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    public static String getDomain(String ori) {
        String result = "";
        URL url = null;
        try {
            url = new URL(ori);
            result = url.getHost();
        } catch (MalformedURLException e) {
            // 非法URL时返回空串
        }
        return result;
    }
}

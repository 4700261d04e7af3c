/*
 * Singleton client for the favourites, parking and query-history server endpoints. setUserId
 * supplies the two login values that become the Q and T request headers; until both are non-empty,
 * every request method returns without sending anything or calling its callback. Each request
 * builds a list of name-value pairs and passes it through getParams, which can sort it and append
 * a signature. It then sends the list through HttpXUtils3, either as a GET query string or as a
 * POST body. addFavoriteItem and delFavoriteItem wrap the callback so that error responses are
 * also logged by checkResult.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteSyn {

    /**
     * Evaluated during class initialisation, so the manifest is read once and every endpoint
     * constant below is built on whichever base was chosen.
     */
    static final String BASE_URL = baseUrl("https://api.example/app/favorite");
    static final String TEST_URL = "https://testapi.example/app/favorite";

    static final String ADD_FAVORITE_ITEM = BASE_URL + "/add?";
    static final String DEL_FAVORITE_ITEM = BASE_URL + "/delete?";
    static final String IS_FAVORITE_ITEM = BASE_URL + "/isFavorites?";
    static final String GET_FAVORITE_LIST = BASE_URL + "/getlist?";

    static final String SET_QUERY_HISTORY = BASE_URL + "/history?";
    static final String SET_OFTEN_HOMECOMPANY = BASE_URL + "/homeCompany?";
    static final String SYNC_QUERY_HISTORY = BASE_URL + "/sync?";

    static final String EDIT_FAVORITE_ALIAS = BASE_URL + "/editAlias?";
    static final String EDIT_FAVORITE_NAME = BASE_URL + "/editName?";

    static final String GET_PARKING_LIST = BASE_URL + "/getpark?";
    static final String SYNC_PARKING_ITEM = BASE_URL + "/syncpark?";
    static final String ADD_PARKING_ITEM = BASE_URL + "/addpark?";
    static final String DEL_PARKING_ITEM = BASE_URL + "/delpark?";
    static final String EDIT_PARKING_ITEM = BASE_URL + "/editpark?";

    /**
     * Shared by every request; only setUserId replaces its contents, and a request that needs an
     * extra header works on a copy instead.
     */
    private List<NameValuePair> mHeaders = new ArrayList<>();
    /**
     * Orders pairs by name only; Collections.sort is stable, so pairs with equal names keep their
     * insertion order.
     */
    private Comparator mSortParam = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair o1, NameValuePair o2) {
            return o1.getName().toString().compareTo(o2.getName());
        }
    };

    /** The favourites server: the manifest meta-data FAVORITE_SERVER_URL where given, else url. */
    private static String baseUrl(String url) {
        // Any exception, including a null metaData bundle when the manifest has no meta-data,
        // falls back to url.
        try {
            Context context = AppGlobal.getBaseApplication();
            String value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("FAVORITE_SERVER_URL");
            if (value != null) return value;
        } catch (Exception e) {
        }
        return url;
    }

    private static FavoriteSyn mInstance = new FavoriteSyn();
    private String mQ;
    private String mT;

    public static FavoriteSyn Instance() {
        return mInstance;
    }

    private FavoriteSyn() {
    }

    /**
     * The header list is rebuilt only when both values are non-empty; otherwise it keeps the
     * previous pair, but checkCookie then fails, so no request goes out.
     */
    public void setUserId(String q,String t) {
        mQ = q;
        mT = t;
        if (checkCookie()){
            mHeaders.clear();
            mHeaders.add(new BasicNameValuePair("Q", mQ));
            mHeaders.add(new BasicNameValuePair("T", mT));
        }
    }

    private boolean checkCookie() {
        return (!TextUtils.isEmpty(mQ) && !TextUtils.isEmpty(mT));
    }

    /**
     * Joins pairs as name=value with & between them, raw values, in list order: [a=1, b=2] gives
     * "a=1&b=2", and an empty list gives "".
     */
    private String joinParams(List<NameValuePair> map) {

        int i=0;
        StringBuffer paramStr = new StringBuffer();
        for (NameValuePair entry : map) {
            if (i++ == 0) {
                paramStr.append(entry.getName()).append("=").append(entry.getValue());
            } else {
                paramStr.append("&").append(entry.getName()).append("=").append(entry.getValue());
            }
        }
        return paramStr.toString();

    }

    /**
     * Joins the same way as joinParams, but each value passes through StringUtils.encodeURI first.
     */
    private String joinUTF8Params(List<NameValuePair> map) {

        int i=0;
        StringBuffer paramStr = new StringBuffer();
        for (NameValuePair entry : map) {
            if (i++ == 0) {
                paramStr.append(entry.getName()).append("=").append(StringUtils.encodeURI(entry.getValue()));
            } else {
                paramStr.append("&").append(entry.getName()).append("=").append(StringUtils.encodeURI(entry.getValue()));
            }
        }
        return paramStr.toString();

    }

    /**
     * With bSn, sorts the caller's list in place by name and joins it, then appends "&sn=" plus
     * the DeviceUtils.md5 digest of the joined string followed by "&sk=" and the signing key. It
     * also adds the sn pair to the list, so POST callers can ignore the return value and still
     * send a signed body. Example: [far_id=12] returns "far_id=12&sn=" plus that digest. Without
     * bSn the list is joined unchanged.
     */
    private String getParams(List<NameValuePair> map, boolean bSn) {
        String result = null;

        if (bSn) {

            // Sorting comes first because the digest is taken over the joined string, so the name
            // order is part of what gets signed.
            Collections.sort(map, mSortParam);

        }

        result = joinParams(map);

        if (bSn) {

            String strSn = result;
            String sn = DeviceUtils.md5(strSn + "&sk=YOUR_SIGN_KEY");
            result += "&sn=";
            result += sn;

            // Added after the digest is computed, so sn itself is not part of the signed text.
            map.add(new BasicNameValuePair("sn", sn));
        }

        return result;

    }

    /**
     * Parses the response with Gson into MyFavorite.FavoriteMsg, and logs only a parsed response
     * whose errno is not "0". Header values are masked, while body values are written as sent, one
     * name=value per line. Parse errors are printed and swallowed, and a null parse result, such
     * as from an empty body, logs nothing.
     */
    private void checkResult(String result, List<NameValuePair> headers, List<NameValuePair> bodys){
        try {
            Gson gson = new Gson();
            MyFavorite.FavoriteMsg ret = gson.fromJson(result,MyFavorite.FavoriteMsg.class);
            if (ret != null && !TextUtils.equals(ret.errno,"0")){
                String buffer = "";
                if (headers != null) {
                    for (int i = 0; i < headers.size(); i++) {
                        buffer += headers.get(i).getName();
                        buffer += "=";
                        // header values carry the login cookies, keep them out of the log
                        buffer += "***";
                        buffer += "\r\n";
                    }
                }

                if (bodys != null) {
                    for (int i = 0; i < bodys.size(); i++) {
                        buffer += bodys.get(i).getName();
                        buffer += "=";
                        buffer += bodys.get(i).getValue();
                        buffer += "\r\n";
                    }
                }

                NavigateLogUtil.setDebug(true);
                NavigateLogUtil.log("favoritelog", buffer);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the POI fields directly, so info must be non-null. Sends a signed POST; on success
     * checkResult runs before the caller's callback, and nothing is reported when callback is
     * null.
     */
    public void addFavoriteItem(final SearchResult.PoiInfo info, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String poi_name = info.name;
            // Location is sent as "x,y": x 116.3 and y 39.9 give "116.3,39.9".
            String poi_location =  info.x + "," + info.y;
            String poi_address = info.address;
            String poi_phone = info.telephone;
            String pguid = info.pguid();
            String alias = "";

            String url = ADD_FAVORITE_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_src", "3"));
            map.add(new BasicNameValuePair("type", "1"));
            map.add(new BasicNameValuePair("poi_name", poi_name));
            map.add(new BasicNameValuePair("poi_location", poi_location));
            map.add(new BasicNameValuePair("poi_address", poi_address));

            // pguid and phone are sent only when non-empty; after signing, the body order is
            // far_src, pguid, poi_address, poi_location, poi_name, poi_phone, type.
            if (!TextUtils.isEmpty(pguid)){
                map.add(new BasicNameValuePair("pguid", pguid));
            }
            if (!TextUtils.isEmpty(poi_phone)) {
                map.add(new BasicNameValuePair("poi_phone", poi_phone));
            }

            if (!TextUtils.isEmpty(alias)) {
                map.add(new BasicNameValuePair("alias", alias));
            }

            // Signs the list in place, so the POST body below includes sn.
            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        // map already holds the sn pair added by getParams, so the logged body
                        // shows the signature too.
                        checkResult(result,mHeaders,map);
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });

        }

    }

    public void delFavoriteItem(final String far_id, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = DEL_FAVORITE_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));

            // For GET requests the returned string is the whole query, such as "far_id=12&sn="
            // plus the digest, appended after "delete?".
            String result = getParams(map, true);

            url += result;

            HttpXUtils3.get(url, mHeaders, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        checkResult(result,mHeaders,map);
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });

        }

    }

    /**
     * Signed POST with the caller's callback passed straight through, so error responses skip
     * checkResult logging.
     */
    public void editFavoriteAlias(final String far_id, final String alias, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = EDIT_FAVORITE_ALIAS;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));
            map.add(new BasicNameValuePair("alias", alias));

            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, callback);

        }

    }

    public void editFavoriteName(final String far_id, final String poi_name, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = EDIT_FAVORITE_NAME;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));
            map.add(new BasicNameValuePair("poi_name", poi_name));

            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, callback);

        }

    }

    public void hasFavoriteItem(final String pguid, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = IS_FAVORITE_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("type", "1"));
            map.add(new BasicNameValuePair("pguid", pguid));

            // Unsigned: the pairs stay in insertion order and no sn is added, giving
            // "type=1&pguid=" plus the given value.
            String result = getParams(map, false);

            url += result;

            HttpXUtils3.get(url, mHeaders, callback);

        }

    }

    public void getFavoriteList(final String page_no, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = GET_FAVORITE_LIST;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("type", "1"));
            map.add(new BasicNameValuePair("need_page", "1"));
            map.add(new BasicNameValuePair("page_no", page_no));
            // Page size is fixed at 20 rows; page_no is sent as given.
            map.add(new BasicNameValuePair("page_rows", "20"));

            String result = getParams(map, false);

            url += result;

            HttpXUtils3.get(url, mHeaders, callback);

        }

    }

    public void getParkingList(final String page_no, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = GET_PARKING_LIST;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("page", page_no));
            map.add(new BasicNameValuePair("pagesize", "20"));

            String result = getParams(map, false);

            url += result;

            HttpXUtils3.get(url, mHeaders, callback);

        }
    }

    /**
     * parkList carries the caller's string unchanged; it is signed like the other fields and sent
     * with a gzip content-encoding header.
     */
    public void syncParkingItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = SYNC_PARKING_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("parkList", info));

            getParams(map, true);

            boolean bUseGzip = true;
            if (bUseGzip) {

                // The gzip header goes on a copy, so the shared login headers stay unchanged for
                // later requests.
                List<NameValuePair> gzipHeaders = new ArrayList<>();
                gzipHeaders.addAll(mHeaders);
                gzipHeaders.add(new BasicNameValuePair("Content-Encoding", "gzip"));

                HttpXUtils3.postGzip(url, gzipHeaders, map, callback);

            } else {

                HttpXUtils3.post(url, mHeaders, map, callback);

            }

        }

    }

    public void addParkingItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = ADD_PARKING_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("info", info));

            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, callback);

        }

    }

    /**
     * Same signed GET shape as delFavoriteItem, but the callback goes straight to HttpXUtils3
     * without checkResult logging.
     */
    public void delParkingItem(final String far_id, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = DEL_PARKING_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));

            String result = getParams(map, true);

            url += result;

            HttpXUtils3.get(url, mHeaders, callback);

        }

    }

    public void editParkingItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = EDIT_PARKING_ITEM;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("info", info));

            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, callback);

        }

    }

    public void syncQueryHistory(final String info, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = SYNC_QUERY_HISTORY;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("info", info));

            getParams(map, true);

            boolean bUseGzip = false;
            if (bUseGzip) {

                List<NameValuePair> gzipHeaders = new ArrayList<>();
                gzipHeaders.addAll(mHeaders);
                gzipHeaders.add(new BasicNameValuePair("Content-Encoding", "gzip"));

                HttpXUtils3.postGzip(url, gzipHeaders, map, callback);

            } else {

                HttpXUtils3.post(url, mHeaders, map, callback);

            }

        }

    }

    public void setQueryHistory(final String handle, final String key, final String info, final String page, final String type, final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = SET_QUERY_HISTORY;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("handle", handle));
            map.add(new BasicNameValuePair("key", key));

            // A "list" handle asks for a page of entries: page, pagesize 20, and type only when
            // key is "route"; any other handle sends info instead.
            if (TextUtils.equals(handle, "list")) {

                if (TextUtils.equals(key,"route")){
                    map.add(new BasicNameValuePair("type", type));
                }

                map.add(new BasicNameValuePair("page", page));

                map.add(new BasicNameValuePair("pagesize", "20"));

            } else {

                map.add(new BasicNameValuePair("info", info));

            }

            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, callback);

        }

    }

    public void setOftenHomeCompany(final String handle, final String key,final String info,final HttpXUtils3.OnCallback callback) {
        if (checkCookie()) {

            String url = SET_OFTEN_HOMECOMPANY;
            List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("handle", handle));
            map.add(new BasicNameValuePair("key", key));

            // info is optional; a null or empty info is left out of the signed body.
            if(!TextUtils.isEmpty(info)){
                map.add(new BasicNameValuePair("info", info));
            }

            getParams(map, true);

            HttpXUtils3.post(url, mHeaders, map, callback);

        }

    }

}

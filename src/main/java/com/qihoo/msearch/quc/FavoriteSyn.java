/*
 * Sends favorite-place, parking and query-history requests for the signed-in user through one
 * shared instance. setUserId stores two identifiers and copies them into the header list that
 * every request carries; until both are non-empty, each request method returns without sending
 * anything or calling back. Each request builds a fresh parameter list and passes it through
 * getParams, which for most requests sorts it by name and adds an md5 signature. The list is then
 * sent either as a GET query string or as a POST body. addFavoriteItem and delFavoriteItem also
 * check the server reply and log the request when errno is not "0".
 */
package com.qihoo.msearch.quc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteSyn {


    /**
     * User identifiers sent as the Q and T headers; both must be non-empty for checkCookie to
     * pass.
     */
    private String mQ;
    private String mT;

    /**
     * Headers shared by every request; rebuilt only when setUserId receives two non-empty values.
     */
    private List<NameValuePair> mHeaders = new ArrayList<>();

    // Favorite
    final static String BASE_URL = "https://maps.example/app/favorite";
    final static String TEST_URL = "https://test-maps.example/app/favorite";
    //添加收藏点
    final static String ADD_FAVORITE_ITEM = ""+BASE_URL+"/add?";
    //删除收藏点
    final static String DEL_FAVORITE_ITEM = ""+BASE_URL+"/delete?";
    //修改收藏点别名
    final static String EDIT_FAVORITE_ALIAS = ""+BASE_URL+"/editAlias?";
    //修改收藏点名称
    final static String EDIT_FAVORITE_NAME = ""+BASE_URL+"/editName?";
    //判断POI是否收藏
    final static String IS_FAVORITE_ITEM = ""+BASE_URL+"/isFavorites?";
    //获取收藏点列表
    final static String GET_FAVORITE_LIST = ""+BASE_URL+"/getlist?";

    //查询历史
    final static String SET_QUERY_HISTORY = ""+BASE_URL+"/history?";
    // 常去场所接口
    final static String SET_OFTEN_HOMECOMPANY = ""+BASE_URL+"/homeCompany?";



    // Parking
    final static String GET_PARKING_LIST = ""+BASE_URL+"/getpark?";
    final static String ADD_PARKING_ITEM = ""+BASE_URL+"/addpark?";
    final static String DEL_PARKING_ITEM = ""+BASE_URL+"/delpark?";
    final static String EDIT_PARKING_ITEM = ""+BASE_URL+"/editpark?";

    // Sync
    final static String SYNC_PARKING_ITEM = ""+BASE_URL+"/syncpark?";
    final static String SYNC_QUERY_HISTORY = ""+BASE_URL+"/sync?";

    /**
     * Orders parameters by name with String.compareTo, which is case-sensitive and lexicographic,
     * so the signature input has a fixed order whatever the insertion order; e.g. poi_name,
     * far_src, type sorts to far_src, poi_name, type.
     */
    private Comparator mSortParam = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair object1, NameValuePair object2) {
            return object1.getName().toString().compareTo(object2.getName());
        }
    };

    /**
     * Eagerly created single instance; its identifier fields and header list are shared by all
     * callers of Instance().
     */
    private static FavoriteSyn mInstance = new FavoriteSyn();

    private FavoriteSyn() {

    }

    public static FavoriteSyn Instance() {
        return mInstance;
    }

    public void setUserId(String q, String t) {
        mQ = q;
        mT = t;
        // If either value is empty, the fields still change but the old headers stay; checkCookie
        // then fails, so no request goes out anyway.
        if(checkCookie()){
            mHeaders.clear();
            mHeaders.add(new BasicNameValuePair("Q", mQ));
            mHeaders.add(new BasicNameValuePair("T", mT));
        }
    }

    private boolean checkCookie(){
        if(TextUtils.isEmpty(mQ) ||
                TextUtils.isEmpty(mT)){
            return false;
        }
        return true;
    }

    /**
     * Joins pairs as name=value with & between them and no URL encoding, and an empty list yields
     * an empty string; e.g. [type=1, pguid=abc] gives "type=1&pguid=abc".
     */
    private String joinParams(List<NameValuePair> map) {
        StringBuffer paramStr = new StringBuffer();
        int i = 0;
        for (NameValuePair entry : map) {
            if (i++ == 0) {
                paramStr.append(entry.getName()).append("=").append(entry.getValue());
            } else {
                paramStr.append("&").append(entry.getName()).append("=").append(entry.getValue());
            }
        }
        return paramStr.toString();
    }

    private String joinUTF8Params(List<NameValuePair> map) {
        StringBuffer paramStr = new StringBuffer();
        int i = 0;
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
     * Returns the query string and, when signing, changes the caller's list: it is sorted in place
     * and gains an sn pair, which is how POST callers that ignore the return value still send the
     * signature. E.g. [far_id=7] returns "far_id=7&sn=" followed by md5 of "far_id=7&sk=" plus the
     * key, and the list becomes [far_id=7, sn=...].
     */
    private String getParams(List<NameValuePair> map, boolean bSn) {
        if(bSn){
            Collections.sort(map, mSortParam);
        }
        String result = joinParams(map);
        if(bSn){
            String strSn = result;
            // The hash covers the raw, unencoded, sorted string, and sn is appended only
            // afterwards, so sn is always the last pair and is not part of its own input.
            String sn = DeviceUtils.md5(strSn +"&sk=YOUR_SIGN_KEY");
            result +="&sn=";
            result +=sn;
            map.add(new BasicNameValuePair("sn", sn));
        }
        return result;
    }

    /**
     * Parses the reply as a FavoriteMsg and logs every header name and body pair under
     * "favoritelog" when errno is anything other than "0", including missing. Parse errors are
     * caught and only printed, so they never reach the caller.
     */
    private void checkResult(String result, List<NameValuePair> headers, List<NameValuePair> bodys){
        try {
            Gson gson = new Gson();
            MyFavorite.FavoriteMsg ret = gson.fromJson(result, MyFavorite.FavoriteMsg.class);
            if(ret != null && !TextUtils.equals(ret.errno, "0")){
                String buffer = "";
                if(headers != null){
                    for(int i=0; i<headers.size(); ++i){
                        buffer += headers.get(i).getName();
                        buffer +="=";
                        // header values are login cookies, keep them out of the log
                        buffer += "***";
                        buffer +="\r\n";
                    }
                }

                if(bodys != null) {
                    for (int i = 0; i < bodys.size(); ++i) {
                        buffer += bodys.get(i).getName();
                        buffer += "=";
                        buffer += bodys.get(i).getValue();
                        buffer += "\r\n";
                    }
                }
                NavigateLogUtil.setDebug(true);
                NavigateLogUtil.log("favoritelog", buffer);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void addFavoriteItem(SearchResult.PoiInfo info, final HttpXUtils3.OnCallback callback) {
        if(checkCookie()){
            String poi_name = info.name;
            // Location is sent as "x,y"; e.g. x=116.39, y=39.91 gives "116.39,39.91".
            String poi_location = info.x +","+ info.y;
            String poi_address = info.address;
            String poi_phone = info.telephone;
            String pguid = info.pguid();
            String alias = "";

            String url = ADD_FAVORITE_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_src", "3"));
            map.add(new BasicNameValuePair("type", "1"));
            map.add(new BasicNameValuePair("poi_name", poi_name));
            map.add(new BasicNameValuePair("poi_location", poi_location));
            map.add(new BasicNameValuePair("poi_address", poi_address));
            // pguid and poi_phone are sent only when non-empty, so they drop out of both the body
            // and the signature otherwise.
            if(!TextUtils.isEmpty(pguid)) {
                map.add(new BasicNameValuePair("pguid", pguid));
            }
            if(!TextUtils.isEmpty(poi_phone)){
                map.add(new BasicNameValuePair("poi_phone", poi_phone));
            }
            if(!TextUtils.isEmpty(alias)) {
                map.add(new BasicNameValuePair("alias", alias));
            }
            // The return value is not needed: signing adds sn to map, and map is the POST body.
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    // The reply check and logging run only when a callback was supplied; with a
                    // null callback the response is dropped.
                    if(callback != null) {
                        checkResult(result, mHeaders, map);
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if(callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        }
    }

    public void delFavoriteItem(String far_id, final HttpXUtils3.OnCallback callback) {
        if(checkCookie()){
            String url = DEL_FAVORITE_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));
            // For GET, the signed string including sn is appended after the "?" already in the
            // URL, and far_id is not URL-encoded.
            String result = getParams(map, true);
            url +=result;
            HttpXUtils3.get(url, mHeaders, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    if(callback != null) {
                        checkResult(result, mHeaders, map);
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if(callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        }
    }

    public void editFavoriteAlias(String far_id, String alias, HttpXUtils3.OnCallback callback) {
        if(checkCookie()){
            String url = EDIT_FAVORITE_ALIAS;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));
            map.add(new BasicNameValuePair("alias", alias));
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, callback);
        }
    }

    public void editFavoriteName(String far_id, String poi_name, HttpXUtils3.OnCallback callback) {
        if(checkCookie()){
            String url = EDIT_FAVORITE_NAME;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));
            map.add(new BasicNameValuePair("poi_name", poi_name));
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, callback);
        }
    }

    public void hasFavoriteItem(String pguid, HttpXUtils3.OnCallback callback) {
        if(checkCookie()){
            String url = IS_FAVORITE_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("type", "1"));
            map.add(new BasicNameValuePair("pguid", pguid));
            // Unsigned, so the parameters keep insertion order and no sn is added, giving
            // "type=1&pguid=" followed by the pguid.
            String result = getParams(map, false);
            url +=result;
            HttpXUtils3.get(url, mHeaders, callback);
        }
    }

    public void getFavoriteList(String page_no, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = GET_FAVORITE_LIST;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("type", "1"));
            map.add(new BasicNameValuePair("need_page", "1"));
            map.add(new BasicNameValuePair("page_no", page_no));
            // Pages are fixed at 20 rows; page_no is passed through as given.
            map.add(new BasicNameValuePair("page_rows", "20"));
            String result = getParams(map, false);
            url += result;
            HttpXUtils3.get(url, mHeaders, callback);
        }
    }

    public void getParkingList(String page_no, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = GET_PARKING_LIST;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("page", page_no));
            map.add(new BasicNameValuePair("pagesize", "20"));
            String result = getParams(map, false);
            url +=result;
            HttpXUtils3.get(url, mHeaders, callback);
        }
    }

    public void syncParkingItem(String info, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = SYNC_PARKING_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("parkList", info));
            getParams(map, true);
            // Gzip is chosen here, so the request goes through postGzip with its own header list.
            boolean bUseGzip = true;
            if(bUseGzip) {
                // A copy of mHeaders gets the Content-Encoding header, so the shared list stays
                // unchanged for later requests.
                List<NameValuePair> gzipHeaders = new ArrayList<>();
                gzipHeaders.addAll(mHeaders);
                gzipHeaders.add(new BasicNameValuePair("Content-Encoding", "gzip"));
                HttpXUtils3.postGzip(url, gzipHeaders, map, callback);
            }else{
                HttpXUtils3.post(url, mHeaders, map, callback);
            }
        }
    }

    public void addParkingItem(String info, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = ADD_PARKING_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("info", info));
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, callback);
        }
    }

    public void delParkingItem(String far_id, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = DEL_PARKING_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("far_id", far_id));
            String result = getParams(map, true);
            url +=result;
            HttpXUtils3.get(url, mHeaders, callback);
        }
    }

    public void editParkingItem(String info, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = EDIT_PARKING_ITEM;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("info", info));
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, callback);
        }
    }

    public void syncQueryHistory(String info, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = SYNC_QUERY_HISTORY;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("info", info));
            getParams(map, true);
            // With the flag false, the history goes out as a plain signed POST.
            boolean bUseGzip = false;
            if(bUseGzip) {
                List<NameValuePair> gzipHeaders = new ArrayList<>();
                gzipHeaders.addAll(mHeaders);
                gzipHeaders.add(new BasicNameValuePair("Content-Encoding", "gzip"));
                HttpXUtils3.postGzip(url, gzipHeaders, map, callback);
            }else{
                HttpXUtils3.post(url, mHeaders, map, callback);
            }
        }
    }

    public void setQueryHistory(String handle, String key, String info, String page, String type, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = SET_QUERY_HISTORY;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("handle", handle));
            map.add(new BasicNameValuePair("key", key));
            // For handle "list" the request pages through results and adds type only when key is
            // "route"; any other handle sends info instead. E.g. handle "list", key "route", page
            // "2", type "1" sends handle, key, page=2, pagesize=20 and type, sorted by name, then
            // sn.
            if(TextUtils.equals(handle, "list")){
                if(TextUtils.equals(key, "route")){
                    map.add(new BasicNameValuePair("type", type));
                }
                map.add(new BasicNameValuePair("page", page));
                map.add(new BasicNameValuePair("pagesize", "20"));
            }else {
                map.add(new BasicNameValuePair("info", info));
            }
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, callback);
        }
    }

    public void setOftenHomeCompany(String handle, String key, String info, HttpXUtils3.OnCallback callback) {
        if(checkCookie()) {
            String url = SET_OFTEN_HOMECOMPANY;
            final List<NameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("handle", handle));
            map.add(new BasicNameValuePair("key", key));
            // info is omitted when null or empty, so the request then carries only handle, key and
            // sn.
            if(!TextUtils.isEmpty(info))
                map.add(new BasicNameValuePair("info", info));
            getParams(map, true);
            HttpXUtils3.post(url, mHeaders, map, callback);
        }
    }
}

/*
 * Converts between the app's local favorite, parking, search-history and route-history items and
 * the flat, mostly string-typed beans exchanged when syncing with a server, and declares those
 * beans. Outbound methods turn double coordinates into strings such as "116.4" and fill an empty
 * time with the current milliseconds. Inbound methods parse those strings back with StringUtils.
 * The list builders ParkingItems_2_SyncInfo and HistoryItems_2_SyncInfo walk local lists from the
 * back, so uploads come out in the reverse of local order. Gson and org.json handle the text form
 * of OftenInfo and SynQueryResult.
 */
package com.qihoo.msearch.base.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavorite {
    /**
     * Builds the parking upload list from at most the first 20 local items, read from the highest
     * index down, and drops items whose x and y are both 0.0. Example: with 25 items Index is 19,
     * so items 19 down to 0 are visited and item 19 comes first. With 3 items Index is 2. With an
     * empty list Index is -1, the loop never runs and an empty list is returned.
     */
    public static List<UploadParkingInfo> ParkingItems_2_SyncInfo(List<FavoritesItem> parkingItems){
        List<UploadParkingInfo> parkingList = new ArrayList<UploadParkingInfo>();
        int Index = 0;
        int MAX = 20;
        if (parkingItems.size()>MAX) {
            Index = MAX -1;
        } else {
            Index = parkingItems.size()-1;
        }
        for(int i = Index;i>=0;-- i){
        	FavoritesItem item = parkingItems.get(i);
            if(item.poiInfo.x!=0.0||item.poiInfo.y!=0.0){ //未校准的点不上传
                UploadParkingInfo queryInfo = FavoriteItem_2_ParkingInfo(item);
                parkingList.add(queryInfo);
            }
        }
        return parkingList;
    }
    /**
     * Flattens one parking favorite for upload. An empty name or address is sent as the literal
     * text "null". The location is joined as "x,y" from the double fields, so x=116.4, y=39.9
     * gives "116.4,39.9", the format that ParkingInfo_2_FavoriteItem splits again. The item's
     * hash_id travels as the time field.
     */
    public static UploadParkingInfo FavoriteItem_2_ParkingInfo(FavoritesItem item){
        UploadParkingInfo info = new UploadParkingInfo();
        if(TextUtils.isEmpty(item.poiInfo.name)){
            info.name = "null";
        } else {
            info.name = item.poiInfo.name;
        }
        if(TextUtils.isEmpty(item.poiInfo.address)){
            info.address = "null";
        } else {
            info.address = item.poiInfo.address;
        }
        info.location = item.poiInfo.x+","+item.poiInfo.y;
        info.phone = item.poiInfo.telephone;
        info.time = item.hash_id;
        //室内停车位置
        if(item.result != null && !TextUtils.isEmpty(item.result.buildingId)){
            IndoorInfo indoor = new IndoorInfo();
            indoor.buildingId = item.result.buildingId;
            indoor.floor = item.result.floor;
            indoor.x = item.result.x;
            indoor.y = item.result.y;
            info.indoor = indoor;
        }
        return info;
    }
    /**
     * Upload payload for one parking spot; far_src keeps its default "3" because
     * FavoriteItem_2_ParkingInfo does not set it.
     */
    public static class UploadParkingInfo{
        public IndoorInfo indoor = null;
        public String time = "";
        public String far_src = "3";//收藏来源
        public String phone = ""; //电话
        public String name = ""; //名称
        public String location = "";//经纬度
        public String address = ""; //地址
    }
    /**
     * Indoor position of a parked car: building, floor and coordinates inside the building, filled
     * from the item's result on upload and turned into a QParkPlace on download.
     */
    public static class IndoorInfo {
        public String buildingId = "";
        public String floor= "";
        public float x = 0.0f;
        public float y = 0.0f;
    }
    /**
     * Parking record as returned by the server, turned into a FavoritesItem by
     * ParkingInfo_2_FavoriteItem.
     */
    public static class ParkingInfo{
        public IndoorInfo indoor = null;
        public String time = "";
        public String create_time = ""; //收藏时间
        public String name = ""; //名称
        public String location = "";//经纬度
        public String address = ""; //地址
        public String phone = ""; //电话
        public String id = ""; //唯一Id
    }
    /**
     * Response wrapper for parking sync: error code and message, a total count kept as text, and
     * the records.
     */
    public static class SynParkingResult{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public String total = "";
        public List<ParkingInfo> data = new ArrayList<ParkingInfo>();
    }
    /**
     * Response variant whose data is a single string rather than a list.
     */
    public static class ParkingMsg{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public String data = "";
    }

    /**
     * Rebuilds a local parking favorite from a server record. location must hold "x,y": it is
     * split on the comma and the two halves are parsed into doubles. The record's time becomes
     * hash_id and, read as a long, the source of the "yyyy-MM-dd HH:mm" poiDate. The alias is a
     * fixed text.
     */
    public static FavoritesItem ParkingInfo_2_FavoriteItem(ParkingInfo info){
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.name = info.name;
        poiInfo.address =info.address;
        poiInfo.telephone = info.phone;

        String[] arr = info.location.split(",");
        poiInfo.x = StringUtils.toDouble(arr[0]);
        poiInfo.y = StringUtils.toDouble(arr[1]);

        FavoritesItem item = new FavoritesItem();
        item.id = info.id;
        item.hash_id = info.time;
        item.poiInfo = poiInfo;
        item.poiDate = StringUtils.getDataTimeMillis(StringUtils.toLong(info.time),"yyyy-MM-dd HH:mm");
        item.poiAlias = "停车地点";
        // Must run after hash_id is set, because IndoorInfo_2_QParkPlace reads hash_id as the
        // place's timestamp.
        item.result = IndoorInfo_2_QParkPlace(item, info.indoor);
        return item;
    }
    /**
     * Returns null unless indoor is present with a non-empty buildingId. Otherwise it builds a
     * QParkPlace of kind kPlaceParkedCar whose timestamp is item.hash_id parsed as a long,
     * carrying the indoor coordinates, building and floor.
     */
    protected static FavoritesItem.QParkPlace IndoorInfo_2_QParkPlace(FavoritesItem item,IndoorInfo indoor){
        FavoritesItem.QParkPlace qParkPlace = null;
        if (indoor != null && !TextUtils.isEmpty(indoor.buildingId)) {
            long timestamp = StringUtils.toLong(item.hash_id);
            qParkPlace =new FavoritesItem.QParkPlace(QUserPlace.kPlaceParkedCar,95,
                    timestamp,indoor.x, indoor.y,indoor.buildingId,indoor.floor);
        }
        return qParkPlace;
    }

    /**
     * Response wrapper for POI favorites sync, shaped like SynParkingResult but holding
     * FavoriteInfo records.
     */
    public static class SynFavoriteResult{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public String total = "";
        public List<FavoriteInfo> data = new ArrayList<MyFavorite.FavoriteInfo>();
    }
    /**
     * Server form of a POI favorite; poi_location is expected as "x,y" text, because
     * FavoriteInfo_2_FavoriteItem splits it on the comma.
     */
    public static class FavoriteInfo{
        public String far_id = "";//收藏id
        public String pguid = ""; //POIid
        public String poi_name = ""; //POI名称
        public String alias = "";
        public String poi_address = ""; //POI地址
        public String poi_phone = ""; //POI电话
        public String poi_location = ""; //POI位置
        public String create_time = ""; //收藏时间
        public String distance = ""; //保留字段
    }
    public static class FavoriteMsg{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public String data = "";
    }
    /**
     * Rebuilds a local favorite from a server record: pguid goes into poiInfo.pid, and create_time
     * and alias are kept as sent.
     */
    public static FavoritesItem FavoriteInfo_2_FavoriteItem(FavoriteInfo favoriteInfo){
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.name = favoriteInfo.poi_name;
        poiInfo.pid = favoriteInfo.pguid;
        poiInfo.address =favoriteInfo.poi_address;
        poiInfo.telephone = favoriteInfo.poi_phone;

        String[] arr = favoriteInfo.poi_location.split(",");
        poiInfo.x = StringUtils.toDouble(arr[0]);
        poiInfo.y = StringUtils.toDouble(arr[1]);

        FavoritesItem item = new FavoritesItem();
        item.id = favoriteInfo.far_id;
        // A favorite whose pguid() is non-empty gets an empty hash_id; otherwise hash_id is the
        // favorites hash key that HistoryManager computes from the poiInfo filled above.
        if(!TextUtils.isEmpty(poiInfo.pguid())){
            item.hash_id = ""; //避免误判为停车
        } else {
            String keyHash = HistoryManager.getHistoryManager().getFavoritesHashKey(poiInfo);
            item.hash_id = keyHash;
        }
        item.poiInfo = poiInfo;
        item.poiDate = favoriteInfo.create_time;
        item.poiAlias = favoriteInfo.alias;

        return item;
    }
    /**
     * Wraps a search result as a new local favorite under the given id, stamped with the current
     * time as "yyyy-MM-dd HH:mm:ss" and given an empty alias. hash_id follows the same pguid rule
     * as FavoriteInfo_2_FavoriteItem.
     */
    public static FavoritesItem PoiInfo_2_FavoriteItem(String id, SearchResult.PoiInfo poiInfo){
        FavoritesItem item = new FavoritesItem();
        item.id = id;
        if(!TextUtils.isEmpty(poiInfo.pguid())){
            item.hash_id = ""; //避免误判为停车
        } else {
            String keyHash = HistoryManager.getHistoryManager().getFavoritesHashKey(poiInfo);
            item.hash_id = keyHash;
        }
        item.poiInfo = poiInfo;
        item.poiDate = StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss");
        item.poiAlias = "";

        return item;
    }

    /**
     * Response of the history query sync; every list and object starts non-null, so a response
     * parsed without a data section still yields empty collections.
     */
    public static class SynQueryResult{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public SynQueryData data = new SynQueryData();
        /**
         * Query-sync payload: POI history, four route lists, and the home and company places.
         */
        public static class SynQueryData{
            public List<QueryInfo> poi = new ArrayList<MyFavorite.QueryInfo>();
            public List<RouteInfo> route_1 = new ArrayList<MyFavorite.RouteInfo>();
            public List<RouteInfo> route_2 = new ArrayList<MyFavorite.RouteInfo>();
            public List<RouteInfo> route_3 = new ArrayList<MyFavorite.RouteInfo>();
            public List<RouteInfo> route_4 = new ArrayList<MyFavorite.RouteInfo>();
            public OftenInfo home = new OftenInfo();
            public OftenInfo company = new OftenInfo();
        }
    }
    /**
     * Response carrying POI history entries with a textual total; RouteMsg below does the same for
     * routes.
     */
    public static class QueryMsg{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public String total = "";
        public List<QueryInfo> data = new ArrayList<MyFavorite.QueryInfo>();
    }
    public static class RouteMsg{
        public String errno = "";  //错误码
        public String errmsg = ""; //错误描述
        public String total = "";
        public List<RouteInfo> data = new ArrayList<MyFavorite.RouteInfo>();
    }
    /**
     * Upload payload built by HistoryItems_2_SyncInfo, holding POI search history and route
     * history.
     */
    public static class SyncHistoryInfo{
        public List<QueryInfo> poi = new ArrayList<MyFavorite.QueryInfo>();
        public List<RouteInfo> route = new ArrayList<MyFavorite.RouteInfo>();
    }
    /**
     * Text form of a search-history POI; x and y hold doubles rendered as strings, and stations
     * holds bus line names without repeats.
     */
    public static class QueryInfo{
        public String name = ""; //POI名称
        public String pguid = ""; //POIid
        public String x = ""; //经度
        public String y = ""; //纬度
        public String address = ""; //POI地址
        public String cat_new = ""; //POI的type-new
        public String cat_new_name = ""; //type-new对应的文字描述
        public List<String> stations = new ArrayList<String>(); //站牌信息
        public String time = "";
    }
    /**
     * Text form of a route-history entry: start, end, via points in order, a route type and a time
     * string.
     */
    public static class RouteInfo{
        public RoutePoint start = new RoutePoint();
        public RoutePoint end = new RoutePoint();
        public List<RoutePoint> passing = new ArrayList<MyFavorite.RoutePoint>();
        public int type = 0;
        public String time = "";
    }
    public static class RoutePoint{
        public String name = "";
        public String x = "";
        public String y = "";
    }
    /**
     * Flattens a search-history item for upload. Bus line names are copied into stations without
     * repeats, in first-seen order, so names [A, B, A] give [A, B]. An empty item.time is replaced
     * by the current milliseconds as text.
     */
    public static QueryInfo SearchItem_2_QueryInfo(SearchHistoryItem item){
        SearchResult.PoiInfo poiInfo = item.poiInfo;
        QueryInfo queryInfo = new QueryInfo();
        queryInfo.name = poiInfo.name;
        queryInfo.pguid = poiInfo.pguid();
        queryInfo.cat_new = poiInfo.cat_new;
        queryInfo.cat_new_name = poiInfo.cat_new_name;
        queryInfo.address = poiInfo.address;
        queryInfo.x = poiInfo.x+"";
        queryInfo.y = poiInfo.y+"";
        if(poiInfo.busline!=null&&poiInfo.busline.size()>0){
            for(int i=0;i<poiInfo.busline.size();++ i){
                SearchResult.Busline buslineItem = poiInfo.busline.get(i);
                String key = buslineItem.name;
                if(!queryInfo.stations.contains(key)){
                    queryInfo.stations.add(key);
                }
            }
        }
        if(TextUtils.isEmpty(item.time)){
            queryInfo.time = StringUtils.getCurrentTimeMillis()+"";
        } else {
            queryInfo.time = item.time;
        }
        return queryInfo;
    }
    /**
     * Inverse of SearchItem_2_QueryInfo: coordinates are parsed back to doubles, and each station
     * name becomes a Busline holding only that name. With no stations, busline is left at
     * PoiInfo's default.
     */
    public static SearchHistoryItem QueryInfo_2_SearchItem(QueryInfo queryInfo){
        SearchResult.PoiInfo info = new SearchResult.PoiInfo();
        info.name = queryInfo.name;
        info.pid = queryInfo.pguid;
        info.cat_new = queryInfo.cat_new;
        info.cat_new_name = queryInfo.cat_new_name;
        info.address = queryInfo.address;
        info.x = StringUtils.toDouble(queryInfo.x);
        info.y = StringUtils.toDouble(queryInfo.y);
        if(queryInfo.stations!=null && queryInfo.stations.size()>0) {
            List<SearchResult.Busline> buslineList = new ArrayList<SearchResult.Busline>();
            for (int i = 0; i < queryInfo.stations.size(); ++i) {
                SearchResult.Busline buslineItem = new SearchResult.Busline();
                buslineItem.name = queryInfo.stations.get(i);
                buslineList.add(buslineItem);
            }
            info.busline = buslineList;
        }
        SearchHistoryItem item = new SearchHistoryItem();
        item.poiInfo = info;
        item.time = queryInfo.time;
        return item;
    }
    /**
     * Only the name and coordinates cross between RoutePoint and PoiInfo; other PoiInfo fields are
     * dropped going out and left at their defaults coming back.
     */
    public static PoiInfo RoutePoint_2_PoiInfo(RoutePoint routePoint) {
        SearchResult.PoiInfo info = new SearchResult.PoiInfo();
        info.name = routePoint.name;
        info.x = StringUtils.toDouble(routePoint.x);
        info.y = StringUtils.toDouble(routePoint.y);
        return info;
    }
    public static RoutePoint PoiInfo_2_RoutePoint(PoiInfo poiInfo) {
        RoutePoint info = new RoutePoint();
        info.name = poiInfo.name;
        info.x = poiInfo.x+"";
        info.y = poiInfo.y+"";
        return info;
    }
    //客户端-->服务器
    public static RouteInfo RoutineItem_2_RouteInfo(RoutineHistoryItem item){
        List<RoutePoint> passPoiInfo = new ArrayList<RoutePoint>(); //途经点
        for(int i=0;i<item.passPoiInfo.size();++ i){
            PoiInfo poiInfo = item.passPoiInfo.get(i);
            RoutePoint routePoint = PoiInfo_2_RoutePoint(poiInfo);
            passPoiInfo.add(routePoint);
        }
        RouteInfo routeInfo = new RouteInfo();
        routeInfo.start = PoiInfo_2_RoutePoint(item.qidian);
        routeInfo.end = PoiInfo_2_RoutePoint(item.zhongdian);
        routeInfo.passing = passPoiInfo;
        routeInfo.type = item.type;
        if(TextUtils.isEmpty(item.time)){
            routeInfo.time = StringUtils.getCurrentTimeMillis()+"";
        } else {
            routeInfo.time = item.time;
        }
        return routeInfo;
    }
    //服务器-->客户端
    public static RoutineHistoryItem RouteInfo_2_RoutineItem(RouteInfo routeInfo,int type){
        PoiInfo start = RoutePoint_2_PoiInfo(routeInfo.start);
        PoiInfo end = RoutePoint_2_PoiInfo(routeInfo.end);
        //途经点
        ArrayList<PoiInfo> passPoiInfo = new ArrayList<PoiInfo>();
        for(int i=0;i<routeInfo.passing.size();++ i){
            RoutePoint routePoint = routeInfo.passing.get(i);
            PoiInfo poiInfo = RoutePoint_2_PoiInfo(routePoint);
            passPoiInfo.add(poiInfo);
        }
        RoutineHistoryItem item = new RoutineHistoryItem();
        item.qidian = start;
        item.zhongdian = end;
        item.passPoiInfo = passPoiInfo;
        item.type = type;
        item.time = routeInfo.time;
        return item;
    }
    /**
     * Wraps one route-history item as a single-element list for upload; SearchItem_2_QueryInfoList
     * does the same for search history.
     */
    public static List<RouteInfo> RoutineItem_2_RouteInfoList(RoutineHistoryItem routineHistoryItem){
        RouteInfo routeInfo = RoutineItem_2_RouteInfo(routineHistoryItem);
        List<RouteInfo> infoList = new ArrayList<RouteInfo>();
        infoList.add(routeInfo);
        return infoList;
    }
    public static List<QueryInfo> SearchItem_2_QueryInfoList(SearchHistoryItem item){
        QueryInfo queryInfo = SearchItem_2_QueryInfo(item);
        List<QueryInfo> infoList = new ArrayList<QueryInfo>();
        infoList.add(queryInfo);
        return infoList;
    }

    /**
     * Both lists are read from the last index to the first, so the payload order is reversed:
     * search items [a, b, c] become poi [c, b, a]. Empty lists yield empty arrays in the payload.
     */
    public static SyncHistoryInfo HistoryItems_2_SyncInfo(List<SearchHistoryItem> searchItems,List<RoutineHistoryItem> routineItems) {
        SyncHistoryInfo syncHistoryInfo = new SyncHistoryInfo();
        for(int i=searchItems.size()-1; i>=0; -- i){
            SearchHistoryItem searchItem = searchItems.get(i);
            QueryInfo queryInfo = SearchItem_2_QueryInfo(searchItem);
            syncHistoryInfo.poi.add(queryInfo);
        }
        for(int i=routineItems.size()-1; i>=0; -- i){
            RoutineHistoryItem routineItem = routineItems.get(i);
            RouteInfo routeInfo = RoutineItem_2_RouteInfo(routineItem);
            syncHistoryInfo.route.add(routeInfo);
        }
        return syncHistoryInfo;
    }

    /**
     * Text form of a single saved place, such as the home and company entries of SynQueryData; x
     * and y are doubles rendered as strings.
     */
    public static class OftenInfo{
        public String name = ""; //名称
        public String address = ""; //地址
        public String x = ""; //经度
        public String y = ""; //纬度
        public String time = "";
    }
    /**
     * Builds a search-history item from a saved place, parsing x and y into doubles; no pguid or
     * other POI fields are set.
     */
    public static SearchHistoryItem OftenInfo_2_SearchItem(OftenInfo oftenInfo) {
        PoiInfo info = new PoiInfo();
        info.name = oftenInfo.name;
        info.address = oftenInfo.address;
        info.x = StringUtils.toDouble(oftenInfo.x);
        info.y = StringUtils.toDouble(oftenInfo.y);
        SearchHistoryItem item = new SearchHistoryItem();
        item.poiInfo = info;
        item.time = oftenInfo.time;
        return item;
    }
    /**
     * Inverse of OftenInfo_2_SearchItem; an empty time becomes the current milliseconds as text.
     */
    public static OftenInfo SearchItem_2_OftenInfo(SearchHistoryItem searchHistoryItem) {
        PoiInfo poiInfo = searchHistoryItem.poiInfo;
        OftenInfo oftenInfo = new OftenInfo();
        oftenInfo.name = poiInfo.name;
        oftenInfo.address = poiInfo.address;
        oftenInfo.x = poiInfo.x+"";
        oftenInfo.y = poiInfo.y+"";
        if (TextUtils.isEmpty(searchHistoryItem.time)) {
            oftenInfo.time = StringUtils.getCurrentTimeMillis()+"";
        } else {
            oftenInfo.time = searchHistoryItem.time;
        }
        return oftenInfo;
    }
    /**
     * Serializes the item's OftenInfo with Gson; if anything throws, the exception is printed and
     * an empty string is returned.
     */
    public static String toJson_OftenInfo(SearchHistoryItem item){
        String result = "";
        try{
            OftenInfo info = MyFavorite.SearchItem_2_OftenInfo(item);
            result = new Gson().toJson(info);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Parses an OftenInfo with Gson and returns null if parsing throws.
     */
    public static OftenInfo fromJson_OftenInfo(String result){
        OftenInfo info = null;
        try{
            info = new Gson().fromJson(result,OftenInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Parses the query-sync response with org.json. optString yields an empty string for missing
     * keys, so absent fields become "" rather than null. Each poi entry gives only its name and
     * time. home and company give only name, address, x and y, so their time stays empty.
     */
    public static SynQueryResult fromJson_SynQueryResult(String result){
        SynQueryResult info = new SynQueryResult();
        try{
            JSONObject object = new JSONObject(result);

            info.errno = object.optString("errno");
            info.errmsg = object.optString("errmsg");
            JSONObject jsonData = object.optJSONObject("data");
            SynQueryResult.SynQueryData data = new SynQueryResult.SynQueryData();
            // When data is missing, info.data keeps the empty SynQueryData from the field
            // initializer.
            if (jsonData != null) {
            	JSONArray jsonPoi = jsonData.optJSONArray("poi");
            	//QueryInfo
            	if (jsonPoi != null) {
            		for (int i=0; i<jsonPoi.length(); ++i) {
            			JSONObject jsonQuery = jsonPoi.optJSONObject(i);
            			QueryInfo queryInfo = new QueryInfo();
            			queryInfo.name = jsonQuery.optString("name");
                        queryInfo.time = jsonQuery.optString("time");
                        data.poi.add(queryInfo);
					}
				}
            	//RouteInfo
            	jsonData.optJSONArray("route_1");
            	jsonData.optJSONArray("route_2");
            	jsonData.optJSONArray("route_3");
            	jsonData.optJSONArray("route_4");
            	
            	// home and company are replaced only when present; otherwise the empty OftenInfo
            	// defaults remain.
            	JSONObject jsonHome = jsonData.optJSONObject("home");
            	if (jsonHome != null) {
            		OftenInfo oftenInfo = new OftenInfo();
            		oftenInfo.name = jsonHome.optString("name");
            		oftenInfo.address = jsonHome.optString("address");
            		oftenInfo.x = jsonHome.optString("x");
            		oftenInfo.y = jsonHome.optString("y");
            		data.home = oftenInfo;
				}
            	JSONObject jsonCompany = jsonData.optJSONObject("company");
            	if (jsonCompany != null) {
            		OftenInfo oftenInfo = new OftenInfo();
            		oftenInfo.name = jsonCompany.optString("name");
            		oftenInfo.address = jsonCompany.optString("address");
            		oftenInfo.x = jsonCompany.optString("x");
            		oftenInfo.y = jsonCompany.optString("y");
            		data.company = oftenInfo;
				}
                // data is attached only after every section is parsed. An exception partway
                // through therefore leaves info.data at its empty default, while errno and errmsg
                // may already be set.
                info.data = data;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return info;
    }
}

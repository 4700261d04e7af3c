/*
 * Maps a search result to a row type, where each type carries the layout to inflate and a factory
 * for its view holder. getTypeInfo picks the type from a parking alias, the community category
 * name, the category key, or the presence of bus lines, and otherwise falls back to TYPE_GENERAL.
 * getLayoutId and getViewHolder then supply the layout and holder for that row. Several types
 * share one layout, so each holder must find its views in the layout its type names.
 */
package com.qihoo.msearch.base.adapter;

import android.text.TextUtils;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.HashMap;

public enum ListItemTypeInfo {
    TYPE_BUSLINE(R.layout.poi_info_panel_in_slide_list_busline),
    TYPE_PARKING(R.layout.poi_info_panel_in_slide_list_parking),
    TYPE_GENERAL(R.layout.poi_info_panel_in_slide_list_common),
    TYPE_FOOD(R.layout.poi_info_panel_in_slide_list_feast),
    TYPE_HOTEL(R.layout.poi_info_panel_in_slide_list_hotel),
    TYPE_SCENEARY(R.layout.poi_info_panel_in_slide_list_scenery),
    /**
     * Leisure, cinema, culture, mall and market rows reuse the feast layout, and gas reuses the
     * hospital layout.
     */
    TYPE_LEISURE(R.layout.poi_info_panel_in_slide_list_feast),
    TYPE_CENIMA(R.layout.poi_info_panel_in_slide_list_feast),
    TYPE_HOSPITAL(R.layout.poi_info_panel_in_slide_list_hospital),
    TYPE_GAS(R.layout.poi_info_panel_in_slide_list_hospital),
    TYPE_CULTURE(R.layout.poi_info_panel_in_slide_list_feast),
    TYPE_MALL(R.layout.poi_info_panel_in_slide_list_feast),
    TYPE_MARKET(R.layout.poi_info_panel_in_slide_list_feast),
    TYPE_COMMUNITY(R.layout.poi_info_panel_in_slide_list_community);
    private int layoutId;
    /**
     * Built on the first lookup that reaches the category map and shared by all later calls.
     */
    private static HashMap<String, ListItemTypeInfo> typeMaps;
    
    private ListItemTypeInfo(int layoutId) {
        this.layoutId = layoutId;
    }
    
    /**
     * A null wrapper gives TYPE_GENERAL. An alias equal to "停车地点" gives TYPE_PARKING before the
     * wrapped POI is checked, and anything else goes to the PoiInfo overload.
     */
    public static ListItemTypeInfo getTypeInfo(SingleAndDetailInfo singleAndDetailInfo){
        ListItemTypeInfo res = null;
        if(singleAndDetailInfo == null){
            res = ListItemTypeInfo.TYPE_GENERAL;
        }else{
            if(TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点")){
                res = ListItemTypeInfo.TYPE_PARKING;
            }else{
                res = getTypeInfo(singleAndDetailInfo.poiInfo);
            }
        }
        return res;
    }
    
    public static ListItemTypeInfo getTypeInfo(SearchResult.PoiInfo poiInfo){
        ListItemTypeInfo res = null;
        // Category lookup needs both a non-empty category and a detail object. A POI lacking
        // either can still become TYPE_BUSLINE if its bus line list is non-empty.
        if(poiInfo != null && !TextUtils.isEmpty(poiInfo.category) && poiInfo.detail != null){
            // The community name is tested before the category map, so it takes precedence over
            // any category key.
            if ("小区/楼盘/住宅区".equals(poiInfo.cat_new_name)) {
                res = ListItemTypeInfo.TYPE_COMMUNITY;
            }else {
                if(typeMaps == null){
                    typeMaps = new HashMap<String, ListItemTypeInfo>();
                    typeMaps.put("catering", ListItemTypeInfo.TYPE_FOOD);
                    typeMaps.put("leisure", ListItemTypeInfo.TYPE_LEISURE);
                    typeMaps.put("hotel", ListItemTypeInfo.TYPE_HOTEL);
                    typeMaps.put("spot", ListItemTypeInfo.TYPE_SCENEARY);
                    typeMaps.put("cinema", ListItemTypeInfo.TYPE_CENIMA);
                    typeMaps.put("hospital", ListItemTypeInfo.TYPE_HOSPITAL);
                    typeMaps.put("gas", ListItemTypeInfo.TYPE_GAS);
                    typeMaps.put("culture", ListItemTypeInfo.TYPE_CULTURE);
                    typeMaps.put("mall", ListItemTypeInfo.TYPE_MALL);
                    typeMaps.put("market", ListItemTypeInfo.TYPE_MARKET);
                    typeMaps.put("busstop", ListItemTypeInfo.TYPE_BUSLINE);
                }
                // Example: "hotel" yields TYPE_HOTEL, while a key missing from the map falls back
                // to TYPE_GENERAL.
                res = typeMaps.get(poiInfo.category);
                if(res == null){
                    res = ListItemTypeInfo.TYPE_GENERAL;
                }
            }
        }else if(poiInfo != null && poiInfo.busline != null && poiInfo.busline.size() > 0){
            res = ListItemTypeInfo.TYPE_BUSLINE;
        }else{
            res = ListItemTypeInfo.TYPE_GENERAL;
        }
        return res;
    }
    
    public int getLayoutId(){
        return this.layoutId;
    }
    
    public PoiInfoBaseViewHolder getViewHolder(){
        // values()[ordinal()] is this same constant.
        ListItemTypeInfo info = ListItemTypeInfo.values()[this.ordinal()];
        // A new holder is created on every call, so callers keep it per row.
        PoiInfoBaseViewHolder holder = null;
        // Food, culture and mall all get FeastPoiInfoViewHolder. TYPE_BUSLINE and TYPE_GENERAL
        // match no branch and both get GeneralPoiInfoViewHolder.
        if(info == ListItemTypeInfo.TYPE_FOOD){
            holder = new FeastPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_LEISURE){
            holder = new LeisurePoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_CENIMA){
            holder = new CenemaPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_HOSPITAL){
            holder = new HospitalPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_HOTEL){
            holder = new HotelPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_GAS){
            holder = new GasPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_CULTURE){
            holder = new FeastPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_MALL){
            holder = new FeastPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_MARKET){
            holder = new MarketPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_SCENEARY){
            holder = new SceneryPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_COMMUNITY){
            holder = new CommunityPoiInfoViewHolder();
        }else if(info == ListItemTypeInfo.TYPE_PARKING){
            holder = new ParkingPoiInfoViewHolder();
        }else{
            holder = new GeneralPoiInfoViewHolder();
        }
        return holder;
    }
}

/*
 * Builds wrappers that pair a map point of interest with an address, and turns navigation
 * key/value data into either such a wrapper or a SingleAndDetailInfo. Each MapPoiWrapper factory
 * ends in setMapPoi, which stores a new MapPoi copied field by field, with line breaks stripped
 * from the name, rather than the caller's object. buildSingleInfoWithNaviData URL-decodes each
 * value and takes either a MapPoi path or a plain PoiInfo path, chosen by page type and specVer.
 * Both navigation builders print and swallow any exception and then return null.
 */
package com.qihoo.msearch.base.bean;

import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class MapPoiWrapper {

	private MapPoi mapPoi;
	private String address;
	public static MapPoiWrapper buildWithMapPoi(MapPoi mapPoi){
		return new MapPoiWrapper().setMapPoi(mapPoi);
	}
	
	public static MapPoiWrapper buildWithMapPoiAndAddress(MapPoi mapPoi,String address){
		return buildWithMapPoi(mapPoi).setAddress(address);
	}
	
	public static SingleAndDetailInfo buildSingleInfoWithNaviData(NaviData data,PageType type){
		SingleAndDetailInfo result = null;
		try {
			String pid = StringUtils.decodeURL(data.values.get("pid"));
			String name = StringUtils.decodeURL(data.values.get("pn"));
			String address = StringUtils.decodeURL(data.values.get("address"));
			double x = StringUtils.toDouble(StringUtils.decodeURL(data.values.get("plon")));
			double y = StringUtils.toDouble(StringUtils.decodeURL(data.values.get("plat")));
			
			int specVer = StringUtils.toInt(StringUtils.decodeURL(data.values.get("specVer")));
			int dataVer = StringUtils.toInt(StringUtils.decodeURL(data.values.get("dataVer")));
			int dataSrc = StringUtils.toInt(StringUtils.decodeURL(data.values.get("dataSrc")));
			int tileId = StringUtils.toInt(StringUtils.decodeURL(data.values.get("tileID")));
			int entityNO = StringUtils.toInt(StringUtils.decodeURL(data.values.get("entityNO")));
			
			// Only a single-POI page with a nonzero specVer builds a MapPoi; specVer 0, or any
			// other page type, falls to the PoiInfo path, which is the only path that keeps pid.
			if ((type==PageType.TYPE_SINGLE_POI)&&(specVer!=0)) {
				MapPoi mapPoi = new MapPoi();
				// y comes from plat and x from plon, so the latitude value is passed first.
				mapPoi.setPosition(new LatLng(y,x));
				mapPoi.setName(name);
				mapPoi.setSpecVer(specVer);
				mapPoi.setDataVer(dataVer);
				mapPoi.setDataSrc(dataSrc);
				mapPoi.setTileId(tileId);
				mapPoi.setEntityNO(entityNO);
				result = SingleAndDetailInfo
						.buildWithMapPoiWrapper(buildWithMapPoiAndAddress(mapPoi, address))
						;
			} else {
				SearchResult.PoiInfo info = new SearchResult.PoiInfo();
				info.pid = pid;
				info.name = name;
				info.address = address;
				info.x = x;
				info.y = y;
				
				result = SingleAndDetailInfo
						.buildSearchInfo(info, "", type, null)
						;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return result;
		
	}
	
	public static MapPoiWrapper buildWithMapPoiWithNaviData(NaviData data){
		MapPoiWrapper result = null;
		try {
			// Values are used raw here, without the URL decoding done in
			// buildSingleInfoWithNaviData, and the source comes from the lowercase datasrc key.
			String pid = data.values.get("pid");
			String name = data.values.get("pn");
			String address = data.values.get("address");
			int type = StringUtils.toInt(data.values.get("datasrc"));
			double x = StringUtils.toDouble(data.values.get("plon"));
			double y = StringUtils.toDouble(data.values.get("plat"));
			LatLng latLng = new LatLng(y,x);
			MapPoi mapPoi = new MapPoi();
			mapPoi.setName(name);
			mapPoi.setDataSrc(type);
			mapPoi.setPosition(latLng);
			result = MapPoiWrapper.buildWithMapPoiAndAddress(mapPoi, address);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return result;
		
	}
	
	public static MapPoiWrapper buildWithNameAndLatLng(String name,LatLng latLng){
		MapPoi mapPoi = new MapPoi();
		mapPoi.setName(name);
		mapPoi.setPosition(latLng);
		return MapPoiWrapper.buildWithMapPoi(mapPoi);
	}
	
	
	public MapPoi getMapPoi() {
		return mapPoi;
	}
	public MapPoiWrapper setMapPoi(MapPoi mapPoi) {
		// The source name must be non-null or replaceAll throws; for example "Cafe\nEast" is
		// stored as "CafeEast". Only the seven fields set below are copied.
		this.mapPoi =new MapPoi();
		this.mapPoi.setPosition(mapPoi.getPosition());
		this.mapPoi.setName(mapPoi.getName().replaceAll("\n", ""));
		this.mapPoi.setSpecVer(mapPoi.getSpecVer());
		this.mapPoi.setDataVer(mapPoi.getDataVer());
		this.mapPoi.setDataSrc(mapPoi.getDataSrc());
		this.mapPoi.setTileId(mapPoi.getTileId());
		this.mapPoi.setEntityNO(mapPoi.getEntityNO());
		return this;
	}
	public String getAddress() {
		return address;
	}
	public MapPoiWrapper setAddress(String address) {
		this.address = address;
		return this;
	}

}

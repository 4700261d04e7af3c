/*
 * Performs a network location lookup and parses the JSON reply into a QHLocation. request has
 * LocationParams append the wifi, cell, gps and location fields, adds at most one entry from the
 * static paramCache, and builds the URL from the static scheme, host and path. It routes that URL
 * through QHAppFactory.onServer and the signer, then sends the parameter bytes and retries once if
 * the response is null. parseResponse returns 0 or an error code, which request stores in the
 * static lastErrorCode. cacheParams fills the cache keyed by category, and request removes the
 * entry it sent only after a successful parse.
 */
package com.norbelix.mobile.lbs.location;

import android.net.Uri;

import com.qihoo.activityrecog.WifiApInfo;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.cell.LocationParams;
import com.norbelix.mobile.lbs.location.cell.Logger;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoiInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class LocationRequester {
	/**
	 * 请求使用的scheme
	 */
	static String scheme = "https";
	
	/**
	 * 定位服务域名
	 */
	static String host = "api.map.so.com";
	
	/**
	 * 定位服务子路径
	 */
	static String path = "local";
	
	/**
	 * 最后一次location设置的错误码
	 */
	public static int lastErrorCode = 20000;
	
	/**
	 * 参数缓存
	 */
	private static Map paramCache = null;
	
	/**
	 * Reused across calls; request clears the query and resets scheme, authority and path each
	 * time, so changes to the static fields apply to the next request.
	 */
	private Uri.Builder uriBuilder = new Uri.Builder();

	private int timeoutMs = 10000; // 连接超时
	
	/**
	 * The same timeout applies to the first attempt and to the retry.
	 */
	public LocationRequester(int timeoutMs){
		this.timeoutMs = timeoutMs;
	}

	/**
	 * 请求location服务。
	 * 
	 * @param locationParams 定位参数
	 * @param useWifi 是否附带wifi信息
	 * @param useCell 是否附带基站信息
	 * @param useGps 是否附带gps信息
	 * @param useLoc 是否附带位置信息
	 * @return location对象，为null表示获取失败
	 */
	public final QHLocation request(LocationParams locationParams, boolean useWifi, boolean useCell, 
			                        boolean useGps, boolean useLoc) {
		boolean bResult = true;
		QHLocation loc = null;
		StringBuilder params = new StringBuilder();
		// If appending fails, lastErrorCode becomes 30004 and request returns null without making
		// a network call.
		bResult = locationParams.appendParams(params, useWifi, useCell, "%2b", useGps, true, useLoc);
		if(!bResult){
			lastErrorCode = 30004;
		} else{
			String cacheParam = null;
			if(paramCache != null){
				//把缓存中的参数添加到params后面
		        Iterator it = paramCache.entrySet().iterator(); 
		        if (it.hasNext()) { 
		            Map.Entry entry = (Map.Entry) it.next();
		            params.append("&").append((String) entry.getValue());
		        	cacheParam = (String)entry.getKey();
		        }
			}
			String paramStr = params.toString();
			lastErrorCode = 20000;
			uriBuilder.clearQuery();
			uriBuilder.scheme(scheme);
			// encoded as given, so that a host:port setting keeps its colon
			uriBuilder.encodedAuthority(host);
			uriBuilder.path(path);
			String url = QHAppFactory.onServer(uriBuilder.build().toString());
			byte[] data = paramStr.getBytes();
			
			String urlSign = QHLocationManager.instanceSign.buildSignedUrl(url);
			if(Logger.isDebugEnabled()){
				Logger.debug(" === request param ===  " + paramStr);
				Logger.debug(" === request url ===  " + urlSign);
			}
			// A null response counts as failure; one immediate retry follows with the same signed
			// URL and body.
			String response = WifiApInfo.httpRequest(urlSign, data, null, true, timeoutMs);
			// 重复请求
			if (response == null) {
				response = WifiApInfo.httpRequest(urlSign, data, null, true, timeoutMs);
			}
			// 两次请求均失败
			if (response == null) {
				lastErrorCode = 20002;
			} else {
				if(Logger.isDebugEnabled()){
					Logger.debug(" === request  result === " + response);
				}
				lastErrorCode = 0;
			}
			
			// An empty but non-null response skips parsing, so request returns null while
			// lastErrorCode keeps the 0 set above.
			if (response != null && response.length() != 0) {
				loc = new QHLocation("network");
				int errorCode = parseResponse(response, loc);
				lastErrorCode = errorCode;
				if(Logger.isDebugEnabled()){
					Logger.debug("location errorCode = " + errorCode);
				}
				// The cached entry is removed only on success; after a failure the same entry is
				// sent again on the next request.
				if (lastErrorCode == 0) {
					loc.stampTime();
					//请求一次可删除缓存中的一个 
					if(cacheParam != null && paramCache != null){
						paramCache.remove(cacheParam);
					}
				} else {
					loc = null;
				}
			} else {
				loc = null;
			}
		}
		return loc;
	}

	// 返回0表示解析成功，否则为错误码
	private static int parseResponse(String response, QHLocation loc) {
		try {
			JSONObject top = (JSONObject) new JSONTokener(response)
					.nextValue();
			// A missing "code" or "status" key is treated as passing that check.
			if (top.has("code")) {
				int code = top.optInt("code");
				if (code != 10000) {
					// The expression evaluates to the code itself, so a code of 10005 returns
					// 10005.
					return 10000 + code - 10000;
				}
			}
			if (top.has("status")) {
				int status = top.optInt("status");
				if (1 != status) {
					// A status of 0 returns 30008, and a status of 2 returns 30010.
					return 30008 + status;
				}
			}
			
			//室内组合定位异常码
			try {
				if(top.has("indoor_err")){
					int indoorErr = top.optInt("indoor_err");
					// errorIndoor is static on QHLocation; an indoor_err of 3 gives 1003. When
					// result is present and indoor_loc is absent, it is overwritten with 1001
					// below.
					QHLocation.errorIndoor = 1000 + indoorErr;
					if(Logger.isDebugEnabled()){
						Logger.debug("location errorIndoor = " + QHLocation.errorIndoor);
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			JSONObject result = top.optJSONObject("result");
			if (result != null) {
				int type = result.optInt("type");
				int ltype;
				// Server type 0 maps to 3, 1 to 4, 2 to 2, and 3 or any other value to 5; a
				// missing type reads as 0 through optInt and becomes 3.
				switch (type) {
				case 0:
					ltype = 3;
					break;
				case 1:
					ltype = 4;
					break;
				case 2:
					ltype = 2;
					break;
				case 3:
					ltype = 5;
					break;
				default:
					ltype = 5;
					break;
				}
				loc.setType(ltype);
				if (result.has("location")) {
					JSONArray loca = result.getJSONArray("location");
					// The array holds latitude at index 0 and longitude at index 1; a malformed
					// array throws into the outer catch, which returns 30002.
					loc.setLongitude(loca.getDouble(1));
					loc.setLatitude(loca.getDouble(0));
				}
				if (result.has("radius")) {
					loc.setAccuracy((float) result.getDouble("radius"));
				}
				if (result.has("country") || result.has("city")) {
					loc.setAddress(LocAddress.parseJosn(result));
				}
				loc.setCoorType(result.optString("coor_type",
						"GCJ02"));
				// Each indoor section has its own try, so a failure there drops only that section
				// and the method still returns 0.
				try {
					//室内组合定位
					if (top.has("indoor_loc")) {
						JSONObject indoorLocInfo = top.optJSONObject("indoor_loc");
						if(Logger.isDebugEnabled()){
							Logger.debug("ibeacon ----  indoorLocInfo ==== " + indoorLocInfo.toString());
						}
						if (indoorLocInfo != null) {
							IndoorLocInfo indoorLocInfoList = IndoorLocInfo.parseJosn(indoorLocInfo);
							if (indoorLocInfoList != null) {
								loc.setIndoorLocInfo(indoorLocInfoList);
							}
						}
					} else {
						QHLocation.errorIndoor = 1001;
						if(Logger.isDebugEnabled()){
							Logger.debug("location errorIndoor = " + QHLocation.errorIndoor);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					//室内poi信息
					if (top.has("indoor_poi")) {
						List<IndoorPoiInfo> poiList = new ArrayList<IndoorPoiInfo>();
						JSONArray indoorPoiArray = top.getJSONArray("indoor_poi");
						if(Logger.isDebugEnabled()){
							Logger.debug("ibeacon indoorPoiArray ======" + indoorPoiArray.toString());
						}
						// Null items and items that parse to null are skipped; a non-object
						// element throws, and the list is then never set.
						for (int i = 0; i < indoorPoiArray.length(); i++) {
							JSONObject object = indoorPoiArray.getJSONObject(i);
							if (object != null) {
								IndoorPoiInfo indoorPoiInfo = IndoorPoiInfo.parseJosn(object);
								if (indoorPoiInfo != null) {
									poiList.add(indoorPoiInfo);
								}
							}
						}
						loc.setIndoorPoiInfoList(poiList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					//室内场景信息
					if(top.has("indoor_scene")){
						JSONObject jsonObject = top.getJSONObject("indoor_scene");
						if(jsonObject != null){
							if(Logger.isDebugEnabled()){
								Logger.debug("indoor scene: "+ jsonObject.toString());
							}

							IndoorScene scene = IndoorScene.fromJson(jsonObject);
							if(scene != null){
								loc.setIndoorScene(scene);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return 0;
			} else {
				return 30001;
			}
		} catch (Exception e) {
			// Only the first 100 characters of an unparseable reply are logged; a non-object top
			// level also ends here through the failed cast.
			if (response.length() > 100) {
				response = response.substring(0, 100);
			}
			Logger.error("parse error:" + response);
			return 30002;
		}
	}
	
	/**
	 * 添加定位参数缓存。<br>
	 * 
	 * 位置坐标、位置信息、位置类别通过该方法添加到缓存，以位置类别为键。
	 *
	 * @param type ploc的第一个值
	 * @param from ploc的第二个值
	 * @param place 位置信息
	 * @param line 位置类别
	 */
	public static void cacheParams(double type, double from, String place, String line){
		// The map is created on first use; a later call with the same line replaces the earlier
		// entry for that category.
		if(paramCache == null){
			paramCache = new ConcurrentHashMap();
		}
		
		try {
			StringBuilder param = new StringBuilder();
			// Doubles are written with Java's default formatting, so type 1.5 and from 2.0 produce
			// "ploc=1.5,2.0".
			param.append("ploc=").append(type).append(",").append(from);
			// place is URL-encoded but line is appended as given; a null place throws, and then
			// nothing is cached.
			param.append("&loc_addr=").append(URLEncoder.encode(place));
			param.append("&loc_cate=").append(line);
			paramCache.put(line, param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

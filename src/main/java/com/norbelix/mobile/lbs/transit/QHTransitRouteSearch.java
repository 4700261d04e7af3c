/*
 * Plans public transit, train and plane trips by building a route-service query URL, fetching it
 * on a background AsyncTask and parsing the JSON reply into a QHTransitRouteResult for the
 * registered listener. Each calculate method builds its URL, cancels any running task of the same
 * kind and starts a new RouteRequestTask. The task passes its response body to onHttpResult on the
 * main thread, which parses it and picks an error code. Parsing descends from trip to routes,
 * segments, walking, driving and bus lines, down to coordinates and polylines. The three kinds
 * keep separate tasks, so a transit, a train and a plane search can run at the same time.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.AsyncTask;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交路线规划组件
 */
public class QHTransitRouteSearch {

	/**
	 * 路径规划结果监听器
	 * 
	 */
	public interface OnTransitRouteListener {
		/**
		 * 路线规划返回结果
		 * 
		 * @param result
		 *            Transit Route Search Result
		 * @param nErrorCode
		 *            错误代码，详见 kTransitErrorXXX
		 */
		void onTransitRouteResult(QHTransitRouteResult result, int nErrorCode);
	}

	/***
	 * 综合策略
	 */
	public static int kTransitPolicyLessTime = 0;
	/**
	 * These values go into the strategy parameter of calculateTransitRoute as they are, and
	 * nothing in this class checks them.
	 */
	public static int kTransitPolicyLessInterchange = 2;
	public static int kTransitPolicyLessWalk = 3;
	public static int kTransitPolicyNoSubway = 5;

	/***
	 * 长途（火车、飞机）策略
	 */
	/** 耗时最短 **/
	public static int kLongTransitLessTime = 0;
	/** 到达最早 **/
	public static int kLongTransitArriveEarly = 3;
	/** 出发最早 **/
	public static int kLongTransitLeaveEarly = 1;

	/***
	 * 错误编码
	 */
	/** 回调时，设置不发生错误 **/
	public static int kTransitErrorNone = 0;
	/** 回调时，设置请求错误 **/
	public static int kTransitErrorRequest = 30;
	/** 回调时，设置结果错误 **/
	public static int kTransitErrorRoute = 31;

	/** 路径规划服务地址 **/
	static String serviceUrl = "https://api.map.so.com/route?sid=7003&output=json&";
	/**
	 * Used in place of serviceUrl while officialService is false.
	 */
	static String testServiceUrl = "https://testapiserver.map.so.com/route?sid=7003&output=json&";
	/**
	 * Static, so SwitchService changes the server for every instance in the process, including
	 * searches started afterwards by other instances.
	 */
	private static boolean officialService = true;

	/** 路径规划监听器 **/
	private OnTransitRouteListener listener = null;
	/** 路径规划任务，公交 **/
	private RouteRequestTask transitTask = null;
	/** 路径规划任务，火车 **/
	private RouteRequestTask trainTask = null;
	/** 路径规划任务，飞机 **/
	private RouteRequestTask planeTask = null;

	/**
	 * 设置路径规划监听器
	 * 
	 * @param l
	 *            路径规划监听器
	 */
	public void setListener(OnTransitRouteListener l) {
		// The listener is read only in onHttpResult on the main thread, when a result arrives;
		// with a null listener the parsed result is thrown away.
		listener = l;
	}

	/**
	 * 切换后台，测试使用
	 * 
	 * @param offical
	 */
	public void SwitchService(boolean offical) {
		// Takes effect only for requests built after this call; a task already running keeps the
		// URL it was given.
		officialService = offical;
	}

	/***
	 * 与{@link #calculateTransitRoute calculateTransitRoute}相同，
	 * 但去掉了返回结果中的线段信息
	 * 
	 * @param start 起始点
	 * @param endd 目的地
	 * @param strategy //查询策略，详见 kTransitPolicyXXX
	 * @param date
	 */
	public void calculateTransitRouteWithoutShape(LatLng start, LatLng endd, int strategy, Date date) {
		// Delegates with ssWithoutShape set to true, which adds without_shape=true to the query.
		calculateTransitRoute(start, endd, strategy, date, true);
	}

	/**
	 * 公交路径规划
	 * 
	 * @param start 起始点
	 * @param endd 目的地
	 * @param strategy //查询策略，详见 kTransitPolicyXXX
	 * @param date 期望出发时间
	 */
	public void calculateTransitRoute(LatLng start, LatLng endd, int strategy, Date date) {
		// Delegates with ssWithoutShape set to false, so the query carries no without_shape
		// parameter.
		calculateTransitRoute(start, endd, strategy, date, false);
	}

	/**
	 * 公交路径规划
	 * 
	 * @param start 起始点
	 * @param endd 目的地
	 * @param strategy //查询策略，详见 kTransitPolicyXXX
	 * @param date 期望出发时间
	 * @param ssWithoutShape 是否去掉线段信息
	 */
	public void calculateTransitRoute(LatLng start, LatLng endd, int strategy, Date date, boolean ssWithoutShape) {
		// The base URL already ends with '&', so the parameters below are appended directly. The
		// server is chosen by officialService and passed through QHAppFactory.onServer.
		String strUrl = QHAppFactory.onServer(officialService ? serviceUrl : testServiceUrl);
		strUrl += "from=";
		// Coordinates are sent longitude first, joined by ';'. For example, a start of latitude
		// 39.9 and longitude 116.3 gives from=116.3;39.9.
		strUrl += start.longitude + ";" + start.latitude;
		strUrl += ("&to=");
		strUrl += endd.longitude + ";" + endd.latitude;
		strUrl += ("&strategy=");
		strUrl += strategy;
		strUrl += "&origin_mark=true";
		strUrl += "&destination_mark=false";
		if (ssWithoutShape) strUrl += "&without_shape=true";
		
		// Only the hour and minute of date are sent. For example, 08:05 becomes
		// expected_time=0805; the day part is dropped.
		SimpleDateFormat fmt = new SimpleDateFormat("HHmm");
		strUrl += "&expected_time=" + fmt.format(date);
		
		// Cancelling the previous transit task means a newer request can't be overwritten by an
		// older reply arriving later, because AsyncTask skips onPostExecute for a cancelled task.
		if (transitTask != null) {
			transitTask.cancel(true);
		}
		transitTask = new RouteRequestTask();
		// execute runs doInBackground off the main thread, and onPostExecute later delivers the
		// body to onHttpResult on the main thread.
		transitTask.execute(strUrl);
	}
	/**
	 * 火车路径规划
	 * 
	 * @param start 起始点
	 * @param endd 目的地
	 * @param strategy //查询策略，详见 kLongTransitXXX
	 * @param date 期望出发时间
	 */
	public void calculateTrainRoute(LatLng start, LatLng endd, int strategy, Date date) {
		// Same URL layout as the transit query, but with transit_type=train and the strategy sent
		// as sort_rule, so the kLongTransit values apply here.
		String strUrl = QHAppFactory.onServer(officialService ? serviceUrl : testServiceUrl);
		strUrl += "from=";
		strUrl += start.longitude + ";" + start.latitude;
		strUrl += ("&to=");
		strUrl += endd.longitude + ";" + endd.latitude;
		strUrl += "&transit_type=train";
		strUrl += "&sort_rule=" + strategy;
		strUrl += "&origin_mark=true";
		strUrl += "&destination_mark=false";
		
		SimpleDateFormat fmt = new SimpleDateFormat("HHmm");
		strUrl += "&expected_time=" +fmt.format(date);
		
		// Only the train task is replaced; transit and plane searches keep running.
		if (trainTask != null) {
			trainTask.cancel(true);
		}
		trainTask = new RouteRequestTask();
		trainTask.execute(strUrl);
	}

	/**
	 * 飞机路径规划
	 * 
	 * @param start 起始点
	 * @param endd 目的地
	 * @param strategy //查询策略，详见 kLongTransitXXX
	 * @param date 期望出发时间
	 */
	public void calculatePlaneRoute(LatLng start, LatLng endd, int strategy, Date date) {
		String strUrl = QHAppFactory.onServer(officialService ? serviceUrl : testServiceUrl);
		strUrl += "from=";
		strUrl += start.longitude + ";" + start.latitude;
		strUrl += ("&to=");
		strUrl += endd.longitude + ";" + endd.latitude;
		// Identical to the train query except for transit_type=plane, and it uses its own
		// planeTask slot.
		strUrl += "&transit_type=plane";
		strUrl += "&sort_rule=" + strategy;
		strUrl += "&origin_mark=true";
		strUrl += "&destination_mark=false";
		
		SimpleDateFormat fmt = new SimpleDateFormat("HHmm");
		strUrl += "&expected_time=" +fmt.format(date);
		
		if (planeTask != null) {
			planeTask.cancel(true);
		}
		planeTask = new RouteRequestTask();
		planeTask.execute(strUrl);
	}

	/**
	 * 取消路径规划
	 */
	public void cancelRoutePlan() {
		// Stops whichever of the three tasks exist. None of them reaches the listener afterwards,
		// and the fields keep their references until the next search of each kind.
		if (transitTask != null) {
			transitTask.cancel(true);
		}
		if (trainTask != null) {
			trainTask.cancel(true);
		}
		if (planeTask != null) {
			planeTask.cancel(true);
		}
	}

	/** 取消公交路径规划 **/
	public void cancelTransitRoutePlan() {
		if (transitTask != null) {
			transitTask.cancel(true);
		}
	}

	/** 取消火车路径规划 **/
	public void cancelTrainRoutePlan() {
		if (trainTask != null) {
			trainTask.cancel(true);
		}
	}

	/** 取消飞机路径规划 **/
	public void cancelPlaneRoutePlan() {
		if (planeTask != null) {
			planeTask.cancel(true);
		}
	}

	/** 处理http请求的返回结果 **/
	private void onHttpResult(String strResult) {
		// Called from onPostExecute with the body from getHttpResponse, which is an empty string
		// when the request failed.
		QHTransitRouteResult result = parseResult(strResult);

		if (listener != null) {
			int nErrorCode = 0;
			// A null route list means no routes were parsed at all: an empty or non-JSON body, a
			// missing count, a count of 0 or less, or a JSON error at trip level. These give code
			// 30, the literal that matches kTransitErrorRequest.
			if (result.getRouteList() == null) {
				nErrorCode = 30;
			} else if (result.getRouteList().isEmpty()) {
				// The reply parsed but every route was dropped, or transits was empty. This gives
				// 31, which matches kTransitErrorRoute.
				nErrorCode = 31;
			}
			listener.onTransitRouteResult(result, nErrorCode);
		}
	}

	/**
	 * 解析返回的数据，解析成java对象
	 * 
	 * @param strResult http请求返回的字符串
	 * @return 解析成的java对象
	 */
	private QHTransitRouteResult parseResult(String strResult) {
		QHTransitRouteResult result = new QHTransitRouteResult();
		try {
			JSONObject objResult = new JSONObject(strResult);
			// getInt throws if count is absent. The exception is caught below, and the returned
			// result then keeps no route list.
			int count = objResult.getInt("count");
			if (count > 0) {
				List<QHTransitRoute> listRoute = new ArrayList<QHTransitRoute>();

				JSONObject objRouteResult = objResult.getJSONObject("route");
				///set the trip related
				result.setTaxiCost((float) objRouteResult.optDouble("taxi_cost"));
				result.setStart(parseCoord(objRouteResult.getString("origin")));
				result.setEnd(parseCoord(objRouteResult.getString("destination")));
				result.setType(objRouteResult.optString("transit_type"));

				JSONArray arrayRoute = objRouteResult
						.getJSONArray("transits");
				// A route that fails to parse comes back as null and is skipped, so one bad entry
				// doesn't discard the others.
				for (int i = 0; i < arrayRoute.length(); i++) {
					JSONObject objRoute = arrayRoute.getJSONObject(i);
					QHTransitRoute myRoute = parseRoute(objRoute);
					if (myRoute != null) {
						listRoute.add(myRoute);
					}
				}

				// Set only after the whole transits array is walked. A JSONException thrown
				// earlier inside this block leaves the route list null, even when count was
				// positive.
				result.setRouteList(listRoute);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解析路线信息
	 * 
	 * @param objRoute 路线json对象
	 * @return 路线对象
	 */
	private QHTransitRoute parseRoute(JSONObject objRoute) {
		// Returns null whenever a required field such as origin, destination, or a segment
		// element, is missing; parseResult then leaves that route out.
		QHTransitRoute route = null;
		try {
			route = new QHTransitRoute();
			route.setStart(parseCoord(objRoute.getString("origin")));
			route.setEnd(parseCoord(objRoute.getString("destination")));
			
			route.setTravelTime((float) objRoute.optDouble("duration"));
			route.setTransitCost((float) objRoute.optDouble("cost"));
			// optInt gives 0 when time_limit is absent.
			route.setBusStatus(objRoute.optInt("time_limit"));
			
			route.setTransitDistance((float) objRoute.optDouble("transit_distance"));
			route.setWalkDistance((float) objRoute.optDouble("walking_distance"));
			route.setWayStations(objRoute.optInt("way_stations"));
			// The total distance is derived, not read. For example, a transit_distance of 5200 and
			// a walking_distance of 800 give 6000; if either is missing, the sum is NaN.
			route.setDistance(route.getTransitDistance() + route.getWalkDistance());
			
			List<QHTransitSegment> listSegment = new ArrayList<QHTransitSegment>();
			
			JSONArray arraySegments = objRoute.optJSONArray("segments");
			// A route without a segments array still gets an empty segment list, not null.
			for (int i = 0; arraySegments != null && i < arraySegments.length(); i++) {
				QHTransitSegment segment = parseSegment(arraySegments.getJSONObject(i));
				if (segment != null) {
					listSegment.add(segment);
				}
			}
			route.setSegmentList(listSegment);
		} catch (JSONException e) {
			e.printStackTrace();
			route = null;
		}

		return route;
	}

	/**
	 * 解析线段信息
	 * 
	 * @param objSegment json的线段对象
	 * @return 线段对象
	 */
	private QHTransitSegment parseSegment(JSONObject objSegment) {
		QHTransitSegment segment = null;
		try {
			segment = new QHTransitSegment();
			// A segment may hold any mix of walking, bus, driver, entrance and exit parts. An
			// absent part leaves that field unset, while a failing walking or driving part is
			// stored as null.
			JSONObject objWalking = objSegment.optJSONObject("walking");
			if (objWalking != null) {
				segment.setWalk(parseWalking(objWalking));
			}
			JSONObject objTransit = objSegment.optJSONObject("bus");
			if (objTransit != null) {
				segment.setTransit(parseTransit(objTransit));
			}
			JSONObject objDriving = objSegment.optJSONObject("driver");
			if (objDriving != null) {
				segment.setDrivingItem(parseDriving(objDriving));
			}
			JSONObject objEntrance = objSegment.optJSONObject("entrance");
			if (objEntrance != null) {
				// getString throws if an entrance has no name or location, and that drops the
				// whole segment, not only the entrance.
				segment.setEntraceName(objEntrance.getString("name"));
				segment.setEntrancePoint(parseCoord(objEntrance
						.getString("location")));
			}
			JSONObject objExit = objSegment.optJSONObject("exit");
			if (objExit != null) {
				segment.setExitName(objExit.getString("name"));
				segment.setExitPoint(parseCoord(objExit.getString("location")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			segment = null;
		}

		return segment;
	}

	/**
	 * 分析步行段信息
	 * 
	 * @param objWalking json的线段中间的步行段对象
	 * @return 步行段对象
	 */
	private QHTransitSegment.QHWalkItem parseWalking(JSONObject objWalking) {
		QHTransitSegment.QHWalkItem walkItem = null;
		try {
			walkItem = new QHTransitSegment.QHWalkItem();
			walkItem.setStart(parseCoord(objWalking.getString("origin")));
			walkItem.setEnd(parseCoord(objWalking.getString("destination")));
			QHWalkRoute walkRoute = new QHWalkRoute();
			
			walkRoute.setDistance((float) objWalking.optDouble("distance"));
			walkRoute.setTravelTime((float) objWalking.optDouble("duration"));
			
			List<QHWalkSegment> listSteps = new ArrayList<QHWalkSegment>();
			
			// steps is required. Without it the walk item is null, but the segment that contains
			// it is still kept.
			JSONArray arrayWalks = objWalking.getJSONArray("steps");
			for (int i = 0; i < arrayWalks.length(); i++) {
				JSONObject objWalk = arrayWalks.getJSONObject(i);
				QHWalkSegment step = new QHWalkSegment();

				step.setDistance((float) objWalk.optDouble("distance"));
				step.setTravelTime((float) objWalk.optDouble("duration"));
				step.setInstruction(objWalk.getString("instruction"));
				step.setOrientation(objWalk.getString("orientation"));
				// The JSON action field fills the turn, and assistant_action fills the action.
				step.setTurn(objWalk.getString("action"));
				step.setAction(objWalk.getString("assistant_action"));
				step.setRoadName(objWalk.getString("road"));
				// polyline is required for each step; a missing one discards the whole walk item.
				step.setPolyline(parsePolyline(objWalk.getString("polyline")));

				listSteps.add(step);
			}
			walkRoute.setSegmentList(listSteps);
			walkItem.setWalkRoute(walkRoute);

		} catch (JSONException e) {
			e.printStackTrace();
			walkItem = null;
		}

		return walkItem;
	}

	/**
	 * 分析行驶段信息
	 * 
	 * @param objDriving json的线段中间的行驶段对象
	 * @return 行驶段对象
	 */
	private QHTransitSegment.QHDrivingItem parseDriving(JSONObject objDriving) {
		QHTransitSegment.QHDrivingItem driverItem = null;
		try {
			driverItem = new QHTransitSegment.QHDrivingItem();
			driverItem.setStart(parseCoord(objDriving.getString("origin")));
			driverItem.setEnd(parseCoord(objDriving.getString("destination")));
			QHDrivingRoute walkRoute = new QHDrivingRoute();
			
			walkRoute.setDistance((float) objDriving.optDouble("distance"));
			walkRoute.setTravelTime((float) objDriving.optDouble("duration"));
			
			List<QHDrivingSegment> listSteps = new ArrayList<QHDrivingSegment>();
			
			// Parses the same step fields as parseWalking, but into driving types. A missing
			// required field turns the driving item into null.
			JSONArray arrayWalks = objDriving.getJSONArray("steps");
			for (int i = 0; i < arrayWalks.length(); i++) {
				JSONObject objWalk = arrayWalks.getJSONObject(i);
				QHDrivingSegment step = new QHDrivingSegment();

				step.setDistance((float) objWalk.optDouble("distance"));
				step.setTravelTime((float) objWalk.optDouble("duration"));
				step.setInstruction(objWalk.getString("instruction"));
				step.setOrientation(objWalk.getString("orientation"));
				step.setTurn(objWalk.getString("action"));
				step.setAction(objWalk.getString("assistant_action"));
				step.setRoadName(objWalk.getString("road"));
				step.setPolyline(parsePolyline(objWalk.getString("polyline")));

				listSteps.add(step);
			}
			walkRoute.setSegmentList(listSteps);
			driverItem.setDrivingRoute(walkRoute);

		} catch (JSONException e) {
			e.printStackTrace();
			driverItem = null;
		}

		return driverItem;
	}
	
	/**
	 * 分析公交信息
	 * 
	 * @param objTransit json的线段中间的公交线路段对象
	 * @return 公交
	 */
	private List<QHTransitSegment.QHTransitItem> parseTransit(JSONObject objTransit) {
		List<QHTransitSegment.QHTransitItem> listRet = new ArrayList<QHTransitSegment.QHTransitItem>();
		
		try {
			// Unlike the other parsers, a JSONException here does not null the result. It keeps
			// the bus lines parsed before the failing one and returns that partial list, which is
			// empty if buslines itself is missing.
			JSONArray arrayTransit = objTransit.getJSONArray("buslines");
			for (int i = 0; i < arrayTransit.length(); i++) {
				JSONObject objTrans = arrayTransit.getJSONObject(i);
				QHTransitSegment.QHTransitItem transitItem = new QHTransitSegment.QHTransitItem();
				transitItem.setDistance((float) objTrans.optDouble("distance"));
				transitItem.setTravelTime((float) objTrans.optDouble("duration"));
				transitItem.setTransitCost((float) objTrans.optDouble("cost"));
				transitItem.setName(objTrans.getString("name"));
				transitItem.setTransitId(objTrans.getString("id"));
				transitItem.setTransitType(objTrans.getString("type"));
				
				// Parsing "HH:mm" yields a Date on the epoch day carrying only the time of day. A
				// malformed time leaves both times unset, but the line is still kept.
				SimpleDateFormat format = new SimpleDateFormat( "HH:mm" );
				try {
					transitItem.setStartTime(format.parse(objTrans.getString("start_time")));
					transitItem.setEndTime(format.parse(objTrans.getString("end_time")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				JSONObject objDeparture = objTrans.getJSONObject("departure_stop");
				QHTransitStation departStaiton = new QHTransitStation();
				departStaiton.setStationId(objDeparture.getString("id"));
				departStaiton.setStationName(objDeparture.getString("name"));
				departStaiton.setStationPoint(parseCoord(objDeparture.getString("location")));
				transitItem.setDepartureStation(departStaiton);
				
				JSONObject objArrival = objTrans.getJSONObject("arrival_stop");
				QHTransitStation arrivalStaiton = new QHTransitStation();
				arrivalStaiton.setStationId(objArrival.getString("id"));
				arrivalStaiton.setStationName(objArrival.getString("name"));
				arrivalStaiton.setStationPoint(parseCoord(objArrival.getString("location")));
				transitItem.setArrivalStation(arrivalStaiton);
				
				// via_num is required even when it is 0.
				int viaNum = objTrans.getInt("via_num");
				if (viaNum != 0) {
					JSONArray arrayStations = objTrans.getJSONArray("via_stops");
					// Pass stations are stored only when via_num matches the via_stops array
					// length. For example, a via_num of 3 with 2 entries leaves both the count and
					// the list unset.
					if (viaNum == arrayStations.length()) {
						transitItem.setPassStationNum(viaNum);
						
						List<QHTransitStation> listPassStaion = new ArrayList<QHTransitStation>();
						for (int j = 0; j < arrayStations.length(); j++) {
							JSONObject objStation = arrayStations.getJSONObject(j);
							QHTransitStation station = new QHTransitStation();
							station.setStationId(objStation.getString("id"));
							station.setStationName(objStation.getString("name"));
							station.setStationPoint(parseCoord(objStation.getString("location")));
							
							listPassStaion.add(station);
						}
						transitItem.setPassStations(listPassStaion);
					}
				}
				
				// This runs last, so a line that passed every earlier check is still lost if it
				// lacks a polyline.
				transitItem.setPolyline(parsePolyline(objTrans.getString("polyline")));
				listRet.add(transitItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listRet;
	}

	/**
	 * 将解析点的字符串信息转成经纬度对象
	 * 
	 * @param strCoord 点的字符串
	 * @return 经纬度对象
	 */
	private LatLng parseCoord(String strCoord) {
		// The service writes points as "lng,lat". A string with fewer than two comma-separated
		// parts, such as an empty one, yields null.
		String strLns[] = strCoord.split(",");
		if (strLns.length < 2) {
			return null;
		}
		double dblLng = Double.parseDouble(strLns[0]);
		double dblLat = Double.parseDouble(strLns[1]);

		// The order is swapped for LatLng, which takes latitude first. For example, "116.3,39.9"
		// becomes latitude 39.9 and longitude 116.3.
		return new LatLng(dblLat, dblLng);
	}

	/**
	 * 将多个点解析成字符串经纬度对象数组
	 * 
	 * @param strPolyline 多个点组成的字符串
	 * @return 点字符串数组
	 */
	private List<LatLng> parsePolyline(String strPolyline) {
		// Points are separated by ';'. For example, "116.3,39.9;116.4,39.8" gives two points.
		String[] strPoints = strPolyline.split(";");
		List<LatLng> listPoints = new ArrayList<LatLng>();
		for (int i = 0; i < strPoints.length; i++) {
			LatLng point = parseCoord(strPoints[i]);
			// Null points from malformed pieces are added as they are, so callers may see null
			// entries in the list.
			listPoints.add(point);
		}

		return listPoints;
	}

	/**
	 * 异步任务，进行路径规划，并返回结果
	 */
	final class RouteRequestTask extends
			AsyncTask<String, Integer, String> {
		private HttpGet httpGet = null;

		/**
		 * 获取http请求的返回结果
		 * 
		 * @param url 请求url
		 * @return 返回http结果
		 */
		private String getHttpResponse(String url) {
			String strResult = "";
			try {
				int[] outStatus = new int[1];
				// readEntireBinary reports the HTTP status through the one-element outStatus
				// array, which works as an out parameter.
				byte[] baData = QHAppFactory.readEntireBinary(outStatus, url, true);
				if (outStatus[0] == 200) {
					// Only status 200 keeps the body; any other status, or any exception, yields
					// "". The bytes are decoded with the platform default charset.
					strResult = new String(baData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return strResult;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used, because each calculate method passes exactly one
			// URL.
			String url = params[0];
			return getHttpResponse(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// AsyncTask calls this on the main thread, and only when the task was not cancelled.
			onHttpResult(result);
		}

		@Override
		protected void onCancelled() {
			// The cancelled case reports nothing to the listener.
			super.onCancelled();
		}

	}
}

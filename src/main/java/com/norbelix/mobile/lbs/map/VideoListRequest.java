/*
 * Fetches lists of live road videos and car-recorder videos for a map region and serves them from
 * a region cache. requestLiveVideoList answers from the cache when the last stored result is under
 * five minutes old, the zoom matches, and the cached box covers the view without being over five
 * times larger in both spans. Otherwise requestFromServer saves the view, the zoom and a padded
 * box in fields and starts an AsyncTask. When the task finishes, onHttpResult parses the JSON,
 * replaces the cache only on a non-empty result, and answers the saved view from the cache to the
 * listener.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时路口视频请求类
 */

public class VideoListRequest {

	/**
	 * 视频信息请求回调接口
	 */
	public interface VideoListListener {
		void onVideoListResult(List<LiveVideoInfo> liveVideoList);
	}

	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it, so onHttpResult and
	 * the listener callback run on the main thread.
	 */
	final class HttpResultTask extends AsyncTask<String, Integer, String> {
		private HttpGet httpGet = null;

		@Override
		protected final String doInBackground(String... params) {
			return fetchUrls(params);
		}

		@Override
		protected final void onPostExecute(String result) {
			onHttpResult(result);
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Only the first URL is fetched. Any exception is printed and yields an empty string,
		 * which parseResult turns into an empty list.
		 */
		private String fetchUrls(String... urls) {
			String response = "";
			try {
				response = fetchUrl(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		/**
		 * readEntireBinary reports the HTTP status through the one-element array. Any status other
		 * than 200 leaves the response empty. The bytes are decoded with the platform default
		 * charset.
		 */
		private String fetchUrl(String url) {
			String response = "";
			int[] respCode = new int[1];
			byte[] content = QHAppFactory.readEntireBinary(respCode, url, false);
			try {
				if (respCode[0] == 200)
					response = new String(content);
			} finally {
				return response;
			}
		}
	}

	/**
	 * Longitude/latitude box. containsPoint counts points on any of the four edges as inside.
	 */
	final class GeoRect {
		public double minLon = 0.0;
		public double minLat = 0.0;
		public double maxLon = 0.0;
		public double maxLat = 0.0;

		public GeoRect() {
		}

		public GeoRect(double minLon, double minLat, double maxLon, double maxLat) {
			setBounds(minLon, minLat, maxLon, maxLat);
		}

		public final void setBounds(double minLon, double minLat, double maxLon,
				double maxLat) {
			this.minLon = minLon;
			this.minLat = minLat;
			this.maxLon = maxLon;
			this.maxLat = maxLat;
		}

		public final boolean containsPoint(LatLng latLng) {
			return latLng.longitude >= this.minLon
					&& latLng.latitude >= this.minLat
					&& latLng.longitude <= this.maxLon
					&& latLng.latitude <= this.maxLat;
		}

		/**
		 * Midpoint of both spans, passed latitude first: a box from lon 116.0 to 116.2 and lat
		 * 39.8 to 40.0 gives lat 39.9, lon 116.1.
		 */
		public final LatLng getCenter() {
			return LatLng.make((this.minLat + this.maxLat) / 2.0,
					(this.minLon + this.maxLon) / 2.0);
		}
	}
	
	/**
	 * One entry of a road video's "direction" array: x, y and z fill the angle fields, l and t
	 * fill left and top.
	 */
	public class RoadDirectionInfo {
		public String roadName;
		public String direction;
		public double angleX;
		public double angleY;
		public double angleZ;
		public double left;
		public double top;
	}
	
	/**
	 * Car-recorder entries fill sn, videoUrl, thumbnail, nickName, userPhoto, address, timestamp
	 * and size, and use one point for both coordinate and roadCoord. Road entries fill the
	 * crossing fields and take roadCoord from a separate road location.
	 */
	public class LiveVideoInfo {
		public String sn;
		public String crossName;
		public String dirImgURL;
		public String floor;
		public int level = 0;
		public int clickNum = 0;
		public int liveStream = 0;
		public String rtmp;
		public String quality;
		public long size;
		public LatLng coordinate;
		public LatLng roadCoord;
		public long timestamp;
		public String videoUrl;
		public String thumbnail;
		public String nickName;
		public String userPhoto;
		public long eventTime;
		public boolean isCarDVR = false;
		public List<RoadDirectionInfo> dirList = new ArrayList<RoadDirectionInfo>();
		
		public int zoomto = -1;	// value of the "zm" field, -1 when absent

		@Deprecated
		public String title;
		public String address;
		@Deprecated
		public String url;
		@Deprecated
		public String fullscreenURL;
		@Deprecated
		public String poiId;
		@Deprecated
		public String poiName;
		@Deprecated
		public String type;

		/**
		 * Scratch sort key, rewritten by every getFromCache call for the rect it is answering. The
		 * cached objects are shared between calls, so the value only holds for the latest call.
		 */
		private double distanceToCenter = 0.0;
		
		/**
		 * Planar distance in degrees between roadCoord and the center, with no latitude
		 * correction: offsets of 0.03 in longitude and 0.04 in latitude give 0.05.
		 */
		private double calcDistanceToCenter(LatLng center) {
			return Math.sqrt(Math.pow(roadCoord.longitude - center.longitude, 2) + Math.pow(roadCoord.latitude - center.latitude, 2));
		}
	}

	/**
	 * Forwards each drawn frame to callback together with mapCtrl's current camera position.
	 * callback must be assigned before dispatchDrawFrame is called.
	 */
	static class FrameCallbackHolder {
		private MapCtrl mapCtrl;
		MapCtrl.OnMapDrawFrameCallback callback;

		FrameCallbackHolder(MapCtrl mapCtrl) {
			this.mapCtrl = mapCtrl;
		}

		public final void dispatchDrawFrame(GL10 gl) {
			callback.onMapDrawFrame(gl, mapCtrl.getCameraPosition());
		}
	}

	private VideoListListener listener = null;
	/**
	 * Latest download task. A new request cancels it, and a cancelled AsyncTask skips
	 * onPostExecute, so only the newest result reaches onHttpResult.
	 */
	private HttpResultTask httpTask = null;
	/**
	 * Time of the last non-empty result. Starting at 0 makes isTimeOut true, so the first request
	 * always goes to the server.
	 */
	private long lastRequestTime = 0;
	private ArrayList<LiveVideoInfo> cachedVideos = new ArrayList<LiveVideoInfo>();
	private GeoRect cachedRect = new GeoRect();
	private int cachedScaleLevel = 0;
	/**
	 * requestRect, visibleRect and requestScaleLevel are written by requestFromServer and read
	 * back by onHttpResult when the task completes.
	 */
	private GeoRect requestRect = new GeoRect();
	private GeoRect visibleRect = new GeoRect();
	private int requestScaleLevel = 0;
	private boolean carDVREnabled = false;
	@SuppressWarnings("unused")
	private boolean serviceEnabled = false;
	private boolean useTestServer = false;
	private String serverUrl = "http://lbs.example/app/videomerge/merge?";
	private String testServerUrl = "https://test.lbs.example/api/app/videomerge/merge?";

	/**
	 * 设置请求回调监听者
	 * @param listener
	 *            回调
	 */
	public void setListener(VideoListListener listener) {
		this.listener = listener;
	}

	/**
	 * 允许车载视频显示
	 */
	public void enableCarDVRVideo() {
		carDVREnabled = true;
	}

	/**
	 * 禁止车载视频显示
	 */
	public void disableCarDVRVideo() {
		carDVREnabled = false;
	}

	/**
	 * 视频列表请求接口
	 * @param leftLon
	 *            左边经度边界
	 * @param bottomLat
	 *            下边纬度边界
	 * @param rightLon
	 *            右边经度边界
	 * @param topLat
	 *            上边纬度边界
	 * @param zoom
	 *            缩放级别
	 */
	public void requestLiveVideoList(double leftLon, double bottomLat, double rightLon, double topLat, int zoom) {
		ArrayList<LiveVideoInfo> videos = new ArrayList<LiveVideoInfo>();
		// A cache hit returns true even when no video lies in the view, so the listener can get an
		// empty list without any server call.
		if (getFromCache(new GeoRect(leftLon, bottomLat, rightLon, topLat), zoom, videos)) {
			if (listener != null)
				listener.onVideoListResult(videos);
		}
		else {
			requestFromServer(leftLon, bottomLat, rightLon, topLat, zoom);
		}
	}

	/**
	 * 视频列表调试接口
	 * @param bTest
	 *            开启或者关闭测试服务
	 */
	public void setTestService(boolean bTest) {
		useTestServer = bTest;
	}

	/**
	 * Returns false without touching videos when the cache is stale or the rect no longer fits it.
	 * Otherwise each cached video whose roadCoord lies in rect is inserted in ascending distance
	 * to the rect center, and ties keep cache order. Car-recorder videos are skipped unless
	 * enabled.
	 */
	private boolean getFromCache(GeoRect rect, int zoom, ArrayList<LiveVideoInfo> videos) {
		if (isTimeOut() || isLevelChanged(rect, zoom))
			return false;
		
		boolean bContains = (cachedRect.minLon <= rect.minLon && cachedRect.minLat <= rect.minLat && cachedRect.maxLon >= rect.maxLon && cachedRect.maxLat >= rect.maxLat);
		if (!bContains)
			return false;

		for (int i = 0; i < cachedVideos.size(); i++) {
			LiveVideoInfo info = cachedVideos.get(i);
			info.distanceToCenter = info.calcDistanceToCenter(rect.getCenter());
			if (info.isCarDVR && carDVREnabled == false)
				continue;

			if (rect.containsPoint(info.roadCoord)) {
				int j = 0;
				for (j = 0; j < videos.size(); j++) {
					LiveVideoInfo temp = videos.get(j);
					if (info.distanceToCenter < temp.distanceToCenter)
						break;
				}
				
				videos.add(j, info);
			}
		}
		
		// 范围内不足4个视频时，用范围外距离最近的视频补足到4个
		if (videos.size() > 0 && videos.size() < 4) {
			// Zero hits skip padding. Outside videos are sorted by distance before the
			// car-recorder filter runs, so a skipped video does not use up one of the four slots.
			ArrayList<LiveVideoInfo> tempVideos = new ArrayList<LiveVideoInfo>();
			for (int i = 0; i < cachedVideos.size(); i++) {
				LiveVideoInfo info = cachedVideos.get(i);
				info.distanceToCenter = info.calcDistanceToCenter(rect.getCenter());
				if (rect.containsPoint(info.roadCoord))
					continue;
				
				int j = 0;
				for (j = 0; j < tempVideos.size(); j++) {
					LiveVideoInfo temp = tempVideos.get(j);
					if (info.distanceToCenter < temp.distanceToCenter)
						break;
				}
				
				tempVideos.add(j, info);
			}
			
			for (int i = 0; i < tempVideos.size() && videos.size() < 4; i++) {
				LiveVideoInfo info = tempVideos.get(i);
				if (info.isCarDVR && carDVREnabled == false)
					continue;

				if (rect.containsPoint(info.roadCoord))
					continue;
				
				videos.add(info);
			}
		}

		return true;
	}

	@TargetApi(11)
	private void requestFromServer(double leftLon, double bottomLat, double rightLon, double topLat, int zoom) {
		try {
			if (httpTask != null) {
				httpTask.cancel(true);
			}

			// The request box adds one view width and one view height on each side, tripling both
			// spans. A view from longitude 116.0 to 116.2 asks for 115.8 to 116.4, so later pans
			// inside that box can be served from cache.
			double dx = rightLon - leftLon;
			double dy = topLat - bottomLat;
			requestScaleLevel = zoom;
			visibleRect.setBounds(leftLon, bottomLat, rightLon, topLat);
			// 请求范围扩展到可视范围的周边
			requestRect.setBounds(leftLon - dx, bottomLat - dy, rightLon + dx, topLat + dy);

			// Locale.US keeps a dot as the decimal separator on any device locale. The region
			// reads minLon,minLat;maxLon,maxLat with six decimals.
			String url = QHAppFactory.onServer(useTestServer ? testServerUrl : serverUrl);
			url += "region=";
			url += String.format(Locale.US, "%.6f", requestRect.minLon) + ",";
			url += String.format(Locale.US, "%.6f", requestRect.minLat) + ";";
			url += String.format(Locale.US, "%.6f", requestRect.maxLon) + ",";
			url += String.format(Locale.US, "%.6f", requestRect.maxLat);
			url += "&zoom=" + zoom;
			// 返回4条实时路况信息
			url += "&src=YOUR_SRC_ID&mnum=4";

			httpTask = new HttpResultTask();
			// From API 11, execute runs tasks one at a time, so the thread pool executor is used
			// there. Older versions fall back to execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			else
				httpTask.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True once more than five minutes (300000 ms) have passed since the last stored result.
	 */
	private boolean isTimeOut() {
		// 5 分钟请求过期时间
		long expireTime = 5 * 60 * 1000;
		long curTime = System.currentTimeMillis();
		return (curTime > lastRequestTime + expireTime);
	}

	/**
	 * The zoom check only compares against cachedScaleLevel. The size check fires when the cached
	 * box is over five times wider and over five times taller than rect. For example, a cache of
	 * 0.6 by 0.6 degrees against a view of 0.1 by 0.1 gives 0.6 > 0.5 on both axes.
	 */
	private boolean isLevelChanged(GeoRect rect, int zoom) {
		double deltaLon = rect.maxLon - rect.minLon;
		double deltaLat = rect.maxLat - rect.minLat;
		double offsetLon = cachedRect.maxLon - cachedRect.minLon;
		double offsetLat = cachedRect.maxLat - cachedRect.minLat;
		boolean sizeChanged = (offsetLon > deltaLon * 5 && offsetLat > deltaLat * 5);
		if (sizeChanged)
			return true;

		return (zoom != cachedScaleLevel);
	}

	/**
	 * An empty or failed parse keeps the old cache and timestamp. The cached zoom is passed back
	 * in, so only age and box fit decide the answer. If either check fails, the listener gets an
	 * empty list.
	 */
	private void onHttpResult(String result) {
		ArrayList<LiveVideoInfo> videos = parseResult(result);
		int nCount = videos.size();
		if (nCount > 0) {
			cachedVideos = videos;
			cachedRect.setBounds(requestRect.minLon, requestRect.minLat, requestRect.maxLon, requestRect.maxLat);
			cachedScaleLevel = requestScaleLevel;
			lastRequestTime = System.currentTimeMillis();
		}
		
		ArrayList<LiveVideoInfo> liveVideoList = new ArrayList<LiveVideoInfo>();
		getFromCache(visibleRect, cachedScaleLevel, liveVideoList);
		
		if (listener != null)
			listener.onVideoListResult(liveVideoList);
	}

	/**
	 * A missing or non-positive totalcount yields an empty list. A JSONException stops the loop
	 * but keeps the entries already added. Entries whose type equals video, ignoring case, are
	 * car-recorder videos; all other entries are road videos.
	 */
	private ArrayList<LiveVideoInfo> parseResult(String result) {
		ArrayList<LiveVideoInfo> videos = new ArrayList<LiveVideoInfo>();
		try {
			JSONObject jsApp = new JSONObject(result);
			if (jsApp.optInt("totalcount") > 0) {
				JSONArray jsArr = jsApp.getJSONArray("data");
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject subObject = jsArr.getJSONObject(i);
					LiveVideoInfo info = new LiveVideoInfo();
					
					if (subObject.has("zm")) {
						info.zoomto = subObject.optInt("zm");
					} else
						info.zoomto = -1;

					if (subObject.optString("type").equalsIgnoreCase("video")) {	// 车载视频
						info.isCarDVR = true;
						info.sn = subObject.optString("id");
						info.videoUrl = subObject.optString("video_url");
						info.thumbnail = subObject.optString("photo");
						info.nickName = subObject.optString("nickName");
						info.userPhoto = subObject.optString("imageUrl");
						info.address = subObject.optString("addr");
						info.timestamp = subObject.optLong("create_stamp");
						info.size = subObject.optLong("size");
						JSONArray posStr = subObject.optJSONArray("loc");
						if (posStr != null) {
							// loc is read as [longitude, latitude] and passed to LatLng latitude
							// first. The same point fills both roadCoord and coordinate.
							double lng = posStr.getDouble(0);
							double lat = posStr.getDouble(1);
							info.roadCoord = new LatLng(lat, lng);
							info.coordinate = new LatLng(lat, lng);
						}

						videos.add(info);
					}
					else {	// 实时路况视频
						info.sn = subObject.optString("sn");
						info.crossName = subObject.optString("name");
						info.dirImgURL = subObject.optString("durl");
						info.floor = subObject.optString("floor");
						info.level = subObject.optInt("lev");
						info.clickNum = subObject.optInt("click");
						info.liveStream = subObject.optInt("zhibo");
						info.rtmp = subObject.optString("r");
						info.quality = subObject.optString("quality");
						
						// A missing loc or road_loc leaves that coordinate null.
						JSONArray locStr = subObject.optJSONArray("loc");
						if (locStr != null) {
							double lng = locStr.getDouble(0);
							double lat = locStr.getDouble(1);
							info.coordinate = new LatLng(lat, lng);
						}

						JSONArray roadLoc = subObject.optJSONArray("road_loc");
						if (roadLoc != null) {
							double lng = roadLoc.getDouble(0);
							double lat = roadLoc.getDouble(1);
							info.roadCoord = new LatLng(lat, lng);
						}
						
						JSONArray dirArr = subObject.optJSONArray("direction");
						if (dirArr != null) {
							for (int j = 0; j < dirArr.length(); j++) {
								JSONObject dirObj = dirArr.getJSONObject(j);
								RoadDirectionInfo dirInfo = new RoadDirectionInfo();
								dirInfo.roadName = dirObj.optString("n");
								dirInfo.direction = dirObj.optString("d");
								dirInfo.angleX = dirObj.optDouble("x");
								dirInfo.angleY = dirObj.optDouble("y");
								dirInfo.angleZ = dirObj.optDouble("z");
								dirInfo.left = dirObj.optDouble("l");
								dirInfo.top = dirObj.optDouble("t");
								info.dirList.add(dirInfo);
							}
						}
						
						JSONObject lubo = subObject.optJSONObject("lubo_info");
						if (lubo != null) {
							info.eventTime = lubo.optLong("eventTime");
						}

						// deprecated fields
						info.type = subObject.optString("type");
						info.title = subObject.optString("title");
						info.poiId = subObject.optString("poi");
						info.poiName = subObject.optString("poi_name");
						info.thumbnail = subObject.optString("thumbnail");
						info.url = subObject.optString("v_url");
						info.fullscreenURL = subObject.optString("r_url");
	
						videos.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return videos;
	}

	@SuppressWarnings("unused")
	private LatLng parseCoord(String str) {
		LatLng latLng = null;
		try {
			// Drops the first character and the last two, splits the rest on commas and reads
			// longitude, then latitude. Fewer than two parts or a parse error gives null.
			String[] s = str.substring(1, str.length() - 2).split(",");
			if (s.length >= 2) {
				double longitude = Double.parseDouble(s[0]);
				double latitude = Double.parseDouble(s[1]);
				latLng = new LatLng(latitude, longitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return latLng;
	}
}

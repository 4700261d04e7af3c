package com.norbelix.mobile.lbs.search;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地点检索入口：关键字、周边、区域、POI 详情、公交线路、输入提示、底图 POI 与路况事件检索。
 * 请求在后台线程执行，结果在主线程回调 SearchListener。
 */
public class Search {

	/** 检索结果回调，每类检索一个 */
	public interface SearchListener {
		void onSearchResult(SearchResult result);

		void onSearchSuggestion(SearchResult result);

		void onSearchPoi(SearchResult result);

		void onSearchNearby(SearchResult result);

		void onSearchMapPoi(SearchResult result);

		void onSearchMapDti(SearchResult result);

		void onSearchBus(SearchResult result);
	}

	/** 检索服务与测试服务的地址 */
	static String server = "https://api.lbs.example";
	static String testServerUrl = "https://test.lbs.example";
	private static final String DEFAULT_SRC = "map_app";
	private static final int DEFAULT_PAGE_SIZE = 10;
	/** 底图 POI 的数据格式（坐标经平移放大），见 SearchResult.SubPoi.parse */
	private static final int TYPE_MAP_POI = 1;

	private static boolean testServer = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SearchListener listener;
	private String cityName;
	private double latitude;
	private double longitude;
	private boolean hasLocation = false;
	private String src = DEFAULT_SRC;

	private SearchRequest searchRequest;
	private SearchRequest nearbyRequest;
	private SearchRequest poiRequest;
	private SearchRequest busRequest;
	private SearchRequest suggestionRequest;
	private SearchRequest mapPoiRequest;
	private SearchRequest mapDtiRequest;

	public Search(Context context, SearchListener listener) {
		this.listener = listener;
	}

	/** 用 apiKey 初始化请求签名（未给出时读 manifest 的 com.qihoo.lbs.KEY） */
	public static boolean init(Context context, String apiKey) {
		return SignatureManager.instance.init(context, apiKey, null, null);
	}

	public static void setTestServer(boolean test) {
		testServer = test;
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.hasLocation = true;
	}

	public void setSearchSrc(String src) {
		this.src = src;
	}

	public void setDefaultSrc() {
		this.src = DEFAULT_SRC;
	}

	public void search(String keyword) {
		search(keyword, 0, DEFAULT_PAGE_SIZE, null);
	}

	public void search(String keyword, int page, int pageSize, Map<String, String> extra) {
		cancelSearch();
		Map<String, String> params = pageParams(keyword, page, pageSize, extra);
		searchRequest = send("/search", params, keyword, 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchResult(result);
				}
			}
		});
	}

	public void searchNearby(String keyword, double latitude, double longitude, int radius) {
		searchNearby(keyword, latitude, longitude, radius, 0, DEFAULT_PAGE_SIZE, null);
	}

	public void searchNearby(String keyword, double latitude, double longitude, int radius, int page, int pageSize,
			Map<String, String> extra) {
		cancelSearchNearby();
		Map<String, String> params = pageParams(keyword, page, pageSize, extra);
		params.put("lat", String.valueOf(latitude));
		params.put("lng", String.valueOf(longitude));
		params.put("radius", String.valueOf(radius));
		params.put("sort", "distance");
		nearbyRequest = send("/search", params, keyword, 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchNearby(result);
				}
			}
		});
	}

	/** 在矩形区域（如当前屏幕）内检索，结果经 onSearchResult 返回 */
	public void searchRegin(String keyword, double minLat, double minLng, double maxLat, double maxLng, int page,
			int pageSize, Map<String, String> extra) {
		cancelSearch();
		Map<String, String> params = pageParams(keyword, page, pageSize, extra);
		params.put("region", minLng + "," + minLat + ";" + maxLng + "," + maxLat);
		searchRequest = send("/search", params, keyword, 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchResult(result);
				}
			}
		});
	}

	public void searchPoi(final String pid) {
		cancelSearchPoi();
		Map<String, String> params = commonParams();
		params.put("pguid", pid);
		poiRequest = send("/poi", params, "", 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				result.setPid(pid);
				if (listener != null) {
					listener.onSearchPoi(result);
				}
			}
		});
	}

	public void searchBus(String busId, int cityCode) {
		cancelSearchBus();
		Map<String, String> params = commonParams();
		params.put("id", busId);
		params.put("citycode", String.valueOf(cityCode));
		busRequest = send("/bus", params, "", 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchBus(result);
				}
			}
		});
	}

	public void searchSuggestion(String keyword) {
		if (suggestionRequest != null) {
			suggestionRequest.cancel();
		}
		Map<String, String> params = commonParams();
		params.put("keyword", keyword);
		suggestionRequest = send("/suggest", params, keyword, 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchSuggestion(result);
				}
			}
		});
	}

	/** 底图上点击的 POI（由瓦片数据的版本、来源、瓦片号与要素号确定）的详情 */
	public void searchMapPoi(int specVer, int dataVer, int dataSrc, int tileId, int entityNo) {
		cancelSearchMapPoi();
		Map<String, String> params = commonParams();
		params.put("specver", String.valueOf(specVer));
		params.put("dataver", String.valueOf(dataVer));
		params.put("datasrc", String.valueOf(dataSrc));
		params.put("tileid", String.valueOf(tileId));
		params.put("entityno", String.valueOf(entityNo));
		mapPoiRequest = send("/mappoi", params, "", TYPE_MAP_POI, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchMapPoi(result);
				}
			}
		});
	}

	/** 底图上点击的路况事件详情 */
	public void searchMapDti(int eventId, int type1, int type2) {
		if (mapDtiRequest != null) {
			mapDtiRequest.cancel();
		}
		Map<String, String> params = commonParams();
		params.put("event_id", String.valueOf(eventId));
		params.put("type1", String.valueOf(type1));
		params.put("type2", String.valueOf(type2));
		mapDtiRequest = send("/dti", params, "", 0, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				if (listener != null) {
					listener.onSearchMapDti(result);
				}
			}
		});
	}

	public void cancelSearch() {
		if (searchRequest != null) {
			searchRequest.cancel();
		}
	}

	public void cancelSearchNearby() {
		if (nearbyRequest != null) {
			nearbyRequest.cancel();
		}
	}

	public void cancelSearchPoi() {
		if (poiRequest != null) {
			poiRequest.cancel();
		}
	}

	public void cancelSearchBus() {
		if (busRequest != null) {
			busRequest.cancel();
		}
	}

	public void cancelSearchMapPoi() {
		if (mapPoiRequest != null) {
			mapPoiRequest.cancel();
		}
	}

	private Map<String, String> commonParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("src", src);
		if (cityName != null && cityName.length() > 0) {
			params.put("cityname", cityName);
		}
		if (hasLocation) {
			params.put("mylat", String.valueOf(latitude));
			params.put("mylng", String.valueOf(longitude));
		}
		return params;
	}

	private Map<String, String> pageParams(String keyword, int page, int pageSize, Map<String, String> extra) {
		Map<String, String> params = commonParams();
		params.put("keyword", keyword);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		if (extra != null) {
			params.putAll(extra);
		}
		return params;
	}

	private SearchRequest send(String path, Map<String, String> params, final String keyword, int type,
			final SearchRequest.ResultCallback callback) {
		SearchRequest request = new SearchRequest(QHAppFactory.onServer(testServer ? testServerUrl : server), path, params);
		request.execute(handler, new SearchRequest.ResultCallback() {
			@Override
			public void onResult(SearchResult result) {
				result.setKeyword(keyword);
				callback.onResult(result);
			}
		}, type);
		return request;
	}
}

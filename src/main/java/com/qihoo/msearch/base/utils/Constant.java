/*
 * Holds app-wide constants: intent action names, route mode names, remote endpoints,
 * point-of-interest category keys, voice preference keys, storage paths and search radii. The
 * literal String and int fields are compile-time constants. The path fields are computed when the
 * class initializes, so the first use of any of them needs external storage, the base application
 * from AppGlobal and the QHAppFactory cache path to be available.
 */
package com.qihoo.msearch.base.utils;

import android.os.Environment;

import com.qihoo.msearch.activity.AppGlobal;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.File;

public class Constant {
	public static final String ENCODING_UTF_8 = "UTF-8";
	
	/**
	 * GEO_ACTION keeps the trailing colon of the geo: URI scheme, so it can be compared against
	 * the start of a URI.
	 */
	public static final String SEARCH_ACTION = "search";
	public static final String POILIST_ACTION = "poilist";
	public static final String DETAIL_ACTION = "detail_action";
	public static final String GEO_ACTION = "geo:";
	public static final String PARK_ACTION = "park_action";
	public static final String H5_ACTION = "html5";
	
	/**
	 * Route mode names for car, bike, walking and bus routes.
	 */
	public static final String CAR_TYPE = "car";
	public static final String BIKE_TYPE = "bike";
	public static final String WALK_TYPE = "walk";
	public static final String BUS_TYPE = "bus";
	
	/**
	 * Ends with '?', so query parameters are appended directly without adding a separator.
	 */
	public static final String QSR_UPLOAD_URL = "http://report.example/app/mapapp/report?" ;

	/**
	 * Every path constant ends with a separator, so file names can be appended directly.
	 */
	public static final String VOICE_PATH_MSEARCH = Environment.getExternalStorageDirectory() + File.separator 
																+ "msearch_data" + File.separator 
																+ "tts"	+ File.separator + "xunfei" + File.separator;
	/**
	 * Resolved from the application cache directory when the class initializes; AppGlobal must
	 * already hold the base application at that point.
	 */
	public static final String VOICE_PATH_MSEARCH_MAP = AppGlobal.getBaseApplication().getCacheDir() + File.separator + "tts" + File.separator;
	/**
	 * Taken from the QHAppFactory cache data path, also at class initialization.
	 */
	public static final String VOICE_PATH_DEBUG = QHAppFactory.getCacheDataPath() + File.separator + "orate" + File.separator;
	
	/**限行短链接*/
	public static final String LIMITS_URL = "http://limits.example/download/limits.xml";
	
	/**积水点链接*/
	public static final String PONDING_URL = "http://m.portal.example/cms/map/subject/water_icon.json";
	
	
	/**历史搜索 工作日  休息日**/
	public static final String WORK_DAY = "http://m.portal.example/cms/map/app/nav/workday.json";
	
	/***停车提示***/
	public static final String PARKING_TIPS = "http://m.portal.example/cms/map/subject/parktips.html";
	/**
	 * 反馈意见页面
	 */
	public static final String URL_FEED_BACK = "http://m.portal.example/placeAndOpinion.html#opinion";
	/**
	 * 新增兴趣点页面
	 */
	public static final String URL_ADD_NEW_POI = "https://m.portal.example/placeAndOpinion.html";
	
	/**
	 * 启动背景图片
	 */
	public static final String SPLASH_SCREEN = "http://m.portal.example/cms/map/app/nav/splash_screen.json";
	
	/******采集类型******/
	
	/***酒店***/
	public static final String HOTEL = "hotel";
	
	/***厕所***/
	public static final String TOILET = "toilet";
	
	/***文化***/
	public static final String CULTURE = "culture";
	
	/***景点***/
	public static final String SPOT = "spot";
	
	/***休闲娱乐***/
	public static final String LEISURE = "leisure";
	
	/***影院***/
	public static final String CINEMA = "cinema";
	
	/***生活服务***/
	public static final String LIFE = "life";
	
	/***房产***/
	public static final String HOUSE = "house";
	
	/***停车***/
	public static final String CAR_PARK = "car_park";
	
	/***加油***/
	public static final String GAS = "gas";
	
	/***银行***/
	public static final String BANK = "bank";
	
	/***餐饮***/
	public static final String CATERING = "catering";
	
	/***购物商圈***/
	public static final String BUSINESS = "business";
	
	/***医院***/
	public static final String HOSPITAL = "hospital";

	/***农贸市场****/
	public static final String MARKET = "market";

	/**商场**/
	public static final String MALL = "mall";

	/**************语音播报*********/
	public static final String KEY_PREF_VOICE_CONFIG = "key_voice_config";// 语音播报的网络配置
	public static final String KEY_PREF_VOICE_ROLE = "key_voice_mode";// 语音播报的场景化配置
	public static final String KEY_PREF_VOICE_OLD_ROLE = "key_voice_mode_old";// 保存之前的语音配置
	public static final String VOICE_MODE = "voice_mode";

	public static final String VOICE_GIRL_URL = "http://static1.cdn.example/appfile/unisound/backend_tangtang_lpc2wav_22k_pf_mixed_v1.3.0";
	public static final String VOICE_XIAOFENG_URL = "http://static1.cdn.example/appfile/unisound/backend_xiaofeng_lpc2wav_22k_pf_mixed_v1.1.0";
	public static final String VOICE_XIAOMEI_URL = "http://static1.cdn.example/appfile/unisound/backend_tiantian_lpc2wav_22k_pf_mixed_v1.0.0";
	public static final String VOICE_XIAOYAN_URL = "http://static1.cdn.example/appfile/unisound/backend_xuanxuan_lpc2wav_22k_pf_mixed_v1.1.0";

	/*地图插件Nplugin中设置存储路径
	 */
	public static final String MAP_PLUGIN_N_SHARE_PREF_PATH = Environment.getExternalStorageDirectory() + File.separator
																+ "msearch_data" + File.separator
																+ "Plugin" + File.separator + "Map" + File.separator
																+ "setting.xml";
	
	/**天气h5页面*/
	public static final String WEATHER_H5 = "http://m.portal.example/weather.html?adcode=";

	/**天气页面*/
	public static final String WEATHER_URL = "http://www.portal.example/weather?adcode=";
	
	/**根据当前经纬度自动查询天气预报*/
	public static final String WEATHER_AUTO = "http://forecast.example/api/weather_info.php?app=portalapp";
	
	/** 默认周边搜索半径*/
	public static final int DEFAULT_AROUND_RADIUS = 5000;
	
	/** 公交站点附近的POI搜索半径*/
	public static final int NEAR_BY_BUS_AROUND_RADIUS = 2000;
	/**全城*/
	public static final int EXPAND_AROUND_RADIUS = 100000;
}

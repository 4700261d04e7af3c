/*
 * Holds the string keys and fixed values shared by the nearby-search feature: intent extra names,
 * preference keys, plugin identifiers, deep-link templates, JSON asset file names and argument
 * keys. Alongside the constants it keeps mutable public static fields (an in-app flag, network
 * status, the last error message, location flags and a city map). Any class can read or overwrite
 * these fields, so their values are process-wide and reflect whichever caller wrote last.
 */
package com.qihoo.haosou.constant;

import java.util.HashMap;

public class AroundConstant {
    public static final String PUSH_TAG = "frompush";
    public static final String BLANK_URL = "about:blank";
    public static final String SHENBIAN_PLUGIN = "360map";
    public static final String UPDATE_PLUGIN_RECEVIVER = "action.pluin.360map.loaded";

    /**
     * The non-final statics below are plain shared state with no accessors; each starts at the
     * shown default when the class loads, and nothing in this class saves or restores them.
     */
    public static boolean IsInApp = false;
    public static int NET_WORK_STATUE;
    public static String mErrorMsg = "";
    public static String praseLocation = "";
    public static boolean mIsHomeRelocate = false;
    public static boolean mHasLocated = false;
    public static boolean mIsMobileSafeExist = true;

    public static final String AROUND_JUMP_ME_H5URL = "http://m.map.haosou.com/orders/#scene=user_panel";
    public static final String AROUND_JUMP_ME_NATIVEURL = "360map://com.qihoo.shenbian.usercenter";
	/**
	 * Format template with one %s slot that callers fill with String.format; for example, the
	 * keyword coffee yields this scheme ending in keyword=coffee.
	 */
	public static final String PLUGIN_SEARCH_RESULT = "360map://com.qihoo.shenbian.search/?keyword=%s";
	
    public static final String INTENT_CATEGORY = "cate";
    public static final String INTENT_FROM = "intent_from_where";
    public static final String INTENT_LOCATION_QUERY = "intent_location_query";
    public static final String INTENT_FROM_SELF = "intent_from_self";

    public static final String SETTING_CREDITCARD_LIST = "setting_creditcard_list";
    public static final String SETTING_CREDITCARD_ADDED = "setting_creditcard_added";
    public static final String SETTING_IS_RECIEVE_PUSH = "setting_is_recieve_push";

    /**
     * Two distinct codes, 0 and 1, so code that compares against them can tell a city request from
     * a city result.
     */
    public static final int GET_CITY = 0;
    public static final int RETURN_CITY = 1;

    public static final String V5_SORT_JSON = "sort.json";
    public static final String V5_LIFESERVICE_JSON = "lifeservice.json";

    /**
     * Created once when the class loads and never cleared here, so entries put in by any caller
     * stay for the life of the process.
     */
    public static HashMap<String, String> cityMap = new HashMap<String, String>();

    public static final String INDEX_CATES = "index_cates";
    public static final String CITYNAME = "cityname";
    public static final String HOTEL_STYLE = "hotel_style";
    public static final String FILTER_TYPE = "filter";
    public static final String SHOW_AREAS = "show_areas";
    public static final String SHOW_AROUND_ME = "show_around";
    public static final String SHOW_AROUND_SEARCH_HISTORY = "show_around_search_history";
    public static final String SHOW_AROUND_SEARCH_RELATIVE = "show_around_search_relative";
    public static final String SECTION = "section";
    public static final String KEYWORD = "keyword";

    public static final String TAG = "tag";
    
    public static final String SEARCH_TAG = "search_tag";
    
    public static final String SHOUZHU_PHONE = "shouzhu_phone";

    public static final String PARAM_URL = "url";
    public static final String PARAM_TITLE = "title";
    public static final String DEFAULT_URL = "default_url";

    // mso coordinates
    public static final String MSO_X = "mso_x";
    public static final String MSO_Y = "mso_y";
}

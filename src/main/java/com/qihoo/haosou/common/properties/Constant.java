/*
 * Gathers app-wide string keys, search-source tags, broadcast names and codes in one class, so
 * that intent extras, broadcast actions and query parameters match between the code that writes
 * them and the code that reads them. Most members are static final literals, which Java copies
 * into every class that reads them. The few non-final statics act as mutable process-wide flags.
 * Each Android process loads its own copy of this class, so a flag set in the main process is not
 * seen in the plugin process.
 */
package com.qihoo.haosou.common.properties;

/**
 * Because final literals are copied into the classes that use them, changing a value here reaches
 * other classes only after those classes are recompiled too.
 */
public class Constant {
	public static final String BLANK_URL = "about:blank";
    /**
     * The two process names differ only by the ":plugin" suffix, which is Android's form for a
     * private process of the same package, so a string compare against the running process name
     * can tell them apart.
     */
    public static final String PROCESS_NAME_MAIN = "com.qihoo.haosou";
    public static final String PROCESS_NAME_PLUGIN = "com.qihoo.haosou:plugin";
    /**main panel fragment index*/
    public static final String SHOW_FRAGMENT_INDEX = "home_show_fragment_index";
    /** 是否是 push进来的请求*/
    public static final String PUSH_TAG = "frompush";
    public static final String VOICE_TAG = "fromvoice";
    public static final String VIDEO_AUDIO_VOICE = "video_audio_voice";//关键字搜索
    /**
     * These intent extra keys are plain strings, so sender and receiver must use the same constant
     * for a value to be found.
     */
    public static final String INTENT_FLAG = "intent_flag";
    public static final String INTENT_USERID = "user_id";
    public static final String INTENT_FROM = "intent_from_where";
    public static final String INTENT_FROM_SELF = "intent_from_self";
    public static final String Intent_PHOTO = "photo";
    public static final String INTENT_SEX = "sex";
    public static final String Intent_NAME = "name";
    public static final String Intent_PHONE = "phone";
    
    //来源
    public static final String SRC_DEFAULT = "mso_app";
    
    //查询词来源--sug
    public static final String SRC_APP_SUG = "_sug";
    /**
     * Unlike the underscore-prefixed tags around it, this tag is a complete value with its own
     * msearch_app_ prefix.
     */
    public static final String SRC_APP_SUG_URL = "msearch_app_url_sug";//url联想词
    public static final String SRC_APP_KEYBOARD_RECOMMED1 = "_keyboard_recommed1";//键盘推荐词
    public static final String SRC_APP_KEYBOARD_RECOMMED2= "_keyboard_recommed1";//键盘推荐词
    public static final String SRC_APP_REC = "_rec";//首页猜你想要搜的推荐词
    public static final String SRC_APP_HOT = "_hot";//首页热词
    public static final String SRC_APP_COPY = "_copy";// 复制
    public static final String SRC_APP_HISTORY = "_history";//历史
    public static final String SRC_APP_ACT = "_act";//闪屏广告
    /**
     * From here on, every tag is a complete value prefixed with mso_app_ or msearch_app_.
     */
    public static final String SRC_APP_WORD_SEGMENT = "mso_app_word_segment";//网页分词
    public static final String SRC_APP_BOTTOMBAR_SEARCH = "mso_app_bottombar_search";//底部搜索框
    public static final String SRC_APP_HIDEBAR_SEARCH = "mso_app_hidebar_search";//底部导航条隐藏时
    public static final String SRC_APP_HOLDBROWERBAR_SEARCH = "mso_app_holdbrowerbar_search";//底部长按进入搜索框
    public static final String SRC_APP_NEWPAGE_SEARCH = "mso_app_newpage_search";//新页面搜索
    public static final String SRC_APP_FOUND_NEARBY_HOT = "mso_app_found_nearby_hot";//发现附近热搜
    public static final String SRC_APP_QUSHI_CLK = "mso_app_home_trends_search";//首页搜索趋势搜索点击
    public static final String SRC_APP_SEARCH_TITLE_DIALOG = "mso_app_web_title";//搜索详情页搜索框输入搜索词顶部栏搜索词联想浮层联想词跳转搜索详情结束页：搜索输入词--联想浮层联想词
    public static final String SRC_APP_NEWS = "mso_app_news";//新闻卡片中每个导航栏tab里的新闻搜索
    public static final String SRC_APP_VOICE = "mso_app_android_voice";//语音搜索
    public static final String SRC_APP_OTHER = "mso_app_other";//其他入口
    public static final String SRC_INDEX_SUG = "msearch_app_index_sug";//首页搜索框联想词搜索
    public static final String SRC_INDEX_VOICE = "msearch_app_index_voice";//首页语音词搜索
    public static final String SRC_INDEX_INPUT = "msearch_app_index_input";//首页输入词搜索
    public static final String SRC_INDEX_HOTWORDS = "msearch_app_index_hotwords";//首页热搜榜
    public static final String SRC_HOT_AROUND = "msearch_app_hot_around";//首页热点资讯
    public static final String SRC_INDEX_NEWS = "msearch_app_newscard";//首页新闻卡片
    public static final String SRC_SEARCH_INDEX_HISTORY = "msearch_app_index_history";//首页历史搜索
    public static final String SRC_SEARCH_RESULT_HISTORY = "msearch_app_result_history";//结果页历史搜索
    public static final String SRC_RESULT_VOICE = "msearch_app_result_voice";//结果页语音搜索
    public static final String SRC_RESULT_SUG = "msearch_app_result_sug";//结果页联想词
    public static final String SRC_RESULT_INPUT = "msearch_app_result_input";//结果页输入切换词
    public static final String SRC_RESULT_TYPE = "msearch_app_result_type";//结果页纵搜切换
    
    /**特例，非上述业务使用的推送通知来源*/
    public static final String SRC_ALARM_CARD_PUSH = "alarm_card_train_new_notification";
    /**
     * These tags and the alarm tag above all end in _notification, which keeps notification entry
     * points apart from the in-app search tags.
     */
    public static final String SRC_INTEREST_CAR_CHECK_PUSH = "interest_car_check_notification";
    public static final String SRC_INTEREST_VIOLATION_PUSH = "interest_violation_notification";
    public static final String SRC_INTEREST_EXPRESS_PUSH = "interest_express_notification";
    public static final String SRC_INTEREST_LOTTERY_PUSH = "interest_lottery_notification";
    
    /**
     * The broadcast keys below share one flat string space with the PARAM_ keys.
     * BROCAST_PARAM_START_DOWNLOAD and PARAM_START_DOWNLOAD hold the same text, so both match the
     * same extra.
     */
    public static final String BROCAST_FILTER_DOWNLOAD = "brocast_download";
    public static final String BROCAST_PARAM_DOWNLOAD_BEAN = "id_bean";
    public static final String BROCAST_PARAM_START_DOWNLOAD = "start_download";
    public static final String BROCAST_PARAM_DELETE_DOWNLOAD = "delete_download";
    public static final String BROCAST_PARAM_LOADING_DOWNLOAD = "loading_download";
    public static final String BROCAST_PARAM_CONMMAND_DOWNLOAD = "conmmand_download";
    public static final String BROCAST_PARAM_STOP_DOWNLOAD = "stop_download";
    public static final String BROCAST_PARAM_RENAME_DOWNLOAD = "rename_download";
    public static final String BROCAST_PARAM_SUCCESS_DOWNLOAD = "success_download";
    /**
     * Relative path with no leading slash, so it resolves against whatever base the reading code
     * supplies.
     */
    public  static final String VERTICAL_CHANNEL_FILE="verticalsearch/search_type.json";

    /**
     * Keys for the search query, its source tag, the target url and the page title.
     */
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_SRC = "src";
    public static final String PARAM_URL = "url";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_DOWNLOAD_COMMAND = "download_command";
    public static final String PARAM_START_DOWNLOAD = "start_download";
    public static final String PARAM_PAUSE_DOWNLOAD = "pause_download";
    public static final String PARAM_RESTART_DOWNLOAD = "restart_download";
    public static final String PARAM_DATA = "param_data";



    public static final String PARAM_SEARCH_TYPE = "search_type";
    public static final String PARAM_APP_BEAN = "app_bean";
    public static final String SERVICE_NAME = "service_name";
    public static final String SERVICE_ID = "iservice_id";

    /**
     * Non-final and without an initializer, so it reads 0 until some code assigns it. Any class in
     * the process can overwrite it, and readers see the last value written.
     */
    public static int NET_WORK_STATUE;

    public static final int REFRESH_DATA = 0;


    /**
     * 查看隐藏部分，隐藏标志sShowHideParts
     */
    public static boolean sShowHideParts = false;

    /**
     * 是否广告过拟合测试
     */
    public static boolean isInAdFilterTest = false;

    /**
     * Non-final, so unlike the literals above it is read at run time, and any code in the process
     * can replace it.
     */
    public static String LOCAL_APP_INJECT = "";

    /**
     * UI 延时等待时间
     */
    public static final int UI_DRAW_DELAY_TIME = 50;


    // 登录错误码
    public static final int ACCOUNT_FROZEN_CODE = 6005;// 账号被冻结
    /**
     * Like the code above it, this is a compile-time int constant, so switch statements in other
     * classes can use it as a case label.
     */
    public static final int ACCOUNT_MANY_LOGIN_CODE = 9009;// 账号多地登录，可能是盗号
}

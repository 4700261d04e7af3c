/*
 * Collects the string keys under which app settings and cached values are stored; as interface
 * fields they are implicitly public, static and final. Code reads and writes each setting by the
 * key's value, so changing a value leaves any data saved under the old key unread.
 */
package com.qihoo.msearch.base.update;

public interface PreferenceKeys {
    /**
     * Key for the stored version code, paired with the version name key below.
     */
    String PREF_CONFIG_VERSION_CODE = "version_code";
    String PREF_CONFIG_VERSION_NAME = "version_name";
    // 默认夜间模式开启状态
    String PREF_CONFIG_IS_NIGHT_MODE = "night_mode";
    // 是否省流量模式开启
    String PREF_CONFIG_IMAGE_BLOCK_MODE = "image_block_mode";
    // 是否新闻省流量模式开启
    String IS_NEWS_TRAFFIC_SAVER = "is_news_traffic_saver";
    // 默认隐私模式开启状态
    String PREF_CONFIG_IS_PRIVACY_MODE = "privacy_mode";
    // 默认是否第一次安装客户端构架
    String PREF_CONFIG_FIRST_SETUP_OPEN = "is_first_setup_oepn";
    // 默认是否第一次启动客户端流程
    String PREF_CONFIG_FIRST_SETUP_GUIDE_FLAG = "is_first_guide_flag";
    // 第一次开机广播的时间
    String PREF_CONFIG_FIRST_BOOT_COUNT_DATE = "first_boot_count_date";
    /**
     * Key for the install time value.
     */
    String PREF_CONFIG_INSTALL_TIME = "install_time";
    // 热词文件缓存的时间
    String PREF_CONFIG_FAVORATE_SEARCH_WORD_CACHE_DATA = "config_favorate_word_cache_date";
    // 热词桌面清除的时间
    String PREF_CONFIG_FAVORATE_SEARCH_WORD_CLEAR_DATA = "config_favorate_word_clear_date";
    // 热词云控可以自主配置是否删除桌面热词icon
    String PREF_CONFIG_CREATE_DESLTOOP_ICON = "create_desktop_icon";
    /**
     * Key for the install-count result.
     */
    String PREF_CONFIG_COUNT_INSTALL_RESULT = "count_install_result";
    // 版本升级弹窗提示
    String PREF_CONFIG_UPDATEVERSION_COUNT = "main_update_version_count";
    // 上一次后台更新数据的时间
    String PREF_CONFIG_V5_UPDATE_DATE = "v5_update_date";
    // 记录主渠道
    String PREF_CONFIG_CHANNEL = "channel";
    // 是否上传用户体验改进计划数据
    String PREF_CONFIG_USER_EXPERENCE = "user_experence";
    /**
     * Shares its prefix with the _DATE key below, which pairs with it.
     */
    String PREF_CONFIG_FUNC_COUNT_INSTALL_APP = "function_count_installed_app";
    String PREF_CONFIG_FUNC_COUNT_INSTALL_APP_DATE = "function_count_installed_app_date";
    String PREF_CONFIG_SUG_GUESSULIKE = "search_sug_lable_guessulike";
    // 是否显示搜索框的热词
    String IS_SHOW_SEEKING_WORD = "is_show_seeking_word";
    String PREF_CONFIG_MSGINFO_ICON = "msginfo_icon";
    // 是否第一次修改名称搜搜-、好搜
    String PREF_RENAME_APP = "rename_app_again";
    // 皮肤主题
    String PREF_CONFIG_THEME = "theme_id";
    // 首页显示子频道
    String PREF_CONFIG_HOME_SUB_CHANNEL = "function_home_news_sub_channel";
    String PREF_CONFIG_HOME_SHOW_CHANNEL = "function_home_news_show_channel";
    /**
     * Key for the push switch setting.
     */
    String PREF_CONFIG_PUSH_SWITCH = "push_switch";
    // V5模块化的版本号控制
    String PREF_V5_VERSION_CODE = "v5_version_code";
    // 天气推送
    String WEATHER_JSON = "WEATHER_JSON_NEW";
    /**
     * Paired with WEATHER_JSON above; unlike that key, its value matches its name.
     */
    String WEATHER_JSON_TIME = "WEATHER_JSON_TIME";
    /**
     * Holds "WeatherAndNewsACard" despite the HOT_WORDS name; use the value as it stands.
     */
    String PREF_HOT_WORDS_PREFS_NAME = "WeatherAndNewsACard";
    // 小说图片模式开关key
    String NOVEL_SHAREPRERENCE_NOIMAGE = "haosou_image_mode";
    // 小说背景模式开关key
    String NOVEL_SHAREPRERENCE_THEME = "haosou_theme";
    // 小说已添加的书籍
    String NOVEL_SHAREPRERENCE = "reader_shelf_data";
    // 上传字符串到卡片端
    String PREF_CONFIG_HUID_VALUE = "card_huid_value";
    // 城市定位
    String PREF_CONFIG_LOCATION_VALUE = "loaction_for_weather";
    /**
     * Key for the splash ad JSON; the skip-count key below shares its prefix.
     */
    String PREF_SPLASH_AD_JSON = "splash_ad_json";
    String PREF_SPLASH_AD_SKIP_COUNT = "splash_ad_skip_count";
    // 首页充值卡文案
    String PREF_CONFIG_CHONGZHI_TIP = "chongzhi_tip";
    // 地区共享
    String PREF_CONFIG_SHARE_LOCATION = "share_location";
    // 灵敏度
    String PREF_SHAKE_THRESHOLD = "shake_threshold";
    // 设置页DEBUG菜单
    String PREF_DEBUG_MENU = "debug_menu";
    /**
     * Key for the gesture navigation setting.
     */
    String PREF_GESTURE_NAVIGATION = "gesture_navigation";
    // autofill当前配置的id
    String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";
}

/*
 * Collects string key constants for stored settings, counters and last-run dates. As interface
 * fields they are implicitly public static final, so every class that implements or refers to the
 * interface shares the same values. Each value is the literal text that gets written and looked
 * up. Renaming a constant is harmless, but changing a value makes code read a different entry and
 * lose whatever was saved under the old string.
 */
package com.qihoo.haosou.common.funccount;

public interface PreferenceKeys {

    //表示上次统计功能相关的数据的日期
    public static final String PREF_CONFIG_FUNC_COUNT_INSTALL_APP="function_count_installed_app";
    /**
     * Paired with PREF_CONFIG_FUNC_COUNT_INSTALL_APP; the two values differ only by the _date
     * suffix, so they name separate entries.
     */
    public static final String PREF_CONFIG_FUNC_COUNT_INSTALL_APP_DATE="function_count_installed_app_date";
    /**
     * The value is kept exactly as spelled; stored entries are found by this literal string, not
     * by the constant name.
     */
    public static final String PREF_CONFIG_LOCATION_VALUE = "loaction_for_weather";
    public static final String PREF_CONFIG_HOME_SHOW_CHANNEL = "function_home_news_show_channel";
    public static final String PREF_CONFIG_HOME_SUB_CHANNEL = "function_home_news_sub_channel";
    public static final String PREF_CONFIG_USER_EXPERENCE = "user_experence";
    public static final String PREF_CONFIG_CHONGZHI_TIP = "chongzhi_tip";
    public static final String PREF_CONFIG_IS_NIGHT_MODE = "night_mode";
    public static final String PREF_RENAME_APP = "rename_app_again";
    public static final String PREF_CONFIG_IS_PRIVACY_MODE = "privacy_mode";
    public static final String PREF_GESTURE_NAVIGATION = "gesture_navigation";
    public static final String IS_SHOW_SEEKING_WORD = "is_show_seeking_word";
    public static final String PREF_CONFIG_PUSH_SWITCH = "push_switch";
    public static final String PREF_CONFIG_FIRST_BOOT_COUNT_DATE = "first_boot_count_date";//记录首次启动并统计时，保存上次统计日期。
    public static final String PREF_CONFIG_INSTALL_TIME = "install_time";
    public static final String PREF_CONFIG_CHANNEL = "channel";
    public static final String PREF_CONFIG_HUID_VALUE = "card_huid_value";
    public static final String PREF_CONFIG_VERSION_NAME = "version_name";
    public static final String PREF_CONFIG_VERSION_CODE = "version_code";
    public static final String PREF_CONFIG_SHARE_LOCATION = "share_location";
    public static final String PREF_CONFIG_MSGINFO_ICON = "msginfo_icon";
    /**
     * The value WeatherAndNewsACard does not follow the constant's name; readers and writers match
     * on the value only.
     */
    public static final String PREF_HOT_WORDS_PREFS_NAME = "WeatherAndNewsACard";
    public static final String PREF_CONFIG_NEWS_LIST = "config_news_list_other";
    public static final String PREF_CONFIG_CREATE_DESLTOOP_ICON = "create_desktop_icon";
    // 指南版本号
    public static final String PREF_CONFIG_GUIDE_VERSION = "guide_oepn";

    // 用于表明第一次启动的flag
    public static final String PREF_CONFIG_FIRST_SETUP_OPEN = "is_first_setup_oepn";
    // 用于标识第一次启动是否即为指南的flag
    public static final String PREF_CONFIG_FIRST_SETUP_GUIDE_FLAG = "is_first_guide_flag";

    //SUG词标签搜索词
    public static final String PREF_CONFIG_SUG_GUESSULIKE = "search_sug_lable_guessulike";

    //WebData缓存及上次清理日期
    public static final String PREF_CONFIG_FAVORATE_SEARCH_WORD_CACHE_DATA = "config_favorate_word_cache_date";
    /**
     * Differs from the cache-date key above only in clear versus cache, so the two dates are
     * stored independently.
     */
    public static final String PREF_CONFIG_FAVORATE_SEARCH_WORD_CLEAR_DATA = "config_favorate_word_clear_date";

    // AutoFillable
    public static final String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";
    public static final String PREF_CONFIG_COUNT_INSTALL_RESULT = "count_install_result";

    //上次启动后guid页是否登陆过
    public static final String PREF_CONFIG_LOGIN_CARD_SHOWING = "config_login_card_showing";

    /**
     * Holds the theme id; nothing here limits which ints may be stored under it.
     */
    public static final String PREF_CONFIG_THEME = "theme_id";
    //摇一摇敏感度
    public static final String PREF_SHAKE_THRESHOLD = "shake_threshold";
    // splash 跳过次数
    public static final String PREF_SPLASH_AD_SKIP_COUNT = "splash_ad_skip_count";
    //开屏广告文件名
    public static final String PREF_SPLASH_AD_JSON = "splash_ad_json";
    // V5版本号
    public static final String PREF_V5_VERSION_CODE = "v5_version_code";
    // V5更新时间
    public static final String PREF_CONFIG_V5_UPDATE_DATE = "v5_update_date";

    // 调式菜单
    public static final String PREF_DEBUG_MENU = "debug_menu";

    // 更新次数
    public static final String PREF_CONFIG_UPDATEVERSION_COUNT = "main_update_version_count_time";

    //天气插件
    public static final String WEATHER_JSON = "WEATHER_JSON_NEW";
    /**
     * WEATHER_JSON's value ends in _NEW while this one does not, so the two keys are not derived
     * from one another.
     */
    public static final String WEATHER_JSON_TIME = "WEATHER_JSON_TIME";
    public static final String NOVEL_SHAREPRERENCE = "reader_shelf_data";
    /**
     * The reader-related keys use values prefixed haosou_ or reader_ rather than NOVEL; lookups
     * depend on these literal values.
     */
    public static final String NOVEL_SHAREPRERENCE_NOIMAGE = "haosou_image_mode";
    public static final String NOVEL_SHAREPRERENCE_THEME = "haosou_theme";

    public static final String IS_NEWS_TRAFFIC_SAVER = "is_news_traffic_saver";


}

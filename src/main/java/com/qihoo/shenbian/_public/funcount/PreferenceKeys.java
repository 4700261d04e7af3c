/*
 * Holds string constants that name preference stores and the entries saved in them, so code that
 * writes a setting and code that reads it use the same spelling. The file has no behaviour of its
 * own; UiSettingConfigAPI reads and writes the push switch through PREF_CONFIG_PUSH_SWITCH. No two
 * constants here share a value, so each one names a different entry wherever it is used.
 */
package com.qihoo.shenbian._public.funcount;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written on each
 * constant change nothing, and a class that implements this interface can use the names without
 * qualifying them.
 */
public interface PreferenceKeys {

	/**
	 * Only the string value reaches storage, so renaming a constant is harmless. Editing its
	 * string, however, makes any data already saved under the old string unreachable through that
	 * constant.
	 */
	public static final String PREF_UPDATESERVICE_NAME = "pref_update_service";

	public static final String PREF_UPDATESERVICE_HOTWORD_INDEX = "pref_hotwords_index";

	public static final String PREF_PUSH_URL = "pref_push_url";

	/**
	 * 云端消息URL设置 json cache name
	 */
	public static final String PREF_CACHE_NAME = "pref_cache_name";

	public static final String PREF_CACHE_OPENINAPP_MAP_LIST = "pref_cache_open_in_app_map_list";

	/**
	 * 服务器配置
	 */
	public static final String PREF_URLCONFIG_NAME = "urlconfig_name";

	/**
	 * opencard命令设置名称
	 */
	public static final String PREF_CONFIG_NAME = "config_pref_name";

	/**
	 * 皮肤
	 */
	public static final String PREF_CONFIG_THEME = "theme_id";

	/**
	 * 自动填充激活配置的ID
	 */
	public static final String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";

	/**
	 * The stored key is the literal create_desktop_icon; how the constant itself is spelled has no
	 * effect on lookups.
	 */
	public static final String PREF_CONFIG_CREATE_DESLTOOP_ICON = "create_desktop_icon";

	/**
	 * load_images and load_images_in_mobile are two distinct keys, so reading one never returns a
	 * value that was saved under the other.
	 */
	public static final String PREF_LOAD_IMAGES = "load_images";

	public static final String PREF_LOAD_IMAGES_IN_MOBILE = "load_images_in_mobile";


	/**
	 * debug菜单是否显示
	 */
	public static final String PREF_DEBUG_MENU = "debug_menu";

	/**
	 * 安装时间
	 */
	public static final String PREF_CONFIG_INSTALL_TIME = "install_time";

	/**
	 * 首次是否是打开
	 */
	public static final String PREF_CONFIG_FIRST_SETUP_OPEN = "is_first_setup_oepn";

	/**
	 * 首次安装应用, 第一次启动时的处理flag
	 */
	public static final String PREF_CONFIG_FIRST_SETUP_GUIDE_FLAG = "is_first_setup_guide_flag";

	/**
	 * 首次安装应用, 版本号标记
	 */
	public static final String PREF_CONFIG_FIRST_SETUP_VERSION_NAME_FLAG = "is_first_setup_version_name_flag";

	/**
	 * 版本号code
	 */
	public static final String PREF_CONFIG_VERSION_CODE = "version_code";

	/**
	 * 实时分享位置
	 */
	public static final String PREF_CONFIG_SHARE_LOCATION = "share_location";
	/**
	 * 隐私模式
	 */
	public static final String PREF_CONFIG_IS_PRIVACY_MODE = "privacy_mode";

	/**
	 * 用户体验计划
	 */
	public static final String PREF_CONFIG_USER_EXPERENCE = "user_experence";
	/**
	 * 推送开关
	 */
	public static final String PREF_CONFIG_PUSH_SWITCH = "push_switch";

	/**
	 * 搜索APP开关
	 */
	public static final String PREF_CONFIG_SEARCH_LOCAL_APP = "search_local_app";
	/**
	 * 搜索通讯录开关
	 */
	public static final String PREF_CONFIG_SEARCH_LOCAL_CONTACT = "search_local_contact";
	/**
	 * 搜索短信开关
	 */
	public static final String PREF_CONFIG_SEARCH_LOCAL_SMS = "search_local_sms";
	/**
	 * 搜索推荐卡片
	 */
	public static final String PREF_CONFIG_SUGGEST_CARD = "suggest_card";
	/**
	 * 是否在Wifi下加载图片
	 */
	public static final String PREF_CONFIG_IMAGE_BLOCK_MODE = "image_block_mode";
	/**
	 * 加载超时后询问是否加载图片
	 */
	public static final String PREF_CONFIG_TIMEOUT_IMAGE_BLOCK_TIP = "timeout_image_block_tip";
	/**
	 * 加载3G流量提醒
	 */
	public static final String PREF_CONFIG_MOBILE_NET_IMAGE_BLOCK_TIP = "mobile_net_image_block_tip";
	/**
	 * 充值提醒
	 */
	public static final String PREF_CONFIG_CHONGZHI_TIP = "chongzhi_tip";

	public static final String PREF_CONFIG_BANNER_CARD = "banner_card";
	/**
	 * 今日热点
	 */
	public static final String PREF_CONFIG_WANTU_HOT = "pref_config_wantu_hot";

	/**
	 * 小文星投票值value存储
	 */
	public static final String PREF_CONFIG_STAR_VOTE_VALUE = "card_star_vote_value";

	/**
	 * huid值value存储
	 */
	public static final String PREF_CONFIG_HUID_VALUE = "card_huid_value";

	/**
	 * 阅读模式free_mode || balance_mode || safe_mode
	 */
	public static final String PREF_CONFIG_READ_MODE = "read_mode";

	public static final String PREF_CONFIG_CARD_SHOW = "card_show";
	/**
	 * 主页header_menu上微头条模块右上角点亮，true或false
	 */
	public static final String PREF_CONFIG_HOME_HEADER_MENU_BTN_HOT = "home_header_menu_btn_hot";
	/**
	 * 频道颜色值value存储
	 */
	public static final String PREF_CONFIG_ASSETS_CHANEL_VALUE = "chanel_assets_star_value";
	/**
	 * 主页menu_bar上更多模块右上角点亮，true或false
	 */
	public static final String PREF_CONFIG_MENUBAR_MORE_BTN_HOT = "menubar_more_btn_hot";
	/**
	 * 频道缓存内容
	 */
	public static final String PREF_CONFIG_CHANNEL = "channel";
	/**
	 * 卡片列表缓存内容
	 */
	public static final String PREF_CONFIG_CARD_LIST = "card_list";

	public static final String PREF_CONFIG_V5_UPDATE_DATE = "v5_update_date";

	/**
	 * hotwords ,weather等对应Prefs的name
	 */
	public static final String PREF_HOT_WORDS_PREFS_NAME = "WeatherAndNewsACard";

	public static final String PREF_NEWS_CACHE_PREFS_NAME = "news_cache";
	public static final String PREF_NEWS_CACHE_KEY_JSON = "news_cache_key_json";

	/**
	 * 首次安装应用, 首次启动计数日期
	 */
	public static final String PREF_CONFIG_FIRST_BOOT_COUNT_DATE = "first_boot_count_date";

	// 消息请求返回值
	public static final String PREF_CONFIG_MSGINFO_ICON = "msginfo_icon";

	/**
	 * These four use upper-case values, unlike the rest. String keys compare case-sensitively, so
	 * NEWS_JSON and news_json would be two different entries.
	 */
	public final static String NEWS_JSON = "NEWS_JSON";
	/**
	 * The stored key is WEATHER_JSON_NEW, not the constant's name, so an entry saved under plain
	 * WEATHER_JSON is not read through this constant.
	 */
	public final static String WEATHER_JSON = "WEATHER_JSON_NEW";
	public final static String WEATHER_JSON_TIME = "WEATHER_JSON_TIME";
	public final static String HOTS_JSON = "HOTS_JSON";

	/**
	 * 专题页缓存
	 */
	public final static String PREF_TOPIC_CACHE_PREFS_NAME = "topic_cache";
	/**
	 * Three separate keys share the topic_cache_key_ prefix. Each holds its own value, so writing
	 * one leaves the other two unchanged, and a reader must fetch each one separately.
	 */
	public static final String PREF_TOPIC_CACHE_KEY_JSON = "topic_cache_key_json";
	public static final String PREF_TOPIC_CACHE_KEY_STARTINDEX = "topic_cache_key_startindex";
	public static final String PREF_TOPIC_CACHE_KEY_JSONLEN = "topic_cache_key_jsonlen";

	/**
	 * history search
	 */
	public final static String PREF_HISTORY_PREF_NAME = "history_pref";
	/**
	 * Contact, app and plain history items each have their own key, and all three differ from the
	 * store name history_pref, so a value written under one is never returned for another.
	 */
	public final static String PREF_HISTORY_CONTACT_ITEM_NAME = "history_contact_item";
	public final static String PREF_HISTORY_APP_ITEM_NAME = "history_app_item";
	public final static String PREF_HISTORY_ITEM_NAME = "history_item";
}

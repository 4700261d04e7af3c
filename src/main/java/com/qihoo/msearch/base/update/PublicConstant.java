/*
 * Holds file names, server address parts and shared flags for the update code. The fields that are
 * not final can be reassigned at run time, and every reader then sees the new value.
 */
package com.qihoo.msearch.base.update;

public class PublicConstant {

    public static final String V5_PUSH_FILE = "test.json";
    public static final String V5_ADFILTER_FILE = "ad_filters.json";
    public static final String V5_HOME_CARD = "home_card.json";
    public static final String V5_MAINHEAD_NAVI = "mainhead_navi.json";
    public static final String V5_MAINHEAD_NAVI_ASSERT = "conf/mainhead_navi.json";
    public static final String V5_THEMES_FILE = "themes.xml";
    public static final String V5_CHANNEL_JS = "haosou_channel_config.js";
    public static final String V5_MSO_CONFIG_FILE = "mso_net_config.json";
    public static final String V5_NEWS_CHANNEL_CONFIG_FILE = "news_channels";
    public static final String V5_SHARE_FILE = "share.json";
    public static final String V5_SHARE_CONFIG_FILE = "share_config.json";
    public static final String V5_NAVIGATION_FILE = "navigation.xml";
    public static final String V5_ADBLOCK_SO = "libfilterengine.7z";
    public static final String V5_ADBLOCK_INI = "patterns.7z";
    //启动V5插件的标志
    public static final String V5_PLUGIN_APK_UPDATED = ".apk";
    public static final String V5_SEARCH_RESULT_TYPE = "search_type";

    public static String SERVER_DO_MAIN = "http://m.so.com";
    public static String HTTPS_SERVER_DOMAIN = "https://m.so.com";
    /**
     * Format string with two %s slots filled in order, query then src:
     * String.format(SERVER_PARAMS, "a", "b") gives "/s?q=a&src=b&mso_app=1".
     */
    public static String SERVER_PARAMS = "/s?q=%s&src=%s&mso_app=1";

    public static final int THEME_DAYLIGHT = 0;
    public static final int THEME_NIGHT = 1;
    public static int startServiceTime = 0;

    public static final String FANBUCARDID = "fanbucrad";

    // 符合订单匹配满足条件
    public static boolean isOrderHit = false;

    /**
     * Evaluates to 180 at compile time; the unit depends on the code that reads it.
     */
    public static final int CHECK_TIME_PERIOD = 3 * 60;

    public final static String FLOAT_WINDOW_BUS = "float_window_bus"; //消息总线名
}

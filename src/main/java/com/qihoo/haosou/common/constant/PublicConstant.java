/*
 * Holds shared app-wide values: server base addresses, a search path template, config file names,
 * theme ids and a few mutable flags. The non-final fields are plain statics with no
 * synchronization. These are the two domains, SERVER_PARAMS, startServiceTime and isOrderHit. Any
 * class can overwrite them, and readers see whatever was last written.
 */
package com.qihoo.haosou.common.constant;

public class PublicConstant {
    public static String SERVER_DO_MAIN = "http://m.search.example";
    public static String HTTPS_SERVER_DOMAIN = "https://m.search.example";

    /**
     * Format template with two %s slots, filled in order with the query and the source. For
     * example, String.format(SERVER_PARAMS, "abc", "app") gives /s?q=abc&src=app&mso_app=1.
     * String.format applies no encoding, so the query must already be URL-encoded.
     */
    public static String SERVER_PARAMS = "/s?q=%s&src=%s&mso_app=1";

    public static final int CHECK_TIME_PERIOD = 10;

    public static int startServiceTime = 0;

    public static final String FANBUCARDID = "fanbucrad";

    public static final String BROCAST_PARAM_TRANSFER = "file_transfer";

    public static final String V5_SHARE_FILE = "share.json";

    public static final String V5_SHARE_CONFIG_FILE = "share_config.json";

    //V5-ApkInfo

    public static final String V5_APK_UPDATE_CHECK_ASSERT = "conf/apk_update_control.json";

    public static final String V5_APK_UPDATE_CHECK = "apk_update_control.json";

    // V5-AD

    public static final String V5_ADFILTER_FILE = "ad_filters.json";

    public static final String V5_SEARCH_RESULT_TYPE = "search_type";

    //V5-MSO
    public static final String V5_MSO_CONFIG_FILE = "mso_net_config.json";

    //V5-NAV
    public static final String V5_NAVIGATION_FILE = "navigation.xml";
    //v5-themes
    public static final String V5_THEMES_FILE = "themes.xml";

    public static final String V5_PUSH_FILE = "test.json";

    public static final String V5_CHANNEL_JS = "haosou_channel_config.js";

    public static final String V5_INNER_COMMAND = "command_inner.json";

    public static final String V5_ADBLOCK_INI = "patterns.7z";
    public static final String V5_ADBLOCK_SO = "libfilterengine.7z";

    public static final String V5_FOUND_OFFLINE_PLUGIN_FILE = "plugin_offline.json";

    public static final String V5_PLUGIN_APK_UPDATED = ".apk";

    public static final String V5_INSTANT_VIEW_CONFIG_FILE = "instant_view_config.json";

    public static boolean isOrderHit = false;

    public static final int THEME_DAYLIGHT = 0;

    public static final int THEME_NIGHT = 1;

    public static final String FLOAT_WINDOW_BUS = "float_window_bus";

}

/*
 * Repeats a subset of PublicConstant with the same values. Its mutable static fields are separate
 * from PublicConstant's, so reassigning SERVER_DO_MAIN, startServiceTime or isOrderHit in one
 * class leaves the other unchanged.
 */
package com.qihoo.msearch.base.update;

public class PublicV5Constant {
    public static final String V5_ADFILTER_FILE = "ad_filters.json";
    public static final String V5_HOME_CARD = "home_card.json";
    public static final String V5_MSO_CONFIG_FILE = "mso_net_config.json";
    public static final String V5_NAVIGATION_FILE = "navigation.xml";
    //启动V5插件的标志
    public static final String V5_PLUGIN_APK_UPDATED = ".apk";

    public static String SERVER_DO_MAIN = "http://m.so.com";
    public static String HTTPS_SERVER_DOMAIN = "https://m.so.com";
    public static String SERVER_PARAMS = "/s?q=%s&src=%s&mso_app=1";

    public static final int THEME_DAYLIGHT = 0;
    public static final int THEME_NIGHT = 1;
    public static int startServiceTime = 0;

    public static final String FANBUCARDID = "fanbucrad";

    // 符合订单匹配满足条件
    public static boolean isOrderHit = false;

    /**
     * 3 * 60 gives 180, the same as PublicConstant.CHECK_TIME_PERIOD.
     */
    public static final int CHECK_TIME_PERIOD = 3 * 60;

    public final static String FLOAT_WINDOW_BUS = "float_window_bus"; //消息总线名
}

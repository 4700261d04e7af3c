/*
 * Config file names, plus two mutable static fields (startServiceTime, isOrderHit) that every
 * caller in the process reads and writes directly.
 */
package com.qihoo.shenbian._public.constant;

public class PublicConstant {

	public static final String V5_SORT_JSON = "sort.json";
	public static final String V5_FIRST_PAGE_CONFIG = "first_page.json";
	public static final String V5_LIFESERVICE_JSON = "lifeservice.json";
	public static final String V5_FILTRATION_CONFIG = "filtrtion.json";
	public static final String V5_PUSH_FILE = "test.json";
	public static final String V5_NAVI_CONFIG = "navi3.json";
	public static final String V5_ORDER_CONFIG_FILE = "around_order_config.json";

	public static final String V5_PLUGIN_APK_UPDATED = ".apk";

	/**
	 * Not final and starts at 0; it changes only when some caller assigns it.
	 */
	public static int startServiceTime = 0;
	/**
	 * 判断服务启动间隔
	 */
	public static final int CHECK_TIME_PERIOD = 180;

	/**
	 * A plain static, so the value lasts only for the process and is false again after a restart.
	 */
	public static boolean isOrderHit = false;//是否开启了抢单功能

	
}

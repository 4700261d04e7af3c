/*
 * SETTING_KEY_TITLE and SETTING_KEY_MODE are intent extra keys; the SETTING_MODE_* ints give the
 * values that the mode key can carry.
 */
package com.qihoo.shenbian._public.constant;

/**
 * 设置页面打开的常量
 */
public class SettingConstant {

	public static final String SETTING_KEY_TITLE = "title";
	public static final String SETTING_KEY_MODE = "mode";

	/**
	 * Modes run 1 through 8 with no gaps or repeats; a new mode needs an unused number so that a
	 * reader can tell the modes apart.
	 */
	public static final int SETTING_MODE_ABOUT = 1;//设置页面
	public static final int SETTING_MODE_FLOAT_WIN = 2;//设置页面
	public static final int SETTING_MODE_QUICK_SEARCH = 3;//设置页面
	public static final int SETTING_MODE_PUSH = 4;//设置页面
	public static final int SETTING_MODE_GUIDE_PROTOCOL = 5;//设置页面
	public static final int SETTING_MODE_USE_EXPERENCE = 6;//设置页面
	public static final int SETTING_MODE_MESSAGE = 7; //消息通知
	public static final int SETTING_MODE_MOZI = 8; //模子资源推荐

}

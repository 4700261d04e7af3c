/*
 * Shared string constants: JSON config file names for the banners and hot card types, plus intent
 * extra keys and values that mark where an intent came from.
 */
package com.qihoo.shenbian._public.constant;

public class Constant {
	public static final String V5_BANNER_CONFIG_FILE = "around_banner.json";
	public static final String LIFESERVICE_BANNER_CONFIG_FILE = "lifeservice_banner.json";
	public static final String V5_HOT_TYPE_CONFIG_FILE = "hot_card_type.json";

    public static final String INTENT_FROM_IN = "intent_from_in";
    public static final String INTENT_FROM_OUT = "intent_from_out";
    public static final String INTENT_FROM = "intent_from_where";

	/**
	 * Same strings as FloatConstant.PUSH_TAG, PARAM_URL and PARAM_SRC, so either class's constant
	 * reads or writes the same extra.
	 */
	public static final String PUSH_TAG = "frompush";

	public static final String PARAM_URL = "url";
	public static final String PARAM_SRC = "src";
}

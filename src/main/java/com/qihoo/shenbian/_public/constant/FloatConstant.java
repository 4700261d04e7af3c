/*
 * Intent extra keys, push and order broadcast actions, "from" tag values and notification heights,
 * used by push and notification code.
 */
package com.qihoo.shenbian._public.constant;

public class FloatConstant {

	/**
	 * PUSH_TAG, PARAM_URL and PARAM_SRC hold the same strings as their namesakes in Constant, so
	 * the two classes can be mixed.
	 */
	public static final String PUSH_TAG = "frompush";

	public static final String PARAM_URL = "url";
	public static final String PARAM_QUERY = "query";
	public static final String PARAM_SRC = "src";
	public static final String PARAM_FROM = "from";

	/**
	 * Plain ints with no unit attached here; the big height is the larger of the two.
	 */
	public static final int NOTIFICATION_DEF_HEIGHT = 64;

	public static final int NOTIFICATION_BIG_HEIGHT = 170;
    public final static String PUSH_ACTION_BROWSER = "com.qihoo.shenbian.pushservice";

    public final static String PUSH_ACTION_MY_ORDER = "com.qihoo.shenbian.myorder.action";

    public final static String PUSH_ACTION_ORDER_ALRM = "com.qihoo.shenbian.myorder.alrm";

    public static final String FROM_NOTIFICATION_PUSH = "notify_push";
    public static final String FROM_ORDER_NEW = "order_new";
    public static final String FROM_ORDER_VALIDTIME = "order_validtime";

}

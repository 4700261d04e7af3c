/*
 * Broadcast action names and an intent extra key, shared as plain strings between order-related
 * senders and receivers.
 */
package com.qihoo.shenbian._public.constant;

public class BroadCastConstant {

	public static final String ACTION_FILTER_ORDER = "com.qihoo.shenbian.order.arrived";

	public static final String ACTION_FILTER_OBSERVER = "com.qihoo.shenbian.order.observer";
	public static final String EXTRA_PARAM_OBSERVER = "order_sms_observer";

}

/*
 * User-center key, the base address for token requests, and the query template appended to it.
 */
package com.qihoo.shenbian._public.constant;

public class MyConstant {
	public static final String PARAM_URL = "url";
	public static final String USER_CENTER = "UserCenter";
	public final static String GET_TOKEN_URL = "http://shenbian.example/order/getQtoken?";
	/**
	 * Four %s slots for String.format, filled in order pid, q, t, wid; guid is always sent empty.
	 */
	public final static String GET_TOKEN_PARAM = "guid=&pid=%s&q=%s&t=%s&wid=%s";
	public static final String BANNER_LIFESERVICE = "banner_lifeservice";
}

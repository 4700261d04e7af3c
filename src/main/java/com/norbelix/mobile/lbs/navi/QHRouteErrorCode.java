/*
 * Status codes for route requests: 0 for success, 1000-range codes for request failures,
 * 4000-range codes for planning failures, and 5 for a cancelled plan.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 路线规划错误码定义
 * 1000 ~ 1999 是路线请求失败错误码
 * 4000 ~ 4999 是路线规划失败错误码
 */
public class QHRouteErrorCode {

	public static int ROUTE_SUCCESS = 0; ///< 路线成功
	public static int ERROR_SERVER_UNKNOWN_ERROR = 1000; ///< 服务器返回未知错误
	public static int ERROR_SERVER_CONNECT_TIMEOUT = 1001; ///< 无法连接网络
	public static int ERROR_SERVER_AUTHORITY_ERROR = 1002; ///< 权限错误
	public static int ERROR_SERVER_REQUEST_PARAM_ERROR = 1003; ///< 请求参数错误
	public static int ERROR_SERVER_STREAM_CREATE_FAIL = 1004; ///< 分配缓存失败
	public static int ERROR_SERVER_STREAM_READ_CANCEL = 1005; ///< 主动取消接收
	public static int ERROR_SERVER_CONTENT_ERR = 1006; ///< 服务器返回参数错误
	public static int ERROR_INVALID_PARAM = 4001; ///< 参数无效
	public static int ERROR_INVALID_START = 4002; ///< 起点无效
	public static int ERROR_INVALID_WAYPOINT = 4003; ///< 途径点无效
	public static int ERROR_INVALID_END = 4004; ///< 终点无效
	public static int ERROR_PLAN_FAILED = 4005; ///< 路线规划失败
	public static int ERROR_DIST_TOO_LONG = 4009; ///< 距离太远
	/**
	 * The cancellation code lies outside both the 1000 and 4000 ranges, so range checks alone do
	 * not catch it.
	 */
	public static int ERROR_PLAN_CANCELLED = 5; ///< 算路被取消
}

package com.norbelix.mobile.lbs.navi;

/**
 * Both parameters of the warning callback are QHSignInfo, despite the name imgPath.
 */
public interface IQNoRouteListener {
	/**
	 * 无路线时的警示信息回调
	 * @param warnSignInfo 警示信息
	 * @param imgPath 警示信息
	 */
	public void onNoRouteWarnInfo(QHSignInfo warnSignInfo, QHSignInfo imgPath);
	
	/**
	 * 无路线时的交通信息回调
	 * @param signInfo
	 */
	public void onNoRouteTrafficInfo(QHTrafficInstruction[] signInfo);
}

/*
 * Callbacks that report planned routes, planning failures and traffic updates.
 */
package com.norbelix.mobile.lbs.navi;

public interface IQRoutingListener {
	public void onRoutePlanSuccess(long engineID, int planType, QHRouteInfo[] routeInfo);
	
	public void onRoutePlanFail(int engineID, int failReason);
	
	public void onTrafficUpdated();
}

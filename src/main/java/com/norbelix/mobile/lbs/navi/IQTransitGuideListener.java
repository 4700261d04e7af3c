package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

public interface IQTransitGuideListener {
	
	/**
	 * 引导信息更新时回调
	 * @param guideInfo
	 */
	public void onTransitGuideInfoChanged(QHTransitGuideInfo guideInfo);
	
	/**
	 * 需要播放语音时回调此接口。
	 * @param text 需要播放的文字
	 * @return 返回接口是否成功接管了文字播报。
	 */
	public boolean onTransitPlayText(String text);
	
	/**
	 * 到达目的地时回调
	 */
	public void onTransitArrivedDest();
	
	/**
	 * 偏离路线时回调
	 * @param location
	 * @param distanceFromRoute
	 */
	public void onTransitYawing(LatLng location, double distanceFromRoute);
}

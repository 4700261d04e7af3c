package com.norbelix.mobile.lbs.navi;

/**
 * Callbacks say the interface should update the UI, so callers expect them to be delivered where
 * that is allowed.
 */
public abstract interface IQNaviListener {
	/**
	 * 当前位置更新时回调此接口，在此接口中更新界面。
	 * @param location 当前位置。
	 */
	public void onNaviLocationChanged(QHNaviLocation location);
	
	/**
	 * 引导信息更新，在此接口中更新界面。
	 * @param guideInfo 引导信息
	 */
	public void onGuideInfoChanged(QHGuideInfo guideInfo);
	
	/**
	 * 需要播放语音时回调此接口。
	 * @param text 需要播放的文字
	 * @param prioity 播放优先级
	 * @param isNewRoute 是否属于初始播报
	 * @return 返回接口是否成功接管了文字播报。
	 */
	public boolean onPlayText(String text, int prioity, int isNewRoute);
	
	/**
	 * 偏航时回调该接口
	 */
	public void onYawed();
	
	/**
	 * 自动躲避拥堵时回调该接口
	 * @param planType 规划策略
	 */
	public void onAvoidJamAuto(int planType);
	
	/**
	 * 到达目的地时回调
	 * @param totalDist，总的路线长度
	 */
	public void onArrivedDest(float totalDist);
	
	/**
	 * 到达路径点时回调
	 * @param waypoint，到达的是第几个路径点
	 */
	public void onWayPoint(int waypoint);
}

package com.qihoo.msearch.base.control.bean;

/**
 * 自车标的显示状态
 */
public enum MyCarMarkerStyle
{

	/**
	 * 三角默认
	 */
	TRIANGLE,

	/**
	 * 圆点+方向箭头
	 */
	DOT_ARROW,

	/**
	 * 室内定位
	 */
	DOT_INDOOR,

	/**
	 * gps较弱
	 */
	DOT_GRAY,

	/**
	 * 大的圆point
	 */
	DOT_ROUND, 
	/**
	 * 自车位置不可见
	 */
	DISAPPEAR,
	/**
	 * 步行导航的自车位置
	 */
	WALK_NAVI,
	
	/**
	 * The four GPS weak/strong and screen-auto styles have no documented meaning beyond their
	 * names; look at where they are chosen before relying on a distinction.
	 */
	WALK_GPS_WEAK,
	
	CAR_GPS_WEAK,
	
	CAR_GPS_WEAK_QUICK,
	
	CAR_GPS_STRONG_QUICK,
	
	CAR_GPS_SCREEN_AUTO,
}

/*
 * Holds map view state for the compass and the car marker; getDefaultConfiguration returns the
 * compass enabled, the marker style DISAPPEAR, and a compass screen Point at 0,0.
 */
package com.qihoo.msearch.base.bean;

import android.graphics.Point;

import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;

public class MapViewConfiguration {
	
	
	/**
	 * 用户是否开启了罗盘
	 */
	public boolean isUserEnableCompass;
	/**
	 * 上一次的小车状态
	 */
	public MyCarMarkerStyle lastMyCarMarkerStyle;
	/**
	 * 屏幕坐标
	 */
	public Point compassCoor;

	public static MapViewConfiguration getDefaultConfiguration(){
		MapViewConfiguration result = new MapViewConfiguration();
		result.isUserEnableCompass =true;
		result.lastMyCarMarkerStyle = MyCarMarkerStyle.DISAPPEAR;
		result.compassCoor = new Point();
		return result;
	}

}

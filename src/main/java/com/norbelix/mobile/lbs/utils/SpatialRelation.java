package com.norbelix.mobile.lbs.utils;

/**
 * 点图、线图和面图的空间关系工具类
 * */
public class SpatialRelation {
	
	/**
	 * 判断点是否位于中国的范围内
	 *
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */
	public static boolean isInChina(double lat, double lng) {
		// This is only a rough rectangle, so points inside it but outside the country still return
		// true.
		if (lng < 72.004 || lng > 137.8347) {
			return false;
		}
		if (lat < 0.8293 || lat > 55.8271) {
			return false;
		}
		return true;
	}
}

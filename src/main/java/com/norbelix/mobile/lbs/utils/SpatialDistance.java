package com.norbelix.mobile.lbs.utils;

import android.location.Location;

/**
 * 几何计算类
 * */
public class SpatialDistance {
	/**
	 * 计算两个JWD之间的直线距离（单位：米）
	 * 
	 * @param lat1
	 *            纬度1
	 * @param lng1
	 *            经度1
	 * @param lat2
	 *            纬度2
	 * @param lng2
	 *            经度2
	 * */
	public static double calLineDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double dis = 0;
		float[] results = new float[1];
		// Location.distanceBetween writes the distance in meters into results[0], so the array
		// needs at least one slot.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		dis = results[0];
		return dis;
	}
}

/*
 * Read-only snapshot of a navigation fix: match state, matched segment index, position in degrees,
 * bearing and speed. Only code in this package can construct it, and it has no setters.
 */
package com.norbelix.mobile.lbs.navi;

public class QHNaviLocation {
	static public final int kUnmatched = 0; ///< 未定位
	static public final int kUnsteady = 1; ///< 首次定位不稳定
	static public final int kMatched = 2; ///< 已定位
	
	/**
	 * Starts as kUnmatched, and matchedSeg as -1, but the only constructor overwrites every field.
	 */
	private int matchState = kUnmatched; ///< 定位结果
	private int matchedSeg = -1; ///< 匹配路段序号
	private double lon = 0; ///< 经度, 单位：度
	private double lat = 0; ///< 纬度, 单位：度
	private float bearing = 0; ///< 方位角, 单位：度
	private float speed = 0; ///< 速度
     
	QHNaviLocation(int matchState, int matchedSeg, double lon, double lat, float bearing, float speed) {
		this.matchState = matchState;
		this.matchedSeg = matchedSeg;
		this.lon = lon;
		this.lat = lat;
		this.bearing = bearing;
		this.speed = speed;
	}
	
	/**
	 * 定位状态
	 */
	public int getMatchState() {
		return matchState;
	}

	/**
	 * 匹配之后的路段
	 */
	public int getMatchedSeg() {
		return matchedSeg;
	}

	/**
	 * 经度
	 */
	public double getLon() {
		return lon;
	}

	/**
	 * 纬度
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * 方位角
	 */
	public float getBearing() {
		return bearing;
	}

	/**
	 * 速度
	 */
	public float getSpeed() {
		return speed;
	}
}

/*
 * Holds a transit route's stop count, fare and travel time, with display strings built from them.
 */
package com.qihoo.msearch.base.detail.routine;

import com.qihoo.msearch.base.utils.MapUtil;

/**
 * 公交路线信息
 */
public class BusRoutineInfo {
	private int busstops;
	private float price;
	private float time;
	public int getBusstops() {
		return busstops;
	}
	/**
	 * Example: 5 stops formats as "5站", and a price of 3 formats as "3.0元" below.
	 */
	public String getFormatStops() {
		return String.format("%s站", busstops);
	}
	public void setBusstops(int busstops) {
		this.busstops = busstops;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public float getTime() {
		return time;
	}
	public void setTime(float time) {
		this.time = time;
	}
	public String getFormatPrice(){
		return String.format("%.1f元", price);
	}
	public String getFormatTime(){
		return MapUtil.getTimeStr2(time);
	}
}

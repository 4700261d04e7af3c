/*
 * Mutable pair of a stretch length and a traffic status code, with codes 0 to 4 running from
 * unknown through unblocked to blocked.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 交通路况类
 */
public class QHNaviTrafficStatus {
	
	/**
	 * trafficStatus takes this field's value when each object is created.
	 */
	static public int kTrafficStatusUnknown = 0;     //道路未知
	static public int kTrafficStatusUnBlocked = 1;  //道路畅通
	static public int kTrafficStatusSlow = 2;              //道路缓慢
	static public int kTrafficStatusVerySlow = 3;    //道路非常缓慢
	static public int kTrafficStatusBlocked = 4;          //道路拥堵

	/** 路况长度*/
	private int length = 0;
	
	/** 交通路况*/
	private int trafficStatus = kTrafficStatusUnknown;//道路未知
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getTrafficStatus() {
		return trafficStatus;
	}
	
	public void setTrafficStatus(int trafficStatus) {
		this.trafficStatus = trafficStatus;
	}
	
}

/*
 * Holds the recognition switches that requestSRUpdates reads: activity, places and steps default
 * to on, while alarm, debug, foreground and simulate default to off. Simulation data starts empty
 * and the extras start as an empty LinkedHashMap.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 需要活动识别的服务开关
 */
public class QHSRClientOption implements Serializable, Cloneable {
	private static final long serialVersionUID = -8423862338752236060L;

	private boolean activity = true;
	private boolean alarm = false;
	private boolean debug = false;
	private Map srExtras = new LinkedHashMap();
	private boolean foreground = false;
	private boolean places = true;
	private boolean simulate = false;
	/**
	 * Lines are separated by "\r\n" and fields by tabs, as parsed by QHLocationManager.
	 */
	private String simulateData = "";
	private boolean steps = true;

	@Override
	public QHSRClientOption clone(){
		// super.clone copies fields shallowly, so the extras map is shared with the original; null
		// is returned only if cloning throws.
		QHSRClientOption stream = null;
		try {
			stream = (QHSRClientOption) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	  * @return 扩展参数
	  */
	public Map getSRExtras(){
		return srExtras;
	}

	public String getSRSimulateData() {
		return simulateData;
	}

	/**
	 * @return 检测活动状态
	 */
	public boolean isSRActivity(){
		return activity;
	}

	/**
	 * @return 是否使用闹钟
	 */
	public boolean isSRAlarm(){
		return alarm;
	}

	/**
	 * @return 是否打印log
	 */
	public boolean isSRDebug(){
		return debug;
	}

	/**
	 * @return 是否前台运行
	 */
	public boolean isSRForeground(){
		return foreground;
	}

	/**
	 * @return 检测地点类型
	 */
	public boolean isSRPlaces(){
		return places;
	}

	public boolean isSRSimulate() {
		return simulate;
	}

	/**
	 * @return 	是否开通计步功能
	 */
	public boolean isSRSteps(){
		return steps;
	}

	/**
	 * 设置检测活动识别
	 * @param b
	 */
	public void setSRActivity(boolean b) {
		activity = b;
	}

	public void setSRAlarm(boolean b) {
		alarm = b;
	}

	public void setSRDebug(boolean b) {
		debug = b;
	}

	public void setSRExtras(Map p) {
		// Stores the given reference as is, including null, which is later passed to the
		// controller as its extras.
		srExtras = p;
	}

	public void setSRForeground(boolean b) {
		foreground = b;
	}

	public void setSRPlaces(boolean b) {
		places = b;
	}

	public void setSRSimulate(boolean b) {
		simulate = b;
	}

	public void setSRSimulateData(String s) {
		simulateData = s;
	}

	/**
	 * 设置是否打开计步功能
	 * @param b
	 */
	public void setSRSteps(boolean b) {
		steps = b;
	}

}

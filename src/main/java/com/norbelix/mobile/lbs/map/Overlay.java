package com.norbelix.mobile.lbs.map;

import android.os.Bundle;

import com.norbelix.mobile.lbs.model.LatLngBounds;

public abstract class Overlay {

	// 地物的Z-Order：AreaZIndex < LineZIndex < PointZIndex
	// 区域
	public static final int AreaZIndex = 0;
	// 线
	public static final int LineZIndex = 32;
	// 点
	public static final int PointZIndex = 64;
	public static final int WidgetZIndex = 250;
	public static final int MaxZIndex = 255;

	/**
	 * Stays 0 and mapCtrl stays null until the overlay is attached, and native calls are skipped
	 * while mapCtrl is null.
	 */
	int overlayID = 0;
	protected Bundle extraInfo;
	protected int minShowLevel = 0;
	protected int maxShowLevel = Integer.MAX_VALUE;
	protected int zIndex = AreaZIndex;
	protected boolean visible = true;
	protected boolean collisionEnable = false;
	protected Object attachObj;

	MapCtrl mapCtrl;
	boolean dirty = false;

	public Overlay() {
		super();
	}

	public int getOverlayID() {
		return this.overlayID;
	}

	/**
	 * 获取此overlay的外包盒
	 *
	 * @return 返回此overlay的外包盒
	 */
	public LatLngBounds getBound() {
		if (mapCtrl != null) {
			return MapJNI.getOverlayBound(mapCtrl.nativeHandle, overlayID);
		}
		return null;
	}

	/**
	 * 点击事件回调函数
	 */
	public void onClick() {

	}

	/**
	 * 从Overlay图层中移除此Overlay
	 */
	public void remove() {
		if (mapCtrl != null) {
			mapCtrl.removeOverlay(this);
		}
	}

	/**
	 * Does nothing when detached; setters only change Java fields until update or attach pushes
	 * them.
	 */
	public void update() {
		if (mapCtrl != null) {
			mapCtrl.updateOverlay(this);
		}
	}

	/**
	 * 获取该覆盖物的扩展信息
	 *
	 * @return 该覆盖物的扩展信息
	 */
	public Bundle getExtraInfo() {
		return extraInfo;
	}

	/**
	 * 设置该覆盖物的扩展信息
	 *
	 * @param extraInfo
	 *            该覆盖物的扩展信息
	 */
	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * 设置可以绑定用户的自定义类型的数据.
	 * @param attachObj 该覆盖物的自定义绑定数据.
	 */
	public void setObject(Object attachObj){
		this.attachObj = attachObj;
	}

	/**
	 * 获取最小级别
	 *
	 * @return 显示该覆盖物的最小级别
	 */
	public int getMinShowlevel() {
		return minShowLevel;
	}

	/**
	 * 获取最大级别
	 *
	 * @return 显示该覆盖物的最大级别
	 */
	public int getMaxShowlevel() {
		return maxShowLevel;
	}

	/**
	 * 设置最小级别
	 *
	 * @param showLevel
	 *            显示该覆盖物的最小级别
	 */
	public void setMinShowlevel(int showLevel) {
		minShowLevel = showLevel;
	}

	/**
	 * 设置最大级别
	 *
	 * @param showLevel
	 *            显示该覆盖物的最大级别
	 */
	public void setMaxShowlevel(int showLevel) {
		this.maxShowLevel = showLevel;
	}

	/**
	 * No check that minLevel is at most maxLevel.
	 */
	public void setShowlevel(int minLevel, int maxLevel) {
		minShowLevel = minLevel;
		maxShowLevel = maxLevel;
	}

	public Object getObject(){
		return attachObj;
	}

	/**
	 * @return the zIndex
	 */
	public int getzIndex() {
		return zIndex;
	}

	/**
	 * @param zIndex
	 *            the zIndex to set
	 */
	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
		dirty = true;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the collisionEnable
	 */
	public boolean isCollisionEnable() {
		return collisionEnable;
	}

	/**
	 * @param collisionEnable the collisionEnable to set
	 */
	public void setCollisionEnable(boolean collisionEnable) {
		this.collisionEnable = collisionEnable;
	}

	public static abstract class OverlayStyle {
	}
}

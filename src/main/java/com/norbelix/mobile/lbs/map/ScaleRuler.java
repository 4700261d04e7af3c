package com.norbelix.mobile.lbs.map;

/**
 * 地图上的比例尺控件（屏幕坐标位置与大小）。
 */
public class ScaleRuler extends Overlay {

	private int x;
	private int y;
	private int width;
	private int height;

	public ScaleRuler() {
		super();
		zIndex = WidgetZIndex;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

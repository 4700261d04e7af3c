package com.norbelix.mobile.lbs.map;

/**
 * 地图上的指南针控件（屏幕坐标位置与图片）。
 */
public class Compass extends Overlay {

	private int x;
	private int y;
	private BitmapDescriptor image;

	public Compass() {
		super();
		zIndex = WidgetZIndex;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public void setImage(BitmapDescriptor image) {
		this.image = image;
	}
}

/*
 * Holds the drawing options of an overlay line: an int color and width, each with a default, and
 * one position kept as latitude and longitude doubles that setPosition sets together.
 */
package com.norbelix.mobile.lbs.map;

/**
 * 飞机航线图
 *
 */
public class AirLine extends Overlay {
	/**
	 * 构造函数
	 * @hide
	 */
	public AirLine() {
		// Sets the inherited zIndex to 32 at construction.
		this.zIndex = 32;
	}
  
	private int color = -65536;
	private int width = 1;
	private double posLat;
	private double posLng;
  
	public int getColor() {
		return this.color;
	}
  
	public void setColor(int color) {
		this.color = color;
	}
  
	public int getWidth() {
		return this.width;
	}
 
	public void setWidth(int width) {
		this.width = width;
	}
	
	public double getPosLat() {
		return posLat;
	}
	
	public double getPosLng() {
		return posLng;
	}
	
	public void setPosition(double lat, double lng) {
		this.posLat = lat;
		this.posLng = lng;
	}
}

/*
 * A circle overlay whose center is kept as two doubles, with a radius defaulting to 50, int fill
 * and stroke colors, and a stroke width defaulting to 0. The deprecated LatLng accessors convert
 * to and from those doubles: getCenter builds a new LatLng on each call, and setCenter(LatLng)
 * needs a non-null argument.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 圆 （对于一般正常开发者使用）
 * 
 */
public class Circle extends Overlay {
	private double centerLat;
	private double centerLng;
	private int fillColor = -1;
	private int strokeColor = -16777216;
	private int strokeWidth = 0;
	private float radius = 50.0F;

	@Deprecated
	public LatLng getCenter() {
		return LatLng.make(this.centerLat, this.centerLng);
	}

	@Deprecated
	public void setCenter(LatLng center) {
		this.centerLat = center.latitude;
		this.centerLng = center.longitude;
	}

	/**
	 * Sets both coordinates together with no range check.
	 */
	public void setCenter(double lat, double lng) {
		this.centerLat = lat;
		this.centerLng = lng;
	}

	public int getStrokeColor() {
		return this.strokeColor;
	}

	public void setStrokeColor(int storeColor) {
		this.strokeColor = storeColor;
	}

	public int getStrokeWidth() {
		return this.strokeWidth;
	}

	public void setStrokeWidth(int storeWidth) {
		this.strokeWidth = storeWidth;
	}

	public float getRadius() {
		return this.radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public int getFillColor() {
		return this.fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public double getCenterLat() {
		return centerLat;
	}

	public double getCenterLng() {
		return centerLng;
	}

}

/*
 * Overlay for a closed shape that keeps its vertices as a flat float array of longitude, latitude
 * pairs, along with fill and stroke colors and a stroke width. No constructor is declared, so
 * zIndex keeps Overlay's AreaZIndex. getBound computes the box from these points in Java instead
 * of asking the native layer as Overlay does.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.List;

public class Polygon extends Overlay {
	private float[] points;
	private int fillColor = 0xFFFFFFFF;
	private int strokeColor = 0xFF000000;
	private int strokeWidth = 0;

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int storeColor) {
		this.strokeColor = storeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int storeWidth) {
		this.strokeWidth = storeWidth;
	}

	public float[] getPoints() {
		return points;
	}

	public void setPoints(float[] points) {
		// Stores the array itself without copying; it must already be in longitude, latitude
		// order, which is how getBound reads it.
		this.points = points;
	}

	/**
	 * Input pairs are latitude, longitude and get swapped: {30.0, 120.0} becomes {120f, 30f}. With
	 * an odd length the last slot stays 0f.
	 */
	public void setPoints(double[] points) {
		this.points = new float[points.length];
		for (int i = 0; i < points.length / 2; i++) {
			int index = i << 1;
			this.points[index] = (float) points[index + 1];
			this.points[index + 1] = (float) points[index];
		}
	}

	public void setPoints(List<LatLng> pointsl){
		int len = pointsl.size();
		points = new float[len << 1];
		int index = 0;
		LatLng tmp = null;
		for(int i=0;i<len;i++){
			tmp = pointsl.get(i);
			points[index++] = (float)tmp.longitude;
			points[index++] = (float)tmp.latitude;
		}
	}

	@Override
	public LatLngBounds getBound() {
		// setPoints must have been called first, since points is null until then.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng pt = new LatLng(0, 0);
		for (int i = 0; i < points.length / 2; i++) {
			int index = i << 1;
			pt.longitude = points[index];
			pt.latitude = points[index + 1];
			builder.include(pt);
		}
		return builder.build();
	}

}

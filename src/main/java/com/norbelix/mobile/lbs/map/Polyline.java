/*
 * Line overlay that keeps its vertices as a flat float array of longitude, latitude pairs, with
 * color, width, arrow, auto-width and dash settings. Its constructor places it at LineZIndex,
 * above areas and below points, and getBound computes the box locally from the stored points.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.List;

public class Polyline extends Overlay {


	private int color = 0xFF000000;
	private float[] points;
	private int width = 10;
	private boolean autoWidth = true;
	private boolean showArrow = true;

	/** is dashline */
	private boolean dashLine = false;
	/**
	 * Used together with dashLine; both lengths default to 4.0.
	 */
	private float dashLen = 4.0f;
	private float gapLen = 4.0f;


	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public float[] getPoints() {
		return points;
	}

	/**
	 * Keeps the caller's array without copying, so later edits to that array change the line.
	 */
	public void setPoints(float[] points) {
		this.points = points;
	}

	/**
	 * Swaps each latitude, longitude input pair into longitude, latitude order, so {31.2, 121.5}
	 * gives {121.5f, 31.2f}; an odd trailing value is dropped, leaving 0f. Narrowing to float
	 * keeps only about seven significant digits.
	 */
	public void setPoints(double[] points) {
		this.points = new float[points.length];
		for (int i = 0; i < points.length / 2; i++) {
			int index = i << 1;
			this.points[index] = (float) points[index + 1];
			this.points[index + 1] = (float) points[index];
		}
	}

	/**
	 * Each LatLng adds two floats, so n points give an array of length 2n; a null entry throws
	 * NullPointerException.
	 */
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

	public boolean isAutoWidth() {
		return autoWidth;
	}

	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	public boolean isShowArrow() {
		return showArrow;
	}

	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	public void setDashLine(boolean bDashLine) {
		dashLine = bDashLine;
	}

	public boolean isDashLine() {
		return dashLine;
	}

	public float getDashLen() {
		return dashLen;
	}

	public void setDashLen(float len) {
		dashLen = len;
	}

	public float getGapLen() {
		return gapLen;
	}

	public void setGapLen(float len) {
		gapLen = len;
	}


	public Polyline(){
		super();
		zIndex = LineZIndex;
	}

	/**
	 * Its color and width fields are package-private and default to the same values as Polyline's
	 * own; RouteLine.HighLightLineStyle sets them directly.
	 */
	public static class LineStyle extends OverlayStyle {
		int color = 0xFF000000;
		int width = 10;
	}


	@Override
	public LatLngBounds getBound(){
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng pt = new LatLng(0, 0);
		// points must be set first; each pair is read as longitude, then latitude.
		for (int i = 0; i < points.length / 2; i++) {
			int index = i << 1;
			pt.longitude = points[index];
			pt.latitude = points[index + 1];
			builder.include(pt);
		}
		return builder.build();
	}
}

/*
 * Holds a polyline as an interleaved float array of x,y pairs plus one int per vertex taken from
 * each point's type, with a width, an auto-width switch and a flag that marks replaced shape data.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

/**
 * 此类用来描述路况线
 */
final public class RticLine extends Overlay {
	private boolean shapesChanged = false;
	private boolean autoWidth = true;
	private float[] points;
	private int[] colors;
	private float width = 10.0f;

	public RticLine() {
		zIndex = 63;
		minShowLevel = 11;
	}
	public final boolean isShapesChanged() {
		return shapesChanged;
	}

	public final void setShapesChanged(boolean newShapesChanged) {
		shapesChanged = newShapesChanged;
	}

	public final boolean isAutoWidth() {
		return autoWidth;
	}

	public final void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	public final float getWidth() {
		return width;
	}

	public final void setWidth(float width) {
		this.width = width;
	}

	public final float[] getPoints() {
		return points;
	}

	public final int[] getColors() {
		return colors;
	}

	/**
	 * Rebuilds both arrays from scratch: vertex i goes to points[2i], points[2i+1] and colors[i],
	 * so three points give lengths 6 and 3, and an empty list gives empty arrays. shapesChanged
	 * then stays true until setShapesChanged(false) is called.
	 */
	public final void setRticLineSegment(ArrayList<RticLinePoint> slices) {
		int nSize = slices.size();
		points = new float[nSize << 1];
		colors = new int[nSize];
		for (int i = 0, j = 0; i < nSize; i++, j += 2) {
			RticLinePoint slice = slices.get(i);
			points[j + 0] = (float) slice.llx;
			points[j + 1] = (float) slice.lly;
			colors[i] = slice.type;
		}

		shapesChanged = true;
	}

	public static class RticLinePoint {
		public double llx;
		public double lly;
		public int type;

		public RticLinePoint(){}

		public RticLinePoint(double llx, double lly, int type) {
			this.llx = llx;
			this.lly = lly;
			this.type = type;
		}
	}
}

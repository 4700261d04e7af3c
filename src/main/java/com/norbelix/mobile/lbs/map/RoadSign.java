/*
 * Point overlay for a road sign with an x, y position and text, placed at z-index 64, the same as
 * PointZIndex. The nested RoadSignSegment holds raw bytes with a declared length and a list of
 * RoadSignPoint shapes.
 */
package com.norbelix.mobile.lbs.map;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class RoadSign extends Overlay {
	private double x;
	private double y;
	private String text;
	
	public RoadSign() {
		super();
		zIndex = 64;
	}
	
	public final double getX() {
		return x;
	}
	
	public final void setX(double x) {
		this.x = x;
	}
	
	public final double getY() {
		return y;
	}
	
	public final void setY(double y) {
		this.y = y;
	}
	
	public final void setText(String text) {
		this.text = text;
	}
	
	public final String getText() {
		return this.text;
	}

	public static class RoadSignSegment {
		public int length;
		public ByteBuffer bufferData;
		public ArrayList<RoadSignPoint> shapes = new ArrayList<RoadSignPoint>();
		public RoadSignSegment() {
			
		}
		public void setDatas(int number, byte[] datas) {
			// ByteBuffer.wrap shares datas instead of copying it; length is stored as given and is
			// not taken from datas.
			bufferData = ByteBuffer.wrap(datas);
			length = number;
		}
		public void setArray(int number, RoadSignPoint[] datas) {
			// Appends the first number entries; a number above datas.length throws
			// ArrayIndexOutOfBoundsException, and repeated calls keep adding to the list.
			for(int i = 0; i < number; i++) {
				shapes.add(datas[i]);
			}
		}
	}
	
	public static class RoadSignPoint {
		public double llx;
		public double lly;
		public String text;
	}
}

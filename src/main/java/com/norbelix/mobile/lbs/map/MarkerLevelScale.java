/*
 * Keeps level-to-scale segments in insertion order and reads them back by index.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

public class MarkerLevelScale {
	private ArrayList<MarkerLevelScaleSeg> segments = new ArrayList<MarkerLevelScaleSeg>();

	public MarkerLevelScale() {

	}

	public void clear() {
		segments.clear();
	}

	public void addLevelScaleSeg(MarkerLevelScaleSeg seg) {
		segments.add(seg);
	}

	public int getSize() {
		return segments.size();
	}

	/**
	 * An index outside 0 to getSize()-1 throws IndexOutOfBoundsException.
	 */
	public int getKey(int i) {
		return segments.get(i).level;
	}

	public float getValue(int i) {
		return segments.get(i).scale;
	}
}

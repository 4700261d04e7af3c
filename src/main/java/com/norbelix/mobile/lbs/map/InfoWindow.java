/*
 * Holds what an info window needs: the view to show, its map position and pixel offsets, all set
 * once at construction.
 */
package com.norbelix.mobile.lbs.map;

import android.view.View;

import com.norbelix.mobile.lbs.model.LatLng;

public class InfoWindow {

	View view;
	LatLng position;
	int xOffset, yOffset;

	public InfoWindow(View view, LatLng position, int xOffset, int yOffset) {
		this.view = view;
		this.position = position;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

}

/*
 * Holds a city center coordinate together with a zoom level.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.model.LatLng;

public class MoveCityInfo {
	public LatLng cityCenter;

	public int zoomLevel;

}

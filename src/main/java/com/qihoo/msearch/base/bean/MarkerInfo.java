/*
 * Record linking a map marker with its pguid, type, overlay id, name, bounds and optional default
 * AOI polyline; type holds TYPE_MADIAN or TYPE_CIRCLE.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLngBounds;

public class MarkerInfo {
	public Marker marker;
	public String pguid;
	public int type;
	public int overLayId;
	public static final int TYPE_MADIAN = 0;
	public static final int TYPE_CIRCLE = 1;
	public Polyline defaultAoi;
	public String name;
	public LatLngBounds latLngBounds;
}

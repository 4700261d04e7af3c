/*
 * Converts between screen pixels and map coordinates through the native handle of the MapCtrl
 * passed in at construction; a null input gives null.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;

public class Projection {

	private MapCtrl mapCtrl;
	
	Projection(MapCtrl ctrl) {
		mapCtrl = ctrl;
	}
	
	public LatLng fromScreenLocation(Point point){
		if(point == null)
			return null;
		return MapJNI.screenToWorld(mapCtrl.nativeHandle, point.x, point.y);
	}

	
	public Point toScreenLocation(LatLng latLng){
		if (latLng == null) {
			return null;
		} else {
			Point rst = new Point();
			// Passes longitude before latitude along with rst, which is returned as the result.
			MapJNI.worldToScreen(mapCtrl.nativeHandle, latLng.longitude,
					latLng.latitude, rst);
			return rst;
		}
	}
}

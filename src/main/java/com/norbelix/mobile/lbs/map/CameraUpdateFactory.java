/*
 * Each factory method makes a new CameraUpdate and fills only the fields for one kind of change,
 * leaving the rest at CameraUpdate's defaults: -1 for zoom, overlookAngle and rotateAngle, 0 for
 * zoomDelta, and null for the scroll values, latLng and latLngBounds. Methods taking an object
 * argument return null when it is null.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 用于改变地图状态的对象{@link com.norbelix.mobile.lbs.map.CameraUpdate CameraUpdate}的工厂类
 * 
 */
public class CameraUpdateFactory {

	/** @hide */
	public static CameraUpdate newLatLng(LatLng latLng) {
		if (latLng == null)
			return null;
		CameraUpdate update = new CameraUpdate();
		update.latLng = latLng;
		return update;
	}

	/** @hide */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds) {
		if (bounds == null)
			return null;
		CameraUpdate update = new CameraUpdate();
		update.latLngBounds = bounds;
		return update;
	}

	/** @hide */
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		if (position == null)
			return null;
		CameraUpdate update = new CameraUpdate();
		update.latLng = new LatLng(position.targetLat, position.targetLng);
		update.overlookAngle = position.overlook;
		update.rotateAngle = position.rotate;
		update.zoom = position.zoom;
		return update;
	}

	/** @hide */
	public static CameraUpdate zoomBy(float delta) {
		CameraUpdate update = new CameraUpdate();
		update.zoomDelta = delta;
		return update;
	}

	/** @hide */
	public static CameraUpdate zoomBy(Point point) {
		if (point == null)
			return null;
		CameraUpdate update = new CameraUpdate();
		update.scrollX = Integer.valueOf(point.x);
		update.scrollY = Integer.valueOf(point.y);
		return update;
	}

	/** @hide */
	public static CameraUpdate zoomBy(float zoom, Point point) {
		if (point == null)
			return null;
		CameraUpdate update = new CameraUpdate();
		update.zoomDelta = zoom;
		update.scrollX = Integer.valueOf(point.x);
		update.scrollY = Integer.valueOf(point.y);
		return update;
	}

	/** @hide */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// The update is allocated before the null check and then replaced by null, so a null
		// latLng gives null like the other object-taking methods.
		CameraUpdate update = new CameraUpdate();
		if (latLng == null) {
			update = null;
		} else {
			update.latLng = latLng;
			update.zoom = zoom;
		}
		return update;
	}

	/** @hide */
	public static CameraUpdate scrollBy(int x, int y) {
		CameraUpdate update = new CameraUpdate();
		update.scrollX = Integer.valueOf(x);
		update.scrollY = Integer.valueOf(y);
		return update;
	}

	/** @hide */
	public static CameraUpdate zoomIn() {
		CameraUpdate update = new CameraUpdate();
		update.zoomDelta = 1.0F;
		return update;
	}

	/** @hide */
	public static CameraUpdate zoomOut() {
		CameraUpdate update = new CameraUpdate();
		update.zoomDelta = -1.0F;
		return update;
	}

	/** @hide */
	public static CameraUpdate zoomTo(float zoom) {
		// Sets an absolute level and leaves zoomDelta at 0, whereas zoomIn, zoomOut and
		// zoomBy(float) set only zoomDelta: zoomTo(15) gives zoom 15 and delta 0, zoomBy(2) gives
		// zoom -1 and delta 2.
		CameraUpdate update = new CameraUpdate();
		update.zoom = zoom;
		return update;
	}
}

package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 地图状态更新的数据和算法的封装类
 */
public class CameraUpdate {

	/** @hide */
	float zoom = ((float) -1L);
	/** @hide */
	float zoomDelta = 0.0F;
	/** @hide */
	float overlookAngle = ((float) -1L);
	/** @hide */
	float rotateAngle = ((float) -1L);
	/** @hide */
	Integer scrollX = null;
	/** @hide */
	Integer scrollY = null;
	/** @hide */
	LatLng latLng = null;
	/** @hide */
	LatLngBounds latLngBounds = null;
}

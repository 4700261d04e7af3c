package com.norbelix.mobile.lbs.map;

import android.view.MotionEvent;

/**
 * 两种地图宿主视图（MapSurfaceView、MapTextureView）共用的引擎调用：创建与释放实例、传递触摸事件。
 */
final class MapHostSupport {

	private MapHostSupport() {
	}

	static long createInstance(long appHandle, MapCtrl mapCtrl, float density, int dpi, MapOptions options) {
		CameraPosition camera = options.camera;
		long handle = MapJNI.nativeCreateInstance(appHandle, mapCtrl, density, dpi, camera.targetLat,
				camera.targetLng, camera.zoom, options.scene, options.mode);
		mapCtrl.nativeHandle = handle;
		return handle;
	}

	static void releaseInstance(long appHandle, long mapHandle, MapCtrl mapCtrl) {
		if (mapCtrl != null) {
			mapCtrl.nativeHandle = 0;
		}
		MapJNI.nativeReleaseInstance(appHandle, mapHandle);
	}

	static void sendTouch(long mapHandle, MotionEvent event) {
		if (mapHandle == 0) {
			return;
		}
		int count = event.getPointerCount();
		int[] ids = new int[count];
		float[] xs = new float[count];
		float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		MapJNI.nativeOnTouch(mapHandle, event.getActionMasked(), ids, xs, ys, count);
	}
}

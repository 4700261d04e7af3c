package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图的默认宿主视图（GLSurfaceView）：创建地图引擎实例，在渲染线程中驱动引擎绘制，
 * 并把触摸事件交给引擎。
 */
public class MapSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	long mapHandle = 0;
	MapCtrl.OnMapLoadedListener mapLoadedListener;
	MapCtrl.OnMapTouchListener touchListener;

	private long appHandle = 0;
	private MapCtrl mapCtrl;
	private VideoListRequest.FrameCallbackHolder frameCallback;
	private boolean loaded = false;

	public MapSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	long createMap(long appHandle, float density, int dpi, MapOptions options) {
		this.appHandle = appHandle;
		mapCtrl = new MapCtrl(this, options);
		mapHandle = MapHostSupport.createInstance(appHandle, mapCtrl, density, dpi, options);
		return mapHandle;
	}

	public MapCtrl getMapCtrl() {
		return mapCtrl;
	}

	void setFrameCallback(VideoListRequest.FrameCallbackHolder frameCallback) {
		this.frameCallback = frameCallback;
	}

	/** 触摸事件坐标的偏移（如状态栏高度）：视图收到的事件坐标已是地图内的坐标，无需再减 */
	void setOffset(int x, int y) {
	}

	void destroy() {
		if (mapHandle != 0) {
			final long handle = mapHandle;
			mapHandle = 0;
			MapHostSupport.releaseInstance(appHandle, handle, mapCtrl);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mapHandle != 0) {
			MapJNI.initContext(mapHandle);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mapHandle != 0) {
			MapJNI.nativeSetViewport(mapHandle, 0, 0, width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mapHandle == 0) {
			return;
		}
		MapJNI.nativeRenderFrame(mapHandle);
		if (frameCallback != null && frameCallback.callback != null) {
			frameCallback.dispatchDrawFrame(gl);
		}
		if (!loaded) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (mapLoadedListener != null) {
						mapLoadedListener.onMapLoaded();
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		MapHostSupport.sendTouch(mapHandle, event);
		requestRender();
		return true;
	}
}

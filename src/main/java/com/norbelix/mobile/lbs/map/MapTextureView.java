package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * 地图的 TextureView 宿主视图：在自己的 GL 线程（EGL14）中驱动地图引擎绘制，
 * 并把触摸事件交给引擎。
 */
public class MapTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	long mapHandle = 0;
	MapCtrl.OnMapLoadedListener mapLoadedListener;
	MapCtrl.OnMapTouchListener touchListener;

	private long appHandle = 0;
	private MapCtrl mapCtrl;
	private VideoListRequest.FrameCallbackHolder frameCallback;
	private HandlerThread glThread;
	private Handler glHandler;
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private boolean paused = false;
	private boolean loaded = false;
	private boolean renderPending = false;

	public MapTextureView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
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

	int getSurfaceWidth() {
		return surfaceWidth;
	}

	int getSurfaceHeight() {
		return surfaceHeight;
	}

	void setFrameCallback(VideoListRequest.FrameCallbackHolder frameCallback) {
		this.frameCallback = frameCallback;
	}

	public void onResume() {
		paused = false;
		requestRender();
	}

	public void onPause() {
		paused = true;
	}

	void onDestroy() {
		final HandlerThread thread = glThread;
		stopGlThread();
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (mapHandle != 0) {
			long handle = mapHandle;
			mapHandle = 0;
			MapHostSupport.releaseInstance(appHandle, handle, mapCtrl);
		}
	}

	/** 请求绘制一帧（合并尚未执行的请求） */
	public void requestRender() {
		final Handler handler = glHandler;
		if (handler == null || paused) {
			return;
		}
		synchronized (this) {
			if (renderPending) {
				return;
			}
			renderPending = true;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MapTextureView.this) {
					renderPending = false;
				}
				drawFrame();
			}
		});
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		glThread = new HandlerThread("map-gl");
		glThread.start();
		glHandler = new Handler(glThread.getLooper());
		glHandler.post(new Runnable() {
			@Override
			public void run() {
				if (initEgl(surface) && mapHandle != 0) {
					MapJNI.initContext(mapHandle);
					if (mapCtrl != null) {
						mapCtrl.updateViewport();
					}
				}
			}
		});
		requestRender();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		if (glHandler != null) {
			glHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mapCtrl != null && mapHandle != 0) {
						mapCtrl.updateViewport();
					}
				}
			});
		}
		requestRender();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		stopGlThread();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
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

	private void drawFrame() {
		if (mapHandle == 0 || eglSurface == EGL14.EGL_NO_SURFACE) {
			return;
		}
		MapJNI.nativeRenderFrame(mapHandle);
		if (frameCallback != null && frameCallback.callback != null) {
			frameCallback.dispatchDrawFrame(null);
		}
		EGL14.eglSwapBuffers(eglDisplay, eglSurface);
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

	private boolean initEgl(SurfaceTexture surface) {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			return false;
		}
		int[] attributes = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_STENCIL_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
			return false;
		}
		int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[] { EGL14.EGL_NONE }, 0);
		return eglSurface != EGL14.EGL_NO_SURFACE
				&& EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	private void stopGlThread() {
		final HandlerThread thread = glThread;
		final Handler handler = glHandler;
		glThread = null;
		glHandler = null;
		if (handler == null) {
			return;
		}
		final long handle = mapHandle;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (handle != 0) {
					MapJNI.releaseContext(handle);
				}
				if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
					EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
					EGL14.eglDestroySurface(eglDisplay, eglSurface);
					EGL14.eglDestroyContext(eglDisplay, eglContext);
					EGL14.eglTerminate(eglDisplay);
				}
				eglDisplay = EGL14.EGL_NO_DISPLAY;
				eglContext = EGL14.EGL_NO_CONTEXT;
				eglSurface = EGL14.EGL_NO_SURFACE;
				thread.quitSafely();
			}
		});
	}
}

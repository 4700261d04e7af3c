/*
 * Builds one rendering host at construction, either a MapTextureView or a MapSurfaceView as
 * MapOptions.useGl chooses, adds it as a child and hands callers its MapCtrl. Lifecycle calls are
 * forwarded to that host. They also set the native engine's mode and navigation flag through
 * MapJNI, using the host's map handle.
 */
package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

/**
 *
 * MapView地图显示类。 MapView是一个渲染地图到屏幕上的自定义视图。
 * 如果要修改地图状态， 请获取MapCtrl， 然后通过MapCtrl去修改MapView实现。
 *
 */
public class MapView extends FrameLayout {
	/**
	 * init sets only one of these, according to options.useGl. getMap and the lifecycle methods
	 * check glHost first and otherwise use textureHost.
	 */
	private MapTextureView glHost = null;
	private MapSurfaceView textureHost = null;

	@Override
	public void addView(View child) {
		// A failure while adding or removing a child is printed and swallowed rather than thrown
		// to the caller.
		try {
			super.addView(child);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeView(View child) {
		try {
			super.removeView(child);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回地图操作行为管理类。通过MapCtrl来操作、维护MapView。
	 * @return MapCtrl对象。
	 */
	public MapCtrl getMap() {
		if (glHost != null) {
			return glHost.getMapCtrl();
		}
		return textureHost.getMapCtrl();
	}
	
	public MapView(Context context) {
		super(context);
		init(context, null);
	}

	public MapView(Context context, MapOptions options) {
		super(context);
		init(context, options);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
	}

	/**
	 * Returns the native map handle from createMap, or 0 if anything throws; the constructors
	 * ignore the return value.
	 */
	private long init(Context context, MapOptions options) {
		if (options == null) {
			options = new MapOptions();
		}
		long mapApp=0;
		try {
			long appHandle = QHAppFactory.getSingletonInstance();
			if (options.useGl) {
				glHost = new MapTextureView(context);
			} else {
				textureHost = new MapSurfaceView(context);
			}
			final DisplayMetrics metrics = new DisplayMetrics();
			// Fallback density and dpi, used when no WindowManager is available.
			float displayMetricsDensity = 2;
			int displayMetricsDpi = 326;
			WindowManager windowMan = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			if (windowMan != null) {
				Display defaultDisplay = windowMan.getDefaultDisplay();
				defaultDisplay.getMetrics(metrics);
				float xDpi = metrics.xdpi;
				float yDpi = metrics.ydpi;
				int densityDpi = metrics.densityDpi;
				float density = metrics.density;
				// Takes the largest of x dpi, y dpi and densityDpi, rounded up. For xdpi 403.4,
				// ydpi 401.2 and densityDpi 420 the result is 420, while xdpi 440.5 would give
				// 441.
				displayMetricsDpi = (int) Math.ceil(Math.max(Math.max(xDpi, yDpi), densityDpi));
				displayMetricsDensity = density;
				if (QHAppFactory.debug) {
					Log.d("mapView", "xdpi" + xDpi + ",ydpi" + yDpi + ",densityDpi" + densityDpi + ",density" + density);
				}
			}
			if (glHost != null) {
				mapApp = glHost.createMap(appHandle, displayMetricsDensity, displayMetricsDpi, options);
				super.addView(glHost);
				// The MapCtrl gets a back reference to this view after the host is added.
				glHost.getMapCtrl().mapView = this;
			} else {
				mapApp = textureHost.createMap(appHandle, displayMetricsDensity, displayMetricsDpi, options);
				super.addView(textureHost);
				textureHost.getMapCtrl().mapView = this;
			}
			setBackgroundColor(0xfff7f3ef);
			setAlpha((float) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapApp;
	}

	/**
	 * 恢复函数。YourActivity需要在YourActivity.onResume()中调用此方法。
	 */
	public final void onResume() {
		if (QHAppFactory.debug) {
			Log.d("mapView", "onResume");
		}
		// The paused flag is cleared before the host resumes; onPause sets it before pausing.
		getMap().paused = false;
		if (glHost != null) {
			glHost.onResume();
			// On each resume the navigation flag is pushed to the engine from the MapCtrl's
			// current state, and then mode 0 is set; onPause sets mode 1.
			if (getMap().isNavigateState()) {
				MapJNI.setNaviMode(glHost.mapHandle, true);
			} else {
				MapJNI.setNaviMode(glHost.mapHandle, false);
			}
			MapJNI.changeMode(glHost.mapHandle, 0);
		} else {
			textureHost.onResume();
			if (getMap().isNavigateState()) {
				MapJNI.setNaviMode(textureHost.mapHandle, true);
			} else {
				MapJNI.setNaviMode(textureHost.mapHandle, false);
			}
			MapJNI.changeMode(textureHost.mapHandle, 0);
		}
	}

	/**
	 * 暂停函数。YourActivity需要在YourActivity.onPause()中调用此方法。
	 */
	public final void onPause() {
		if (QHAppFactory.debug) {
			Log.d("mapView", "onPause");
		}
		getMap().paused = true;
		if (glHost != null) {
			glHost.onPause();
			MapJNI.changeMode(glHost.mapHandle, 1);
		} else {
			textureHost.onPause();
			MapJNI.changeMode(textureHost.mapHandle, 1);
		}
	}

	/**
	 * 地图摧毁函数。 YourActivity需要在YourActivity.onDestroy()中调用此方法。
	 */
	public final void onDestroy() {
		if (QHAppFactory.debug) {
			Log.d("mapView", "onDestroy");
		}
		// The GL host is shut down through onDestroy and the other host through destroy.
		if (glHost != null) {
			glHost.onDestroy();
		} else {
			textureHost.destroy();
		}
	}
}

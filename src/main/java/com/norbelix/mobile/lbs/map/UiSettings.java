package com.norbelix.mobile.lbs.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 此类用来控制地图的缩放、指南针等
 */
public class UiSettings {
	public enum ZoomControlsGravity {
		RIGHT_BOTTOM,
		RIGHT_TOP,
		LEFT_BOTTOM,
		LEFT_TOP
	}
	MapCtrl mapCtrl;
	private  Compass compass = null;
	private LinearLayout zoomControlsLayout;
	private Point zoomControlsPosition = new Point(10, 10);
	private ZoomControlsGravity zoomControlsGravity = ZoomControlsGravity.RIGHT_BOTTOM;
	private boolean scaleRulerEnabled = false;

	boolean zoomControlsEnabled;
	boolean zoomCenterEnabled;
	boolean overlookingGesturesEnabled;
	boolean scrollGesturesEnabled;
	boolean rotateGesturesEnabled;
	boolean zoomGesturesEnabled;
	boolean compassEnabled;
	boolean scaleControlsEnabled;

	/**
	 * 构造函数，实例化必要数据
	 * @param mapCtrl
	 *            地图控制器实例
	 */
	public UiSettings(MapCtrl mapCtrl) {
		super();
		this.mapCtrl = mapCtrl;
	}

	/**
	 * 判断是否绘制比例尺
	 * @return 如果绘制，则返回true，否则返回false
	 */
	public boolean isScaleRulerEnabled() {
		return scaleRulerEnabled;
	}

	/**
	 * 设置地图是否显示比例尺
	 * @param enabled
	 *            是否绘制
	 */
	public void setScaleControlsEnabled(boolean enabled) {
		// The flag changes only while a native map exists. With a zero handle the call is dropped
		// and isScaleRulerEnabled keeps its old value.
		if (this.mapCtrl.nativeHandle != 0) {
			scaleRulerEnabled = enabled;
			MapJNI.setScaleRuler(mapCtrl.nativeHandle, scaleRulerEnabled);
		}
	}

	/**
	 * 设置是否显示比例尺和logo，已废弃
	 *
	 * @param enabled
	 *            比例尺是否显示
	 * @param x
	 *            未使用
	 * @param y
	 *            未使用
	 * @param screenX
	 *            未使用
	 * @param logoEnabled
	 *            是否显示logo
	 */
	@Deprecated
	public void setScaleRulerEnabled(boolean enabled, int x, int y, float screenX, boolean logoEnabled) {
		if (this.mapCtrl.nativeHandle != 0) {
			// The logo always goes to position 0, and x, y and screenX are not used.
			MapJNI.setLogoPosition(mapCtrl.nativeHandle, logoEnabled, 0);
			scaleRulerEnabled = enabled;
			MapJNI.setScaleRuler(mapCtrl.nativeHandle, scaleRulerEnabled);
		}
	}

	/**
	 * 设置底图logo的边距
	 * @param left
	 *            左边距离,top上边距离,right右边距离,bottom下边距离
	 */
	public void setLogoMargin(int left, int top, int right, int bottom) {
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setLogoMargin(mapCtrl.nativeHandle, left, top, right, bottom);
		}
	}

	/**
	 * 设置logo位置
	 * @param position
	 *            设置位置
	 */
	public void setLogoPosition(int position) {
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setLogoPosition(mapCtrl.nativeHandle, true, position);
		}
	}

	/**
	 * 判断是否显示指南针
	 * @return 如果显示，则返回true，否则返回false
	 */
	public boolean isCompassEnabled() {
		return compass != null;
	}

	/**
	 * 设置指南针在地图上的位置
	 * @param enabled
	 *            是否显示指南针
	 * @param x
	 *            指南针x坐标
	 * @param y
	 *            指南针y坐标
	 * @param image
	 *            指南针图标
	 */
	public void setCompassEnabled(boolean enabled, int x, int y,
			BitmapDescriptor image) {
		// When a compass already exists, only its position changes and the image argument is
		// ignored. The compass is also held in retainedOverlays by overlayID and is removed from
		// there before removeOverlay. A render is requested in every case.
		if (enabled) {
			if (compass == null) {
				compass = new Compass();
				compass.setX(x);
				compass.setY(y);
				compass.setImage(image);
				mapCtrl.addOverlay(compass);
				mapCtrl.retainedOverlays.put(compass.overlayID, compass);
			} else {
				compass.setX(x);
				compass.setY(y);
				compass.update();
			}
		} else {
			if (compass != null) {
				mapCtrl.retainedOverlays.remove(compass.overlayID);
				mapCtrl.removeOverlay(compass);
				compass = null;
			}
		}

		mapCtrl.requestRender();
	}

	/**
	 * 更新指南针的位置
	 */
	void updateWidgetPosition() {
		// Only the compass is moved here, because the zoom controls are positioned by their layout
		// gravity.
		if (compass != null) {
			compass.update();
		}
	}

	/**
	 * Gets whether the scroll gesture is enabled.
	 * @return 地图是否可以平移
	 */
	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}

	/**
	 * Gets whether the 3D gesture is enabled.
	 * @return 地图是否可以3D俯视图
	 */
	public boolean isOverlookingGesturesEnabled() {
		return overlookingGesturesEnabled;
	}

	/**
	 * Gets whether the rotation gesture is enabled.
	 * @return 地图是否可以旋转
	 */
	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}

	/**
	 * Gets whether the zoom gesture is enabled.
	 * @return 地图是否可以缩放
	 */
	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}

	/**
	 * Gets whether the zoom center is enabled.
	 */
	public boolean isZoomCenterEnabled() {
		return zoomCenterEnabled;
	}

	/**
	 * Sets whether the scroll gesture is enabled for the map.
	 * @param enabled 地图是否可以平移
	 */
	public void setScrollGesturesEnabled(boolean enabled) {
		// The flag is stored even without a native map, so the getter reports the request. The
		// native side is told only when the handle is non-zero. The other gesture setters follow
		// the same rule.
		scrollGesturesEnabled = enabled;
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setScrollGesturesEnabled(mapCtrl.nativeHandle, enabled);
		}
	}

	/**
	 * Sets whether the 3D overlooking is enabled for the map.
	 * @param enabled 地图是否可以3D俯视
	 */
	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setOverlookingGesturesEnabled(mapCtrl.nativeHandle, enabled);
		}
	}

	/**
	 * Sets whether the rotation gesture is enabled for the map.
	 * @param enabled 地图是否可以旋转
	 */
	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setRotateGesturesEnabled(mapCtrl.nativeHandle, enabled);
		}
	}

	/**
	 * Sets whether the zoom gesture is enabled for the map.
	 * @param enabled 地图是否可以缩放
	 */
	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setZoomGesturesEnabled(mapCtrl.nativeHandle, enabled);
		}
	}

	/**
	 * Sets whether the zoom center position is map center.
	 * @param enabled 是否使用地图中心点缩放
	 */
	public void setZoomCenterEnabled(boolean enabled) {
		zoomCenterEnabled = enabled;
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setZoomCenterEnabled(mapCtrl.nativeHandle, enabled);
		}
	}

	/**
	 * 控制天空显示的高度
	 * @param skyAreaHeight 天空显示的高度
	 */
	public void setSkyHeight(int skyAreaHeight) {
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setSkyHeight(mapCtrl.nativeHandle, skyAreaHeight);
		}
	}

	/**
	 * 设置版权信息，已废弃
	 */
	@Deprecated
	void setCopyRight(int x, int y) {
		if (this.mapCtrl.nativeHandle != 0) {
			MapJNI.setCopyRight(mapCtrl.nativeHandle, true, x, y,	0, "");
		}
	}

	/**
	 * Gets whether the zoom controls view is enabled.
	 * @return 地图缩放按钮是否可见
	 */
	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	/**
	 * Sets whether the zoom controls view is enabled for the map.
	 * @param enabled 地图缩放按钮是否可见
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		// Without a map view the flag is only stored. It takes effect when one of these setters
		// runs again after mapView is set.
		zoomControlsEnabled = enabled;
		if (mapCtrl.mapView != null) {
			updateZoomControlsEnabled();
		}
	}

	/**
	 * Set the position of the zoom controls in the map view.
	 * @param x 水平边距（dp）
	 * @param y 垂直边距（dp）
	 */
	public void setZoomControlsPosition(int x, int y) {
		zoomControlsPosition = new Point(x, y);
		if (mapCtrl.mapView != null) {
			updateZoomControlsEnabled();
		}
	}

	/**
	 * Sets the corner of the map view that the zoom controls are going to lay on.
	 * Defaults to ZoomControlsGravity.RIGHT_BOTTOM.
	 * @param gravity 地图缩放按钮停靠角落
	 */
	public void setZoomControlsGravity(ZoomControlsGravity gravity) {
		zoomControlsGravity = gravity;
		if (mapCtrl.mapView != null) {
			updateZoomControlsEnabled();
		}
	}

	/**
	 * The buttons are built once and reused. Each enabled call re-adds the layout with fresh
	 * params, so position and gravity changes apply at once. Disabling drops the layout, so
	 * enabling again builds new buttons. Any exception is printed and leaves the view as it was at
	 * that point.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateZoomControlsEnabled() {
		try {
			if (zoomControlsEnabled) {
				final Context context = mapCtrl.mapView.getContext();
				if (zoomControlsLayout == null) {
					int padding = dp2px(context, 8.0f);
					zoomControlsLayout = new LinearLayout(context);
					zoomControlsLayout.setOrientation(LinearLayout.VERTICAL);
					GradientDrawable gd = new GradientDrawable();
					gd.setColors(new int[] { 0xC1CACACA, 0xC1BABABA, 0xC1CACACA });
					gd.setCornerRadius(dp2px(context, 4.0f));
					zoomControlsLayout.setBackgroundDrawable(gd);

					// ZOOM IN
					{
						TextView btn = new TextView(context);
						// Each button gets twice the padding horizontally, which is 16dp by 8dp
						// with the 8dp padding.
						btn.setPadding(2 * padding, padding, 2 * padding, padding);
						btn.setGravity(Gravity.CENTER);
						btn.setText("+");
						btn.setTextSize(22.0f);
						btn.setTextColor(0xFF888888);
						btn.setHintTextColor(0xFFFFFFFF);
						btn.setHighlightColor(0xFFFFFF00);
						btn.setClickable(true);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mapCtrl.zoomIn();
							}
						});
						zoomControlsLayout.addView(btn);
					}

					// ZOOM OUT
					{
						TextView btn = new TextView(context);
						btn.setPadding(2 * padding, padding, 2 * padding, padding);
						btn.setGravity(Gravity.CENTER);
						btn.setText("-");
						btn.setTextSize(22.0f);
						btn.setTextColor(0xFF888888);
						btn.setHintTextColor(0xFFFFFFFF);
						btn.setHighlightColor(0xFFFFFF00);
						btn.setClickable(true);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mapCtrl.zoomOut();
							}
						});
						zoomControlsLayout.addView(btn);
					}
				}

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				int left_margin = dp2px(context, zoomControlsPosition.x);
				int top_margin = dp2px(context, zoomControlsPosition.y);
				// x is the margin from the chosen left or right edge and y from the top or bottom
				// edge. So for RIGHT_BOTTOM, x goes to rightMargin and y to bottomMargin. At
				// position (10, 10) on a density-2 screen both margins are 20px.
				switch (zoomControlsGravity) {
				case LEFT_BOTTOM:
					lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
					lp.leftMargin = left_margin;
					lp.bottomMargin = top_margin;
					break;
				case LEFT_TOP:
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					lp.leftMargin = left_margin;
					lp.topMargin = top_margin;
					break;
				case RIGHT_BOTTOM:
					lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					lp.rightMargin = left_margin;
					lp.bottomMargin = top_margin;
					break;
				case RIGHT_TOP:
					lp.gravity = Gravity.TOP | Gravity.RIGHT;
					lp.rightMargin = left_margin;
					lp.topMargin = top_margin;
					break;
				}

				// already shown: detach first so the new layout params take effect
				if (zoomControlsLayout.getParent() != null) {
					mapCtrl.mapView.removeView(zoomControlsLayout);
				}
				mapCtrl.mapView.addView(zoomControlsLayout, lp);
				mapCtrl.mapView.invalidate();
			} else if (zoomControlsLayout != null) {
				mapCtrl.mapView.removeView(zoomControlsLayout);
				mapCtrl.mapView.invalidate();
				zoomControlsLayout = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts with the display density, truncating the fraction: 8dp is 16px at density 2 and
	 * 12px at density 1.5.
	 */
	private int dp2px(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}

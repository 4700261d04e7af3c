/*
 * Drives the my-location button on the map. A tap cycles the map's location mode, or asks for a
 * fresh fix when the car marker style is DISAPPEAR. Each mode change reported while the button
 * exists updates its icon and the camera offset. During navigation the offset is delegated to the
 * ShiJingDisplayHandler when one is set and navigation has not exited; otherwise a fixed 0.5, 0.5,
 * 0 offset is used. Outside navigation with pageState 0, the button's position goes to the
 * mediator once after first layout and again whenever the attached view moves. resId, isVisible
 * and isDark let reinitMainView restore the button on a new view.
 */
package com.qihoo.msearch.base.control;

import android.os.Build;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapCtrl.OnMyLocationListener;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration.LocationMode;

public class BusLocationController extends ViewController<ImageView> implements
		OnClickListener, OnMyLocationListener, OnLayoutChangeListener,
		OnAttachStateChangeListener {
	
	
	/**
	 * Layout reporting and the layout-change listener are enabled only when this is 0 and not
	 * navigating.
	 */
	private int pageState; 
	/**
	 * Returns null when there is no MapCtrl.
	 */
	public MyLocationConfiguration.LocationMode getLocationMode() {
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		MyLocationConfiguration.LocationMode locationMode = null;
		if (mapCtrl != null) {
			locationMode = mapCtrl.getMyLocationMode();
		}
		LogUtils.d("zoomlevel locationMode " + locationMode);
		return locationMode;
	}

	/**
	 * The icon last applied, re-set by reinitMainView.
	 */
	private int resId;
	private boolean isVisible;
	private boolean isNavigate;
	private ShiJingDisplayHandler shiJingDisplayHandler;
	/**
	 * When true, both offset helpers use the fixed offset even during navigation.
	 */
	private boolean isNaviExit;
	
	private boolean isDark;

	private String tag;

	@Override
	protected void initAfterSetMainView(ImageView locationView) {
		locationView.setOnClickListener(this);
		this.isVisible = true;
		
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		// Syncs the icon and camera offset with the current mode. Unlike getLocationMode, this
		// assumes MapCtrl is non-null.
		onMyLocationModeChanged(mapCtrl.getMyLocationMode());
		if (!isNavigate && pageState == 0) {
			locationView.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removing the listener first makes the report one-shot;
							// removeGlobalOnLayoutListener is the name used before API 16.
							if (Build.VERSION.SDK_INT < 16) {
								mainView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mainView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							mapMediator
									.onLocationViewInflateFinished(mainView);
						}
					});
			mainView.addOnAttachStateChangeListener(this);
		}
	}

	/**
	 * Swaps in a new ImageView and restores its visibility, icon, mode and background. It does not
	 * register the layout or attach listeners again.
	 */
	public void reinitMainView(ImageView locationView) {
		this.mainView = locationView;
		this.mainView.setVisibility(this.isVisible ? View.VISIBLE : View.GONE);
		this.mainView.setImageResource(resId);
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		onMyLocationModeChanged(mapCtrl.getMyLocationMode());
		locationView.setOnClickListener(this);
		onLightChanged(isDark);
	}

	private void resetZoomLevel() {
		// 缩放级别小于12时设为15
		if (mapMediator.getMapCtrl() == null) {
			return;
		}
		// The zoom is truncated before the comparison, so 11.9 counts as 11 and becomes 15. 12.4
		// passes the check and is kept as 12.4, not 12.
		float zoomLevel = mapMediator.getMapCtrl().getCameraPosition().zoom;
		int nowZoomLevel = (int) zoomLevel;
		if (nowZoomLevel < 12) {
			if (mapMediator != null) {
				mapMediator.getMapCtrl().setFavoriteScaleLevel(15);
			}
		} else {
			mapMediator.getMapCtrl().setFavoriteScaleLevel(zoomLevel);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.location) {
			if (mapMediator != null) {
				mapMediator.onLocationClick(getLocationMode());
				// With the car marker hidden, a tap requests a new location instead of cycling
				// modes. It needs a network connection, otherwise a failure toast is shown.
				if(mapMediator.getMapViewController().getMapViewConfiguration().lastMyCarMarkerStyle == MyCarMarkerStyle.DISAPPEAR){
					if(NetworkUtils.isNetworkConnected(this.mainView.getContext())){
						mapMediator.requestLocation();
					}else{
						ToastUtils.show(v.getContext(), R.string.location_fail_hint);
					}
				}else{
					resetZoomLevel();
					// The mode switch uses a smoothTime of 800 outside navigation and 0 during
					// navigation.
					toNextMyLocatonMode(isNavigate()? 0 : 800);
				}
				if(this.isNavigate){
					mapMediator.sendHideIconOrder();
				}
			}
			if (NavigationActivity.dotUtils != null) {
				NavigationActivity.dotUtils.onLocationClick(this.tag);
			}

		}
	}

	/**
	 * From NORMAL it goes back to the last mode. If that mode was NORMAL it becomes FOLLOWING.
	 * Outside navigation, any other last mode gives COMPASS in 3D and FOLLOWING otherwise.
	 * FOLLOWING and COMPASS swap with each other and apply the matching offset here. Returns null
	 * and changes nothing when there is no MapCtrl.
	 */
	public MyLocationConfiguration.LocationMode toNextMyLocatonMode(
			int smoothTime) {
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		MyLocationConfiguration.LocationMode locationMode = null;
		if (mapCtrl != null) {
			locationMode = mapCtrl.getMyLocationMode();
			if (locationMode == MyLocationConfiguration.LocationMode.NORMAL) {
				locationMode = mapCtrl.getLastMyLocationMode();
				if (isNavigate) {
					if (locationMode == MyLocationConfiguration.LocationMode.NORMAL) {
						locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					}
				} else {
					if (locationMode == MyLocationConfiguration.LocationMode.NORMAL) {
						locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					} else if (mapMediator.getMapViewController().is3D()) {
						locationMode = MyLocationConfiguration.LocationMode.COMPASS;
					} else {
						locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					}
				}
			} else if (locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
				locationMode = MyLocationConfiguration.LocationMode.COMPASS;
				onCompassCameraOffset(mapCtrl);
			} else if (locationMode == MyLocationConfiguration.LocationMode.COMPASS) {
				locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				onFollowingCameraOffset(mapCtrl);
			}
			mapCtrl.setMyLocationMode(locationMode, smoothTime);
		}
		return locationMode;
	}

	public void onLeaveMyLocation() {
		if (mapMediator != null) {
			mapMediator.sendReturnMyLocationOrder();
		}
	}

	public void onBackMyLocation() {
		if (mapMediator != null) {
			mapMediator.onBackMyLocation();
		}
	}

	/**
	 * Records the hidden state so reinitMainView keeps the button hidden.
	 */
	public void setIconHide() {
		if (mainView != null) {
			mainView.setVisibility(View.GONE);
			this.isVisible = false;
		}
	}

	public void setIconShow() {
		LogUtils.d("setIconShow");
		// isShown is also false when an ancestor is hidden. isVisible becomes true only when this
		// branch runs.
		if (mainView != null && !mainView.isShown()) {
			mainView.setVisibility(View.VISIBLE);
			this.isVisible = true;
		}
	}

	public void onMapClick() {
		setIconShow();
	}

	/**
	 * 地图加载完成，可处理其他操作
	 */
	@Deprecated
	public void onMapLoaded() {
	}

	@Override
	public void onMyLocationModeChanged(LocationMode mode) {
		if (mainView != null) {
			LogUtils.d("onMyLocationModeChanged:mode:" + mode);
			MapCtrl mapCtrl = mapMediator.getMapCtrl();
			if (mode == LocationMode.FOLLOWING) {
				onFollowingCameraOffset(mapCtrl);
			} else if (mode == LocationMode.COMPASS) {
				onCompassCameraOffset(mapCtrl);
			}
			resId = getLocationModeIcon(mode);
			mainView.setImageResource(resId);
			// Any mode other than NORMAL is reported to the mediator as a return to the user's
			// location.
			if (mode != LocationMode.NORMAL) {
				onBackMyLocation();
			}
		}
	}

	/**
	 * Same choice as onFollowingCameraOffset; the handler needs both a handler instance and a
	 * navigation that has not exited.
	 */
	private void onCompassCameraOffset(MapCtrl mapCtrl) {
		if (isNavigate) {
			if (shiJingDisplayHandler != null && !isNaviExit) {
				shiJingDisplayHandler.adjustCameraOffset(null,
						mapMediator.isShiJingImageExist(), mapMediator
								.getMapViewController().getMapView(),
						mapMediator.getMapCtrl());
			} else {
				mapCtrl.setCameraOffset(0.5f, 0.5f, 0);
			}
		} else {
			mapCtrl.setCameraOffset(0.5f, 0.5f, 0);
		}
	}

	private void onFollowingCameraOffset(MapCtrl mapCtrl) {
		if (isNavigate) {
			if (shiJingDisplayHandler != null && !isNaviExit) {
				shiJingDisplayHandler.adjustCameraOffset(null,
						mapMediator.isShiJingImageExist(), mapMediator
								.getMapViewController().getMapView(),
						mapMediator.getMapCtrl());
			} else {
				mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
			}
		} else {
			mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
		}
	}

	/**
	 * Returns 0 for a null mode or any mode other than the three handled.
	 */
	private int getLocationModeIcon(MyLocationConfiguration.LocationMode mode) {
		int resId = 0;
		if (mode == LocationMode.FOLLOWING) {
			resId = R.drawable.mapnorth;
		} else if (mode == LocationMode.COMPASS) {
			resId = R.drawable.carup;
		} else if (mode == LocationMode.NORMAL) {
			resId = R.drawable.location_light;
		}
		return resId;
	}

	public boolean isNavigate() {
		return isNavigate;
	}

	public void setNavigate(boolean isNavigate) {
		this.isNavigate = isNavigate;
	}

	public ShiJingDisplayHandler getShiJingDisplayHandler() {
		return shiJingDisplayHandler;
	}

	public void setShiJingDisplayHandler(
			ShiJingDisplayHandler shiJingDisplayHandler) {
		this.shiJingDisplayHandler = shiJingDisplayHandler;
	}

	public boolean isNaviExit() {
		return isNaviExit;
	}

	public void setNaviExit(boolean isNaviExit) {
		this.isNaviExit = isNaviExit;
	}

	/**
	 * isDark is stored so reinitMainView can reapply it. The background swap is posted to the
	 * view's message queue.
	 */
	public void onLightChanged(final boolean isDark) {
		this.isDark = isDark;
		if (mainView != null) {
			mainView.post(new Runnable() {
				@Override
				public void run() {
					if(isDark){
						BusLocationController.this.mainView.setBackgroundDrawable(
								BusLocationController.this.mainView.getResources().getDrawable(
										R.drawable.control_bg_night));		
					}else{
						BusLocationController.this.mainView.setBackgroundDrawable(
								BusLocationController.this.mainView.getResources().getDrawable(
										R.drawable.location_control_bg));		
					}
				}
			});
		}
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a move of the left or top edge triggers a report; a resize that keeps the origin
		// does not.
		if (v != null) {
			if (left != oldLeft || top != oldTop) {
				mapMediator.onLocationViewInflateFinished(mainView);
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// The same condition as in initAfterSetMainView, so the listener exists only while the
		// view is attached.
		if (!isNavigate && pageState == 0) {
			mainView.addOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Removed on detach so the listener does not outlive the view's attachment to the window.
		if (!isNavigate && pageState == 0) {
			mainView.removeOnLayoutChangeListener(this);
		}
	}

	public int getPageState() {
		return pageState;
	}

	public void setPageState(int pageState) {
		this.pageState = pageState;
	}
}

/*
 * Drives the map's my-location button. A click either requests a fresh fix or advances the map's
 * location mode, and the MapCtrl mode callback then sets the icon and camera offset and notifies
 * the mediator. The icon resource, visibility and dark flag are kept in fields so reinitMainView
 * can rebuild the same state on a new ImageView. Outside navigation, and only while pageState is
 * 0, the button's position is reported to the mediator once after first layout and again whenever
 * its left or top edge moves. All map calls go through the shared mapMediator.
 */
package com.qihoo.msearch.base.control;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration.LocationMode;

public class LocationController extends ViewController<ImageView> implements View.OnClickListener,
		MapCtrl.OnMyLocationListener, View.OnLayoutChangeListener,
		View.OnAttachStateChangeListener {
	/**
	 * Navigation mode: mode changes run without animation, the last mode is kept when leaving
	 * NORMAL, icons are hidden after a click and the ShiJingDisplayHandler sets the camera offset.
	 */
	private boolean isNavigate;
	private String tag;
	private ShiJingDisplayHandler shiJingDisplayHandler;
	/**
	 * When true, the camera offset falls back to the centre even in navigation.
	 */
	private boolean isNaviExit;
	/**
	 * Last value passed to onLightChanged, applied again by reinitMainView.
	 */
	private boolean isDark;
	/**
	 * Layout tracking is set up only while this is 0 and not navigating.
	 */
	private int pageState;
	
	// 用于记录控件的显示和隐藏状态
	private boolean isVisible;
	
	// 用于记录图标的ImageId
	private int resId;

	/**
	 * Returns null when the mediator has no MapCtrl yet.
	 */
	public LocationMode getLocationMode() {
		LocationMode locationMode = null;
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		if (mapCtrl != null) {
			locationMode = mapCtrl.getMyLocationMode();
		}
		 
		 LogUtils.d("zoomlevel locationMode " + locationMode);
		return locationMode;
	}

	@Override
	protected void initAfterSetMainView(ImageView iv) {
		// Any exception during setup is printed and swallowed, which can leave the view partly set
		// up.
		try {
			iv.setOnClickListener(this);
			isVisible = true;
			MapCtrl mapCtrl = mapMediator.getMapCtrl();
			if (mapCtrl != null) {
				LocationMode locationMode = mapCtrl.getMyLocationMode();
				// Syncs the icon and camera offset with the mode the map already has.
				onMyLocationModeChanged(locationMode);
				if (!isNavigate && pageState == 0) {
					// One-shot listener: it unregisters itself on the first layout pass, so the
					// mediator gets the view once it is measured; later moves arrive through
					// onLayoutChange.
					iv.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// removeOnGlobalLayoutListener exists only from API 16; older
									// versions use the earlier spelling of the same call.
									if (Build.VERSION.SDK_INT >= 16) {
										mainView.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									} else {
										mainView.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}
									mapMediator
											.onLocationViewInflateFinished(mainView);
								}
							});
					// Layout-change tracking is added on attach and removed on detach, under the
					// same condition as here.
					mainView.addOnAttachStateChangeListener(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves this controller onto a new ImageView and restores visibility, icon and background from
	 * the fields; the layout listeners of initAfterSetMainView are not registered here.
	 */
	public void reinitMainView(ImageView mainView) {
		try {
			this.mainView = mainView;
			this.mainView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			mainView.setImageResource(resId);
			MapCtrl mapCtrl = mapMediator.getMapCtrl();
			if (mapCtrl != null) {
				LocationMode locationMode = mapCtrl.getMyLocationMode();
				onMyLocationModeChanged(locationMode);
				mainView.setOnClickListener(this);

				// The background depends on the dark flag stored by the last onLightChanged.
				onLightChanged(isDark);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void onMapLoaded() {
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

	public void setIconHide() {
		if (mainView != null) {
			mainView.setVisibility(View.GONE);
			isVisible = false;
		}
	}

	public void setIconShow() {
		LogUtils.d("setIconShow");
		// isShown is also false when an ancestor is hidden, so the view and flag are touched only
		// when it is not on screen.
		if (mainView != null && !mainView.isShown()) {
			mainView.setVisibility(View.VISIBLE);
			isVisible = true;
		}
	}

	public void onMapClick() {
		setIconShow();
	}

	/**
	 * Sets the map's favourite scale. The zoom is truncated to an int, and a level below 12 is
	 * replaced by 15: zoom 11.8 gives level 11 and scale 15, while 12.4 is kept as 12.4.
	 */
	private void resetZoomLevel() {
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		if (mapCtrl == null) {
			return;
		}
		float cacheZoomLevel = mapCtrl.getCameraPosition().zoom;
		int curLevel = (int) (cacheZoomLevel);
		if (curLevel < 12) {
			if (mapMediator != null) {
				mapMediator.getMapCtrl().setFavoriteScaleLevel(15f);
			}
		} else {
			mapMediator.getMapCtrl().setFavoriteScaleLevel(cacheZoomLevel);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.location) {
			if (mapMediator != null) {
				mapMediator.onLocationClick(getLocationMode());
				// When the car marker was last hidden there is no position to follow. A fresh
				// location is requested instead of a mode change, or a toast is shown if there is
				// no network.
				if (mapMediator.getMapViewController().getMapViewConfiguration().lastMyCarMarkerStyle == MyCarMarkerStyle.DISAPPEAR) {
					if (NetworkUtils.isNetworkConnected(mainView.getContext())) {
						mapMediator.requestLocation();
					} else {
						ToastUtils.show(view.getContext(), R.string.location_fail_hint);
					}
				} else {
					resetZoomLevel();
					// Navigation switches instantly; elsewhere the mode change animates over 800
					// ms.
					int animationTime = isNavigate() ? 0 : 800;
					toNextMyLocatonMode(animationTime);
				}
				if (isNavigate) {
					mapMediator.sendHideIconOrder();
				}
			}
			if (NavigationActivity.dotUtils != null) {
				NavigationActivity.dotUtils.onLocationClick(tag);
			}
		}
	}

	/**
	 * Cycles the mode and returns it, or null without a MapCtrl. From NORMAL the last mode is
	 * restored, and NORMAL becomes FOLLOWING. Outside navigation, a previous FOLLOWING or COMPASS
	 * becomes COMPASS on a 3D map and FOLLOWING otherwise; in navigation it is kept. FOLLOWING
	 * goes to COMPASS, and COMPASS to FOLLOWING. Example: NORMAL with last mode COMPASS, not
	 * navigating, on a 2D map, gives FOLLOWING.
	 */
	public LocationMode toNextMyLocatonMode(int animationTime) {
		LocationMode locationMode = null;
		MapCtrl mapCtrl = mapMediator.getMapCtrl();
		if (mapCtrl != null) {
			locationMode = mapCtrl.getMyLocationMode();
			if (locationMode == LocationMode.NORMAL) {
				locationMode = mapCtrl.getLastMyLocationMode();
				if (isNavigate) {
					if (locationMode == LocationMode.NORMAL) {
						locationMode = LocationMode.FOLLOWING;
					}
				} else {
					if (locationMode == LocationMode.NORMAL) {
						locationMode = LocationMode.FOLLOWING;
					} else {
						if (mapMediator.getMapViewController().is3D()) {
							locationMode = LocationMode.COMPASS;
						} else {
							locationMode = LocationMode.FOLLOWING;
						}
					}
				}
				// Leaving NORMAL turns compass-direction follow off; the other two branches turn
				// it on.
				mapCtrl.setMapFollowCompassDirection(false);
			} else if (locationMode == LocationMode.FOLLOWING) {
				locationMode = LocationMode.COMPASS;
				mapCtrl.setMapFollowCompassDirection(true);
			} else if (locationMode == LocationMode.COMPASS) {
				locationMode = LocationMode.FOLLOWING;
				mapCtrl.setMapFollowCompassDirection(true);
			}

			// A mode outside the three checked ones is passed back unchanged.
			mapCtrl.setMyLocationMode(locationMode, animationTime);
		}

		return locationMode;
	}

	@Override
	public void onMyLocationModeChanged(LocationMode mode) {
		if (mainView != null) {
			LogUtils.d("onMyLocationModeChanged:mode:" + mode);
			MapCtrl mpCtrl = mapMediator.getMapCtrl();
			
			if (mode == LocationMode.FOLLOWING) {
				onFollowingCameraOffset(mpCtrl);
			} else if (mode == LocationMode.COMPASS) {
				onCompassCameraOffset(mpCtrl);
			}
			
			int drawable = getLocationModeIcon(mode);
			// Kept so reinitMainView can put the same icon on a replacement view.
			resId = drawable;
			
			mainView.setImageResource(drawable);
			
			LocationMode lastMode = mpCtrl.getLastMyLocationMode();
			// Entering FOLLOWING or COMPASS from a different mode tells the mediator the map is
			// back on the user's location.
			if (mode != LocationMode.NORMAL && lastMode != mode) {
				onBackMyLocation();
			}
		}
	}

	/**
	 * In navigation, with a handler set and navigation not exited, the handler sets the offset
	 * from whether a ShiJing image exists. Otherwise the location is centred at 0.5, 0.5.
	 */
	private void onCompassCameraOffset(MapCtrl mpCtrl) {
		if (isNavigate) {
			if (shiJingDisplayHandler != null && !isNaviExit) {
				shiJingDisplayHandler.adjustCameraOffset(null,
						mapMediator.isShiJingImageExist(), mapMediator
								.getMapViewController().getMapView(),
						mapMediator.getMapCtrl());
			} else {
				mpCtrl.setCameraOffset(0.5f, 0.5f, 0);
			}
		} else {
			mpCtrl.setCameraOffset(0.5f, 0.5f, 0);
		}
	}

	/**
	 * Same rule as onCompassCameraOffset.
	 */
	private void onFollowingCameraOffset(MapCtrl mpCtrl) {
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
	 * Returns 0 for null or for any mode other than the three handled.
	 */
	private int getLocationModeIcon(LocationMode mode) {
		int drawable=0;
		if (mode == LocationMode.FOLLOWING) {
			drawable = R.drawable.mapnorth;
		} else if (mode == LocationMode.COMPASS) {
			drawable = R.drawable.carup;
		} else if(mode == LocationMode.NORMAL){
			drawable = R.drawable.location_light;
		}
		return drawable;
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

	public void onLightChanged(final boolean isDark) {
		this.isDark = isDark;
		if (mainView != null) {
			// Posted, so the background change runs from the view's message queue rather than
			// inline.
			mainView.post(new Runnable() {
				
				@Override
				public void run() {
					if (isDark) {
						mainView.setBackgroundDrawable((mainView.getResources().getDrawable(R.drawable.control_bg_night)));
					}else {
						mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.location_control_bg));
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
		// Only a move of the left or top edge is reported; a change in size alone is ignored.
		if (v != null && (left != oldLeft || top != oldTop)) {
			mapMediator.onLocationViewInflateFinished(mainView);
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// Same condition as in initAfterSetMainView, so the listener is added only where tracking
		// applies.
		if (!isNavigate && pageState == 0) {
			mainView.addOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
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

/*
 * Binds the navigation bottom bar inside a LinearLayout and keeps state flags for it.
 * initAfterSetMainView and reinit do the same lookups, but only on a layout taken from the current
 * travel mode. The right-hand button is looked up, shown and wired only when that mode maps to the
 * driving option id. A click on it only sends an analytics event. The other setters and getters
 * store dark, 3D, middle-button and icon-visibility state without touching any view.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;

/**
 * 上下操作栏的管理类
 */
public class TrafficQuickOnlineBottomBarController extends
		ViewController<LinearLayout> implements View.OnClickListener {

	public View bottomBar;
	public View bottom_bar_middle_container;
	public View rightview;
	protected View divider3;
	private boolean isMoni;
	private String descMiddle;
	protected int middleStateButton;
	protected boolean isDark;
	private boolean isNavigate3D;
	protected boolean visible;
	/**
	 * Stays -1 until a layout is bound, then holds the UI id that MapUtil.getRouteUIID returns for
	 * the travel mode.
	 */
	private int currentRouteType = -1;
	protected MapManager mapManager;
	/**
	 * Reports the stored icon flag only; onMapClick and setIconShow set it to true, and
	 * setIconHide sets it to false.
	 */
	public boolean getIconVisible() {
		return visible;
	}

	public void setIconVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	protected void initAfterSetMainView(LinearLayout view) {
		bottomBar = view.findViewById(R.id.bottombar);
		int traModeID = mapMediator.getNaviData().travelMode;
		currentRouteType = MapUtil.getRouteUIID(traModeID);
		if(currentRouteType == R.id.rb_jiache){
			rightview = view.findViewById(R.id.tv_bottom_bar_right);
			rightview.setVisibility(View.VISIBLE);
			rightview.setOnClickListener(this);
        }
		bottom_bar_middle_container = view
				.findViewById(R.id.bottom_bar_middle_container);
		bottom_bar_middle_container.setOnClickListener(this);
		divider3 = view.findViewById(R.id.bottombardivider3);
	}
	
	/**
	 * Swaps in a new layout and repeats the lookups; it reads mapMediator, so it must run before
	 * releaseRefs clears it.
	 */
	public void reinit(LinearLayout view) {
		mainView = view;
		bottomBar = view.findViewById(R.id.bottombar);
		int traModeID = mapMediator.getNaviData().travelMode;
		currentRouteType = MapUtil.getRouteUIID(traModeID);
		if(currentRouteType == R.id.rb_jiache){
			rightview = view.findViewById(R.id.tv_bottom_bar_right);
			rightview.setVisibility(View.VISIBLE);
			rightview.setOnClickListener(this);
        }
		bottom_bar_middle_container = view
				.findViewById(R.id.bottom_bar_middle_container);
		bottom_bar_middle_container.setOnClickListener(this);
		divider3 = view.findViewById(R.id.bottombardivider3);
	}
	
	@Override
	public void onClick(View v) {
		// Only the right-hand button reacts, and an exception from the analytics call is printed
		// instead of propagating.
		if (v.getId() == R.id.tv_bottom_bar_right) {
			try {
				QHStatAgent.onEvent(mainView.getContext(), "cl_discov_nav");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	public void setMoni(boolean isMoni) {
		this.isMoni = isMoni;
	}

	/**
	 * Drops the view and mediator references; reinit and initAfterSetMainView both read
	 * mapMediator afterwards.
	 */
	@Override
	public void releaseRefs() {
		mainView = null;
		mapMediator = null;
	}

	public String getDescMiddle() {
		return descMiddle;
	}

	public void setDescMiddle(String descMiddle) {
		this.descMiddle = descMiddle;
	}

	public int getStateButton() {
		return middleStateButton;
	}

	public void setStateButton(int stateButton) {
		this.middleStateButton = stateButton;
	}

	public boolean isDark() {
		return isDark;
	}

	public void setDark(boolean isDark) {
		this.isDark = isDark;
	}

	public void setIconHide() {
		visible = false;
	}

	public void setIconShow() {
		visible = true;
	}

	public void onMapClick() {
		setIconShow();
	}


	public boolean isNavigate3D() {
		return isNavigate3D;
	}

	public void setNavigate3D(boolean isNavigate3D) {
		this.isNavigate3D = isNavigate3D;
	}
}

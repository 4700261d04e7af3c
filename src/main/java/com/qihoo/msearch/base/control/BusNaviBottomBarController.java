/*
 * Drives the bottom bar shown during bus navigation. The bar's views are bound from a layout by
 * initAfterSetMainView or reinit, and the bar stays hidden until refreshBottomBarInfo gets a guide
 * update, which shows the total and remaining station counts. Every click goes through one
 * debounced onClick. It sends the close button to the BusNaviFragment found by tag, the cancel
 * button to that fragment's bottom bar, and the left part to the map mediator's exit prompt. Each
 * branch also clears, resets or schedules a message on the shared cancel handler.
 */
package com.qihoo.msearch.base.control;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.fragment.BusNaviFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHTransitGuideInfo;

public class BusNaviBottomBarController extends ViewController<LinearLayout>
		implements View.OnClickListener {

	/**
	 * visible is only read and written through its getter and setter; isDark keeps the last flag
	 * passed to onLightChange and is passed to onLightChange again each time views are bound.
	 */
	protected boolean visible,isDark;

	public boolean getIconVisible() {
		return visible;
	}

	public void setIconVisible(boolean visible) {
		this.visible = visible;
	}

	private int mLastDist = -1;

	protected long lastMiddlePartClickTime;
	private long lastPlayTextTime;
	public View ll_bus_bottombar;
	public TextView tv_bus_bottom_bar_left;
	private boolean isSoundOn, isNavigate3D;
	private int speakRole;
	private View ll_all_exchange,ll_all_left_exchange,ll_left_exchange;
	public TextView tv_all_exchange_num;
	public TextView tv_all_left_exchange_num;
	public TextView tv_left_changer_num;
	public TextView bus_navi_close;
	public TextView bus_close_dialog;
	protected View divider2;
	protected View divider_close;
	/**
	 * Leaves the bar hidden until refreshBottomBarInfo runs. The two close buttons are optional in
	 * the layout, so listeners are attached only when they exist.
	 */
	@Override
	protected void initAfterSetMainView(LinearLayout view) {
		ll_bus_bottombar = view.findViewById(R.id.ll_bus_bottombar);
		ll_bus_bottombar.setVisibility(View.GONE);
		View ll_bus_bottom_bar_left = view
				.findViewById(R.id.ll_bus_bottom_bar_left);
		ll_bus_bottom_bar_left.setOnClickListener(this);
		tv_bus_bottom_bar_left=(TextView)view.findViewById(R.id.tv_bus_bottom_bar_left);
		ll_all_exchange = view.findViewById(R.id.ll_all_exchange);
		ll_all_left_exchange=view.findViewById(R.id.ll_all_left_exchange);
		ll_left_exchange=view.findViewById(R.id.ll_left_exchange);
		tv_all_exchange_num = (TextView) view
				.findViewById(R.id.tv_all_exchange_num);
		tv_all_left_exchange_num=(TextView)view.findViewById(R.id.tv_all_left_exchange_num);
		tv_left_changer_num=(TextView)view.findViewById(R.id.tv_left_changer_num);
		divider2=view.findViewById(R.id.bottombardivider2);
		divider_close=view.findViewById(R.id.divider_close);
		bus_navi_close = (TextView) view.findViewById(R.id.bus_navi_close);
		bus_close_dialog = (TextView) view.findViewById(R.id.bus_close_dialog);
		if(bus_close_dialog != null){
			bus_close_dialog.setText("取消");
			bus_close_dialog.setOnClickListener(this);
		}
		if(bus_navi_close != null){
			bus_navi_close.setOnClickListener(this);
		}
		// -1 keeps the first click from being swallowed by the debounce in onClick.
		lastMiddlePartClickTime = -1;
		onLightChange(isDark);
		
		// The handler is created lazily and emptied, so binding drops any countdown message queued
		// earlier.
		if (cancelTimmerController == null) {
			cancelTimmerController = new CancelTimmerController();
		}
		cancelTimmerController.removeCallbacksAndMessages(null);
	}
	private boolean isFirstEnter=true;
	/**
	 * CANCEL_TIMER is the message code initCancelTimmer posts, delivered DELAY_CANCEL_TIME
	 * milliseconds (one second) later.
	 */
	private final int CANCEL_TIMER = 3;
	private final int DELAY_CANCEL_TIME = 1000;
	private CancelTimmerController cancelTimmerController;
	/**
	 * The total station count is written only on the first call for this controller, and reinit
	 * does not reset isFirstEnter; the remaining count is rewritten on every call. Example:
	 * stationsToDestination 1 with distToAction 50 shows "0 站", while distToAction 120 shows "1站".
	 * segmentType 0 hides the transfer block but still fills its text, 1 only hides it, and other
	 * types leave it untouched.
	 */
	public void refreshBottomBarInfo(QHTransitGuideInfo guideInfo) {
		ll_bus_bottombar.setVisibility(View.VISIBLE);
		ll_all_exchange.setVisibility(View.VISIBLE);
		ll_all_left_exchange.setVisibility(View.VISIBLE);
		
		
		if(isFirstEnter){
			tv_all_exchange_num.setText(guideInfo.stationsToDestination+"站");
			isFirstEnter=false;
		}
		tv_all_left_exchange_num.setText(guideInfo.stationsToDestination+"站");
		if(guideInfo!=null && guideInfo.stationsToDestination==1 && guideInfo.distToAction<=80){
			tv_all_left_exchange_num.setText("0"+" 站");
		}
		if(guideInfo.segmentType == 0  ){
			ll_left_exchange.setVisibility(View.GONE);
			tv_left_changer_num.setText(guideInfo.stationsToAction+"站");
	    }else if( guideInfo.segmentType == 1 ){
	    	ll_left_exchange.setVisibility(View.GONE);
	    }
	}


	/**
	 * Rebinds every view to a new layout the same way initAfterSetMainView does, including the
	 * close buttons bus_navi_close and bus_close_dialog that onClick dispatches on.
	 */
	public void reinit(LinearLayout view) {
		this.mainView = view;
		ll_bus_bottombar = mainView.findViewById(R.id.ll_bus_bottombar);
		ll_bus_bottombar.setVisibility(View.GONE);
		View ll_bus_bottom_bar_left = mainView
				.findViewById(R.id.ll_bus_bottom_bar_left);
		ll_bus_bottom_bar_left.setOnClickListener(this);
		ll_all_exchange = mainView.findViewById(R.id.ll_all_exchange);
		ll_all_left_exchange=mainView.findViewById(R.id.ll_all_left_exchange);
		ll_left_exchange=mainView.findViewById(R.id.ll_left_exchange);
		tv_all_exchange_num = (TextView) mainView
				.findViewById(R.id.tv_all_exchange_num);
		tv_all_left_exchange_num=(TextView)mainView.findViewById(R.id.tv_all_left_exchange_num);
		tv_left_changer_num=(TextView)mainView.findViewById(R.id.tv_left_changer_num);
		divider2=view.findViewById(R.id.bottombardivider2);
		divider_close=view.findViewById(R.id.divider_close);
		bus_navi_close = (TextView) view.findViewById(R.id.bus_navi_close);
		bus_close_dialog = (TextView) view.findViewById(R.id.bus_close_dialog);
		if(bus_close_dialog != null){
			bus_close_dialog.setText("取消");
			bus_close_dialog.setOnClickListener(this);
		}
		if(bus_navi_close != null){
			bus_navi_close.setOnClickListener(this);
		}
		lastMiddlePartClickTime = -1;
		onLightChange(isDark);
		if (cancelTimmerController == null) {
			cancelTimmerController = new CancelTimmerController();
		}
		cancelTimmerController.removeCallbacksAndMessages(null);
	}
	public TextView getNaviClose() {
		return bus_navi_close;
	}
	/**
	 * Needs mainView's context to be a FragmentActivity; if no fragment carries the tag
	 * "BusNaviFragment", nothing happens.
	 */
	private void onCloseClick() {
		FragmentActivity fragmentActivity = (FragmentActivity) this.mainView
				.getContext();
		BusNaviFragment busNavi = (BusNaviFragment) fragmentActivity
				.getSupportFragmentManager().findFragmentByTag(
						"BusNaviFragment");
		if (busNavi != null) {
			busNavi.handleNaviExit();
		}
	}
	
	/**
	 * Same fragment lookup as onCloseClick, but it does nothing once releaseRefs has cleared
	 * mainView.
	 */
	public void setNaviBottom(){	
			if(mainView != null){
				FragmentActivity fragmentActivity = (FragmentActivity) mainView.getContext();
		        BusNaviFragment busNavi = (BusNaviFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("BusNaviFragment");
		        if(busNavi!=null)busNavi.setNaviBottom();
			}
	}
	/**
	 * Any exception, including one from a mediator cleared by releaseRefs, is printed and
	 * swallowed, so onClick still schedules the cancel timer afterwards.
	 */
	protected void onLeftBtnClick() {

	try {
		mapMediator.showBusNaviExit("");
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	@Override
	public void onClick(View v) {
		// Only accepted clicks move the stored time. Example: with clicks at 1000 ms and 1150 ms,
		// the second is dropped, and a third at 1250 ms passes because 1250 - 1000 >= 200.
		long currentClickTime = SystemClock.elapsedRealtime();
		// ignore clicks arriving within 200 ms of the previous one
		if (currentClickTime - lastMiddlePartClickTime >= 200) {
			lastMiddlePartClickTime = currentClickTime;
			int id = v.getId();
			// Close discards the handler entirely, the dialog's cancel clears it and restores the
			// label, and the left part schedules a fresh countdown.
			if (id == R.id.bus_navi_close) {
				onCloseClick();
				removeCancelTimmer();
			} else if (id == R.id.bus_close_dialog) {
				setNaviBottom();
				resetCancelTimmer();
			} else if (id == R.id.ll_bus_bottom_bar_left) {
				onLeftBtnClick();
				initCancelTimmer();
			}
		}
	}

	protected MapManager mapManager;

	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	@Override
	public void releaseRefs() {
		mainView = null;
		mapMediator = null;
	}

	public boolean isSoundOn() {
		return isSoundOn;
	}

	public void setSoundOn(boolean isSoundOn) {
		this.isSoundOn = isSoundOn;
	}



	public void onLightChange(boolean isDark) {
		setDark(isDark);
	    
	}
	
	public boolean isDark() {
		return isDark;
	}

	public void setDark(boolean isDark) {
		this.isDark = isDark;

	}
	private View divider1;

	public View getDivider1() {
		return divider1;
	}

	public void setDivider1(View divider1) {
		this.divider1 = divider1;
	}

	/**
	 * Unlike resetCancelTimmer, this also discards the handler, so later resets do nothing until
	 * initCancelTimmer or a rebind creates a new one.
	 */
	public void removeCancelTimmer() {
		if (cancelTimmerController != null) {
			cancelTimmerController.removeCallbacksAndMessages(null);
			cancelTimmerController = null;
		}
	}

	/**
	 * Works only while a handler exists; the label and counter return to "取消" and 5 only if the
	 * layout has bus_close_dialog.
	 */
	public void resetCancelTimmer() {
		if (cancelTimmerController != null) {
			cancelTimmerController.removeCallbacksAndMessages(null);
			if (bus_close_dialog != null) {
				bus_close_dialog.setText(String.format("取消"));
				counter = 5;

			}
		}
	}

	private int counter = 5;

	private class CancelTimmerController extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}

	}
	/**
	 * Removes any earlier CANCEL_TIMER before posting, so repeated left clicks keep one pending
	 * message, due one second after the latest click.
	 */
	public void initCancelTimmer() {
		if (cancelTimmerController == null) {
			cancelTimmerController = new CancelTimmerController();
		}
		cancelTimmerController.removeMessages(CANCEL_TIMER);
		Message msg = cancelTimmerController.obtainMessage(CANCEL_TIMER);
		cancelTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);
		counter = 5;
	}
}

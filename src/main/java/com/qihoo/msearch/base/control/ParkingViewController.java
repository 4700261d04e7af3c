/*
 * Controls the parking-location icon on the map. A tap passes the mediator's current parking item
 * to the registered callback. setIconVisible shows the icon only while the mediator's parking flag
 * is set, a parking item exists, and the cb_parking_position setting (true by default) is on.
 */
package com.qihoo.msearch.base.control;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

public class ParkingViewController extends ViewController<ImageView> implements View.OnClickListener {
	private OnCallback callback;
	private String tag;
	
	@Override
	protected void initAfterSetMainView(ImageView mainView) {
		mainView.setOnClickListener(this);
	}
	
	public void setClickListener(OnCallback callback) {
		this.callback = callback;
	}
	
	public void reinitAfterSetMainView(ImageView mainView) {
		this.mainView = mainView;
		mainView.setOnClickListener(this);
		// Below KitKat, the icon gets explicit square layout params sized from
		// traffic_control_side, plus a 67 dp top margin. Newer versions keep the layout's own
		// params.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) this.mainView.getContext().getResources().getDimension(R.dimen.traffic_control_side),
						(int) this.mainView.getContext().getResources().getDimension(R.dimen.traffic_control_side));
				params.topMargin = DisplayUtils.dp2px(67);
				this.mainView.setLayoutParams(params);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.parking_location) {
			FavoritesItem parkingItem = mapMediator.parkingItem;
			// The tap is ignored when there is no parking item or no callback.
			if(parkingItem != null && callback != null) {
				callback.onClick(parkingItem);
			}
		}
	}
	
	public String isTag() {
		return tag;
	}	
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setIconHide() {
		if(mainView != null) {
			mainView.setVisibility(View.GONE);
		}
	}
	
	public void setIconShow() {
		// VISIBLE is set only when the view is not already shown. isShown is also false while an
		// ancestor is hidden.
		if(mainView != null &&!mainView.isShown()) {
			mainView.setVisibility(View.VISIBLE);
		}
	}
	
	public interface OnCallback {
		void onClick(FavoritesItem favItem);
	}
	
	public void setIconVisible() {
	    boolean showParkingLocaton = SettingManager.getInstance().getBoolean("cb_parking_position", true);
		if(mapMediator.parkingFlag && mapMediator.parkingItem != null && showParkingLocaton) {
			setIconShow();
		} else {
			setIconHide();
		}
	}
}

/*
 * Sets the simulated-navigation speed from the landscape bottom bar's right button and labels the
 * button with that speed. initRightBtn first pushes the mediator's stored speed to the map view
 * controller. Each click asks the mediator for the next speed, and fast double clicks are ignored.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.Utils;

public class LandMoniBottomViewController extends LandcapeBottomBarController {
	private TextView button;
	@Override
	protected void onRightBtnClick() {
		if (!Utils.isFastDoubleClick()){
			int moniSpeed = mapMediator.nextMoniSpeed();
			setButton(moniSpeed);
		}
	}
	@Override
	protected void initRightBtn(View rightview) {
		LogUtils.d("fragment initRightBtn 1 ");
		button = (TextView)rightview;
		int moniSpeed = mapMediator.getMoniSpeed();
		mapMediator.getMapViewController().setMoniSpeed(moniSpeed);
		setButton(moniSpeed);
		
	}
	
	/**
	 * Speeds 40, 120, 300 and 800 map to 低速, 中速, 高速 and 极速; any other value keeps the previous
	 * label. Every call records an analytics event.
	 */
	private void setButton(int moniSpeed){
		LogUtils.d("fragment moniSpeed 2 " + moniSpeed);
		if (moniSpeed == 40) {
			button.setText("低速");
		} else if (moniSpeed == 120) {
			button.setText("中速");
		} else if (moniSpeed == 300) {
			button.setText("高速");
		} else if (moniSpeed == 800) {
			button.setText("极速");
		}
		DotUtils.onEvent("ts_mnav_driving_nav");
	}
}

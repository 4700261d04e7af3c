/*
 * Portrait bottom bar whose right button shows the moni speed. initRightBtn reads the speed from
 * mapMediator, passes it to the map view controller and labels the button. Each click advances to
 * nextMoniSpeed.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.Utils;

public class PortraitMoniBottomBarController extends PortraitBottomBarController
{
	@Override
	protected void onRightBtnClick()
	{

		LogUtils.d("fragment MoniBtnClick ");

		// A fast double tap is dropped, so one tap moves the speed one step.
		if (Utils.isFastDoubleClick())
		{
			return;
		}
		final int moniSpeed = mapMediator.nextMoniSpeed();
		setButton(moniSpeed);
	}

	private TextView button;

	@Override
	protected void initRightBtn(View rightview)
	{
		button = (TextView) rightview;
		final int moniSpeed = mapMediator.getMoniSpeed();
		mapMediator.getMapViewController().setMoniSpeed(moniSpeed);

		setButton(moniSpeed);

	}

	/**
	 * Only 40, 120, 300 and 800 get a label; other values leave the text unchanged. The event is
	 * logged on init and on every click.
	 */
	private void setButton(final int moniSpeed)
	{
		LogUtils.d("fragment moniSpeed =  " + moniSpeed);
		DotUtils.onEvent("ts_mnav_driving_nav");
		if (moniSpeed == 40)
			button.setText("低速");
		else if (moniSpeed == 120)
			button.setText("中速");
		else if (moniSpeed == 300)
			button.setText("高速");
		else if (moniSpeed == 800)
			button.setText("极速");
	}
}

/*
 * Shows the inherited view as a TextView and fills it with a drive result's formatted travel time;
 * results of other types fail the cast.
 */
package com.qihoo.msearch.base.detail.routine;

import android.view.View;
import android.widget.TextView;

/**
 * 获取到路线信息后显示在文本上
 */

public class OnTitleDriveRoutineResultListener extends SuccessConcernOnlyRoutineResultListener {

	@Override
	public void onRoutineResult(Object object, IRoutineRequest routineRequest) {
		TextView titleRoutineInfo = (TextView)view;
		titleRoutineInfo.setVisibility(View.VISIBLE);
		DriveRoutineInfo routineInfo = (DriveRoutineInfo) object;
		titleRoutineInfo.setText(routineInfo.getFormatTime());
	}

}

/*
 * Fills the drive entry of a detail module with a DriveRoutineInfo's formatted time and distance,
 * then shows the inherited view and its grandparent. Any other result type fails the cast.
 */
package com.qihoo.msearch.base.detail.routine;

import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class OnDriveModuleListener extends SuccessConcernOnlyRoutineResultListener{

	@Override
	public void onRoutineResult(Object object, IRoutineRequest routineRequest) {
		DriveRoutineInfo driveRoutineInfo = (DriveRoutineInfo) object;
		TextView tv = (TextView)view.findViewById(R.id.detail_module_drive_time);
		tv.setText(driveRoutineInfo.getFormatTime());
		tv = (TextView)view.findViewById(R.id.detail_module_drive_dist);
		tv.setText(driveRoutineInfo.getFormatDist());
		view.setVisibility(View.VISIBLE);
		View grandparent = (View)view.getParent().getParent();
		grandparent.setVisibility(View.VISIBLE);
	}

}

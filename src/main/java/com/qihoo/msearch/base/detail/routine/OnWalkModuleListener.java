/*
 * Puts "步行" plus a walk result's formatted time into the inherited TextView. It shows only the
 * view's grandparent, not the view itself.
 */
package com.qihoo.msearch.base.detail.routine;

import android.view.View;
import android.widget.TextView;

public class OnWalkModuleListener extends SuccessConcernOnlyRoutineResultListener{

	@Override
	public void onRoutineResult(Object object, IRoutineRequest routineRequest) {
		WalkRoutineInfo walkRoutineInfo = (WalkRoutineInfo) object;
		TextView suggest_poi_top_walk = (TextView)view;
		View grandpa = (View)suggest_poi_top_walk.getParent().getParent();
		grandpa.setVisibility(View.VISIBLE);
		String display = String.format("步行%s",walkRoutineInfo.getFormatTime());
		suggest_poi_top_walk.setText(display);
	}

}

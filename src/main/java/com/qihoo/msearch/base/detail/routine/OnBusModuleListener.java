package com.qihoo.msearch.base.detail.routine;

import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

/**
 * Fills the bus entry of a detail module from a BusRoutineInfo result and shows it, using the view
 * this listener inherits.
 */
public class OnBusModuleListener extends SuccessConcernOnlyRoutineResultListener{

	@Override
	public void onRoutineResult(Object object, IRoutineRequest routineRequest) {
		BusRoutineInfo busRoutineInfo = (BusRoutineInfo) object;
		TextView bus_time = (TextView) getView().findViewById(R.id.detail_module_bus_time);
		bus_time.setText(busRoutineInfo.getFormatTime());
		TextView bus_stops = (TextView) getView().findViewById(R.id.detail_module_bus_stops);
		StringBuilder descStringBuilder = new StringBuilder();
		// The line lists stops, then the fare, joined by two spaces, and skips a zero stop count
		// and a zero or NaN fare. Example: 5 stops and fare 2 show "5站  2.0元"; neither shows
		// "详情>>".
		if(busRoutineInfo.getBusstops() != 0){
			descStringBuilder.append(busRoutineInfo.getFormatStops());
		}
		if(busRoutineInfo.getPrice() != 0.0f && (Float.isNaN(busRoutineInfo.getPrice()) != true)){
			if(descStringBuilder.length() != 0){
				descStringBuilder.append("  ");
			}
			descStringBuilder.append(busRoutineInfo.getFormatPrice());
		}
		if(descStringBuilder.length() == 0){
			descStringBuilder.append("详情>>");
		}
		bus_stops.setText(descStringBuilder.toString());
		view.setVisibility(View.VISIBLE);
		// The view's grandparent is shown as well, so the view must sit at least two levels deep
		// in the layout.
		View grandparent = (View)view.getParent().getParent();
		grandparent.setVisibility(View.VISIBLE);
	}
	
}

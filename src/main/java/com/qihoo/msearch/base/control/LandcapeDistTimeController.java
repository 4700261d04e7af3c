/*
 * Renders remaining distance, remaining time and arrival time in the landscape bottom bar, colored
 * for day or night. Each update is posted to the main view's UI thread. Inside that runnable, the
 * inherited last-time, last-distance and calculating fields are updated before any view is
 * touched.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;

public class LandcapeDistTimeController extends DistTimeController {

	@Override
	public void displayTimeAndDistance(final int time, final int distance) {
		// Negative values, or an unbound main view, are dropped without changing the stored
		// values.
		if (time < 0 || distance <0 || this.mainView == null) return;
		this.mainView.post(new Runnable() {
			
			@Override
			public void run() {
				oldTime = time;
				oldDistance = distance;
				calculating = false;
				String strDist = MapUtil.getDistInstr3(distance);
				String strTime = MapUtil.getTimeInstr(time);
				LogUtils.d("displayTimeAndDist(-" + time + "," + distance
						+ ")-");
				try{
					// The bar text comes from the bottom_bar_middle format string, distance first
					// and time second, wrapped in a white span over its whole length.
					String dist_time = mainView.getContext().getResources().getString(R.string.bottom_bar_middle, strDist, strTime);
					ForegroundColorSpan color = new ForegroundColorSpan(Color.WHITE);
					SpannableString xData = new SpannableString(dist_time);
				    xData.setSpan(color,0,dist_time.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
					autoResizeTextView.setText(xData);
					tv_arrival_time.setText(MapUtil.getCarNaviArrivalTime(time));
					if (isDark()){
						autoResizeTextView.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
						tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
					}else{
						autoResizeTextView.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
						tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
					}
					autoResizeTextView.setVisibility(View.VISIBLE);
		
					// Night mode also recolors the right button, while day mode leaves it
					// unchanged. If any exception occurs, it is printed and the remaining steps of
					// this update are skipped.
					if (isDark()) {
						tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
						tv_bottom_bar_left.setBackgroundColor(mainView.getContext().getResources().getColor(R.color.bg_color_land_guide));
						bottombar.setBackgroundColor(mainView.getContext().getResources().getColor(R.color.bg_color_land_guide));
						tv_bottom_bar_right.setBackgroundColor(mainView.getContext().getResources().getColor(R.color.bg_color_land_guide));
						tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
						bottombar.setVisibility(View.VISIBLE);
					} else {
						tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
						bottombar.setBackgroundColor(mainView.getContext().getResources().getColor(R.color.bg_color_land_guide));
						tv_bottom_bar_left.setBackgroundColor(mainView.getContext().getResources().getColor(R.color.bg_color_land_guide));
						bottombar.setVisibility(View.VISIBLE);
						
					} 
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Does nothing on a light change; colors follow isDark() at the next displayTimeAndDistance
	 * call.
	 */
	@Override
	public void onLightChangedInternal(boolean isDark) {
	}
}

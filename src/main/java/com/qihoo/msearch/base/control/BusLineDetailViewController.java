/*
 * Builds a vertical list of a bus line's stations inside the scroll view, each row a small icon
 * plus a clickable station name. Tapping a row opens the line on the map at that station.
 * setBusLine replaces any earlier list. It marks only the first station whose name appears in one
 * of the first three place entries of the fragment tagged "RoutineFragment", giving that station a
 * coloured suffix and a different icon. Each click gets the line from the view's tag and the
 * station index from the view's id.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.NavigateDetailLayout;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.BusStation;
import com.norbelix.mobile.lbs.search.SearchResult.Busline;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.util.List;

public class BusLineDetailViewController extends
		ViewController<ScrollView> implements OnClickListener {
	
    /**
     * The list currently shown, kept so the next setBusLine can remove it before adding a new one.
     */
    NavigateDetailLayout navigateDetailLayout = null;

	@Override
	protected void initAfterSetMainView(ScrollView mainView) {
	}
	
	/**
	 * Returns null when no fragment with this tag is added. The cast assumes any fragment under
	 * this tag is a RoutineFragment.
	 */
	private RoutineFragment getRoutineFragment() {
		RoutineFragment fragment = (RoutineFragment) mapMediator
				.getHostActivity().getSupportFragmentManager()
				.findFragmentByTag("RoutineFragment");
		return fragment;
	}

	@SuppressLint("NewApi")
	public void setBusLine(Busline busline) {
		
		// Removing the old list first stops repeated calls from stacking several lists in the
		// scroll view.
		if(this.navigateDetailLayout != null){
			this.mainView.removeView(this.navigateDetailLayout);
		}
		this.navigateDetailLayout  = new NavigateDetailLayout(mainView.getContext());
		SearchResultList<PoiInfo> poiInfoList = null;
		if(getRoutineFragment() != null){
			poiInfoList = getRoutineFragment().getPoiInfoList();
		}
		List<BusStation> buslineStation = busline.buslineStation;
		boolean isHasFlag = false;
		for (int i = 0; i < buslineStation.size(); i++) {
			BusStation busStation = buslineStation.get(i);
			TextView shortInfo = new TextView(mainView.getContext());
			// The id is the index plus one, so the first station gets id 1. onClick subtracts one
			// to get the index back.
			shortInfo.setId(i + 1);
			int text_mian_color = 0xFF333333;
			int route_details_add_color = 0xFF999999;
			shortInfo.setTextColor(text_mian_color);
			shortInfo.setGravity(Gravity.CENTER_VERTICAL);
			shortInfo.setOnClickListener(this);
			shortInfo.setText(busStation.name);
			// The whole line travels in the tag so the click handler can pass it to the map
			// without keeping extra state.
			shortInfo.setTag(busline);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
			shortInfo.setLayoutParams(layoutParams);
			
			TextView shortInfoCircle = new TextView(mainView.getContext());
			shortInfoCircle.setText("");
				shortInfoCircle.setBackground(this.mainView.getContext().getResources().getDrawable(R.drawable.ic_bus_tujing));
				shortInfoCircle.setTextColor(route_details_add_color);
			shortInfoCircle.setGravity(Gravity.CENTER);
			// A station number longer than one character gets 10 dip text instead of 12.
			shortInfoCircle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, busStation.station_no.length() > 1 ? 10 : 12);
			// Only entries 0 to 2 are compared, by substring. isHasFlag lets only the first
			// matching station get the marker. If stations A and B both match, only A is
			// decorated, and later matches just set the flag again.
			if(poiInfoList != null){
				if (poiInfoList.get(0) != null && poiInfoList.get(0).name.contains(busStation.name)) {
					if(!isHasFlag){
						String str = busStation.name+"(离我最近)";
						setTVColor(str,"(",")",this.mainView.getContext().getResources().getColor(R.color.default_map_color),shortInfo);
						shortInfoCircle.setText("");
						shortInfoCircle.setBackground(this.mainView.getContext().getResources().getDrawable(R.drawable.near_me));
					}
					isHasFlag = true;
				} else if (poiInfoList.get(1) != null && poiInfoList.get(1).name.contains(busStation.name)) {
					if(!isHasFlag){
						String str = busStation.name+"(离我最近)";
						setTVColor(str,"(",")",this.mainView.getContext().getResources().getColor(R.color.default_map_color),shortInfo);
						shortInfoCircle.setText("");
						shortInfoCircle.setBackground(this.mainView.getContext().getResources().getDrawable(R.drawable.near_me));
					}
					isHasFlag = true;
				} else if (poiInfoList.get(2) != null && poiInfoList.get(2).name.contains(busStation.name)) {
					if(!isHasFlag){
						String str = busStation.name+"(离我最近)";
						setTVColor(str,"(",")",this.mainView.getContext().getResources().getColor(R.color.default_map_color),shortInfo);
						shortInfoCircle.setText("");
						shortInfoCircle.setBackground(this.mainView.getContext().getResources().getDrawable(R.drawable.near_me));
					}
					isHasFlag = true;
				}
			}
			LinearLayout.LayoutParams layoutParamsS = new LinearLayout.LayoutParams(DisplayUtils.toPixel(18), DisplayUtils.toPixel(18));
			layoutParamsS.gravity = Gravity.CENTER;
			shortInfoCircle.setLayoutParams(layoutParamsS);
			
			navigateDetailLayout.addItem(shortInfoCircle,shortInfo);
			// setWillNotDraw(false) lets the layout's own onDraw run. Calling it once per station
			// has the same effect as calling it once.
			navigateDetailLayout.setWillNotDraw(false);
		}
		this.mainView.addView(navigateDetailLayout);
		// Scrolls back to the top so a newly shown line starts at its first station.
		this.mainView.scrollTo(0, 0);
	}
	
	/**
	 * Colours the text from the first ch1 through the first ch2, inclusive. For "X(ab)" the span
	 * is 1 to 5, covering "(ab)". Both markers must be present with ch1 before ch2, or setSpan
	 * rejects the range.
	 */
	private void setTVColor(String str,String ch1,String ch2,int color,TextView textView){
		final int start = str.indexOf(ch1);
		final int end = str.indexOf(ch2) + 1;
		SpannableStringBuilder spannable = new SpannableStringBuilder(str);
		spannable.setSpan(new ForegroundColorSpan(color), start,end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
	}

	@Override
	public void onClick(View v) {
		// ids below 0x7f000000 are the station views created in setBusLine
		if(v.getId() < 0x7f000000){
			Busline busline = (Busline) v.getTag();
			onBusLineDetailItemClicked(busline, v.getId()-1);
		}
	}

	/**
	 * i is the station's position in busline.buslineStation.
	 */
	private void onBusLineDetailItemClicked(Busline busline, int i) {
		mapMediator.getMapManager().go2BusLine("BusLineDetailFragment", busline, i);
	}
	
}

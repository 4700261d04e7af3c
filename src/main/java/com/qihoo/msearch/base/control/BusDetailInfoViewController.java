/*
 * Builds a step-by-step detail list for a transit route inside the ScrollView: a start row, then
 * for each segment an optional walk row, a ride row and one row per driving step, then an end row.
 * Each row pairs an icon with a text view and is added to a NavigateDetailLayout, which is
 * attached to the ScrollView last. Text views get ids counting up from 1 in display order. A click
 * turns a row's id back into a zero-based position and passes it, with the route kept by
 * setQHTransitRoute, to MapManager.go2BusFenduan, so that setter must run before any click is
 * handled.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CharacterStyleView;
import com.qihoo.msearch.view.NavigateDetailLayout;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHDrivingRoute;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHWalkRoute;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BusDetailInfoViewController extends
		ViewController<ScrollView> implements View.OnClickListener {
	

	/**
	 * Route kept by setQHTransitRoute so that onBusDetailItemClicked can hand the same object to
	 * MapManager.
	 */
	private QHTransitRoute transitRoute;
	@Override
	protected void initAfterSetMainView(ScrollView mainView) {
		
	}
	
	/**
	 * 
	 * 地图公交的详情
	 * @param route
	 */
	public void  setQHTransitRoute(QHTransitRoute route){
		// A new layout is made on each call and only added to mainView after every row has been
		// built.
		NavigateDetailLayout layout = new NavigateDetailLayout(mainView.getContext());
		
		
		transitRoute=route;
		FragmentManager fm = ((FragmentActivity)mainView.getContext()).getSupportFragmentManager();
		RoutineFragment routineFrag = (RoutineFragment) fm.findFragmentByTag("RoutineFragment");
		
		// Without the RoutineFragment there are no start or end names, so nothing is added;
		// transitRoute has still been replaced at this point.
		if (routineFrag == null) {
			return;
		}
		SearchResult.PoiInfo startPoi = routineFrag.getStartPoi();
		SearchResult.PoiInfo endPoi = routineFrag.getEndPoi();
		// Row id counter that starts at 1 and rises once per row, so the start row gets 1 and
		// onClick maps it to position 0.
		int  Id=1;
		
		
		//起点布局
		TextView  tv_start=new TextView(mainView.getContext());
		tv_start.setId(Id++);
		tv_start.setPadding(0,DisplayUtils.toPixel(15) , DisplayUtils.toPixel(10), DisplayUtils.toPixel(15));
		tv_start.setTextColor(Color.parseColor("#999999"));
		tv_start.setText(startPoi.name);
		tv_start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_start.setSingleLine();
		tv_start.setEllipsize(TextUtils.TruncateAt.END);
		tv_start.setOnClickListener(this);
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the text fills the row width and the icon
		// keeps its own size.
		LinearLayout.LayoutParams tv_start_lp=new LinearLayout.LayoutParams(-1, -2);
		tv_start.setLayoutParams(tv_start_lp);
		LinearLayout.LayoutParams tv_start_icon_lp= new LinearLayout.LayoutParams(-2,-2);
		tv_start_icon_lp.gravity=Gravity.CENTER;
		
		ImageView iv_start=new ImageView(mainView.getContext());
		iv_start.setImageResource(R.drawable.qidian);
		iv_start.setScaleType(ImageView.ScaleType.CENTER);
		iv_start.setLayoutParams(tv_start_icon_lp);
		layout.addItem(iv_start, tv_start);
		
		
		//中间segments
		List<QHTransitSegment> segmentList = route.getSegmentList();
		for(int i=0;i<segmentList.size();i++){
			QHTransitSegment transitSegment = segmentList.get(i);
			QHTransitSegment.QHWalkItem walk = transitSegment.getWalk();
			List<QHTransitSegment.QHTransitItem> transit = transitSegment.getTransit(); 
			
			// A walk row appears only when the walk route has a distance greater than 1; shorter
			// or missing walks add no row and use no id.
			if(walk!=null&&walk.getWalkRoute()!=null&&walk.getWalkRoute().getDistance()>1){
				QHWalkRoute walkRoute = walk.getWalkRoute();
				
				TextView  tv_walk=new TextView(mainView.getContext());
				tv_walk.setId(Id++);
				tv_walk.setTextColor(Color.parseColor("#999999"));
				tv_walk.setPadding(0, DisplayUtils.toPixel(15), 0, DisplayUtils.toPixel(15));
				tv_walk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tv_walk.setSingleLine();
				tv_walk.setEllipsize(TextUtils.TruncateAt.END);
				tv_walk.setOnClickListener(this);
				
				String station_name="";
				// In the last segment with no ride the target is the destination label; in a
				// middle segment with no ride it stays empty; otherwise it is the departure
				// station of the segment's last transit item, given the station suffix.
				if(i==segmentList.size()-1){
					if(transit==null||transit.size()==0){
						station_name="终点";
					}else{
						station_name=transit.get(transit.size()-1).getDepartureStation().getStationName();
						station_name=dealstationName(station_name);
					}
				}else{
					if(transit==null||transit.size()==0){
						station_name="";
					}else{
						station_name=transit.get(transit.size()-1).getDepartureStation().getStationName();
						station_name=dealstationName(station_name);
					}
				}
				
				String strWalkDist = MapUtil.getDistInstr((int)walkRoute.getDistance());
				String strWalk="";
				// The destination label selects its own string pattern; every other case,
				// including an empty name, uses the walk-to-station pattern.
				if(station_name.equals("终点")){
					String walk_pattern = mainView.getContext().getString(R.string.detail_walk_pattern_destination);
					strWalk=String.format(walk_pattern, strWalkDist,station_name);
				}else{
					String walk_pattern = mainView.getContext().getString(R.string.detail_walk_pattern);
					strWalk=String.format(walk_pattern, strWalkDist,station_name);
				}

				SpannableStringBuilder stylestart = new SpannableStringBuilder(strWalk);
				ForegroundColorSpan spstart = new ForegroundColorSpan(Color.BLACK);
				// Only the first occurrence of the station name turns black; the length check
				// keeps an empty name, which indexOf finds at 0, from getting a zero-width span.
				int istart = strWalk.indexOf(station_name);
				if(istart!=-1&&station_name.length()!=0){
					stylestart.setSpan(spstart, istart, istart+station_name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);	
				}
				tv_walk.setText(stylestart);
				LinearLayout.LayoutParams tv_walk_lp=new LinearLayout.LayoutParams(-1, -2);
				tv_walk.setLayoutParams(tv_walk_lp);
				
				LinearLayout.LayoutParams iv_walk_lp=new LinearLayout.LayoutParams(-2, -2);
				iv_walk_lp.gravity=Gravity.CENTER;
				
				ImageView iv_walk=new ImageView(mainView.getContext());
				iv_walk.setImageResource(R.drawable.detail_buxing);
				iv_walk.setScaleType(ImageView.ScaleType.CENTER);
				iv_walk.setLayoutParams(iv_walk_lp);
				layout.addItem(iv_walk, tv_walk);
			}
			if(transit!=null&&transit.size()>0){
				
				QHTransitSegment.QHTransitItem transitItemFirst = transit.get(0);
				// The displayed stop count is passed stations plus one, e.g. 4 passed stations
				// gives "5".
				String busNum =  ""+(transitItemFirst.getPassStationNum()+1);
				String arrival=transitItemFirst.getArrivalStation().getStationName();
				arrival=dealstationName(arrival);

				LinkedList<String> busNames = new LinkedList<String>();
				for (QHTransitSegment.QHTransitItem transitItem : transit) {
					if (transitItem != null) {
						// The type checked is always the first item's, even while looping over
						// later items; for bus and rapid-bus types each name is cut at its first
						// "(", so "12路(A-B)" becomes "12路".
						if ("公交".equals(transitItemFirst.getTransitType()) || "快速公交".equals(transitItemFirst.getTransitType())||("市内换乘".equals(transitItemFirst.getTransitType())&&"长途大巴".equals(transitItemFirst.getTransitType()))){
							busNames.add(transitItem.getName().split("\\(")[0]);
						} else {
							busNames.add(transitItem.getName());
						}
					}
				}
				
				
				
				CharacterStyleView tv_bus=new CharacterStyleView(mainView.getContext());
				tv_bus.setId(Id++);
				tv_bus.setOnClickListener(this);
				
				LinearLayout.LayoutParams tv_bus_lp=new LinearLayout.LayoutParams(-1, -2);

				
				String bus_pattern = mainView.getContext().getString(R.string.detail_bus_pattern);
				// Alternative line names share one row, e.g. "12路/15路".
				String join = TextUtils.join("/", busNames);
				
				String strBus=String.format(bus_pattern, join,busNum,arrival);
				
				tv_bus.setPadding(0, 0, DisplayUtils.toPixel(10), 0);
				
				android.text.SpannableString styleBus = new android.text.SpannableString(strBus);
				ForegroundColorSpan spBus = new ForegroundColorSpan(Color.BLACK);
				// Colours the joined line names black inside the formatted sentence.
				int posBus = strBus.indexOf(join);
				int lenBus  = join.length();		
				styleBus.setSpan(spBus, posBus, posBus+lenBus, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				ForegroundColorSpan spBusStop = new ForegroundColorSpan(Color.BLACK);
				// The search for the alighting station starts after the line names, so a station
				// name that also appears inside a line name is not coloured there.
				int posStop = strBus.indexOf(arrival,posBus+join.length());//确保下车站点位置
				int lenStop = arrival.length();
				styleBus.setSpan(spBusStop, posStop, posStop+lenStop, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_bus.setText(styleBus,DisplayUtils.toPixel(15),DisplayUtils.toPixel(10) );
				tv_bus.setLayoutParams(tv_bus_lp);
				
				
				LinearLayout.LayoutParams iv_bus_lp=new LinearLayout.LayoutParams(-2, -2);
				// The ride icon sits at the top of its cell, pushed down by a fixed margin instead
				// of being vertically centred.
				iv_bus_lp.gravity=Gravity.CENTER_HORIZONTAL|Gravity.TOP;
				iv_bus_lp.topMargin=DisplayUtils.toPixel(16);
				ImageView iv_bus=new ImageView(mainView.getContext());
				
				/**
				 * 获得不同得图标
				 */
				int  iconRerId=MapUtil.getTransitIcon(transitItemFirst.getTransitType());
				// The icon resource comes from MapUtil based on the first transit item's type.
				iv_bus.setImageResource(iconRerId);
				iv_bus.setScaleType(ImageView.ScaleType.CENTER);
				iv_bus.setLayoutParams(iv_bus_lp);
				layout.addItem(iv_bus, tv_bus);
				
			}
			
			//自驾布局
			QHTransitSegment.QHDrivingItem drivingItem = transitSegment.getDrivingItem();
			// Each driving segment adds its own row with the same car icon, and each such row uses
			// up one id.
			if(drivingItem!=null){
				QHDrivingRoute drivingRoute = drivingItem.getDrivingRoute();
				if(drivingRoute!=null){
					List<QHDrivingSegment> drivingSegments = drivingRoute.getSegmentList();
					for (QHDrivingSegment  drivingSegment: drivingSegments) {
						
						String strDetail=drivingSegment.getInstruction();
						// Only the first three "/"-separated parts are kept, e.g. "a/b/c/d"
						// becomes "a/b/c"; an instruction with no "/" stays unchanged.
						String []split =strDetail.split("\\/");
						
						ArrayList<String> strDetails=new ArrayList<String>(3);
						for(int j=0;j<3&&j<split.length;j++){
							strDetails.add(split[j]);
						}
						strDetail = android.text.TextUtils.join("/", strDetails);//合并字符串
						
						android.text.SpannableString styleDriving = new android.text.SpannableString(strDetail);
						
						
						int iconRerId=R.drawable.detail_jiache;
						
						CharacterStyleView tv_middle=new CharacterStyleView(mainView.getContext());
						tv_middle.setId(Id++);
						tv_middle.setOnClickListener(this);
						tv_middle.setPadding(0, 0, DisplayUtils.toPixel(10), 0);
						tv_middle.setText(styleDriving,DisplayUtils.toPixel(15),DisplayUtils.toPixel(10) );
						// Driving rows have a fixed height of 50 converted through DisplayUtils,
						// unlike the wrap-content walk and ride rows.
						LinearLayout.LayoutParams tv_middle_lp=new LinearLayout.LayoutParams(-1, DisplayUtils.toPixel(50));
						tv_middle.setLayoutParams(tv_middle_lp);
						
						
						// The car icon gets a fixed square size of 17.5 converted to pixels, not
						// its own drawable size.
						LinearLayout.LayoutParams iv_drive_lp=new LinearLayout.LayoutParams(DisplayUtils.toPixel(17.5f),DisplayUtils.toPixel(17.5f));
						iv_drive_lp.gravity=Gravity.CENTER;
						ImageView iv_driving=new ImageView(mainView.getContext());						
						iv_driving.setImageResource(iconRerId);
						iv_driving.setScaleType(ImageView.ScaleType.CENTER);
						iv_driving.setLayoutParams(iv_drive_lp);
						
						layout.addItem(iv_driving, tv_middle);
					}
				}
			}	
		}
		
		//终点布局
		TextView  tv_end=new TextView(mainView.getContext());
		// The end row takes the last id, so its click position equals the total row count minus
		// one.
		tv_end.setId(Id++);
		tv_end.setPadding(0, DisplayUtils.toPixel(15), DisplayUtils.toPixel(15), DisplayUtils.toPixel(15));
		tv_end.setTextColor(Color.parseColor("#999999"));
		tv_end.setText(endPoi.name);
		tv_end.setSingleLine();
		tv_end.setEllipsize(TextUtils.TruncateAt.END);
		tv_end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_end.setOnClickListener(this);
		LinearLayout.LayoutParams tv_end_lp=new LinearLayout.LayoutParams(-1, -2);
		tv_end.setLayoutParams(tv_end_lp);
		
		LinearLayout.LayoutParams iv_end_lp=new LinearLayout.LayoutParams(-2,-2);
		iv_end_lp.gravity=Gravity.CENTER;
		
		ImageView iv_end=new ImageView(mainView.getContext());
		iv_end.setScaleType(ImageView.ScaleType.CENTER);
		iv_end.setImageResource(R.drawable.zhongdian);
		iv_end.setLayoutParams(iv_end_lp);
		layout.addItem(iv_end, tv_end);
		
		
		// ViewGroups skip onDraw by default; clearing this flag lets the layout run its own
		// drawing.
		layout.setWillNotDraw(false);
				
		mainView.addView(layout);
		
	}
	
	


	@Override
	public void onClick(View v) {
		// Ids from the row counter are small positive numbers, so they always pass this check,
		// while ids in the app resource range are ignored.
		if(v.getId()<0x7F000000){//确保不是资源ID
			DotUtils.onEvent("fdview_busing_route");		
			// Subtracting 1 undoes the counter's start at 1, giving 0 for the start row, 1 for the
			// next row, and so on.
			onBusDetailItemClicked(v.getId()-1);
		}
	}
	
	/**
	 * 使用分段的方法，显示公交路线的详情
	 * @param position
	 */
	private void onBusDetailItemClicked(int position) {
		// The position counts displayed rows (start, walk, ride, drive, end), not route segments,
		// and goes to MapManager with the stored route.
		MapManager manager = mapMediator.getMapManager();
		manager.go2BusFenduan(transitRoute, position);
	}
	
	private String dealstationName(String name){
		// Adds "站" only when the name does not already end with it, e.g. "Xizhimen" becomes
		// "Xizhimen站" while "Xizhimen站" is left as it is.
		if(!name.endsWith("站")){
			name+="站";
		}
		return name;
	}


}

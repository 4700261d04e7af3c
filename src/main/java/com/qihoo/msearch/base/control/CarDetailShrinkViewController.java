/*
 * Turns a list of car route segments into a two-level list for a ListView. setSegment stores the
 * segments, finds the trip's start and end points and calls setSegmentForCar. setSegmentForCar
 * first folds the segments into DetailSegment steps, then groups consecutive steps by road into
 * expandable header rows, with a start row before them and an end row after them. CarDetailAdapter
 * binds those rows and builds one child view per step inside each header. Tapping a row with a
 * nonzero id hands the stored segments, the folded steps and that id minus one to the map manager;
 * tapping a header, whose id is 0, toggles its step list. setMediator and setMainView must be
 * called before setSegment.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.ContinueNaviBean;
import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.BitmapUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class CarDetailShrinkViewController{
	private ListView listView01;
	public static final String TAG = "CarDetailInfoViewController";
	protected MapMediator mapMediator;
	private ArrayList<QHRouteSegment> arrSegments;
	private ArrayList<DetailSegment> arrDetailSegments;
	/**
	 * Gates onDetailInfoClicked: while false, taps on rows that carry an id do nothing; it starts
	 * out true.
	 */
	private boolean isDetailClicked = true;
	public void setMediator(MapMediator mapMediator) {
		this.mapMediator = mapMediator;
	}
	public void setMainView(ListView listView) {
		this.listView01 = listView;
	}

	/**
	 * Needs arrSegments stored by setSegment and the list from setMainView, and replaces the
	 * list's adapter on every call. Each step is labelled with the road name and turn instruction
	 * carried over from the previous segment, so a step's text and icon lag one segment behind the
	 * segment they are read from.
	 */
	public void setSegmentForCar(SearchResult.PoiInfo startPoi,SearchResult.PoiInfo endPoi) {
		arrDetailSegments = new ArrayList<DetailSegment>();
		// Values for the first step, before any maneuver has been passed; each loop pass replaces
		// them with data from the segment the pass ends on.
		String lastRoadName = "普通道路";
		String lastRoadDescript = "直行进入普通道路";
		int lastResId = R.drawable.detail_icon_1;
		for (int i = 0; i < arrSegments.size(); i++) {
			QHRouteSegment naviSeg = arrSegments.get(i);
			int curDis = naviSeg.getDistance();
			
			// fold lower-priority segments into the current one
			while (naviSeg.getPriority() > 1 && i < arrSegments.size()) {
				// Advancing i here also advances the for loop, so folded segments are not visited
				// again. Example: priorities 2, 2, 1 with distances 100, 200, 300 give one step of
				// 600 that uses the third segment's turn and road data. If the list ends while
				// folding, naviSeg stays the last segment.
				++i;
				if (i < arrSegments.size()) {
					naviSeg = arrSegments.get(i);
					curDis += naviSeg.getDistance();
				}
			}
			
			String curRoadName = "";
			if (TextUtils.isEmpty(naviSeg.getNextRoadName())) {
				curRoadName += "普通道路";
			} else {
				curRoadName += naviSeg.getNextRoadName();
			}
			
			DetailSegment detailSegment = new DetailSegment();
			detailSegment.currDist = curDis;
			detailSegment.guideType = naviSeg.getGuideType();
			detailSegment.currRoad = lastRoadName;
			String strDistance = MapUtil.getSegmentInstr(curDis); 
			
			// This segment's turn and road instruction is only used as the lead-in of the next
			// step's text.
			String nextRoadDescript = GuideResource.getTurnInstr4Car(naviSeg.getTurnType())+GuideResource.getRoadNameInstr4Car(naviSeg.getGuideType(), naviSeg.getNextRoadName());
			String strDescript = String.format("%s, 沿%s行驶%s", lastRoadDescript,lastRoadName ,strDistance);
			SpannableStringBuilder spannableString = new SpannableStringBuilder(strDescript);
			// For guide type 22 the lead-in, which always starts at index 0 of the text, is
			// coloured. The check reads the current segment, while the coloured lead-in came from
			// the previous one.
			if (naviSeg.getGuideType() == 22) {
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3F8CFF"));
				int start = strDescript.indexOf(lastRoadDescript);
				spannableString.setSpan(colorSpan, start, start + lastRoadDescript.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}			
			lastRoadDescript = nextRoadDescript;
			detailSegment.descript = strDescript;
			detailSegment.spannableString = spannableString;
			lastRoadName = curRoadName;
			
			int resId = GuideResource.getTurnIconRes(naviSeg.getGuideType(), naviSeg.getTurnType(), naviSeg.getRoundaboutOutlet());
			// Like the text, the stored icon is the previous segment's turn icon, starting from
			// detail_icon_1.
			detailSegment.resId = lastResId;
			lastResId = resId;
			
			arrDetailSegments.add(detailSegment);
		}
		
		// Second pass: groups the steps under header rows. Ids count up from 1 across the start
		// row, every step row and the end row. Header rows keep the default id 0, which the
		// adapter treats as expand or collapse.
		List<CarDetailParam> listDetail = new ArrayList<CarDetailParam>();
		List<CarShrinkParam> shrinkList = new ArrayList<CarShrinkParam>();
		
		int id = 1;
		CarDetailParam param = new CarDetailParam();
		param.id = id++;
		param.isFilter = false;
		param.resId = R.drawable.qidian;
		param.main_title = "从" + startPoi.name + "出发";
		listDetail.add(param);
		
		String frontRoad = "";
		String frontRoadType = "";
		int frontResId = 0;
		int roadDist = 0;
		boolean isFilter = true;
		for (int i = 0; i < arrDetailSegments.size(); i++) {
			DetailSegment segment = arrDetailSegments.get(i);
			SpannableStringBuilder accountDescript = segment.spannableString;
			String address = segment.currRoad;
			int dist = segment.currDist;
			int resId = segment.resId;
			int guideType = segment.guideType;
			
			if (i == 0) {
				frontRoad = address;
				frontResId = resId; 
			}
			
			// A new group opens only when the road changes to a named road, so steps on the
			// default road name join the current group. Example: roads X, default, X, Y give a
			// group X with three steps and a group Y with one. The finished group takes the summed
			// distance and its step rows, then the counters restart with this step as the new
			// group's first.
			if (!frontRoad.equals(address) && !address.equals("普通道路")) {
				CarDetailParam shrinkParam = new CarDetailParam();
				shrinkParam.isFilter = isFilter;
				shrinkParam.main_title = frontRoad + frontRoadType;
				shrinkParam.sub_title = "行驶" + MapUtil.getSegmentInstr(roadDist);
				shrinkParam.shrinkList = shrinkList;
				shrinkParam.resId = frontResId;
				shrinkParam.icon_text = "";
				listDetail.add(shrinkParam);
				shrinkList = new ArrayList<CarDetailShrinkViewController.CarShrinkParam>();
				frontRoadType = "";
				frontRoad = address;
				frontResId = resId;
				roadDist = 0;
				isFilter = true;
			}
			
			// A guide type 22 step anywhere in a group switches the header icon to tujin and turns
			// off the colour filter until the next group starts.
			if (guideType == 22) {
				frontResId = R.drawable.tujin;
				isFilter = false;
			}
			
			roadDist += dist;
			
			CarShrinkParam subParam = new CarShrinkParam();
			subParam.id = id++;
			subParam.resId = resId;
			subParam.main_title = accountDescript;
			shrinkList.add(subParam);
			
			// The last step flushes the open group, so every step lands under exactly one header.
			// With no steps this loop never runs, and the list holds only the start and end rows.
			if (i == arrDetailSegments.size() - 1) {
				CarDetailParam shrinkParam = new CarDetailParam();
				shrinkParam.isFilter = isFilter;
				shrinkParam.main_title = frontRoad + frontRoadType;
				shrinkParam.sub_title = "行驶" + MapUtil.getSegmentInstr(roadDist);
				shrinkParam.shrinkList = shrinkList;
				shrinkParam.resId = frontResId;
				shrinkParam.icon_text = "";
				listDetail.add(shrinkParam);

				shrinkList = new ArrayList<CarDetailShrinkViewController.CarShrinkParam>();
				frontRoadType = "";
				frontRoad = address;
				frontResId = resId;
				roadDist = 0;
				isFilter = true;
			}
		}
		
		param = new CarDetailParam();
		param.id = id++;
		param.isFilter = false;
		param.resId = R.drawable.zhongdian; 
		param.main_title = "到达终点 "+endPoi.name;
		listDetail.add(param);
		
		CarDetailAdapter mAdapter = new CarDetailAdapter();
		mAdapter.setItems(listDetail);
		listView01.setAdapter(mAdapter);
		
		
	}

	/**
	 * Does nothing for a null list. The start and end points are looked up in order: the
	 * RoutineFragment found by tag, then the static fields of RoutineResultFragment, then
	 * continue-navigation data read from the SD card. The rows are built only when both points are
	 * found. The list's context must be a FragmentActivity.
	 */
	public void setSegment(ArrayList<QHRouteSegment> arrSegments) {
		if (arrSegments != null) {
			this.arrSegments = arrSegments;
			SearchResult.PoiInfo startPoi  = null ,endPoi = null;
		    FragmentActivity activity = (FragmentActivity) listView01.getContext();
		    FragmentManager fm = activity.getSupportFragmentManager();
		    RoutineFragment fragment = (RoutineFragment) fm.findFragmentByTag("RoutineFragment");
		    RoutineResultFragment resultFragment= (RoutineResultFragment) fm.findFragmentByTag("RoutineResultFragment");
		    if (fragment != null) {
		    	startPoi = fragment.getStartPoi();
		    	endPoi = fragment.getEndPoi();
			}else if(resultFragment != null){
				startPoi = RoutineResultFragment.start_poi;
				endPoi = RoutineResultFragment.end_poi;
			}else{
				ContinueNaviBean continueNaviBean = MapUtil.readContinueNaviInfoFromSdCard();
				if (continueNaviBean != null) {
					startPoi = continueNaviBean.startPoi;
				    endPoi = continueNaviBean.endPoi;
				}
			}
		    
		    if(startPoi!=null && endPoi!=null){
		    	setSegmentForCar(startPoi,endPoi);
		    }
		}
	}

	public void setDetailClicked(boolean isDetailClicked) {
		this.isDetailClicked  = isDetailClicked;
		
	}
	/**
	 * The start row (id 1) passes 0, and step rows pass their id minus one, so the first step row
	 * passes 1. The end row passes the step count plus one. Needs the mediator to be set.
	 */
	private void onDetailInfoClicked(int index) {
		if (isDetailClicked) {
			MapManager mMapManager = mapMediator.getMapManager();
			mMapManager.go2CarFenduan(arrSegments, arrDetailSegments, index - 1);
		}
	}
	
	/**
	 * One top-level row: the start row, the end row or a road group header. shrinkList stays null
	 * for the start and end rows, and isFilter decides whether the icon gets the shared colour
	 * filter.
	 */
	public static class CarDetailParam{
		public String main_title;
		public String sub_title;
		public String icon_text;
		public int resId;
		public	boolean isFilter;
		public List<CarShrinkParam> shrinkList;
		public int id;
	}
	
	public static class CarShrinkParam{
		public int id;
		public SpannableStringBuilder main_title;
		public int resId;
	}
	
	public class CarDetailAdapter extends BaseListAdapter<CarDetailParam>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CarDetailParam param = (CarDetailParam) getItem(position);
			final ViewHolder holder;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.routine_detail_two_lines, null);
				holder = new ViewHolder();
				holder.iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
				holder.iv_icon2 = (ImageView) convertView.findViewById(R.id.iv_icon2);
				holder.icon_text = (TextView) convertView.findViewById(R.id.icon_text);
				holder.main_title = (TextView) convertView.findViewById(R.id.main_title);
				holder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
				holder.ll_right = convertView.findViewById(R.id.ll_right);
				holder.rl_main = (ViewGroup) convertView.findViewById(R.id.rl_main);
				holder.ll_expand = (ViewGroup) convertView.findViewById(R.id.ll_expand);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if (param.isFilter) {
				holder.iv_icon1.setColorFilter(BitmapUtils.getColorFilter());
			}else{
				holder.iv_icon1.clearColorFilter();
			}
			holder.iv_icon1.setImageResource(param.resId);
			holder.icon_text.setText(param.icon_text);
			holder.main_title.setText(param.main_title);
			holder.sub_title.setText(param.sub_title);
			
			// The start and end rows have no subtitle, so the subtitle and the right-hand area are
			// hidden for them.
			if (TextUtils.isEmpty(param.sub_title)) {
				holder.sub_title.setVisibility(View.GONE);
				holder.ll_right.setVisibility(View.GONE);
			}else{
				holder.sub_title.setVisibility(View.VISIBLE);
				holder.ll_right.setVisibility(View.VISIBLE);
			}
			
			holder.ll_expand.removeAllViews();
			if (param.shrinkList != null) {
				for (int j = 0; j < param.shrinkList.size(); j++) {
					final CarShrinkParam subParam = param.shrinkList.get(j);
					ViewGroup shrinkView = (ViewGroup) LayoutInflater.from(listView01.getContext()).inflate(R.layout.routine_detail_item_group, null);
					ImageView iv_middle = (ImageView) shrinkView.findViewById(R.id.iv_middle);
					TextView tv_middle = (TextView) shrinkView.findViewById(R.id.tv_middle);
					View divider = shrinkView.findViewById(R.id.divider);
					iv_middle.setColorFilter(BitmapUtils.getColorFilter());
					iv_middle.setImageResource(subParam.resId);
					tv_middle.setText(subParam.main_title);
					// Only the last step row of a group shows its divider.
					if (j == param.shrinkList.size()-1) {
						divider.setVisibility(View.VISIBLE);
					}else{
						divider.setVisibility(View.GONE);
					}
					
					shrinkView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onDetailInfoClicked(subParam.id);
						}
					});
					holder.ll_expand.addView(shrinkView);
				}
			}

			holder.rl_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (param.id != 0) {
						onDetailInfoClicked(param.id);
					}else{
						// A header swaps its arrow between ic_open2 and ic_close2 as its step list
						// is hidden or shown.
						if(holder.ll_expand.getVisibility() == View.VISIBLE){
							holder.ll_expand.setVisibility(View.GONE);
							holder.iv_icon2.setBackgroundResource(R.drawable.ic_open2);
						}else{
							holder.ll_expand.setVisibility(View.VISIBLE);
							holder.iv_icon2.setBackgroundResource(R.drawable.ic_close2);
						}
					}
					
				}
			});
			return convertView;
		}
		
		public class ViewHolder {
			ImageView iv_icon1;
			ImageView iv_icon2;
			TextView icon_text;
			TextView main_title;
			TextView sub_title;
			View ll_right;
			ViewGroup rl_main;
			ViewGroup ll_expand;
		}

	}
	
	/**
	 * One folded step from the first pass of setSegmentForCar. It holds the distance summed over
	 * the folded segments, the road and icon carried over from the previous segment, and the guide
	 * type of the segment the fold ended on. descript holds the plain text that spannableString
	 * formats.
	 */
	public static class DetailSegment {
		public String descript;
		public int    currDist;
		public String currRoad;
		public int    resId;
		public int guideType;
		public SpannableStringBuilder spannableString;
	}
}

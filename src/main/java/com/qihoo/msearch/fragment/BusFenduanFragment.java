/*
 * Builds the step-by-step list for one transit route and shows it in a gallery while the same list
 * is drawn on the map. The route comes in through newInstance, and the start and end points are
 * read from whichever routine fragment is registered with the fragment manager. Entries are added
 * in route order: the start point, then for each segment an optional walk, a ride and any driving
 * steps, then the end point and a distance and time summary. The map mediator receives the list in
 * onCreateView and is told to clear it again in onDestroyView.
 */
package com.qihoo.msearch.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.FenduanInfoAdapter;
import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHDrivingRoute;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHWalkRoute;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BusFenduanFragment extends FenDuanFragment {
	public static final String Tag = "BusFenduanFragment";

	/**
	 * Set by newInstance before the view is created; when it is null, onCreateView returns the
	 * bare view without building any entries.
	 */
	private QHTransitRoute transitRoute;

	/**
	 * Only the selected index goes into the arguments, under "arg"; the route itself is held in
	 * the field.
	 */
	public static BusFenduanFragment newInstance(QHTransitRoute transitRoute, int select) {
		BusFenduanFragment fragment = new BusFenduanFragment();
		fragment.setTransitRoute(transitRoute);

		Bundle bundle = new Bundle();
		bundle.putInt("arg", select);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		FragmentActivity currentActivity = getActivity();
		FragmentManager fm = currentActivity.getSupportFragmentManager();
		// Either routine fragment can supply the endpoints; the result fragment is preferred and
		// its endpoints are read through the class.
		RoutineResultFragment routineResultFragment = (RoutineResultFragment) fm.findFragmentByTag("RoutineResultFragment");
		RoutineFragment routineFragment = (RoutineFragment) fm.findFragmentByTag("RoutineFragment");
		SearchResult.PoiInfo start_poi;
		SearchResult.PoiInfo end_poi;
		if(routineResultFragment == null){
			start_poi = routineFragment.start_poi;
			end_poi = routineFragment.end_poi;
		}else{
			start_poi = RoutineResultFragment.start_poi;
			end_poi = RoutineResultFragment.end_poi;
		}

		if((routineFragment == null && routineResultFragment == null) || transitRoute == null){
			return view;
		}

		if(tv_title != null){
			tv_title.setText(start_poi.name + " \u2192 " + end_poi.name);
		}
		int select = getArguments().getInt("arg");

		// Two entries per segment (a walk and a ride) is only the starting capacity; driving steps
		// and the endpoint and summary entries can grow the list past it.
		ArrayList<FenduanInfo> fenduanInfos = new ArrayList<>(transitRoute.getSegmentList().size() * 2);
		FenduanInfo fenduanInfo_start = new FenduanInfo();
		fenduanInfo_start.description = new SpannableStringBuilder(start_poi.name);
		LinkedList<LatLng> latLngs_start = new LinkedList<>();
		// The POI's y is passed first and x second, the same order used for the end point below.
		latLngs_start.add(new LatLng(start_poi.y, start_poi.x));
		fenduanInfo_start.latLngs = latLngs_start;
		// Type 1 marks the start entry, 2 the end entry and 3 the summary; transitType -1 marks
		// entries that are not a leg of travel.
		fenduanInfo_start.type = 1;
		fenduanInfo_start.transitType = -1;
		fenduanInfos.add(fenduanInfo_start);

		List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
		for(int i = 0; i < segmentList.size(); i++){
			QHTransitSegment transitSegment = segmentList.get(i);
			QHTransitSegment.QHWalkItem walkItem = transitSegment.getWalk();
			List<QHTransitSegment.QHTransitItem> transit = transitSegment.getTransit();

			// Walks of 1 unit of distance or less get no entry of their own.
			if (walkItem != null && walkItem.getWalkRoute() != null && walkItem.getWalkRoute().getDistance() > 1) {
				QHWalkRoute walkRoute = walkItem.getWalkRoute();
				String walk_pattern = getActivity().getString(R.string.detail_walk_pattern);
				String station_name;
				// The walk leads to the departure station of the segment's last transit item. When
				// the segment has no transit, the last segment names the destination ("终点") and
				// any other segment uses an empty name, which makes the black span below start at
				// 0 and cover nothing.
				if (i == segmentList.size() - 1) {
					if (transit != null && transit.size() != 0){
						String stationName = transit.get(transit.size() - 1).getDepartureStation().getStationName();
						// A "站" (station) suffix is added only when the name lacks one, so a name
						// such as "Xizhimen站" is not doubled.
						if(stationName.endsWith("站")){
							station_name = transit.get(transit.size() - 1).getDepartureStation().getStationName();
						}else {
							station_name = transit.get(transit.size() - 1).getDepartureStation().getStationName() + "站";
						}
					}else{
						station_name = "终点";
					}
				} else {
					if (transit != null && transit.size() != 0) {
						String stationName = transit.get(transit.size() - 1).getDepartureStation().getStationName();
						if(stationName.endsWith("站")){
							station_name = transit.get(transit.size() - 1).getDepartureStation().getStationName();
						}else {
							station_name = transit.get(transit.size() - 1).getDepartureStation().getStationName() + "站";
						}
					}else{
						station_name = "";
					}
				}
				String strWalkDist = MapUtil.getDistInstr((int)walkRoute.getDistance());
				String strWalk = String.format(walk_pattern, strWalkDist, station_name);
				LinkedList<LatLng> latLngs_walk = new LinkedList<>();
				// The walk's polyline is the concatenation of all its sub-segments' polylines, in
				// order.
				for(QHWalkSegment segment : walkRoute.getSegmentList()){
					latLngs_walk.addAll(segment.getPolyline());
				}

				int index = 0;
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strWalk);
				index = strWalk.indexOf(station_name);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
				spannableStringBuilder.setSpan(foregroundColorSpan, index, index + station_name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				FenduanInfo fenduanInfo_middle = new FenduanInfo();
				fenduanInfo_middle.description = spannableStringBuilder;
				fenduanInfo_middle.latLngs = latLngs_walk;
				fenduanInfo_middle.transitType = 0;
				fenduanInfos.add(fenduanInfo_middle);
			}

			if(transit != null && transit.size() != 0){
				QHTransitSegment.QHTransitItem transitItemFirst = transit.get(0);
				// The stop count is the number of stations passed plus one, so passing 4 stations
				// shows 5.
				String busNum = "" + (transitItemFirst.getPassStationNum() + 1);
				String arrival = transitItemFirst.getArrivalStation().getStationName();
				if(!arrival.endsWith("站")){
					arrival += "站";
				}

				List<String> busNames = new LinkedList<>();
				for(QHTransitSegment.QHTransitItem transitItem : transit){
					if(transitItem == null){
						continue;
					}
					// The first item's type decides this for every item. For the listed bus types,
					// names are cut at the first "(" and at most 3 are kept; for other types every
					// name is kept whole.
					if("公交".equals(transitItemFirst.getTransitType()) || "快速公交".equals(transitItemFirst.getTransitType()) || "市内换乘".equals(transitItemFirst.getTransitType()) || "长途大巴".equals(transitItemFirst.getTransitType())) {
						if(busNames.size() < 3){
							String busName = transitItem.getName();
							String[] transitArray = busName.split("\\(");
							busName = transitArray[0];
							busNames.add(busName);
						}
					} else {
						busNames.add(transitItem.getName());
					}
				}

				String bus_pattern = getActivity().getString(R.string.detail_bus_pattern);

				// Alternative lines are joined with "/", for example "302/305/310".
				String busNameJoined = TextUtils.join("/", busNames);
				String strBus = String.format(bus_pattern, busNameJoined, busNum, arrival);


				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strBus);
				int index = strBus.indexOf(busNameJoined);
				ForegroundColorSpan foregroundColorSpan_busNameJoined = new ForegroundColorSpan(Color.BLACK);
				spannableStringBuilder.setSpan(foregroundColorSpan_busNameJoined, index, index + busNameJoined.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				// The search for the arrival station starts after the joined names, so a station
				// name that also occurs inside a line name is not highlighted there.
				index = strBus.indexOf(arrival, index + busNameJoined.length());
				ForegroundColorSpan foregroundColorSpan_arrival = new ForegroundColorSpan(Color.BLACK);
				spannableStringBuilder.setSpan(foregroundColorSpan_arrival, index, index + arrival.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				LinkedList<LatLng> latLngs_bus = new LinkedList<>();
				// Only the first item's polyline is drawn; the alternatives share the same ride.
				latLngs_bus.addAll(transitItemFirst.getPolyline());

				FenduanInfo fenduanInfo_middle = new FenduanInfo();
				fenduanInfo_middle.description = spannableStringBuilder;
				fenduanInfo_middle.latLngs = latLngs_bus;
				// Walks use transitType 0, driving steps 5, and rides take their value from
				// MapUtil.getTransitType.
				fenduanInfo_middle.transitType = MapUtil.getTransitType(transitItemFirst.getTransitType());
				fenduanInfos.add(fenduanInfo_middle);
			}

			QHTransitSegment.QHDrivingItem drivingItem = transitSegment.getDrivingItem();

			if (drivingItem != null) {
				QHDrivingRoute drivingRoute = drivingItem.getDrivingRoute();
				if (drivingRoute != null) {
					// Each driving instruction becomes its own entry with its own polyline.
					for (QHDrivingSegment drivingSegment : drivingRoute.getSegmentList()) {
						String strDetail = drivingSegment.getInstruction();
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strDetail);
						FenduanInfo fenduanInfo_middle_middle = new FenduanInfo();
						fenduanInfo_middle_middle.description = spannableStringBuilder;
						fenduanInfo_middle_middle.latLngs = drivingSegment.getPolyline();
						fenduanInfo_middle_middle.transitType = 5;
						fenduanInfos.add(fenduanInfo_middle_middle);
					}
				}
			}
		}
		FenduanInfo fenduanInfo_end = new FenduanInfo();
		fenduanInfo_end.description = new SpannableStringBuilder(end_poi.name);
		LinkedList<LatLng> latLngs_end = new LinkedList<>();
		latLngs_end.add(new LatLng(end_poi.y, end_poi.x));
		fenduanInfo_end.latLngs = latLngs_end;
		fenduanInfo_end.type = 2;
		fenduanInfo_end.transitType = -1;
		fenduanInfos.add(fenduanInfo_end);

		// The summary entry has no coordinates; it carries only the total distance and travel time
		// text.
		FenduanInfo all = new FenduanInfo();
		String strTimeDist = String.format("%s %s",
				MapUtil.getDistInstr((int)transitRoute.getDistance()),
				MapUtil.getTimeStr2(transitRoute.getTravelTime()));
		all.description = new SpannableStringBuilder(strTimeDist);
		all.type = 3;
		all.transitType = -1;
		fenduanInfos.add(all);

		FenduanInfoAdapter fenduanInfoAdapter = new FenduanInfoAdapter();
		fenduanInfoAdapter.setFenduanInfos(fenduanInfos);
		gallery.setAdapter(fenduanInfoAdapter);
		// The offset is a multiple of the list size, so the position taken modulo the size is
		// still select. For example, 6 entries with select 2 gives 30002, and 30002 mod 6 is 2.
		gallery.setSelection(fenduanInfos.size() * 5000 + select);
		mapManager.getMapMediator().addBusRoutine(fenduanInfos);
		if(NavigationActivity.dotUtils != null){
			NavigationActivity.dotUtils.markFenduanBus();
		}

		return view;
	}

	public QHTransitRoute getTransitRoute() {
		return transitRoute;
	}

	public void setTransitRoute(QHTransitRoute transitRoute) {
		this.transitRoute = transitRoute;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the route that onCreateView handed to the map mediator.
		mapManager.getMapMediator().clearRoutine();
	}
}

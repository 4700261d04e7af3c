/*
 * Builds the swipeable step list for a car or walking route, between the fragment's own title and
 * gallery. It has a start entry (type 1), one entry per merged group of route segments, and an end
 * entry (type 2). Each entry holds its text, an icon and the map points it covers. The start and
 * end points and the title come from static fields of `RoutineResultFragment`. The list is built
 * only when a fragment with that tag exists and segments were set. Route lines are made visible
 * when the view is created and restored when the fragment is destroyed.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.FenduanInfoAdapter;
import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.control.CarDetailShrinkViewController;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CarFenduanFragment extends FenDuanFragment {




	public static final String Tag = "CarFenduanFragment";



	/**
	 * Raw route segments, set by `newInstance` before the view is built.
	 */
	private ArrayList<QHRouteSegment> arrSegments;



	/**
	 * Optional ready-made text and icon for each entry. When present, it replaces the text and
	 * icon built from the segments and is read in entry order.
	 */
	private ArrayList<CarDetailShrinkViewController.DetailSegment> arrDetailSegments;

	public static CarFenduanFragment newInstance(
			ArrayList<QHRouteSegment> arrSegments, int select) {
		CarFenduanFragment fenduanFragment = new CarFenduanFragment();
		fenduanFragment.setSegment(arrSegments);
		Bundle arg = new Bundle();
		// Index of the entry to select first; `onCreateView` adds it to the gallery offset.
		arg.putInt("arg", select);
		fenduanFragment.setArguments(arg);
		return fenduanFragment;
	}

	public static CarFenduanFragment newInstance(
			ArrayList<QHRouteSegment> arrSegments,
			ArrayList<CarDetailShrinkViewController.DetailSegment> detailSegments, int select) {
		CarFenduanFragment fenduanFragment = new CarFenduanFragment();
		fenduanFragment.setSegment(arrSegments);
		fenduanFragment.setDetailSegment(detailSegments);
		Bundle arg = new Bundle();
		arg.putInt("arg", select);
		fenduanFragment.setArguments(arg);
		return fenduanFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Paired with `restoreRoutineVisible` in `onDestroy`.
        mapManager.getMapMediator().startRoutineVisible();
		View view = super.onCreateView(inflater, container, savedInstanceState);
		/** 获取传递进来的分段信息 */

		FragmentActivity fa = getActivity();
		FragmentManager fm = fa.getSupportFragmentManager();
		RoutineResultFragment rf = (RoutineResultFragment) fm
				.findFragmentByTag("RoutineResultFragment");
		if (rf != null && arrSegments != null) {
			SearchResult.PoiInfo start_poi = RoutineResultFragment.start_poi;
			SearchResult.PoiInfo end_poi = RoutineResultFragment.end_poi;

			/** 设置标题 */
			if (tv_title != null) {
				StringBuilder title = new StringBuilder();
                title.append(start_poi.name);
                title.append(" → " + end_poi.name);
                tv_title.setText(title.toString());
			}

            int select = getArguments().getInt("arg");

            ArrayList<String> arrDetail = new ArrayList<String>();
			// Capacity is one entry per segment plus the start and end entries; merging only makes
			// the list shorter.
			ArrayList<FenduanInfo> fenduanInfos = new ArrayList<FenduanInfo>(
					arrSegments.size() + 2);



			FenduanInfo fromInfo = new FenduanInfo();
			fromInfo.description = new SpannableStringBuilder(start_poi.name);
			LinkedList<LatLng> latLngs = new LinkedList<LatLng>();
			latLngs.add(new LatLng(start_poi.y, start_poi.x));
			fromInfo.latLngs = latLngs;
			fromInfo.type = 1;
			fromInfo.resId = R.drawable.qidian;
			fenduanInfos.add(fromInfo);

            int j=0;



			// Any segment with priority above 1 absorbs the following segments up to and including
			// the next one with priority 1 or less, or the end of the list. Their distances and
			// shape points are summed into one entry. For priorities [2,2,1,3], segments 0 to 2
			// form one entry and segment 3 forms another. The outer loop's `i++` then moves past
			// the last absorbed segment.
			for (int i = 0; i < arrSegments.size(); i++) {

                QHRouteSegment naviSeg =  arrSegments.get(i);
                int distance = naviSeg.getDistance();
                LinkedList<LatLng> allItpPoints = new LinkedList<LatLng>(naviSeg.getShapes());
                while (naviSeg.getPriority() > 1 && i < arrSegments.size()) {
                    i++;
                    if(i <arrSegments.size()) {
                        naviSeg = (QHRouteSegment) arrSegments.get(i);
                        /** 获取当前 分段的距离 并累计用于显示 */
                        distance += naviSeg.getDistance();
                        /** 将道路形状的点合并进来 作为定位 */
                        List<LatLng> shapes = naviSeg.getShapes();

                        allItpPoints.addAll(shapes);
                    }
                }

                // Turn and road text come from the last segment absorbed, while the distance
                // covers the whole merged group.
                String strDetail = MapUtil.getDistInstr(distance);

                String strTurn="";
                // Turn wording follows the mediator's current travel mode: car wording for car and
                // walking wording otherwise. The road-name text always uses the car form.
                if(mapManager.getMapMediator().getCurrentTravelMode()==QHNavi.kTravelByCar){
                    strTurn = GuideResource.getTurnInstr4Car(naviSeg.getTurnType());
                }else{
                    strTurn = GuideResource.getTurnInstr4Walk(naviSeg.getTurnType());
                }

                String nextRoadName = GuideResource.getRoadNameInstr4Car(naviSeg.getGuideType(),naviSeg.getNextRoadName());
                strDetail += strTurn;
                strDetail += nextRoadName;

                arrDetail.add(strDetail);

                int resId = GuideResource.getTurnIconRes(naviSeg.getGuideType(), naviSeg.getTurnType(), naviSeg.getRoundaboutOutlet());

                FenduanInfo midLat=new FenduanInfo();
                if(arrDetailSegments!=null){
                    // Indexed by entry count, not segment index, so the detail list needs at least
                    // as many items as there are merged entries.
                    CarDetailShrinkViewController.DetailSegment detailSegment=arrDetailSegments.get(j++);
                    midLat.description = new SpannableStringBuilder(detailSegment.descript);
                    midLat.resId=detailSegment.resId;
                }else{
                    midLat.description = new SpannableStringBuilder(strDetail);
                    midLat.resId=resId;


                }


                midLat.latLngs = allItpPoints;

                fenduanInfos.add(midLat);

			}

			FenduanInfo toInfo = new FenduanInfo();
			toInfo.description = new SpannableStringBuilder(end_poi.name);
			latLngs = new LinkedList<LatLng>();
			latLngs.add(new LatLng(end_poi.y, end_poi.x));
			toInfo.latLngs = latLngs;
			toInfo.type = 2;
			toInfo.resId = R.drawable.zhongdian;
			fenduanInfos.add(toInfo);

			FenduanInfoAdapter fenduanInfoAdapter = new FenduanInfoAdapter();
			fenduanInfoAdapter.setFenduanInfos(fenduanInfos);

			gallery.setAdapter(fenduanInfoAdapter);

			// The position is a multiple of the entry count plus `select`, so it equals `select`
			// modulo the count. For example, 5 entries with select 2 give 25002.
			gallery.setSelection(fenduanInfos.size() * 5000 + select);

            if(NavigationActivity.dotUtils!=null){
                if(mapManager.getMapMediator().getCurrentTravelMode()==QHNavi.kTravelByCar){
                    NavigationActivity.dotUtils.markFenduanCar();
                }else{
                    NavigationActivity.dotUtils.markFenduanWalk();
                }
            }

		}
		return view;
	}



	/** 设置分段路线信息 */
	public void setSegment(ArrayList<QHRouteSegment> arrSegments) {
		this.arrSegments = arrSegments;
	}

    public void setDetailSegment(ArrayList<CarDetailShrinkViewController.DetailSegment> arrDetailSegments){
        this.arrDetailSegments=arrDetailSegments;
    }



	@Override
	public void onBackKey() {
		super.onBackKey();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();


        // Undoes the `startRoutineVisible` call made in `onCreateView`.
        mapManager.getMapMediator().restoreRoutineVisible();

	}


}

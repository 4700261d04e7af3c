/*
 * Shows the segments of one computed route in a scroll view, below a header panel for the route at
 * index, with buttons to navigate or go back. newInstance supplies the segments and index before
 * onCreateView. RoutineResultInfoController on info_panel and CarDetailInfoViewController on the
 * ScrollView both use the map mediator.
 */
package com.qihoo.msearch.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.CarDetailInfoViewController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoutineResultInfoController;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;

import java.util.ArrayList;

public class DetailFragment4Walk extends BaseFragment implements View.OnClickListener {

	public static final String Tag = "DetailFragment4Walk";

	private int index;
	private ArrayList<QHRouteSegment> arrSegments;

	/**
	 * The only way to set index, since setIndex is private; the header controller uses it to pick
	 * the route.
	 */
	public static DetailFragment4Walk newInstance(ArrayList<QHRouteSegment> segments, int index) {
		DetailFragment4Walk f = new DetailFragment4Walk();

		f.setSegments(segments);
		f.setIndex(index);
		return f;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (NavigationActivity.dotUtils!=null){
			// This mark is shared with the car detail screen.
			NavigationActivity.dotUtils.markDetailCarorWalk();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		MapMediator mapMediator = mapManager.getMapMediator();
		View view = inflater.inflate(R.layout.fragment_detail_walk, null);
		view.findViewById(R.id.tv_navigate).setOnClickListener(this);
		view.findViewById(R.id.back).setOnClickListener(this);
		View tint = view.findViewById(R.id.tint_view);
		ImmersionBar.with(this)
				.statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?R.color.transparent:R.color.status_bar_color_nomap)     //状态栏颜色
				.statusBarDarkFont(true)   //状态栏字体是深色
				.titleBarMarginTop(tint)
				.init();


		RelativeLayout resultInfo = (RelativeLayout) view.findViewById(R.id.info_panel);
		RoutineResultInfoController routineResultInfoController = new RoutineResultInfoController();
		routineResultInfoController.setIndex(index);
		routineResultInfoController.setMediator(mapMediator);
		routineResultInfoController.setMainView(resultInfo);

		ScrollView detail_container = (ScrollView) view.findViewById(R.id.sv_detail);
		// Here the segments go to a ScrollView through CarDetailInfoViewController, with no
		// detail-click flag.
		CarDetailInfoViewController carDetailInfoViewController = new CarDetailInfoViewController();
		carDetailInfoViewController.setMediator(mapMediator);
		carDetailInfoViewController.setMainView(detail_container);
		carDetailInfoViewController.setSegment(arrSegments);
		// A null segment list still returns a view, but a back request is issued immediately.
		if (arrSegments == null)
			mapManager.back();

		return view;
	}

	public void setSegments(ArrayList<QHRouteSegment> segments) {
		this.arrSegments = segments;
	}

	@Override
	public void onBackKey() {
		// restoreRoutineVisible runs before mapManager.back; the back button reuses this method.
		mapManager.getMapMediator().restoreRoutineVisible();
		mapManager.back();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_navigate) {
			// Car mode logs the driving event, and every other travel mode logs the walking event.
			if (mapManager.getMapMediator().getNaviData().travelMode == QHNavi.kTravelByCar)
				DotUtils.onEvent("snav_xq_driving_route");
			else
				DotUtils.onEvent("snav_xq_walking_route");
			onNavigatedClicked();
		} else if (v.getId() == R.id.back) {
			onBackKey();
		}

	}

	private void onNavigatedClicked() {
		// The tag identifies this screen as where navigation was started from.
		mapManager.go2navigate("DetailFragment4Walk");
	}

}

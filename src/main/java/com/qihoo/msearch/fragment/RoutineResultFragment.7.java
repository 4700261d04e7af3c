package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.control.ShareController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener,
		CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener,
		MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener,
		Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener,
		MapCtrl.OnCameraChangeListener {

	/**
	 * This holds the checked radio button id of the route type. It is static, so it is shared by
	 * all instances and outlives the fragment.
	 */
	public static int currentRouteType = -1;

	private RelativeLayout routineFail;
	private static TextView tv_start;
	private static TextView tv_end;

	private static final int PASS_POINT_REQUESTCODE = 23;
	public static boolean addingPassPointsFlag = false;

	/**
	 * These four static lists are kept parallel, one entry per pass point in route order, and must
	 * be changed together.
	 */
	public static ArrayList<LatLng> passPointsLatLng = new ArrayList<LatLng>();
	public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();
	public static ArrayList<String> passPointsNameList = new ArrayList<String>();
	public static ArrayList<Marker> passPointMarkers = new ArrayList<Marker>();

	private static Activity mContext;

	private static RelativeLayout rl_pass_points;
	/**
	 * These three drawables are the numbered icons for pass points; their order gives the stop
	 * numbers.
	 */
	private static int[] passPointsArray = { R.drawable.pass_point_1, R.drawable.pass_point_2, R.drawable.pass_point_3 };

	private void onAddPassPointsClicked() {
		if (mapManager != null) {
			mapManager.go2SearchOftenWithHint("请输入途经点", null, "RoutineResultFragment", PASS_POINT_REQUESTCODE, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.routine_back) {
			onBackClicked();
		} else if (v.getId() == R.id.routine_refresh) {
			refreshRoutineDriveOrWalk();
		} else if (v.getId() == R.id.tv_qidian) {// 起点
			DotUtils.onEvent("pointstart_driving_route");
			// While the pass-point row is visible, tapping start or end opens the pass-point
			// dialog instead of the normal start or end picker.
			if (rl_pass_points.getVisibility() == View.VISIBLE) {
				dealAddPassPointsDlg();
				AddRoutinePassPointsDialog.tempPoiInfo = null;
			} else {
				addingPassPointsFlag = false;
				onQidianClicked();
			}
		} else if (v.getId() == R.id.tv_zhongdian) {// 终点
			DotUtils.onEvent("pointend_driving_route");
			if (rl_pass_points.getVisibility() == View.VISIBLE) {
				dealAddPassPointsDlg();
				AddRoutinePassPointsDialog.tempPoiInfo = null;
			} else {
				addingPassPointsFlag = false;
				onZhongdianClicked();
			}
		} else if (v.getId() == R.id.rl_pass_points) {// 途经点
			DotUtils.onEvent("pointend_tv_pass_points");
			dealAddPassPointsDlg();
			AddRoutinePassPointsDialog.tempPoiInfo = null;
		} else if (v.getId() == R.id.iv_huhuan) {// 互换
			DotUtils.onEvent("pointchange_busing_route");
			onHuhuanClicked();
			// Pass points are only redrawn for driving routes, but the lists themselves were
			// already reversed by onHuhuanClicked for every route type.
			if (currentRouteType == R.id.rb_jiache) {
				setPassPointsContent();
				setWayPoints();
			}
			// The route is planned again after the swap, so the new start and end take effect on
			// the map.
			onRouteTypeChanged(currentRouteType);
		} else if (v.getId() == R.id.ibtn_add_pass_point) {// 添加途经点
			// This flag marks that the next picked place is a pass point and not a start or end
			// point; the start and end branches clear it.
			addingPassPointsFlag = true;
			AddRoutinePassPointsDialog.tempPoiInfo = null;
			onAddPassPointsClicked();
		}
	}

	public static void onHuhuanClicked() {
		SearchResult.PoiInfo start_t = null;
		SearchResult.PoiInfo end_t = null;

		start_t = start_poi;
		end_t = end_poi;

		end_poi = start_t;
		start_poi = end_t;
		// This casts the static mContext to FragmentActivity and reads it here, so it must be set
		// before a swap; when it is null this line throws.
		RoutineFragment routineFragment = (RoutineFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(
				"RoutineFragment");
		if (routineFragment != null) {
			routineFragment.setStartPoi(start_poi);
			routineFragment.setEndPoi(end_poi);
		}
		refreshStartPoiTv();
		refreshEndPoiTv();

		// Reversing all four pass-point lists together keeps them index-aligned, so entry i in
		// each list still describes the same stop after the swap; reversing only some would pair
		// names and markers with the wrong coordinates.
		Collections.reverse(passPointsLatLng);
		Collections.reverse(passPointsNameList);
		Collections.reverse(passPointMarkers);
		Collections.reverse(passPointsPoiInfo);
		resetPassPointsMarker();
	}

	private static void resetPassPointsMarker() {
		try {
			// With zero or one marker the reversed order matches the old order, so only two or
			// more need new icons.
			if (passPointMarkers.size() > 1) {
				hideAllPassPointsMarkers();
				// All markers are hidden before the loop, so each one is shown again through
				// addOrUpdateOverlay with its new icon.
				for (int i = 0; i < passPointMarkers.size(); i++) {
					Marker marker = passPointMarkers.get(i);
					// The icon follows the list position, so after a swap the first stop on the
					// new route shows the first numbered drawable. passPointsArray holds three
					// drawables, so a fourth marker would throw an index exception here, and the
					// catch below would swallow it.
					marker.setIcon(BitmapDescriptorFactory.fromResource(passPointsArray[i]));
					addOrUpdateOverlay(marker);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void refreshStartPoiTv() {
		if (start_poi != null) {
			tv_start.setText(start_poi.name);
			tv_start.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_start.setText("");
		}
	}

	private static void refreshEndPoiTv() {
		if (end_poi != null) {
			tv_end.setText(end_poi.name);
			tv_end.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_end.setText("");
		}
	}

	private void onRoutineFailClicked() {
		if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing)
			refreshRoutineDriveOrWalk();
		else {
			String from = this.getArguments().getString("fromTag");
			if ("PoiOnMapFragment".equals(from)) {
				mapManager.back2Tag("PoiOnMapFragment");
			} else {
				mapManager.back2Tag("RoutineFragment");
			}
		}
	}

	private void onBackClicked() {
		// The "carlinemap" action closes the whole activity and skips the pass-point cleanup in
		// the other branch.
		if ("carlinemap".equals(mapManager.getMapMediator().getNaviData().action)) {
			getActivity().finish();
		} else {
			if (mapManager != null) {
				String from = this.getArguments().getString("fromTag");
				int arg = this.getArguments().getInt("arg");
				// When arg is 6 or 7, arg_json is expected to hold a PoiInfo, which is passed back
				// to the routine screen before the back navigation runs.
				if (arg == 6 || arg == 7) {
					String json = this.getArguments().getString("arg_json");
					SearchResult.PoiInfo poiInfo = new Gson().fromJson(json, SearchResult.PoiInfo.class);
					jumpAction(arg, poiInfo);
				}
				if (TextUtils.equals(from, "html5")) {
					mapManager.back();
				} else if (TextUtils.equals(from, "ClickAndDetailFragment") || TextUtils.equals(from, "MapPoiListFragment")
						|| TextUtils.equals(from, "BusLineCollapsedFragment") || TextUtils.equals(from, "SearchResultFragment")
						|| TextUtils.equals(from, "FavoritesFragment") || TextUtils.equals(from, "OftenPlaceFragment")
						|| TextUtils.equals(from, "ParkingHistoryFragment")) {
					mapManager.back2Tag(from);
				} else if (TextUtils.equals(from, "PoiListChooserFragment4SearchEnd") || TextUtils.equals(from, "PoiListChooserFragment4SearchStart")) {
					mapManager.back2Tag("SearchOftenFragment");
				} else {
					mapManager.back2Tag("MapFragment");
				}
			}
			// The static pass-point state and dialog are cleared on leaving, so a later instance
			// of this fragment does not inherit stops.
			clearPassPointsInfo();
			addingPassPointsFlag = false;
			releasePassPointsDialog();
		}
	}

	private void releasePassPointsDialog() {
		if (addPassPointDialog != null) {
			addPassPointDialog.dismiss();
			addPassPointDialog = null;
		}
	}

	private void jumpAction(int arg, SearchResult.PoiInfo poiInfo) {
		RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
		if (routineFragment != null) {
			routineFragment.setPoiInfo(poiInfo, arg);
			mapManager.back2Tag("RoutineFragment");
		} else {
			// If there is no RoutineFragment in the stack, the POI is sent to a new one as JSON,
			// and the route drawn on the shared map is cleared.
			String json = new Gson().toJson(poiInfo, new TypeToken<SearchResult.PoiInfo>() {
			}.getType());
			mapManager.go2routine("MapFragment", json, arg);
			if (mapManager != null && mapManager.getMapMediator() != null) {
				mapManager.getMapMediator().clearRoutine();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapManager != null && mapManager.getMapMediator() != null) {
			mapManager.getMapMediator().clearRoutine();
			isReplanBus = true;
		}
		mLimitsNumberCallBack = null;
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (zoomController != null) {
			zoomController.markZoomLevel();
		}
		if (routineResultController != null) {
			routineResultController.release();
		}
		if (isSelectPoi) {
			removeAllparkingMarkers();
			hideInfowindow();
		}
		// The listeners registered on the shared map mediator are removed here; otherwise it would
		// keep calling this fragment after its view is gone.
		mapManager.getMapMediator().unregistOnMapClickListener(this);
		mapManager.getMapMediator().unregistOnMarkerListener(this);
		mapManager.getMapMediator().unregistOnMapLongClickListener(this);
		left_bottom_buttons.removeOnLayoutChangeListener(this);
		// Removing every pending message keeps delayed callbacks from touching views that were
		// destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (chaxunHandler != null) {
			chaxunHandler.removeCallbacksAndMessages(null);
		}
		mapManager.getMapMediator().getMapViewController().hideAllRoutine();
		mapManager.getMapMediator().unregistOnCameraChangeListener(this);
	}

	@Override
	public void onBackKey() {
		onBackClicked();
	}

	public String getExtraRouteInfo(int selectIndex, QHRouteInfo routeInfo) {
		MapMediator mapMediator = mapManager.getMapMediator();
		int travelMode = mapMediator.getCurrentTravelMode();
		StringBuilder builder = new StringBuilder();
		if (travelMode == QHNavi.kTravelByCar) {// 驾车
			int redNum = mapMediator.getTrafficLightNum(selectIndex);
			if (redNum > 0) {
				String redNumStr = String.valueOf(redNum);
				String display = String.format("红绿灯%s个", redNumStr);
				builder.append(display);
			}
			QHNaviTrafficStatus[] trafficStatus = mapMediator.getTrafficStatus(selectIndex);
			int blockDist = 0;
			// Null entries in the status array are skipped, but a null array itself would throw
			// here.
			for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
				if (naviTrafficStatus == null) {
					continue;
				}
				// Blocked and very slow segments both add to one congestion distance. Slow
				// segments are summed apart and are shown only when there is no congestion at all.
				if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked || naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
					blockDist = blockDist + naviTrafficStatus.getLength();
				}
			}
			int slowDist = 0;
			for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
				if (naviTrafficStatus == null) {
					continue;
				}
				if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow) {
					slowDist = slowDist + naviTrafficStatus.getLength();
				}
			}
			if (blockDist > 0) {
				String blockDistStr = MapUtil.getDistInstr3(blockDist);
				String display = String.format(" 拥堵%s", blockDistStr);
				builder.append(display);
			} else {
				if (slowDist > 0) {
					String slowDistStr = MapUtil.getDistInstr3(slowDist);
					String display = String.format(" 缓慢%s", slowDistStr);
					builder.append(display);
				}
			}
		} else if (travelMode == QHNavi.kTravelByWalking) {// 步行
			// Walking calories are 3 per full 60 units of total distance, using integer division:
			// 1250 gives 20 times 3, so 60. Totals under 60 give 0, which the next line raises to
			// 1.
			int calories = (routeInfo.getTotalDistance() / 60) * 3;
			calories = Math.max(calories, 1);
			int crossNum = mapMediator.getMapViewController().getTrafficCross(selectIndex);
			if (crossNum > 0) {
				String crossNumStr = String.valueOf(crossNum);
				String display = String.format("路口%s个", crossNumStr);
				builder.append(display);
			}
			String caloriesStr = String.valueOf(calories);
			String display = String.format(" 燃烧%sKcal热量", caloriesStr);
			builder.append(display);
		} else if (travelMode == QHNavi.kTravelByBike) {// 骑行
			// Biking calories are total time times 270, divided by 60: a total time of 600 gives
			// 2700. The product is taken before the division, so a very large total time can
			// overflow an int.
			int calories = (routeInfo.getTotalTime() * 270 / 60);
			calories = Math.max(calories, 1);
			int crossNum = mapMediator.getMapViewController().getTrafficCross(selectIndex);
			if (crossNum > 0) {
				String crossNumStr = String.valueOf(crossNum);
				String display = String.format("路口%s个", crossNumStr);
				builder.append(display);
			}
			String caloriesStr = String.valueOf(calories);
			String display = String.format(" 燃烧%sKcal热量", caloriesStr);
			builder.append(display);
		}
		// A taxi fare is shown only when it is strictly between 0 and 1000; other values are left
		// out of the text.
		if (routeInfo.getTaxiFee() > 0 && routeInfo.getTaxiFee() < 1000) {
			String taxiFeeNum = String.valueOf(routeInfo.getTaxiFee());
			String display = String.format("打车%s元", taxiFeeNum);
			builder.append(display);
		}
		return builder.toString();
	}

	@Override
	public synchronized void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
		LogUtils.d("RoutineResultFragment", " currentRouteType = " + (currentRouteType == R.id.rb_jiache));
		if (shareController != null) {
			int travelMode = mapManager.getMapMediator().getCurrentTravelMode();
			shareController.setRoute(travelMode, start_poi, end_poi);
			int selectIndex = 0;
			if (routineResultController != null) {
				selectIndex = routineResultController.getSelectIndex();
			}
			// The index comes from the result controller and defaults to 0; it is not checked
			// against routes.length.
			QHRouteInfo routeInfo = routes[selectIndex];
			String content = getExtraRouteInfo(selectIndex, routeInfo);
			shareController.setContent(content);
		}
		if (isSelectPoi) {
			removeAllparkingMarkers();
			hideInfowindow();
			if (currentRouteType == R.id.rb_jiache) {
				searchParking();
			}
			isShowTips = false;
		}
		if (currentRouteType == R.id.rb_jiache) {
			QHStatAgent.onEvent(mContext, "sh_carroute");
			this.setLastRoutinePrefs("car");
		} else if (currentRouteType == R.id.rb_buxing) {
			QHStatAgent.onEvent(mContext, "sh_walkroute");
			this.setLastRoutinePrefs("walk");
		} else if (currentRouteType == R.id.rb_qixing) {
			QHStatAgent.onEvent(mContext, "sh_bikeroute");
			this.setLastRoutinePrefs("bike");
		}
		routine_panel_failed_container.setVisibility(View.GONE);
		saveRoutineHistory();
		if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
			if (getActivity() != null) {
				RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
				if (routineFragment != null) {
					routineFragment.setEndPoi(end_poi);
				}
			}
			setRoutineCarView();
		}
		if (routineFail != null)
			routineFail.setVisibility(View.GONE);
		mapManager.getMapMediator().addRoutineLines(sender, type, routes);
		mapManager.getMapMediator().setResultListener(this);
		// Milestone markers are kept only for walking and biking; for other types they are hidden
		// and the list is emptied, so none are left over from an earlier plan.
		if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
			setWalkMilestone(routes[0]);
		} else {
			hideMilestoneMarkers();
			walkMilestoneMarkers.clear();
		}
		// start_poi and end_poi must be non-null when planning succeeds, or these calls throw.
		mapManager.getMapMediator().getMapViewController().setStartMarker(start_poi.x, start_poi.y);
		mapManager.getMapMediator().getMapViewController().setEndMarker(end_poi.x, end_poi.y);
		hideProgress();
		if (routineResultController != null) {
			routineResultController.initStates();
			if (currentRouteType == R.id.rb_qixing) {
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByBike);
			} else if (currentRouteType == R.id.rb_buxing) {
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByWalking);
			} else if (currentRouteType == R.id.rb_jiache) {
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByCar);
			}
		}
		seeWholeRoutine();
		// The refresh toast is shown once, after which the flag is cleared, so later plans that
		// were not refreshes stay silent.
		if (isRefreshingRoutine) {
			if (getActivity() != null) {
				ToastUtils.show(mContext, "已成功刷新路线");
			}
			isRefreshingRoutine = false;
		}

		if (carReferPolicyController.needHint()) {
			carReferPolicyController.showSuccessHint();
		}
	}

	private void setMarker(Marker marker) {
		marker.setMaxShowlevel(18);
		marker.setMinShowlevel(13);
		marker.setFontSize(7);
		marker.setTextColor(AppGlobal.getBaseApplication().getResources().getColor(R.color.google_red));
		marker.setTextAnchorX(0.45f);
		marker.setTextAnchorY(0.52f);
		marker.setLabelMode(1);
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_walk_milestone3));
	}
	private ShareController shareController;
	private CarReferPolicyController carReferPolicyController;
	private RoutineResultController routineResultController;
	private ZoomController zoomController;
	private int bottomPanelHeight;
	private boolean isReplanBus;// 公交路线重新规划标记
	private boolean isRefreshingRoutine;// 路线刷新中标记
	private RelativeLayout routine_panel_failed_container;
	private View left_bottom_buttons;
	private boolean isSelectPoi;
	private boolean isShowTips;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	@SuppressLint("HandlerLeak")
	private Handler chaxunHandler;
	public static SearchResult.PoiInfo start_poi;
	public static SearchResult.PoiInfo end_poi;
	private LatLng from;
	public static AddRoutinePassPointsDialog addPassPointDialog;
	LimitsNumberUtils.OnCallback mLimitsNumberCallBack;
	public static ArrayList<Marker> walkMilestoneMarkers = new ArrayList<Marker>();

}

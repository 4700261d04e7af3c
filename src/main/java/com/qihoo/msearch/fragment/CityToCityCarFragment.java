/*
 * Shows a car route between two cities, and lets the user switch to a train or plane search for
 * the same start and end points. onCreateView gives new zoom, location and traffic controllers to
 * the shared MapMediator. It then shows either the failure panel or the route infos the mediator
 * already holds, and fits the route into the visible map. Picking car, pressing refresh or
 * confirming a car policy calls onCarRoutine, which answers through onRoutePlanSuccess or
 * onRoutePlanFail. Train and plane searches answer through onTransitRouteResult, which hands the
 * result to mapManager.go2CityToCity. isRefreshingRoutine, bottomPanelHeight and currentRouteType
 * are shared between these callbacks and the viewport fitting.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.Date;

@Deprecated
public class CityToCityCarFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, QHTransitRouteSearch.OnTransitRouteListener,RoutineResultListener,CarReferPolicyController.onCarReferPolicyOnConfirmLister,
		View.OnLayoutChangeListener{

	/**
	 * Passed as the source tag to go2CityToCity when a train or plane result arrives.
	 */
	public static final String Tag = "CityToCityCarFragment";
	private RadioGroup rg_routine_type;
	private View routineFail;
	private RoutineResultController routineResultController;
	protected int selectItem;
	/**
	 * Pixel height returned by displayRoutineInfos. It stays 0 until a route is displayed, and
	 * seeWholeRoutine subtracts it from the usable map height.
	 */
	private int bottomPanelHeight;
	private int titlebarheight;
	private int sideSpace;
	private TextView bt_refer;
	private CarReferPolicyController carReferPolicyController;
	private static final String KEY_ROUTINE_RESULT = "routine_result";
	/**
	 * Set only by the refresh button. The plan callbacks use it to choose a toast over the failure
	 * panel or policy hint, then clear it.
	 */
	private boolean isRefreshingRoutine;
	/**
	 * Id of the checked radio button, starting at the car option. onCheckedChanged compares
	 * against it, so checking the same type again starts no new search. onTransitRouteResult reads
	 * it to choose 0 for train or 1 for plane.
	 */
	private int currentRouteType = R.id.rb_jiache;
	/**
	 * Comes from the current view hierarchy; showFailContent inflates it the first time it is
	 * needed.
	 */
	private ViewStub stub;
	private View left_bottom_buttons;
	private int mapViewHeight;

	private QHTransitRouteSearch transitRouteSearch;

	/**
	 * Leaves KEY_ROUTINE_RESULT unset, so getBoolean returns false and a first visit opens on the
	 * failure panel.
	 */
	public static CityToCityCarFragment newInstance(String fromTag) {
		CityToCityCarFragment routineFragment = new CityToCityCarFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		routineFragment.setArguments(bundle);
		return routineFragment;
	}

	/**
	 * succeeded=true skips the failure panel on a first visit and displays the mediator's existing
	 * route infos instead.
	 */
	public static CityToCityCarFragment newInstance(String fromTag, boolean succeeded) {
		CityToCityCarFragment routineFragment = new CityToCityCarFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		bundle.putBoolean(KEY_ROUTINE_RESULT, succeeded);
		routineFragment.setArguments(bundle);
		return routineFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These sizes are read once, and seeWholeRoutine reuses them on every fit.
		titlebarheight = getResources().getDimensionPixelSize(R.dimen.routine_header_height);
		sideSpace = DisplayUtils.toPixel(80);
		mapViewHeight = getMapViewHeight();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the root's layout params from the XML are not applied
		// against the container.
		View view = inflater.inflate(R.layout.fragment_city_to_city_car, null);

		rg_routine_type = (RadioGroup) view.findViewById(R.id.rg_routine_type);
		rg_routine_type.setOnCheckedChangeListener(this);
		((RadioButton) view.findViewById(currentRouteType)).setChecked(true);
		view.findViewById(R.id.routine_back).setOnClickListener(this);
		bt_refer = (TextView) view.findViewById(R.id.car_refer);

		// onConfirm on this fragment is called back from here and replans the car route.
		carReferPolicyController = new CarReferPolicyController();
		carReferPolicyController.setMediator(mapManager.getMapMediator());
		carReferPolicyController.setMainView(bt_refer);
		carReferPolicyController.setCarReferPolicyOnConfirmLister(this);
		MapMediator mediator = mapManager.getMapMediator();
		
		LinearLayout zoom = (LinearLayout) view.findViewById(R.id.zoom_tool);
		ZoomController zoomController = new ZoomController();
		zoomController.setMediator(mediator);
		zoomController.setMainView(zoom);
		mediator.setZoom(zoomController);

		ImageView location = (ImageView) view.findViewById(R.id.location);
		LocationController locationcontroller = new LocationController();
		locationcontroller.setPageState(1);
		locationcontroller.setMediator(mediator);
		locationcontroller.setMainView(location);
		mediator.setLocationController(locationcontroller);
		
		// The controller survives view recreation; only its mediator and main view are rebound to
		// the new hierarchy.
		if(routineResultController==null){
			routineResultController = new RoutineResultController();
		}
		routineResultController.setMediator(mediator);
		routineResultController.setMainView((RelativeLayout) view.findViewById(R.id.routine_panel_container));
		
		ImageView traffic = (ImageView) view.findViewById(R.id.traffic);
		TrafficController trafficController = new TrafficController();
		trafficController.setMediator(mediator);
		trafficController.setMainView(traffic);
		mediator.setTraffic(trafficController);
		mediator.enable3D(false);

		stub = (ViewStub) view.findViewById(R.id.routine_fail);
		// A new hierarchy brings a new stub, so the old inflated failure view must not be reused.
		routineFail = null;
		// isFirstComing is inherited from BaseFragment. Only on a first visit does the argument
		// decide; later views always try the mediator's stored route infos.
		if (isFirstComing && !getArguments().getBoolean(KEY_ROUTINE_RESULT)) {
			showFailContent();
		} else {
			QHRouteInfo[] routInfos = mediator.getRoutInfos();
			if (routInfos != null && routInfos.length != 0){
				bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByCar);
			}
			else
				showFailContent();
			// Fits the route now, then again after 200 ms, when the bottom panel should have its
			// real size.
			seeWholeRoutine();
			handler.sendEmptyMessageDelayed(SEE_WHOLE_ROUTINE, 200);
		}

		mediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
		View refresh_routine = view.findViewById(R.id.routine_refresh);
		refresh_routine.setOnClickListener(this);
		// The compass is turned off in settings and its display updated to match.
		mediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = false;
		mediator.updateCompass(false, 0, 0);
		// Asks for a location only when the mediator has no current one.
		if (mediator.getMyPoi() == null) {
			mediator.requestLocation();
		}
		left_bottom_buttons = view.findViewById(R.id.left_bottom_buttons);
		// Lets onLayoutChange tell the mediator once the location buttons are laid out;
		// onDestroyView removes this listener.
		left_bottom_buttons.addOnLayoutChangeListener(this);
		return view;
	}

	@Override
	public void onBackKey() {
		onBackClicked();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reacts only to the route type group, and only when the selection really changes.
		if (group.getId() == R.id.rg_routine_type) {
			if(currentRouteType != checkedId){
				currentRouteType = checkedId;
				onRouteTypeChanged(checkedId);
			}
		}
	}

	private void onRouteTypeChanged(int routeType) {
		// The travel mode mapped from the radio id is saved under "routetype" before the search
		// starts.
		int travelMode = MapUtil.gettravelMode(routeType);
		SettingManager.getInstance().putInt("routetype", travelMode);
		if (routeType == R.id.rb_jiache) {
			bt_refer.setVisibility(View.VISIBLE);
			onCarRoutine();
		}else if(routeType==R.id.rb_huoche){
    		// The train branch makes a new transit search with this fragment as listener. Start
    		// and end come from the RoutineFragment found by tag; with no such fragment nothing is
    		// searched.
    		if (NavigationActivity.dotUtils != null)
    		    NavigationActivity.dotUtils.markRouteBus();
    		transitRouteSearch = new QHTransitRouteSearch();
			if (TestValue.getInstance().isGongjiaoTest()) {
				transitRouteSearch.SwitchService(false);
				ToastUtils.show(getActivity(), "启用公交规划测试地址");
			}
    		transitRouteSearch.setListener(this);
    		RoutineFragment f = (RoutineFragment) getActivity().getSupportFragmentManager()
    				.findFragmentByTag("RoutineFragment");
    		if(f!=null){
    			SearchResult.PoiInfo start_poi = f.getStartPoi();
        		// LatLng takes latitude first, so the POI's y is latitude and x is longitude.
        		LatLng start = new LatLng(start_poi.y, start_poi.x);
        		SearchResult.PoiInfo end_poi = f.getEndPoi();
        		LatLng end = new LatLng(end_poi.y, end_poi.x);
        		mapManager.showProgress();
        		int policy = SettingManager.getInstance().getInt("buspolicy", 0);
        		BusRoutineResultFragment.policyMap.get(policy);
        		// Departs now; the result comes back through onTransitRouteResult.
        		transitRouteSearch.calculateTrainRoute(start, end, 0, new Date());
    		}
    	}else if(routeType == R.id.rb_feiji){
    		// The plane branch repeats the train setup but calls calculatePlaneRoute.
    		if (NavigationActivity.dotUtils != null)
    		    NavigationActivity.dotUtils.markRouteBus();
    		transitRouteSearch = new QHTransitRouteSearch();
			if (TestValue.getInstance().isGongjiaoTest()) {
				transitRouteSearch.SwitchService(false);
				ToastUtils.show(getActivity(), "启用公交规划测试地址");
			}
    		transitRouteSearch.setListener(this);
    		RoutineFragment f = (RoutineFragment) getActivity().getSupportFragmentManager()
    				.findFragmentByTag("RoutineFragment");
    		if(f!=null){
			SearchResult.PoiInfo start_poi = f.getStartPoi();
    		LatLng start = new LatLng(start_poi.y, start_poi.x);
    		SearchResult.PoiInfo end_poi = f.getEndPoi();
    		LatLng end = new LatLng(end_poi.y, end_poi.x);
    		mapManager.showProgress();
    		int policy = SettingManager.getInstance().getInt("buspolicy", 0);
    		BusRoutineResultFragment.policyMap.get(policy);
    		transitRouteSearch.calculatePlaneRoute(start, end, 0, new Date());
    		}
    	}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.routine_back) {
			onBackClicked();
		} else if (v.getId() == R.id.routine_refresh) {
			// Marks the request as a refresh, so its callback shows a toast instead of the failure
			// panel.
			isRefreshingRoutine = true;
			onCarRoutine();
		}
	}

	private void onRoutineFailClicked() {
		mapManager.back2Tag("RoutineFragment");
	}

	private void onBackClicked() {
		if (mapManager != null) {
			// Sources that came from search results go back to SearchResultFragment; any other
			// fromTag, including null, goes back to RoutineFragment.
			String fromTag = getArguments().getString("fromTag");
			if ("PoiListChooserFragment4SearchEnd".equals(fromTag)
					||"SearchResultFragment".equals(fromTag)
					|| "PoiListChooserFragment4SearchStart".equals(fromTag))
				mapManager.back2Tag("SearchResultFragment");
			else
				mapManager.back2Tag("RoutineFragment");
		}
	}

	/**
	 * Inflates the stub only once, then shows it and makes a tap on it return to RoutineFragment.
	 * The result controller's UI is released so no stale route panel stays behind it.
	 */
	private void showFailContent() {
		if (routineFail == null) {
			routineFail = stub.inflate();
		}
		routineFail.setVisibility(View.VISIBLE);
		routineFail.setClickable(true);
		routineFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRoutineFailClicked();
			}
		});
		if (routineResultController != null) {
			routineResultController.releaseUI();
		}
	}

	@Override
	public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int routesType) {
		// The progress shown before the search is hidden, then the result moves on to the
		// city-to-city screen.
		mapManager.hideProgress();
		// 0 for train, 1 for plane
		mapManager.go2CityToCity(CityToCityCarFragment.Tag, transitRouteResult, 
				(currentRouteType==R.id.rb_huoche ? 0 : 1));
	}

	@Override
	public void onRoutePlanSuccess(long mapObjectId, int routeIndex, QHRouteInfo[] routInfos) {
		// A panel left from an earlier failure is hidden first.
		if(routineFail != null)
			routineFail.setVisibility(View.GONE);
		mapManager.getMapMediator().addRoutineLines(mapObjectId, routeIndex, routInfos);
		// Clearing the listener stops later plan callbacks from reaching this fragment.
		mapManager.getMapMediator().setResultListener(null);
		mapManager.hideProgress();
		if (routineResultController != null) {
			// States are reset before display, and the new panel height then feeds
			// seeWholeRoutine.
			routineResultController.initStates();
			bottomPanelHeight = routineResultController.displayRoutineInfos(QHNavi.kTravelByCar);
		}
		seeWholeRoutine();
		if (isRefreshingRoutine) {
			ToastUtils.show(getActivity(), "已成功刷新路线");
			isRefreshingRoutine = false;
		}
		// The policy controller may ask for a success hint after a policy change.
		if (carReferPolicyController.needHint())
			carReferPolicyController.showSuccessHint();
	}

	@Override
	public void onRoutePlanFail(int errType, int errNo) {
		// An errNo of 1005 is ignored entirely: progress, listener and views stay as they are.
		if (errNo != 1005) {
			mapManager.hideProgress();
			mapManager.getMapMediator().setResultListener(null);
			if (isRefreshingRoutine) {
				ToastUtils.show(getActivity(), "路线刷新失败，请重试");
				isRefreshingRoutine = false;
			} else {
				// If the policy controller wants a hint, it shows a failure hint and the failure
				// panel stays hidden.
				if(carReferPolicyController.needHint())
					carReferPolicyController.showFailureHint();
				else
					showFailContent();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (routineResultController != null) {
			routineResultController.release();
		}
		left_bottom_buttons.removeOnLayoutChangeListener(this);
		// The pending fit message is removed so the handler does not fit a route after the view is
		// gone.
		handler.removeMessages(SEE_WHOLE_ROUTINE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the drawn route and unhooks the zoom controller from the shared mediator.
		if(mapManager!=null && mapManager.getMapMediator()!=null)
			mapManager.getMapMediator().clearRoutine();
		mapManager.getMapMediator().setZoom(null);
	}

	@Override
	public void onConfirm() {
		onCarRoutine();
	}

	/**
	 * Starts a car route between the RoutineFragment's POIs. It uses the policy stored under
	 * "carpolicy114", defaulting to 0, and makes this fragment the result listener.
	 */
	private void onCarRoutine() {
		RoutineFragment f = (RoutineFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag("RoutineFragment");
		if (f != null) {
			SearchResult.PoiInfo start_poi = f.getStartPoi();
			SearchResult.PoiInfo end_poi = f.getEndPoi();
			MapMediator mapMediator = mapManager.getMapMediator();
			if (mapManager != null)
				mapManager.showProgress();
			if (mapMediator != null) {
				mapMediator.setResultListener(this);
				int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
				mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi),
						QHNavi.kTravelByCar, policy);
			}
		}
	}

	/**
	 * Finds the route whose id matches the tapped line and highlights that index in the result
	 * panel. Only the first match is used.
	 */
	public void onRoutineClicked(RouteLine routeLine) {
		QHRouteInfo[] routInfos = mapManager.getMapMediator().getRoutInfos();
		for (int i = 0; i < routInfos.length; i++) {
			QHRouteInfo routInfo = routInfos[i];
			if (routInfo.getRouteId().equals(routeLine.getRouteID())) {
				if (routineResultController != null) {
					routineResultController.updateItem(i);
				}
				break;
			}
		}
	}

	/**
	 * Message code the handler uses for the delayed re-fit.
	 */
	private final int SEE_WHOLE_ROUTINE = 1;
	// Re-fits the whole route once the layout has settled
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEE_WHOLE_ROUTINE) {
				seeWholeRoutine();
			}
		}
	};
	
	private void seeWholeRoutine() {
		// The values passed on are fractions of the inner area, not pixels. For example, if
		// toPixel(80) gives 240 and toPixel(50) gives 150, take a 1080-wide screen, an 1800-high
		// map, a 150 header and a 450 panel. Then width=600, so left=right=0.4. height=1200, so
		// top=(150+150)/1200=0.25 and bottom=(450+150)/1200=0.5.
		int width = DisplayUtils.screenWidth() - sideSpace * 2;
		double left = 1.0 * sideSpace / width;
		double right = left;
		int height = mapViewHeight - titlebarheight - bottomPanelHeight;
		double top = (1.0f * titlebarheight + DisplayUtils.toPixel(50)) / height;
		double bottom = (1.0f * bottomPanelHeight + DisplayUtils.toPixel(50)) / height;
		mapManager.getMapMediator().getMapViewController()
				.seeWholeRoutine(left, right, top, bottom);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only left_bottom_buttons registers this listener, so only that branch does anything: it
		// tells the mediator the location buttons are laid out.
		if (v.getId() == R.id.routine_info_panel) {
		} else if (v.getId() == R.id.left_bottom_buttons) {
			mapManager.getMapMediator().onLocationViewInflateFinished(left_bottom_buttons);
		}
	}
}

package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.BusPolicySettingViewController;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener,
        QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener,
        MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener, MapCtrl.OnCameraChangeListener {
    public static int currentRouteType = -1;
    public static boolean addingPassPointsFlag = false;
    public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<>();
    public static ArrayList<String> passPointsNameList = new ArrayList<>();
    public static AddRoutinePassPointsDialog addPassPointDialog = null;
    public static SearchResult.PoiInfo start_poi;
    public static SearchResult.PoiInfo end_poi;
    private static Activity mContext;

    private static View v_margin;
    private static RelativeLayout rl_pass_points;
    private RadioGroup rg_routeType;
    private View fl_parking;

    private boolean isRefreshingRoutine;

    private QHTransitRouteSearch transitRouteSearch;

    private TextView tv_travel_time;
    private LinearLayout ll_train_routine;		//第一条公交信息容器
    private LinearLayout ll_train_routine2;	//第二条公交信息容器
    private LinearLayout ll_train_routine3;	//第三条公交信息容器
    private RelativeLayout rl_train_routine;
    private TextView tv_plane_time;
    private LinearLayout ll_plain_routine;
    private LinearLayout ll_plain_routine2;
    private LinearLayout ll_plain_routine3;
    private RelativeLayout rl_plain_routine;
    private LinearLayout ll_bus_routine_result;		//公交规划容器
    private LinearLayout ll_plain_group;
    private LinearLayout ll_bus_group;
    private RelativeLayout rl_bus_routine;
    private RelativeLayout ll_bus_header;
    private ListView lv_bus;
    private View left_limits_number;
    private TextView tv_more_line;
    private ImageView iv_more_arrow;
    private ImageView iv_more_plain_arrow;
    private ImageView iv_more_bus_arrow;
    private TextView tv_more_plain;
    private TextView tv_more_bus;
    private LatLng from;
    private LatLng to;
    private ImageView car_refer;
    private View v_padding;
    private static ImageButton btnAddPassPoint;
    private TextView shareView;
    private LinearLayout rg_setting;
    private double distance;
    private TextView tv_middle;
    private TextView tv_middle2;
    private TextView tv_middle3;
    private ImageView iv_middle;
    private ImageView iv_middle2;
    private ImageView iv_middle3;
    private TextView tv_plain_middle;
    private TextView tv_plain_middle2;
    private TextView tv_plain_middle3;
    private Handler workHandler;
    private boolean isReplanBus;
    private static QHTransitRouteResult busTransitRouteResult;
    private static QHTransitRouteResult trainTransitRouteResult;
    private static QHTransitRouteResult planeTransitRouteResult;
    private ArrayList<Marker> parkingMarkers;
    @SuppressLint("HandlerLeak")
    private Handler geoUiHandler;

    private void initBus(RelativeLayout v){
        ll_bus_routine_result = (LinearLayout) v.findViewById(R.id.ll_bus_routine_result_pass_point);

        ll_bus_routine_result.setVisibility(View.GONE);
        // The policy controller outlives this view. On a rebuild it is only rebound to the new
        // rg_setting and mediator, and the last chosen date is shown again, so the user's time
        // setting is kept.
        if (getBusPolicySettingViewController() == null)
        {
            rg_setting = (LinearLayout) v.findViewById(R.id.rg_setting);
            setBusPolicySettingViewController(new BusPolicySettingViewController());
            getBusPolicySettingViewController().setMainView(rg_setting);
            getBusPolicySettingViewController().setMediator(mapManager.getMapMediator());
            getBusPolicySettingViewController().setBusPolicySettingChangeListener(this);
        }
        else
        {
            rg_setting = (LinearLayout) v.findViewById(R.id.rg_setting);
            getBusPolicySettingViewController().setMediator(mapManager.getMapMediator());
            getBusPolicySettingViewController().setMainView(rg_setting);
            Date lastDate = getBusPolicySettingViewController().getLastSetDate();
            if (null != lastDate)
            {
                getBusPolicySettingViewController().refreshTimeSetting(lastDate);
            }
        }
        rg_routeType = (RadioGroup) v.findViewById(R.id.rg_routine_type);
        rg_routeType.setOnCheckedChangeListener(this);

        lv_bus = (ListView) v.findViewById(R.id.result_list);
        lv_bus.setOnItemClickListener(this);
        ll_bus_header = (RelativeLayout) v.findViewById(R.id.ll_bus_header);
        ll_bus_header.setVisibility(View.GONE);
        v_padding = v.findViewById(R.id.v_padding);
        v_padding.setVisibility(View.GONE);
        rl_train_routine = (RelativeLayout) v.findViewById(R.id.rl_train_routine);
        rl_train_routine.setVisibility(View.GONE);
        tv_more_line = (TextView)v.findViewById( R.id.tv_more_line );
        iv_more_arrow = (ImageView)v.findViewById( R.id.iv_more_arrow );
        iv_more_plain_arrow = (ImageView)v.findViewById( R.id.iv_more_plain_arrow );
        iv_more_bus_arrow = (ImageView)v.findViewById( R.id.iv_more_bus_arrow );
        tv_more_bus = (TextView)v.findViewById( R.id.tv_more_bus );
        tv_middle = (TextView)v.findViewById( R.id.tv_middle );
        tv_middle2 = (TextView)v.findViewById( R.id.tv_middle2 );
        tv_middle3 = (TextView)v.findViewById( R.id.tv_middle3 );
        tv_travel_time = (TextView)v.findViewById( R.id.tv_travel_time );
        iv_middle = (ImageView)v.findViewById( R.id.iv_middle );
        iv_middle2 = (ImageView)v.findViewById( R.id.iv_middle2 );
        iv_middle3 = (ImageView)v.findViewById( R.id.iv_middle3 );
        ll_train_routine3 = (LinearLayout) v.findViewById(R.id.ll_train_routine3);
        ll_train_routine2 = (LinearLayout) v.findViewById(R.id.ll_train_routine2);
        ll_train_routine = (LinearLayout) v.findViewById(R.id.ll_train_routine);
        ll_bus_group = (LinearLayout) v.findViewById(R.id.ll_bus_group);
        ll_plain_group = (LinearLayout) v.findViewById(R.id.ll_plain_group);
        rl_plain_routine = (RelativeLayout) v.findViewById(R.id.rl_plain_routine);
        rl_plain_routine.setVisibility(View.GONE);
        rl_bus_routine = (RelativeLayout) v.findViewById(R.id.rl_bus_routine);
        tv_more_plain = (TextView)v.findViewById( R.id.tv_more_plain );
        tv_plain_middle = (TextView)v.findViewById( R.id.tv_plain_middle );
        tv_plain_middle2 = (TextView)v.findViewById( R.id.tv_plain_middle2 );
        tv_plain_middle3 = (TextView)v.findViewById( R.id.tv_plain_middle3 );
        ll_plain_routine3 = (LinearLayout) v.findViewById(R.id.ll_plain_routine3);
        ll_plain_routine2 = (LinearLayout) v.findViewById(R.id.ll_plain_routine2);
        ll_plain_routine = (LinearLayout) v.findViewById(R.id.ll_plain_routine);
        tv_plane_time = (TextView)v.findViewById( R.id.tv_plane_time );
        ll_plain_group = (LinearLayout) v.findViewById(R.id.ll_plain_group);
        v.findViewById(R.id.routine_back).setOnClickListener(this);


        // When the bus tab is restored, results cached in the static fields are redrawn instead of
        // searched again, unless isReplanBus asks for a fresh search. Train is drawn first, then
        // plane, then bus.
        if (currentRouteType == R.id.rb_gongjiao)
        {
            setRoutineBusView();
            ll_bus_routine_result.setVisibility(View.VISIBLE);
            LogUtils.d("RoutineResultFragment isReplanBus = " + isReplanBus );
            if (isReplanBus)
            {
                routineGongjao();
                // The flag is cleared after one replan, so later view rebuilds fall back to the
                // cached results.
                isReplanBus = false;
            }
            else
            {
                if ( trainTransitRouteResult != null)
                {
                    LogUtils.d("RoutineResultFragment train recover ");
                    refreshBusResult(trainTransitRouteResult, "train");
                }
                if ( planeTransitRouteResult != null)
                {
                    LogUtils.d("RoutineResultFragment plane recover ");
                    refreshBusResult(planeTransitRouteResult, "plane");
                }
                if ( busTransitRouteResult != null)
                {
                    LogUtils.d("RoutineResultFragment bus recover ");
                    refreshBusResult(busTransitRouteResult, "bus");
                }
            }
        }
        else
        {
            ll_bus_routine_result.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // onRouteTypeChanged runs only when the type really changes. The visibility updates below
        // still run on every call.
        if (group.getId() == R.id.rg_routine_type){
            if (currentRouteType != checkedId) {
                currentRouteType = checkedId;
                onRouteTypeChanged(checkedId);
            }
        }
        if (currentRouteType == R.id.rb_gongjiao)
        {
            if (ll_bus_routine_result != null){
                ll_bus_routine_result.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (ll_bus_routine_result != null){
                ll_bus_routine_result.setVisibility(View.GONE);
            }
        }
        //处理自驾导航时的添加途经点和限行

        if (currentRouteType == R.id.rb_jiache)
        {
            setAddPassPointBtnVisible();
            car_refer.setVisibility(View.VISIBLE);
            // With at least one pass point, the pass-point row takes the place of the margin and
            // the text shrinks to size 12.
            if (passPointsNameList.size() > 0) {
                rl_pass_points.setVisibility(View.VISIBLE);
                v_margin.setVisibility(View.GONE);
                setTextSize12();
            }else {
                setTextSize15();

            }
        }
        else
        {
            left_limits_number.setVisibility(View.GONE);
            car_refer.setVisibility(View.GONE);

            addingPassPointsFlag = false;
            setTextSize15();

            btnAddPassPoint.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            v_margin.setVisibility(View.VISIBLE);



        }
        // This is called on every check change, whatever the mode.
        showLimitsDialog();

    }

    /**
     * At most 3 pass points are allowed. The add button is hidden once passPointsPoiInfo holds 3
     * or more.
     */
    private static void setAddPassPointBtnVisible() {
        if(passPointsPoiInfo.size() >= 3){
            btnAddPassPoint.setVisibility(View.GONE);
        }else{
            btnAddPassPoint.setVisibility(View.VISIBLE);
        }
    }

    private void refreshStartEndPoi() {
        refreshStartPoiTv();
        refreshEndPoiTv();
    }
    private void hideAllParkingMarkers(){
        if (parkingMarkers != null){
            for (Marker parking: parkingMarkers){
                parking.remove();
            }
        }
    }
    /**
     * Stores the travel mode derived from checkedId under "routetype" before any mode-specific
     * work, so it is saved even if planning later stops early.
     */
    public void onRouteTypeChanged(int checkedId) {

        int traModeID = MapUtil.gettravelMode(checkedId);
        SettingManager.getInstance().putInt("routetype", traModeID);
        refreshStartEndPoi();
        if (checkedId == R.id.rb_buxing)
        {
            car_refer.setVisibility(View.GONE);
            ll_bus_routine_result.setVisibility(View.GONE);
            fl_parking.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            if (shareView != null)
                shareView.setVisibility(View.GONE);
            onBuXing();
            hideAllParkingMarkers();
        }
        else if (checkedId == R.id.rb_jiache)
        {
            car_refer.setVisibility(View.VISIBLE);
            ll_bus_routine_result.setVisibility(View.GONE);
            DotUtils.onPageEnd("page9_result_walking");
            DotUtils.onPageStart("page11_result_driving");
            setRoutineCarPassPoint();
            onCarRoutine();
        }
        else if (checkedId == R.id.rb_gongjiao)
        {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markRouteBus();
            }
            ll_bus_routine_result.setVisibility(View.VISIBLE);
            setRoutineBusView();
            routineGongjao();
        }
        else if (checkedId == R.id.rb_qixing)
        {
            car_refer.setVisibility(View.GONE);
            ll_bus_routine_result.setVisibility(View.GONE);
            fl_parking.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            if (shareView != null)
                shareView.setVisibility(View.GONE);
            onQiXing();
        }
    }

    //保存最后选中的交通方式
	private void setLastRoutinePrefs(String routinePrefs) {
		SpUtils.setString("prefs_routine_type", "key_prefs_routine_type", routinePrefs);
	}


	/**
	 * Starts a transit search from the start and end points held by the fragment tagged
	 * "RoutineFragment". The do/while(false) lets each missing precondition break out early: no
	 * RoutineFragment, a null start or a null end. Any exception is printed and swallowed, so a
	 * failed search leaves the three cached results null.
	 */
	private void routineGongjao(){
		do{
			try{
				// All three cached results are cleared before the new search. A later recovery in
				// initBus therefore never redraws results from a previous start/end pair.
				trainTransitRouteResult = null;
				planeTransitRouteResult = null;
				busTransitRouteResult = null;
				// A new search object is built for every request, and this fragment is set as its
				// listener. Its transit, train and plane callbacks all arrive through that
				// listener.
				transitRouteSearch = new QHTransitRouteSearch();
				if(TestValue.getInstance().isGongjiaoTest()){
					transitRouteSearch.SwitchService(false);  //设置为非正式服务地址,用于测试
					ToastUtils.show(mContext, "启用公交规划测试地址");
				}
				transitRouteSearch.setListener(this);
				RoutineFragment refFragment = (RoutineFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
				if (refFragment == null)
					break;
				hideAllPassPointsMarkers();
				setWalkWayPoints();
				start_poi = refFragment.getStartPoi();
				if (null == start_poi)
					break;
				from = new LatLng(start_poi.y, start_poi.x);
				end_poi = refFragment.getEndPoi();
				if (null == end_poi)
					break;
				to = new LatLng(end_poi.y, end_poi.x);
				int policyId = SettingManager.getInstance().getInt("buspolicy", 0);
				BusRoutineResultFragment.policyMap.get(policyId);
				// The progress indicator is shown before the geocoder branch. On the adminCode ==
				// 0 path the method breaks out without starting any search, so hiding it is left
				// to whatever handles the geocoder result on geoUiHandler.
				showProgress();
				distance = QHLocation.getDistance(start_poi.y, start_poi.x, end_poi.y, end_poi.x);
				LogUtils.d("RoutineResultFragment distance 0 = " + distance);
				// Each call starts a new GeocoderThread, and workHandler is rebound to the newest
				// one. The thread's results are posted back through geoUiHandler.
				GeocoderThread thread = new GeocoderThread("360-start-poi-dealer", geoUiHandler, getActivity().getApplicationContext());
				thread.start();
				workHandler = new Handler(thread.getLooper(), thread);
				LogUtils.d("RoutineResultFragment same 0 = " + MapUtil.isSameCity(start_poi, end_poi) + " scode = " + start_poi.adminCode + "ecode = " + end_poi.adminCode );
				// 城市编码未知时先交给地理编码线程解析
				if (start_poi.adminCode == 0){

					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = 3;
					msg.obj = from;
					workHandler.sendMessage(msg);
					break;
				}else if(end_poi.adminCode == 0){
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = 3;
					msg.obj = to;
					workHandler.sendMessage(msg);
					break;
				}
				// Train and plane routes are requested only when the points are in different
				// cities and at least 25000.0 apart. The distance comes from
				// QHLocation.getDistance on the stored y/x pairs. For example, two points in
				// different cities 30000 apart trigger all three searches, while two in the same
				// city 30000 apart trigger only the transit search.
				if (!MapUtil.isSameCity(start_poi, end_poi) && !(distance < 25000.0 ) ){
					transitRouteSearch.calculateTransitRoute(from, to, policyId, new Date());
					transitRouteSearch.calculateTrainRoute(from, to , QHTransitRouteSearch.kLongTransitLessTime, new Date());
					transitRouteSearch.calculatePlaneRoute(from, to , QHTransitRouteSearch.kLongTransitLessTime, new Date());
				}else{
					transitRouteSearch.calculateTransitRoute(from, to, policyId, new Date());
					// On the short or same-city path, the train and plane panels are hidden so
					// panels from an earlier long-distance result do not stay visible.
					rl_train_routine.setVisibility(View.GONE);
					rl_plain_routine.setVisibility(View.GONE);
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}while(false);
	}
	/**
	 * Bike planning. The start and end are taken from RoutineFragment only when the static fields
	 * are still null, so a start replaced in refreshRoutineDriveOrWalk is kept.
	 */
	public void onQiXing(){
		RoutineFragment refFragment = (RoutineFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
		if (refFragment == null)
			return;
		if (null == start_poi)
			start_poi = refFragment.getStartPoi();
		if (null == end_poi)
			end_poi = refFragment.getEndPoi();
		hideAllPassPointsMarkers();
		setWalkWayPoints();
		// The mediator is read from mapManager before the null check on mapManager below.
		final MapMediator mapMediator = mapManager.getMapMediator();
		if (mapManager != null){
			showRoutineLoading(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mapMediator.cancelPlan();
				}
			});
		}
		// The loading dialog may already be showing when this return is taken with a null
		// mediator.
		if (mapMediator == null)
			return;
		mapMediator.setResultListener(this);
		mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByBike, 0 ,3);
		DotUtils.onPageEnd("page11_result_driving");
		DotUtils.onPageStart("page9_result_Biking");
	}

    /**
     * Walking planning. It follows the same rules as onQiXing and uses kTravelByWalking.
     */
    public void onBuXing()
    {
		RoutineFragment refFragment = (RoutineFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
		if (refFragment == null)
			return;
		if (null == start_poi)
			start_poi = refFragment.getStartPoi();
		if (null == end_poi)
			end_poi = refFragment.getEndPoi();
		hideAllPassPointsMarkers();
		setWalkWayPoints();
		final MapMediator mapMediator = mapManager.getMapMediator();
		if (mapManager != null){
			showRoutineLoading(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mapMediator.cancelPlan();
				}
			});
		}
		if (mapMediator == null)
			return;
		mapMediator.setResultListener(this);
		mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByWalking, 0 ,3);
		DotUtils.onPageEnd("page11_result_driving");
		DotUtils.onPageStart("page9_result_walking");
    }

	/**
	 * 刷新驾车路线
	 */
	private void refreshRoutineDrive()
	{
		// A start named "我的位置" is swapped for the mediator's current own-position POI, so a
		// refresh plans from where the user is now. If no POI is available, the old start is kept.
		if (start_poi != null && TextUtils.equals(start_poi.name, "我的位置"))
		{
			MapMediator mapMediator = mapManager.getMapMediator();
			if (mapMediator != null)
			{
				SearchResult.PoiInfo myPoiInfo = mapMediator.getMyPoi();
				if (myPoiInfo != null)
				{
					start_poi = myPoiInfo;
				}
			}
		}
		if (currentRouteType == R.id.rb_jiache)
		{
			// isRefreshingRoutine marks the next planning as a refresh rather than a new request.
			isRefreshingRoutine = true;
			setRoutineCarPassPoint();
			onCarRoutine();
		}
	}
	/**
	 * Like refreshRoutineDrive, and also covers walking and biking. The bus mode is not replanned
	 * here.
	 */
	private void refreshRoutineDriveOrWalk()
	{
		if (start_poi != null && TextUtils.equals(start_poi.name, "我的位置"))
		{
			MapMediator mapMediator = mapManager.getMapMediator();
			if (mapMediator != null)
			{
				SearchResult.PoiInfo myPoiInfo = mapMediator.getMyPoi();
				if (myPoiInfo != null)
				{
					start_poi = myPoiInfo;
				}
			}
		}
		if (currentRouteType == R.id.rb_jiache)
		{
			isRefreshingRoutine = true;
			setRoutineCarPassPoint();
			onCarRoutine();
		}
		else if (currentRouteType == R.id.rb_buxing)
		{
			isRefreshingRoutine = true;
			onBuXing();
		}
		else if (currentRouteType == R.id.rb_qixing)
        {
            isRefreshingRoutine = true;
            onQiXing();
        }
	}


	/**
	 * Reuses a single static dialog. An existing, hidden dialog is shown again with fresh
	 * start/end data and reset items. A new dialog is created only when none exists, and its back
	 * action just dismisses it, so it can be reused.
	 */
	private void dealAddPassPointsDlg()
	{
		if(addPassPointDialog != null && !addPassPointDialog.isShowing()){
			addPassPointDialog.show();
			setStartEndPoi();
			addPassPointDialog.resetPassPointViewItem();
		}

		if(addPassPointDialog == null){
			LogUtils.d("RoutineResultFragment null == addPassPointDialog 2 = " + (null == addPassPointDialog) );
			addPassPointDialog = new AddRoutinePassPointsDialog(getActivity(),start_poi,end_poi,mapManager,"RoutineResultFragment");
			addPassPointDialog.show();
			addPassPointDialog.setOnBackListener(new AddRoutinePassPointsDialog.OnBackListener() {
				@Override
				public void onBack() {

					addPassPointDialog.dismiss();


				}
			});
		}

	}
}

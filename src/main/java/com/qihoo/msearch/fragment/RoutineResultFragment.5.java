package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener,
        QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister,
        View.OnLayoutChangeListener, MapCtrl.OnMapClickListener,
        MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener,
        AdapterView.OnItemClickListener, BusPolicySettingChangeListener,
        MapCtrl.OnCameraChangeListener {

    private static Activity mContext;

    private RadioGroup rg_routine_type;

    public static int currentRouteType = -1;
    private ZoomController zoomController;
    private View left_bottom_buttons;
    private int bottomPanelHeight;
    private ImageView huhuan;

    private static TextView tv_start;

    private static TextView tv_end;

    private ImageView car_refer;

    private LocationController locationController;

    public static SearchResult.PoiInfo start_poi, end_poi;

    private CarReferPolicyController carReferPolicyController;

    private LatLng to;

    private LatLng from;

    private ImageView traffic;

    private LinearLayout zoom_tool;

    private ImageView iv_no_car_or_walk_result;

    private TextView tv_no_solution_hint;

    private boolean isSelectPoi;

    private View fl_parking;
    private View left_limits_number;
    private RelativeLayout pass_points_header;
    private RelativeLayout routineFail;
    private RoutineResultController routineResultController;
    private RelativeLayout routine_panel_container;
    private RelativeLayout routine_panel_failed_container;
    private TextView tv_limits_text0;
    private TextView tv_limits_text1;
    private TextView tv_limits_text2;
    private TextView tv_limits_text3;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    LimitsNumberUtils.OnCallback mLimitsNumberCallBack;

    public static boolean addingPassPointsFlag = false; // 当前是否正处于添加途经点过程中,用于判断是否要显示隐藏途经点对话框使用。

    public static AddRoutinePassPointsDialog addPassPointDialog; // 添加途经点对话框
    private static ImageButton btnAddPassPoint; // 添加途经点按钮
    private static RelativeLayout rl_pass_points; // 显示途经点名称区域
    private static TextView tv_pass_points; // 显示所有途经点名称
    private static View v_margin; // 当途经点为0时，显示于rl_pass_points底部

    public static ArrayList<String> passPointsNameList = new ArrayList<String>(); // 用于保存所有途经点名称

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout parent = (RelativeLayout) inflater.inflate(
                R.layout.fragment_routine_pass_point_result, null);
        // The activity is kept in a static field, so it outlives this fragment instance and is
        // replaced on every onCreateView.
        mContext = getActivity();
        RoutineFragment fragment = (RoutineFragment) ((FragmentActivity) mContext)
                .getSupportFragmentManager().findFragmentByTag(
                        "RoutineFragment");
        // Without the RoutineFragment tagged "RoutineFragment" the static start_poi and end_poi
        // keep whatever an earlier instance stored, and from and to stay unset.
        if (fragment != null) {
            start_poi = fragment.getStartPoi();
            if (start_poi != null) {
                // LatLng takes latitude first, so y is passed before x.
                from = new LatLng(start_poi.y, start_poi.x);
            }

            end_poi = fragment.getEndPoi();
            if (end_poi != null) {
                to = new LatLng(end_poi.y, end_poi.x);
            }
        }

        View tint_view = parent.findViewById(R.id.tint_view);
        ImmersionBar.with(this).statusBarColor(R.color.default_map_margin_color)
                .statusBarDarkFont(true).titleBarMarginTop(tint_view).init();

        tv_start = (TextView) parent.findViewById(R.id.tv_qidian);
        tv_start.setOnClickListener(this);

        tv_end = (TextView) parent.findViewById(R.id.tv_zhongdian);
        tv_end.setOnClickListener(this);

        rl_pass_points = (RelativeLayout) parent.findViewById(R.id.rl_pass_points);
        tv_pass_points = (TextView) parent.findViewById(R.id.tv_pass_points);
        rl_pass_points.setOnClickListener(this);
        v_margin = parent.findViewById(R.id.v_margin);

        if (start_poi != null) {
            tv_start.setText(start_poi.name);
        }

        if (end_poi != null) {
            tv_end.setText(end_poi.name);
        }

        huhuan = (ImageView) parent.findViewById(R.id.iv_huhuan);
        huhuan.setOnClickListener(this);

        btnAddPassPoint = (ImageButton) parent.findViewById(R.id.ibtn_add_pass_point);
        btnAddPassPoint.setOnClickListener(this);

        rg_routine_type = (RadioGroup) parent
                .findViewById(R.id.rg_routine_type);
        rg_routine_type.setOnCheckedChangeListener(this);

        pass_points_header = (RelativeLayout) parent.findViewById(R.id.pass_points_header);
        pass_points_header.setOnClickListener(null);

        // The stored travel mode defaults to 1 when nothing has been saved, and MapUtil turns it
        // into the view id of the radio button to check.
        int traModeID = SettingManager.getInstance().getInt("routetype", 1);
        currentRouteType = MapUtil.getRouteUIID(traModeID);

        if (currentRouteType == R.id.rb_jiache){
            showOrHideAddPassPointBtn();
        }else{
            btnAddPassPoint.setVisibility(View.GONE);
        }

        // The parking views are wired only when isSelectPoi is true; otherwise fl_parking stays
        // null.
        if (isSelectPoi) {
            fl_parking = parent.findViewById(R.id.fl_parking);
            View right_close_parking = parent
                    .findViewById(R.id.right_close_parking);
            right_close_parking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimUtils.animateAlphaClose(fl_parking);
                }
            });
        }

        left_limits_number = parent.findViewById(R.id.left_limits_number);
        tv_limits_text0 = (TextView) parent.findViewById(R.id.tv_limits_text0);
        tv_limits_text1 = (TextView) parent.findViewById(R.id.tv_limits_text1);
        tv_limits_text2 = (TextView) parent.findViewById(R.id.tv_limits_text2);
        tv_limits_text3 = (TextView) parent.findViewById(R.id.tv_limits_text3);

        car_refer = (ImageView) parent.findViewById(R.id.car_refer);
        carReferPolicyController = new CarReferPolicyController();
        carReferPolicyController.setMainView(car_refer);
        carReferPolicyController.setMediator(mapManager.getMapMediator());
        carReferPolicyController
                .setCarReferPolicyOnConfirmLister(RoutineResultFragment.this);

        traffic = (ImageView) parent.findViewById(R.id.traffic);
        if (currentRouteType == R.id.rb_jiache
                || currentRouteType == R.id.rb_buxing
                || currentRouteType == R.id.rb_qixing) {
            traffic.setVisibility(View.VISIBLE);
        } else {
            traffic.setVisibility(View.GONE);
        }

        // currentRouteType is a view id, so it must match a RadioButton in this layout or the
        // lookup returns nothing to check.
        RadioButton rb_route_type = (RadioButton) parent
                .findViewById(currentRouteType);
        rb_route_type.setChecked(true);

        // Pass points apply only to car routes, so the row is hidden for walking, transit and
        // riding.
        if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_gongjiao || currentRouteType == R.id.rb_qixing) {
            rl_pass_points.setVisibility(View.GONE);
        }

        parent.findViewById(R.id.routine_back).setOnClickListener(this);

        MapMediator mediator = mapManager.getMapMediator();

        ImageView location = (ImageView) parent.findViewById(R.id.location);
        locationController = new LocationController();
        locationController.setTag("RoutineResultFragment");
        locationController.setPageState(1);
        locationController.setMediator(mediator);
        locationController.setMainView(location);
        mediator.setLocationController(locationController);
        TrafficController trafficController = new TrafficController();
        trafficController.setTag("RoutineResultFragment");
        trafficController.setMediator(mediator);
        trafficController.setMainView(traffic);
        mediator.setTraffic(trafficController);
        // Routes are drawn in a flat view by default.
        mediator.enable3D(false); // 路径展示时默认为二维视图
        mediator.registOnCameraChangeListener(this);

        routineFail = (RelativeLayout) parent.findViewById(R.id.routine_fail);
        // 驾车失败layout
        routine_panel_failed_container = (RelativeLayout) parent
                .findViewById(R.id.routine_panel_failed_container);
        routine_panel_failed_container.setVisibility(View.GONE);
        iv_no_car_or_walk_result = (ImageView) parent
                .findViewById(R.id.iv_no_car_or_walk_result);
        tv_no_solution_hint = (TextView) parent
                .findViewById(R.id.tv_no_solution_hint);

        // The controllers are reused if this fragment instance already created them, and their
        // views are rebound to the new layout on each call.
        if (routineResultController == null) {
            routineResultController = new RoutineResultController();

        }
        routineResultController.setMediator(mediator);
        routine_panel_container = ((RelativeLayout) parent
                .findViewById(R.id.routine_panel_container));
        routineResultController.setMainView(routine_panel_container);

        // The stored routes are shown directly on a return visit or when the arguments carry
        // "routine_result" as true; only a first entry without that flag falls through to the
        // failure panel. A first entry with no "routine_result" key reads false, so it always
        // shows the failure content before any new query is issued below.
        if (!isFirstComing || getArguments().getBoolean("routine_result")) {
            QHRouteInfo[] infos = mediator.getRoutInfos();
            // A null or empty route array leaves the panel untouched and skips the camera fit, so
            // no bottom height is computed from missing data.
            if (infos != null && infos.length != 0) {
                // Only rb_qixing, rb_buxing and rb_jiache map to a travel mode here; any other
                // route type leaves bottomPanelHeight at its previous value.
                if (currentRouteType == R.id.rb_qixing) {
                    bottomPanelHeight = routineResultController
                            .displayRoutineInfos(QHNavi.kTravelByBike);
                } else if (currentRouteType == R.id.rb_buxing) {
                    bottomPanelHeight = routineResultController
                            .displayRoutineInfos(QHNavi.kTravelByWalking);
                } else if (currentRouteType == R.id.rb_jiache) {
                    bottomPanelHeight = routineResultController
                            .displayRoutineInfos(QHNavi.kTravelByCar);
                }
                seeWholeRoutine();
                // The camera fit runs before message 1 is posted 200 ms later, so whatever the
                // handler does with it happens after the panel height has been set.
                handler.sendEmptyMessageDelayed(1, 200);
            }
        } else {
            showFailContent(-1);
        }
        mediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);

        Point compassPoint;
        // From KITKAT on the status bar is drawn under the translucent bar set by ImmersionBar, so
        // its height is added to push the compass below it. For example, 130 dp becomes 130 dp
        // plus the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            compassPoint = new Point(DisplayUtils.toPixel(7),
                    DisplayUtils.toPixel(130));
        } else {
            compassPoint = new Point(DisplayUtils.toPixel(7),
                    DisplayUtils.toPixel(130)
                            + DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()));
        }
        mediator.getMapViewController().getMapViewConfiguration().compassCoor = compassPoint;
        mediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = true;
        mediator.getMapViewController().initCompassWhenEnterNewPage();
        // A location is requested only when none is known yet.
        if (mediator.getMyPoi() == null) {
            mediator.requestLocation();
        }

        zoom_tool = (LinearLayout) parent.findViewById(R.id.zoom_tool);
        if (zoomController == null) {
            zoomController = new ZoomController();
        }
        zoomController.setTag("RoutineResultFragment");
        zoomController.setMediator(mediator);
        zoomController.setMainView(zoom_tool);
        mediator.setZoom(zoomController);
        zoomController.setIconHide();

        mediator.registOnMapClickListener(this);
        mediator.registOnMarkerListener(this);
        mediator.registOnMapLongClickListener(this);

        View refresh_routine = parent.findViewById(R.id.routine_refresh);
        refresh_routine.setOnClickListener(this);

        left_bottom_buttons = parent.findViewById(R.id.left_bottom_buttons);
        // Layout changes of the bottom buttons are observed so positions tied to the panel can
        // follow them.
        left_bottom_buttons.addOnLayoutChangeListener(this);

        initBus(parent);

        // 添加途经点过程中回到本页面时，重新显示途经点对话框
        LogUtils.d("RoutineResultFragment addBtnClickFlag = " + addingPassPointsFlag + " null != addPassPointDialog " + (null != addPassPointDialog));
        // The dialog is shown again only for car routes, only when pass points exist, and only if
        // it is not already showing, so a rebuild of this view never stacks a second show call.
        if (addingPassPointsFlag && currentRouteType == R.id.rb_jiache) {
            if (passPointsNameList.size() > 0 && null != addPassPointDialog && !addPassPointDialog.isShowing()) { // 途经点列表存在
                addPassPointDialog.show();
                // Start and end points are pushed after show so the dialog items rebuilt by
                // resetPassPointViewItem reflect the current endpoints.
                setStartEndPoi();
                addPassPointDialog.resetPassPointViewItem();
            }
        }

        if (currentRouteType == R.id.rb_jiache) {

            String method = getArguments().getString("fromTag");

            LogUtils.d("RoutineResultFragment isFirstComing = " + isFirstComing);
            LogUtils.d("RoutineResultFragment getArguments() getString() = " + method);
            LogUtils.d("RoutineResultFragment null != addPassPointDialog = " + (null != addPassPointDialog && addPassPointDialog.isShowing()));
            LogUtils.d("RoutineResultFragment addBtnClickFlag = " + addingPassPointsFlag);
            // A car route is requested again only on the first entry and only when the user is not
            // in the middle of adding pass points; otherwise the route already held by the
            // mediator is kept, so returning from the pass point flow does not discard it.
            if (!addingPassPointsFlag && isFirstComing) {
                // The fromTag list decides which callers trigger a fresh car query. A tag missing
                // from this list, or a null tag, gives no new query, so a new caller page must be
                // added here to get one.
                if (TextUtils.equals(method, "html5")
                        || TextUtils.equals(method, "MapFragment")
                        || TextUtils.equals(method, "ClickAndDetailFragment")
                        || TextUtils.equals(method, "PoiListChooserFragment")
                        || TextUtils.equals(method, "PoiOnMapFragment")
                        || TextUtils.equals(method, "SearchOftenFragment")
                        || TextUtils.equals(method, "SearchResultFragment")
                        || TextUtils.equals(method, "MapPoiListFragment")
                        || TextUtils.equals(method, "PoiListSearchFragment")
                        || TextUtils.equals(method, "BusLineCollapsedFragment")
                        || TextUtils.equals(method, "OftenAddressFragment")
                        || TextUtils.equals(method, "OftenPlaceFragment")
                        || TextUtils.equals(method, "FavoritesFragment")
                        || TextUtils.equals(method, "ParkingHistoryFragment")
                        || TextUtils.equals(method, "BusLineMapFragment")) {
                    // Pass point markers are cleared before the new car query so that markers from
                    // an earlier route are not left on the map.
                    hideAllPassPointsMarkers();
                    routineDrive();
                }

            }
        }

        if (currentRouteType == R.id.rb_buxing) {

            String method = getArguments().getString("fromTag");

            LogUtils.d("RoutineResultFragment getArguments() getString() rb_buxing = " + method);
            LogUtils.d("RoutineResultFragment null != addPassPointDialog rb_buxing = " + (null != addPassPointDialog && addPassPointDialog.isShowing()));
            LogUtils.d("RoutineResultFragment addBtnClickFlag rb_buxing = " + addingPassPointsFlag);

            LogUtils.d("RoutineResultFragment addBtnClickFlag" + isFirstComing + "isFirstComing = " + isFirstComing);

            if (isFirstComing) {
                // The walking and riding lists leave out "html5", "PoiListSearchFragment",
                // "OftenPlaceFragment" and the pass point flag check, so those callers enter these
                // modes without a fresh query.
                if (TextUtils.equals(method, "MapFragment")
                        || TextUtils.equals(method, "ClickAndDetailFragment")
                        || TextUtils.equals(method, "PoiListChooserFragment")
                        || TextUtils.equals(method, "PoiOnMapFragment")
                        || TextUtils.equals(method, "SearchOftenFragment")
                        || TextUtils.equals(method, "SearchResultFragment")
                        || TextUtils.equals(method, "MapPoiListFragment")
                        || TextUtils.equals(method, "BusLineCollapsedFragment")
                        || TextUtils.equals(method, "OftenAddressFragment")
                        || TextUtils.equals(method, "FavoritesFragment")
                        || TextUtils.equals(method, "ParkingHistoryFragment")
                        || TextUtils.equals(method, "BusLineMapFragment")) {
                    onBuXing();
                }

            }
        }

        if (currentRouteType == R.id.rb_qixing) {
            String method = getArguments().getString("fromTag");

            LogUtils.d("RoutineResultFragment getArguments() getString() rb_qixing = " + method);
            LogUtils.d("RoutineResultFragment null != addPassPointDialog rb_qixing = " + (null != addPassPointDialog && addPassPointDialog.isShowing()));
            LogUtils.d("RoutineResultFragment addBtnClickFlag rb_qixing = " + addingPassPointsFlag);
            LogUtils.d("RoutineResultFragment addBtnClickFlag" + isFirstComing + "isFirstComing = " + isFirstComing);

            if (isFirstComing) {
                if (TextUtils.equals(method, "MapFragment")
                        || TextUtils.equals(method, "ClickAndDetailFragment")
                        || TextUtils.equals(method, "PoiListChooserFragment")
                        || TextUtils.equals(method, "PoiOnMapFragment")
                        || TextUtils.equals(method, "SearchOftenFragment")
                        || TextUtils.equals(method, "SearchResultFragment")
                        || TextUtils.equals(method, "MapPoiListFragment")
                        || TextUtils.equals(method, "BusLineCollapsedFragment")
                        || TextUtils.equals(method, "OftenAddressFragment")
                        || TextUtils.equals(method, "FavoritesFragment")
                        || TextUtils.equals(method, "ParkingHistoryFragment")
                        || TextUtils.equals(method, "BusLineMapFragment")) {
                    onQiXing();
                }

            }
        }

        // This block runs last and overrides the earlier button visibility, so it is the final
        // word on the pass point row for every route type.
        if (currentRouteType == R.id.rb_jiache) {
            setAddPassPointBtnVisible();
            if (passPointsNameList.size() > 0) {
                rl_pass_points.setVisibility(View.VISIBLE);
                v_margin.setVisibility(View.GONE);
                setTextSize12();
            }

            // Three is the most pass points allowed; at that count the add button is hidden so no
            // fourth can be entered.
            if (passPointsNameList.size() == 3) {
                btnAddPassPoint.setVisibility(View.GONE);
            } else {
                btnAddPassPoint.setVisibility(View.VISIBLE);
            }
        } else {
            btnAddPassPoint.setVisibility(View.GONE);
            rl_pass_points.setVisibility(View.GONE);
            v_margin.setVisibility(View.VISIBLE);
            setTextSize15();
        }

        // Style and fly navigation state are reset after all listeners are registered so the route
        // page always opens in the day drive style.
        mapManager.getMapMediator().getMapViewController().restoreRoutineRoutine();

        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");

        mediator.setFlyNaviState(false);
        return parent;
    }

    /**
     * Limit rules apply only to car routes. The current position is preferred and the start point
     * is used when no position is known; other modes hide the limit view.
     */
    protected void showLimitsDialog() {
        if (currentRouteType == R.id.rb_jiache) {
            String city = mapManager.getMapMediator().getMyCity();
            SearchResult.PoiInfo poi = mapManager.getMapMediator().getMyPoi();
            if (poi == null) {
                poi = start_poi;
            }
            LimitsNumberUtils.parseLimitsNumber(AppGlobal.getBaseApplication(),
                    city, poi, mLimitsNumberCallBack);
        } else {
            left_limits_number.setVisibility(View.GONE);
        }
    }

    /**
     * Static so the pass point flow can change label sizes without an instance; null checks cover
     * the time before any view has been created.
     */
    private static void setTextSize12(){
        if (null != tv_start){
            tv_start.setTextSize(13);
        }

        if (null != tv_end){
            tv_end.setTextSize(13);
        }
    }

    /**
     * Used when no pass point row is shown, giving the endpoint labels more room.
     */
    private static void setTextSize15(){
        if (null != tv_start){
            tv_start.setTextSize(15);
        }

        if (null != tv_end){
            tv_end.setTextSize(15);
        }
    }
}

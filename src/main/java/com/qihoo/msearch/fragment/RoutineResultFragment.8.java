package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener,
        BusPolicySettingChangeListener, MapCtrl.OnCameraChangeListener {

    private static Activity mContext;

    public static SearchResult.PoiInfo start_poi;

    public static SearchResult.PoiInfo end_poi;

    // 公交路线结果
    private static QHTransitRouteResult busTransitRouteResult;
    // 动车结果
    private static QHTransitRouteResult trainTransitRouteResult;
    // 飞机结果
    private static QHTransitRouteResult planeTransitRouteResult;
    public static int currentRouteType = -1;
    public static ArrayList<Marker> walkMilestoneMarkers = new ArrayList<Marker>();

    // 错误码
    public static int ERROR_INVALID_PARAM = 4001;
    public static int ERROR_INVALID_START = 4002;
    public static int ERROR_INVALID_WAYPOINT = 4003;
    public static int ERROR_DIST_TOO_LONG = 4009;
    public static int ERROR_INVALID_END = 4004;
    public static int ERROR_PLAN_FAILED = 4005;
    public static int ERROR_PLAN_CANCELLED = 5;
    public static int ERROR_SERVER_STREAM_READ_CANCEL = 1005;

    public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();

    private RoutineResultController routineResultController;

    // 路线失败
    private RelativeLayout routineFail;
    private int sideSpace;
    private int routineHeaderHeight;
    private int bottomPanelHeight;
    private View fl_parking, left_bottom_buttons;
    private ImageView iv_no_car_or_walk_result;
    private TextView tv_no_solution_hint;
    private LinearLayout zoom_tool;
    private RelativeLayout routine_panel_container, routine_panel_failed_container;
    private ImageView car_refer;

    private CarReferPolicyController carReferPolicyController;

    private LinearLayout ll_bus_routine_result;
    private ListView lv_bus;

    private ImageView traffic;
    private TextView shareView;

    private boolean isRefreshingRoutine;

    private boolean isSelectPoi;

    private boolean isShowTips;

    private boolean hasTransitResult;

    // Places distance markers along the planned route; the spacing grows with the total distance.
    public void setWalkMilestone(QHRouteInfo routes) {
        // Positions come from the navi control's current route, so getPointByDistance relies on
        // that route matching the one passed in.
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        // Old markers are removed and the list emptied first, so repeated calls never stack
        // markers from earlier routes.
        hideMilestoneMarkers();
        int distance = routes.getTotalDistance();
        LogUtils.d("RoutineResultFragment distance = " + distance);

        // Spacing by total distance: up to 2 km every 500 m, up to 10 km every 1 km, below 20 km
        // every 5 km, up to 100 km every 10 km. For example, 7300 m gives 7 markers labelled 1km
        // to 7km. Routes over 100 km get no markers, and neither do routes under 500 m because
        // distance / 500 is 0.
        if (distance <= 2000) {
            for (int i = 1; i <= distance / 500; i++) {
                LogUtils.d("RoutineResultFragment distance / 500 = " + distance / 500);
                LatLng mLatLng = mNavi.getPointByDistance(i * 500);

                LogUtils.d("RoutineResultFragment null == mLatLng = " + (null == mLatLng));
                // A null point is skipped without changing i, so a label always matches its
                // distance even if earlier points are missing.
                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    if (i == 1) {
                        marker.setTitle(String.format("%d米", 500));
                    } else if (i == 2) {
                        marker.setTitle("1km");
                    } else if (i == 3) {
                        marker.setTitle("1.5km");
                    } else if (i == 4) {
                        marker.setTitle("2km");
                    }

                    walkMilestoneMarkers.add(marker);
                }

            }

        } else if (distance <= 10000 && distance > 2000) {
            for (int i = 1; i <= distance / 1000; i++) {
                LatLng mLatLng = mNavi.getPointByDistance(i * 1000);

                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    marker.setTitle(String.format("%dkm", i));
                    walkMilestoneMarkers.add(marker);
                }
            }
        } else if (10000 < distance && distance < 20000) {
            for (int i = 1; i <= distance / 5000; i++) {
                LatLng mLatLng = mNavi.getPointByDistance(i * 5000);

                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    LogUtils.d("RoutineResultFragment String.format(\"%dkm\", i * 5) = " + String.format("%dkm", i * 5));
                    marker.setTitle(String.format("%dkm", i * 5));
                    walkMilestoneMarkers.add(marker);
                }
            }
        } else if (20000 <= distance && distance <= 100000) {
            for (int i = 1; i <= distance / 10000; i++) {
                LatLng mLatLng = mNavi.getPointByDistance(i * 10000);

                if (mLatLng != null) {
                    Marker marker = new Marker();
                    marker.setPosition(mLatLng);
                    setMarker(marker);
                    marker.setTitle(String.format("%dkm", i * 10));
                    walkMilestoneMarkers.add(marker);
                }

            }

        }

        // Markers are created with setMarker first and only drawn here once the whole list has
        // been built.
        resetMilestoneMarkers();
    }

    /**
     * The null check runs before the loop, but clear() runs after it without one, so the list must
     * never be null.
     */
    public static void hideMilestoneMarkers() {

        if (walkMilestoneMarkers != null) {
            for (Marker marker : walkMilestoneMarkers) {
                marker.remove();
            }
        }

        walkMilestoneMarkers.clear();
    }

    /**
     * Markers are removed from the map but kept in the list, so resetMilestoneMarkers can show
     * them again later.
     */
    public static void hideMilestoneMarker() {

        if (walkMilestoneMarkers != null) {
            for (Marker marker : walkMilestoneMarkers) {
                marker.remove();
            }
        }
    }

    private static void resetMilestoneMarkers() {

        if (walkMilestoneMarkers.size() > 0) {

            for (int i = 0; i < walkMilestoneMarkers.size(); i++) {
                Marker marker = walkMilestoneMarkers.get(i);
                addOrUpdateOverlay(marker);
            }
        }
    }

    private synchronized void seeWholeRoutine() {
        int left = sideSpace;
        int right = sideSpace;
        // The top and bottom insets add 20 dp and 5 dp to the header and bottom panel heights, so
        // the route is framed clear of both.
        int top = routineHeaderHeight + DisplayUtils.toPixel(20.0F);
        int bottom = bottomPanelHeight + DisplayUtils.toPixel(5.0F);
        mapManager.getMapMediator().getMapViewController().seeWholeRoutineCar(left, right, top, bottom);
    }

    private void hideProgress() {
        mapManager.hideProgress();
        hideRoutineLoading();
    }

    private void showProgress() {
        // Car, walking and cycling use the in-panel loading view, while every other route type
        // uses the map manager's global progress indicator.
        if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
            showRoutineLoading();
        } else {
            mapManager.showProgress();
        }
    }

    /**
     * Errors other than ERROR_SERVER_STREAM_READ_CANCEL are handled here; that code produces no
     * progress change, toast or panel update at all.
     */
    @Override
    public void onRoutePlanFail(int arg0, int arg1) {
        if (arg1 != ERROR_SERVER_STREAM_READ_CANCEL) {
            try {
                hideProgress();

                // The listener is cleared before any failure UI is shown, so a late callback from
                // the same plan no longer reaches this fragment.
                mapManager.getMapMediator().setResultListener(null);

                // A failed refresh always shows a toast and the fail panel, and clears the refresh
                // flag so the next failure takes the normal path.
                if (isRefreshingRoutine) {
                    ToastUtils.show(mContext, "路线刷新失败，请重试");
                    isRefreshingRoutine = false;
                    showFailContent(arg1);
                } else {
                    if (carReferPolicyController.needHint()) {
                        carReferPolicyController.showFailureHint();
                        showFailContent(arg1);
                    } else if (isShowTips) {
                        ToastUtils.show(mContext, "路线规划失败，请重试");
                    } else {
                        showFailContent(arg1);
                    }
                }

                // isShowTips is cleared only after a POI was selected, so it covers a single
                // failure that follows the selection.
                if (isSelectPoi) {
                    isShowTips = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFailContent(int arg1) {
        LogUtils.d("RoutineResultFragment arg1 = " + arg1);
        try {

            // Car, walking and bike failures are shown in the route panel, and all other types use
            // the transit routineFail view.
            if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
                routine_panel_failed_container.setVisibility(View.VISIBLE);
                zoom_tool.setVisibility(View.GONE);

                // Each error code picks its own icon and hint text. The cancel codes leave the
                // panel as it is, and ERROR_DIST_TOO_LONG changes the panel only for walking and
                // cycling.
                if (arg1 == ERROR_INVALID_WAYPOINT || arg1 == ERROR_INVALID_END) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("抱歉，没有找到合适路线，请试试其他出行方式");
                } else if (arg1 == ERROR_INVALID_START) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("抱歉，起点错误，建议检查起点");
                } else if (arg1 == ERROR_INVALID_PARAM) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("抱歉，没有找到合适路线，请检查起点、终点是否正确~");
                } else if (arg1 == ERROR_PLAN_CANCELLED || arg1 == ERROR_SERVER_STREAM_READ_CANCEL) {
                    // cancelled requests leave the panel as it is
                } else if (arg1 == ERROR_DIST_TOO_LONG) {
                    if (currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
                        iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                        tv_no_solution_hint.setText("路程过长，建议采用其他出行方式~");
                        if (mapManager != null && mapManager.getMapMediator() != null) {
                            mapManager.getMapMediator().clearRoutine();
                        }
                        fl_parking.setVisibility(View.GONE);
                    }
                } else if (arg1 == ERROR_PLAN_FAILED) {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                    tv_no_solution_hint.setText("路线规划失败，建议采用其他出行方式~");
                    if (mapManager != null && mapManager.getMapMediator() != null) {
                        mapManager.getMapMediator().clearRoutine();
                    }
                    fl_parking.setVisibility(View.GONE);
                } else {
                    iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.routine_refresh));

                    if (com.qihoo.haosou.msearchpublic.util.NetworkUtils.isNetworkConnected(mContext)) {
                        tv_no_solution_hint.setText("路线规划失败，请稍后重试~");
                    } else {
                        tv_no_solution_hint.setText("网络不畅，请稍后重试；点击重新规划~");
                    }

                    routine_panel_failed_container.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            onRoutineFailClicked();
                        }
                    });
                }

            } else {

                if (lv_bus != null) {
                    lv_bus.setVisibility(View.GONE);
                }

                if (routineFail != null) {
                    routineFail.setVisibility(View.VISIBLE);
                    routineFail.setClickable(true);
                    if (arg1 == ERROR_INVALID_WAYPOINT || arg1 == ERROR_INVALID_START || arg1 == ERROR_INVALID_WAYPOINT || arg1 == ERROR_PLAN_CANCELLED || arg1 == ERROR_SERVER_STREAM_READ_CANCEL) {
                        // swallow clicks so they do not reach the views below
                        routineFail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                            }
                        });

                    } else {
                        ImageView iv_no_gongjiao_result = (ImageView) routineFail.findViewById(R.id.iv_no_routine_result);
                        TextView tv_no_gongjiao_hint = (TextView) routineFail.findViewById(R.id.tv_no_solution);
                        TextView tv_choose_other = (TextView) routineFail.findViewById(R.id.tv_choose_other);
                        iv_no_gongjiao_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.routine_refresh));
                        tv_no_gongjiao_hint.setText("网络不畅，请稍后重试；");
                        tv_choose_other.setText("点击重新规划");

                        routineFail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                routineGongjao();
                            }
                        });
                    }
                }
            }

            // The controller's UI is released after every failure, whichever branch ran.
            if (routineResultController != null) {
                routineResultController.releaseUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int errorCode) {

        setLastRoutinePrefs("bus");
        LogUtils.d("RoutineResultFragment errorCode = " + errorCode);
        hideProgress();
        // Error code 0 means success. A result whose single route has equal distance and walk
        // distance is all walking, so the bus view is first reset with an empty result.
        if (errorCode == 0) {

            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();

            if (routeList.size() == 1) {
                QHTransitRoute transitRoute = routeList.get(0);

                if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                    setRoutineBusView();
                    refreshBusResult(null, "bus");
                }
            }

            if (routineFail != null) {
                routineFail.setVisibility(View.GONE);
            }

            hasTransitResult = true;
            String type = transitRouteResult.getType();
            LogUtils.d("RoutineResultFragment type = " + type);

            ll_bus_routine_result.setVisibility(View.VISIBLE);
            // Each type is stored in its own static slot, so a train or plane result never
            // overwrites the cached bus result.
            if ("train".equals(type)) {
                refreshBusResult(transitRouteResult, type);
                trainTransitRouteResult = transitRouteResult;
            } else if ("plane".equals(type)) {
                refreshBusResult(transitRouteResult, type);
                planeTransitRouteResult = transitRouteResult;
            } else {
                setRoutineBusView();
                refreshBusResult(transitRouteResult, "bus");
                busTransitRouteResult = transitRouteResult;

            }

            saveRoutineHistory();

            if (mContext != null) {
                QHStatAgent.onEvent(mContext, "sh_busroute");
            }

        } else if (errorCode == 30 || errorCode == 31) {
            setRoutineBusView();
            if (routineFail != null && !hasTransitResult) {
                routineFail.setVisibility(View.VISIBLE);
            }
            // The Handler takes the calling thread's Looper, so this callback must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasTransitResult = false;
                }
            }, 4000);
        } else {
            setRoutineBusView();
            refreshBusResult(null, "bus");
        }

    }

    private void saveRoutineHistory() {
        RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
        routineHistoryItem.qidian = start_poi;
        routineHistoryItem.zhongdian = end_poi;
        // History type codes are 1 for transit, 2 for car, 3 for walking and 4 for cycling, and
        // only car entries keep the pass points. Any other route type saves the item with its type
        // left at the default.
        if (currentRouteType == R.id.rb_jiache) {
            // This stores a reference to the shared static list, not a copy.
            routineHistoryItem.passPoiInfo = passPointsPoiInfo;
            routineHistoryItem.type = 2;
        } else if (currentRouteType == R.id.rb_buxing) {
            routineHistoryItem.type = 3;
        } else if (currentRouteType == R.id.rb_qixing) {
            routineHistoryItem.type = 4;
        } else if (currentRouteType == R.id.rb_gongjiao) {
            routineHistoryItem.type = 1;
        }
        HistoryManager.getHistoryManager().saveRoutineHistory(routineHistoryItem);
    }

    private void setRoutineBusView() {
        if (shareView != null) {
            shareView.setVisibility(View.GONE);
        }
        traffic.setVisibility(View.GONE);
        fl_parking.setVisibility(View.GONE);
        left_bottom_buttons.setVisibility(View.GONE);
        zoom_tool.setVisibility(View.GONE);
        car_refer.setVisibility(View.GONE);
        routine_panel_container.setVisibility(View.GONE);
        routine_panel_failed_container.setVisibility(View.GONE);
    }

    private void setRoutineCarView() {
        if (shareView != null) {
            shareView.setVisibility(View.VISIBLE);
        }
        traffic.setVisibility(View.VISIBLE);
        left_bottom_buttons.setVisibility(View.VISIBLE);
        zoom_tool.setVisibility(View.VISIBLE);
        routine_panel_container.setVisibility(View.VISIBLE);
        routine_panel_failed_container.setVisibility(View.GONE);
    }

    @Override
    public void onConfirm() {
        setRoutineCarPassPoint();
        onCarRoutine();
    }

    private void onCarRoutine() {

        // Planning runs only while the fragment tagged "RoutineFragment" exists, and both
        // endpoints must be set.
        RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");

        if (routineFragment != null) {
            if (start_poi == null) {
                ToastUtils.show(mContext, "请输入起点");
                return;
            } else if (end_poi == null) {
                ToastUtils.show(mContext, "请输入终点");
                return;
            }

            // mapManager is dereferenced here before the null check below, so that check cannot
            // guard this call.
            MapMediator mapMediator = mapManager.getMapMediator();
            if (mapManager != null) {
                showRoutineLoading();
            }

            if (mapMediator != null) {
                mapMediator.setResultListener(this);

                // The same stored "carpolicy114" value, defaulting to 0, is passed for car,
                // walking and bike planning.
                int policy = SettingManager.getInstance().getInt("carpolicy114", 0);

                // Any route type other than car, walking or bike starts no plan, although the
                // loading view is already showing.
                if (currentRouteType == R.id.rb_jiache) {
                    mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByCar, policy);
                } else if (currentRouteType == R.id.rb_buxing) {
                    mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByWalking, policy);
                } else if (currentRouteType == R.id.rb_qixing) {
                    mapMediator.startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByBike, policy);
                }
            }

        }
    }

    public void onRoutineClicked(RouteLine routeLine) {
        QHRouteInfo[] routInfos = mapManager.getMapMediator().getRoutInfos();

        // The route is matched by ID against the mediator's current route infos, and the index
        // found selects the list item. If no ID matches, nothing is updated.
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

    public void showRoutineLoading() {
        showRoutineLoading(null);
    }


}

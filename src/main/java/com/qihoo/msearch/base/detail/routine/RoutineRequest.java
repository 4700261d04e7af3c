/*
 * Plans one route from the user's current position to a fixed destination through the map's shared
 * navigation control, and turns the planner's answer into a drive or walk distance-and-time result
 * for the listener set on it. startDriveRoutine configures the control and registers this object
 * before planning; the planner then calls onRoutePlanSuccess or onRoutePlanFail, and each removes
 * this object as a routine listener. Because the control is shared, a success is reported only
 * when the control's destination still matches this request's destination.
 */
package com.qihoo.msearch.base.detail.routine;

import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 导航请求
 */
public class RoutineRequest implements IRoutineRequest, IQRoutingListener, RoutineResultListener {

    private MapMediator mapMediator;
    /**
     * 导航结果监听器
     */
    private OnRoutineResultListener onRoutineResultListener;
    /**
     * 目标地
     */
    private SearchResult.PoiInfo destination;

    /**
     * 导航类型
     */
    private int traMode;

    /**
     * Only QHNavi.kTravelByCar and QHNavi.kTravelByWalking lead to a result; with any other mode
     * the plan still runs but onRoutePlanSuccess reports nothing.
     */
    public RoutineRequest(MapMediator mapMediator, SearchResult.PoiInfo dest, int traMode) {
        this.mapMediator = mapMediator;
        this.destination = dest;
        this.traMode = traMode;
    }

    /**
     * 开启线路，结果通过 {@link #onRoutePlanSuccess(long, int, QHRouteInfo[])} 回调
     */
    public void startDriveRoutine() {
        // The control comes from the mediator, so the mode, service and endpoints set below
        // replace whatever an earlier request set on it.
        QHNavi naviControl = mapMediator.getMapViewController().getNaviControl();
        if (TestValue.getInstance().isNaviTest()) {
            ToastUtils.show(mapMediator.getHostActivity(), "现在使用的是导航测试地址");
        }
        naviControl.SwitchService(!TestValue.getInstance().isNaviTest());
        naviControl.setTravelMode(traMode);
        mapMediator.setResultListener(this);
        SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
        // Without a known current position nothing is planned and no callback reaches the
        // listener.
        if (myPoi != null) {
            com.norbelix.mobile.lbs.model.LatLng start = MapUtil.getLatLng(myPoi);
            com.norbelix.mobile.lbs.model.LatLng end = MapUtil.getLatLng(destination);

            // The control takes longitude before latitude, the reverse of the LatLng built in
            // onRoutePlanSuccess.
            naviControl.setOrigin(start.longitude, start.latitude, true);
            naviControl.setDestination(end.longitude, end.latitude, true);
            // Registered before planning starts so no plan result can come back before this object
            // is listening.
            mapMediator.getMapViewController().addRoutineListener(this);

            // Only one route is requested, so onRoutePlanSuccess reads just the first entry.
            naviControl.setRouteNum(1);
            naviControl.planRouteWithoutDetail();
        }
    }

    @Override
    public void onRoutePlanFail(int errorType, int errorCode) {
        // Deregister on failure as well as success, so a later plan started by another caller does
        // not reach this request. The failure is reported so the listener can clear its request.
        mapMediator.getMapViewController().removeRoutineListener(this);
        if (getOnRoutineResultListener() != null) {
            getOnRoutineResultListener().onRoutineFail(this);
        }
    }

    @Override
    public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] qhRoutes) {
        mapMediator.getMapViewController().removeRoutineListener(this);
        QHNavi naviControl = mapMediator.getMapViewController().getNaviControl();
        double destinationLat = naviControl.getDestinationLat();
        double destinationLon = naviControl.getDestinationLon();
        com.norbelix.mobile.lbs.model.LatLng end = MapUtil.getLatLng(destination);
        LatLng now = new LatLng(destinationLat, destinationLon);
        // The shared control may by now hold a newer request's destination; if another request
        // asked for a different place after this one, the coordinates differ and this result is
        // dropped.
        if (MapUtil.isLocEqual(end, now)) {
            QHRouteInfo result = qhRoutes[0];
            // Car results become DriveRoutineInfo and walking results WalkRoutineInfo, both
            // carrying the route's total distance and time; with no listener set the result is
            // dropped.
            if (traMode == QHNavi.kTravelByCar) {
                DriveRoutineInfo driveRoutineInfo = new DriveRoutineInfo();
                driveRoutineInfo.setDist(result.getTotalDistance());
                driveRoutineInfo.setTime(result.getTotalTime());
                if (getOnRoutineResultListener() != null) {
                    getOnRoutineResultListener().onRoutineResult(driveRoutineInfo, this);
                }
            } else if (traMode == QHNavi.kTravelByWalking) {
                WalkRoutineInfo walkRoutineInfo = new WalkRoutineInfo();
                walkRoutineInfo.setDist(result.getTotalDistance());
                walkRoutineInfo.setTime(result.getTotalTime());
                if (getOnRoutineResultListener() != null) {
                    getOnRoutineResultListener().onRoutineResult(walkRoutineInfo, this);
                }
            }
        }
    }

    @Override
    public void onTrafficUpdated() {

    }

    @Override
    public OnRoutineResultListener getOnRoutineResultListener() {
        return onRoutineResultListener;
    }

    @Override
    public void setOnRoutineResultListener(OnRoutineResultListener onRoutineResultListener) {
        this.onRoutineResultListener = onRoutineResultListener;
    }
}

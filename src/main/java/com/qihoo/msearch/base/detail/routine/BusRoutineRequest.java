/*
 * Requests a single transit route from the user's current position to a set destination and
 * reports the outcome to one listener. setMapMediator and setDestination must be called before
 * startBusRoutine, which reads both. The search answers through onTransitRouteResult, which keeps
 * the result in busRoutineInfo and then calls onRoutineResult or onRoutineFail.
 */
package com.qihoo.msearch.base.detail.routine;

import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.Date;

public class BusRoutineRequest implements IRoutineRequest,
		QHTransitRouteSearch.OnTransitRouteListener {

	private QHTransitRouteSearch transitRouteSearch;
	private OnRoutineResultListener onRoutineResultListener;
	private BusRoutineInfo busRoutineInfo;
	private MapMediator mapMediator;
	private SearchResult.PoiInfo destination;

	/**
	 * A new search object is created on each call. When the mediator has no current POI, no
	 * request is sent and the listener is never called, not even with a failure.
	 */
	public void startBusRoutine() {
		transitRouteSearch = new QHTransitRouteSearch();
		if(TestValue.getInstance().isGongjiaoTest()){	// test code
			transitRouteSearch.SwitchService(false);
			ToastUtils.show(getMapMediator().getHostActivity(), "启用公交规划测试地址");
		}
		SearchResult.PoiInfo myPoi = getMapMediator().getMyPoi();
		if (myPoi != null) {
			// The listener is set before the route calculation starts so the answer goes to
			// onTransitRouteResult.
			transitRouteSearch.setListener(this);
			transitRouteSearch.calculateTransitRouteWithoutShape(MapUtil
					.getLatLng(myPoi), MapUtil.getLatLng(getDestination()), 0,
					new Date());
		}

	}

	public BusRoutineInfo getBusRoutineInfo() {
		return busRoutineInfo;
	}

	@Override
	public void onTransitRouteResult(QHTransitRouteResult result, int errorCode) {
		// Only the first route is read; a non-zero error code or any exception while reading it
		// is reported to the listener through onRoutineFail.
		if (errorCode == 0) {
			try {
				QHTransitRoute routeinfo = (QHTransitRoute) result.getRouteList().get(0);
				BusRoutineInfo busRoutineInfo = new BusRoutineInfo();
				busRoutineInfo.setPrice(routeinfo.getTransitCost());
				busRoutineInfo.setTime(routeinfo.getTravelTime());
				busRoutineInfo.setBusstops(routeinfo.getWayStations());
				// The field is set before the listener runs, so getBusRoutineInfo already returns
				// this route inside the callback.
				this.busRoutineInfo = busRoutineInfo;
				if (onRoutineResultListener != null) {
					onRoutineResultListener.onRoutineResult(busRoutineInfo,
							this);
				}
			} catch (Exception e) {
				// An empty route list lands here too; because the listener call sits inside the
				// try, a listener that throws also gets onRoutineFail after its result.
				if (onRoutineResultListener != null) {
					onRoutineResultListener.onRoutineFail(this);
				}
			}
		} else if (onRoutineResultListener != null) {
			onRoutineResultListener.onRoutineFail(this);
		}

	}

	@Override
	public OnRoutineResultListener getOnRoutineResultListener() {
		return onRoutineResultListener;
	}

	@Override
	public void setOnRoutineResultListener(
			OnRoutineResultListener onRoutineResultListener) {
		this.onRoutineResultListener = onRoutineResultListener;
	}

	public MapMediator getMapMediator() {
		return mapMediator;
	}

	public void setMapMediator(MapMediator mapMediator) {
		this.mapMediator = mapMediator;
	}

	public SearchResult.PoiInfo getDestination() {
		return destination;
	}

	public void setDestination(SearchResult.PoiInfo destination) {
		this.destination = destination;
	}

}

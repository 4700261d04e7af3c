/*
 * Groups the transit route options found between one start and one end point, with a taxi cost and
 * a result type string that defaults to "bus". Unlike the route classes it is not Parcelable, and
 * routeList stays null until setRouteList is called, so callers must check it before iterating.
 */
package com.norbelix.mobile.lbs.transit;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

public class QHTransitRouteResult {
	private float taxiCost = 0;
	private LatLng start = null;
	private LatLng end = null;
	private String type = "bus";

	private List<QHTransitRoute> routeList = null;

	public LatLng getStart() {
		return start;
	}

	public void setStart(LatLng start) {
		this.start = start;
	}

	public LatLng getEnd() {
		return end;
	}

	public void setEnd(LatLng end) {
		this.end = end;
	}

	public float getTaxiCost() {
		return taxiCost;
	}

	public void setTaxiCost(float taxiCost) {
		this.taxiCost = taxiCost;
	}

	public List<QHTransitRoute> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<QHTransitRoute> routeList) {
		this.routeList = routeList;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Describes one public-transit route option: start and end points, totals for travel time,
 * distance, transit and walking distance and cost, a bus timing status, a station count and the
 * ordered segment list. It is Parcelable, and writeToParcel and the private constructor share one
 * field order.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHTransitRoute implements Parcelable {

	private LatLng start = null;
	private LatLng end = null;
	private float travelTime = 0;
	private float distance = 0;
	/**
	 * Holds one of the status codes below; its default 0 equals kBusStatusOK.
	 */
	private int busStatus = 0;
	private float transitDistance = 0;
	private float walkDistance = 0;
	private float transitCost = 0;
	private int wayStations = 0;
	private List<QHTransitSegment> segmentList = new ArrayList<QHTransitSegment>();

	/**
	 * Status codes for busStatus, from 0 for normal service to 3 for a missed last bus;
	 * setBusStatus accepts any int without checking it against these.
	 */
	public static int kBusStatusOK = 0;
	public static int kMayMissTheLastBus = 1;
	public static int kTheFirstBusNotDeparted = 2;
	public static int kMissTheLastBus = 3;

	public QHTransitRoute() {
		super();
	}

	/**
	 * Reads travel time before distance, the reverse of the driving classes, to match this class's
	 * own writeToParcel. start and end are neither written nor read, so a copy rebuilt from a
	 * Parcel has them null.
	 */
	private QHTransitRoute(Parcel in) {
		travelTime = in.readFloat();
		distance = in.readFloat();
		busStatus = in.readInt();
		transitDistance = in.readFloat();
		walkDistance = in.readFloat();
		transitCost = in.readFloat();
		wayStations = in.readInt();
		in.readTypedList(segmentList, QHTransitSegment.CREATOR);
	}

	public static final Parcelable.Creator<QHTransitRoute> CREATOR = new Parcelable.Creator() {
		@Override
		public QHTransitRoute createFromParcel(Parcel source) {
			return new QHTransitRoute(source);
		}

		@Override
		public QHTransitRoute[] newArray(int size) {
			return new QHTransitRoute[size];
		}
	};

	public float getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(float travelTime) {
		this.travelTime = travelTime;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getTransitDistance() {
		return transitDistance;
	}

	public void setTransitDistance(float transitDistance) {
		this.transitDistance = transitDistance;
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}

	public float getTransitCost() {
		return transitCost;
	}

	public void setTransitCost(float transitCost) {
		this.transitCost = transitCost;
	}

	public List<QHTransitSegment> getSegmentList() {
		return segmentList;
	}

	public void setSegmentList(List<QHTransitSegment> segmentList) {
		this.segmentList = segmentList;
	}

	public int getBusStatus() {
		return busStatus;
	}

	public void setBusStatus(int busStatus) {
		this.busStatus = busStatus;
	}

	public int getWayStations() {
		return wayStations;
	}

	public void setWayStations(int wayStations) {
		this.wayStations = wayStations;
	}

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

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is two floats, an int, three floats, an int, then the segments; a new field must go in
	 * at the same position here and in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(travelTime);
		dest.writeFloat(distance);
		dest.writeInt(busStatus);
		dest.writeFloat(transitDistance);
		dest.writeFloat(walkDistance);
		dest.writeFloat(transitCost);
		dest.writeInt(wayStations);
		dest.writeTypedList(this.segmentList);
	}
}

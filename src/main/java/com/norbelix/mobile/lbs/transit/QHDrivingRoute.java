/*
 * Holds one driving route as a total distance, a total travel time and an ordered list of
 * segments, and passes it between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor share one field order: distance, then travel time, then the typed
 * segment list, whose entries each QHDrivingSegment writes and reads in turn.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QHDrivingRoute implements Parcelable {

	private float travelTime = 0;
	private float distance = 0;
	private List<QHDrivingSegment> segmentList = new ArrayList<QHDrivingSegment>();

	public QHDrivingRoute() {
		super();
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so swapping the two float reads would
	 * silently exchange distance and travel time; readTypedList fills the list the field
	 * initializer already created.
	 */
	private QHDrivingRoute(Parcel in) {
		distance = in.readFloat();
		travelTime = in.readFloat();
		in.readTypedList(segmentList, QHDrivingSegment.CREATOR);
	}

	public static final Parcelable.Creator<QHDrivingRoute> CREATOR = new Parcelable.Creator() {
		@Override
		public QHDrivingRoute createFromParcel(Parcel source) {
			return new QHDrivingRoute(source);
		}

		@Override
		public QHDrivingRoute[] newArray(int size) {
			return new QHDrivingRoute[size];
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

	public List<QHDrivingSegment> getSegmentList() {
		return segmentList;
	}

	public void setSegmentList(List<QHDrivingSegment> segmentList) {
		this.segmentList = segmentList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.distance);
		dest.writeFloat(this.travelTime);
		dest.writeTypedList(this.segmentList);
	}
}

/*
 * Holds a walking route as a total travel time, a total distance and an ordered list of
 * QHWalkSegment steps, and parcels them as distance, then travel time, then the list. Its private
 * constructor reads them back in that order through CREATOR. The no-argument constructor starts
 * with zeros and an empty list.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QHWalkRoute implements Parcelable {
    private float travelTime;
    private float distance;
    private List<QHWalkSegment> segmentList;

    public QHWalkRoute() {
        super();
        this.travelTime = 0.0f;
        this.distance = 0.0f;
        this.segmentList = new ArrayList<QHWalkSegment>();
    }

    /**
     * Distance comes before travel time here, the reverse of field order; both sides must change
     * together, or the two floats swap without any error.
     */
    private QHWalkRoute(Parcel in) {
        super();
        // Created before the read because readTypedList adds into an existing list.
        this.segmentList = new ArrayList<QHWalkSegment>();
        this.distance = in.readFloat();
        this.travelTime = in.readFloat();
        in.readTypedList(this.segmentList, QHWalkSegment.CREATOR);
    }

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

    /**
     * Returns the live list, so added or removed steps show up in the next writeToParcel.
     */
    public List<QHWalkSegment> getSegmentList() {
        return segmentList;
    }

    public void setSegmentList(List<QHWalkSegment> segmentList) {
        this.segmentList = segmentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeFloat(travelTime);
        dest.writeTypedList(this.segmentList);
    }

    public static final Parcelable.Creator<QHWalkRoute> CREATOR = new Parcelable.Creator() {
        public QHWalkRoute createFromParcel(Parcel in) {
            return new QHWalkRoute(in);
        }

        public QHWalkRoute[] newArray(int size) {
            return new QHWalkRoute[size];
        }
    };

}

/*
 * Holds one transit stop: an identifier, a name, a coordinate and a float distance. It writes the
 * identifier, name and point to a Parcel in the order its private constructor reads them back
 * through CREATOR. The no-argument constructor sets empty strings, a (0, 0) point and a zero
 * distance.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

public class QHTransitStation implements Parcelable {

    private String stationId;
    private String stationName;
    private LatLng stationPoint;
    private float distanceToArrival;

    public QHTransitStation() {
        super();
        this.stationId = "";
        this.stationName = "";
        this.stationPoint = new LatLng(0d, 0d);
        this.distanceToArrival = 0.0f;
    }

    /**
     * Reads id, name and point in writeToParcel's order; a swapped read between the two strings
     * would not fail but would exchange their values.
     */
    private QHTransitStation(Parcel in) {
        this.stationId = in.readString();
        this.stationName = in.readString();
        this.stationPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getStationId() {
        return stationId;
    }

    public  void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public LatLng getStationPoint() {
        return stationPoint;
    }

    public void setStationPoint(LatLng stationPoint) {
        this.stationPoint = stationPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stationId);
        dest.writeString(stationName);
        // The point is written with its class name, so the reader loads it with LatLng's class
        // loader.
        dest.writeParcelable(stationPoint, 0);
    }

    /**
     * Used by readTypedList for passed stations in QHTransitItem, and by readParcelable for its
     * departure and arrival stations.
     */
    public static final Parcelable.Creator<QHTransitStation> CREATOR = new Parcelable.Creator() {
        public QHTransitStation createFromParcel(Parcel in) {
            return new QHTransitStation(in);
        }

        public QHTransitStation[] newArray(int size) {
            return new QHTransitStation[size];
        }
    };

    public float getDistanceToArrival() {
        return distanceToArrival;
    }

    public void setDistanceToArrival(float distanceToArrival) {
        this.distanceToArrival = distanceToArrival;
    }

}

/*
 * Holds one step of a walking route: travel time, distance, five text fields (instruction,
 * orientation, road name, turn, action) and the path points. writeToParcel sends distance, travel
 * time, the five strings and then the points, and the private constructor reads them in exactly
 * that order via CREATOR. Default construction gives zeros, empty strings and an empty point list.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHWalkSegment implements Parcelable {

    private float travelTime;
    private float distance;

    /**
     * Free text with empty-string defaults; nothing here parses or checks it, and a null set
     * through a setter is written and read back as null.
     */
    private String instruction;
    private String orientation;
    private String roadName;
    private String turn;
    private String action;
    private List<LatLng> polyline;

    public QHWalkSegment() {
        super();
        this.travelTime = 0.0f;
        this.distance = 0.0f;
        this.instruction = "";
        this.orientation = "";
        this.roadName = "";
        this.turn = "";
        this.action = "";
        this.polyline = new ArrayList<LatLng>();
    }

    /**
     * Distance and travel time are both floats, so reading them in the wrong order would not fail
     * but would just swap the values; the five strings likewise must keep their order.
     */
    private QHWalkSegment(Parcel in) {
        super();
        // readTypedList needs this list to exist before it can add points to it.
        this.polyline = new ArrayList<LatLng>();
        this.distance = in.readFloat();
        this.travelTime = in.readFloat();
        this.instruction = in.readString();
        this.orientation = in.readString();
        this.roadName = in.readString();
        this.turn = in.readString();
        this.action = in.readString();
        in.readTypedList(this.polyline, LatLng.CREATOR);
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

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getTurn() {
        return turn;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the live list of points rather than a copy.
     */
    public List<LatLng> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLng> polyline) {
        this.polyline = polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeFloat(travelTime);
        dest.writeString(instruction);
        dest.writeString(orientation);
        dest.writeString(roadName);
        dest.writeString(turn);
        dest.writeString(action);
        // Points are written without class names and rebuilt with LatLng.CREATOR on the reading
        // side.
        dest.writeTypedList(this.polyline);
    }

    public static final Parcelable.Creator<QHWalkSegment> CREATOR = new Parcelable.Creator() {
        public QHWalkSegment createFromParcel(Parcel in) {
            return new QHWalkSegment(in);
        }

        public QHWalkSegment[] newArray(int size) {
            return new QHWalkSegment[size];
        }
    };

}

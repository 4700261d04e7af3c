/*
 * Holds one leg of a driving route and passes it between Android components as a Parcel. A segment
 * is usually made with the default constructor, then filled by setAttrs for its guidance values
 * and by setShapes for its polyline of LatLng points. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order. Values read back from a Parcel replace the defaults.
 */
package com.norbelix.mobile.lbs.navi;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHRouteSegment implements Parcelable {

    private int priority = 0;

    private int guideType = 0;

    private int turnType = 0;

    private int roundaboutOutlet = 0;

    private int redLightNum = 0;

    private int distance = 0;

    private String curRoadName = "";

    private String nextRoadName = "";

    private ArrayList<LatLng> shapes = new ArrayList<LatLng>();

    public QHRouteSegment() {
        super();
    }

    /**
     * Copies every scalar and string, but the shapes field is assigned by reference, so the copy
     * and the source share one point list. A later setShapes on either one adds points that both
     * can see.
     */
    public QHRouteSegment(QHRouteSegment segment) {

        this.priority = segment.priority;
        this.guideType = segment.guideType;
        this.turnType = segment.turnType;
        this.roundaboutOutlet = segment.roundaboutOutlet;
        this.redLightNum = segment.redLightNum;
        this.distance = segment.distance;
        this.curRoadName = segment.curRoadName;
        this.nextRoadName = segment.nextRoadName;
        this.shapes = segment.shapes;

    }

    public int getPriority() {
        return priority;
    }

    public int getGuideType() {
        return guideType;
    }

    public int getTurnType() {
        return turnType;
    }

    public int getRoundaboutOutlet() {
        return roundaboutOutlet;
    }

    public int getRedLightNum() {
        return redLightNum;
    }

    public int getDistance() {
        return distance;
    }

    public String getCurRoadName() {
        return curRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    /**
     * Returns the live internal list, not a copy, so any change a caller makes alters this
     * segment.
     */
    public List<LatLng> getShapes() {
        return shapes;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Replaces all scalar and name fields at once but leaves shapes untouched.
     */
    public void setAttrs(int priority, int guidetype, int turntype, int roundaboutoutlet, int redlightnum,
                         int distance, String curroadname, String nextroadname) {
        this.guideType = guidetype;
        this.turnType = turntype;
        this.roundaboutOutlet = roundaboutoutlet;
        this.redLightNum = redlightnum;
        this.distance = distance;
        this.priority = priority;
        this.curRoadName = curroadname;
        this.nextRoadName = nextroadname;
    }

    /**
     * Reads the array as pairs: the odd index goes as the first LatLng argument and the even index
     * as the second. For example, {a, b, c, d} adds two points built from (b, a) and (d, c). An
     * odd last value is dropped because length / 2 rounds down. Points are appended after any
     * already held, so calling this twice joins both polylines.
     */
    public void setShapes(double[] lonLatValues) {
        int pointCnt = lonLatValues.length / 2;
        for (int i = 0; i < pointCnt; ++i) {
            LatLng latLng = new LatLng(lonLatValues[i * 2 + 1], lonLatValues[i * 2]);
            shapes.add(latLng);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel; changing one without the
        // other misreads every field after the change.
        dest.writeInt(priority);
        dest.writeInt(guideType);
        dest.writeInt(turnType);
        dest.writeInt(roundaboutOutlet);
        dest.writeInt(redLightNum);
        dest.writeInt(distance);
        dest.writeString(curRoadName);
        dest.writeString(nextRoadName);
        dest.writeTypedList(shapes);// 将List 序列化

    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<QHRouteSegment> CREATOR = new Creator<QHRouteSegment>() {

        public QHRouteSegment createFromParcel(Parcel source) {
            QHRouteSegment stop = new QHRouteSegment();
            stop.priority = source.readInt();
            stop.guideType = source.readInt();
            stop.turnType = source.readInt();
            stop.roundaboutOutlet = source.readInt();
            stop.redLightNum = source.readInt();
            stop.distance = source.readInt();
            stop.curRoadName = source.readString();
            stop.nextRoadName = source.readString();
            // Fills the list created by the default constructor, using LatLng's own CREATOR for
            // each point.
            source.readTypedList(stop.shapes, LatLng.CREATOR);
            return stop;
        }

        public QHRouteSegment[] newArray(int size) {
            return new QHRouteSegment[size];
        }

    };
}

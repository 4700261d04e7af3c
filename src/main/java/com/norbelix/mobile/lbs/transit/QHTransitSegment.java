/*
 * Holds one leg of a transit plan between a named entrance point and a named exit point. The leg
 * carries one walk item, one driving item and a list of transit items, and the whole tree can be
 * moved through Android Parcels. Each type writes its fields in a fixed order in writeToParcel,
 * and its private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The no-argument constructors fill every object field with an empty string, a (0, 0) LatLng, a
 * fresh nested object, a new Date or an empty list, so a freshly built tree holds no nulls until a
 * setter puts one in.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QHTransitSegment implements Parcelable {

    public static final int kTransitTypeBus = 0;
    public static final int kTransitTypeSubway = 1;
    public static final int kTransitTypeWalking = 2;

    private LatLng entrancePoint; // 起始点
    private String entraceName; // 起始点名字
    private LatLng exitPoint; // 终点
    private String exitName; // 终点名字

    /**
     * Walking and driving parts of the leg; each is a single object, not a list, and each is
     * parceled as a nested Parcelable.
     */
    private QHWalkItem walk;
    private QHDrivingItem drivingItem;

    /**
     * Transit items in list order; parceled with writeTypedList, so each element goes out without
     * its class name and comes back through QHTransitItem.CREATOR.
     */
    private List<QHTransitItem> transit;

    public QHTransitSegment() {
        super();
        this.entrancePoint = new LatLng(0d, 0d);
        this.entraceName = "";
        this.exitPoint = new LatLng(0d, 0d);
        this.exitName = "";

        this.walk = new QHWalkItem();
        this.drivingItem = new QHDrivingItem();
        this.transit = new ArrayList<QHTransitItem>();
    }

    /**
     * Rebuilds a segment from a Parcel filled by writeToParcel. Reads must follow the write order
     * exactly: entrance point, entrance name, exit point, exit name, walk, transit list, driving
     * item. Parcel values carry no field names, so a swapped pair would misread every later value.
     */
    private QHTransitSegment(Parcel in) {
        super();
        // readTypedList fills an existing list, so the list is created before the read; a null
        // list written as a -1 count comes back as this empty list.
        this.transit = new ArrayList<QHTransitItem>();
        this.entrancePoint = in.readParcelable(LatLng.class.getClassLoader());
        this.entraceName = in.readString();
        this.exitPoint = in.readParcelable(LatLng.class.getClassLoader());
        this.exitName = in.readString();
        this.walk = in.readParcelable(QHWalkItem.class.getClassLoader());
        in.readTypedList(this.transit, QHTransitItem.CREATOR);
        this.drivingItem = in.readParcelable(QHDrivingItem.class.getClassLoader());
    }

    public LatLng getEntrancePoint() {
        return entrancePoint;
    }

    public void setEntrancePoint(LatLng entrancePoint) {
        this.entrancePoint = entrancePoint;
    }

    public String getEntraceName() {
        return entraceName;
    }

    public void setEntraceName(String entraceName) {
        this.entraceName = entraceName;
    }

    public LatLng getExitPoint() {
        return exitPoint;
    }

    public void setExitPoint(LatLng exitPoint) {
        this.exitPoint = exitPoint;
    }

    public String getExitName() {
        return exitName;
    }

    public void setExitName(String exitName) {
        this.exitName = exitName;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this segment and what
     * writeToParcel sends.
     */
    public List<QHTransitItem> getTransit() {
        return transit;
    }

    public void setTransit(List<QHTransitItem> transitList) {
        this.transit = transitList;
    }

    public QHWalkItem getWalk() {
        return walk;
    }

    public void setWalk(QHWalkItem walk) {
        this.walk = walk;
    }

    public QHDrivingItem getDrivingItem() {
        return drivingItem;
    }

    public void setDrivingItem(QHDrivingItem drivingItem) {
        this.drivingItem = drivingItem;
    }

    /**
     * Zero declares that no file descriptors are among the parceled contents; the nested types
     * return the same.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. writeParcelable also records each nested
     * object's class name, so the reading side must load those classes through the class loaders
     * passed there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entrancePoint, 0);
        dest.writeString(entraceName);
        dest.writeParcelable(this.exitPoint, 0);
        dest.writeString(exitName);

        dest.writeParcelable(this.walk, 0);
        dest.writeTypedList(this.transit);

        dest.writeParcelable(this.drivingItem, 0);

    }

    /**
     * Used by readParcelable and readTypedList to rebuild segments; newArray only allocates an
     * array of the given size with null entries.
     */
    public static final Parcelable.Creator<QHTransitSegment> CREATOR = new Parcelable.Creator() {
        public QHTransitSegment createFromParcel(Parcel in) {
            return new QHTransitSegment(in);
        }

        public QHTransitSegment[] newArray(int size) {
            return new QHTransitSegment[size];
        }
    };

    /**
     * Driving part of a leg: a start and an end coordinate plus a QHDrivingRoute, all three
     * parceled as nested Parcelables.
     */
    public static class QHDrivingItem implements Parcelable {

        private LatLng start;
        private LatLng end;
        private QHDrivingRoute drivingRoute;

        public QHDrivingItem() {
            super();
            this.start = new LatLng(0d, 0d);
            this.end = new LatLng(0d, 0d);
            this.drivingRoute = new QHDrivingRoute();
        }

        /**
         * Reads start, end and route in the same order writeToParcel writes them.
         */
        private QHDrivingItem(Parcel in) {
            this.start = in.readParcelable(LatLng.class.getClassLoader());
            this.end = in.readParcelable(LatLng.class.getClassLoader());
            this.drivingRoute = in.readParcelable(LatLng.class.getClassLoader());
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

        public QHDrivingRoute getDrivingRoute() {
            return drivingRoute;
        }

        public void setDrivingRoute(QHDrivingRoute drivingRoute) {
            this.drivingRoute = drivingRoute;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(start, 0);
            dest.writeParcelable(end, 0);
            dest.writeParcelable(drivingRoute, 0);
        }

        public static final Parcelable.Creator<QHDrivingItem> CREATOR = new Parcelable.Creator() {
            public QHDrivingItem createFromParcel(Parcel in) {
                return new QHDrivingItem(in);
            }

            public QHDrivingItem[] newArray(int size) {
                return new QHDrivingItem[size];
            }
        };

    }

    /**
     * Walking part of a leg: a start and an end coordinate plus a QHWalkRoute, whose steps carry
     * the walk's detail.
     */
    public static class QHWalkItem implements Parcelable {

        private LatLng start;
        private LatLng end;
        private QHWalkRoute walkRoute;

        public QHWalkItem() {
            super();
            this.start = new LatLng(0d, 0d);
            this.end = new LatLng(0d, 0d);
            this.walkRoute = new QHWalkRoute();
        }

        /**
         * Reads start, end and route in writeToParcel's order; the order is the only link between
         * the two sides.
         */
        private QHWalkItem(Parcel in) {
            this.start = in.readParcelable(LatLng.class.getClassLoader());
            this.end = in.readParcelable(LatLng.class.getClassLoader());
            this.walkRoute = in.readParcelable(LatLng.class.getClassLoader());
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

        public QHWalkRoute getWalkRoute() {
            return walkRoute;
        }

        public void setWalkRoute(QHWalkRoute walkRoute) {
            this.walkRoute = walkRoute;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(start, 0);
            dest.writeParcelable(end, 0);
            dest.writeParcelable(walkRoute, 0);
        }

        public static final Parcelable.Creator<QHWalkItem> CREATOR = new Parcelable.Creator() {
            public QHWalkItem createFromParcel(Parcel in) {
                return new QHWalkItem(in);
            }

            public QHWalkItem[] newArray(int size) {
                return new QHWalkItem[size];
            }
        };
    }

    /**
     * One transit ride with its time, distance, cost, identifiers, start and end Dates, end
     * stations, passed stations and path points.
     */
    public static class QHTransitItem implements Parcelable {

        private float travelTime; // 行驶时间
        private float distance; // 行驶距离

        private float transitCost; // 行驶费用
        private String name; // 路段名字
        private String transitId;
        private String transitType;
        private Date startTime; // 开始时间
        private Date endTime; // 到达时间

        private QHTransitStation departureStation; // 起始点站
        private QHTransitStation arrivalStation; // 终点站

        private int passStationNum; // 经过多少站

        /**
         * Passed stations; nothing in this class ties the list's size to passStationNum, which the
         * setters and the parcel carry as a separate int.
         */
        private List<QHTransitStation> passStations;
        /**
         * Path points for the ride, empty by default and parceled without class names.
         */
        private List<LatLng> polyline;

        public QHTransitItem() {
            super();
            this.travelTime = 0.0f;
            this.distance = 0.0f;
            this.transitCost = 0.0f;
            this.name = "";
            this.transitId = "";
            this.transitType = "";
            // Both times default to the moment this object is built, not to an empty value.
            this.startTime = new Date();
            this.endTime = new Date();
            this.departureStation = new QHTransitStation();
            this.arrivalStation = new QHTransitStation();
            this.passStationNum = 0;
            this.passStations = new ArrayList<QHTransitStation>();
            this.polyline = new ArrayList<LatLng>();
        }

        /**
         * Reads all thirteen values in writeToParcel's order; the two lists are created first
         * because readTypedList fills an existing list.
         */
        private QHTransitItem(Parcel in) {
            this.passStations = new ArrayList<QHTransitStation>();
            this.polyline = new ArrayList<LatLng>();
            this.travelTime = in.readFloat();
            this.distance = in.readFloat();
            this.transitCost = in.readFloat();
            this.name = in.readString();
            this.transitId = in.readString();
            this.transitType = in.readString();
            // Dates travel as Java-serialized objects; the cast matches the Date written by
            // writeSerializable, and a null Date reads back as null.
            this.startTime = (Date) in.readSerializable();
            this.endTime = (Date) in.readSerializable();
            this.departureStation = in.readParcelable(QHTransitStation.class.getClassLoader());
            this.arrivalStation = in.readParcelable(QHTransitStation.class.getClassLoader());
            this.passStationNum = in.readInt();
            in.readTypedList(this.passStations, QHTransitStation.CREATOR);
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

        /**
         * Returns the live list; edits through it change what is later parceled.
         */
        public List<LatLng> getPolyline() {
            return polyline;
        }

        public void setPolyline(List<LatLng> polyline) {
            this.polyline = polyline;
        }

        public QHTransitStation getDepartureStation() {
            return departureStation;
        }

        public void setDepartureStation(QHTransitStation departureStation) {
            this.departureStation = departureStation;
        }

        public QHTransitStation getArrivalStation() {
            return arrivalStation;
        }

        public void setArrivalStation(QHTransitStation arrivalStation) {
            this.arrivalStation = arrivalStation;
        }

        public int getPassStationNum() {
            return passStationNum;
        }

        public void setPassStationNum(int passStationNum) {
            this.passStationNum = passStationNum;
        }

        public List<QHTransitStation> getPassStations() {
            return passStations;
        }

        public void setPassStations(List<QHTransitStation> passStations) {
            this.passStations = passStations;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getTransitCost() {
            return transitCost;
        }

        public void setTransitCost(float transitCost) {
            this.transitCost = transitCost;
        }

        public String getTransitId() {
            return transitId;
        }

        public void setTransitId(String transitId) {
            this.transitId = transitId;
        }

        public String getTransitType() {
            return transitType;
        }

        public void setTransitType(String transitType) {
            this.transitType = transitType;
        }

        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(travelTime);
            dest.writeFloat(distance);
            dest.writeFloat(transitCost);
            dest.writeString(name);
            dest.writeString(transitId);
            dest.writeString(transitType);
            // Each Date is written as a serialized object, which also carries a null Date through
            // as null.
            dest.writeSerializable(startTime);
            dest.writeSerializable(endTime);
            dest.writeParcelable(departureStation, 0);
            dest.writeParcelable(arrivalStation, 0);
            dest.writeInt(passStationNum);
            // Stations go through their own writeToParcel without class names and are read back
            // with QHTransitStation.CREATOR.
            dest.writeTypedList(passStations);
            dest.writeTypedList(polyline);
        }

        public static final Parcelable.Creator<QHTransitItem> CREATOR = new Parcelable.Creator() {
            public QHTransitItem createFromParcel(Parcel in) {
                return new QHTransitItem(in);
            }

            public QHTransitItem[] newArray(int size) {
                return new QHTransitItem[size];
            }
        };

    }
}

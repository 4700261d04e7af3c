/*
 * Base for all fence shapes. It holds the custom id, type id, enabled flag and per-location
 * trigger state, and declares the shape-specific inside test, distance and equality that
 * subclasses implement. Shared geometry helpers measure meters with Location.distanceBetween,
 * compare doubles with a 1e-8 tolerance, and compute a rectangle distance from a BoundingBox given
 * in degrees. The radius and center-point accessors return -1 or null here, and CircleGeoFence
 * overrides both. Trigger state is set through SetStatus and SetEnterTime and cleared together by
 * resetLocStatus.
 */
package com.norbelix.mobile.lbs.fence;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;

/**
 * 地理围栏抽象类
 */

public abstract class Geo_Fence {
    /**
     * 围栏类型 圆形
     */
    public static final int TYPE_CIRCLE = 0;

    /**
     * 围栏类型 多边形
     */
    public static final int TYPE_POLYGON = 1;

    /**
     * 围栏类型 兴趣点
     */
    public static final int TYPE_POI = 2;

    /**
     * 围栏类型 行政区域
     */
    public static final int TYPE_DISTRICT = 3;

    /**
     * 围栏创建 成功
     */
    public static final int ADDGEOFEN_SUCCESS = 0;

    /**
     * 围栏创建错误 经纬度错误
     */
    public static final int ADDGEOFEN_ERROE_LAT = 1;

    /**
     * 围栏创建错误 点的数量错误
     */
    public static final int ADDGEOFEN_ERROR_POINTNUM = 2;

    /**
     * 围栏创建错误码
     */
    public static final int ADDGEOFEN_ERROR_RP1 = 3;

    /**
     * 围栏创建错误码
     */
    public static final int ADDGEOFEN_ERROR_RP2 = 4;

    /**
     * 围栏创建错误码
     */
    public static final int ADDGEOFEN_ERROR_QE = 5;

    /**
     * 围栏创建错误 点共线
     */
    public static final int ADDGEOFEN_ERROR_COLLINEAR = 6;

    /**
     * 地理围栏触发行为
     * <p>
     * 地理围栏进入行为
     */
    public static final int GEOFEN_IN = 1;

    /**
     * 地理围栏退出行为
     */
    public static final int GEOFEN_OUT = 2;
    /**
     * 地理围栏停留行为
     */
    public static final int GEOFEN_STAY = 4;

    /**
     * 围栏状态标志
     */
    public static final int FENCE_UNABLED = -1;
    /**
     * Values for isabled: new fences start at FENCE_ABLED (1). FENCE_UNABLED (-1) also serves as
     * the initial, no-event value of status.
     */
    public static final int FENCE_ABLED = 1;

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏的自定义ID
     */
    public static final String BUNDLE_KEY_CUSTOMID = "customid";

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏触发事件
     */
    public static final String BUNDLE_KEY_STATUS = "status";

    /**
     * 地理围栏状态回调Bundle中的键，错误码
     */
    public static final String BUNDLE_KEY_ERRORCODE = "errorcode";

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏信息
     */
    public static final String BUNDLE_KEY_FENCE = "fence";

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏类型
     */
    public static final String BUNDLE_KEY_TYPE = "type";

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏列表
     */
    public static final String BUNDLE_KEY_FENCELIST = "fencelist";

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏的中心点
     */
    public static final String BUNDLE_KEY_CENTER = "center";

    /**
     * 地理围栏状态回调Bundle中的键，地理围栏的半径
     */
    public static final String BUNDLE_KEY_RADIUS = "radius";

    /**
     * 地理围栏状态回调Bundle中的键，多边形围栏的顶点
     */
    public static final String BUNDLE_KEY_LATLONLIST = "latlonlist";

    /**
     * 地理围栏的触发行为
     */
    protected int status = FENCE_UNABLED;

    /**
     * 触发地理围栏的时间
     */
    protected long enter_time = -1;

    /**
     * 地理围栏的状态
     */
    protected int isabled = FENCE_ABLED;

    /**
     * 围栏的中心点
     */
    protected LatLng center = null;

    /**
     * 判断坐标点是否在围栏内
     */
    abstract int WithinFence(QHLocation loc);

    /**
     * 获取坐标点到围栏的最小距离
     */
    abstract double GetMinDistance(QHLocation loc);

    /**
     * 自定义ID
     */
    protected String customID;

    /**
     * 围栏类型id
     */
    protected int type_id;


    /**
     * new String copies the id and throws NullPointerException when customid is null, so every
     * fence built this way needs an id.
     */
    protected Geo_Fence(String customid, int type) {
        customID = new String(customid);
        type_id = type;
    }

    /**
     * Leaves every field at its declared default, for subclasses such as CircleGeoFence that fill
     * fields from a Parcel.
     */
    protected Geo_Fence() {
    }

    void SetAbled(int bo) {
        isabled = bo;
    }

    int GetAbled() {
        return isabled;
    }

    void SetStatus(int st) {
        status = st;
    }

    void SetEnterTime(long et) {
        enter_time = et;
    }

    /**
     * Clears both trigger fields together, returning status to FENCE_UNABLED and enter time to -1,
     * the same values a new fence starts with.
     */
    public void resetLocStatus() {
        status = FENCE_UNABLED;
        enter_time = -1;
    }

    public int GetStatus() {
        return status;
    }

    public long GetEnterTime() {
        return enter_time;
    }

    /**
     * 获取围栏的类型
     * <br> 目前类型为 {@link #TYPE_CIRCLE},{@link #TYPE_DISTRICT} ,{@link #TYPE_POI},{@link #TYPE_POLYGON}
     *
     * @return 围栏的类型
     */
    public int GetFenceType() {
        return type_id;
    }

    /**
     * 获取围栏的自定义ID
     *
     * @return 自定义ID
     */
    public String GetCustomID() {
        return customID;
    }

    /**
     * 获取围栏的中心点坐标
     *
     * @return {@link LatLng}
     */
    public LatLng GetCenter() {
        return center;
    }

    /**
     * 获取围栏的半径
     *
     * @return 围栏的半径，如果没有半径将返回-1
     */
    public float GetRadius() {
        // Base value for shapes without a radius; CircleGeoFence overrides it with its own.
        return -1;
    }

    /**
     * 获取围栏的中心点
     *
     * @return 围栏的中心点，如果没有将返回null
     */
    public LatLng GetCenterPoint() {
        return null;
    }

    /**
     * 获取围栏点列表，多边形
     *
     * @return 围栏的点列表，如果没有将返回null
     */
    public ArrayList<LatLng> GetLatlngList() {
        return null;
    }

    /**
     * 获取围栏点列表，行政区
     *
     * @return 围栏的区域，如果没有将返回null
     */
    public ArrayList<ArrayList<LatLng>> GetDistrictLatlngList() {
        return null;
    }


    void SetCustomID(String customid) {
        customID = new String(customid);
    }

    abstract boolean IsEqual(Geo_Fence gfence);

    /**
     * 返回latlng1和latlng2两点间距离
     */
    static double getlength(LatLng latlng1, LatLng latlng2) {
        // distanceBetween stores the distance in meters in results[0]; the array is large enough
        // for the bearings it may also write.
        float[] results=new float[10];
        Location.distanceBetween(latlng1.latitude, latlng1.longitude, latlng2.latitude, latlng2.longitude, results);
        return results[0];
    }

    /**
     * 判断相等
     */
    static boolean deng(double v1, double v2) {
        // Absolute tolerance of 1e-8: in degrees of latitude this is about a millimeter, and for a
        // radius in meters it is effectively exact.
        if (Math.abs(v1 - v2) < 1e-8) {
            return true;
        }
        return false;
    }

    /**
     * 获取点跟线垂直点
     */
    LatLng GetPointIntersection(LatLng s, LatLng t, LatLng TmpPoint) {
        LatLng RtnP;
        // Keeps TmpPoint's latitude and interpolates longitude along the line from s to t, e.g.
        // s=(0,0), t=(10,20) and TmpPoint latitude 5 give (5, 10). When s and t share a longitude
        // the result takes that longitude. When they share a latitude but not a longitude, the
        // division by zero yields an infinite or NaN longitude.
        if (deng(s.longitude, t.longitude))
            RtnP = new LatLng(TmpPoint.latitude, s.longitude);
        else {
            RtnP = new LatLng(TmpPoint.latitude, s.longitude + (t.longitude - s.longitude) / (t.latitude - s.latitude) * (TmpPoint.latitude - s.latitude));
        }
        return RtnP;
    }

    //常量为经纬度
    static class BoundingBox implements Parcelable{
        /**
         * Bounds in degrees; all start at 0 from the no-argument constructor, so an unfilled box
         * is a single point at 0,0.
         */
        double maxLatitude;
        double minLatitude;
        double minLongitude;
        double maxLongitude;

        public BoundingBox() {
            maxLatitude=0;
            minLatitude=0;
            minLongitude=0;
            maxLongitude=0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (max latitude, min latitude, min longitude, max longitude) must
            // match the reads in the Parcel constructor.
            dest.writeDouble(maxLatitude);
            dest.writeDouble(minLatitude);
            dest.writeDouble(minLongitude);
            dest.writeDouble(maxLongitude);

        }

        /**
         * Static field, so Android finds it as the standard static CREATOR when
         * unparceling.
         */
        public static final Creator<BoundingBox> CREATOR = new Creator<BoundingBox>() {
            @Override
            public BoundingBox createFromParcel(Parcel in) {
                return new BoundingBox(in);
            }

            @Override
            public BoundingBox[] newArray(int size) {
                return new BoundingBox[size];
            }
        };

        BoundingBox(Parcel in){
            maxLatitude = in.readDouble();
            minLatitude = in.readDouble();
            minLongitude = in.readDouble();
            maxLongitude = in.readDouble();
        }
    }
    /**
     * 获取当前点到矩形的最短距离
     * @param point 指定的点经纬度
     * @param rect 矩形的信息，经纬度为单位
     * @return 最短距离
     */
    double getRectMinlength(LatLng point, BoundingBox rect) {
        double rlt = -1;
        // A fence whose status is entered or stayed reports -1, the same inside marker
        // CircleGeoFence uses, without measuring.
        if (status == GEOFEN_IN || status == GEOFEN_STAY) {
            rlt = -1;
        } else if (point.longitude <= rect.minLongitude) //落在左部，获取左边边
        {
            // Left of the box: latitude is clamped into the box's range, so the target is the
            // nearest point on the left edge or one of its two corners.
            if (point.latitude >= rect.minLatitude && point.latitude <= rect.maxLatitude) // y处在x内
                rlt = getlength(point, new LatLng(point.latitude, rect.minLongitude));
            else if (point.latitude < rect.minLatitude)//y在x下
                rlt = getlength(point, new LatLng(rect.minLatitude, rect.minLongitude));
                //y在x上 (point.y>xl.maxy)
            else
                rlt = getlength(point, new LatLng(rect.maxLatitude, rect.minLongitude));
        } else if (point.longitude > rect.minLongitude && point.longitude < rect.maxLongitude)//在上下边
        {
            // Strictly between the side edges: measures straight north and south to the top and
            // bottom edges and keeps the shorter. For example, latitude bounds 10..20 and point
            // latitude 25 pick the top edge. A point inside the box also gets the nearer edge
            // distance here, not zero.
            double l1 = getlength(point, new LatLng(rect.maxLatitude, point.longitude));
            double l2 = getlength(point, new LatLng(rect.minLatitude, point.longitude));
            if (l1 < l2)
                rlt = l1;
            else
                rlt = l2;
        } else //在右部，获得右边边
        {
            // Right side, including a longitude exactly on maxLongitude: the same clamping as the
            // left side, but against the right edge.
            if (point.latitude >= rect.minLatitude && point.latitude <= rect.maxLatitude)
                rlt = getlength(point, new LatLng(point.latitude, rect.maxLongitude));
            else if (point.latitude < rect.minLatitude)
                rlt = getlength(point, new LatLng(rect.minLatitude, rect.maxLongitude));
            else
                rlt = getlength(point, new LatLng(rect.maxLatitude, rect.maxLongitude));
        }
        // -1 comes only from the status check; every geometric branch returns a distance in
        // meters.
        return rlt;
    }
}

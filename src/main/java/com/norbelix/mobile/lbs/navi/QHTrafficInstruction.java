/*
 * Describes traffic on a stretch of road, with a type code that places it as the current, right,
 * forward or left route. The package-level constructor takes raw values and turns the time into
 * whole minutes, and it zips separate longitude and latitude arrays into the shapes polyline. It
 * also builds the marker position from the given description coordinates.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHTrafficInstruction {
    public int type;
    public int distance;            // 现距离, m
    public int dtiStatus;           // 拟合前拥堵状况描述
    public int dtiLength;           // 路段总长度, m
    public int dtiSpeed;            // 平均车速 km/h
    public int elapsedTime;         // 到达时间 min
    public String roadName;         // 拟合后道路名称
    public String beginName;        // 拟合前道路起点
    public String endName;          // 拟合前道路终点
    public List<LatLng> shapes = new ArrayList<>();  // 路线坐标点
    public LatLng markerPos = null;         // 父节点描述性图标的位置坐标

    public static int kTrafficTypeCurrent = 0;      // 当前路线
    public static int kTrafficTypeRight = 1;        // 右侧路线
    public static int kTrafficTypeForward = 2;      // 前面路线
    public static int kTrafficTypeleft = 3;         // 左侧路线

    QHTrafficInstruction(int distance, int type, int dtstatus, int dtLen,
                         int dtSpeed, int dtTime, String roadName, String beginName, String endName, double[] lons, double[] lats,
                         double descLon, double descLat) {
        this.distance = distance;
        this.type = type;

        this.dtiStatus = dtstatus;
        this.dtiLength = dtLen;
        this.dtiSpeed = dtSpeed;
        // A positive dtTime is taken as seconds and rounded to minutes; zero or negative falls
        // back to an estimate from length and speed.
        if (dtTime > 0) {
            this.elapsedTime = getMinutes(dtTime);
        } else {
            this.elapsedTime = calcTime(dtiLength, dtiSpeed);
        }
        this.roadName = roadName;
        this.beginName = beginName;
        this.endName = endName;

        if(lons != null && lats != null) {
            // Stops at the shorter array, so extra entries in the longer one are ignored; if
            // either array is null, shapes stays empty.
            for (int i = 0; i < lons.length && i<lats.length; i++) {
                LatLng point = LatLng.make(lats[i], lons[i]);
                shapes.add(point);
            }
        }

        this.markerPos = LatLng.make(descLat, descLon);

    }

    private int getMinutes(int tmSeconds) {
        // Adding 0.5 before truncation rounds to the nearest minute, with a floor of 1: 90 s gives
        // 1.5 + 0.5 = 2, and 20 s gives 0.83, which is raised to 1.
        float tm = (float)(tmSeconds / 60.0F + 0.5);
        return (int)((tm < 1) ? 1 : tm);
    }

    private int calcTime(int length, int speed) {
        float tm = 0;

        // This is the only path that returns 0 minutes, and it keeps speed out of the divisor when
        // it is zero.
        if (speed <= 0 || length <= 0) return 0;
        // km/h divided by 3.6 gives m/s, so length over that is seconds, then minutes. For
        // example, 1000 m at 36 km/h is 10 m/s, which is 100 s, or 1.67 min; 1.67 + 0.5 truncates
        // to 2.
        tm = (float) ((float) (length / ((float) speed / 3.6) / 60.0) + 0.5);

        return (int)((tm < 1) ? 1 : tm);
    }
}

/*
 * Plain data for one road sign or warning ahead on the route: its distance, a type code taken from
 * the k constants, a speed limit value and its position. The constructor has package access, so
 * only code in this package creates instances; after that the fields are public and can be
 * changed.
 */
package com.norbelix.mobile.lbs.navi;

public class QHSignInfo {

    public int signDist;
    /**
     * Holds one of the k constants below, from kSignNone up to kTrafficIndexLine.
     */
    public int signType;
    public int speedLimit;  // 限速值, for kSpeedLimit
    public double lon;
    public double lat;


    public  static final int kSignNone = 0;         // 无标志
    public  static final int kSpeedLimit = 1;       // 限速标志
    public  static final int kTrafficLight = 2;     // 红绿灯
    public  static final int kMonitorViolation = 3; // 违章监控
    public  static final int kMonitorBus = 4;       // 公交车专用道

    public  static final int kWarnSchool = 6;       // 注意学校
    public  static final int kWarnRailway = 7;      // 注意铁路
    public  static final int kWarnMergeLeft = 8;    // 注意左侧合流
    public  static final int kWarnMergeRight = 9;   // 注意右侧合流
    public  static final int kWarnVillage = 10;     // 注意村庄
    public  static final int kWarnRiskRoad = 11;    // 注意危险道路
    public  static final int kWarnAccident = 12;    // 注意事故易发
    public  static final int kWarnSharpTurn = 13;   // 注意急转弯
    public  static final int kWarnSteepSlope = 14;  // 注意陡坡
    public  static final int kRangeOfSpeedLimitBegin = 15;  // 区间测速起点
    public  static final int kRangeOfSpeedLimitEnd = 16;    // 区间测速终点
    public  static final int kEmergencyLane = 17;   // 应急车道
    public  static final int kSingleDirection = 18; // 单行线
    public  static final int kNonMotor = 19;        // 非机动车
    public  static final int kHighwayOutlet = 20;   // 高速出口
    public  static final int kTurnRestrict = 21;    // 禁止直行/左右转
    public  static final int kUturnRestrict = 22;    // 禁止掉头
    public  static final int kTrafficIndexLine = 23; // 交通指数判断线

    /**
     * Stores the arguments unchanged, with no range check on the type code or the coordinates.
     */
    QHSignInfo(int signDist, int signType, int speedLimit, double lon, double lat) {
        this.signDist = signDist;
        this.signType = signType;
        this.speedLimit = speedLimit;
        this.lon = lon;
        this.lat = lat;
    }
}

/*
 * Mutable snapshot of public-transit guidance: the current position and heading, the kind of
 * segment being travelled, and the metres and stops left to the next action and to the
 * destination. It also holds the names and positions of the next station and the arrival point.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

public class QHTransitGuideInfo {
  
    public double longitude;
    public double latitude;
    public double azimuth;
    
    /**
     * One of the kSegmentType constants declared below.
     */
    public int segmentType;			           // 路段类型，0: 公交, 1: 步行, 2: 驾车
    public int distToAction;                   // 距离下一个动作（到达转车点/起始步行路段、终点/末站）
    public int distToDestination;              // 距离终点还有多少米（包括步行与公交）
    public int stationsToAction;               // 距离转车点/末站有多少站
    public int stationsToDestination;          // 距离终点还有多少站
    public String transitName;                 // 公交名/地铁名
    public String nextStation;                 // 下一站名称
    public LatLng nextStationPos;              // 下一站位置
    public String arrivalName;	               // 到达车站/地点名称
    public LatLng arrivalPos;                  // 到达车站/地点位置
    public static final int kSegmentTypeTransit = 0;
    public static final int kSegmentTypeWalk = 1;
    public static final int kSegmentTypeDrive = 2;
    
    /**
     * Starts as a transit segment with zero counts and empty names; nextStationPos and arrivalPos
     * stay null until set, so callers must check them before use.
     */
    public QHTransitGuideInfo(){
    	longitude = 0.0;
    	latitude = 0.0;
    	azimuth = 0.0;
    	segmentType = kSegmentTypeTransit;
    	distToAction = 0;
    	distToDestination = 0;
    	stationsToAction = 0;
    	stationsToDestination = 0;
    	transitName = "";
    	nextStation = "";
    	nextStationPos = null;
    	arrivalName = "";
    	arrivalPos = null;
    }
    
  
}

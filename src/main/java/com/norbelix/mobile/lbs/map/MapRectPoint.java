/*
 * A plain holder of a latitude and longitude rectangle, plus a nested x and y offset pair.
 */
package com.norbelix.mobile.lbs.map;

/**
 * MapRectPoint(地图边界矩形)类。包含地图显示区域的经纬度矩形边界。
 */
public final class MapRectPoint {
	/**
	 * One shared object, created when the class loads.
	 */
	static MapRectPoint instance = new MapRectPoint();
	
	/** 最小纬度*/
    public double minLat;
    /** 最小经度*/
    public double minLon;
    /** 最大纬度*/
    public double maxLat;
    /** 最大经度*/
    public double maxLon;
    
    /**
     * 视图窗口的偏移
     * */
    public static class MapCameraOffset {
    	/** 横向偏移*/
    	public float offsetX;
    	/** 纵向偏移*/
    	public float offsetY;
    }
}

/*
 * Keeps a longitude/latitude box as min/max pairs. getBound seeds it from a polyline's first point
 * and widens it with each later point through the private union. The public union widens it by
 * another box, and isIntersect and isEmpty test it. setBound stores values as given and never
 * reorders them.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * 描述路线的极值
 */
public class QHRouteBound {
	private double minLon = 0; ///< 最小的经度
	private double minLat = 0; ///< 最小的纬度
	private double maxLon = 0; ///< 最大的经度
	private double maxLat = 0; ///< 最大的纬度
	
	/**
	 * All four limits stay 0, so the box is the single point at longitude 0, latitude 0, and
	 * isEmpty reports true.
	 */
	public QHRouteBound(){
		
	}
	
	public QHRouteBound(QHRouteBound bound){
		minLon = bound.minLon;
		minLat = bound.minLat;
		maxLon = bound.maxLon;
		maxLat = bound.maxLat;
	}
	
	public QHRouteBound(double minLon, double minLat, double maxLon, double maxLat){
		setBound(minLon, minLat, maxLon, maxLat);
	}
	
	public QHRouteBound(LatLng leftBottom, LatLng rightTop){
		setBound(leftBottom, rightTop);
	}
	
	/**
	 * 设置经纬度的极值
	 * @param minLon
	 * @param minLat
	 * @param maxLon
	 * @param maxLat
	 */
	public void setBound(double minLon, double minLat, double maxLon, double maxLat){
		this.minLon = minLon;
		this.minLat = minLat;
		this.maxLon = maxLon;
		this.maxLat = maxLat;
	}
	
	/**
	 * 设置经纬度的极值
	 * @param leftBottom 左下点
	 * @param rightTop 右上点
	 */
	public void setBound(LatLng leftBottom, LatLng rightTop){
		setBound(leftBottom.longitude, leftBottom.latitude, rightTop.longitude, rightTop.latitude);
	}
	
	/**
	 * 求两个极值的并集
	 * @param other
	 */
	public void union(QHRouteBound other){
		// Each limit only moves outward, so the result covers both boxes.
		if(other.minLon < minLon){
			minLon = other.minLon;
		}
		if(other.minLat < minLat){
			minLat = other.minLat;
		}
		if(other.maxLon > maxLon){
			maxLon = other.maxLon;
		}
		if(other.maxLat > maxLat){
			maxLat = other.maxLat;
		}
	}
	
	/**
	 * 得到路线坐标集的极值
	 * @param polyline
	 */
	static public QHRouteBound getBound(List<LatLng> polyline){
		QHRouteBound bound = new QHRouteBound();
		// A null or empty list returns the all-zero box.
		if(polyline != null && polyline.size() > 0){
			LatLng point = polyline.get(0);
			bound.setBound(point.longitude, point.latitude, point.longitude, point.latitude);
			for(int i = 1; i < polyline.size(); i++){
				point = polyline.get(i);
				// E.g. lon 116/lat 39 followed by lon 117/lat 40 gives minLon 116, minLat 39,
				// maxLon 117 and maxLat 40.
				bound.union(point.longitude, point.latitude);
			}
		}
		
		return bound;
	}
	
	private void union(double lon, double lat){
		if(lon < minLon){
			minLon = lon;
		}
		if(lat < minLat){
			minLat = lat;
		}
		if(lon > maxLon){
			maxLon = lon;
		}
		if(lat > maxLat){
			maxLat = lat;
		}
	}
	
	/**
	 * 判断两个范围是否相交
	 * @param other
	 */
	public boolean isIntersect(QHRouteBound other){
		// Shared edges count as apart: boxes spanning lon 0..1 and lon 1..2 do not intersect.
		if (maxLon <= other.minLon || minLon >= other.maxLon 
		|| maxLat <= other.minLat || minLat >= other.maxLat) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检测是否为空范围
	 */
	public boolean isEmpty(){
		// Empty only when both spans are under 1e-6 degrees; a box that is flat on just one axis
		// is not empty.
		return (Math.abs(maxLon - minLon) < 0.000001 && Math.abs(maxLat - minLat) < 0.000001);
	}
	
	/**
	 * 获取左下点
	 */
	public LatLng getLeftBottom(){
		return LatLng.make(minLat, minLon);
	}
	
	/**
	 * 获取右上点
	 */
	public LatLng getRightTop(){
		return LatLng.make(maxLat, maxLon);
	}
	
	public double getMinLon() {
		return minLon;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public double getMaxLat() {
		return maxLat;
	}
}

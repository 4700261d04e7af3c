/*
 * Wraps an Android Location with extra positioning data: source type code, visible satellite
 * count, a reverse-geocoded LocAddress, a coordinate-system tag, indoor results and sr activity,
 * place and step fields. The copy constructor and set(QHLocation) first copy the base Location
 * state, then copy type, satellites, address, coordinate type and the three indoor fields by
 * reference, so copies share the same address, indoor info, list and scene objects. Address
 * getters delegate to the LocAddress and fall back to null, or to "" for getAddrStr, when no
 * address is set. stampTime writes the wall-clock time and, on API 17 and later, the
 * elapsed-realtime nanos.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.norbelix.mobile.lbs.location.cell.Logger;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.io.Serializable;
import java.util.List;

/**
 * 封装地图定位结果的数据结构，使用者可以在QHLocationListener替检索的结果
 * 
 */
public final class QHLocation extends Location implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -5602154974824949809L;
	

	/**
	 * 错误的室内定位情况
	 */
	public static int errorIndoor = 1000;

	/**
	 * 未定位
	 */
	public static final int eLocation_Type_None = 0;

	/**
	 * Gps定位
	 */
	public static final int eLocation_Type_Gps = 1;
	/**
	 * Wifi定位
	 */
	public static final int eLocation_Type_Wifi = 2;
	/**
	 * 混合定位，目前GPS + Wifi混合定位
	 */
	public static final int eLocation_Type_Hybrid = 3;
	/**
	 * Cell定位
	 */
	public static final int eLocation_Type_Cell = 4;

	/**
	 * 其他定位
	 */
	public static final int eLocation_Type_Other = 5;

	/**
	 * 离线定位
	 */
	public static final int eLocation_Type_Offline = 6;

	/**
	 * 基站定位
	 */
	public static final int eLocation_Type_BaseStation = 7;
	

	/**
	 * 地址信息
	 */
	private LocAddress address;

	/**
	 * 定位类型
	 */
	private int type = eLocation_Type_None;

	/**
	 * 坐标系类型
	 */
	private String coorType = "";

	/**
	 * Starts as an empty string rather than null, so getSRActivity returns non-null until a caller
	 * sets null.
	 */
	private String srActivity = "";

	private String srUserPlace = "";

	/**
	 * Step count defaults to 0 and changes only through setSRStepsnum.
	 */
	private long srStepsnum = 0L;

	/**
	 * 采集到的GPS卫星数
	 */
	private int satellites;

	/**
	 * 室内定位详细结果
	 */
	private IndoorLocInfo indoorLocInfo;

	/**
	 * 室内定位的poi信息
	 */
	private List indoorPoiInfoList;

	/**
	 * Not considered by hasIndoorInfo, which checks only indoorLocInfo and indoorPoiInfoList.
	 */
	private IndoorScene indoorScene;

	
	/**
	 * super(source) copies the base Location fields; the extra fields are assigned by reference,
	 * so changing the shared LocAddress or list through one object is visible through the other.
	 */
	public QHLocation(final QHLocation source) {
		super(source);
		this.type = source.type;
		this.satellites = source.satellites;
		this.address = source.address;
		this.coorType = source.coorType;
		this.indoorLocInfo = source.indoorLocInfo;
		this.indoorPoiInfoList = source.indoorPoiInfoList;
		this.indoorScene = source.indoorScene;
	}

	
	/**
	 * The provider string goes to Location and is what isGps compares against
	 * LocationManager.GPS_PROVIDER.
	 */
	public QHLocation(final String provider) {
		super(provider);

	}

	/**
	 * 获取两点之间的距离,单位米
	 * 
	 * @param startLatitude
	 * @param startLongitude
	 * @param endLatitude
	 * @param endLongitude
	 */
	public static double getDistance(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		// distanceBetween puts the distance in metres in results[0]; bearings are written only to
		// slots 1 and 2, so one element is enough.
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, results);

		// The float result is widened to double, adding no precision.
		return results[0];
	}

	
	// 在定位结果将要返回给用户的时候才设定时间戳Time和ElapsedRealtime，以保证其准确性
	final void stampTime() {
		// Wall-clock milliseconds, as setTime expects.
		setTime(System.currentTimeMillis());
		// setElapsedRealtimeNanos exists only from API 17, so the check keeps older devices from
		// calling a missing method.
		if (Build.VERSION.SDK_INT >= 17) {
			// Any failure from Logger.elapsedTimeNanos or the setter is printed and swallowed, so
			// the wall-clock time set above still stands.
			try {
				setElapsedRealtimeNanos(Logger.elapsedTimeNanos());
			} catch (final Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}
	
	
	public final String getAdcode() {
		return address == null ? null : address.getAdcode();
	}

	public final String getAddrStr() {
		// Returns "" rather than null when there is no address, unlike the other address getters.
		return address == null ? "" : address.getAddrDesc();
	}

	/**
	 * 获取逆地理编码结果
	 */
	public final LocAddress getAddress() {
		return address;
	}

	public final String getCity() {
		return address == null ? null : address.getCity();
	}

	/**
	 * @return the coorType
	 */
	public final String getCoorType() {
		return coorType;
	}

	public final String getDistrict() {
		return address == null ? null : address.getDistrict();
	}

	public final int getErrorIndoor() {
		// Reads the static field, so every instance returns the same value and a change to
		// errorIndoor affects all of them.
		return errorIndoor;
	}

	/**
	 * 获取室内定位的goodInfo详细中间结果
	 */
	public final IndoorLocInfo getIndoorLocInfo() {
		return indoorLocInfo;
	}

	/**
	 * 获取室内定位的poi详细信息
	 */
	public final List getIndoorPoiInfoList() {
		return indoorPoiInfoList;
	}

	public final IndoorScene getIndoorScene() {
		return indoorScene;
	}

	public final String getProvince() {
		return address == null ? null : address.getProvince();
	}

	/**
	 * @return the sRActivity
	 */
	public final String getSRActivity() {
		return srActivity;
	}

	/**
	 * @return the sRStepsnum
	 */
	public final long getSRStepsnum() {
		return srStepsnum;
	}

	/**
	 * @return the sRUserPlace
	 */
	public final String getSRUserPlace() {
		return srUserPlace;
	}

	/**
	 * 获取可见卫星数
	 */
	public final int getSatellites() {
		return satellites;
	}

	/**
	 * 获取简略地址
	 */
	public final String getShortAddr() {
		return address == null ? null : address.getShortAddr();
	}
	


	public final String getStreet() {
		return address == null ? null : address.getStreet();
	}

	public final String getStreetNumber() {
		return address == null ? null : address.getStreetNumber();
	}

	/**
	 * 获取定位类型
	 */
	public final int getType() {
		return type;
	}

	public final boolean hasAddress() {
		if (address != null) {
			return true;
		}

		return false;
	}

	/**
	 * @return the hasIndoorInfo
	 */
	public final boolean hasIndoorInfo() {
		// Both parts are required: a location with indoorLocInfo but a null POI list reports
		// false.
		return indoorLocInfo != null && indoorPoiInfoList != null;
	}

	/**
	 * 是否是GPS定位
	 */
	public final boolean isGps() {
		// Both conditions must hold; for example, type eLocation_Type_Gps with provider "network"
		// returns false.
		return this.getType() == eLocation_Type_Gps
				&& LocationManager.GPS_PROVIDER.equals(this.getProvider());
	}

	public final void set(QHLocation location) {
		// Does the same as the copy constructor, but into an existing object; super.set copies the
		// base fields first.
		super.set(location);
		this.type = location.type;
		this.satellites = location.satellites;
		this.address = location.address;
		this.coorType = location.coorType;
		this.indoorLocInfo = location.indoorLocInfo;
		this.indoorPoiInfoList = location.indoorPoiInfoList;
		this.indoorScene = location.indoorScene;

	}

	

	/**
	 * 封装的定位地址
	 */
	public final void setAddress(final LocAddress address) {
		this.address = address;
	}
	/**
	 * @param coorType
	 *            the coorType to set
	 */
	public final void setCoorType(final String coorType) {
		// Stored without the WGS84/GCJ02 check that QHLocationClientOption.setCoorType applies.
		this.coorType = coorType;
	}

	public final void setIndoorLocInfo(final IndoorLocInfo goodInfo) {
		this.indoorLocInfo = goodInfo;
	}

	public final void setIndoorPoiInfoList(final List poiInfoList) {
		this.indoorPoiInfoList = poiInfoList;
	}

	public final void setIndoorScene(final IndoorScene indoorScene) {
		this.indoorScene = indoorScene;
	}

	public final void setSRActivity(final String activity) {
		srActivity = activity;
	}

	public final void setSRStepsnum(final long stepsnum) {
		srStepsnum = stepsnum;
	}

	/**
	 * @param rUserPlace
	 *            the sRUserPlace to set
	 */
	public final void setSRUserPlace(final String rUserPlace) {
		srUserPlace = rUserPlace;
	}

	/**
	 * 设置可见卫星数
	 */
	public final void setSatellites(final int satellites) {
		this.satellites = satellites;
	}

	/**
	 * 设置定位类型
	 */
	public final void setType(final int type) {
		this.type = type;
	}

	@Override
	public final String toString() {
		// super.toString() already holds the base fields; type and time are appended as raw
		// numbers.
		return "(" + super.toString() + "): speed=" + this.getSpeed()
				+ ",accuracy=" + this.getAccuracy() + ",lat="
				+ this.getLatitude() + ",lng=" + this.getLongitude()
				+ ",type=" + this.getType() + ",time=" + this.getTime();
	}

}

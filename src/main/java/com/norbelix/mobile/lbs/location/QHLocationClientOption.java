/*
 * Holds the settings for the location client: mode, update intervals, minimum distance, timeouts,
 * accuracy filters, feature switches, coordinate type, saving factors and beacon cache time.
 * setInterval and setScanSpan send one value to both setNetLocInterval and setGpsInterval. Both
 * map a non-positive value to the -1 unset marker and raise any positive value under 1000 to 1000.
 * hasInterval tests interval against that marker. setCoorType accepts only null, "WGS84" or
 * "GCJ02" and throws InvalidParameterException for anything else. The remaining setters store
 * their argument without checks.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * 定位客户端的配置选项
 * 
 */
public final class QHLocationClientOption implements Serializable {

	/**
	 * Fixed serialization version id; changing it breaks reading previously serialized options.
	 */
	private static final long serialVersionUID = 483483613012903836L;

	/**
	 * 定位模式：高精度、节电优先、设备模式
	 */
	public static enum LocationMode {
		/**
		 * 高精度定位模式
		 */
		Hight_Accuracy,
		/**
		 * 节电优先定位模式
		 */
		Battery_Saving,
		/**
		 * 设备定位模式
		 */
		Device_Sensors;
	}
	
	/**
	 * 数据保持不变的标示
	 */
	private static int unsetValue = -1;

	/**
	 * 默认定位模式
	 */
	private LocationMode locationMode = LocationMode.Battery_Saving;
	/**
	 * 定位时间间隔
	 */
	private long interval = 6000;

	/**
	 * Kept apart from interval so GPS and network updates can use different periods; -1 means
	 * unset, and positive values are at least 1000 once set through setGpsInterval.
	 */
	private long gpsInterval = 6000;

	/**
	 * 定位更新的最小距离
	 */
	private float minDistance = 5.0f;

	/**
	 * GPS 定位超时
	 */
	private long gpsTimeOut = 15000;

	/**
	 * 是否过滤精度
	 */
	private boolean accuracyEnable = false;

	/**
	 * 可以接受的水平误差(米)，仅在精度优于此值时返回定位结果
	 */
	private int customAccuracy = -1;

	/**
	 * 可以接受的水平误差(米)，超过此误差网络定位则返回失败
	 */
	private int networkAccuracy = -1;

	/**
	 * 是否打开GPS
	 */
	private boolean openGps = true;

	/**
	 * 是否使用ip定位
	 */
	private boolean useIpLoc = false;

	/**
	 * 是否开启离线定位，默认开启
	 */
	private boolean offlineLocationEnable = true;

	/**
	 * 是否采集可视GPS卫星数。默认不采集
	 */
	private boolean gpsSatellitesEnable = false;

	/**
	 * 是否打开室内定位
	 */
	private boolean indoorLoc = false;

	/**
	 * 语言
	 */
	private String language = "";

	/**
	 * 定位超时时间
	 */
	private int timeout = 6000;

	/**
	 * 是否需要地址信息
	 */
	private boolean needAddress = false;

	
	/**
	 * 坐标系类型
	 */
	private String coorType = null;

	/**
	 * 节电因子，给定位策略用
	 */
	private float savingFactor = 0.3f;
	
	/**
	 * Like savingFactor, these three factors are only stored and returned here; no range is
	 * enforced on them.
	 */
	private float savingFactorHigh = 0.8f;
	
	private float savingFactorBle = 0.6f;
	
	private float savingFactorHighBle = 0.8f;
	
	/**
	 * Defaults to 60000 and is replaced as-is by setBeaconCacheTime, with no check on the value.
	 */
	private long beaconCacheTime =  60000L;

	final boolean hasInterval() {
		// Defaults to true because interval starts at 6000; it turns false only after
		// setNetLocInterval, setInterval or setScanSpan receives 0 or a negative value.
		return interval != unsetValue;
	}
	


	public final boolean getAccuracyEnable() {
		return this.accuracyEnable;
	}

	
	
	public final long getBeaconCacheTime() {
		return this.beaconCacheTime;
	}

	/**
	 * 获取坐标系类型
	 */
	public final String getCoorType() {
		return this.coorType;
	}

	public final int getCustomAccuracy() {
		return this.customAccuracy;
	}

	public final long getGpsInterval() {
		return this.gpsInterval;
	}

	public final long getGpsTimeOut() {
		return this.gpsTimeOut;
	}

	public final long getInterval() {
		return this.interval;
	}

	public final String getLanguage() {
		return this.language;
	}

	public final LocationMode getLocationMode() {
		return this.locationMode;
	}

	public final float getMinDistance() {
		return this.minDistance;
	}

	public final boolean getNeedAddress() {
		return this.needAddress;
	}

	public final int getNetworkAccuracy() {
		return this.networkAccuracy;
	}

	public final float getSavingFactor() {
		return this.savingFactor;
	}

	
	
	public final float getSavingFactorBle() {
		return this.savingFactorBle;
	}

	public final float getSavingFactorHigh() {
		return this.savingFactorHigh;
	}

	public final float getSavingFactorHighBle() {
		return this.savingFactorHighBle;
	}

	/**
	 * 获取扫描时间间隔
	 */
	public final int getScanSpan() {
		// Narrows the long interval to int: after setScanSpan(500) this returns 1000, and after
		// setScanSpan(0) it returns -1.
		return (int) getInterval();
	}

	public final int getTimeout() {
		return this.timeout;
	}

	public final boolean getUseIpLoc() {
		return this.useIpLoc;
	}

	public final boolean isGpsSatellitesEnable() {
		return this.gpsSatellitesEnable;
	}

	/**
	 * @return the indoorLoc
	 */
	public final boolean isIndoorLoc() {
		return this.indoorLoc;
	}

	/**
	 * 是否开启离线定位
	 */
	public final boolean isOfflineLocationEnable() {
		return this.offlineLocationEnable;
	}

	public final boolean isOpenGps() {
		return this.openGps;
	}

	public final void setAccuracyEnable(final boolean accuracyEnable) {
		this.accuracyEnable = accuracyEnable;
	}

	/**
	 * 设置beacon数据缓存的的时间
	 */
	public final void setBeaconCacheTime(long beaconCacheTime) {
		this.beaconCacheTime = beaconCacheTime;
	}

	/**
	 * 设置坐标系类型
	 */
	public final void setCoorType(final String coorType) {
		this.coorType = coorType;

		// null is accepted and leaves the coordinate type unspecified; the comparison is
		// case-sensitive, so "wgs84" is rejected.
		if (coorType == null || coorType.equals("WGS84")
				|| coorType.equals("GCJ02")) {
			return;
		}

		throw new InvalidParameterException("unknow coorType:" + coorType);
	}

	/**
	 * 设置可以接受的水平误差(米)，仅在精度优于此值时返回定位结果
	 */
	public final void setCustomAccuracy(final int customAccuracy) {
		this.customAccuracy = customAccuracy;
	}

	public final void setGpsInterval(final long gpsInterval) {
		// 0 or -5 gives -1 (unset), 500 is raised to 1000, and 3000 is kept as 3000.
		if (gpsInterval <= 0) {
			this.gpsInterval = unsetValue;
		} else {
			this.gpsInterval = gpsInterval;
			if (this.gpsInterval < 1000) {
				this.gpsInterval = 1000;
			}
		}
	}

	/**
	 * 设置是否采集GPS可见卫星个数的开关
	 */
	public final void setGpsSatellitesEnable(final boolean enable) {
		this.gpsSatellitesEnable = enable;
	}

	/**
	 * 设置GPS定位超时时间
	 */
	public final void setGpsTimeOut(final long gpsTimeOut) {
		this.gpsTimeOut = gpsTimeOut;
	}

	/**
	 * @param enable
	 *            the indoorLoc to set
	 */
	public final void setIndoorLoc(final boolean enable) {
		this.indoorLoc = enable;
	}

	/**
	 * @param interval
	 *            the mInterval to set
	 */
	public final void setInterval(final long interval) {
		// Both fields go through the same normalisation, so they end up equal, for example both
		// 1000 for an input of 200.
		setNetLocInterval(interval);
		setGpsInterval(interval);
	}

	public final void setLanguage(final String language) {
		this.language = language;
	}

	public final void setLocationMode(final LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/**
	 * @param minDistance
	 *            the mMinDistance to set
	 */
	public final void setMinDistance(final float minDistance) {
		this.minDistance = minDistance;
	}

	/**
	 * 设置是否需要地址
	 */
	public final void setNeedAddress(final boolean needAddress) {
		this.needAddress = needAddress;
	}

	public final void setNetLocInterval(final long interval) {
		// Same mapping as setGpsInterval: a non-positive value stores -1, which makes hasInterval
		// return false.
		if (interval <= 0) {
			this.interval = unsetValue;
		} else {
			this.interval = interval;
			if (this.interval < 1000) {
				this.interval = 1000;
			}
		}
	}

	/**
	 * 设置可以接受的水平误差(米)，超过此误差网络定位则返回失败
	 */
	public final void setNetworkAccuracy(final int networkAccuracy) {
		this.networkAccuracy = networkAccuracy;
	}

	/**
	 * 是否开启离线定位
	 */
	public final void setOfflineLocationEnable(final boolean enable) {
		this.offlineLocationEnable = enable;
	}

	/**
	 * 设置是否打开GPS
	 */
	public final void setOpenGps(final boolean enable) {
		this.openGps = enable;
	}

	public final void setSavingFactor(final float savingFactor) {
		this.savingFactor = savingFactor;
	}

	
	
	public final void setSavingFactorBle(final float savingFactorBle) {
		this.savingFactorBle = savingFactorBle;
	}

	public final void setSavingFactorHigh(final float savingFactorHigh) {
		this.savingFactorHigh = savingFactorHigh;
	}

	public final void setSavingFactorHighBle(final float savingFactorHighBle) {
		this.savingFactorHighBle = savingFactorHighBle;
	}

	public final void setScanSpan(final int span) {
		// The int span is widened to long and applied to both the network and GPS intervals.
		this.setInterval(span);
	}

	public final void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	public final void setUseIpLoc(final boolean useIpLoc) {
		this.useIpLoc = useIpLoc;
	}

	@Override
	public final String toString() {
		// Both interval fields are printed as stored, so an unset interval appears as -1.
		StringBuilder sb = new StringBuilder();
		sb.append("QHLocationClientOption [");
		sb.append("mMode=").append(locationMode).append(", ");
		sb.append("mInterval=").append(interval).append(", ");
		sb.append("mMinDistance=").append(minDistance).append(", ");
		sb.append("mUseGps=").append(openGps).append(", ");
		sb.append("offlineLocationEnable=").append(offlineLocationEnable)
				.append(", ");
		sb.append("gpsSatellitesEnable=").append(gpsSatellitesEnable)
				.append(", ");
		sb.append("timeout=").append(timeout).append(",");
		sb.append("isNeedAddress=").append(needAddress).append(",");
		sb.append("savingFactor=").append(savingFactor).append(",");
		sb.append("mGpsInterval=").append(gpsInterval);
		sb.append("]");
		return sb.toString();
	}

}

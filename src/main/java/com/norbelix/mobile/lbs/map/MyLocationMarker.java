package com.norbelix.mobile.lbs.map;

/**
 * 地图上的"我的位置"覆盖物：位置、精度圈、方向与罗盘朝向，样式由 MyLocationConfiguration 给出。
 */
public class MyLocationMarker extends Overlay {

	MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL);

	private double latitude;
	private double longitude;
	private float accuracy;
	private float direction;
	private float compassDirection;

	public MyLocationMarker(MapCtrl mapCtrl) {
		super();
		this.mapCtrl = mapCtrl;
		zIndex = PointZIndex;
	}

	void updateLocation(MyLocationData data) {
		if (data == null) {
			return;
		}
		latitude = data.latitude;
		longitude = data.longitude;
		accuracy = data.accuracy;
		direction = data.direction;
	}

	void setConfiguration(MyLocationConfiguration configuration) {
		if (configuration != null) {
			this.configuration = configuration;
		}
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	/** 罗盘朝向（度），地图不随罗盘旋转时只转动图标的指针 */
	public void setCompassDirection(float compassDirection) {
		this.compassDirection = compassDirection;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public float getDirection() {
		return direction;
	}
}

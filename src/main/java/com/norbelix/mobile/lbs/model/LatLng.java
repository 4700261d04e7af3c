package com.norbelix.mobile.lbs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度坐标点（纬度 latitude，经度 longitude，单位度）。
 * 地图引擎也通过 (DD)V 构造方法与这两个字段直接创建它。
 */
public class LatLng implements Parcelable {

	public double latitude;
	public double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void set(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static LatLng make(double latitude, double longitude) {
		return new LatLng(latitude, longitude);
	}

	protected LatLng(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel in) {
			return new LatLng(in);
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};

	@Override
	public String toString() {
		return "LatLng[latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}

/*
 * Circular fence defined by a center and a radius in meters. Membership and distance tests take
 * the distance that Location.distanceBetween reports from a location to the center and compare it
 * with the radius. The fence is Parcelable: it writes the base-class fields first, then the center
 * and radius, in a fixed order that the private parcel constructor reads back.
 */
package com.norbelix.mobile.lbs.fence;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 圈类型围栏
 */
final class CircleGeoFence  extends  Geo_Fence implements Parcelable {

	private float radius;
	private LatLng centerPoint;

	/**
	 * The last argument is passed to the base as the type id returned by GetFenceType; center and
	 * centerPoint are set to the same object.
	 */
	public CircleGeoFence(LatLng centerPoint, float radius, String customID, int listid) {
		super(customID,listid);
		this.centerPoint = centerPoint;
		this.radius = radius;
		center=centerPoint;
	}

	@Override
	final int WithinFence(QHLocation loc) {
		//计算这点到围栏的长度
		LatLng TmpPoint=new LatLng(loc.getLatitude(),loc.getLongitude());
		float[] results=new float[10];
		Location.distanceBetween(TmpPoint.latitude, TmpPoint.longitude, centerPoint.latitude, centerPoint.longitude, results);
		// Strict comparison: a location exactly radius meters away counts as outside and returns
		// 1; inside returns 0.
		if(results[0] < radius) {
			FenceLogger.log(customID+" 坐标点在围栏内");
			return 0;
		}
		else {
			FenceLogger.log(customID+" 坐标点在围栏外");
			return 1;
		}
	}

	@Override
	final double GetMinDistance(QHLocation loc) {
		//计算这点到围栏的长度
		LatLng TmpPoint=new LatLng(loc.getLatitude(),loc.getLongitude());
		float[] results=new float[10];
		Location.distanceBetween(TmpPoint.latitude, TmpPoint.longitude, centerPoint.latitude, centerPoint.longitude, results);
		if(results[0] < radius) {
			FenceLogger.log(customID+"   坐标点与围栏的距离为：0");
			// Inside returns -1, not 0. Outside returns the gap past the edge: for example, 150 m
			// from the center with radius 100 gives 50.
			return -1;
		}
		else {
			FenceLogger.log(customID+"   坐标点与围栏的距离为："+(results[0]-radius));
			return results[0]-radius;
		}
	}

	@Override
	final boolean IsEqual(Geo_Fence gfence) {
		// Only fences reporting the same type id are compared; then both center coordinates and
		// the radius must match within the 1e-8 tolerance of deng.
		if (gfence.GetFenceType()== this.GetFenceType()) {
			CircleGeoFence circfence=(CircleGeoFence)gfence;
			LatLng FF=circfence.GetCenter();
			if(deng(FF.latitude,this.center.latitude) && deng(FF.longitude,this.center.longitude)
					&& deng(circfence.GetRadius(), this.radius))
				return true;
		}
		return false;
	}

	@Override
	final public float GetRadius() {
		return radius;
	}

	@Override
	final public LatLng GetCenterPoint() {
		return centerPoint;
	}

	@Override
	final public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in the parcel constructor; changing one
		// without the other misreads every later field.
		dest.writeString(customID);
		dest.writeParcelable(center, flags);
		dest.writeInt(this.GetFenceType());
		dest.writeInt(this.status);
		dest.writeLong(this.enter_time);
		dest.writeInt(this.isabled);

		dest.writeParcelable(centerPoint, flags);
		dest.writeFloat(radius);
	}

	@Override
	final public int describeContents() {
		return 0;
	}

	public final static Parcelable.Creator<CircleGeoFence> CREATOR = new Parcelable.Creator<CircleGeoFence>() {
		public CircleGeoFence createFromParcel(Parcel source) {
			return new CircleGeoFence(source);
		}

		public CircleGeoFence[] newArray(int size) {
			return new CircleGeoFence[size];
		}
	};

	private CircleGeoFence(Parcel in) {
		this.customID = in.readString();
		this.center = in.readParcelable(LatLng.class.getClassLoader());
		this.type_id = in.readInt();
		this.status = in.readInt();
		this.enter_time = in.readLong();
		this.isabled = in.readInt();

		this.centerPoint = in.readParcelable(LatLng.class.getClassLoader());
		this.radius = in.readFloat();
	}
}

/*
 * Represents a circular geofence given by a center and a radius in meters. It decides whether a
 * location is inside and how far it is from the rim, using the distance that
 * Location.distanceBetween reports to the center. It can be compared with another fence of the
 * same type. It is written to and rebuilt from a Parcel, where writeToParcel and the private
 * Parcel constructor must use the same field order.
 */
package com.norbelix.mobile.lbs.fence;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 针对圆形围栏的处理类
 */
public class Circle_Fence extends Geo_Fence implements Parcelable{
	
	private LatLng			circleCenter; //圆心坐标
	private float			radius;  //半径长度,米
	
	/**
	 * The center goes into both circleCenter and the inherited center field: IsEqual reads center,
	 * while the distance methods read circleCenter.
	 */
	public Circle_Fence(LatLng center, float radius,String customID,int type_id) {
		super(customID,type_id);
        this.circleCenter = center;
        this.radius 	  = radius;
        this.center 	  = center;
        
	}

	@Override
	int WithinFence(QHLocation loc) {
		LatLng mylocation = new LatLng(loc.getLatitude(), loc.getLongitude());
		
		float distance=10;
        // Location.distanceBetween needs a results array of at least one element and puts the
        // distance in meters in index 0; later slots hold bearings or stay untouched.
        float []distance_all= new float[10] ;

        //判断点是否在圆形围栏内
        Location.distanceBetween(mylocation.latitude, mylocation.longitude, circleCenter.latitude, circleCenter.longitude, distance_all);
        distance=distance_all[0];
        int result =-1;
        // The comparison is strict, so a point exactly on the rim (distance equal to radius)
        // returns 1, outside; 0 means inside.
        if(distance<radius){
        	result=0;
        	UtilLog.d(customID+" 坐标点在围栏内");
        }else{
        	result=1;
        	UtilLog.d(customID+" 坐标点在围栏外");
        }
		return result;
	}
	
	@Override
	double GetMinDistance(QHLocation loc) {
		LatLng mylocation = new LatLng(loc.getLatitude(), loc.getLongitude());
		
		float distance=10;
        float []distance_all= new float[10] ;

        //判断点是否在圆形围栏内
        Location.distanceBetween(mylocation.latitude, mylocation.longitude, circleCenter.latitude, circleCenter.longitude, distance_all);
        distance=distance_all[0];
        double result =-1;
        // Inside the circle the result is -1; outside it is the gap to the rim, e.g. radius 100
        // and 150 meters to the center give 50.
        if(distance<radius){
        	result=-1;
        	UtilLog.d(customID+"   坐标点与围栏的距离为：0");
        }else{
        	result=distance_all[0]-radius;
        	UtilLog.d(customID+"   坐标点与围栏的距离为："+(distance_all[0]-radius));
        }
		return result;
	}
	@Override
	boolean IsEqual(Geo_Fence fence) {
		boolean bool=false;
		// Only fences reporting the same type are cast and compared, and center latitude,
		// longitude and radius must all pass deng.
		if(fence.GetFenceType()==GetFenceType()){
			Circle_Fence circle  = (Circle_Fence) fence;
			LatLng fence_center=circle.GetCenter();
			double fence_center_la= fence_center.latitude;
			double fence_center_lo= fence_center.longitude;
			float fence_radius=circle.GetRadius();
			boolean bool_la=deng(fence_center_la,this.center.latitude);
			boolean bool_lo=deng(fence_center_lo,this.center.longitude);
			boolean bool_ra=deng(fence_radius,this.radius);
			if(bool_la&&bool_lo&&bool_ra){
				bool=true;
			}
			
		}
	return bool;
	}
	@Override
	public float GetRadius(){
		return this.radius;
	}
	
	@Override
	public LatLng GetCenterPoint(){
		return this.circleCenter;
	}


	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each field is written in exactly the order the private Parcel constructor reads it back.
		dest.writeString(customID);
		dest.writeParcelable(center, flags);
		dest.writeInt(GetFenceType());
		dest.writeInt(this.status);
		dest.writeLong(this.enter_time);
		dest.writeInt(this.isabled);
		dest.writeParcelable(this.circleCenter, flags);
		dest.writeFloat(this.radius);		
	}
	public static final Parcelable.Creator<Circle_Fence> CREATOR
    = new Parcelable.Creator() {
		public Circle_Fence createFromParcel(Parcel in) {
		return new Circle_Fence(in);
		}
	
		public Circle_Fence[] newArray(int size) {
		return new Circle_Fence[size];
		}
	};
	
	private Circle_Fence(Parcel in) {
		customID = in.readString();
		center = in.readParcelable(LatLng.class.getClassLoader());
		type_id = in.readInt();
		status=in.readInt();
		enter_time=in.readLong();
		isabled=in.readInt();
		circleCenter=in.readParcelable(LatLng.class.getClassLoader());
		radius=in.readFloat();	
	}

}

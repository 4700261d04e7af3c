/*
 * Models a geofence for an administrative region, given by an adcode and one or more polygons, and
 * packs it into an Android Parcel. WithinFence decides by adcode alone when the location carries
 * an address. Without one it tests the bounding box first and then counts ray crossings on each
 * polygon. GetMinDistance measures against the same box. writeToParcel and the private Parcel
 * constructor must keep one field order.
 */
package com.norbelix.mobile.lbs.fence;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;

final class DistrictGeoFence extends Geo_Fence implements Parcelable {

	private String adcode=null;

	private Geo_Fence.BoundingBox bounds = new Geo_Fence.BoundingBox();
	
	// 行政区域的多边形点集合
	private ArrayList<ArrayList<LatLng>> polygons = new ArrayList<ArrayList<LatLng>>();

	public static final Parcelable.Creator<DistrictGeoFence> CREATOR = new Parcelable.Creator<DistrictGeoFence>() {
			public final DistrictGeoFence createFromParcel(final Parcel source) {
				return new DistrictGeoFence(source);
			}
			
			public final DistrictGeoFence[] newArray(final int size) {
				return new DistrictGeoFence[size];
			}
		};

	public DistrictGeoFence(String adcode, ArrayList<ArrayList<LatLng>> latlonlist,
			String customid, int districttype) {
		super(customid,districttype);
		this.adcode=adcode;
		// Out-of-range extremes let the first vertex replace all four values in computeBounds.
		// With no vertices the box stays inverted (min latitude 100 above max -100), so
		// WithinFence's box test rejects every point.
		this.bounds.minLatitude = 100;
		this.bounds.minLongitude = 190;
		this.bounds.maxLongitude = -190;
		this.bounds.maxLatitude = -100;

		for (int i = 0; i < latlonlist.size(); i++) {

			ArrayList<LatLng> polygon=latlonlist.get(i);
			// Only the outer list is new; each inner polygon is the caller's own list object.
			polygons.add(polygon);
			
		}
		computeBounds();	
	}

	/**
	 * Two district fences match when the type agrees and the adcodes are equal or both null;
	 * polygons are not compared. The cast assumes any fence of this type is a DistrictGeoFence.
	 */
	final boolean IsEqual(Geo_Fence obj) {
		if (this.type_id == ((Geo_Fence) obj).GetFenceType()) {
			DistrictGeoFence fence = (DistrictGeoFence) obj;
			if (this.adcode == null ? fence.adcode == null : this.adcode.equals(fence.adcode)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断点是否在围栏内，0为在内，1为在外
	 */
	final int WithinFence(QHLocation cur_pt) {		
		//满足搜索出的adcode条件就可进入围栏
		if(cur_pt!=null){
			// With an address present the answer comes from adcodes only, and the geometry below
			// is never reached.
			if(cur_pt.getAddress()!=null){
				String adcodecurpt=cur_pt.getAddress().getAdcode();
				if(this.adcode.length()==adcodecurpt.length()){
					// Copies the point's code, turning every position that differs from the fence
					// code into '0'. Fence 110100 and point 110105 give 110100, which is inside.
					// Fence 110105 and point 110100 give 110100, which is outside.
					String adcodetemp="";
					for (int j = 0; j < this.adcode.length(); j++) {
						if(this.adcode.charAt(j)==adcodecurpt.charAt(j)){
							adcodetemp=adcodetemp+this.adcode.charAt(j);
						}else{
							adcodetemp=adcodetemp+"0";
						}
					}
					if(adcodetemp.equals(this.adcode)){
						return 0;
					}
				}
				return 1;
			}
		}	
		//没有地址信息时按外包矩形和多边形判断
		
		LatLng curlatlng=new LatLng(cur_pt.getLatitude(), cur_pt.getLongitude());
		//判断点在外包矩形的最大经纬度和最小经纬度的外面
		if(curlatlng.latitude>this.bounds.maxLatitude||curlatlng.latitude<this.bounds.minLatitude){
			return 1;
		}
		if(curlatlng.longitude>this.bounds.maxLongitude||curlatlng.longitude<this.bounds.minLongitude){
			return 1;
		}
		
		// Any one polygon containing the point sets this to 0, and later polygons never reset it.
		int result=1;
		for (int i = 0; i < this.polygons.size(); i++) {
			ArrayList<LatLng> latlonpointslist=this.polygons.get(i);
			int x_intersection_lefts=0;
			int x_intersection_rights=0;
			int length=latlonpointslist.size();		
			for(int j=0;j<length;j++){				
				LatLng curpointlet=latlonpointslist.get(j);
				// The edge runs from the previous vertex to this one; for j = 0 it wraps to the
				// last vertex, closing the ring.
				LatLng nextpointlet=latlonpointslist.get(j==0?latlonpointslist.size()-1:j-1);			
				
				// Strict bounds skip horizontal edges and edges that touch the point's latitude
				// only at an end.
				if (Math.min(curpointlet.latitude, nextpointlet.latitude) < curlatlng.latitude
						&& curlatlng.latitude < Math.max(curpointlet.latitude, nextpointlet.latitude)) {//只有边跨过该横线的时候同时必定在边的最小极值之上，最大极值之下			            	
					LatLng intersection_point = GetPointIntersection(curpointlet,nextpointlet,curlatlng);
					// A crossing at the point's own longitude puts the point on the edge, which
					// counts as inside at once.
					if (this.deng(intersection_point.longitude, curlatlng.longitude)) {
						//点与边线重合
						return 0;
					}else if (intersection_point.longitude < curlatlng.longitude) {
						x_intersection_lefts += 1;
					}else {
						x_intersection_rights += 1;
					}
				}
			}
			FenceLogger.log(this.customID+"   坐标点左侧闯过多边形的个数为:"+x_intersection_lefts+"  坐标点左侧闯过多边形的个数为:"+x_intersection_rights);
			// Odd counts on both sides mean inside: one crossing left and one right gives 1 and 1,
			// while two left and none right is outside.
			if (x_intersection_lefts % 2 == 1&&x_intersection_rights %2== 1) {
				FenceLogger.log(this.customID+"   坐标点在围栏范围内");				
				result=0;
			} 
		}
		return result;							
	}

	
	final double GetMinDistance(QHLocation cur_pt) {
		LatLng curlatlng=new LatLng(cur_pt.getLatitude(), cur_pt.getLongitude());
		// Status 1 or 4 yields -1.0 without measuring; otherwise the distance is taken against the
		// bounding box, not the polygon edges.
		if (this.status == 1 || this.status == 4) {
			return -1.0D;
		}
		
		return getRectMinlength(curlatlng,this.bounds);
	}


	public final int describeContents() {
		return 0;
	}
	
	public final void writeToParcel(Parcel dest, int flags) {
		
		// The private Parcel constructor reads these back in exactly this order.
		dest.writeString(customID);
		dest.writeParcelable(this.center,flags);
		dest.writeInt(this.GetFenceType());
		dest.writeInt(this.status);
		dest.writeLong(this.enter_time);
		dest.writeInt(this.isabled);
		dest.writeString(adcode);
		dest.writeParcelable(this.bounds, flags);
		//将多维数组写入了bundle
		Bundle bundlesize=new Bundle();
		bundlesize.putInt("size", this.polygons.size());
		for (int j = 0; j < this.polygons.size(); j++) {
			ArrayList<LatLng> latlonlist = this.polygons.get(j);
			bundlesize.putParcelableArrayList("latlonlist"+j, latlonlist);
		}
		dest.writeBundle(bundlesize);
		
	}
	/**
	 * 获取行政区域的点集合
	 * @return
	 */
	public final ArrayList<ArrayList<LatLng>>  GetDistrictLatlngList() {
		// Shallow copy: a new outer list whose inner lists are the fence's own.
		return (ArrayList<ArrayList<LatLng>>) this.polygons.clone();
	}

	private DistrictGeoFence(Parcel source) {
		this.customID = source.readString();
		this.center = (LatLng) source.readParcelable(LatLng.class.getClassLoader());
		this.type_id = source.readInt();
		this.status = source.readInt();
		this.enter_time = source.readLong();
		this.isabled = source.readInt();
		this.adcode=source.readString();
		
		this.bounds = (Geo_Fence.BoundingBox) source.readParcelable(Geo_Fence.BoundingBox.class.getClassLoader());
		//为了读取多维数组
		Bundle bundledepc=new Bundle();
		bundledepc=source.readBundle(LatLng.class.getClassLoader());
		int size=bundledepc.getInt("size");
		for(int i=0;i<size;i++){
			polygons.add(bundledepc.getParcelableArrayList("latlonlist"+i));
		}		
	}
	
	/**
	 * 计算外包矩形的最小经纬度和最大经纬度
	 */
	private void computeBounds() {
		for(int i=0;i<this.polygons.size();i++){
			ArrayList<LatLng> latlngpoints=this.polygons.get(i);
			for(int j=0;j<latlngpoints.size();j++){
				LatLng latlngpoint=latlngpoints.get(j);
				if (latlngpoint.latitude > this.bounds.maxLatitude) {
					this.bounds.maxLatitude = latlngpoint.latitude;
				}
				if (latlngpoint.latitude < this.bounds.minLatitude) {
					this.bounds.minLatitude = latlngpoint.latitude;
				}
				if (latlngpoint.longitude > this.bounds.maxLongitude) {
					this.bounds.maxLongitude = latlngpoint.longitude;
				}
				if (latlngpoint.longitude < this.bounds.minLongitude) {
					this.bounds.minLongitude = latlngpoint.longitude;
				}			
			}
		}
		
	}
}

/*
 * Models a geofence bounded by a single polygon and packs it into an Android Parcel. The
 * constructor keeps the vertices in their given order for the ray-crossing test in WithinFence. It
 * also keeps a copy sorted by longitude then latitude for IsEqual, and a bounding box whose
 * midpoint becomes the center. GetMinDistance measures only against the box. writeToParcel and the
 * private Parcel constructor must keep one field order.
 */
package com.norbelix.mobile.lbs.fence;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class PolygonGeoFence extends Geo_Fence implements Parcelable {
	private final ArrayList<LatLng> points = new ArrayList<LatLng>();
	private ArrayList<LatLng> sortedPoints = new ArrayList<LatLng>();
	private Geo_Fence.BoundingBox bounds = new Geo_Fence.BoundingBox();
	
	public static final Parcelable.Creator<PolygonGeoFence> CREATOR;

	static {
		CREATOR = new Parcelable.Creator<PolygonGeoFence>() {
			public final PolygonGeoFence createFromParcel(final Parcel source) {
				return new PolygonGeoFence(source);
			}
			
			public final PolygonGeoFence[] newArray(final int size) {
				return new PolygonGeoFence[size];
			}
		};
	}

	public PolygonGeoFence(ArrayList<LatLng> latlonlist, String customid,
			int type) {
		super(customid,type);
		// Out-of-range extremes let the first vertex replace all four values. With no vertices
		// they stay put, so the center is (0, 0), from (100 + -100) / 2 and (190 + -190) / 2.
		this.bounds.minLatitude = 100;
		this.bounds.minLongitude = 190;
		this.bounds.maxLongitude = -190;
		this.bounds.maxLatitude = -100;

		for (LatLng latlng : latlonlist) {		
			this.points.add(latlng);
			this.sortedPoints.add(latlng);			
			if (latlng.latitude > this.bounds.maxLatitude) {
				this.bounds.maxLatitude = latlng.latitude;
			}
			if (latlng.latitude < this.bounds.minLatitude) {
				this.bounds.minLatitude = latlng.latitude;
			}
			if (latlng.longitude > this.bounds.maxLongitude) {
				this.bounds.maxLongitude = latlng.longitude;
			}
			if (latlng.longitude < this.bounds.minLongitude) {
				this.bounds.minLongitude = latlng.longitude;
			}
		}
		this.center = new LatLng(
				(this.bounds.maxLatitude + this.bounds.minLatitude) / 2.0D,
				(this.bounds.minLongitude + this.bounds.maxLongitude) / 2.0D);
		
		// Orders by longitude, then by latitude where deng reports the longitudes equal. The same
		// vertex set, given in any order or from any start, therefore sorts alike for IsEqual.
		Collections.sort(this.sortedPoints,
				new Comparator<LatLng>() {
					public int compare(LatLng p1, LatLng p2) {
						if (deng(p1.longitude, p2.longitude)) {
							if(p1.latitude<p2.latitude){
								return -1;
							}else{
								return 1;
							}
						}else if (p1.longitude < p2.longitude) {
							return -1;
						}else {
							return 1;
						} 
					}
				});
		
		for(int i=0;i<this.sortedPoints.size();i++){
			FenceLogger.log(customid+":sortlist:("+this.sortedPoints.get(i).latitude+","+this.sortedPoints.get(i).longitude);
		}		
	}
	
	private PolygonGeoFence(Parcel source) {
		this.customID = source.readString();
		this.center = (LatLng) source.readParcelable(LatLng.class.getClassLoader());
		this.type_id = source.readInt();
		this.status = source.readInt();
		this.enter_time = source.readLong();
		this.isabled = source.readInt();
		
		Bundle bundledepc=new Bundle();
		bundledepc=source.readBundle(LatLng.class.getClassLoader());
		// Both lists are read together by index, so they must have equal lengths, as writeToParcel
		// writes them.
		ArrayList<LatLng> latlongpointlist=bundledepc.getParcelableArrayList("latlonlist");
		ArrayList<LatLng> sortlist=bundledepc.getParcelableArrayList("sortlist");
		for(int i=0;i<latlongpointlist.size();i++){
			this.points.add(latlongpointlist.get(i));
			this.sortedPoints.add(sortlist.get(i));
		}
		
		// Bounds come after the bundle here, matching this class's writeToParcel.
		this.bounds = (Geo_Fence.BoundingBox) source.readParcelable(Geo_Fence.BoundingBox.class.getClassLoader());

	}
	
	/**
	 * Equal when types match and the sorted vertex lists agree pairwise under deng in both
	 * coordinates; a different vertex count fails at once. The cast assumes any fence of this type
	 * is a PolygonGeoFence.
	 */
	final boolean IsEqual(Geo_Fence obj) {
		if (obj.GetFenceType() == this.GetFenceType()) {
			PolygonGeoFence fence = (PolygonGeoFence) obj;
			ArrayList<LatLng> sortedotherpoints = fence.sortedPoints;
			if (sortedotherpoints.size() == this.sortedPoints.size()) {
				for (int i = 0; i < sortedotherpoints.size(); i++) {
					
					boolean isenquallatitude = PolygonGeoFence.deng(
							sortedotherpoints.get(i).latitude,
							this.sortedPoints.get(i).latitude);
					boolean isenquallongitude = PolygonGeoFence.deng(
							sortedotherpoints.get(i).longitude,
							this.sortedPoints.get(i).longitude);
					if (!(isenquallatitude && isenquallongitude)) {
						return false;
					}					
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断点是否在多边形内，0为在内，1为在外
	 */
	final int WithinFence(QHLocation cur_pt) {
		LatLng curlatlng=new LatLng(cur_pt.getLatitude(), cur_pt.getLongitude());
		//判断点在外包矩形的最大经纬度和最小经纬度的外面
		if(curlatlng.latitude>this.bounds.maxLatitude||curlatlng.latitude<this.bounds.minLatitude){
			return 1;
		}
		if(curlatlng.longitude>this.bounds.maxLongitude||curlatlng.longitude<this.bounds.minLongitude){
			return 1;
		}
		
		
		
		int length = this.points.size();

		// Fewer than three vertices enclose no area, so the point counts as outside.
		if (length < 3) {
			return 1;
		}		
		int x_intersection_lefts=0;
		int x_intersection_rights=0;
				
		for(int j=0;j<length;j++){				
			LatLng curpointlet=this.points.get(j);
			// The edge runs from the previous vertex to this one, wrapping to the last vertex for
			// j = 0.
			LatLng nextpointlet=this.points.get(j==0?this.points.size()-1:j-1);			
			
			// Strict bounds skip horizontal edges and edges that touch the point's latitude only
			// at an end.
			if (Math.min(curpointlet.latitude, nextpointlet.latitude) < curlatlng.latitude
					&& curlatlng.latitude < Math.max(curpointlet.latitude, nextpointlet.latitude)) {//只有边跨过该横线的时候同时必定在边的最小极值之上，最大极值之下			            	
				LatLng intersection_point = GetPointIntersection(curpointlet,nextpointlet,curlatlng);
				// A crossing at the point's own longitude puts it on an edge, which counts as
				// inside.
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
		FenceLogger.log(this.customID+"   坐标点左侧闯过多边形的个数为:"+x_intersection_lefts+"  坐标点右侧闯过多边形的个数为:"+x_intersection_rights);
		// Inside only if both sides have an odd count: one crossing to the left and one to the
		// right gives 1 and 1.
		if (x_intersection_lefts % 2 == 1&&x_intersection_rights %2== 1) {
			FenceLogger.log(this.customID+"   坐标点在围栏范围内");
			return 0;
		} else {
			FenceLogger.log(this.customID+"   坐标点在围栏范围外");
			return 1;
		}
	}
	
	
	final double GetMinDistance(QHLocation cur_pt) {		
		LatLng curlatlng=new LatLng(cur_pt.getLatitude(), cur_pt.getLongitude());
		// Unlike the district fence, no status check comes first.
		return getRectMinlength(curlatlng,this.bounds);			
	}


	public final int describeContents() {
		return 0;
	}
	
	public final void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(customID);
		dest.writeParcelable(this.center,flags);
		dest.writeInt(this.GetFenceType());
		dest.writeInt(this.status);
		dest.writeLong(this.enter_time);
		dest.writeInt(this.isabled);
		
		Bundle bundledepc=new Bundle();
		// The sorted order is saved too, so the reader does not sort again.
		bundledepc.putParcelableArrayList("latlonlist", this.points);
		bundledepc.putParcelableArrayList("sortlist", this.sortedPoints);
		dest.writeBundle(bundledepc);
		
		dest.writeParcelable(this.bounds, flags);
		
	}
	/**
	 * 获取该多边形的点
	 * @return
	 */
	public final ArrayList<LatLng>  GetLatlngList() {
		// Shallow copy: a new list holding the fence's own LatLng objects.
		return (ArrayList<LatLng>) this.points.clone();
	}

}

/*
 * Represents a polygonal geofence from an ordered vertex list plus a bounding box built once in
 * the constructor. WithinFence rejects points outside the box, then counts edge crossings of the
 * point's latitude line on each side. GetMinDistance estimates the distance from the two nearest
 * vertices using triangle side lengths. Fences compare vertex by vertex and travel through a
 * Parcel with the vertices in a Bundle.
 */
package com.norbelix.mobile.lbs.fence;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;

/**
 * 针对多边形围栏的处理类
 */
public class Polygon_Fence extends Geo_Fence implements Parcelable{

	/**
	 * Order defines the edges: each vertex joins the next, and the last joins the first.
	 */
	private final ArrayList<LatLng> vertices = new ArrayList<LatLng>();
	/**
	 * top holds the largest latitude and bottom the smallest; left and right hold the smallest and
	 * largest longitude, all as floats.
	 */
	private RectF bounds =new RectF();
	
	/**
	 * 多边形围栏
	 * @param vertices 节点组
	 */
	public Polygon_Fence(ArrayList<LatLng> vertices,String customID,int type_id) {
		super(customID,type_id);
		// Start values lie outside any valid latitude or longitude, so the first vertex replaces
		// all four; with no vertices they stay, and every point then tests outside.
		this.bounds.top=-100;
		this.bounds.bottom=100;
		this.bounds.left=190;
		this.bounds.right=(float) -190.0;
		for(LatLng item: vertices){			
			this.vertices.add(item);
			if((float)item.latitude>this.bounds.top){
				this.bounds.top=(float)item.latitude;
			}
			if((float)item.latitude<this.bounds.bottom){
				this.bounds.bottom=(float)item.latitude;
			}
			if((float)item.longitude>this.bounds.right){
				this.bounds.right=(float)item.longitude;
			}
			if((float)item.longitude<this.bounds.left){
				this.bounds.left=(float)item.longitude;
			}
		}

	}

	@Override
	int WithinFence(QHLocation loc) {
		LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());
		int result =-1;
		//判断点是否在多边形外围矩形边界内
		if((float)point.latitude>this.bounds.top||(float)point.latitude<this.bounds.bottom
				||(float)point.longitude>this.bounds.right||(float)point.longitude<this.bounds.left){
			result=1;
			return result;
		}
		
        final int count = vertices.size();
        // Fewer than three vertices cannot enclose an area, so the point counts as outside.
        if (count < 3) {
            result=1;
            return result ;
        }
        //统计水平射线在点左右两侧与多边形边的交点个数
        int left=0;
        int right=0;
		// j trails i by one, starting at the last vertex, so the pair walks every edge including
		// the closing one.
		int j = count - 1;
        for (int i = 0; i < count; i++) {
            final LatLng lj = vertices.get(i);
            // The strict bounds below skip horizontal edges and edges that reach the point's
            // latitude only at an endpoint.
            final LatLng ll = vertices.get(j);
            // 点的纬度位于这条边两端点纬度之间
            if (Math.min(lj.latitude, ll.latitude)< point.latitude  && point.latitude < Math.max(lj.latitude, ll.latitude)){
            	 //求出点的X坐标线段的交点;
            	LatLng intersection = GetPointIntersection(lj,ll,point);
		        //判断点是否在多边形的边界上;
		        if(deng(intersection.longitude,point.longitude)){
		        	// A crossing at the point's own longitude puts it on the boundary, which
		        	// counts as inside.
		        	result=0;
		        	return result;
		        }
		        //判断多边形的左右情况
		        if(intersection.longitude < point.longitude){
		        	left++;
		        }else{
		        	right++;
		        }
	        	
            }
            
            j=i;
        }
        UtilLog.d(customID+"   坐标点左侧闯过多边形的个数为:"+left+"  坐标点左侧闯过多边形的个数为:"+right);
        //左右两侧交点个数均为奇数时，点在多边形内
        if(left%2==1&&right%2==1){
        	 
			// Example: a square with corners at latitudes 0 and 2 and longitudes 0 and 2, point at
			// (1, 1): the edges at longitudes 0 and 2 give left = 1 and right = 1, so inside.
			result=0;
			UtilLog.d(customID+"   坐标点在围栏范围内");
			return result ;
		}else{
			UtilLog.d(customID+"   坐标点在围栏范围外");
			result=1;
			return result ;
		}
	}
	@Override
	double GetMinDistance(QHLocation loc) {
		LatLng mylocation = new LatLng(loc.getLatitude(), loc.getLongitude());
		// With no vertices both indices stay -1, and the method returns -1.
		double distanct_result=-1;
		int index_i=-1;
        int index_j=-1;
        //找到距离该点最近的两个顶点;
        double min_distance=-1;
        double sec_mindistance=-1;
        for (int i = 0; i < vertices.size(); i++) {
			double he_length=getlength(vertices.get(i), mylocation);
			// A new nearest vertex demotes the old nearest to second place; once a second exists,
			// a distance equal to the nearest does not replace it.
			if(index_i == -1||he_length<min_distance){
				sec_mindistance=min_distance;
				min_distance=he_length;
				index_j=index_i;
				index_i=i;
				
			}else if(index_j == -1||(he_length>min_distance&&he_length<sec_mindistance)){
				sec_mindistance=he_length;
				index_j=i;
			}
			
		}
        // Only a vertex pair with adjacent indices, or the first and last vertex, forms an edge;
        // any other pair falls back to the vertex distance.
        if(Math.abs(index_i-index_j)!=1&&Math.abs(index_i-index_j)!=vertices.size()-1){
        	distanct_result=min_distance;
        	UtilLog.d(customID+"    00最短距离为与多边形顶点的距离,长度 为："+distanct_result);
        }else{
        	LatLng piont_1=vertices.get(index_i);
    		LatLng piont_2=vertices.get(index_j);
    		//求出三角形的三条边长
    		double length_1,length_2,length_3;
    		length_1 = getlength(mylocation, piont_1);
    		length_2 = getlength(mylocation, piont_2);
    		length_3 = getlength(piont_1, piont_2);    
    		double a,b,c;
    		//判断两边夹角为锐角还是钝角或直角;
            a = length_2*length_2+length_3*length_3-length_1*length_1;//∠A是否为钝角
            b = length_1*length_1+length_3*length_3-length_2*length_2; //∠B是否为钝角
            c = length_1*length_1+length_2*length_2-length_3*length_3; //∠C是否为钝角 
            // a < 0 means the angle at piont_2 is obtuse and b < 0 the angle at piont_1; either
            // way the perpendicular foot lies off the edge, so the nearest vertex distance is
            // used.
            if(a<0||b<0){
            	distanct_result=min_distance;
            	UtilLog.d(customID+"    最短距离为与多边形顶点的距离,长度 为："+distanct_result);
            }else{
            	//最短距离：利用海伦公式求出三角形的面积
            	double p = (length_1+length_2+length_3)/2;//周长的一半
                double s = Math.sqrt(p*(p-length_1)*(p-length_2)*(p-length_3)); 
               //三角形面积为s
                distanct_result=2*s/length_3;//最短距离为高AD的长度;
                 UtilLog.d(customID+"    最短距离为到线段的距离,长度 为："+distanct_result);
            }
        }
        return distanct_result;
		
	}
	@Override
	boolean IsEqual(Geo_Fence fence) {
		boolean result=false;
		// Equality needs the same type, the same vertex count and matching coordinates at each
		// index, so the same polygon listed from another start vertex is not equal.
		if(fence.GetFenceType()==GetFenceType()){
			Polygon_Fence polygon_fence=(Polygon_Fence) fence;
			ArrayList<LatLng> latlnfences=polygon_fence.GetLatlngList();
			if(latlnfences.size()==vertices.size()){
         			for(int i=0;i<latlnfences.size();i++){
         				LatLng latlon_1=latlnfences.get(i);
             			LatLng latlon_2=vertices.get(i);
             			if(!deng(latlon_1.latitude,latlon_2.latitude))return result;
             			if(!deng(latlon_1.longitude,latlon_2.longitude))return result;
             		}
             		result=true;
			}
			
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<LatLng> GetLatlngList(){
		// ArrayList.clone makes a shallow copy: callers can change the list without touching
		// vertices, but the LatLng objects are shared.
		ArrayList<LatLng> copylist = (ArrayList<LatLng>) vertices.clone();
		return copylist;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match the private Parcel constructor; the vertices travel in a Bundle
		// under the key latlonlist, and bounds are written as computed rather than rebuilt on
		// read.
		dest.writeString(customID);
		dest.writeParcelable(center, flags);
		dest.writeInt(GetFenceType());
		dest.writeInt(this.status);
		dest.writeLong(this.enter_time);
		dest.writeInt(this.isabled);
		Bundle bl = new Bundle();
		bl.putParcelableArrayList("latlonlist", vertices);
		dest.writeBundle(bl);
		dest.writeParcelable(this.bounds, flags);
	}
	public static final Parcelable.Creator<Polygon_Fence> CREATOR = new Parcelable.Creator() {
		public Polygon_Fence createFromParcel(Parcel in) {
			return new Polygon_Fence(in);
		}
	
		public Polygon_Fence[] newArray(int size) {
		return new Polygon_Fence[size];
		}
	};

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Polygon_Fence(Parcel in) {
		customID = in.readString();
		center = in.readParcelable(LatLng.class.getClassLoader());
		type_id = in.readInt();
		status=in.readInt();
		enter_time=in.readLong();
		isabled=in.readInt();
		Bundle bl= new Bundle();
		bl = in.readBundle(LatLng.class.getClassLoader());
		ArrayList latlonlist = (ArrayList) bl.get("latlonlist");
		for(int i=0;i<latlonlist.size();i++){
			((ArrayList) vertices).add(latlonlist.get(i));
		}
		this.bounds=in.readParcelable(RectF.class.getClassLoader());
	}


}

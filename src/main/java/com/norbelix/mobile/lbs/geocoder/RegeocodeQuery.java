package com.norbelix.mobile.lbs.geocoder;

/**
 * 逆地理编码请求参数：坐标、返回的周边 POI 数、坐标类型、是否全球与语言。
 */
public class RegeocodeQuery {
	public double longitude;
	public double latitude;
	public int poiNumber;
	public String coordType;
	public boolean global;
	public String language;
}

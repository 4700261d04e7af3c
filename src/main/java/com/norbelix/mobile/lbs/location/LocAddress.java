/*
 * Holds one reverse-geocoded address as a set of string fields and moves it to and from JSON.
 * parseJosn reads each field from a snake_case key of the same meaning, e.g. street_number into
 * streetNumber. toJson writes the same keys back, so the fields survive a round trip through both.
 * The class is Serializable and has no logic besides these conversions and toString.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocAddress implements Serializable {

	/**
	 * Kept fixed so that instances serialized before a compatible field change can still be read;
	 * changing it makes previously stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8834962483656049175L;



	private String country;//国家

	private String countryCode;//国家代码

	private String province;//省

	private String city;//市

	private String district;//区县

	private String adcode;//行政区划代码

	private String township;//乡镇/街道

	private String village;//村

	private String street;//街道

	private String streetNumber;//门牌号

	private String area; //地段

	private String aoi;//兴趣面

	private String aoiCategory;//兴趣面分类

	private String building;//楼号

	private String addrDesc;//地址描述

	private String shortAddr;//短地址

	private String cip;







	/**
	 * Uses optString, which yields an empty string rather than null for a missing key and the
	 * string form of a non-string value, so every field of the result is non-null. Keys not listed
	 * here are ignored, and a null json throws NullPointerException at the first read.
	 */
	public static LocAddress parseJosn(JSONObject json)
	{

		LocAddress info = new LocAddress();

		info.setCountry(json.optString("country"));

		info.setCountry_code(json.optString("country_code"));

		info.setProvince(json.optString("province"));

		info.setCity(json.optString("city"));

		info.setDistrict(json.optString("district"));

		info.setTownship(json.optString("township"));

		info.setVillage(json.optString("village"));

		info.setStreet(json.optString("street"));

		info.setStreetNumber(json.optString("street_number"));

		info.setArea(json.optString("area"));

		info.setAoi(json.optString("aoi"));

		info.setAoiCategory(json.optString("aoi_category"));

		info.setBuilding(json.optString("building"));

		info.setAddrDesc(json.optString("addr_desc"));

		info.setAdcode(json.optString("adcode"));

		info.setShortAddr(json.optString("short_addr"));

		info.setCip(json.optString("cip"));

		return info;

	}



	public String getAdcode() {

		return adcode;

	}



	public String getAddrDesc() {

		return addrDesc;

	}



	public String getAoi() {

		return aoi;

	}



	public String getAoiCategory() {

		return aoiCategory;

	}



	public String getArea() {

		return area;

	}



	public String getBuilding() {

		return building;

	}



	public String getCip() {

		return cip;

	}



	public String getCity() {

		return city;

	}



	public String getCountry() {

		return country;

	}

	/**
	 * This accessor and its setter are named after the JSON key country_code rather than the
	 * field; parseJosn and toJson use them for that key.
	 */
	public String getCountry_code() 
	{
		return countryCode;
	}



	public String getDistrict() {

		return district;

	}



	public String getProvince() {

		return province;

	}



	public String getShortAddr() {

		return shortAddr;

	}



	public String getStreet() {

		return street;

	}



	public String getStreetNumber() {

		return streetNumber;

	}



	public String getTownship() {

		return township;

	}



	public String getVillage() {

		return village;

	}



	public void setAdcode(String adcode) {

		this.adcode = adcode;

	}



	public void setAddrDesc(String addrDesc) {

		this.addrDesc = addrDesc;

	}



	public void setAoi(String aoi) {

		this.aoi = aoi;

	}



	public void setAoiCategory(String aoiCategory) {

		this.aoiCategory = aoiCategory;

	}



	public void setArea(String area) {

		this.area = area;

	}



	public void setBuilding(String building) {

		this.building = building;

	}



	public void setCip(String cip) {

		this.cip = cip;

	}



	public void setCity(String city) {

		this.city = city;

	}



	public void setCountry(String country) {

		this.country = country;

	}

	public void setCountry_code(String name)
	{
		this.countryCode = name;

	}



	public void setDistrict(String district) {

		this.district = district;

	}



	public void setProvince(String province) {

		this.province = province;

	}



	public void setShortAddr(String shortAddr) {

		this.shortAddr = shortAddr;

	}



	public void setStreet(String street) {

		this.street = street;

	}



	public void setStreetNumber(String streetNumber) {

		this.streetNumber = streetNumber;

	}



	public void setTownship(String township) {

		this.township = township;

	}



	public void setVillage(String village) {

		this.village = village;

	}



	/**
	 * Writes every field under the key parseJosn reads it from. A null field is left out, because
	 * org.json's put removes the key for a null value, so an object built with the no-arg
	 * constructor yields an empty object. A JSONException is only printed, and the partly filled
	 * object is returned.
	 */
	public JSONObject toJson()

	{

		JSONObject json = new JSONObject();

		try {
			json.put("country", getCountry());
			json.put("country_code", getCountry_code());
			json.put("province", getProvince());
			json.put("city", getCity());
			json.put("district", getDistrict());
			json.put("township", getTownship());
			json.put("village", getVillage());
			json.put("street", getStreet());
			json.put("street_number", getStreetNumber());
			json.put("area", getArea());
			json.put("aoi", getAoi());
			json.put("aoi_category", getAoiCategory());
			json.put("building", getBuilding());
			json.put("addr_desc", getAddrDesc());
			json.put("adcode", getAdcode());
			json.put("short_addr", getShortAddr());
			json.put("cip", getCip());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}



	/**
	 * Lists every field except cip, with countryCode last.
	 */
	@Override

	public String toString() {

		return "LocAddress [country=" + country + ", province=" + province

				+ ", city=" + city + ", district=" + district + ", township="

				+ township + ", village=" + village + ", street=" + street

				+ ", street_number=" + streetNumber + ", area=" + area + ", aoi="

				+ aoi + ", aoi_category=" + aoiCategory + ", building="

				+ building + ", addr_desc=" + addrDesc + ", adcode=" + adcode

				+ ", short_addr=" + shortAddr +",country_code"+countryCode+ "]";

	}
}

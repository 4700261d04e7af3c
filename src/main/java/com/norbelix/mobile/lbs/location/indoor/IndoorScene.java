/*
 * Describes an indoor scene position (city, district, region code, area, address, floor, name,
 * scene and area tags and types, longitude and latitude) read from and written to org.json.
 * fromJson maps key names onto fields: region to district, regionId to adcode, floorName to floor,
 * poiCategory to sceneTag and areaCategory to areaTag. toJson writes back under the same names, so
 * the two round-trip. Unlike the indoor info classes it sets no shared error code; both methods
 * report failure only by returning null.
 */
package com.norbelix.mobile.lbs.location.indoor;

import java.io.Serializable;

import org.json.JSONObject;

 /*
  * 室内场景
  * @hide
  */
 public class IndoorScene implements Serializable{

	 private static final long serialVersionUID = -8086417351433507011L;
	 private String city;
	 private String district;
	 private int adcode;
	 private String area;
	 private String address;
	 private String floor;
	 private String name;
	 private String sceneTag;
	 private String areaTag;
	 private int sceneType;
	 private int areaType;

	 private double longitude;
	 private double latitude;

	 public static IndoorScene fromJson(JSONObject json) {
		 IndoorScene builid = null;
		 try {
			 IndoorScene building = new IndoorScene();
			 // The longitude key decides whether any scene is returned: without it fromJson gives
			 // null even if every other key is present. With it, missing string keys become empty
			 // strings, missing ints become 0 and a missing latitude becomes NaN, since optDouble
			 // returns NaN for an absent or non-numeric key. A null json throws inside the try and
			 // also gives null.
			 if (json.has("longitude")) {
				 building.setCity(json.optString("city"));
				 building.setDistrict(json.optString("region"));
				 building.setAdcode(json.optInt("regionId"));
				 building.setArea(json.optString("area"));
				 building.setAddress(json.optString("address"));
				 building.setFloor(json.optString("floorName"));
				 building.setName(json.optString("name"));
				 building.setSceneTag(json.optString("poiCategory"));
				 building.setAreaTag(json.optString("areaCategory"));
				 building.setSceneType(json.optInt("scene_type"));
				 building.setAreaType(json.optInt("area_type"));
				 building.setLongitude(json.optDouble("longitude"));
				 building.setLatitude(json.optDouble("latitude"));
				 builid = building;
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return builid;
	 }

	 public int getAdcode() {
		 return this.adcode;
	 }

	 public String getAddress() {
		 return this.address;
	 }

	 public String getArea() {
		 return this.area;
	 }

	 public String getAreaTag() {
		 return this.areaTag;
	 }

	 public int getAreaType() {
		 return this.areaType;
	 }

	 public String getCity() {
		 return this.city;
	 }

	 public String getDistrict() {
		 return this.district;
	 }

	 public String getFloor() {
		 return this.floor;
	 }

	 public double getLatitude() {
		 return this.latitude;
	 }

	 public double getLongitude() {
		 return this.longitude;
	 }

	 public String getName() {
		 return this.name;
	 }

	 public String getSceneTag() {
		 return this.sceneTag;
	 }

	 public int getSceneType() {
		 return this.sceneType;
	 }

	 public void setAdcode(int adcode) {
		 this.adcode = adcode;
	 }

	 public void setAddress(String addr) {
		 this.address = addr;
	 }

	 public void setArea(String area) {
		 this.area = area;
	 }

	 public void setAreaTag(String areaTag) {
		 this.areaTag = areaTag;
	 }

	 public void setAreaType(int areaType) {
		 this.areaType = areaType;
	 }

	 public void setCity(String city) {
		 this.city = city;
	 }

	 public void setDistrict(String district) {
		 this.district = district;
	 }

	 public void setFloor(String floor) {
		 this.floor = floor;
	 }

	 public void setLatitude(double latitude) {
		 this.latitude = latitude;
	 }

	 public void setLongitude(double longitude) {
		 this.longitude = longitude;
	 }

	 public void setName(String name) {
		 this.name = name;
	 }

	 public void setSceneTag(String sceneTag) {
		 this.sceneTag = sceneTag;
	 }

	 public void setSceneType(int sceneType) {
		 this.sceneType = sceneType;
	 }
	 
	 /**
	  * Any failure discards the whole object and returns null, not a partial one. For example, a
	  * scene parsed from {"longitude":116.4} has latitude NaN, and put with a NaN or infinite
	  * double throws JSONException, so toJson returns null. Null string fields are simply omitted,
	  * since put with a null value removes the key.
	  */
	 public JSONObject toJson(){
		 JSONObject json = new JSONObject();
		 try {
			 json.put("city", getCity());
			 json.put("region", getDistrict());
			 json.put("regionId", getAdcode());
			 json.put("area", getArea());
			 json.put("address", getAddress());
			 json.put("floorName", getFloor());
			 json.put("name", getName());
			 json.put("poiCategory", getSceneTag());
			 json.put("areaCategory", getAreaTag());
			 json.put("scene_type", getSceneType());
			 json.put("area_type", getAreaType());
			 json.put("longitude", getLongitude());
			 json.put("latitude", getLatitude());
		 } catch (Exception e) {
			 e.printStackTrace();
			 json = null;
		 }
		 return json;
	 }
	 
	 @Override
	 public String toString(){
		 return "IndoorScene [city="+this.city+", district="+this.district+", adcode="+this.adcode+", area="+this.area+", addr="+this.address+", floor="+this.floor+", name="+this.name+", sceneTag="+this.sceneTag+", areaTag="+this.areaTag+", sceneType="+this.sceneType+", areaType="+this.areaType+", longitude="+this.longitude+", latitude="+this.latitude+"]";
	 }
 }

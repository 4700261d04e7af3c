/*
 * Holds an indoor point-of-interest result (building name, POI id and name, an is-inside flag kept
 * as text, and floor) and maps it to and from org.json with the keys build_name, poi_id, poi_name,
 * is_inside and floor. parseJosn and toJson use the same key set, so a toJson result parses back
 * to equal values. It follows IndoorLocInfo, including the shared error code set on failure.
 */
package com.norbelix.mobile.lbs.location.indoor;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.cell.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

 /*
  * 默认情况下返回室内Poi信息
  * @hide
  */
 public class IndoorPoiInfo implements Serializable{

	 private static final long serialVersionUID = 8834962483656049175L;
	 private String floor;
	 private String poiName;
	 private String buildName;
	 private String isInside;
	 private String poiId;
	 
	 /**
	  * Missing keys become empty strings through optString. A null json throws inside the try,
	  * which sets QHLocation.errorIndoor to 1002, logs it if debug is on and returns null.
	  */
	 public static IndoorPoiInfo parseJosn(JSONObject json) {
		 IndoorPoiInfo loc = null;
		 try {
			 loc = new IndoorPoiInfo();
			 loc.setBuildName(json.optString("build_name"));
			 loc.setPoiId(json.optString("poi_id"));
			 loc.setPoiName(json.optString("poi_name"));
			 loc.setIsInside(json.optString("is_inside"));
			 loc.setFloor(json.optString("floor"));
		 } catch (Exception e) {
			 e.printStackTrace();
			 QHLocation.errorIndoor = 1002;
			 if(Logger.isDebugEnabled()){
				 Logger.debug("location errorIndoor = "+QHLocation.errorIndoor);
			 }
			 loc = null;
		 }
		 return loc;
	 }

	 public String getBuildName() {
		 return this.buildName;
	 }

	 public String getFloor() {
		 return this.floor;
	 }

	 public String getIsInside() {
		 return this.isInside;
	 }

	 public String getPoiId() {
		 return this.poiId;
	 }

	 public String getPoiName() {
		 return this.poiName;
	 }

	 public void setBuildName(String buildName) {
		 this.buildName = buildName;
	 }

	 public void setFloor(String floor) {
		 this.floor = floor;
	 }

	 public void setIsInside(String isInside) {
		 this.isInside = isInside;
	 }

	 public void setPoiId(String poiId) {
		 this.poiId = poiId;
	 }

	 public void setPoiName(String poiName) {
		 this.poiName = poiName;
	 }
	 
	 /**
	  * Errors from put are printed and the object built so far is returned; null fields are left
	  * out because put with a null value removes the key.
	  */
	 public JSONObject toJson(){
		 JSONObject json = new JSONObject();
		 try {
			 json.put("build_name", getBuildName());
			 json.put("poi_id", getPoiId());
			 json.put("poi_name", getPoiName());
			 json.put("is_inside", getIsInside());
			 json.put("floor", getFloor());
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 return json;
	 }
	 
	 @Override
	 public String toString(){
		 return "IndoorPoiInfo [build_name="+this.buildName+", poi_id="+this.poiId+", poi_name="+this.poiName+", is_inside="+this.isInside+", floor="+this.floor+"]";
	 }
 }

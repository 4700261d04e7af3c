/*
 * Holds one indoor position result as eight string fields (building id and name, floor, x, y,
 * CSYS, latitude, longitude) and converts it to and from org.json objects. parseJosn reads the
 * keys buildid, build_name, floor, x, y, CSYS, latitude and longitude, and toJson writes the same
 * keys, so toJson output fed back to parseJosn gives equal field values. Coordinates stay as text,
 * with no parsing or range check. Instances are Serializable, so the serialVersionUID must stay
 * fixed for stored copies to load.
 */
package com.norbelix.mobile.lbs.location.indoor;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.cell.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

 /*
  * 室内定位信息
  * @hide
  */
 public class IndoorLocInfo implements Serializable{

	 private static final long serialVersionUID = 8834962483656049176L;
	 private String buildId;
	 private String buildName;
	 private String floor;
	 private String x;
	 private String y;
	 private String CSYS;
	 private String latitude;
	 private String longitude;
	 
	 /**
	  * Each field is read with optString, so a missing key gives an empty string rather than null
	  * or an exception. The catch path runs when, for example, json itself is null: the first
	  * optString call throws NullPointerException, the shared QHLocation.errorIndoor is set to
	  * 1002 and logged when debug logging is on, and null is returned.
	  */
	 public static IndoorLocInfo parseJosn(JSONObject json) {
		 IndoorLocInfo loc = null;
		 try {
			 loc = new IndoorLocInfo();
			 loc.setBuildId(json.optString("buildid"));
			 loc.setBuildName(json.optString("build_name"));
			 loc.setFloor(json.optString("floor"));
			 loc.setX(json.optString("x"));
			 loc.setY(json.optString("y"));
			 loc.setCSYS(json.optString("CSYS"));
			 loc.setLatitude(json.optString("latitude"));
			 loc.setLongitude(json.optString("longitude"));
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

	 public String getBuildId() {
		 return this.buildId;
	 }

	 public String getBuildName() {
		 return this.buildName;
	 }

	 public String getCSYS() {
		 return this.CSYS;
	 }

	 public String getFloor() {
		 return this.floor;
	 }

	 public String getLatitude() {
		 return this.latitude;
	 }

	 public String getLongitude() {
		 return this.longitude;
	 }

	 public String getX() {
		 return this.x;
	 }

	 public String getY() {
		 return this.y;
	 }

	 public void setBuildId(String buildId) {
		 this.buildId = buildId;
	 }

	 public void setBuildName(String buildName) {
		 this.buildName = buildName;
	 }

	 public void setCSYS(String CSYS) {
		 this.CSYS = CSYS;
	 }

	 public void setFloor(String floor) {
		 this.floor = floor;
	 }

	 public void setLatitude(String latitude) {
		 this.latitude = latitude;
	 }

	 public void setLongitude(String longitude) {
		 this.longitude = longitude;
	 }

	 public void setX(String x) {
		 this.x = x;
	 }

	 public void setY(String y) {
		 this.y = y;
	 }
	 
	 /**
	  * A JSONException from put is printed and the partly filled object is still returned. Fields
	  * that are still null, as on an instance built with the no-arg constructor and no setters,
	  * are left out, since JSONObject.put with a null value removes the key.
	  */
	 public JSONObject toJson(){
		 JSONObject json = new JSONObject();
		 try {
			 json.put("buildid", getBuildId());
			 json.put("build_name", getBuildName());
			 json.put("floor", getFloor());
			 json.put("x", getX());
			 json.put("y", getY());
			 json.put("CSYS", getCSYS());
			 json.put("latitude", getLatitude());
			 json.put("longitude", getLongitude());
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 return json;
	 }
	 
	 @Override
	 public String toString(){
		 return "IndoorLocInfo [buildid="+this.buildId+", build_name="+this.buildName+", floor="+this.floor+", x="+this.x+", y="+this.y+", CSYS="+this.CSYS+", latitude="+this.latitude+", longitude="+this.longitude+"]";
	 }
 }

/*
 * Holds one shared set of position strings (coordinates, city name, city code, address title) in
 * an eagerly created singleton that callers reach through getInstance. Setters store values as
 * given, while getters never return null, substituting an empty string, so the JSON built by
 * getLocation_JS and getLocation_JS_withCity always contains every field. The two JSON methods
 * read the singleton and wrap its values in small holder objects that Gson serializes.
 */
package com.qihoo.haosou.aidl.location;

import android.text.TextUtils;

import com.google.gson.Gson;

public class AgreedPosition {
	private static AgreedPosition aPosition = new AgreedPosition();
	private String x;
	private String y;
	private String cityname;
	private String citycode;
	private String addresstitle;

	public String getX() {
		if(x == null){
			return "";
		}
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		if(y == null){
			return "";
		}
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}


	/**
	 * Drops exactly one trailing 市 character, so "北京市" becomes "北京"; null yields "" and other
	 * names pass through unchanged.
	 */
	public String getCityname() {
		String cityNameTmp = cityname;
		if(cityNameTmp == null){
			cityNameTmp = "";
		}else{
			if((!TextUtils.isEmpty(cityNameTmp))&&cityNameTmp.endsWith("市")){
				cityNameTmp = cityNameTmp.substring(0, cityNameTmp.length() -1 );
			}
		}
		return cityNameTmp;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}


	public String getCitycode() {
		if(citycode == null){
			return "";
		}
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getAddresstitle() {
		if(addresstitle == null){
			return "";
		}
		return addresstitle;
	}

	public void setAddresstitle(String addresstitle) {
		this.addresstitle = addresstitle;
	}
	
	private  AgreedPosition() {
	}

	
	public static AgreedPosition getInstance(){
		return aPosition;
	}
	
	/**
	 * With x "116.3" and y "39.9" this yields a JSON object with string fields x and y holding
	 * those values; unset coordinates come out as "".
	 */
	public String getLocation_JS(){
		Gson gson = new Gson();
		return gson.toJson(new Latlng(aPosition.getX(), aPosition.getY()));
	}
	
	/**
	 * Resets fields to empty strings, which the getters report the same way as null.
	 */
	public void clear() {
		x = "";
        y = "";
        cityname = "";
        citycode = "";
        addresstitle = "";
		
	}
	
	
	
	public String getLocation_JS_withCity(){
		Gson gson = new Gson();
		return gson.toJson(new LatlngCity(aPosition.getX(), aPosition.getY(),aPosition.getCityname()));
	}


	public class LatlngCity {
		public String x;
		public String y;
		public String city;
		public LatlngCity(String x,String y, String city){
			this.x = x;
			this.y = y;
			this.city = city;
		}
	}
	public class Latlng {
		public String x;
		public String y;
		public Latlng(String x,String y){
			this.x = x;
			this.y = y;
		}
	}
	

}

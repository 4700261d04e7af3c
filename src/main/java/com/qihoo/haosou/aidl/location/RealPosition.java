/*
 * Keeps a second, separate set of position strings in a singleton built on the first getInstance
 * call, with the same null-to-empty getters, trailing-市 trimming and Gson output as its
 * counterpart class. Setters store raw values, and the getters supply the empty-string fallback,
 * so serialized objects always carry every field as a string. The JSON methods read the static
 * instance instead of this, which holds the same object once getInstance has created it.
 */
package com.qihoo.haosou.aidl.location;

import android.text.TextUtils;

import com.google.gson.Gson;

public class RealPosition {
	private static RealPosition aPosition;
	private String x;
	private String y;
	private String cityname;
	private String citycode;
	private String addresstitle;

	public String getX() {
		if (x == null) {
			return "";
		}
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		if (y == null) {
			return "";
		}
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	/**
	 * Example: "上海市" returns "上海"; a name without the suffix is returned as is, and null becomes
	 * "".
	 */
	public String getCityname() {
		String cityNameTmp = cityname;
		if (cityNameTmp == null) {
			cityNameTmp = "";
		} else {
			if ((!TextUtils.isEmpty(cityNameTmp))
					&& cityNameTmp.endsWith("市")) {
				cityNameTmp = cityNameTmp.substring(0,
						cityNameTmp.length() - 1);
			}
		}
		return cityNameTmp;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCitycode() {
		if (citycode == null) {
			return "";
		}
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getAddresstitle() {
		if (addresstitle == null) {
			return "";
		}
		return addresstitle;
	}

	public void setAddresstitle(String addresstitle) {
		this.addresstitle = addresstitle;
	}

	private RealPosition() {
	}

	/**
	 * The instance is created lazily here and reused on every later call.
	 */
	public static RealPosition getInstance() {
		if (aPosition == null) {
			aPosition = new RealPosition();
		}
		return aPosition;
	}

	/**
	 * Stores empty strings rather than null; the getters return "" in both cases.
	 */
	public void clear() {
		x = "";
		y = "";
		cityname = "";
		citycode = "";
		addresstitle = "";
	}

	public String getLocation_JS() {
		Gson gson = new Gson();
		return gson.toJson(new Latlng(aPosition.getX(), aPosition.getY()));
	}
	
	/**
	 * Adds the trimmed city name as field city next to x and y, so "上海市" appears as "上海".
	 */
	public String getLocation_JS_withCity() {
		Gson gson = new Gson();
		return gson.toJson(new LatlngCity(aPosition.getX(), aPosition.getY(),
				aPosition.getCityname()));
	}

	/**
	 * Inner holder whose public fields become the JSON keys x, y and city.
	 */
	public class LatlngCity {
		public String x;
		public String y;
		public String city;

		public LatlngCity(String x, String y, String city) {
			this.x = x;
			this.y = y;
			this.city = city;
		}
	}

	public class Latlng {
		public String x;
		public String y;

		public Latlng(String x, String y) {
			this.x = x;
			this.y = y;
		}
	}

}

package com.norbelix.mobile.lbs.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * 逆地理编码/地理编码得到的地址：android.location.Address 的各项，加上行政区划、街道门牌、
 * 商圈、AOI 与地址描述。
 */
public class QHAddress implements Parcelable {

	private Locale locale;
	private String[] addressLines = new String[0];
	private String featureName;
	private String thoroughfare;
	private String subThoroughfare;
	private String countryName;
	private String countryCode;
	private String adminArea;
	private String subAdminArea;
	private String locality;
	private String subLocality;
	private double latitude;
	private double longitude;

	private String formatedAddress;
	private String formatedLocation;
	private String province;
	private String city;
	private String district;
	private String adcode;
	private String cityName;
	private String township;
	private String village;
	private String street;
	private String number;
	private String businessAreas;
	private String level;

	public QHAddress() {
		this(Locale.getDefault());
	}

	public QHAddress(Locale locale) {
		this.locale = locale;
	}

	protected QHAddress(Parcel in) {
		String language = in.readString();
		String country = in.readString();
		locale = language == null ? null : new Locale(language, country == null ? "" : country);
		addressLines = in.createStringArray();
		featureName = in.readString();
		thoroughfare = in.readString();
		subThoroughfare = in.readString();
		countryName = in.readString();
		countryCode = in.readString();
		adminArea = in.readString();
		subAdminArea = in.readString();
		locality = in.readString();
		subLocality = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		formatedAddress = in.readString();
		formatedLocation = in.readString();
		province = in.readString();
		city = in.readString();
		district = in.readString();
		adcode = in.readString();
		cityName = in.readString();
		township = in.readString();
		village = in.readString();
		street = in.readString();
		number = in.readString();
		businessAreas = in.readString();
		level = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(locale == null ? null : locale.getLanguage());
		dest.writeString(locale == null ? null : locale.getCountry());
		dest.writeStringArray(addressLines);
		dest.writeString(featureName);
		dest.writeString(thoroughfare);
		dest.writeString(subThoroughfare);
		dest.writeString(countryName);
		dest.writeString(countryCode);
		dest.writeString(adminArea);
		dest.writeString(subAdminArea);
		dest.writeString(locality);
		dest.writeString(subLocality);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(formatedAddress);
		dest.writeString(formatedLocation);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(adcode);
		dest.writeString(cityName);
		dest.writeString(township);
		dest.writeString(village);
		dest.writeString(street);
		dest.writeString(number);
		dest.writeString(businessAreas);
		dest.writeString(level);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<QHAddress> CREATOR = new Creator<QHAddress>() {
		@Override
		public QHAddress createFromParcel(Parcel in) {
			return new QHAddress(in);
		}

		@Override
		public QHAddress[] newArray(int size) {
			return new QHAddress[size];
		}
	};

	/** 设置第 index 行地址，行数不够时补足。 */
	public void setAddressLine(int index, String line) {
		if (index < 0) {
			throw new IllegalArgumentException("index = " + index + " < 0");
		}
		if (index >= addressLines.length) {
			String[] lines = new String[index + 1];
			System.arraycopy(addressLines, 0, lines, 0, addressLines.length);
			addressLines = lines;
		}
		addressLines[index] = line;
	}

	public String getFeatureName() { return featureName; }
	public void setFeatureName(String featureName) { this.featureName = featureName; }
	public String getThoroughfare() { return thoroughfare; }
	public void setThoroughfare(String thoroughfare) { this.thoroughfare = thoroughfare; }
	public String getSubThoroughfare() { return subThoroughfare; }
	public void setSubThoroughfare(String subThoroughfare) { this.subThoroughfare = subThoroughfare; }
	public String getCountryName() { return countryName; }
	public void setCountryName(String countryName) { this.countryName = countryName; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getAdminArea() { return adminArea; }
	public void setAdminArea(String adminArea) { this.adminArea = adminArea; }
	public String getSubAdminArea() { return subAdminArea; }
	public void setSubAdminArea(String subAdminArea) { this.subAdminArea = subAdminArea; }
	public String getLocality() { return locality; }
	public void setLocality(String locality) { this.locality = locality; }
	public String getSubLocality() { return subLocality; }
	public void setSubLocality(String subLocality) { this.subLocality = subLocality; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }

	public String getFormatedAddress() { return formatedAddress; }
	public void setFormatedAddress(String formatedAddress) { this.formatedAddress = formatedAddress; }
	public String getFormatedLocation() { return formatedLocation; }
	public void setFormatedLocation(String formatedLocation) { this.formatedLocation = formatedLocation; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public String getAdcode() { return adcode; }
	public void setAdcode(String adcode) { this.adcode = adcode; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public String getTownship() { return township; }
	public void setTownship(String township) { this.township = township; }
	public String getVillage() { return village; }
	public void setVillage(String village) { this.village = village; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getBusinessAreas() { return businessAreas; }
	public void setBusinessAreas(String businessAreas) { this.businessAreas = businessAreas; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }

	@Override
	public String toString() {
		return "QHAddress[" + formatedAddress + " (" + latitude + "," + longitude + ") adcode=" + adcode + "]";
	}
}

/*
 * Converts one point between the WGS84, GCJ02 and BD09LL coordinate systems. Callers set the point
 * with coord, the source system with from and the target with setCoordType, then call convert,
 * which chains the private transforms. BD09LL is always reached or left through GCJ02, and WGS84
 * and GCJ02 are linked by a polynomial offset. Both types default to GCJ02, so an unchanged
 * converter returns the input point itself.
 */
package com.norbelix.mobile.lbs.location;

public class CoordConverter  {
	private LatLng sourcePoint;
	private CoordType fromType = CoordType.GCJ02;
	private CoordType toType = CoordType.GCJ02;
	private static final double pi = 3.14159265358;
	/**
	 * a and ee enter the offset formula as an ellipsoid radius in metres and its squared
	 * eccentricity, turning the polynomial's metre offsets into degrees.
	 */
	private static final double a = 6378245.0;
	private static final double ee = 0.00669342162296594323;
	public enum CoordType {
		WGS84,
		GCJ02,
		BD09LL,
	}

	public static class LatLng extends com.norbelix.mobile.lbs.model.LatLng {
		public LatLng(){
			super(0, 0);
		}
		public LatLng(double latitude, double longitude) {
			super(latitude, longitude);
		}
	}
	/**
	 * Returns the input unchanged when it lies outside the box of longitude 72.004 to 137.8347 and
	 * latitude 0.8293 to 55.8271. Inside the box it adds an offset computed from x and y, measured
	 * from longitude 105 and latitude 35; for example 39.9, 116.4 gives x = 11.4 and y = 4.9.
	 * Always returns a new object.
	 */
	private LatLng wgs84ToGcj02(double lat, double lon) {
		LatLng point = new LatLng();
		boolean use = false;
		if (lon < 72.004 || lon > 137.8347) {
			use = true;
		} else if (lat < 0.8293 || lat > 55.8271) {
			use = true;
		} 
		if (use) {
			point.latitude = lat;
			point.longitude = lon;
			return point;
		} else {
			double x = lon - 105.0;
			double y = lat - 35.0;

			double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
			dLat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) *2.0 / 3.0;
			dLat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
			dLat += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;

			double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
			dLng += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
			dLng += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
			dLng += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;


			double radLat = lat / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// Latitude is divided by the meridian radius a(1-ee)/(1-ee·sin²φ)^1.5, longitude by
			// the parallel radius a·cosφ/√(1-ee·sin²φ), each scaled from radians to degrees.
			dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
			dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
			point.latitude = lat + dLat;
			point.longitude = lon + dLng;
			return point;
		}
	}
	/**
	 * Removes the BD09LL shift: subtracts 0.0065 from longitude and 0.006 from latitude, then
	 * undoes a small radial and angular perturbation in polar form around the origin.
	 */
	private LatLng bd09ToGcj02(LatLng bdLatLon) {
		double latitude = bdLatLon.latitude;
		double longitude = bdLatLon.longitude;
		LatLng gcjLatLon = new LatLng();
		final double x = longitude - 0.0065;
		final double y = latitude - 0.006;
		final double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi * 3000.0 / 180.0);
		final double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
		double gcjLon = z * Math.cos(theta);
		double gcjLat = z * Math.sin(theta);
		gcjLatLon.longitude = gcjLon;
		gcjLatLon.latitude = gcjLat;
		return gcjLatLon;
	}

	/**
	 * Approximates the inverse in one step: it computes the forward offset at the GCJ02 point and
	 * subtracts it, relying on the offset changing little over its own size. Outside the box the
	 * offset is zero, so the point comes back unchanged.
	 */
	private LatLng gcj02ToWgs84(double marsLat, double marsLng) {
		LatLng point = wgs84ToGcj02(marsLat, marsLng);
		double dLat = point.latitude - marsLat;
		double dLon = point.longitude - marsLng;
		LatLng result = new LatLng();
		result.latitude = marsLat - dLat;
		result.longitude = marsLng - dLon;
		return result;
	}

	/**
	 * Inverse of bd09ToGcj02: adds the radial and angular perturbation in polar form, then shifts
	 * by 0.0065 in longitude and 0.006 in latitude.
	 */
	private static LatLng gcj02ToBd09(double wgsLat, double wgsLng) {
		LatLng bdPoint = new LatLng();
		final double z = Math.sqrt(wgsLng * wgsLng + wgsLat * wgsLat) + 0.00002 * Math.sin(wgsLat * pi * 3000.0 / 180.0);
		final double theta = Math.atan2(wgsLat, wgsLng) + 0.000003 * Math.cos(wgsLng * pi * 3000.0 / 180.0);
		bdPoint.longitude = (z * Math.cos(theta) + 0.0065);
		bdPoint.latitude = z * Math.sin(theta) + 0.006;
		return bdPoint;
	}

	/**
	 * Returns null when no point is set. When source and target are equal, the stored point object
	 * itself is returned, not a copy.
	 */
	public LatLng convert() {
		if (sourcePoint == null) {
			return null;
		}
		LatLng result = sourcePoint;

		switch (fromType) {
		case WGS84:
			if (toType == CoordType.GCJ02) {
				result = wgs84ToGcj02(sourcePoint.latitude, sourcePoint.longitude);
			} else if(toType == CoordType.BD09LL) {
				LatLng temp = wgs84ToGcj02(sourcePoint.latitude, sourcePoint.longitude);
				result =  gcj02ToBd09(temp.latitude, temp.longitude); 
			}
			break;

		case GCJ02:
			if (toType == CoordType.WGS84) {
				result =  gcj02ToWgs84(sourcePoint.latitude, sourcePoint.longitude);
			} else if(toType == CoordType.BD09LL){
				result = gcj02ToBd09(sourcePoint.latitude, sourcePoint.longitude);
			}
			break;

		case BD09LL:
			if (toType == CoordType.WGS84) {
				LatLng temp = bd09ToGcj02(sourcePoint);
				result = gcj02ToWgs84(temp.latitude, temp.longitude);
			} else if (toType == CoordType.GCJ02) {
				result = bd09ToGcj02(sourcePoint);
			}

		default:
			break;
		}


		return result;

	}

	public void coord(LatLng coord) {
		sourcePoint = coord;
	}

	public CoordConverter from(CoordType coord) {

		fromType = coord;
		return this;
	}
	/**
	 * This getter and setter read and write the target system, not the source.
	 */
	public CoordType getCoordType() {
		return toType;
	}
	public void setCoordType(CoordType coord) {
		toType = coord;
	}


}

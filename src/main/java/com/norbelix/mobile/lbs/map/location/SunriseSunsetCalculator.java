/*
 * Works out the sunrise and sunset instants in GMT for a latitude and longitude on the GMT
 * calendar day of a date, and tells whether that date lies in daytime. All the work happens in the
 * constructor. It builds a Julian day number, then the Sun's right ascension and declination for
 * that day and the next. It steps through 24 hours, interpolating that position and evaluating an
 * altitude expression at each hour boundary. A sign change inside an hour is refined by fitting a
 * quadratic. The results are stored as Dates plus the hasSunrise, hasSunset, alwaysDay and
 * alwaysNight flags. applyMargin changes the stored Dates, so it must be called before isDaytime
 * to take effect.
 */
package com.norbelix.mobile.lbs.map.location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 昼夜切换计算
 * 昼夜切换
 */
final class SunriseSunsetCalculator {
	private double zenith; // zenith angle in radians
	private SimpleDateFormat dateformat; // output format
	private SimpleDateFormat yearFormat;
	private SimpleDateFormat monthFormat;
	private SimpleDateFormat dayFormat;
	private double hour; // current hour of the day
	private double siderealHour; // sidereal angle per hour
	private double hourFraction; // end of the current hour as a fraction of the day
	private double juliaDay;
	private double gregorianCorrection;
	private double monthDistance;
	private double raStart; // RA at start of hour
	private double raEnd; // interpolated RA at end of hour
	private double sunRA;
	private double decStart; // Dec at start of hour
	private double decMid; // average Dec
	private double decEnd; // interpolated Dec at end of hour
	private double sunDec;
	private double raDelta;
	private double decDelta;
	private double hourAngleStart;
	private double hourAngleMid;
	private double hourAngleEnd;
	private double siderealStart;
	private double siderealEnd;
	private double daysFromJ2000;
	private double siderealTime; // sidereal time at 0h in radians
	private double centuries; // julian centuries
	private double altitudeStart;
	private double altitudeMid;
	private double altitudeEnd;
	private Date sunrise;
	private Date sunset;
	private int dayNumber;
	private int year;
	private int month;
	private int day;
	private int index; // loop counter
	private int sign;
	private double riseHour;
	private double setHour;
	private double riseMinute;
	private double setMinute;
	private double sinLat;
	private double cosLat;
	private boolean hasSunrise = false;
	private boolean hasSunset = false;
	private boolean alwaysDay = false;
	private boolean alwaysNight = false;
	private boolean daytime = false;
	private boolean riseInHour = false;
	private boolean setInHour = false;
	private boolean gregorian = false;
	private double sunRA0 = 0.0;
	private double sunRA1 = 0.0;
	private double sunDec0 = 0.0;
	private double sunDec1 = 0.0;
	/**
	 * All formats use GMT, so the day, the month, the year and the parsed times all refer to the
	 * GMT calendar day.
	 */
	private TimeZone utc = TimeZone.getTimeZone("GMT");
	private double latitude;
	private double longitude;
	private Date date;
	private double dayOffset;

	SunriseSunsetCalculator(double latitude, double longitude, Date date,
			double dayOffset) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.date = date;
		// 时区偏移固定为0, 按GMT计算
		this.dayOffset = 0.0;
		calculate();
	}

	private void calculate() {
		try {
			// generate simple date formats
			yearFormat = new SimpleDateFormat("yyyy");
			yearFormat.setLenient(false);
			yearFormat.setTimeZone(utc);
			monthFormat = new SimpleDateFormat("M");
			monthFormat.setLenient(false);
			monthFormat.setTimeZone(utc);
			dayFormat = new SimpleDateFormat("d");
			dayFormat.setLenient(false);
			dayFormat.setTimeZone(utc);

			// Parsed from the GMT renderings of the date; "M" and "d" give unpadded numbers such
			// as 3 and 7.
			year = Integer.parseInt(yearFormat.format(date));
			month = Integer.parseInt(monthFormat.format(date));
			day = Integer.parseInt(dayFormat.format(date));

			// With dayOffset fixed at 0, these two steps leave it at 0; longitude becomes a
			// fraction of a full turn, e.g. 90 degrees becomes 0.25.
			dayOffset /= 24.0; // hours to fraction of a day
			dayOffset = -dayOffset;
			longitude /= 360.0; // longitude as fraction of a day

			// check if the year is Gregorian
			if (year >= 1583) {
				gregorian = true;
			}

			// **** CALCULATE JULIAN DAY ****
			juliaDay = -Math.floor(7.0 * (Math.floor((month + 9.0) / 12.0) + year) / 4.0)
					+ Math.floor(month * 275.0 / 9.0) + day + 1.721027E06 + year * 367.0;
			if (gregorian) {
				if (month - 9.0 < 0.0) {
					sign = -1;
				} else {
					sign = 1;
				}
				monthDistance = Math.abs(month - 9.0);
				gregorianCorrection = -Math.floor((Math.floor(Math.floor(year + sign * Math.floor(monthDistance / 7.0)) / 100.0) + 1.0) * 0.75);
				juliaDay = juliaDay + gregorianCorrection + 2.0;
			}
			// Truncating juliaDay to int gives a whole-day number; daysFromJ2000 and centuries are
			// then measured from it.
			dayNumber = (int) juliaDay - 1;
			daysFromJ2000 = dayNumber - 2.451545E06 + 0.5;
			centuries = daysFromJ2000 / 36525.0 + 1.0;

			// local sidereal time at 0h, in radians
			siderealTime = (daysFromJ2000 * 8.640184813E06 / 36525.0 + 24110.5 + dayOffset * 86636.6 + longitude * 86400.0) / 86400.0;
			// Keeps only the fractional part of the day, then scales it to radians.
			siderealTime -= Math.floor(siderealTime);
			siderealTime = siderealTime * 2.0 * 3.141592653589793;
			daysFromJ2000 += dayOffset;

			// **** CALCULATE THE SUN'S POSITION for today and tomorrow ****
			index = 0;
			// Two passes: pass 0 stores today's right ascension and declination, and pass 1 stores
			// tomorrow's; daysFromJ2000 advances one day per pass.
			while (index <= 1) {
				double longitudeCycles = 0.779072 + 0.00273790931 * daysFromJ2000;
				double meanLongitude = (longitudeCycles - Math.floor(longitudeCycles)) * 2.0 * 3.141592653589793;
				double anomalyCycles = 0.993126 + 0.0027377785 * daysFromJ2000;
				double meanAnomaly = (anomalyCycles - Math.floor(anomalyCycles)) * 2.0 * 3.141592653589793;
				double declinationTerm = 0.39785 * Math.sin(meanLongitude) - 0.01 * Math.sin(meanLongitude - meanAnomaly)
						+ 0.00333 * Math.sin(meanLongitude + meanAnomaly)
						- 0.00021 * Math.sin(meanLongitude) * centuries;
				double distanceTerm = 1.0 - 0.03349 * Math.cos(meanAnomaly) - 0.00014 * Math.cos(2.0 * meanLongitude)
						+ 8e-05 * Math.cos(meanLongitude);
				double ascensionTerm = (-0.0001 - 0.04129 * Math.sin(2.0 * meanLongitude) + 0.03211 * Math.sin(meanAnomaly)
						- 0.00104 * Math.sin(2.0 * meanLongitude - meanAnomaly)
						- 0.00035 * Math.sin(2.0 * meanLongitude + meanAnomaly)
						- Math.sin(meanAnomaly) * 8e-05 * centuries) / Math.sqrt(distanceTerm - declinationTerm * declinationTerm);
				sunRA = meanLongitude + Math.atan(ascensionTerm / Math.sqrt(1.0 - ascensionTerm * ascensionTerm));
				double sinDeclination = declinationTerm / Math.sqrt(distanceTerm);
				sunDec = Math.atan(sinDeclination / Math.sqrt(1.0 - sinDeclination * sinDeclination));
				if (index == 0) {
					sunRA0 = sunRA;
					sunDec0 = sunDec;
				} else {
					sunRA1 = sunRA;
					sunDec1 = sunDec;
				}
				daysFromJ2000 += 1.0;
				index++;
			}

			// remove ambiguity
			if (sunRA1 < sunRA0) {
				sunRA1 += 6.283185307179586;
			}

			zenith = 1.5853349194640092;
			sinLat = Math.sin(latitude * 3.141592653589793 / 180.0);
			cosLat = Math.cos(latitude * 3.141592653589793 / 180.0);
			raStart = sunRA0;
			decStart = sunDec0;
			raDelta = sunRA1 - sunRA0;
			decDelta = sunDec1 - sunDec0;
			siderealHour = 0.26251616834300473;

			// 99 marks "not found"; these values are formatted only when the matching has-flag is
			// set.
			riseHour = 99.0;
			riseMinute = 99.0;
			setHour = 99.0;
			setMinute = 99.0;
			altitudeStart = 0.0;
			altitudeEnd = 0.0;

			// loop over the 24 hours of the day
			index = 0;
			// Each hour's end position is interpolated linearly at fraction (hour + 1) / 24 of the
			// way to tomorrow, e.g. hour 11 uses 0.5.
			while (index < 24) {
				hour = index;
				hourFraction = (hour + 1.0) / 24.0;
				raEnd = sunRA0 + hourFraction * raDelta;
				decEnd = sunDec0 + hourFraction * decDelta;
				siderealStart = siderealTime + hour * siderealHour;
				siderealEnd = siderealStart + siderealHour;
				hourAngleStart = siderealStart - raStart;
				hourAngleEnd = siderealEnd - raEnd;
				hourAngleMid = (hourAngleEnd + hourAngleStart) / 2.0;
				decMid = (decEnd + decStart) / 2.0;

				// **** TEST THE ALTITUDE ****
				if (index == 0) {
					altitudeStart = sinLat * Math.sin(decStart) + cosLat * Math.cos(decStart) * Math.cos(hourAngleStart) - Math.cos(zenith);
				} else {
					// Only hour 0 computes its start altitude directly; later hours reuse the
					// previous hour's end value.
					altitudeStart = altitudeEnd;
				}
				altitudeEnd = sinLat * Math.sin(decEnd) + cosLat * Math.cos(decEnd) * Math.cos(hourAngleEnd) - Math.cos(zenith);

				// The same sign at both ends means no rise or set in this hour, so only the start
				// position advances.
				if (altitudeStart >= 0.0 && altitudeEnd >= 0.0 || altitudeStart < 0.0 && altitudeEnd < 0.0) {
					// no crossing within this hour
					raStart = raEnd;
					decStart = decEnd;
				} else {
					altitudeMid = sinLat * Math.sin(decMid) + cosLat * Math.cos(decMid) * Math.cos(hourAngleMid) - Math.cos(zenith);

					// fit a quadratic through start, middle and end altitudes
					double endTerm = 2.0 * altitudeEnd - 4.0 * altitudeMid;
					// These are the coefficients of f(t) = quadA·t² + quadB·t + altitudeStart,
					// which passes through the start, middle and end values at t = 0, 0.5 and 1.
					double quadA = 2.0 * altitudeStart + endTerm;
					double quadB = 4.0 * altitudeMid - 3.0 * altitudeStart - altitudeEnd;
					double discriminant = quadB * quadB - 4.0 * quadA * altitudeStart;
					// With a negative discriminant there is no real root, so this hour records
					// neither a rise nor a set even though the ends differ in sign.
					if (!(discriminant < 0.0)) {
						double rootOfDiscriminant = Math.sqrt(discriminant);
						riseInHour = false;
						setInHour = false;
						// The comparisons are strict, so an end altitude of exactly 0 makes the
						// hour count as neither a rise nor a set.
						if (altitudeStart < 0.0 && altitudeEnd > 0.0) {
							riseInHour = true;
							hasSunrise = true;
						}
						if (altitudeStart > 0.0 && altitudeEnd < 0.0) {
							setInHour = true;
							hasSunset = true;
						}
						// The first root is used when it falls in [0, 1]; otherwise the other root
						// is taken without a range check.
						double root = (rootOfDiscriminant - quadB) / (2.0 * quadA);
						if (root > 1.0 || root < 0.0) {
							root = (-rootOfDiscriminant - quadB) / (quadA * 2.0);
						}
						// round to the nearest minute
						if (riseInHour) {
							// Example: hour 6 with root 0.42 gives 6.428…, so riseHour is 6 and
							// riseMinute is floor(0.428… × 60) = 25. A later crossing of the same
							// kind overwrites the earlier one.
							riseHour = Math.floor(hour + root + 0.008333333333333333);
							riseMinute = Math.floor((hour + root + 0.008333333333333333 - riseHour) * 60.0);
						}
						if (setInHour) {
							setHour = Math.floor(hour + root + 0.008333333333333333);
							setMinute = Math.floor((root + hour + 0.008333333333333333 - setHour) * 60.0);
						}
					}
					raStart = raEnd;
					decStart = decEnd;
				}
				index++;
			}

			// test for no set or rise dates
			if (!hasSunrise && !hasSunset) {
				// With no crossing at all, the altitude at the end of the last hour decides
				// between a day that is all night and one that is all daylight.
				if (altitudeEnd < 0.0) {
					alwaysNight = true;
				} else {
					alwaysDay = true;
				}
			}

			// create a calendar date
			dateformat = new SimpleDateFormat("d M yyyy HH:mm z");
			// The GMT day, month and year are joined with the hour and minute, then parsed back
			// into a Date, e.g. "d M yyyy 6:25 GMT".
			if (hasSunrise) {
				this.sunrise = dateformat.parse(day + " " + month + " "
						+ year + " " + (int) riseHour + ":" + (int) riseMinute
						+ " GMT");
			}
			if (hasSunset) {
				this.sunset = dateformat.parse(day + " " + month + " "
						+ year + " " + (int) setHour + ":" + (int) setMinute
						+ " GMT");
			}

		} catch (ParseException TZError) {
			System.out.println("nCannot parse date");
			System.out.println(TZError);
			System.exit(1);
		}

	}

	// -------------------------------------------------------------------------

	// get the rise and set dates NB. Dates are always GMT0
	public final Date getSunrise() {
		// Returns null when no crossing of that kind was found for the day.
		return hasSunrise ? sunrise : null;
	}

	public final Date getSunset() {
		return hasSunset ? sunset : null;
	}

	public final boolean isDaytime() {
		if(hasSunrise && hasSunset){
			// When sunrise comes first, daytime is [sunrise, sunset). Otherwise daytime lies
			// outside [sunset, sunrise): with sunrise 22:10 and sunset 10:05, 23:00 and 09:00 are
			// day and 12:00 is night.
			if(sunrise.before(sunset)){ // rise before set
				if((date.after(sunrise) || date.equals(sunrise)) && date.before(sunset)){
					daytime = true;
				}else{
					daytime =  false;
				}
			}else{ // rise after set
				if((date.after(sunrise) || date.equals(sunrise) || date.before(sunset))){
					daytime =  true;
				}else{
					daytime = false;
				}
			}
		}else{
			if(alwaysDay){
				daytime =  true;
			}else if(alwaysNight){
				daytime =  false;
			}else{
				// With only one crossing found, the side of that crossing decides; with neither
				// crossing nor an always-flag, the result is night.
				if (hasSunrise){
					if(date.before(sunrise)){ // 当前时间在日出时间之前
						daytime =  false;
					}else{ // 当前时间在日出时间之后
						daytime =  true;
					}
				}else if (hasSunset){
					if(date.before(sunset)){ // 当前时间在日落时间之前
						daytime =  true;
					}else{ // 当前事件在日落时间之后
						daytime = false;
					}
				}else{
					daytime =  false;
				}
			}
		}
		return daytime;
	}

	// widen the daytime window by 15 minutes on each side
	public final void applyMargin() {
		// Moves the stored Dates in place, so Dates already returned by the getters shift as well,
		// and a second call widens the window by another 15 minutes on each side.
		if (this.sunset != null)
			this.sunset.setTime(this.sunset.getTime() + 900000);
		if (this.sunrise != null)
			this.sunrise.setTime(this.sunrise.getTime() - 900000);
	}
}

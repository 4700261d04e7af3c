/*
 * Drives the system GPS provider for a LocationTask. startGps registers this object for location
 * updates on the supplied looper, using the interval and minimum distance from the task's option,
 * and registers for satellite status only when that option enables it. stopGps removes both
 * registrations. Each fix stamps lastFixTime and is forwarded to onSystemLocation together with
 * the latest count of satellites used in a fix. Satellite status events refresh that count at most
 * once every 3 s, and provider status changes are passed on to listener.listener.
 */
package com.norbelix.mobile.lbs.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.cell.Logger;

import java.util.Iterator;

final class GpsMonitor implements GpsStatus.Listener, LocationListener {
	/**
	 * Lets startGps remove an earlier registration before it requests again with the current
	 * options.
	 */
	private boolean gpsStarted = false;

	private LocationTask listener;
	private LocationManager locationManager;
	private GpsStatus gpsStatus; // 由系统维护
	private Looper looper; // 由指定外部looper
	private long lastFixTime; // 最近一次fix的时间
	private long lastSatStatusTime; // 判断GpsSatellite更新不能太频繁
	/**
	 * onLocationChanged reads this count; it stays 0 when satellite listening is disabled, because
	 * only status events update it.
	 */
	private int satelliteCount = 0; // 最近一次实际用于导航的卫星数

	GpsMonitor(LocationTask listener, Looper looper,
			QHLocationManager m) {
		this.listener = listener;
		locationManager = m.systemLocationManager;
		this.looper = looper;
	}

	/**
	 * Clears the flag before removing the listeners, so it is false even if a removal throws; any
	 * Throwable is swallowed.
	 */
	public final void stopGps() {
		try {
			gpsStarted = false;
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
			Logger.debug("GpsMonitor close");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public final void startGps(boolean force) {
		try {
			if(gpsStarted)
				stopGps();

			// Seeding the fix time at start makes isFixFresh report fresh for one window before
			// the first real fix; for example, isFixFresh(10000) called 4 s after start returns
			// true.
			lastFixTime = SystemClock.elapsedRealtime();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					listener.option.getGpsInterval(), listener.option.getMinDistance(), this, looper);
			// Set only after the request succeeds; if requestLocationUpdates throws, the flag
			// stays false and no status listener is added.
			gpsStarted = true;

			if (listener.option.isGpsSatellitesEnable()) {
				locationManager.addGpsStatusListener(this);
			}

			Logger.debug("GpsMonitor openGps" );
		}catch (Throwable ex) {
			Logger.debug("start gps error:"+ex.getMessage());
			ex.printStackTrace();
		}
	}

	// 是否在指定时间内有定位更新
	public final boolean isFixFresh(long fixIntervalMillis) {
		// A value of 0 means GPS was never started; otherwise the age must be strictly below the
		// window. With lastFixTime 50000 and window 10000, a call at 58000 returns true and a call
		// at 60000 returns false.
		return (lastFixTime != 0)
				&& (SystemClock.elapsedRealtime() - lastFixTime < fixIntervalMillis);
	}

	@Override
	public final void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_STOPPED:
			try {
				Logger.debug("GPS_EVENT_STOPPED");
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			try {
				Logger.debug("GPS_EVENT_FIRST_FIX");
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			try {
				Logger.debug("GPS_EVENT_STARTED");
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			try {
				//只取用于导航的卫星数量
				long now = SystemClock.elapsedRealtime();
				// lastSatStatusTime starts at 0, so the first event passes once elapsed realtime
				// exceeds 3000 ms; events within 3 s of an accepted one are dropped.
				if ((now - lastSatStatusTime) > 3000) {
					lastSatStatusTime = now;
					
					// The first call obtains a GpsStatus; later calls refill that same object
					// instead of allocating a new one.
					if (gpsStatus == null) {
						gpsStatus = locationManager.getGpsStatus(null);
					} else {
						locationManager.getGpsStatus(gpsStatus);
					}
					int max = gpsStatus.getMaxSatellites();
					Iterator<GpsSatellite> it = gpsStatus.getSatellites()
							.iterator();
					int count = 0;
					// Stops when the satellites run out or the count passes getMaxSatellites, so
					// the count is at most max + 1.
					while (it.hasNext() && count <= max) {
						GpsSatellite gs = it.next();
						if (gs.usedInFix()) {
							count++;
						}
					}
					satelliteCount = count;
					Logger.debug("GpsSatelliteStatusChanged:"+count);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		try {
			if (Logger.isDebugEnabled()) {
				Logger.debug("onGpsLocationChanged:" + location);
			}
			// The timestamp is updated before forwarding, so isFixFresh reflects this fix even if
			// onSystemLocation throws.
			lastFixTime = SystemClock.elapsedRealtime();
			listener.onSystemLocation(location, satelliteCount);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("onProviderDisabled:" + provider);
		}
	}

	@Override
	public final void onProviderEnabled(String provider) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("onProviderEnabled:" + provider);
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		try {
			if (Logger.isDebugEnabled()) {
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					Logger.debug("onStatusChanged--" + provider + "状态为服务区外状态");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					Logger.debug("onStatusChanged--" + provider + "状态为暂停服务状态");
					break;
				case LocationProvider.AVAILABLE:
					Logger.debug("onStatusChanged--" + provider + "状态为可见状态");
					break;
				}
			}
			// Forwarded whatever the debug setting is; the switch above only logs.
			listener.listener.onStatusChanged(provider, status, extras);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * Coordinates the cell, Wi‑Fi and beacon scanners and system services to gather one location
 * request. getHotspots triggers scans and copies cached results into a LocationParam.
 * getMoreLocationParam adds device, network, GPS and build details. getLocationParamString chains
 * both and serialises the result. Scanners and services are created lazily by start, which the
 * main entry points reach through checkStarted. Failures are mostly caught and turned into null,
 * false or empty results.
 */
package com.norbelix.mobile.lbs.location.ap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.location.beacon.QBeaconManager;
import com.norbelix.mobile.lbs.location.cell.CellInfoProvider;
import com.norbelix.mobile.lbs.location.cell.CellRecord;
import com.norbelix.mobile.lbs.location.cell.DeviceIdUtils;
import com.norbelix.mobile.lbs.location.cell.WifiMonitor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * ap管理者
 * 
 */

public class HotspotManager {
	/**
	 * All fields below except context stay null until start runs; isNetAvailable and getDeviceID
	 * check for that, while getMcc, isWifiEnable and stop assume start already succeeded.
	 */
	private Context context;
	private CellInfoProvider cellScanner;
	private WifiMonitor wifiScanner;
	private QBeaconManager beaconManager;
	private TelephonyManager telephonyManager;
	private LocationManager locationManager;
	private ConnectivityManager connectivityManager;

	/**
	 * Minimum scan timeouts and cache/refresh ages handed to the scanners; being public and
	 * static, a change affects every instance and every later call.
	 */
	public static long cellScanTime = 30000;
	public static long wifiScanTime = 8000;
	public static long firstWifiScanTime = 5000;
	public static long cellCacheTime = 10000;
	public static long wifiCacheTime = 3000;
	public static long cellForceRefreshTime = 60000;
	public static long wifiForceRefreshTime = 30000;

	private String packageName;
	private String deviceId;
	private String verifyId;
	private String localIpv4Address;
	/**
	 * elapsedRealtime of the last successful IPv4 lookup; the initial 0 makes the first call
	 * always look up.
	 */
	private long lastIpv4Time = 0;
	private boolean started = false;
	public String userId;
	
	/**
	 * ibeacon 扫描结果回调
	 */
	public interface QBeaconResultListener {
		void onBeaconInfo(String info);
	}

	public HotspotManager(Context context) {
		this.context = context;
	}

	/**
	 * Runs only once while started is false; any throwable is swallowed and leaves started false,
	 * so the next checkStarted retries and creates fresh scanners.
	 */
	@SuppressLint("MissingPermission")
    public void start() {
		if (!started) {
			try {
				cellScanner = new CellInfoProvider(context);
				wifiScanner = new WifiMonitor(context);
				beaconManager = QBeaconManager.getInstance(context);
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				packageName = context.getPackageName();
				try {
					// Guarded separately so a failure here leaves deviceId null without aborting
					// startup; getDeviceID retries later.
					deviceId = telephonyManager.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				verifyId = DeviceIdUtils.getVerifyId(context);
				cellScanner.start();
				wifiScanner.start();
				// Set only after both scanners started, so an earlier throw keeps the manager
				// marked as not started.
				started = true;
				Util.d("HotspotManager start, deviceID:" + deviceId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects a completed start, because both scanners are called without null checks; clearing
	 * started makes the next checkStarted build new scanners.
	 */
	public void stop() {
		cellScanner.stop();
		wifiScanner.stop();
        if (beaconManager != null)
            beaconManager.stopScan();
		started = false;
		Util.d("HotspotManager stop");
	}

	public int getMcc() {
		return cellScanner.getMcc();
	}

	private void checkStarted() {
		if (!started) {
			start();
		}
	}

	public boolean isNetAvailable() {
		boolean res = false;
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				res = true;
			}
		}
		return res;
	}

	public boolean isWifiEnable() {
		return wifiScanner.isWifiEnabled();
	}

	/**
	 * Lazily retries the device id on each call while it is still null, refreshing verifyId once
	 * an id appears; errors are swallowed and null is returned.
	 */
	public String getDeviceID() {
		if (deviceId == null && telephonyManager != null) {
			try {
				deviceId = telephonyManager.getDeviceId();
				if (deviceId != null) {
					verifyId = DeviceIdUtils.getVerifyId(context);
				}
			} catch (Throwable t) {

			}
		}
		return deviceId;
	}

	/**
	 * Requests a cell scan, then formats cached cell results as "&bt=id,rssi+id,rssi"; returns
	 * null when there are no results and no current cell, and an empty string when only the
	 * current cell exists.
	 */
	public String getCellString() {
		String res = null;
		try {
			checkStarted();
			cellScanner.requestScan(10000L);
			List<Hotspot> result = toHotspots(cellScanner.getScanResults(5000L, 30000L));
			Hotspot curNet = toHotspot(cellScanner.getCurrent());
			if ((result != null && !result.isEmpty()) || curNet != null) {
				StringBuilder builder = new StringBuilder();
				if (result != null) {
					for (int i = 0, size = result.size(); i < size; i++) {
						if (i == 0) {
							builder.append("&bt=").append(result.get(i).getLocationInfo());
						} else {
							builder.append("+").append(result.get(i).getLocationInfo());
						}
					}
				}
				res = builder.toString();
			}
		} catch (Throwable e) {

			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Returns the age of the fix in milliseconds, e.g. elapsedRealtime 100000 and a fix at
	 * 95,000,000,000 ns give 100000 - 95000 = 5000; a throw on the first path leaves 0, so the fix
	 * counts as brand new.
	 */
	@SuppressLint("NewApi")
	public static long getLocationElapsed(Location location) {
        long gpsElapsed = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                // The boot-relative clock avoids errors from wall-clock changes; older platforms
                // fall back to comparing against the fix's wall-clock time.
                final long locNanosElapsed = location.getElapsedRealtimeNanos() / Util.MILLI_TO_NANO;
                gpsElapsed = SystemClock.elapsedRealtime() - locNanosElapsed;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            long gpsTime = location.getTime();
            gpsElapsed = System.currentTimeMillis() - gpsTime;
        }
        return gpsElapsed;
    }

	/**
	 * Accepts the last GPS fix only if its accuracy is at most 10000 (or unknown) and its age is
	 * under interval, e.g. interval 10000 with age 12000 gives null; before start the null
	 * locationManager throws and null is returned.
	 */
	public Location getRecentGpsLocation(long interval) {
		Location result = null;
		try {
			Location gpsLoc = locationManager.getLastKnownLocation("gps");
			if (gpsLoc != null) {
				if (gpsLoc.hasAccuracy() && gpsLoc.getAccuracy() > 10000) {
				    if (Util.isDebug())
				        Util.d("discard gps result:" + gpsLoc + ",Accuracy=" + gpsLoc.getAccuracy());
				    result = null;
				} else if (getLocationElapsed(gpsLoc) < interval) {
				    result = gpsLoc;
				} else {
				    result = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same test as the long overload but returns only whether a fix qualifies; a long argument
	 * such as 10000L selects the other overload.
	 */
	public boolean getRecentGpsLocation(int interval) {
        boolean result = false;
        try {
            Location gpsLoc = locationManager.getLastKnownLocation("gps");
            if (gpsLoc != null) {
                if (gpsLoc.hasAccuracy() && gpsLoc.getAccuracy() > 10000) {
                    if (Util.isDebug())
                        Util.d("discard gps result:" + gpsLoc + ",Accuracy=" + gpsLoc.getAccuracy());
                    result = false;
                } else if (getLocationElapsed(gpsLoc) < interval) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * Fills identity, network and GPS fields only when param already holds scan data; any
	 * exception returns false, possibly with some fields already written.
	 */
	public boolean getMoreLocationParam(LocationParam param, boolean useGps) {
		boolean result = false;
		try {
			if (!param.isValid()) {
				result = false;
			} else {
				param.deviceId = this.getDeviceID();
				param.verifyId = verifyId;
				if (useGps) {
					param.gps = getRecentGpsLocation(10000L);
				}
				param.netType = cellScanner.getNetworkType();
				param.ipAddress = this.getIpv4Address();
				param.packageName = packageName;
				param.userId = userId;

				// md, sm and os are static, so each is computed once per process and reused for
				// every later request; sm stays empty and is retried when no MAC is returned.
				if (TextUtils.isEmpty(LocationParam.md)) {
					String model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
					if (!TextUtils.isEmpty(model)) {
						int len = model.length();
						LocationParam.md = len > 16 ? model.substring(0, 15) : model;
					}
				}
				if (TextUtils.isEmpty(LocationParam.sm)) {
					WifiManager wm = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
					WifiInfo wifiInfo = wm.getConnectionInfo();
					String mac = wifiInfo.getMacAddress();
					if (!TextUtils.isEmpty(mac)) {
						LocationParam.sm = DeviceIdUtils.md5(mac);
					}
				}

				if (TextUtils.isEmpty(LocationParam.os)) {
					LocationParam.os = URLEncoder.encode(android.os.Build.VERSION.SDK, "UTF-8");
				}
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String getLocationParamString() {
		return getLocationParamString(false);
	}

	/**
	 * Returns an empty string whenever scanning, enrichment or serialisation fails; "%2b" is the
	 * percent-encoded plus sign used to join hotspot entries.
	 */
	public String getLocationParamString(boolean isAdNeed) {
		boolean result = true;
		String resString = "";
		LocationParam params = new LocationParam();
		result = getHotspots(params, true, 5000);
		if (!result) {
			return resString;
		}
		result = getMoreLocationParam(params, true);
		if (result) {
			StringBuilder builder = new StringBuilder();
			result = params.toRequestString(builder, isAdNeed, false, "%2b", isWifiEnable());
			if (result) {
				resString = builder.toString();
			}
		}
		return resString;
	}

	public boolean getHotspots(LocationParam locationParams, boolean forceRefresh, long timeout) {
		return getHotspots(locationParams, forceRefresh, timeout,false);
	}
	/**
	 * Starts scans with generous timeouts, then immediately reads whatever results the scanners
	 * have cached; the result is true only when LocationParam.isValid accepts the collected lists.
	 */
	public boolean getHotspots(LocationParam locationParams, boolean forceRefresh, long timeout,boolean isIndoorLoc) {
		boolean result = false;
	    if (Util.isDebug())
	        Util.d("ibeacon ----  getHotspots start ---- ");
		checkStarted();
		try {
			boolean wifiOpen = wifiScanner.isWifiEnabled();
			// Example: timeout 5000 and cellScanTime 30000 give 30000, tripled to 90000 when Wi‑Fi
			// is on.
			long tempTimeout = Math.max(timeout, cellScanTime);
			tempTimeout = wifiOpen ? (tempTimeout * 3) : tempTimeout;
			cellScanner.requestScan(tempTimeout);
			if (forceRefresh) {
				// A forced refresh uses the shorter first-scan floor: with timeout 5000 the Wi‑Fi
				// scan gets 5000, or 15000 with Wi‑Fi on, against 24000 on the normal path.
				tempTimeout = Math.max(timeout, firstWifiScanTime);
			} else {
				tempTimeout = Math.max(timeout, wifiScanTime);
			}
			tempTimeout = wifiOpen ? (tempTimeout * 3) : tempTimeout;
			wifiScanner.requestScan(tempTimeout);
			if (beaconManager != null) {
				try {
					// Beacon scanning runs only for indoor requests; other requests stop any scan
					// still running.
					if (!isIndoorLoc) {
						beaconManager.stopScan();
					}else {
						beaconManager.startScan();
						// Prefers the current beacon set and falls back to the latest one; when
						// both are empty, beacon stays unset.
						if (!beaconManager.getCurBeacons().isEmpty()) {
		                    locationParams.beacon = beaconManager.getBeacons(beaconManager.getCurBeacons());
		                } else if (!beaconManager.getLatestBeacons().isEmpty()) {
		                            locationParams.beacon = beaconManager.getBeacons(beaconManager.getLatestBeacons());
		                            if (Util.isDebug())
		                                Util.d("ibeacon  ----   param.beacon   getLatestBeacons   ====  " + locationParams.beacon);
		                    }
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// Uses the boot-relative clock, not wall time, for this request's timestamp.
			locationParams.timeStamp = SystemClock.elapsedRealtime();
			// Cache ages bound how old reused results may be; force-refresh ages bound when the
			// scanner must rescan instead.
			locationParams.cell = toHotspots(cellScanner.getScanResults(cellCacheTime, cellForceRefreshTime));
			locationParams.connectedCell = toHotspot(cellScanner.getCurrent());
			locationParams.wifi = toHotspots(wifiScanner.getScanResults(wifiCacheTime, wifiForceRefreshTime));
			locationParams.connectedWifi = toHotspot(wifiScanner.getCurrent());
			if (locationParams.isValid())
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// The scanners of cell/ give CellRecords; LocationParam holds them as Hotspots.
	private static Hotspot toHotspot(CellRecord record) {
		if (record == null)
			return null;
		Hotspot hotspot = new Hotspot();
		hotspot.setId(record.getId());
		hotspot.updateSignalStrength(-record.getSignalLevel());
		hotspot.setTime(record.getTime());
		return hotspot;
	}

	/**
	 * Keeps null distinct from an empty list; each element is cast to CellRecord, so any other
	 * element type throws ClassCastException, which getHotspots catches, making it return false.
	 */
	private static List<Hotspot> toHotspots(List records) {
		if (records == null)
			return null;
		List<Hotspot> hotspots = new ArrayList<Hotspot>();
		for (Object record : records)
			hotspots.add(toHotspot((CellRecord) record));
		return hotspots;
	}

	private String getIpv4Address() {
		try {
			long now = SystemClock.elapsedRealtime();
			// Caches the address for 30000 ms; on SocketException lastIpv4Time is not updated, so
			// the next call tries again.
			if (now - this.lastIpv4Time > 30000) {
				try {
					localIpv4Address = getLocalIpv4Address();
					this.lastIpv4Time = now;
				} catch (SocketException e) {
					e.printStackTrace();
					localIpv4Address = null;
				}
				if (Util.isDebug()) {
				    Util.d("local server ip:" + localIpv4Address); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localIpv4Address;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * none exists.
	 */
	private String getLocalIpv4Address() throws SocketException {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					if (inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		return null;
	}
	

}

/*
 * Collects one snapshot of nearby cells, Wi-Fi access points, the last GPS fix and device
 * identifiers, and turns it into a URL query string for a network location request.
 * getLocationParams drives the path. collectHotspots lazily calls start(), asks both scanners for
 * a scan under a throttle window and copies their cached results into a LocationParams.
 * fillLocationParams then adds GPS, network type, local IP and identifiers, and
 * LocationParams.appendParams serialises everything. The scanners and system service handles are
 * created only in start(), so methods that use them expect start() to have run.
 */
package com.norbelix.mobile.lbs.location.cell;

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

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

/**
 * Gathers cell and Wi-Fi scan results, the last GPS fix and device identifiers into a
 * LocationParams and serialises them as a query string.
 */
public final class HotspotLocator {
	private Context context;

	private TelephonyManager telephonyManager;

	private LocationManager locationManager;

	private ConnectivityManager connectivityManager;

	/**
	 * Created in start(); its results fill cellList and currentCell.
	 */
	private CellInfoProvider cellScanner;

	/**
	 * Created in start(); its results fill wifiList and connectedWifi, and its isWifiEnabled state
	 * decides whether the connected network is serialised.
	 */
	private WifiMonitor wifiScanner;

	/**
	 * Becomes true only after start() finishes without a Throwable, so a failed start is retried
	 * on the next collectHotspots call.
	 */
	private boolean started = false;

	public String userId;

	private String packageName;

	/**
	 * Cached result of getLocalIp, refreshed at most once every 30 seconds.
	 */
	private String localIp;

	/**
	 * elapsedRealtime of the last successful interface scan; 0 makes the first call scan.
	 */
	private long lastLocalIpTime = 0;

	private String deviceId;

	private String clientId;

	/**
	 * Lower bound for the cell scan throttle window in collectHotspots, tripled while Wi-Fi is
	 * connected.
	 */
	private static long defaultScanIntervalMs = 30 * 1000L;

	/**
	 * Wi-Fi throttle floors: normal when the caller does not need an immediate result, fast when
	 * it does; validTime wins if larger.
	 */
	private static long normalIntervalMs = 8 * 1000L;
	private static long fastIntervalMs = 5 * 1000L;

	/**
	 * The cache age passed to the CellInfoProvider, which feeds cellList.
	 */
	private static long cellFreshnessMs = 10 * 1000L;
	/**
	 * Wi-Fi results older than 3 seconds lead to a rebuild of the cached list.
	 */
	private static long wifiFreshnessMs = 3 * 1000L;

	/**
	 * How long HotspotScanner keeps returning the old list while no new scan result has arrived;
	 * after that it rebuilds regardless.
	 */
	private static long cellTimeoutMs = 60 * 1000L;
	private static long wifiTimeoutMs = 30 * 1000L;

	public HotspotLocator(Context context) {
		this.context = context;
	}

	/**
	 * A fix reporting accuracy above 10000 metres is dropped, a fix without accuracy is kept, and
	 * its age must be strictly below locationAge milliseconds. Any exception yields null.
	 */
	private Location getGpsLocation(long locationAge) {
		Location result = null;
		try {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				if (location.hasAccuracy() && location.getAccuracy() > 10000) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("discard gps result:" + location
								+ ",Accuracy=" + location.getAccuracy());
					}
				} else {
					if (getLocationAgeMs(location) < locationAge) {
						result = location;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * From API 17 the fix's elapsed-realtime timestamp, scaled by Logger.nanosPerMilli, is
	 * compared with SystemClock.elapsedRealtime, so wall-clock changes do not affect the age.
	 * Older releases subtract the fix's wall-clock time from the current wall-clock time.
	 */
	public static long getLocationAgeMs(Location location) {
		long ageMs = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                long nanos = location.getElapsedRealtimeNanos();
                long elapsedMilis = nanos / Logger.nanosPerMilli;
                ageMs = android.os.SystemClock.elapsedRealtime() - elapsedMilis;

            } catch (Throwable e) {
                // The age stays 0 here, so callers comparing it with a limit treat the fix as
                // fresh.
                e.printStackTrace();
            }
        } else {
            ageMs = System.currentTimeMillis() - location.getTime();
        }
        return ageMs;
	}

	/**
	 * Example: after a scan at 100000 ms, a call at 125000 returns the cached value without
	 * scanning, while a call at 131000 scans again.
	 */
	private String getLocalIp() {
		try {
            long now = SystemClock.elapsedRealtime();
            if (now - lastLocalIpTime > 30000) {
                try {
                    // first non-loopback IPv4 address, or null if there is none
                    String ip = null;
                    // The label lets the inner loop leave both loops at the first match.
                    search:
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                ip = inetAddress.getHostAddress().toString();
                                break search;
                            }

                        }
                    }
                    // null is cached too when no interface qualifies, so the next scan waits the
                    // full 30 seconds.
                    localIp = ip;
                    lastLocalIpTime = now;
                } catch (SocketException e) {
                    e.printStackTrace();
                    // A SocketException clears the cache but leaves lastLocalIpTime unchanged, so
                    // the next call scans again.
                    localIp = null;
                }
                if (Logger.isDebugEnabled()) {
                    Logger.debug("local server ip:" + localIp);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return localIp;
	}

	/**
	 * Same acceptance rules as getGpsLocation, but reports only whether an acceptable fix younger
	 * than timeout milliseconds exists.
	 */
	public final boolean isGpsFixFresh(int timeout){
		boolean result = false;
		try {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				if (location.hasAccuracy() && location.getAccuracy() > 10000) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("discard gps result:" + location
								+ ",Accuracy=" + location.getAccuracy());
					}
				} else {
					if (getLocationAgeMs(location) < timeout) {
						result = true;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns an empty string when no scan data was found, when filling fails, or when
	 * appendParams reports that nothing location-related was written. Collection always runs as
	 * immediate with a 5000 ms window.
	 */
	public final String getLocationParams(boolean wifienable, boolean gpsfix, boolean indoor) {
		LocationParams locationParams = new LocationParams();
		String params = "";
		boolean force = true;
		if (collectHotspots(locationParams, force, 5000)) {
			if (fillLocationParams(locationParams, force)) {

				StringBuilder http_params = new StringBuilder();
				boolean isBase64 = false;
				// %2b is the URL-encoded plus sign. It separates records inside the bt and wf
				// values so a plus is not read as a space.
				String SEP1 = "%2b";
				if (locationParams.appendParams(http_params, true, false, SEP1,
						wifiScanner.isWifiEnabled(), isBase64, true)) {
					if (Logger.isDebugEnabled()) {
						Logger.debug(" #### getLocationParamString #### :"
								+ http_params.toString());
					}
					params = http_params.toString();
				}
			}
		}

		return params;
	}

	/**
	 * Returns false without touching the params when hasLocationData is false. An exception
	 * part-way returns false but keeps the fields set so far.
	 */
	public final boolean fillLocationParams(LocationParams locationParams,
			boolean immediate_get_gps) {
		boolean result = false;
		try {
			if (locationParams.hasLocationData()) {
				String deviceId = getDeviceId();

				locationParams.imei = deviceId;
				locationParams.vendorId = clientId;
				locationParams.oaid = DeviceIdUtils.getOaid(context);

				// Only a GPS fix under 10 seconds old is attached.
				locationParams.gpsLocation = getGpsLocation(10000);
				// 设置net type
				int nettype = cellScanner.getNetworkType();
				locationParams.networkType = nettype;

				// 设置local ip
				String ip = getLocalIp();
				locationParams.clientIp = ip;

				// packagename , userid
				locationParams.packageName = packageName;
				locationParams.userId = userId;

				// static locationParams
				if (TextUtils.isEmpty(LocationParams.deviceModel)) {
					// The model, hashed MAC and SDK level are static and filled once per process;
					// later calls skip each one while it stays non-empty.
					final String mode = Build.MODEL;
					String encoded = URLEncoder.encode(mode, "UTF-8");
					if (!TextUtils.isEmpty(encoded)) {
                        // Example: a 20-character encoded model is cut to its first 15 characters,
                        // while exactly 16 characters are kept.
                        if (encoded.length() > 16) {
                            encoded = encoded.substring(0, 15);
                        }
						LocationParams.deviceModel = encoded;
					}
				}
				if (TextUtils.isEmpty(LocationParams.macAddress)) {
					WifiManager wifiMgr = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					String macAddress = wifiInfo.getMacAddress();
					if (!TextUtils.isEmpty(macAddress)) {
						// Only the hashed value is stored; a null or empty MAC leaves the field
						// empty so the next call tries again.
						macAddress = DeviceIdUtils.md5(macAddress);
						LocationParams.macAddress = macAddress;
					}
				}
				if (TextUtils.isEmpty(LocationParams.sdkVersion)) {
					LocationParams.sdkVersion = URLEncoder
							.encode(android.os.Build.VERSION.SDK, "UTF-8");
				}

                result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * Returns true when it ended up with a cell list, a Wi-Fi list or a connected network. Scans
     * are only requested here, and the lists read right after come from the scanners' caches. A
     * scan started by this call may therefore show up only in a later call.
     */
    public final boolean collectHotspots(LocationParams locationParams,boolean immediate, long validTime) {
        boolean result = false;
        if (Logger.isDebugEnabled()) {
            Logger.debug("netlocation ----  getHotspots start ---- ");
        }
        if (!started)
            start();
        try {
            // update the scan results
            boolean isWifiConnected = wifiScanner.isWifiConnected();
            // Example: validTime 5000 gives a cell window of max(5000, 30000) = 30000 ms, or 90000
            // ms while Wi-Fi is connected.
            long longvalidTime = Math.max(validTime, defaultScanIntervalMs) * (isWifiConnected ? 3 : 1);
            cellScanner.requestScan(longvalidTime);

            // Example: immediate with validTime 5000 gives 5000 ms, or 15000 when connected; not
            // immediate gives 8000, or 24000 when connected.
            long normal_gap =Math.max(validTime,(immediate ? fastIntervalMs : normalIntervalMs));
            long curValidTime = normal_gap * (isWifiConnected ? 3 : 1);
            wifiScanner.requestScan(curValidTime);

            // 设置基站scantime
            locationParams.scanTime = android.os.SystemClock.elapsedRealtime();
            // 装填基站
            List cellCache = cellScanner.getScanResults(cellFreshnessMs, cellTimeoutMs);
            locationParams.cellList = cellCache;

            CellRecord cur = cellScanner.getCurrent();
            locationParams.currentCell = cur;

            // 装填wifi 热点
            List wifiApCache = wifiScanner.getScanResults(wifiFreshnessMs, wifiTimeoutMs);
            locationParams.wifiList = wifiApCache;

            // 装填连接的wifi
            CellRecord connectedWifi = wifiScanner.getCurrent();
            locationParams.connectedWifi = connectedWifi;
            if (locationParams.hasLocationData()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

	/**
	 * Does nothing once started. A Throwable anywhere aborts with started still false. A failing
	 * getDeviceId is caught on its own, so clientId is still computed.
	 */
	public final void start() {
		if (!started) {
			try {
				cellScanner = new CellInfoProvider(context);
				wifiScanner = new WifiMonitor(context);

				telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				packageName = context.getPackageName();
				try {
					deviceId = telephonyManager.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				clientId = DeviceIdUtils.getVerifyId(context);

				// start scanner
				cellScanner.start();
				wifiScanner.start();

				started = true;
				Logger.debug("HotspotManager start, deviceID:" + deviceId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Needs the scanners created by start(). A later start() builds new scanner objects.
     */
    public final void stop()  {
        cellScanner.stop();
        wifiScanner.stop();
        started = false;
        Logger.debug("HotspotManager stop");
    }

    /**
     * Needs start() first, since cellScanner is created there.
     */
    public final int getMcc() {
        return cellScanner.getMcc();
    }

    /**
     * False before start(), while connectivityManager is null, and when there is no active
     * network.
     */
    public final boolean isNetworkAvailable() {
        boolean result = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            result = ((activeNetwork != null) ? activeNetwork.isAvailable() : false);
        }
        return result;
    }

    public final boolean isWifiEnabled() {
        return wifiScanner.isWifiEnabled();
    }

    /**
     * Requests a Wi-Fi scan unless one was requested or received within the last 3 seconds; needs
     * start() first.
     */
    public final void refreshWifiScan() {
        wifiScanner.requestScan(3000L);
    }
    /**
     * Retries reading the device ID while it is null, and on success recomputes clientId to match.
     * Failures are swallowed and null is returned.
     */
    public final String getDeviceId() {
		if(deviceId==null && telephonyManager!=null){
			try {
				deviceId = telephonyManager.getDeviceId();
				if(deviceId!=null) clientId = DeviceIdUtils.getVerifyId(context);
			} catch (Throwable e) {}
		}
		return deviceId;
	}
}

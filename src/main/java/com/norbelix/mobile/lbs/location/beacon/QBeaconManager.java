/*
 * Scans nearby Bluetooth LE advertisements on API 21 and later and keeps recognised beacons in
 * timestamped caches. The scan callback offers each advertisement to the parsers in order and
 * stores the first parsed beacon in curBeacons, keyed by its string form. startScan copies
 * curBeacons into latestBeacons and then prunes stale entries. stopScan records the stop time and
 * prunes again. getBeacons and getJsonArrayBeacons turn either map into a delimited string or a
 * JSON array.
 */
package com.norbelix.mobile.lbs.location.beacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.norbelix.mobile.lbs.location.ap.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *查询周围Beacon
 * 
 */
public class QBeaconManager {
	public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

	public static final String ALTBEACON_FORMAT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";

	public static final String EDDYSTONE_TLM_FORMAT = "x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15";

	public static final String EDDYSTONE_UID_FORMAT = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";

	public static final String EDDYSTONE_URL_FORMAT = "s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v";

	public static final String URI_BEACON_FORMAT = "s:0-1=fed8,m:2-2=00,p:3-3:-41,i:4-21v";

	/**
	 * Set only inside the synchronized getInstance, so at most one manager exists per process.
	 */
	private static volatile QBeaconManager instance = null;

	private BluetoothAdapter bluetoothAdapter;

	private BluetoothLeScanner scanner;

	/**
	 * The constructor registers one parser, built from IBEACON_FORMAT, and the callback stops at
	 * the first parser that returns a beacon.
	 */
	private List<BeaconParser> parsers;

	// 存储匹配的记录，beacon唯一标示 <beacon的唯一标示，<beacon的发现时刻，BeaconItem对象>集合>

	private ConcurrentHashMap<String, Map<Long, QBeacon>> curBeacons;
	/**
	 * Filled by putAll from curBeacons at each startScan, so it holds the same inner map objects,
	 * not copies of them.
	 */
	private ConcurrentHashMap<String, Map<Long, QBeacon>> latestBeacons;// 缓存上一次匹配的beacons;

	private ScanCallback scanCallback;
	private Context context;

	/**
	 * Age in milliseconds beyond which lruBeaconsMap may evict an entry.
	 */
	private int cacheTime = 60 * 1000; // 缓存一分钟
	/**
	 * Stays 0 until the first stopScan, so before any stop the elapsed time in clearBeaconMap is
	 * far above 60000 and both maps are emptied.
	 */
	private long lastStopTime = 0l; // 记录最近一次关闭匹配的时间

	private QBeaconManager(Context context) {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		scanner = null;
		this.parsers = new ArrayList<BeaconParser>();
		this.curBeacons = new ConcurrentHashMap<String, Map<Long, QBeacon>>();
		this.latestBeacons = new ConcurrentHashMap<String, Map<Long, QBeacon>>();

		this.scanCallback = new ScanCallback() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public final void onScanResult(int callbackType, ScanResult result) {
				try {
					// The parsers read only the raw advertisement bytes, the signal strength and
					// the device.
					byte[] advertisedData = result.getScanRecord().getBytes();
					int rssi = result.getRssi();

					QBeacon beacon = null;
					for (BeaconParser parser : parsers) {
						if (parser == null) {
							continue;
						}

						beacon = parser.parse(advertisedData, rssi,
								result.getDevice());
						if (beacon != null) {
							break;
						}
					}

					if (beacon != null) {
						// A fresh single-entry map replaces any earlier one under the same key, so
						// each beacon keeps only its latest sighting time and reading.
						Map<Long, QBeacon> itemMap = new HashMap<Long, QBeacon>();
						itemMap.put(System.currentTimeMillis(), beacon);
						curBeacons.put(beacon.toString(), itemMap);
					}
				} catch (Exception e) {
					// Any failure, including a parse error, drops just this advertisement and
					// leaves the scan running.
					e.printStackTrace();
				}
			}

			@Override
			public final void onBatchScanResults(List<ScanResult> results) {
				Log.d("ibeacon", "Beacon: onBatchScanResults");
				super.onBatchScanResults(results);
			}

			@Override
			public final void onScanFailed(int errorCode) {
				if (Util.isDebug()) {
					Log.d("ibeacon", "Beacon: onScanFailed    " + errorCode);
				}

				// A failed scan goes through the normal stop path, which sets lastStopTime and
				// prunes the caches.
				QBeaconManager.this.stopScan();
				super.onScanFailed(errorCode);
			}
		};

		this.context = context;

		if (this.parsers != null) {
			this.parsers.add(new BeaconParser("IBEACON")
					.setLayout(IBEACON_FORMAT));
		}
	}

	public static synchronized QBeaconManager getInstance(Context context) {
		// Below API 21 no instance is created, so callers must handle a null return.
		if (Build.VERSION.SDK_INT < 21) {
			return null;
		}

		if (instance == null) {
			instance = new QBeaconManager(context);
		}

		return instance;
	}

	@SuppressLint("InlinedApi")
	public void startScan() {
		// Scanning needs the adapter in STATE_ON and the bluetooth_le system feature.
		if (!isBluetoothOn() || !isSupportBeacon()) {
			return;
		}
		// The snapshot is taken before pruning, but clearBeaconMap can still empty it when the
		// last stop is more than a minute old.
		setLatestBeacons();
		clearBeaconMap();
		BluetoothLeScanner scanner = getScanner();
		if (scanner != null) {
			List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
			// An empty filter matches every device, so recognition is left entirely to the
			// parsers.
			scanFilters.add(new ScanFilter.Builder().build());

			try {
				// If starting fails, the exception is only printed and no callbacks arrive.
				scanner.startScan(scanFilters,
						new ScanSettings.Builder()
								.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
								.build(), scanCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void stopScan() {
		// The stop time is set before clearBeaconMap runs, so the elapsed time seen there is near
		// zero and the caches are pruned rather than wiped.
		lastStopTime = System.currentTimeMillis();
		BluetoothLeScanner scanner = getScanner();
		if (scanner != null) {
			try {
				scanner.stopScan(scanCallback);

				if (Util.isDebug()) {
					Util.d("ibeacon ---- stopScan ---- ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		clearBeaconMap();
	}

	// 将当前匹配的beacons保存为上一次匹配的beacons
	private void setLatestBeacons() {
		clearLatestBeacons();

		latestBeacons.putAll(curBeacons);
	}

	public void clearLatestBeacons() {
		if (latestBeacons == null || latestBeacons.isEmpty()) {
			return;
		}

		latestBeacons.clear();
	}

	/**
	 * An entry older than cacheTime removes its whole key only when the map has more than three
	 * keys; otherwise the key stays until it is older than two minutes. For example, with
	 * cacheTime 60000 and a 90 s old entry, a map of five keys loses it, but a map of two keys
	 * keeps it.
	 */
	private void lruBeaconsMap(
			ConcurrentHashMap<String, Map<Long, QBeacon>> mBeacons) {
		Iterator<String> it = mBeacons.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();

			Iterator<Map.Entry<Long, QBeacon>> itemSet = mBeacons.get(key)
					.entrySet().iterator();
			while (itemSet.hasNext()) {
				Map.Entry<Long, QBeacon> item = itemSet.next();
				long createdTime = item.getKey(); // create time
				long currentTime = System.currentTimeMillis();
				if (currentTime - createdTime > cacheTime) {
					if (mBeacons.size() > 3) {
						mBeacons.remove(key);
					} else if (currentTime - createdTime > 2 * 60 * 1000) {
						mBeacons.remove(key);
					}
				}
			}
		}
	}

	/**
	 * Changes only the first age threshold in lruBeaconsMap; the two-minute limit and the
	 * one-minute wipe in clearBeaconMap stay fixed.
	 */
	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

	public void clearBeaconMap() {
		if (curBeacons == null || curBeacons.isEmpty()) {
			return;
		}

		lruBeaconsMap(curBeacons);

		// Wipes both caches once more than 60000 ms have passed since the last stopScan.
		if (System.currentTimeMillis() - lastStopTime > 60 * 1000) { // 关闭匹配一分钟后，清除beacons缓存
			curBeacons.clear();
			clearLatestBeacons();
		}
	}

	// 获取当前匹配的beacons
	public ConcurrentHashMap<String, Map<Long, QBeacon>> getCurBeacons() {
		// Returns the live map, so callers see later scan updates and any clearing.
		return curBeacons;
	}

	// 获取上一次匹配的beacons
	public ConcurrentHashMap<String, Map<Long, QBeacon>> getLatestBeacons() {
		return latestBeacons;
	}

	// beacons转换成String
	@SuppressWarnings("unchecked")
	public String getBeacons(
			ConcurrentHashMap<String, Map<Long, QBeacon>> beaconsMap) {
		// Builds "major,minor,rssi,uuid" entries joined by "+", keeping only beacons with rssi
		// above -90. It stops after the third beacon above -80; readings of -85, -70, -75 and -60
		// all get appended, and the loop breaks at -60.
		StringBuilder sb = null;
		String beaconStr = "";

		try {
			if (!beaconsMap.isEmpty()) {
				if (Util.isDebug()) {
					Log.d("ibeacon",
							" ----  getBeacons()  mBeacons size  ===== "
									+ beaconsMap.size());
				}

				sb = new StringBuilder();
				try {
					Map<Long, QBeacon> mtm = null;

					Iterator<Map.Entry<Long, QBeacon>> entry = null;
					int pos = 0;
					for (Iterator sit = beaconsMap.values().iterator(); sit
							.hasNext();) {
						mtm = (Map<Long, QBeacon>) sit.next();
						int rssi = 0;
						String major = "";
						String minor = "";
						String uuid = "";
						// When an inner map has several entries, the values of the last entry
						// iterated are the ones used.
						for (entry = mtm.entrySet().iterator(); entry.hasNext();) {
							Map.Entry<Long, QBeacon> e = entry.next();

							major = e.getValue().getId2().toString();
							minor = e.getValue().getId3().toString();
							rssi = e.getValue().getRssi();
							uuid = e.getValue().getId1().toString();
						}

						if (rssi > -90) { // 筛选信号强度大于-90的Beacons
							sb.append(major + "," + minor + "," + rssi + ","
									+ uuid + "+");
							if (rssi > -80) { // 取足3个信号强度大于-80的Beacon
								pos++;

								if (pos >= 3) {
									break;
								}
							}
						}
					}

					beaconStr = sb.toString();

				} catch (Exception e) {
					e.printStackTrace();
					beaconStr = "";
				}
			} else {
				beaconStr = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure before the string is built, such as a null map, returns the initial empty
			// string.
			return beaconStr;
		}
		try {
			// Removes the separator that follows the last entry.
			if (!TextUtils.isEmpty(beaconStr) && beaconStr.endsWith("+")) {
				beaconStr = beaconStr.substring(0, beaconStr.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return beaconStr;
	}

	@SuppressWarnings("unchecked")
	public JSONArray getJsonArrayBeacons(
			ConcurrentHashMap<String, Map<Long, QBeacon>> beaconsMap) {
		JSONArray beaconaArr = new JSONArray();

		// Unlike getBeacons, no signal filter or count limit is applied here; every key becomes
		// one object.
		if (beaconsMap.isEmpty()) {
			return beaconaArr;
		}

		Map<Long, QBeacon> mtm = null;

		try {
			Iterator<Map.Entry<Long, QBeacon>> entry = null;
			for (Iterator sit = beaconsMap.values().iterator(); sit.hasNext();) {
				mtm = (Map<Long, QBeacon>) sit.next();
				String major = "";
				String minor = "";
				String uuid = "";
				int rssi = 0;
				for (entry = mtm.entrySet().iterator(); entry.hasNext();) {
					Map.Entry<Long, QBeacon> e = entry.next();

					major = e.getValue().getId2().toString();
					minor = e.getValue().getId3().toString();
					rssi = e.getValue().getRssi();
					uuid = e.getValue().getId1().toString();

				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("major", major);
					obj.put("minor", minor);
					// The signal strength is stored as a string, the same as the other fields.
					obj.put("rssi", String.valueOf(rssi));
					obj.put("uuid", uuid);

				} catch (JSONException e) {
					// A failed put still appends the partly filled object.
					e.printStackTrace();
				}

				beaconaArr.put(obj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return beaconaArr;
	}

	private BluetoothLeScanner getScanner() {

		// Fetched once from the adapter and cached; while the result stays null, the lookup is
		// retried on each call.
		if (Build.VERSION.SDK_INT < 21) {
			return null;
		}
		try {
			if (scanner == null && bluetoothAdapter != null) {
				scanner = bluetoothAdapter.getBluetoothLeScanner();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return scanner;
	}

	public boolean isBluetoothOn() {
		boolean flag = true;
		try {
			// A missing adapter, any state other than STATE_ON, or a SecurityException all count
			// as off.
			if (bluetoothAdapter == null
					|| bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
				flag = false;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	public boolean isSupportBeacon() {
		boolean flag = false;
		try {
			// Any failure leaves the result false, so scanning is then skipped.
			flag = context.getPackageManager().hasSystemFeature(
					"android.hardware.bluetooth_le");
		} catch (Exception e) {

			e.printStackTrace();
		}

		return flag;
	}
}

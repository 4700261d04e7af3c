/*
 * Scans for Bluetooth LE advertisements and keeps the recognised beacons in a map keyed by each
 * beacon's toString(), which getBeacons() exports as JSON. A single instance is created lazily by
 * getInstance. The constructor fetches the default adapter and registers one parser with the
 * IBEACON_FORMAT layout. startScan clears the map, starts a low-latency scan with one empty filter
 * and stamps lastScanTime. scanCallback then fills the map until stopScan, or a scan failure,
 * stops scanning and clears the map again. Callers can use isScanTimeout to tell when five seconds
 * have passed since the last start.
 */
package com.qihoo.activityrecog.beacon;

import com.norbelix.mobile.lbs.location.beacon.BeaconParser;
import com.norbelix.mobile.lbs.location.beacon.QBeacon;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QBeaconManager {
    private Context context = null;
    private BluetoothAdapter adapter = null;
    private BluetoothLeScanner scanner = null;
    private long lastScanTime = 0;
    private boolean scanning = false;

    private static QBeaconManager instance = null;
    private List<BeaconParser> parsers = new ArrayList<>();
    private HashMap<String, QBeacon> beacons = new HashMap<>();

    /**
     * Returns null below API 21, so callers must null-check the result; the first call's context
     * is the one kept by the single instance, and contexts passed later are ignored.
     */
    public static QBeaconManager getInstance(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        if (instance == null) {
            instance = new QBeaconManager(context);
        }
        return instance;
    }


    private QBeaconManager(Context context) {
        this.context = context;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (parsers != null) {
            // This is the only parser registered, so scan results are matched against the iBeacon
            // layout alone.
            parsers.add(new BeaconParser("IBEACON").setLayout(IBEACON_FORMAT));
        }
    }

    @SuppressLint("InlinedApi")
    public void startScan() {
        // Both checks fail quietly: with Bluetooth off or no LE feature the call returns without
        // touching the map, the scanning flag or lastScanTime.
        if (!isBluetoothOn()) {
            return;
        }
        if (!isSupportBeacon()) {
            return;
        }

        // clear
        if (beacons != null) {
            // Results from an earlier scan are dropped, so getBeacons reports only what this scan
            // sees.
            beacons.clear();
        }

        BluetoothLeScanner scanner = this.getScanner();
        if (scanner != null) {
            List<ScanFilter> scanFilters = new ArrayList<>();
            // A filter built with no criteria matches every advertisement; selection happens
            // later, by RSSI and by the parsers.
            scanFilters.add(new ScanFilter.Builder().build());

            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            try {
                scanner.startScan(scanFilters, builder.build(), scanCallback);
                // scanning becomes true only if startScan did not throw, but lastScanTime is
                // stamped either way once a scanner exists.
                scanning = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastScanTime = System.currentTimeMillis();
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void stopScan() {
        BluetoothLeScanner scanner = this.getScanner();
        try {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            // The flag is reset even when no scanner is available; it stays true only if stopScan
            // throws.
            scanning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (beacons != null) {
            beacons.clear();
        }

    }

    public boolean isScanTimeout() {
        // Example: with lastScanTime at 10000 ms this is true from 15001 ms onward; with
        // lastScanTime still 0 because no scan ever started, it is true at once.
        return System.currentTimeMillis() > (lastScanTime + 5000);
    }


    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            try {
                byte[] advData = result.getScanRecord().getBytes();
                int mRssi = result.getRssi();
                // Signals weaker than -80 dBm are dropped, e.g. -85 is ignored while -80 is kept.
                if (mRssi < -80) {
                    return;
                }
                QBeacon beacon = null;
                // The first parser that returns a non-null beacon wins; a null result moves on to
                // the next parser, and null entries are skipped.
                for (BeaconParser parser : parsers) {
                    if (parser == null) {
                        continue;
                    }
                    beacon = parser.parse(advData, mRssi, result.getDevice());
                    if (beacon == null) {
                        continue;
                    }
                    break;
                }

                if (beacon != null) {
                    // A later sighting that yields the same toString() replaces the earlier entry,
                    // so the stored RSSI is the most recent one.
                    beacons.put(beacon.toString(), beacon);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.d("Beacon", "Beacon: onBatchScanResults");
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d("Beacon", "Beacon: onScanFailed");
            // A failed scan stops scanning and clears the map, leaving isScanning false.
            stopScan();
            super.onScanFailed(errorCode);
        }
    };


    /**
     * Returns null, not an empty array, when no beacons are held; each entry carries major, minor
     * and uuid, and the RSSI as a string.
     */
    public JSONArray getBeacons() {
        JSONArray ja = null;

        if (!beacons.isEmpty()) {
            try {
                ja = new JSONArray();
                for (QBeacon be : beacons.values()) {
                    String mUuid = be.getId1();
                    String mMajor = be.getId2();
                    String mMinor = be.getId3();
                    int mRssi = be.getRssi();

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("major", mMajor);
                        jo.put("minor", mMinor);
                        jo.put("rssi", String.valueOf(mRssi));
                        jo.put("uuid", mUuid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ja.put(jo);
                }
            } catch (Exception e) {
            }
        }

        return ja;
    }

    /**
     * Caches the scanner from the adapter on first success; if the adapter is null or the call
     * throws, the field stays null and the lookup is retried on the next call.
     */
    private BluetoothLeScanner getScanner() {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }

        try {
            if(scanner == null && adapter != null){
                scanner = adapter.getBluetoothLeScanner();
            }
        } catch (SecurityException e) {

        } catch (Throwable t) {

        }
        return scanner;
    }


    private boolean isBluetoothOn() {
        boolean result = false;
        try {
            // Only STATE_ON counts; other adapter states, a missing adapter or a thrown exception
            // all read as off.
            if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                result = true;
            }
        } catch (SecurityException e) {

        } catch (Throwable ex) {

        }
        return result;
    }

    private boolean isSupportBeacon() {
        try {
            // Any exception, including one from a null context, is treated as no LE support.
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
            return false;
        }
    }


    public static final String ALTBEACON_FORMAT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    public static final String EDDYSTONE_UID_FORMAT = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";
    public static final String EDDYSTONE_URL_FORMAT = "s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v";
    public static final String EDDYSTONE_TLM_FORMAT = "x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15";
    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    public static final String URI_BEACON_FORMAT = "s:0-1=fed8,m:2-2=00,p:3-3:-41,i:4-21v";
}

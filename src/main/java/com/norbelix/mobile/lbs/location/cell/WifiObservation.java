/*
 * Builds a Wi-Fi record from either a ScanResult or a WifiInfo: a normalized BSSID as id, the SSID
 * as name, the signal level, a time, and a validity flag that WifiMonitor checks.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.Locale;

final class WifiObservation extends CellRecord {
    
    /**
     * Any other object leaves bssid null, which becomes the empty string and so an invalid record.
     * Separators are removed and letters lowercased, so "AA:BB:CC:00:11:22" becomes
     * "aabbcc001122"; ids that are all zeros or all f are also invalid.
     */
    public final void parseScan(Object scanInfo, long now) {
        String bssid = null;
        if (scanInfo instanceof ScanResult) {
            ScanResult wslastScanResult = (ScanResult) scanInfo;
            bssid = wslastScanResult.BSSID;
            name = wslastScanResult.SSID;
            this.setSignal(wslastScanResult.level);
        } else if (scanInfo instanceof WifiInfo) {
            WifiInfo wslastScanResult = (WifiInfo) scanInfo;
            bssid = wslastScanResult.getBSSID();
            name = wslastScanResult.getSSID();
            this.setSignal(wslastScanResult.getRssi());
        }
            
        if (bssid == null) {
            bssid = "";
        }
            
        this.id = bssid.toLowerCase(Locale.US).replace(":", "").replace("-", "").replace(".", "");
        
        this.valid = !(this.id == null || this.id.length() == 0 || "000000000000".equals(this.id) || "ffffffffffff".equals(this.id));
        
        this.setTime(now);
    }
    
    @Override
    public final String describe() {
        final int signalLevel = this.getSignalLevel();
        String id;
        if (signalLevel <= 0) {
            id = this.id + "00";
        }
        else if (signalLevel < 10) {
            id = this.id + "0" + signalLevel;
        }
        else {
            int level = signalLevel;
            if (signalLevel >= 100) {
                level = 99;
            }
            id = this.id + level;
        }
        
        return id;
    }
}

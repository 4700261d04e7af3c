/*
 * Collects Wi-Fi access point observations for the scanner base class it extends. onStart gets the
 * WifiManager and registers a receiver for scan-result broadcasts. triggerScan asks the system for
 * a new scan, and each SCAN_RESULTS broadcast calls onScanResultReceived on this object.
 * scanHotspots then refreshes the connected access point in the inherited current field and turns
 * each scan result into a WifiObservation keyed by its normalized BSSID. The wifiScanEnabled flag
 * set by triggerScan decides whether scanHotspots reads results at all, and onStart must run
 * before any method that uses wifiManager or scanReceiver.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

public final class WifiMonitor extends HotspotScanner {
    private WifiManager wifiManager;
    private ScanReceiver scanReceiver;
    /**
     * Static, so runs of empty scan results are counted across all instances; it returns to zero
     * on any non-empty result and after reaching 5.
     */
    private static int scanFaildCount = 0;
    /**
     * Set by triggerScan from whether scanning is possible. While it is false, scanHotspots skips
     * getScanResults and returns false. It starts true, so results are still read before the first
     * trigger.
     */
    private boolean wifiScanEnabled = true;

    /**
     * Receiver for the scan-results broadcast; it passes the arrival time from elapsedRealtime and
     * 0 to the owning monitor, and only logs other actions.
     */
    final class ScanReceiver extends BroadcastReceiver {
        private WifiMonitor owner;

        private ScanReceiver() {
            this.owner = WifiMonitor.this;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                if ("android.net.wifi.SCAN_RESULTS".equals(action)) {
                    long now = SystemClock.elapsedRealtime();
                    
                    this.owner.onScanResultReceived(now, 0);
                } else if (Logger.isDebugEnabled()) {
                    Logger.info("WifiStateReceiver action:" + action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }

    public WifiMonitor(final Context context) {
        this.context = context;
    }

    /**
     * Refreshes the inherited current observation from getConnectionInfo, reusing the existing
     * object when there is one. current becomes null when there is no connection info or the
     * parsed BSSID is invalid. An exception is printed and can leave current partly updated.
     * Returns whether current is set afterwards.
     */
    private boolean collectConnection(final long now) {
        try {
            final WifiInfo wsconnection = this.wifiManager.getConnectionInfo();
            if (wsconnection != null) {
                if (current == null) {
                    current = new WifiObservation();
                }
                
                ((WifiObservation) current).parseScan(wsconnection, now);
                if (!current.isValid()) {
                    current = null;
                }
            }
            else {
                current = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return current != null;
    }
    
    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }
    
    @Override
    protected final boolean scanHotspots(final long now, final Map result) {
        boolean scanOk = false;
        
        this.collectConnection(now);
        
        if (Logger.isDebugEnabled()) {
            Logger.debug("wifiscan  ----  timeStamp-->"+now);
        }
        
        if (this.wifiScanEnabled) {
            final List<ScanResult> scanResults = this.wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() != 0) {
                scanOk = true;
                scanFaildCount = 0;
                for(ScanResult scanResult : scanResults) {
                    if (scanResult != null) {
                        try {
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(String.format("wifiscan  ----  timeStamp-- %09d(%06d) --- %s : %s", 
                                    scanResult.timestamp/1000, (now-scanResult.timestamp/1000), scanResult.BSSID, scanResult.SSID));
                            }
                            
                            final WifiObservation hotspot = new WifiObservation();
                            // ScanResult.timestamp is in microseconds since boot, so dividing by
                            // 1000 gives milliseconds; the debug line above prints now minus this
                            // value.
                            long time = scanResult.timestamp/1000;                            
                            hotspot.parseScan(scanResult, time);
                        
                            result.put(hotspot.getId(), hotspot);
                        }catch(Exception ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            }
            else {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("wifi getScanResults faild");
                }
                
                //连续5次取不到扫描结果时记录日志并重置计数
                if (++scanFaildCount == 5) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("wifi getScanResults faild2");
                    }
                    scanFaildCount = 0;
                }
            }
        }
        
        return scanOk;
    }
    
    @Override
    protected final void onStart() {
        wifiManager = (WifiManager) this.context.getSystemService("wifi");
        
        this.scanReceiver = new ScanReceiver();
        try {
            final IntentFilter scanIntentFilter = new IntentFilter();
            scanIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
            // Passing a new Handler delivers onReceive on the looper of the thread calling
            // onStart. If that thread has no Looper, the Handler constructor throws, the catch
            // prints it, and no broadcasts arrive.
            this.context.registerReceiver(this.scanReceiver, scanIntentFilter, null, new Handler());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("WifiMonitor doStart:" + this.context.getPackageName());
        }
    }
    
    @Override
    protected final void onStop() {
        // Must follow a successful registration in onStart, since unregisterReceiver throws for a
        // receiver that is not registered.
        this.context.unregisterReceiver(this.scanReceiver);
        if (Logger.isDebugEnabled()) {
            Logger.debug("WifiMonitor doStop:" + this.context.getPackageName());
        }
    }
    
    @Override
    protected final boolean triggerScan() {
        boolean triggered = false;
        boolean startedScan = false;
        
        try {
            boolean scanAlwaysAvailable = false;
            
            //支持api 18以上可以在wifi不可用时继续进行wifi扫描
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    scanAlwaysAvailable = this.wifiManager.isScanAlwaysAvailable();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            
            if (scanAlwaysAvailable || wifiManager.isWifiEnabled()) {
                this.wifiScanEnabled = true;
                startedScan = this.wifiManager.startScan();
            } else {
                this.wifiScanEnabled = false;
            }
            
            Logger.debug("startedScan wifi:"+wifiScanEnabled+", scanSuccess:"+startedScan);
            
            triggered = this.wifiScanEnabled;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return triggered;
    }
    
    /**
     * Reads connectivity state instead of WifiManager, so it does not depend on onStart. Any
     * error, such as a null NetworkInfo, is caught and gives false.
     */
    public final boolean isWifiConnected() {
        boolean wifiConnected = false;
        
        try { 
            //连接wifi判断
            ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifiConnected = wifiNetworkInfo.isConnected();
        }catch (Throwable tr) {
            tr.printStackTrace();
        }
        
        return wifiConnected;
    }
}

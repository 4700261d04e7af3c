/*
 * Wraps a location client behind one lazily built singleton. requestLocation asks the client for
 * updates on the main looper through a static proxy listener. Each result is stored as the last
 * known location with a wall-clock timestamp, then passed to this instance's listeners and after
 * them to the global ones. Errors follow the same fan-out without touching the stored location.
 * Requests are skipped while the last fix is under three seconds old.
 */
package com.qihoo.haosou.msearchpublic;

import android.os.Bundle;
import android.os.Looper;

import com.qihoo.msearch.activity.AppGlobal;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationManager {
    private static LocationManager instance;

    /**
     * Static, so shared by all callers; null until the first non-null fix or setLastLocationInfo
     * call.
     */
    private static QHLocation lastLocationInfo;

    /**
     * Starts at zero, so before any fix the interval is huge and the first request goes through
     * unless setLastLocationInfo was called.
     */
    private static long lastLocationTime;

    /**
     * Created together with the singleton and bound to it; every request reuses this one listener.
     */
    private static ProxyLocationListener proxyLocationListener;

    private static List<LocationListener> globalListeners;

    private List<LocationListener> locationListeners;

    private QHLocationManager locationClient;

    private HashMap<String, QHLocationClientOption> locationOptionMappings;

    private final static String KEY_SHENBIAN_HOME = "shenbian_home";

    public final static int DEFAULT_REQUEST_LOCATION_TIME = -1;

    /**
     * Sets the static proxy as a side effect, so it must run before requestLocation; getInstance
     * ensures that.
     */
    private static LocationManager createDefaultLocationManager() {
        LocationManager locationManager = new LocationManager();
        QHLocationManager locationClient = QHLocationManager.makeInstance(AppGlobal
                .getBaseApplication());
        locationManager.locationClient = locationClient;
        proxyLocationListener = new ProxyLocationListener(locationManager);
        return locationManager;
    }

    public List<LocationListener> getLocationListeners() {
        return locationListeners;
    }

    public void register(LocationListener locationListener) {
        if (locationListener != null) {
            // 有外面添加，需要添加线程安全测试
            if (locationListeners == null) {
                locationListeners = new ArrayList<LocationListener>();
            }
            // There is no duplicate check: a listener added twice is called twice per fix, and
            // unregister removes one copy at a time.
            locationListeners.add(locationListener);
        }
    }

    public void unregister(LocationListener locationListener) {
        if (locationListener != null && locationListeners != null) {
            // 有外面删除
            locationListeners.remove(locationListener);
        }
    }

    public static LocationManager getInstance() {
        // Lazy creation without locking.
        if (instance == null) {
            instance = createDefaultLocationManager();
        }
        return instance;
    }

    public static QHLocation getLastLocationInfo() {
        return lastLocationInfo;
    }

    public static void setLastLocationInfo(QHLocation location) {
        lastLocationInfo = location;
        // Any caller setting a location also resets the three-second throttle below.
        lastLocationTime = System.currentTimeMillis();
    }

    public static long getLastLocationInterval() {
        return System.currentTimeMillis() - lastLocationTime;
    }

    public static void registerGlobal(LocationListener globalListener) {
        if (globalListener != null) {
            if (globalListeners == null) {
                globalListeners = new ArrayList<LocationListener>();
            }
            globalListeners.add(globalListener);
        }
    }

    private LocationManager() {

    }

    public void requestLocation(QHLocationClientOption locationClientOption) {
        // E.g. with a fix at time t, a request at t+2000 ms returns without asking the client,
        // while one at t+3500 ms goes ahead.
        if (getLastLocationInterval() < 3000) {
            return;
        }
        if (locationClient != null) {
            // Reusing the same proxy for every option means all requests feed the same listener
            // lists.
            locationClient.requestLocationUpdates(locationClientOption, proxyLocationListener,
                    Looper.getMainLooper()); // 回调在主线程里执行
        }
    }

    public QHLocationClientOption getShenBianHomeLocationOption() {
        // Builds one option on the first call and caches it by key, so later calls return the same
        // mutable object; changing it affects all users.
        if (locationOptionMappings == null) {
            locationOptionMappings = new HashMap<String, QHLocationClientOption>();
        }
        QHLocationClientOption locationOption = locationOptionMappings.get(KEY_SHENBIAN_HOME);
        if (locationOption == null) {
            locationOption = new QHLocationClientOption();
            locationOption.setNeedAddress(true);
            locationOption.setScanSpan(DEFAULT_REQUEST_LOCATION_TIME);
            locationOptionMappings.put(KEY_SHENBIAN_HOME, locationOption);
        }
        return locationOption;
    }

    private static class ProxyLocationListener implements IQHLocationListener {

        private LocationManager locationManager;

        public ProxyLocationListener(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        @Override
        public void onReceiveLocation(QHLocation location) {
            // A null location is not stored but is still passed to every listener, so listeners
            // must accept null.
            if (location != null) {
                setLastLocationInfo(location);
            }
            List<LocationListener> locationListeners = null;
            if (locationManager != null) {
                locationListeners = locationManager.getLocationListeners();
            }
            if (locationListeners != null) {
                // 局部业务位置通知
                for (LocationListener locationListener : locationListeners) {
                    if (locationListener != null) {
                        locationListener.onReceiveLocation(location);
                    }
                }
            }
            if (globalListeners != null) {
                // 全局位置通知
                for (LocationListener locationListener : globalListeners) {
                    if (locationListener != null) {
                        locationListener.onReceiveLocation(location);
                    }
                }
            }
        }

        @Override
        public void onLocationError(int errCode) {
            List<LocationListener> locationListeners = null;
            if (locationManager != null) {
                locationListeners = locationManager.getLocationListeners();
            }
            if (locationListeners != null) {
                // 局部业务位置通知
                for (LocationListener locationListener : locationListeners) {
                    if (locationListener != null) {
                        locationListener.onLocationError(errCode);
                    }
                }
            }
            if (globalListeners != null) {
                // 全局位置通知
                for (LocationListener locationListener : globalListeners) {
                    if (locationListener != null) {
                        locationListener.onLocationError(errCode);
                    }
                }
            }
        }

        /**
         * Status changes are dropped and never forwarded to listeners.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * Only onReceiveLocation must be written. The proxy here calls only it and onLocationError,
     * and the other hooks default to doing nothing.
     */
    public static abstract class LocationListener {

        public void onLocationError(int errCode) {
            // 扩展
        }

        public abstract void onReceiveLocation(QHLocation location);

        public void onProviderServiceChanged(String provider, boolean isOpen) {
            // 扩展
        }

        public void onProviderStatusChanged(String provider, int status) {
            // 扩展
        }

        public void onGpsSatelliteStatusChanged(int status) {
            // 扩展
        }

        public void onReceiveCompass(float f) {

        }

    }

}

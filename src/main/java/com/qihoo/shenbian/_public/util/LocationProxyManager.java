/*
 * Wraps a QHLocationManager behind a lazily created singleton that requests periodic location
 * updates and forwards them to one LocationListener. Static fields separately keep the last stored
 * fix and the time it was stored. setLocationListener must run before requestLocation or any
 * setRequest method, because it creates the manager and the option object those calls use; calling
 * it again replaces the listener, the manager and the options. Updates are delivered on the main
 * looper, and the last-location fields change only through setLastLocationInfo, never from the
 * callbacks here.
 */
package com.qihoo.shenbian._public.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;

public class LocationProxyManager {

    public static final String DEFAULT_LOCATION_MANAGER_NAME = "__default_location_manager____";            //默认的QHLocationManager名字
    public static final int DEFAULT_REQUEST_LOCATION_TIME = 3000;                                           //默认的请求时间
    public static final int DEFAULT_REQUEST_LOCATION_MIN_DISTANCE = 1000;                                   //允许定位的误差范围

    private Context context;
    private QHLocationManager locationManager = null;                                                       //QHLocation的管理类
    /**
     * Static and null until setLocationListener runs, so the setRequest methods throw
     * NullPointerException if called earlier.
     */
    private static QHLocationClientOption locationOption;                                                   //QHLocation参数设置对象
    private static LocationProxyManager locationProxyManager;                                               //单例对象
    private static QHLocation lastLocationInfo;                                                             //最后一次的QHLocation对象
    /**
     * Milliseconds from System.currentTimeMillis(); stays 0 until setLastLocationInfo is first
     * called.
     */
    private static long lastLocationTime;                                                                   //最后一次的定位时间

    private LocationListener listener;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The constructor
     * does no setup, so the instance is not usable until setLocationListener runs.
     */
    public static LocationProxyManager getInstance() {
        if (locationProxyManager == null) {
            locationProxyManager = new LocationProxyManager();
        }
        return locationProxyManager;
    }

    private LocationProxyManager() {

    }

    //设置请求回调的监听
    public void setLocationListener(Context context, LocationListener listener) {

        this.context = context;
        locationManager = QHLocationManager.makeInstance(context);
        locationOption = new QHLocationClientOption();

        this.listener = listener;

        //允许返回地址信息
        locationOption.setNeedAddress(true);
        //允许使用GPS
        locationOption.setOpenGps(true);
        //设置定位的最小距离偏差
        locationOption.setMinDistance(LocationProxyManager.DEFAULT_REQUEST_LOCATION_MIN_DISTANCE);
        // Scan span is the update period in milliseconds, so by default the option asks for
        // updates every 3000 ms with a 1000 m minimum distance.
        locationOption.setScanSpan(LocationProxyManager.DEFAULT_REQUEST_LOCATION_TIME);
    }

    public void requestLocation() {

        String key;
        if (LogUtils.isDebug()) {
            //开发版
            key = "YOUR_LOCATION_API_KEY";
        } else {
            //发布版,暂时用开发版的key
            key = "YOUR_LOCATION_API_KEY";
        }

        // The key is only checked for emptiness and is never passed to the manager; with an empty
        // key no request is made and no callback ever fires.
        if (!TextUtils.isEmpty(key)) {

            // The anonymous callback reads the listener field at delivery time, so a later
            // setLocationListener redirects updates, and a null listener silently drops them.
            locationManager.requestLocationUpdates(locationOption, new IQHLocationListener() {
                @Override
                public void onReceiveLocation(QHLocation qhLocation) {
                    if (listener != null) {
                        listener.onReceiveLocation(qhLocation);
                        LogUtils.e("shang" + qhLocation.toString());
                    }
                }

                @Override
                public void onLocationError(int i) {
                    if (listener != null) {
                        listener.onLocationError(i);
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

            }, Looper.getMainLooper());
        }
    }

    /***************************************
     * 获取最后一次地理位置的信息
     ****************************************/
    public static QHLocation getLastLocationInfo() {
        return lastLocationInfo;
    }

    /***************************************
     * 设置最后一次地理位置的信息
     ****************************************/
    public static void setLastLocationInfo(QHLocation locationInfo) {
        LocationProxyManager.lastLocationInfo = locationInfo;
        // The timestamp is taken when the fix is stored, not from the fix itself, so
        // getLastLocationInterval measures time since this call.
        LocationProxyManager.lastLocationTime = System.currentTimeMillis();
    }

    /***************************************
     * 获取最后一次定位的时间
     ****************************************/
    public static long getLastLocationTime() {
        return LocationProxyManager.lastLocationTime;
    }

    /***************************************
     * 获取最后一次定位至今耗费的时间
     ****************************************/
    public static long getLastLocationInterval() {
        // Before any fix is stored lastLocationTime is 0, so this returns the full current epoch
        // milliseconds, a very large interval.
        return System.currentTimeMillis() - LocationProxyManager.lastLocationTime;
    }


    /***************************************
     * 设置定位的请求周期
     *
     * @param milliSecond 请求周期，单位：毫秒
     ****************************************/
    public void setRequestLocationTime(int milliSecond) {
        // Edits the option object that requestLocation hands to the manager, so call it between
        // setLocationListener and requestLocation. A later setLocationListener resets the period
        // to 3000 ms.
        locationOption.setScanSpan(milliSecond);
    }

    /***************************************
     * 设置请求的最小触发距离
     *
     * @param distance 请求的最小触发距离，单位：米
     ****************************************/
    public void setRequestMinDistance(int distance) {
        locationOption.setMinDistance(distance);
    }

    /***************************************
     * 设置是否开启Gps
     *
     * @param openGps 是否开启Gps
     ****************************************/
    public void setRequestOpenGps(boolean openGps) {
        locationOption.setOpenGps(openGps);
    }

    /**
     * Receives what the proxy forwards; onLocationError gets the manager's integer error code
     * unchanged.
     */
    public interface LocationListener {
        void onReceiveLocation(QHLocation qhLocation);

        void onLocationError(int i);
    }

}

/*
 * Loads a native location library once when the class initializes, and exposes a conversion that
 * rewrites a location's coordinates from WGS84 to GCJ02 in place.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.ap.Util;

import java.lang.reflect.Method;

class InnLooperThread {
    private static boolean libraryLoaded = false;
    private static String libraryName = "qhapplocation";
    static {
        String libPath = null;
        // A library directory is looked up reflectively through a static getLibPath method; any
        // failure, including a missing class, falls back to the system library search.
        try {
            Class<?> clazz = Class
                    .forName("com.norbelix.mobile.lbs.appfactory.QHStorageUtil");
            Method method = clazz.getDeclaredMethod("getLibPath");
            Object o = null;
            if (method != null) {
                o = method.invoke(null);
            }
            if (o != null) {
                libPath = (String) o;
            }
        } catch (Throwable e) {
            libPath = null;
        }

        try {
            if (null != libPath && libPath.length() > 0) {
                System.load(libPath + "/lib" + libraryName + ".so");
            } else {
                System.loadLibrary(libraryName);
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
            Util.d("LoadLibraryError:" + e2.getMessage());
        }
        libraryLoaded = true;
    }

    static boolean convertWgs84ToGcj02(QHLocation location) {
        try {
            // Slots 0 and 1 hold the input longitude and latitude, and the native call writes the
            // converted pair into slots 2 and 3.
            double[] result = new double[] {location.getLongitude(), location.getLatitude(),
                    location.getLongitude(), location.getLatitude()};

            if (nativeProjectWgs84ToGcj02(result)) {
                double longitude = result[2];
                location.setLatitude(result[3]);
                location.setLongitude(longitude);
                location.setCoorType("GCJ02");
                return true;
            }
        } catch (Throwable e) {
            // This also catches UnsatisfiedLinkError if the library never loaded, so the location
            // stays unchanged and false is returned.
            Util.d(e.getMessage());
        }
        return false;
    }

    private static native boolean nativeProjectWgs84ToGcj02(double[] projectBuffer);

}

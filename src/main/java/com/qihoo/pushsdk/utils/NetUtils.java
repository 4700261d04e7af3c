/*
 * Answers connectivity questions from the system ConnectivityManager and WifiManager, and checks
 * strings against an IPv4 pattern and the platform web URL pattern. When the system service or
 * active network is missing, the query methods return false or an empty string, logging some of
 * these cases through LogUtils. The methods share no state apart from the compiled pattern.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {
    private static final String TAG = NetUtils.class.getSimpleName();
    /**
     * Each octet is 0-199 via [01]?\d\d? (which allows leading zeros such as 007), 200-249 via
     * 2[0-4]\d, or 250-255 via 25[0-5]. Exactly four dot-separated octets are required, so an
     * octet of 256 or a three-part string fails.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public static boolean networkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtils.e(TAG, "networkAvailable connectivity == null");
        } else if (connectivity.getActiveNetworkInfo() != null) {
            // Reports whether the active network is available; with no active network the result
            // is false.
            return connectivity.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    public static boolean networkIsConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            LogUtils.e(TAG, "networkIsConnected connectivity == null");
        } else {
            NetworkInfo ntwkInf = cm.getActiveNetworkInfo();
            if (ntwkInf != null && ntwkInf.isAvailable() && ntwkInf.isConnected()) {
                // Reached only when the network is already connected, so this returns true.
                return ntwkInf.isConnected();
            }
        }
        return false;
    }

    public static String getNetworkType(Context context) {
        String mRet = "";
        try {
            ConnectivityManager conn =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ntwkInf = conn.getActiveNetworkInfo();
            if (ntwkInf != null && ntwkInf.isAvailable()) {
                // getExtraInfo may return null, so callers can receive null as well as "" when no
                // network is available.
                mRet = ntwkInf.getExtraInfo();
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "ex: " + ex.toString(), ex);
        }
        return mRet;
    }

    public static boolean isWiFi(Context context) {
        boolean isWifi = false;
        try {
            if (context != null) {
                ConnectivityManager conn =
                        (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conn != null) {
                    NetworkInfo ntwkInf = conn.getActiveNetworkInfo();
                    if (ntwkInf != null
                            && "WIFI".equalsIgnoreCase(ntwkInf.getTypeName())) {
                        isWifi = true;
                    }
                }
            }
        } catch (Throwable t) {
        }

        return isWifi;
    }

    public static String getSSID(Context context) {
        String SSID = "";
        try {
            WifiManager wifiManager =
                    (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            SSID = wifiInfo.getSSID();
            // Replaces null with "" so callers always get a non-null string.
            if (SSID == null) {
                SSID = "";
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString(), ex);
        }
        return SSID;
    }

    public static boolean validate(final String ip) {
        // matches() requires the whole string to be the address, so surrounding spaces or extra
        // text make it fail.
        Matcher matcher = PATTERN.matcher(ip);
        return matcher.matches();
    }

    public static boolean validateUrl(final String url) {
        // Uses the same whole-string matching, against the platform's web URL pattern.
        Matcher matcher = Patterns.WEB_URL.matcher(url);
        return matcher.matches();
    }
}

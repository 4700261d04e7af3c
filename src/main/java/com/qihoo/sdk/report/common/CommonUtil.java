/*
 * Gathers device, network and app facts for the reporting SDK and supplies shared helpers for
 * compression, logging, HTTP and service control. Package details load lazily into the static
 * packageManager and packageInfo fields, and the app key, channel, uid, process name and OAID are
 * kept in static fields after a successful read. Error paths log through logError or
 * logErrorMessage, which also append to a log file named after the app key. Some also report
 * through QHStatAgent.onError when feedback bit 2 is set. getLongFromSp reads the bundle that
 * fetchSamplingConfig stores when present, and PrefStore otherwise.
 */
package com.qihoo.sdk.report.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.location.Location;
import com.qihoo.sdk.report.network.NetworkService;
import com.qihoo360.qos.QosBridge;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public final class CommonUtil {
    private static final String TAG = "CommonUtil";

    /**
     * Shared lazy cache: whichever method first finds this field null stores its context's
     * PackageManager here, and later calls reuse it instead of taking one from their own context.
     */
    private static PackageManager packageManager = null;
    /**
     * Loaded once with flags 0 and reused by getUid, getVersionName and getVersionCode; it is
     * never refreshed, so version data stays as it was at first load for the life of the process.
     */
    private static PackageInfo packageInfo = null;

    /**
     * Fills both caches only when packageManager is still null; if another method set
     * packageManager first, packageInfo stays null here and is loaded later by the getters that
     * check it. If getPackageInfo throws, packageManager stays set while packageInfo stays null,
     * and the failure is only logged.
     */
    public static void initPackageInfo(Context context) {
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            }
        } catch (Throwable ex) {
            logErrorMessage(TAG, "init");
        }
    }

    /**
     * Asks the PackageManager whether the app's own package holds the permission; any exception
     * yields false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            hasPermission = (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable ex) {
            logError(TAG, "checkPermissions", ex);
        }
        return hasPermission;
    }

    public static String getOperatorName(String operatorCode) {
        String operatorName = operatorCode;
        if (operatorCode != null) {
            // Codes are compared ignoring case, and three of them share the first name; any other
            // code, or null, is returned as passed, so "99999" comes back as "99999".
            if (operatorCode.equalsIgnoreCase("46000") || operatorCode.equalsIgnoreCase("46002") ||
                operatorCode.equalsIgnoreCase("46007"))
                operatorName = "中国移动";
            else if (operatorCode.equalsIgnoreCase("46001"))
                operatorName = "中国联通";
            else if (operatorCode.equalsIgnoreCase("46003"))
                operatorName = "中国电信";
        }
        return operatorName;
    }

    /**
     * Picks the upload interval from GlobalConfig by connection category: 2 uses getG3Interval, 3
     * uses getG4Interval, -101 uses getWInterval, and everything else, including no connection
     * (-1), category 1 and unknown (0), falls to getG2Interval. For example, an LTE connection
     * gives NETWORK_TYPE_LTE, category 3 and so getG4Interval.
     */
    public static long getReportLimitByNetwork(Context context, QHStatAgent.DataUploadLevel dataUploadLevel) {
        long limit;
        int networkType2 = getNetworkType2(context);
        switch (toNetworkCategory(networkType2)) {
            case 2:
                limit = GlobalConfig.getG3Interval(context, dataUploadLevel);
                break;
            case 3:
                limit = GlobalConfig.getG4Interval(context, dataUploadLevel);
                break;
            case -101:
                limit = GlobalConfig.getWInterval(context, dataUploadLevel);
                break;
            default:
                limit = GlobalConfig.getG2Interval(context, dataUploadLevel);
        }
        return limit;
    }

    // -101 is wifi, -1 is no connection, 1/2/3 are 2G/3G/4G mobile networks, 0 is anything else
    private static int toNetworkCategory(int type) {
        // Only LTE maps to category 3; any type not listed here falls to 0 and so to getG2Interval
        // in getReportLimitByNetwork.
        switch (type) {
            case -101:
                return -101;
            case -1:
                return -1;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Same categories as toNetworkCategory, computed from the live connection on every call with
     * no caching.
     */
    public static int getNetworkCategory(Context context) {
        return toNetworkCategory(getNetworkType2(context));
    }

    /**
     * Returns -101 for a connected Wi-Fi network, the TelephonyManager network type for a
     * connected mobile network, and -1 when there is no active network or it is not both available
     * and connected. Any other connected type, or a caught exception, leaves 0. The -101 and -1
     * values lie outside the non-negative telephony type constants, so toNetworkCategory can tell
     * them apart.
     */
    public static int getNetworkType2(Context context) {
        int result = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isAvailable() && netinfo.isConnected()) {
                final int type = netinfo.getType();
                final int typeWifi = ConnectivityManager.TYPE_WIFI;
                if (type == typeWifi)
                    return -101;
                final int typeMobile = ConnectivityManager.TYPE_MOBILE;
                if (type == typeMobile) {
                    TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    result = telephonyManager.getNetworkType();
                }
            } else {
                result = -1;
            }
        } catch (Throwable ex) {
            logError(TAG, "", ex);
        }
        return result;
    }

    /**
     * Scans the interfaces for one named wlan0, in any case, and formats its hardware address as
     * upper-case hex pairs joined by colons; a six-byte address gives 17 characters such as
     * "0A:1B:2C:3D:4E:5F". Null comes back when no such interface exists, when it has no hardware
     * address, or when enumeration throws.
     */
    @TargetApi(9) public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                final byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes != null) {
                    final StringBuilder macSb = new StringBuilder();
                    // %02X prints a negative byte in its unsigned two-digit form, so byte -1
                    // becomes "FF:"; each byte adds a trailing colon, and the step below removes
                    // the last one.
                    for (byte b : macBytes)
                        macSb.append(String.format("%02X:", b));
                    // Guards the removal for an empty address array, where there is no colon to
                    // delete and an empty string is returned.
                    if (macSb.length() > 0) {
                        macSb.deleteCharAt(macSb.length() - 1);
                    }
                    return macSb.toString();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Same formatting and null cases as getWlanMacAddress, applied to the interface named eth0.
     */
    public static String getEthernetMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase("eth0")) continue;
                final byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes != null) {
                    final StringBuilder macSb = new StringBuilder();
                    for (byte b : macBytes)
                        macSb.append(String.format("%02X:", b));
                    if (macSb.length() > 0) {
                        macSb.deleteCharAt(macSb.length() - 1);
                    }
                    return macSb.toString();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns null when QHConfig reports ACCESS_WIFI_STATE unavailable, otherwise whatever
     * WifiInfo reports, so callers must handle both null and empty results.
     */
    @SuppressLint("MissingPermission") public static String getWifiMacAddress(Context context) {
        String macAddress = null;
        if (!QHConfig.checkPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug(TAG, "getMacBySystemInterface ACCESS_WIFI_STATE  is  disable");
            }
            return macAddress;
        }

        // Set before the try, so a failure after the permission check yields "" rather than null
        // and callers can tell the two cases apart.
        macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Throwable ex) {
        }
        return macAddress;
    }

    /**
     * Returns null when QHConfig reports the permission unavailable, when there is no WifiManager
     * or connection info, or on an exception; otherwise the BSSID as WifiInfo reports it.
     */
    public static String getWifiBssid(Context context) {
        String bssid = null;
        if (!QHConfig.checkPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug(TAG, "getWifiBSSID ACCESS_WIFI_STATE  is  disable");
            }
            return bssid;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getBSSID();
            }
        } catch (Throwable ex) {
            logError(TAG, "", ex);
        }
        return bssid;
    }

    /**
     * Null or empty input yields an empty array without creating a GZIP stream; otherwise the
     * UTF-8 bytes of the string are compressed in memory.
     */
    private static byte[] gzipCompress(String source) throws Exception {
        byte[] result = null;
        try {
            if (source == null || source.length() == 0) {
                return new byte[0];
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(stringToBytes(source));
                // finish writes the GZIP trailer before the buffer is read; the array is taken
                // only after finish and close, so it holds a complete GZIP stream.
                gzip.finish();
                gzip.close();
                result = out.toByteArray();
                out.close();
            }
        } catch (OutOfMemoryError e) {
            throw new Exception("OutOfMemoryError");
        } catch (InternalError e) {
            throw new Exception("InternalError");
        } catch (StackOverflowError e) {
            throw new Exception("StackOverflowError");
        }

        return result;
    }

    /**
     * GZIP first, then Base64 with NO_WRAP, so the result is a single line with no line breaks;
     * empty input gives an empty array. decompressBase64 reverses both steps.
     */
    public static byte[] compressAndEncode(String input) throws Exception {
        return Base64.encode(gzipCompress(input), Base64.NO_WRAP);
    }

    /**
     * Same bytes as compressAndEncode, returned as a string; Base64 output is ASCII, so the UTF-8
     * conversion keeps it unchanged.
     */
    public static String encodeString(String s) throws Exception {
        return bytesToString(compressAndEncode(s));
    }

    /**
     * Reverses compressAndEncode: Base64-decodes, gunzips in 256-byte chunks and turns the bytes
     * into a string with the platform default charset. Null, empty or wrongly sized input returns
     * "". Resource errors become checked Exceptions as in gzipCompress; any other failure is
     * logged, reported with the raw input when feedback bit 2 is set, and yields "".
     */
    public static String decompressBase64(byte[] bytes) throws Exception {
        String result = "";
        try {
            // Padded NO_WRAP Base64 always has a length that is a multiple of 4, so other lengths
            // are rejected up front; 10 bytes gives 10 % 4 = 2 and returns "".
            if (bytes == null || bytes.length == 0) {
                return result;
            } else if (bytes.length % 4 > 0) {
                return result;
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(bytes, Base64.NO_WRAP));
                GZIPInputStream gis = new GZIPInputStream(bis);
                byte[] buf = new byte[256];
                int count;
                // read returns -1 at the end of the GZIP data, ending the loop; a read of 0 bytes
                // writes nothing and the loop goes on.
                while ((count = gis.read(buf)) >= 0) {
                    out.write(buf, 0, count);
                }
                result = out.toString();
                // Close failures are ignored because the result is already built.
                try {
                    gis.close();
                    bis.close();
                    out.close();
                } catch (Exception e) {
                }
                return result;
            }
        } catch (OutOfMemoryError e) {
            throw new Exception("OutOfMemoryError");
        } catch (InternalError e) {
            throw new Exception("InternalError");
        } catch (StackOverflowError e) {
            throw new Exception("StackOverflowError");
        } catch (final Throwable throwable) {
            GlobalConfig.getApplicationContext();
            // Bit 2 of the feedback flags gates remote error reporting; the report carries the
            // stack trace followed by the undecodable input as text, under the "dcsdk" tag.
            if (isFlagSet(GlobalConfig.getFeedback(), 2)) {
                QHStatAgent.onError(GlobalConfig.getApplicationContext(), getStackTraceText(throwable) + "\n" + new String(bytes), "dcsdk");
            }
            logError(TAG, "", throwable);
        }
        return result;
    }

    /**
     * Returns a map where "up" is the bytes sent and "dn" the bytes received by the app's uid, as
     * counted by TrafficStats; both stay 0 when the uid cannot be found.
     */
    public static HashMap<String, Long> getTrafficStats(Context context) {
        HashMap<String, Long> res = new HashMap<String, Long>();
        res.put("up", 0L);
        res.put("dn", 0L);
        // getUid returns -1 until a lookup succeeds, which is the case handled next.
        int uid = getUid(context);
        if (uid < 0) {
            res.put("up", 0L);
            res.put("dn", 0L);
            return res;
        }
        long gprs_rev = TrafficStats.getUidRxBytes(uid);
        long gprs_trans = TrafficStats.getUidTxBytes(uid);
        res.put("up", gprs_trans);
        res.put("dn", gprs_rev);
        return res;
    }

    /**
     * Needs the INTERNET permission and an active network that reports itself available; unlike
     * getNetworkType2 it does not also require isConnected. Any exception counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean result = false;
        try {
            Context context = ctx.getApplicationContext();
            if (hasPermission(context, Manifest.permission.INTERNET)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netinfo = cm.getActiveNetworkInfo();

                if (netinfo != null && netinfo.isAvailable()) {
                    result = true;
                } else {
                    logErrorMessage(TAG, "Network error");
                    result = false;
                }
            } else {
                logErrorMessage(TAG, "lost----> " + Manifest.permission.INTERNET);
                result = false;
            }
        } catch (Throwable ex) {
            logError(TAG, "", ex);
        }
        return result;
    }

    /**
     * Reads one application meta-data entry from the manifest as a trimmed string. A null context,
     * missing info, missing bundle, missing key or null value all give "", and a non-string value
     * goes through toString, so an integer 123 gives "123".
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        if (context == null) {
            return value;
        }
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            ApplicationInfo appInfo =
                packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return value;
            }
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return value;
            }
            if (!bundle.containsKey(key)) {
                return value;
            }
            Object val = bundle.get(key);
            if (val == null) {
                return "";
            }
            value = val.toString();
            return value.trim();
        } catch (Throwable ex) {
            logError(TAG, "Could not read " + key + " meta-data from AndroidManifest.xml.", ex);
        }

        return value;
    }

    /**
     * Empty until loaded or set; loadAppKey treats "" as not yet loaded.
     */
    private static String appKey = "";
    /**
     * Null until the manifest is read once; after that it holds the result, even when that is "".
     */
    private static String channel = null;
    public static String getAppKey() {
        return appKey;
    }

    /**
     * Returns the cached key when non-empty, otherwise reads DC_APPKEY meta-data and caches it.
     * When the manifest has no key the cache stays "" and the manifest is read again on the next
     * call. The key also names the log file and the prefs suffix.
     */
    public static String loadAppKey(Context context) {
        if (appKey.length() > 0) {
            return appKey;
        } else {
            String result = getMetaData(context, "DC_APPKEY");
            appKey = result;
            return result;
        }
    }

    /**
     * Overrides the key used by loadAppKey and getPrefsSuffix; passing "" makes the next
     * loadAppKey read the manifest again.
     */
    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * A non-null channel from QHStatAgent always wins and is not cached here. Otherwise DC_CHANNEL
     * meta-data is read once and kept, so later calls skip the manifest even when the value was
     * "".
     */
    public static String getChannel(Context context) {
        String result = QHStatAgent.getChannel(context);
        if (result != null) {
            return result;
        }
        if (channel == null) {
            channel = getMetaData(context, "DC_CHANNEL");
        }
        return channel;
    }

    /**
     * Returns the runtime class name of the context without its package, so an instance of
     * MainActivity gives "MainActivity"; null gives "".
     */
    public static String getSimpleClassName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getClass().getSimpleName();
    }

    /**
     * Needs the GET_TASKS permission for the app's package and reports the top activity of the
     * first running task. It returns "" when the permission, the task list or its top activity is
     * missing, or when a call throws.
     */
    public static String getTopActivityName(Context context) {
        String tag = "";
        if (context == null) {
            return tag;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The label lets the checks below leave the block early with tag still "", without
            // nesting each check.
            activityLoop:
            if (hasPermission(context, Manifest.permission.GET_TASKS)) {
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks == null || tasks.isEmpty()) {
                    break activityLoop;
                }
                ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
                if (taskInfo == null || taskInfo.topActivity == null) {
                    break activityLoop;
                }
                // getShortClassName drops the package prefix when the class lives in the
                // component's own package, giving a name such as ".MainActivity".
                tag = taskInfo.topActivity.getShortClassName();
            } else {
                logErrorMessage(TAG, Manifest.permission.GET_TASKS);
            }
        } catch (Throwable ex) {
            logError(TAG, Manifest.permission.GET_TASKS, ex);
        }
        return tag;
    }

    /**
     * -1 means not yet known; once a lookup succeeds, the stored uid is returned from then on.
     */
    private static int uid = -1;
    /**
     * Also refills packageManager and packageInfo when packageInfo is missing; on failure uid
     * stays -1 and the next call tries again.
     */
    private static int getUid(Context context) {
        if (uid >= 0) {
            return uid;
        } else {
            try {
                if (packageInfo == null) {
                    packageManager = context.getPackageManager();
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                }
                uid = packageInfo.applicationInfo.uid;
            } catch (Throwable ex) {
                logError(TAG, "", ex);
            }
            return uid;
        }
    }

    /**
     * Holds the first non-empty name read; later calls return it whatever pid they pass.
     */
    private static String processName = null;
    /**
     * Reads /proc/<pid>/cmdline, whose arguments are separated by NUL characters, and keeps the
     * text up to the first NUL, which is the process name. If the file cannot be read, the pid
     * itself is used, so pid 1234 gives "1234".
     */
    public static String getProcessName(int pid) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        BufferedReader reader = null;
        StringBuilder sbCmdline = new StringBuilder();
        try {
            // ISO-8859-1 maps each byte to exactly one char, so reading char by char follows the
            // bytes of the file one to one.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
            int c;
            // The loop stops at a NUL (0) or at end of file (-1); an empty file leaves the name
            // "", which is not treated as cached.
            while ((c = reader.read()) > 0) {
                sbCmdline.append((char) c);
            }
            processName = sbCmdline.toString();
        } catch (Throwable ex) {
            processName = String.valueOf(pid);
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ex) {
                }
            }
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug(TAG, "processName: " + processName + " pid: " + pid);
            }
        }
        return processName;
    }

    /**
     * Returns Build.VERSION.RELEASE unchanged, logging it when logging is enabled.
     */
    public static String getOsVersion() {
        String result = Build.VERSION.RELEASE;
        if (QHStatAgent.isLoggingEnabled()) {
            logDebug("android_osVersion", "OsVersion" + String.valueOf(result));
        }
        return result;
    }

    public static String getDeviceUniqueId(Context context) {
        return buildDeviceId(context);
    }

    /**
     * Returns the id stored through GlobalConfig.getM2 when there is one. Otherwise it
     * concatenates IMEI, Android id and serial number in that order and hashes them with MD5. The
     * hash is stored through GlobalConfig.setM2 and the inputs are recorded in the QH_SDK_M2
     * prefs, so later calls reuse the stored id. Any exception yields "".
     */
    private static String buildDeviceId(Context context) {
        String firstDeviceId = "";
        try {
            firstDeviceId = GlobalConfig.getM2(context);
            if (TextUtils.isEmpty(firstDeviceId)) {
                String imei = getImeiBlocking(context);
                String androidId = getAndroidId(context);
                String serialNo = getSerialNumber();
                // A null serial number is appended as the text "null" by Java string
                // concatenation, and an empty IMEI adds nothing, so the hash input depends on
                // which parts were readable on the first call.
                firstDeviceId = imei + androidId + serialNo;
                firstDeviceId = MD5Utility.md5(firstDeviceId);
                String logs = "imei=" + imei + ", androidId=" + androidId + ", serialNo=" + serialNo + ", sImei2=" + firstDeviceId;
                logDebug("getIMEI2", logs);
                GlobalConfig.setM2(context, firstDeviceId);
                PrefStore.putValue("QH_SDK_M2", context, "M2_Info", logs, false);
            }
        } catch (Throwable ex) {
            logError(TAG, "", ex);
            firstDeviceId = "";
        }
        return firstDeviceId;
    }

    /**
     * Tries getDeviceId3 up to times + 1 times, where times is half of QHConfig.getImeiTimeout,
     * sleeping 2 seconds after each null result while times is positive. On the main thread only
     * one attempt is made, so the UI thread never sleeps here. For example, a timeout of 10 gives
     * times 5 and at most 6 attempts. A final null becomes "".
     */
    private static String getImeiBlocking(Context context) {
        int times = QHConfig.getImeiTimeout() / 2;
        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper() ? true : false;
        logDebug(TAG, "isUIThread=" + isUIThread);
        String imei = null;
        int count = 0;
        do {
            imei = getDeviceId3(context);
            count++;
            if ((imei == null) && (times > 0) && (!isUIThread)) {
                try {
                    Thread.sleep(2000L);
                } catch (Throwable ex) {
                }
            }
        }
        while ((imei == null) && (count <= times) && (!isUIThread));
        return imei == null ? "" : imei;
    }

    /**
     * Returns null when QHConfig reports READ_PHONE_STATE unavailable, when the TelephonyManager
     * call throws, or when it reports no device id.
     */
    public static String getDeviceId3(Context context) {
        String iemi = null;
        if (!QHConfig.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug(TAG, "getDeviceId READ_PHONE_STATE  is  disable");
            }
            return iemi;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            iemi = telephonyManager.getDeviceId();
            String msg = (iemi == null ? "no device id" : iemi);
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug("Permission", msg);
            }
        } catch (Throwable ex) {
        }
        return iemi;
    }

    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class; get is static, so the class object passed as receiver is ignored. Any failure returns
     * null.
     */
    private static String getSerialNumber() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            final Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Throwable ex) {
            logError(TAG, "", ex);
        }
        return serial;
    }

    private static String androidId = "";
    /**
     * Returns the androidId field when non-empty, otherwise asks Settings.System and then
     * Settings.Secure for ANDROID_ID. When both are empty it falls back to a fixed constant, so
     * the result is never empty.
     */
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String result = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(result)) {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(result)) {
            result = "0000000000000000";
        }
        return result;
    }

    /**
     * Takes the first line of /proc/cpuinfo, splits it on whitespace and joins the tokens from the
     * third onward. For "Processor : Model rev 1" the tokens are Processor, :, Model, rev, 1,
     * giving "Model rev 1". Returns "" when the file cannot be read.
     */
    public static String getCpuModel() {
        String[] result = {"", ""};
        String line;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr, 8 * 1024);

            if ((line = br.readLine()) != null) {
                String[] arrayOfString = line.split("\\s+");
                for (int i = 2; i < arrayOfString.length; i++) {
                    result[0] = result[0] + arrayOfString[i] + " ";
                }
                // If the second line is missing, the exception is caught after result[0] is
                // already built, so the model text is still returned.
                String[] arrayOfString2 = br.readLine().split("\\s+");
                result[1] = result[1] + arrayOfString2[2];
                br.close();
            }
        } catch (Throwable ex) {
            logError(TAG, "", ex);
        } finally {
            // Closing both readers also covers the paths where reading failed before the explicit
            // close above.
            closeQuietly(br);
            closeQuietly(fr);
        }
        return result[0].trim();
    }

    /**
     * Per-process counter appended to each id so ids created in the same millisecond differ.
     */
    private static long counter = 0;
    /**
     * Joins the current time in milliseconds with the counter and no separator, so time 1000 and
     * counter 7 give "10007".
     */
    public static String generateSequenceId() {
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(counter++);
    }

    /**
     * Reads local_report_policy through getLongFromSp with a default of 1 and narrows the long to
     * int.
     */
    public static int getLocalReportPolicy(Context context) {
        return (int) getLongFromSp(context, "local_report_policy", 1L);
    }

    /**
     * Returns null when QHConfig reports ACCESS_FINE_LOCATION unavailable. Otherwise it returns a
     * Location whose latitude and longitude stay unset unless some provider has a last known fix.
     * On API 23 and above the runtime permission is checked as well.
     */
    public static Location getLocation(Context context) {
        Location location = null;
        if (!QHConfig.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug(TAG, "getLatitudeAndLongitude ACCESS_FINE_LOCATION  is  disable");
            }
            return location;
        }
        location = new Location();
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (QHStatAgent.isLoggingEnabled()) {
                        logDebug("QHStatAgent", "没有读取位置权限");
                    }
                    return location;
                }
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> list = locationManager.getAllProviders();
            // Every provider is asked in turn and each non-null fix overwrites the one before, so
            // the result comes from the last provider in the list that has a fix.
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    android.location.Location lastLocation = locationManager.getLastKnownLocation(s);
                    if (lastLocation != null) {
                        location.latitude = "" + lastLocation.getLatitude();
                        location.longitude = "" + lastLocation.getLongitude();
                    } else {
                        if (QHStatAgent.isLoggingEnabled()) {
                            logDebug("QHStatAgent", "location is null");
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            logError(TAG, "", throwable);
        }
        return location;
    }

    /**
     * Returns "" when formatting the stack trace itself throws.
     */
    public static String getStackTraceText(Throwable ex) {
        String s = "";
        try {
            s = Log.getStackTraceString(ex);
        } catch (Throwable ex2) {
            logError(TAG, "getErrorInfo", ex2);
        }
        return s;
    }

    /**
     * Returns the application label cast to String, or "" when the lookup or the cast fails.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Throwable ex) {
            logError(TAG, "AppName", ex);
        }
        return appName;
    }

    /**
     * Uses the cached packageInfo, loading it on first use; a null or empty versionName gives "".
     */
    public static String getVersionName(Context context) {
        String appVersion = "";

        try {
            if (packageInfo == null) {
                packageManager = context.getPackageManager();
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            }
            appVersion = packageInfo.versionName;

            if (appVersion == null || appVersion.length() <= 0) {
                appVersion = "";
            }
        } catch (Throwable ex) {
            logError(TAG, "VersionInfo", ex);
        }
        return appVersion;
    }

    /**
     * Returns 0 for a null context or when the package lookup fails, otherwise versionCode from
     * the cached packageInfo.
     */
    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            if (context == null) {
                return 0;
            }
            if (packageInfo == null) {
                packageManager = context.getPackageManager();
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            }
            code = packageInfo.versionCode;
        } catch (Throwable ex) {
            logError(TAG, "getVersionCode", ex);
        }
        return code;
    }

    /**
     * Full path of the log file, computed on the first write and reused after that; "" means not
     * yet computed.
     */
    private static String logFilePath = "";

    /**
     * Writes to logcat only when QHStatAgent logging is on. The tag gets a QHStatAgent_ prefix
     * unless it already starts with QHStatAgent, and the message gets the thread id, as in "(12)
     * msg". Exceptions, including one from a null tag, are swallowed.
     */
    public static void logDebug(String tag, String msg) {
        try {
            if (QHStatAgent.isLoggingEnabled()) {
                if (!tag.startsWith("QHStatAgent")) {
                    tag = "QHStatAgent_" + tag;
                }
                long tid = Thread.currentThread().getId();
                msg = "(" + tid + ") " + msg;
                android.util.Log.d(tag, msg);
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Both log overloads forward directly, to logDebug and to logError.
     */
    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    /**
     * Same tag prefixing as logDebug, at warning level with a fixed build marker before the
     * message; nothing goes to the log file.
     */
    public static void logWarn(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            try {
                if (!tag.startsWith("QHStatAgent")) {
                    tag = "QHStatAgent_" + tag;
                }
                android.util.Log.w(tag, "2.15.0_022abe2b " + msg, null);
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * When logging is on, logs at error level and also appends the tag, message and stack trace to
     * the log file through writeLogToFile.
     */
    public static void logError(String tag, String msg, Throwable e) {
        if (QHStatAgent.isLoggingEnabled()) {
            try {
                if (!tag.startsWith("QHStatAgent")) {
                    tag = "QHStatAgent_" + tag;
                }
                android.util.Log.e(tag, "2.15.0_022abe2b " + msg, e);
                String err = tag + "\t" + msg + "\n" + Log.getStackTraceString(e);
                writeLogToFile(err);
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Like logError but with no throwable, so only the tag and message reach the log file.
     */
    public static void logErrorMessage(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            try {
                if (!tag.startsWith("QHStatAgent")) {
                    tag = "QHStatAgent_" + tag;
                }
                android.util.Log.e(tag, "2.15.0_022abe2b " + msg);
                String err = tag + "\t" + msg;
                writeLogToFile(err);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Builds the path from FileUtil2's log base dir, a DCLog folder and the app key, so key "abc"
     * gives DCLog/abc.txt. It creates the folders and file as needed, then appends one line of
     * time, pid-tid and text. Every failure is swallowed, so logging never throws into the caller.
     */
    private static void writeLogToFile(String text) {
        final Context context = GlobalConfig.getApplicationContext();
        try {
            if (logFilePath.length() == 0) {
                try {
                    String logPath = FileUtil2.joinPath(FileUtil2.getLogBaseDir(context), "DCLog");
                    FileUtil2.makeDirs(logPath);
                    // The file name uses the key from loadAppKey at the first write, and the path
                    // is kept, so a key set later does not move the file.
                    logFilePath = FileUtil2.joinPath(FileUtil2.getLogBaseDir(context), "DCLog/" + loadAppKey(context) + ".txt");
                } catch (Throwable e) {
                    android.util.Log.e(TAG, "", e);
                }
            }
            String filePath = logFilePath;
            final File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                logDebug(TAG, "开始创建文件" + String.valueOf(filePath));
                try {
                    file.createNewFile();
                    logDebug(TAG, "文件" + filePath + "创建成功");
                } catch (Throwable e) {
                }
            }
            // Opened in append mode so earlier entries are kept; each line reads "yyyy-MM-dd
            // HH:mm:ss", a tab, "pid-tid", a tab, then the text.
            final FileOutputStream out = new FileOutputStream(filePath, true);
            final PrintStream p = new PrintStream(out);

            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = s.format(new Date());
            String pid = android.os.Process.myPid() + "-" + android.os.Process.myTid();
            text = time + "\t" + pid + "\t" + text;
            p.println(text);
            p.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Null is ignored and close failures are swallowed, so this can run in finally blocks without
     * masking the first error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Starts the upload service only when neither manual mode nor recorder mode is on; in either
     * mode nothing is started. calledFromService is passed on to startNetworkService.
     */
    public static void startReporting(final Context context, boolean calledFromService) {
        try {
            if (QHConfig.isManualMode(context)) {
                logDebug("isManualMode", "true");
            } else if (QHConfig.isRecorderMode()) {
                logDebug("isRecorderMode", "true");
            } else {
                logDebug("isManualMode", "false");
                startNetworkService(context, calledFromService);
            }
        } catch (final Throwable throwable) {
            if (isFlagSet(GlobalConfig.getFeedback(), 2)) {
                QHStatAgent.onError(context, getStackTraceText(throwable), "dcsdk");
            }
        }
    }

    /**
     * Starts NetworkService with the current logging flag and adds immediately=true only when
     * called from a service. Failures are reported through QHStatAgent.onError when feedback bit 2
     * is set.
     */
    public static void startNetworkService(final Context ctx, boolean calledFromService) {
        try {
            Context context = GlobalConfig.resolveContext(ctx);
            Intent svc = new Intent(context, NetworkService.class);
            svc.putExtra("EnableLogging", QHStatAgent.isLoggingEnabled());
            if (calledFromService) {
                svc.putExtra("immediately", true);
            }
            context.startService(svc);
        } catch (final Throwable throwable) {
            if (isFlagSet(GlobalConfig.getFeedback(), 2)) {
                QHStatAgent.onError(ctx, getStackTraceText(throwable), "dcsdk");
            }
        }
    }

    /**
     * Prefers the application context from GlobalConfig and uses the passed context only when that
     * is null.
     */
    public static void stopNetworkService(Context context) {
        Context ctx = GlobalConfig.getApplicationContext();
        if (ctx == null) {
            if (QHStatAgent.isLoggingEnabled()) {
                logDebug(TAG, "stopNetworkService getApplicationContext is null");
            }
        } else {
            context = ctx;
        }
        context.stopService(new Intent(context, NetworkService.class));
    }

    /**
     * Tests one bit of number, counting from bit 0. For number 5 (binary 101), bit 2 gives 5 & 4 =
     * 4, which is above 0, so true; bit 1 gives 0 and so false. Positions above 63 return false.
     */
    public static boolean isFlagSet(long number, int falgName) {
        if (QHStatAgent.isLoggingEnabled()) {
            logDebug(TAG, "getFlag: number: " + number + " falgName: " + falgName);
        }
        if (falgName > 63) {
            return false;
        }

        return ((number & (1L << falgName)) > 0L);
    }

    /**
     * Decodes as UTF-8 and falls back to the platform charset if that throws.
     */
    public static String bytesToString(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (final Throwable ex) {
            return new String(bytes);
        }
    }

    /**
     * Mirrors bytesToString: UTF-8 with a platform-default fallback.
     */
    public static byte[] stringToBytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (final Throwable ex) {
            return str.getBytes();
        }
    }

    /**
     * Returns availMem from ActivityManager.MemoryInfo, in bytes, or -1 when the lookup throws.
     */
    public static long getAvailableMemory(Context context) {
        long ret = -1;
        try {
            ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            ret = memoryInfo.availMem;
        } catch (final Throwable ex) {
        }
        return ret;
    }

    /**
     * Hashes the installed package names with MD5 after sorting them and joining them without
     * separators, so the result does not depend on the order the PackageManager lists them. For
     * packages b.app and a.app the input is "a.appb.app". Returns "OOM" on OutOfMemoryError and
     * "E" on any other failure.
     */
    public static String getInstalledPackagesHash(Context context) {
        String result = "OOM";
        try {
            List<String> apps = new ArrayList<String>(256);
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            List<PackageInfo> packInfos =
                packageManager.getInstalledPackages(0);

            for (int i = 0; i < packInfos.size(); i++) {
                apps.add(packInfos.get(i).packageName);
            }
            Collections.sort(apps);

            int size = apps.size();
            StringBuilder strBuilder = new StringBuilder(size + 10);
            for (int j = 0; j < apps.size(); j++) {
                strBuilder.append(apps.get(j));
            }
            String input = strBuilder.toString();
            result = MD5Utility.md5(input);
        } catch (final OutOfMemoryError e) {
            result = "OOM";
        } catch (final Throwable throwable) {
            result = "E";
        }
        return result;
    }

    /**
     * Opens and configures the connection and, when content is not null, writes the body encoded
     * with the given charset before returning; the caller then reads the response. Redirects are
     * not followed and caching is off.
     */
    public static HttpURLConnection makeConnection(String path, String method, String content, String encoding) throws Exception {
        if (QHStatAgent.isLoggingEnabled()) {
            logDebug(TAG, "makeConnection: path: " + path + " method: " + method + " data: " + content
                    + " charset: " + encoding);
        }
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // The User-Agent carries a random number from 0 to 99, such as "dcsdk(r:42)".
        String agent = String.format(Locale.getDefault(), "dcsdk(r:%d)", new Random().nextInt(100));
        connection.setRequestProperty("User-Agent", agent);
        // Below API 19 the connection is closed after each request instead of being kept alive.
        if (Build.VERSION.SDK_INT < 19) {
            connection.setRequestProperty("Connection", "close");
        }
        connection.setConnectTimeout(45000);
        connection.setReadTimeout(60000);
        connection.setAllowUserInteraction(false);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if (content != null) {
            byte[] contentData = content.getBytes(encoding);
            long contentDataLength = contentData.length;
            // The long overload of setFixedLengthStreamingMode exists only from API 19, so older
            // versions use the int overload.
            if (Build.VERSION.SDK_INT >= 19) {
                connection.setFixedLengthStreamingMode(contentDataLength);
            } else {
                connection.setFixedLengthStreamingMode((int) contentDataLength);
            }
            String size = String.valueOf(contentDataLength);
            connection.setRequestProperty("Content-Length", size);
            connection.setDoOutput(true);
            // The body is fully written and the stream closed here, so the request goes out before
            // the caller touches the response.
            OutputStream out = connection.getOutputStream();
            out.write(contentData);
            out.flush();
            out.close();
        }
        return connection;
    }

    /**
     * Reads until end of stream in 5 KB chunks and decodes the bytes with the given charset. It
     * returns null for a null stream or on any read or decoding error. The input stream is left
     * open for the caller to close.
     */
    public static String readStream(InputStream in, String encoding) {
        String result = null;
        if (in != null) {
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[5 * 1024];
                int len = -1;
                while ((len = in.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                result = bos.toString(encoding);
            } catch (Throwable ex) {
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Throwable ex) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds the first run of frames for the given class and method, then walks the stack from the
     * frame after that run. The first Activity class gives false, the first Service class gives
     * true, and reaching an android. frame or the end gives false. A class that cannot be loaded
     * also gives false through the catch. With target X.track and frames X.track,
     * MyService.onStartCommand, android.app.ActivityThread.main, the caller index is 1 and the
     * result is true.
     */
    public static boolean isCalledFromService(final StackTraceElement[] elements, final String superClassCanonicalName, final String methodName) {
        try {
            if (elements != null && elements.length != 0) {
                int fromIndex = 0;
                boolean fromTargetStart = false;
                boolean callerFound = false;
                for (int i = 0; i < elements.length; i++) {
                    StackTraceElement ste = elements[i];
                    // Once a matching frame is seen, every later index is recorded, so fromIndex
                    // ends on the first non-matching frame after the run.
                    if (fromTargetStart) {
                        fromIndex = i;
                    }
                    if (ste.getClassName().equals(superClassCanonicalName)
                        && ste.getMethodName().equals(methodName)) {
                        fromTargetStart = true;
                    } else if (fromIndex > 0) {
                        callerFound = true;
                        break;
                    }
                }
                // only a frame following the target method's frames counts as its caller
                if (!callerFound) {
                    return false;
                }
                for (int i = fromIndex; i < elements.length; i++) {
                    StackTraceElement ste = elements[i];
                    if (ste.getClassName().startsWith("android.")) {
                        break;
                    }
                    Class<?> clazz = Class.forName(ste.getClassName());
                    if (Activity.class.isAssignableFrom(clazz)) {
                        return false;
                    } else if (Service.class.isAssignableFrom(clazz)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Merges the given properties into the JSON file QH_SDK_superProperties in the data directory
     * on the EventReporter executor, so the call returns before the file changes. With
     * keepExisting true, existing keys win: file {"a":1} and properties {"a":2,"b":3} give
     * {"a":1,"b":3}. With false they give {"a":2,"b":3}.
     */
    public static void setSuperProperties(final Context context, final JSONObject properties, final boolean keepExisting) {
        BaseTask baseTask = new BaseTask(false) {
            @Override
            public final void doTask() throws Throwable {
                FileLocker fileLocker = null;
                try {
                    // The superProperties lock is held across read, merge and write, so other
                    // holders of that lock wait until the file is written; the finally block
                    // releases it even when the merge fails.
                    fileLocker = FileLocker.open(context, "superProperties");
                    fileLocker.lock();

                    String filePath = FileUtil2.getDataDirPath(context) + "QH_SDK_superProperties";
                    String superStr = FileUtil2.readFile(filePath);
                    // A missing or empty file starts from an empty object; malformed JSON throws
                    // before the write, so the file is left as it was.
                    JSONObject superJo = TextUtils.isEmpty(superStr) ? new JSONObject() : new JSONObject(superStr);

                    for (Iterator<String> iterator = properties.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        if (!keepExisting) {
                            superJo.put(key, properties.get(key));
                        } else {
                            if (!superJo.has(key)) {
                                superJo.put(key, properties.get(key));
                            }
                        }
                    }

                    FileUtil2.writeFile(filePath, superJo.toString());
                } catch (Throwable ex) {
                    logError(TAG, "setSuperProperties", ex);
                } finally {
                    if (fileLocker != null) {
                        try {
                            fileLocker.unlock();
                            fileLocker.close();
                        } catch (Throwable e) {
                            logError(TAG, "fileLock unlock or close error", e);
                        }
                    }
                }
            }
        };
        EventReporter.getExecutor(context).execute(baseTask);
    }

    /**
     * Asks the provider, through its GET_EVENT_SP_VALUES call, for the event's values. The
     * defaults are LimitItems from GlobalConfig.limitItems, SamplingResult_<eventName> of -1 and
     * local_report_policy of 1. The returned bundle goes into EventReporter.bundleHolder for
     * getLongFromSp. On failure the holder keeps its earlier contents.
     */
    public static void fetchSamplingConfig(final Context context, final String eventName) {
        Bundle tmpValueBundle = new Bundle();
        tmpValueBundle.putLong("LimitItems", GlobalConfig.limitItems);
        tmpValueBundle.putLong("SamplingResult_" + eventName, -1);
        tmpValueBundle.putLong("local_report_policy", 1L);
        Bundle defaultValueBundle = new Bundle();
        // The defaults travel nested under the "default" key of the extras bundle.
        defaultValueBundle.putBundle("default", tmpValueBundle);

        try {
            Uri uri = MultiprocessSharedPreferences.getSPProviderAUTHORIT(context);
            Bundle bundle =
                context.getContentResolver().call(uri, "GET_EVENT_SP_VALUES", null, defaultValueBundle);
            EventReporter.bundleHolder.set(bundle);
            logDebug(TAG, "bundle" + String.valueOf(defaultValueBundle));
        } catch (final Throwable throwable) {
            logError(TAG, "", throwable);
        }
    }

    /**
     * Reads the key from the bundle in EventReporter.bundleHolder when there is one, otherwise
     * from PrefStore; the default is returned when the key is absent or a call throws.
     */
    public static long getLongFromSp(Context context, String key, long defaultValue) {
        long result = defaultValue;
        try {
            Bundle bundle = EventReporter.bundleHolder.get();
            if (bundle != null) {
                result = bundle.getLong(key, defaultValue);
            } else {
                result = PrefStore.getLong(null, context, key, defaultValue);
                logDebug(TAG, "getLong key= " + key + " threadLocal is null");
            }
        } catch (final Throwable throwable) {
            logError(TAG, "", throwable);
        }
        return result;
    }

    /**
     * Upper-case hex digits indexed by a nibble value from 0 to 15.
     */
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns the lower-case hex MD5 of the first signing certificate, 32 characters for the
     * 16-byte digest, or "" when there is no signature or the lookup fails. For a digest byte of
     * -89, b & 0xff gives 167; its high nibble 10 maps to 'A' and its low nibble 7 to '7', giving
     * "a7" after lower-casing.
     */
    public static String getSignatureMd5(Context context) {
        String result = "";
        try {
            PackageInfo pis = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
            result = "";

            if (pis.signatures.length > 0) {
                Signature certificate = pis.signatures[0];
                byte[] publicKey = certificate.toByteArray();
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(publicKey);
                char[] chars = new char[2 * digest.length];
                for (int i = 0; i < digest.length; i++) {
                    byte b = digest[i];
                    int bi = b & 0xff;
                    chars[i * 2] = HEX_DIGITS[bi >>> 4];
                    chars[i * 2 + 1] = HEX_DIGITS[bi & 0xf];
                }
                result = new String(chars).toLowerCase();
            }
        } catch (Exception ex) {
            logError(TAG, "", ex);
        }
        return result;
    }

    /**
     * Starts with count 0, so an await before any bind returns at once; getOaid replaces it with a
     * count-1 latch for each bind attempt.
     */
    private static CountDownLatch oaidLatch = new CountDownLatch(0);
    /**
     * Set from the binder when the service connects and cleared on disconnect; while it is
     * non-null, getOaid does not bind again.
     */
    private static volatile QosBridge oaidService = null;
    /**
     * Cached OAID; once non-empty, getOaid returns it without binding.
     */
    private static String oaid = null;
    /**
     * Counts refused binds and timed-out waits; at 5, getOaid stops trying and returns null.
     */
    private static int bindFailures = 0;
    /**
     * At most one thread runs the binder calls, one task at a time, and that thread ends as soon
     * as the queue is empty.
     */
    private static final ExecutorService executor =
        new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Connection callbacks arrive on the main thread, so the blocking getOAID call is handed to
     * the executor; after the read, the latch is released and the service unbound.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {
            logDebug(TAG, "Service has unexpectedly onServiceConnected");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        oaidService = QosBridge.Stub.asInterface(iBinder);
                        // The OAID is stored before countDown, and countDown happens-before the
                        // waiting await returns, so the waiter in getOaid sees the value.
                        oaid = oaidService.getOAID();
                        oaidLatch.countDown();
                        Context c = GlobalConfig.getApplicationContext();
                        if (c != null) {
                            c.unbindService(serviceConnection);
                        }
                    } catch (final Throwable throwable) {
                        logError(TAG, "ServiceConnection", throwable);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            logDebug(TAG, "Service has unexpectedly disconnected");
            // Clearing the binder lets the next getOaid call bind again.
            oaidService = null;
        }
    };

    /**
     * 获取OAID 同步操作，耗时不确定，放在子线程使用
     */
    public static synchronized String getOaid(Context context) {
        // Synchronization keeps concurrent callers from binding twice. A cached value returns at
        // once, and after 5 failures null is returned without binding.
        if (!TextUtils.isEmpty(oaid))
            return oaid;
        else if (bindFailures >= 5)
            return null;

        try {
            if (oaidService == null) {
                // A fresh count-1 latch is created before binding so the connection callback
                // releases the waiter of this attempt.
                oaidLatch = new CountDownLatch(1);
                try {
                    Intent intentService = new Intent("com.qihoo360.qos.QosService");
                    // Setting the package restricts the bind to a matching service declared inside
                    // this app.
                    intentService.setPackage(context.getPackageName());
                    if (!context.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE)) {
                        // When bindService refuses, the latch is released at once so the await
                        // below returns immediately instead of waiting out the full second.
                        if (oaidLatch.getCount() == 1)
                            oaidLatch.countDown();
                        bindFailures++;
                        logWarn(TAG, "unable bind qos service");
                    }
                } catch (Throwable throwable) {
                }
            }
            // Waits at most one second, and a timeout counts as a failure. A connection that
            // completes later still stores the OAID, so the next call returns it from the cache;
            // this call may return null.
            if (!oaidLatch.await(1, TimeUnit.SECONDS)) {
                logWarn(TAG, "getOAID await timeout");
                bindFailures++;
            }
        } catch (Throwable throwable) {
            logError(TAG, "getOAID", throwable);
        }

        return oaid;
    }

    /**
     * Free bytes on the storage that holds the app's data.
     */
    public static long getAvailableStorage(Context context) {
        // getAvailableBytes is the API 18 StatFs call; any failure, including a missing method on
        // an older platform, returns 0.
        try {
            android.os.StatFs stat = new android.os.StatFs(context.getFilesDir().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Throwable e) {
            logError(TAG, "getAvailableStorage", e);
            return 0;
        }
    }

    /**
     * The device facts sent with the configuration when feedback bit 4 asks for them.
     */
    public static String getExtraConfig(Context context) {
        // The result looks like {"cpu":"...","os":"...","mem":123,"storage":456}; a failure part
        // way keeps the keys already added and still returns them.
        JSONObject config = new JSONObject();
        try {
            config.put("cpu", getCpuModel());
            config.put("os", getOsVersion());
            config.put("mem", getAvailableMemory(context));
            config.put("storage", getAvailableStorage(context));
        } catch (Throwable e) {
            logError(TAG, "getExtraConfig", e);
        }
        return config.toString();
    }

    /**
     * Suffix of the shared preference files, one set of files per app key.
     */
    public static String getPrefsSuffix(Context context) {
        // Key "abc" gives "_abc"; with no key loaded the suffix is just "_".
        return "_" + loadAppKey(context);
    }

    /**
     * Returns a new pool of at most one thread that runs tasks in submission order from an
     * unbounded queue; the idle thread ends after 60 milliseconds.
     */
    public static ExecutorService createExecutor() {
        return new ThreadPoolExecutor(0, 1, 60, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}

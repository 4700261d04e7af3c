package com.qihoo.pushsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.qihoo.manufacturer.PushManufactureManager;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.taldalor.TaldaLorManager;

import java.util.Random;

/**
 * Device facts the push SDK reports and uses: manifest meta-data, the device id (M2), the phone
 * maker's push channel, the network type and the current process.
 */
public class AndroidUtils {
    private static final Random random = new Random();

    /** The manifest meta-data value as text, "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key)).trim();
            }
        } catch (Exception e) {
            LogUtils.e("AndroidUtils", "getMetaData " + key, e);
        }
        return "";
    }

    public static String getDeviceM2(Context context) {
        return QHDevice.getDeviceId(context, QHDevice.DataType.M2);
    }

    /** Version of the phone maker's push service (0 when the device has none). */
    public static int getManufactureSdkVersionCode(Context context) {
        return context == null ? 0 : TaldaLorManager.getVersionCode(context);
    }

    public static boolean isSupportManufacturerPushService(Context context) {
        return context != null && PushManufactureManager.getInstance().getPushManufacturer(context) != null;
    }

    /** A random int in [min, max]. */
    public static int randInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }

    /** -1 no network, 1 wifi, 2 2G, 3 3G, 4 4G, 0 other. */
    public static int getDetailNetworkTypeCode(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case 1: case 2: case 4: case 7: case 11:
                return 2;
            case 3: case 5: case 6: case 8: case 9: case 10: case 12: case 14: case 15:
                return 3;
            case 13:
                return 4;
            default:
                return 0;
        }
    }

    public static String getCurrentProcessName() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }
}

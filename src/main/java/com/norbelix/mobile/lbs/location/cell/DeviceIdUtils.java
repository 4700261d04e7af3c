/*
 * Produces two device identifiers and caches each one in a static field. getVerifyId MD5-hashes
 * the telephony device id, the Android id and the serial number once, then persists the hex result
 * in default shared preferences, so later calls and later runs return the stored value. getOaid
 * binds to a service in the app's own package and waits up to one second for OaidServiceConnection
 * to fill a one-slot array. It then unbinds and caches whatever arrived.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DeviceIdUtils {
    private static String verifyId = "";
    private static String oaid = "";
    private static boolean oaidFetched = false;

    /**
     * Reads the ro.serialno system property through reflection on android.os.SystemProperties; any
     * failure is logged and gives "".
     */
    private static String getSerialNumber() {
        String serialNumberStr = null;
        try {
            Class proClass = Class.forName("android.os.SystemProperties");
            if (proClass != null) {
                Method getMethod = proClass.getMethod("get", String.class,
                        String.class);
                if (getMethod != null) {
                    serialNumberStr = (String) getMethod.invoke(proClass,
                            "ro.serialno", "");
                }
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", e.getMessage());
        }

        return serialNumberStr == null ? "" : serialNumberStr;
    }

    /**
     * Looks in the static cache first, then the "verify_Id" preference, then computes a fresh
     * hash. A null context returns "" without caching anything. On the first computation, the same
     * value is stored in verifyId and in preferences, then returned.
     */
    public static String getVerifyId(Context context) {
        if (!TextUtils.isEmpty(verifyId)) {
            return verifyId;
        }

        if (context == null) {
            return "";
        }

        String resultId = "";
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        resultId = preferences.getString("verify_Id", "");
        if (!TextUtils.isEmpty(resultId)) {
            verifyId = resultId;
        } else {
            // Parts that are unavailable contribute "", so the hash still forms from whatever is
            // present.
            verifyId = context == null ? ""
                    : md5(getDeviceIdSafe(context)
                    + getAndroidId(context) + getSerialNumber());
            // apply writes asynchronously and exists from API 9; older levels use the blocking
            // commit.
            int version = Build.VERSION.SDK_INT;
            if (version >= 9) {
                preferences.edit().putString("verify_Id", verifyId).apply();
            } else {
                preferences.edit().putString("verify_Id", verifyId).commit();
            }
            resultId = verifyId;
        }
        return resultId;
    }

    /**
     * Ignored once getOaid has completed a lookup, so a value set from outside cannot replace a
     * fetched one.
     */
    public static void setOaid(String value) {
        if (!oaidFetched) {
            oaid = value;
        }
    }

    /**
     * A non-empty cached value is returned at once. Otherwise the calling thread blocks up to 1000
     * ms on the latch, and the result is whatever the connection wrote by then, possibly "". An
     * empty result is fetched again on the next call.
     */
    public static String getOaid(Context context) {
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }
        if (context == null) {
            return "";
        }
        final String packageName = context.getPackageName();
        final String[] versionName = {""};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ServiceConnection connection = new OaidServiceConnection(versionName, countDownLatch, packageName);
        try {
            Intent intent = new Intent("com.qihoo360.qos.QosService");
            // Restricting the intent to the app's own package means only a service declared in
            // this app can answer.
            intent.setPackage(packageName);
            Log.i("DeviceUtils", "oaid bindService ** start ** " + packageName);
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Log.i("DeviceUtils", "oaid bindService ** error ** " + packageName);
                return "";
            }
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {

            Log.e("DeviceUtils", "oaid error " + packageName + e.getMessage());

        } finally {
            // Being in finally, this runs on every exit, including the early return after a failed
            // bind.
            context.unbindService(connection);
        }
        oaid = versionName[0];
        oaidFetched = true;
        return oaid;
    }

    /**
     * Encodes each digest byte as two lowercase hex digits, giving 32 characters: a byte of -1
     * becomes 255 and then "ff", and a byte of 10 becomes "0a". Returns null if MD5 is unavailable
     * or the input is null. The bytes come from the platform default charset.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();
            StringBuffer hex = new StringBuffer("");
            for (int i = 0; i < hash.length; i++) {
                int b = hash[i];
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception from getDeviceId, such as a SecurityException, is logged and gives "".
     */
    private static String getDeviceIdSafe(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
                        return telephonyManager.getDeviceId();
                    }
                } catch (Exception e) {
                    Log.e("DeviceUtils", e.getMessage());
                }
            }
        }

        return "";
    }

    /**
     * Any Throwable, including one caused by a null context, leaves the result "".
     */
    private static String getAndroidId(Context context) {
        String androidID = "";
        try {
            androidID = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable th) {
        }
        return androidID;
    }
}

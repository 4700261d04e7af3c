package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;

import com.qihoo.msearch.qmap.BuildConfig;

import java.security.MessageDigest;

/**
 * Device facts of the map screens: the ids, md5 and status bar come from the location SDK's
 * DeviceUtils; this adds the app version, the signing certificate's fingerprints and the reset of
 * the stored id.
 */
public class DeviceUtils extends com.norbelix.mobile.lbs.appfactory.DeviceUtils {

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /** The MD5 of the app's signing certificate, as upper-case hex pairs joined by ':'. */
    public static String getCertificateMD5(Context context) {
        return certificateFingerprint(context, "MD5");
    }

    /** The SHA-1 of the app's signing certificate, as upper-case hex pairs joined by ':'. */
    public static String getCertificateSHA1(Context context) {
        return certificateFingerprint(context, "SHA1");
    }

    /** Forgets the stored device id, so that the next start computes it again. */
    public static void clearVerifyId(Context context) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("verify_Id").apply();
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static String certificateFingerprint(Context context, String algorithm) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

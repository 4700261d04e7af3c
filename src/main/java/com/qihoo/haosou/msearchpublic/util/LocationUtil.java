/*
 * Encrypts short strings with AES in CBC mode with PKCS5 padding, under one fixed key and IV, then
 * Base64-encodes the result in URL-safe form. The input is either the network type plus
 * coordinates or a caller-supplied id. The methods repeat the same pipeline and differ only in
 * their input and in how they package the output: a query fragment or a name-to-value map. Every
 * result also carries the plaintext byte length. Failures are swallowed.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.util.Base64;

import com.qihoo.msearch.activity.AppGlobal;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocationUtil {

    /**
     * Key and IV become bytes in the default charset; AES needs 16, 24 or 32 key bytes and exactly
     * 16 IV bytes, else init throws and each method returns its failure value.
     */
    private static final String PASSWORD = "YOUR_AES_KEY_16B";
    private static final String IV = "3dc84e75d3f795a6";

    public LocationUtil() {
    }

    public static String getSecurityLocation(String locat) {
        // The plaintext always starts with n= and the network type; locat is appended verbatim, so
        // it must supply its own leading &.
        String info = String.format("n=%s", NetworkUtils.getNetWorkType(AppGlobal.getBaseApplication()));
        info += locat;
        String poi2 = "";
        try {
            byte[] data = info.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] enc = cipher.doFinal(data, 0, data.length);
            StringBuffer buffer = new StringBuffer();
            buffer.append("&poi_len_time");
            buffer.append("=");
            // This is the plaintext length, not the ciphertext length: a 20-byte plaintext pads to
            // 32 bytes of ciphertext but is reported as 20.
            buffer.append(data.length);
            buffer.append("&poi_time");
            buffer.append("=");
            // NO_WRAP keeps the value on one line, so no newline ends up inside the query
            // fragment.
            poi2 = Base64.encodeToString(enc,
                    Base64.URL_SAFE | Base64.NO_WRAP);
            if (poi2 != null) {
                poi2 = poi2.trim();
                buffer.append(poi2);
            }
            poi2 = buffer.toString();
        } catch (Exception localException) {
        }
        // Empty string on any failure, because the buffer is only copied out once encryption has
        // succeeded.
        return poi2;
    }

    public static Map<String, String> GetEncryptLocationCookie(QHLocation location) {
        String info = String.format("n=%s", NetworkUtils.getNetWorkType(AppGlobal.getBaseApplication()));
        if (location != null) {
            // %f gives six decimals in the default locale, e.g. 116.400000; a null location leaves
            // only the network part.
            info += String.format("&x=%f&y=%f", location.getLongitude(), location.getLatitude());
        }
        String poi2 = "";
        try {
            byte[] data = info.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] enc = cipher.doFinal(data, 0, data.length);
            // Without NO_WRAP the encoder adds a trailing newline, which trim strips.
            poi2 = Base64.encodeToString(enc,
                    Base64.URL_SAFE);
            if (poi2 != null) {
                poi2 = poi2.trim();
                Map<String, String> result = new HashMap<>();
                result.put("poi_len", "" + data.length);
                result.put("poi", poi2);
                return result;
            }
        } catch (Exception localException) {
        }
        // Null, not an empty map, on failure.
        return null;
    }

    /**
     * Same as the location overload, but the caller names the map keys: poi for the ciphertext
     * entry and poi_len for the length entry.
     */
    public static Map<String, String> GetEncryptLocationCookie(double longitude, double latitude, String poi, String poi_len) {
        String info = String.format("n=%s", NetworkUtils.getNetWorkType(AppGlobal.getBaseApplication()));
        info += String.format("&x=%f&y=%f", longitude, latitude);
        String poi2 = "";
        try {
            byte[] data = info.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] enc = cipher.doFinal(data, 0, data.length);
            poi2 = Base64.encodeToString(enc,
                    Base64.URL_SAFE);
            if (poi2 != null) {
                poi2 = poi2.trim();
                Map<String, String> result = new HashMap<>();
                result.put(poi_len, "" + data.length);
                result.put(poi, poi2);
                return result;
            }
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Encrypts the id alone, without the network prefix, under the keys w and w_len; a null wid
     * throws inside the try and yields null.
     */
    public static Map<String, String> GetWidCookie(String wid) {
        String info = wid;
        try {
            byte[] data = info.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] enc = cipher.doFinal(data, 0, data.length);
            String poi2 = Base64.encodeToString(enc,
                    Base64.URL_SAFE);
            if (poi2 != null) {
                poi2 = poi2.trim();
                Map<String, String> result = new HashMap<>();
                result.put("w_len", "" + data.length);
                result.put("w", poi2);
                return result;
            }
        } catch (Exception localException) {
        }
        return null;
    }
}

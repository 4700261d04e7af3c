/*
 * Encrypts strings with AES in CBC mode using fixed key and IV constants, then Base64-encodes the
 * result in URL-safe form. getSecurityLocation prefixes the network type, encrypts, and builds a
 * query fragment carrying the plaintext byte length and the ciphertext. GetWidCookie encrypts a
 * value and returns the same two facts as a map. Both log any exception and return a failure value
 * instead of throwing.
 */
package com.qihoo.shenbian._public.util;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import android.util.Base64;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian._public.context.MAroundContext;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocationEncyrptUtil {

    /**
     * Key and IV bytes come from getBytes() with the default charset. AES needs a 16-, 24- or
     * 32-byte key and a 16-byte IV, otherwise init throws and the callers return their failure
     * value.
     */
    private final static String PASSWORD = "YOUR_AES_KEY_16B";
    private final static String IV = "YOUR_AES_IV_16B_";

    public static String getSecurityLocation(String locat) {

        String info = "";
        String netType = NetworkUtils.getNetWorkType(MAroundContext.getApplicationContext());
        info = String.format("n=%s", netType);
        // The network prefix and the caller's string are joined with no separator, so network type
        // T and locat "&x=1" give "n=T&x=1".
        locat = info + locat;
        String temp = "";
        try {
            byte[] byte_stext = locat.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(byte_stext, 0, byte_stext.length);

            StringBuffer buffer = new StringBuffer();
            buffer.append("&poi_len_time=");
            // This is the length before padding. For example, 20 plaintext bytes encrypt to 32
            // after PKCS5 padding, but 20 is what gets sent.
            buffer.append(byte_stext.length);
            buffer.append("&poi_time=");

            // NO_WRAP keeps the output on one line so it can be appended directly to the query
            // fragment.
            temp = Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
            if (temp != null) {
                temp = temp.trim();
                buffer.append(temp);
            }

            return buffer.toString();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";

    }

    public static Map<String, String> GetWidCookie(String showWidStr) {
        String showwid = "";

        try {
            byte[] byte_stext = showWidStr.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(byte_stext, 0, byte_stext.length);
            // Without NO_WRAP, Android inserts newlines every 76 output characters and at the end,
            // and trim() below removes only leading and trailing ones.
            showwid = Base64.encodeToString(encrypted, Base64.URL_SAFE);

            if (showwid != null) {
                showwid = showwid.trim();
                Map<String, String> map = new HashMap<String, String>();
                map.put("w_len", "" + byte_stext.length);
                map.put("w", showwid);
                return map;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        // Reached when encryption throws, including on a null showWidStr, or when the encoder
        // returns null; callers then get null rather than an empty map.
        return null;
    }

}

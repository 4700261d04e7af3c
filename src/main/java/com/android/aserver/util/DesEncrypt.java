package com.android.aserver.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption of request data with a key made of the request's timestamp (its first 8 bytes,
 * zero-padded); Base64 text.
 */
public class DesEncrypt {
    public static String encrypt(String data, String key) {
        try {
            byte[] keyBytes = new byte[8];
            byte[] given = key.getBytes("UTF-8");
            System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("DES encrypt", e);
            return null;
        }
    }
}

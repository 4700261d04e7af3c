package com.android.aserver.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the ad requests and answers: AES/CBC/PKCS5 with the key of a product (PKEY_ENGINE
 * for the ad engine), the MD5 of its secret as the 128-bit key, and its IV; Base64 text. The
 * secrets are settings of the ad service, here its placeholders.
 */
public class AESUtility {
    public static final String PKEY_ENGINE = "engine";
    public static final Map<String, String> PSECRETS = new HashMap<String, String>();
    public static final Map<String, String> IV = new HashMap<String, String>();

    static {
        PSECRETS.put(PKEY_ENGINE, "YOUR_AD_ENGINE_SECRET");
        IV.put(PKEY_ENGINE, "YOUR_AD_ENGINE_IV");
    }

    private static Cipher cipher(int mode, String secret, String iv) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
        byte[] ivBytes = new byte[16];
        byte[] given = iv.getBytes("UTF-8");
        System.arraycopy(given, 0, ivBytes, 0, Math.min(16, given.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    public static String encode(String data, String pkey, String secret, String iv) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, secret, iv).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("AES encode " + pkey, e);
            return null;
        }
    }

    public static String decode(String data, String pkey, String secret, String iv) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, secret, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            LogUtils.e("AES decode " + pkey, e);
            return null;
        }
    }

    public static String getMd5ByFile(File file) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            CloseUtil.close(in);
        }
    }
}

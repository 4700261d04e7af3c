package com.qihoo.souplugin.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES encryption of the reports that the network diagnosis uploads. */
public class EncryptUtil {
    /** The UTF-8 bytes of text, encrypted with DES (ECB, PKCS5) under the first 8 bytes of key; null on failure. */
    public static byte[] DesEncrypt(String text, String key) {
        try {
            DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}

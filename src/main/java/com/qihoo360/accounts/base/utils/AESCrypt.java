package com.qihoo360.accounts.base.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of the stored SSO accounts; the 128-bit key and the IV are taken from
 * the SHA-256 of the key text.
 */
public class AESCrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encrypt(String key, String text) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8));
    }

    public static String decrypt(String key, byte[] data) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), UTF8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        byte[] keyBytes = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(hash, 0, keyBytes, 0, 16);
        System.arraycopy(hash, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

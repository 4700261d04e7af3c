/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS7 padding, deriving the key from
 * a seed string. Both directions use the same key derivation and the same fixed IV, so
 * decrypt(seed, encrypt(seed, text)) returns text. A different seed makes doFinal throw or produce
 * other bytes.
 */
package com.qihoo.sdk.qhdeviceid;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密<br>
 */
final class AESCrypt2 {

    private static final byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0,    // IV
            0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * A wrong seed or bad padding makes doFinal throw a GeneralSecurityException subtype. An
     * encoding failure is wrapped the same way, so callers handle a single exception type.
     */
    public static String decrypt(String seed, byte[] encrypted) throws GeneralSecurityException {
        try {
            SecretKeySpec skeySpec = createKey(seed);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DeviceIdUtil.logDebug("AESCrypt", "UnsupportedEncodingException ", e);
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * The key is the SHA-256 digest of the seed's UTF-8 bytes, so it is always 32 bytes (AES-256)
     * whatever the seed length.
     */
    private static SecretKeySpec createKey(String seed) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] buf = seed.getBytes("UTF-8");
        md.update(buf, 0, buf.length);
        byte[] keyBytes = md.digest();
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Padding always adds bytes: 5 bytes of text give 16 bytes of ciphertext, and 16 bytes give
     * 32.
     */
    public static byte[] encrypt(String seed, String text) throws GeneralSecurityException {
        try {
            SecretKeySpec skeySpec = createKey(seed);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DeviceIdUtil.logDebug("AESCrypt", "UnsupportedEncodingException ", e);
            throw new GeneralSecurityException(e);
        }
    }
}

package com.qihoo.pushsdk.utils;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a UTF-8 string, used to sign push API requests.
 */
public class MD5Util {
    public static String getMD5code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

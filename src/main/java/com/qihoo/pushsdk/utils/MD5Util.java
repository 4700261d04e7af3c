package com.qihoo.pushsdk.utils;

import com.android.aserver.util.Util;

/**
 * Lower-case hex MD5 of a UTF-8 string, used to sign push API requests.
 */
public class MD5Util {
    public static String getMD5code(String text) {
        return Util.getMD5Digest(text);
    }
}

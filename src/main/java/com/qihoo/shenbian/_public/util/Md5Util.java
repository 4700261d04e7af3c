package com.qihoo.shenbian._public.util;

/** The md5 of a text as hex, as the device utilities compute it. */
public class Md5Util {

    public static String md5(String text) {
        return DeviceUtils.md5(text);
    }
}

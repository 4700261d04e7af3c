package com.qihoo.pushsdk.utils;

/**
 * Big-endian byte forms of the numbers in push frames.
 */
public class QFormatUtil {
    public static byte[] short2Stream(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] int2Stream(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] long2Stream(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }
}

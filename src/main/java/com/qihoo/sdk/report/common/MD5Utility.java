/*
 * Returns the MD5 digest of a string, converted to bytes by CommonUtil.stringToBytes, as lowercase
 * hexadecimal with two digits per byte, 32 characters in all. Any failure is logged and yields an
 * empty string.
 */
package com.qihoo.sdk.report.common;

public final class MD5Utility {

    public static String md5(String str) {
        try {
            java.security.MessageDigest messagedigest = java.security.MessageDigest
                    .getInstance("MD5");
            messagedigest.update(CommonUtil.stringToBytes(str));

            byte[] temp = messagedigest.digest();

            StringBuffer buf = new StringBuffer(64);

            int value;
            for (int offset = 0; offset < temp.length; offset++) {
                value = temp[offset] & 0xff;
                // Pads values below 16, so byte 0x0a gives "0a" rather than "a".
                if (value < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(value));
            }
            return buf.toString();
        } catch (Throwable e) {
            CommonUtil.logError("MD5Utility", "getMD5 error", e);
            return "";
        }
    }

}

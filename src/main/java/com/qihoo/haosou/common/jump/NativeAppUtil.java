/*
 * Lazily creates one random numeric token per class load and right-pads it with zeros to at least
 * 19 characters, e.g. 12345 becomes 1234500000000000000.
 */
package com.qihoo.haosou.common.jump;

import java.security.SecureRandom;

public class NativeAppUtil {

    private static String mse_token;

    public static String getMseToken() {
        if (mse_token == null) {
            SecureRandom random = new SecureRandom();
            mse_token = String.valueOf(Math.abs(random.nextLong()));
            while (mse_token.length() < 19) {
                mse_token = mse_token + "0";
            }
        }
        return mse_token;
    }
}

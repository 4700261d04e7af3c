package com.android.aserver.util;

/**
 * Signs a request to the ad service: MD5 of app id, timestamp and the engine's secret.
 */
public class AdURLSecret {
    public String generateSignature(String timestamp, String appId) {
        return Util.getMD5Digest(appId + timestamp + AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE));
    }
}

package com.qihoo.msearch.base.utils;

/**
 * The access key of the map SDK's search and geocoder services, and the signing certificate's
 * SHA-1 that goes with it (set from assets/stats in a release build). The key is a setting of
 * those services; this build holds the code's placeholder.
 */
public class SecureUtils {
    private static final String ACCESS_KEY = "YOUR_LOCATION_API_KEY";
    public static String certificateSHA1Fingerprint = "";

    private static SecureUtils instance;

    public static synchronized SecureUtils getInstance() {
        if (instance == null) {
            instance = new SecureUtils();
        }
        return instance;
    }

    public String getAccessKey() {
        return ACCESS_KEY;
    }
}

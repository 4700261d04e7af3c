package com.android.aserver.util;

import android.content.Context;

/**
 * Settings of the ad SDK: the host's channel, and the ad server, read from the manifest meta-data
 * "AD_SERVER_URL" so that a build can point the SDK at its own server.
 */
public class Cfg {
    public static String mChannel = "default";
    static final String DEFAULT_AD_SERVER = "https://ad-engine.example/api/v1/ads";

    public static String getAdServerUrl(Context context) {
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            String url = meta == null ? null : meta.getString("AD_SERVER_URL");
            return url == null || url.length() == 0 ? DEFAULT_AD_SERVER : url;
        } catch (Exception e) {
            return DEFAULT_AD_SERVER;
        }
    }
}

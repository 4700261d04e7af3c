package com.android.aserver.ads.interstitial;

import com.android.aserver.ads.nativead.NativeAdBean;

/** One interstitial ad as the host shows it: a native ad with its expiry time and how long it shows. */
public class InterstitialAdBean extends NativeAdBean {
    private long expirationTime;
    private int adDuration;

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setAdDuration(int adDuration) {
        this.adDuration = adDuration;
    }
}

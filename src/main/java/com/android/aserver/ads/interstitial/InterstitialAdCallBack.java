/*
 * Callback pair that reports a built interstitial ad or a failure message for a placement.
 */
package com.android.aserver.ads.interstitial;

public interface InterstitialAdCallBack {
    void onAdPresent(String adId, InterstitialAdBean interstitialAdBean);
    void onAdFailed(String adId, String errorMsg);
}

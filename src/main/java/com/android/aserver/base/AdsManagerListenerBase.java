package com.android.aserver.base;

/**
 * Told on the main thread when ads were loaded (with the server's answer) or could not be.
 */
public interface AdsManagerListenerBase {
    void onAdsLoaded(String response);

    void onAdError(AdErrorBase error);
}

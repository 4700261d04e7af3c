package com.android.aserver.base;

/**
 * Loads native ads of one placement from the ad server.
 */
public interface NativeAdsManagerBase {
    Object getObject();

    void setListener(AdsManagerListenerBase listener);

    void requestAdsCoverImageSize(int width, int height);

    int getUniqueNativeAdCount();

    boolean isLoaded();

    void disableAutoRefresh();

    void loadAds();

    String getPlacementId();

    int getCount();

    void destroy();
}

/*
 * Receives native ad load results, success or failure, per placement.
 */
package com.android.aserver.ads.nativead;

public interface NativeAdViewCallBack {
    // 广告加载成功的回调
    void onAdPresent(String adClick, NativeAdBean mAdInfo);

    // 广告加载失败的回调
    void onAdFailed(String adClick, String errMsg);
}

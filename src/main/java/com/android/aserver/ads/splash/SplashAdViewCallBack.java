package com.android.aserver.ads.splash;

/**
 * ClassName: SplashAdViewCallBack <br/>
 * Description: 开屏广告视图回调 <br/>
 */
public interface SplashAdViewCallBack {

    /**
     * 广告展示
     */
    void onAdPresent(String pid);


    /**
     * 广告消失
     */
    void onAdDismissed(String pid);


    /**
     * 广告接口被调用后，无广告返回
     */
    void onAdNoFill(String pid, int errorCode, int refreshInterval);


    /**
     * 广告点击
     */
    void onAdClick(String adId, String adTitle);

    /**
     * 广告失败
     */
    void onAdFailed(String mPlacementId, String errorMsg);


}

package com.android.aserver.ads.banner;

import android.view.View;

/**
 * 功能描述：banner广告加载回调
 *
 */

public interface BannerAdViewCallback {
    /**
     * 功能描述：广告加载失败
     * @param adID 广告ID
     * @param msg 错误信息
     */
    void onAdFailed(String adID, String msg);

    /**
     * 功能描述：广告准备完毕，可展示
     * @param adID 广告ID
     */
    void onAdReady(String adID);

    /**
     * 功能描述：广告展示
     * @param adID 广告ID
     */
    void onAdShow(String adID, BannerAdBean adBean);

    /**
     * 功能描述：广告展示
     * @param adID 广告ID
     */
    void onAdShow(String adID, View adView);

    /**
     * 功能描述：广告点击跳转
     * @param adID 广告ID
     */
    void onAdClick(String adID);

    /**
     * 功能描述：广告切换
     * @param adID 广告ID
     */
    void onAdSwitch(String adID);

    /**
     * 功能描述：广告关闭
     * @param adID 广告ID
     */
    void onAdClose(String adID);
}

/*
 * Holds the ad info for an interstitial ad and keeps a started flag and a one-shot click flag. The
 * constructor reads the context from the InterstitialAdManager singleton, so an instance must be
 * built after that manager's initContext has stored a context; the manager builds it there itself.
 * Click reporting sends each click event URL of the ad info through PollingManager.
 */
package com.android.aserver.ads.interstitial;

import android.content.Context;

import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.manager.PollingManager;
import com.android.aserver.util.LogUtils;

public class InterstitialAdImpl {

    private boolean mIsStart = false;
    private boolean mIsClicked = false;
    private NativeAdInfo mAdInfo;
    /**
     * Static, so it is shared by all instances, and each new instance overwrites it with the
     * manager's current context.
     */
    private static Context curContext;

    public InterstitialAdImpl() {
        curContext = InterstitialAdManager.getInstance().getContext();
    }

    public void setAdInfo(NativeAdInfo nativeAdInfo) {
        this.mAdInfo = nativeAdInfo;
    }

    public void init() {
        initClick();
    }

    private void initClick() {
    }

    /**
     * mIsClicked is set before any URL is sent, so a second call sends nothing, even if the first
     * call threw partway through the list and only some URLs went out.
     */
    private void pollingClickEvent() {
        if (!mIsClicked) {
            mIsClicked = true;
            try {
                if (mAdInfo != null && mAdInfo.mClickEventUrls.size() > 0) {
                    for (String url : mAdInfo.mClickEventUrls) {
                        PollingManager.getInstance().sendAdEvent(url);
                    }
                }
            } catch (Exception e) {
                LogUtils.e("pollingClickEvent() catch Exception:" + e);
            }
        }
    }

    public void onDestroy() {
        LogUtils.d("InterstitialAdImpl onDestroy()");
    }

    /**
     * The flag makes repeated onStart calls, and repeated onPause calls, act only on the first
     * call of each run.
     */
    public void onStart() {
        if (!mIsStart) {
            mIsStart = true;

        }
    }

    public void onPause() {
        if (mIsStart) {
            mIsStart = false;

        }
    }

    public void updateAdRes(AdResData adResData) {
        LogUtils.d("updateAdRes");
        if (mAdInfo == null || adResData == null) {
            LogUtils.d("mAdInfo or data is null");
        }
    }

}

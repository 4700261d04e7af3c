/*
 * Per-manager helper that holds one NativeAdInfo and tracks start and click state for it. The
 * context is copied from NativeAdManager at construction, so it reflects whatever initContext had
 * stored by then.
 */
package com.android.aserver.ads.nativead;

import android.content.Context;

import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.manager.PollingManager;
import com.android.aserver.util.LogUtils;

/**
 * 原生广告View
 */
public class NativeAdViewImpl {
    /**
     * Static, so every instance shares the context of the most recently constructed one.
     */
    private static Context curContext;
    private boolean mIsStart = false;
    private boolean mIsClicked = false;

    private NativeAdInfo mAdInfo;

    public NativeAdViewImpl() {
        curContext = NativeAdManager.getInstance().getContext();
    }

    public void setAdInfo(NativeAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    public void init() {
        initClick();
    }

    private void initClick() {

    }

    /**
     * mIsClicked makes this a one-shot: only the first call sends events. It sends each URL in
     * mClickEventUrls through PollingManager. An exception, such as a null URL list, is logged and
     * still leaves mIsClicked set.
     */
    private void pollingClickEvent() {
        if (!mIsClicked) {
            mIsClicked = true;
            try {
                if (mAdInfo != null && mAdInfo.mClickEventUrls.size() > 0) {
                    for (String clickEventUrl : mAdInfo.mClickEventUrls) {
                        PollingManager.getInstance().sendAdEvent(clickEventUrl);
                    }
                }
            } catch (Exception e) {
                LogUtils.e("pollingClickEvent() catch Exception:" + e);
            }
        }
    }

    public void onDestroy() {
        LogUtils.d("NativeAdViewImpl onDestroy()");
    }


    /**
     * onStart and onPause only flip mIsStart between true and false.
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

    /**
     * A null ad info or resData is only logged, and no data is applied either way.
     */
    public void updateAdRes(AdResData resData) {
        LogUtils.d("updateAdRes");
        if (mAdInfo == null || resData == null) {
            LogUtils.d("mAdInfo or data is null");
        }
    }
}

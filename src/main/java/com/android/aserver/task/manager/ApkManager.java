package com.android.aserver.task.manager;

import android.content.Context;
import android.content.Intent;

import com.android.aserver.impl.GdtApiAdHelper;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.util.Cfg;
import com.android.aserver.util.LogUtils;

/**
 * Hands the app download of a download ad to the host's download task (the broadcast
 * "com.man.ads.<channel>.DOWNLOAD_TASK", as AdWebView does for downloads from its pages), with the
 * tracking URLs of download, install, activation and open. An ad of the GDT network first resolves
 * its real download URL.
 */
public class ApkManager {
    private static final ApkManager instance = new ApkManager();
    private Context context;

    public static ApkManager getInstance() {
        return instance;
    }

    public void setApplicationContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void destroy() {
        context = null;
    }

    public void downloadApk(NativeAdInfo info) {
        if (context == null || info == null || info.mIntent == null) {
            LogUtils.e("downloadApk(), no context or url");
            return;
        }
        Intent intent = new Intent("com.man.ads." + Cfg.mChannel + ".DOWNLOAD_TASK");
        intent.putExtra("url", info.mIntent);
        intent.putExtra("title", info.mAdTitle);
        intent.putExtra("desc", info.mAdBody);
        intent.putExtra("pkg", info.mDwldApkPkg);
        if (info.mDownloadEventUrls != null) {
            intent.putStringArrayListExtra("downloadurls", info.mDownloadEventUrls);
        }
        if (info.mInstallEventUrls != null) {
            intent.putStringArrayListExtra("installurls", info.mInstallEventUrls);
        }
        if (info.mActiveEventUrls != null) {
            intent.putStringArrayListExtra("activeurls", info.mActiveEventUrls);
        }
        if (info.mOpenEventUrls != null) {
            intent.putStringArrayListExtra("openurls", info.mOpenEventUrls);
        }
        context.sendBroadcast(intent);
    }

    public void downloadGdtApk(NativeAdInfo info, String appId, String placementId) {
        GdtApiAdHelper.getGdtApiAdApkInfo(info, new GdtApiAdHelper.GdtApiAdCallback() {
            @Override
            public void onLoaded(NativeAdInfo adInfo) {
                downloadApk(adInfo);
            }

            @Override
            public void onFailed(NativeAdInfo adInfo, String error) {
                LogUtils.e("downloadGdtApk() failed: " + error + ", placement " + placementId + " of " + appId);
            }
        });
    }
}

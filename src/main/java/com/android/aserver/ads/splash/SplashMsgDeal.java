/*
 * Fetches one splash ad from the ad server and feeds its resources to the splash view controller.
 * setAdIds clears pending handler messages and calls requestSplashAd, which builds an AES-encoded
 * POST from the parameter bean and app info. The response is decoded and parsed, then either
 * reported as no fill or its first ad is stored in mAdInfo. loadAdRes starts image or video
 * download threads, or loads an HTML URL into the controller's web view. Completion and failure
 * callbacks from the worker threads post messages to MainHandler on the main looper, which passes
 * results to the controller or the caller's callback.
 */
package com.android.aserver.ads.splash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.aserver.ads.MainSDK;
import com.android.aserver.engine.datasave.SharedPreferencesUtil;
import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.MainAdResponse;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.bean.NativeAdRequest;
import com.android.aserver.task.bean.NativeAdResponse;
import com.android.aserver.task.bean.SplashAdBaseParamterBean;
import com.android.aserver.task.download.DwldImageThread;
import com.android.aserver.task.download.DwldVideoThread;
import com.android.aserver.task.manager.PollingManager;
import com.android.aserver.util.AESUtility;
import com.android.aserver.util.Cfg;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.ScreenSizeUtil;
import com.android.aserver.util.Util;
import com.aserver.engine.net.base.Request;
import com.aserver.engine.net.core.RequestQueue;
import com.aserver.engine.net.requests.StringRequest;

import java.util.List;

import org.json.JSONObject;

public class SplashMsgDeal {
    /**
     * The handler is bound to the main looper, so results posted from the download threads reach
     * the view on the UI thread.
     */
    private Handler mMainHandler = null;
    private SplashAdViewImpl splashadViewImpl;
    private Context curContext;
    private RequestQueue requestQueue;
    /**
     * Holds the ad currently being loaded and is replaced by each response that carries ads. The
     * image and video callbacks drop their results while this is null.
     */
    private NativeAdInfo mAdInfo;
    private SplashAdBaseParamterBean baseParamterBean;
    /**
     * Reset to the request source by setAdIds before each request, and passed as the source
     * argument of onAdNoFill.
     */
    private int adFrom = SplashManager.AD_SHOW_FROM_REQUEST;
    /**
     * When true, the next image completion stores a shared-preferences flag instead of giving the
     * ad info to the controller, and then clears itself.
     */
    private boolean isGoToLoadNextRes = false;

    public SplashMsgDeal(Context context) {
        curContext = context;
        mMainHandler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * A null bean is logged and returns without sending a request or calling any callback. The
     * controller is read from SplashManager on every call, so SplashManager must have created it
     * first.
     */
    public void setAdIds(SplashAdBaseParamterBean paramterBean) {
        if (paramterBean == null) {
            LogUtils.e("baseParamterBean is null");
            return;
        }
        splashadViewImpl = SplashManager.getInstance()
                .getSplashAdViewImpl();
        baseParamterBean = paramterBean;
        // Drops results already queued by an earlier request so they do not reach the view during
        // this one.
        removeMainHandlerMsg();
        try {
            adFrom = SplashManager.AD_SHOW_FROM_REQUEST;
            requestSplashAd();
        } catch (Exception e) {
            LogUtils.e("SplashAdViewImpl catch " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Returns silently, with no callback, when no request queue is available, the bean is null, or
     * the bean has no callback. The queue is cached after the first non-null fetch.
     */
    private void requestSplashAd() {
        LogUtils.d("requestSplashAd");
        if (null == requestQueue) {
            requestQueue = MainSDK.getRequestQueue();
            if (requestQueue == null) {
                return;
            }
        }
        if (baseParamterBean == null) {
            LogUtils.e("baseParamterBean is null");
            return;
        }
        SplashAdViewCallBack callBack = baseParamterBean.getSplashAdViewCallBack();
        if (callBack == null) {
            return;
        }
        try {
            String url = Cfg.getAdServerUrl(curContext);
            LogUtils.d("url:" + url);
            NativeAdRequest request = new NativeAdRequest();
            request.mAppid = baseParamterBean.getAppId();
            request.mAppName = curContext.getApplicationInfo().loadLabel(curContext.getPackageManager())
                    .toString();
            request.mChannelId = baseParamterBean.getPkgCode();
            request.mAppPkg = curContext.getPackageName();
            PackageManager packageManager = curContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(request.mAppPkg, 0);
            request.mAppVer = String.valueOf(packageInfo.versionCode);
            request.mAdId = baseParamterBean.getPlacementId();
            request.mAdType = 2;
            // getSplashAdSzie returns the width first and the height second.
            int[] needsizes = ScreenSizeUtil.getInstance().setContext(curContext).getSplashAdSzie();
            int needW = needsizes[0];
            int needH = needsizes[1];
            LogUtils.d("needW = " + needW);
            LogUtils.d("needH = " + needH);
            // The caller's size is used only when both values are non-zero. For example, 720x0
            // falls back to the screen-derived size.
            if (baseParamterBean.getAdHeight() != 0 && baseParamterBean.getAdWidth() != 0) {
                request.mAdWidth = baseParamterBean.getAdWidth();
                request.mAdHeight = baseParamterBean.getAdHeight();
            } else {
                request.mAdWidth = needW;
                request.mAdHeight = needH;
            }
            request.mCount = 1;
            String reqstring = request.buildAdRequset(curContext, request.mAdType);
            LogUtils.d("reqstring:" + reqstring);
            // If buildAdRequset returns null, no request is sent and the caller gets no callback.
            if (reqstring != null) {
                // The body is encoded with the key, secret and IV stored under PKEY_ENGINE; the
                // response is decoded below with the same three values.
                String encpydata = AESUtility
                        .encode(reqstring, AESUtility.PKEY_ENGINE, AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE),
                                AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                StringRequest stringRequest = new StringRequest(encpydata, Request.HttpMethod.POST, url, new Request.RequestListener<String>() {
                    @Override
                    public void onSuccess(int strCode, String response) {
                        LogUtils.d("strCode = " + strCode + ",response:" + response);
                        String respstring;
                        // A null response body does nothing, and the caller hears nothing back.
                        if (response != null) {
                            JSONObject respjson;
                            try {
                                respstring = AESUtility.decode(response, AESUtility.PKEY_ENGINE,
                                        AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE),
                                        AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                                LogUtils.d("respstring:" + respstring);
                                respjson = new JSONObject(respstring);
                                MainAdResponse mainresp = new MainAdResponse();
                                mainresp.readFromJSON(respjson);
                                List<MainAdResponse.AdData> ads = mainresp.mAds;
                                // No ads means no fill. The top-level "backup" field is forwarded,
                                // or 0 when it is absent.
                                if (ads == null || ads.size() == 0) {
                                    int backup = 0;
                                    if (respjson.has("backup")) {
                                        backup = respjson.getInt("backup");
                                    }
                                    setAdsNoFillCallback(backup);
                                } else {
                                    NativeAdResponse mNativeAdResponse = new NativeAdResponse();
                                    mNativeAdResponse.transFromMainAdResponse(mainresp);

                                    List<NativeAdInfo> nativeAdInfos = mNativeAdResponse.nativeAdInfos;
                                    // Only the first converted ad is used. If the conversion
                                    // yields an empty list, no callback fires.
                                    if (nativeAdInfos != null && nativeAdInfos.size() > 0) {
                                        mAdInfo = mNativeAdResponse.nativeAdInfos.get(0);
                                        if (mAdInfo != null) {
                                            // Reported as failed only when no download or HTML
                                            // load started.
                                            if (!loadAdRes()) {
                                                LogUtils.e("onAdsLoaded(), ad's param invalid");
                                                if (baseParamterBean != null) {
                                                    SplashAdViewCallBack splashAdViewCallBack = baseParamterBean.getSplashAdViewCallBack();
                                                    if (splashAdViewCallBack != null) {
                                                        splashAdViewCallBack.onAdFailed(baseParamterBean.getPlacementId(), "ad's param invalid");
                                                    }
                                                }
                                            }
                                        } else {
                                            LogUtils.e("onAdsLoaded(), Ad has destroyed!");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.e("SplashMsgDeal catch " + e.getMessage(), e);
                                setAdsErrCallback(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        LogUtils.e("onAdError(), err=" + errmsg);
                        setAdsErrCallback("request error response code: " + errcode + ",errMsg : " + errmsg);
                    }
                });
                // These headers tell the server the body is AES-encoded JSON.
                stringRequest.addHeader("Content-Encrypt", "AES");
                stringRequest.addHeader("Content-Type", "application/json");
                requestQueue.addRequest(stringRequest);
            }


        } catch (Exception e) {
            setAdsErrCallback("requestSplashAd catch a exception " + e.getMessage());
            LogUtils.e("catch a exception ", e);
        }


    }


    /**
     * Only logs; running download threads and queued handler messages are left as they are.
     */
    public void onDestroy() {
        LogUtils.d("SplashMsgDeal onDestroy");
    }


    /**
     * Runs on the download thread. For video ads this also handles the cover image, so a video
     * ad's cover completion sets the ad info and updates the image resource as well. Builds the
     * resource from the saved file path plus the ad's text, style, expiry and tracking URLs, then
     * hands it to the main thread.
     */
    private void onImageDownloadComplete(String url, String savePath, int avgcolor) {
        if (mAdInfo != null) {
            LogUtils.d("onImageDownloadComplete(), avgcolor=" + avgcolor + ",url="
                    + url);

            AdResData res = new AdResData();
            res.saveFilePath = savePath;
            res.mResUrl = url;
            res.mBgColor = avgcolor;
            res.descTxt = mAdInfo.mAdBody;
            res.titleTxt = mAdInfo.mAdTitle;
            res.buttonTxt = mAdInfo.buttonTxt;
            res.sourceTxt = mAdInfo.sourceTxt;
            res.style = mAdInfo.style;
            res.expirationTime = mAdInfo.mExpirationTime;
            res.showUrlList = mAdInfo.mExposureEventUrls;
            res.clickUrlList = mAdInfo.mClickEventUrls;

            if (isGoToLoadNextRes) {
                SharedPreferencesUtil.put("cofing_bg_afile", "is_next_show_res", true);
                isGoToLoadNextRes = false;
            } else {
                splashadViewImpl.setAdInfo(mAdInfo);
            }

            Message msg = mMainHandler.obtainMessage(MSG_RES_LOAD_COMPLETE, res);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * The failure reason reaches the caller as onAdFailed on the main thread. For a video ad this
     * fires when only the cover image fails, even though the video download keeps running.
     */
    private void onImageDownloadFailded(String url, String reson) {
        if (mAdInfo != null) {
            LogUtils.d("onImageDownloadFailded(),reson=" + reson + ",url=" + url);

            Message msg = mMainHandler.obtainMessage(MSG_RES_LOAD_FAILED, reson);
            mMainHandler.sendMessage(msg);

            sendErrorRtLog("ImageDownloadFaild", 0, reson);
        }
    }

    private void onVideoDownloadComplete(String url) {
        if (mAdInfo != null) {
            LogUtils.d("onVideoDownloadComplete(),url=" + url);
            Message msg = mMainHandler.obtainMessage(MSG_VIDEO_LOAD_COMPLETE, url);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * A failed video download is only logged locally and to the real-time log; the caller is not
     * notified.
     */
    private void onVideoDownloadFailed(String url, String reson) {
        LogUtils.e("onVideoDownloadFailed(),reson=" + reson + ",url=" + url);
        sendErrorRtLog("VideoDownloadFaild", 0, reson);
    }

    /**
     * Returns at once when Util.isSystemUi reports true. Otherwise it sends every polling URL of
     * every show event through PollingManager, and any exception is logged.
     */
    public void pollingShowEvent() {
        if (Util.isSystemUi(curContext)) {
            return;
        }
        LogUtils.d("pollingShowEvent");
        try {
            if (mAdInfo != null && mAdInfo.mShowEventUrls.size() > 0) {
                for (NativeAdInfo.ShowEvent se : mAdInfo.mShowEventUrls) {
                    if (se.mShowPollingUrls != null && se.mShowPollingUrls.size() > 0) {
                        for (String url : se.mShowPollingUrls) {
                            PollingManager.getInstance().sendAdEvent(url);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("pollingShowEvent() catch Exception:" + e);
        }
    }

    /**
     * Message codes MainHandler switches on; removeMainHandlerMsg clears all four of them.
     */
    private static final int MSG_RES_LOAD_COMPLETE = 0;
    private static final int MSG_RES_LOAD_FAILED = 2;
    private static final int MSG_VIDEO_LOAD_COMPLETE = 3;
    private static final int MSG_HTML_LOAD_COMPLETE = 4;


    /**
     * 开始加载广告资源（图片、视频或HTML），已开始加载时返回true
     */
    private boolean loadAdRes() {
        // Type 0 needs a non-empty cover image URL. Type 2 needs a video URL, and its cover image
        // is optional. Type 1 needs a non-empty HTML URL. Any other combination is logged as
        // invalid and returns false, which onSuccess reports as a failure. An exception is logged
        // and the method returns whatever isLoading held when it was thrown.
        boolean isLoading = false;
        if (mAdInfo != null) {
            try {
                if (mAdInfo.mAdType == 0
                        && mAdInfo.mAdCoverImage != null && mAdInfo.mAdCoverImage.url != null
                        && mAdInfo.mAdCoverImage.url.length() > 0) {
                    DwldImageThread dwldThread = new DwldImageThread(
                            mAdInfo.mAdCoverImage.url, "", SplashManager.getInstance().getCacheDir());
                    // The MD5 is set only for image ads, not for a video's cover image.
                    dwldThread.setImgMd5(mAdInfo.mAdCoverImage.md5);
                    dwldThread.setIImageDownloadState(new DwldImageThread.IImageDownloadState() {
                        @Override
                        public void onImageDownloadComplete(String mUrl, String savePath, int avgcolor) {
                            SplashMsgDeal.this.onImageDownloadComplete(mUrl, savePath, avgcolor);
                        }

                        @Override
                        public void onImageDownloadFailded(String mUrl, String reson) {
                            SplashMsgDeal.this.onImageDownloadFailded(mUrl, reson);
                        }
                    });
                    dwldThread.setPriority(Thread.NORM_PRIORITY + 1);
                    dwldThread.start();
                    isLoading = true;
                } else if (mAdInfo.mAdType == 2 && mAdInfo.mVideo != null
                        && mAdInfo.mVideo.mUrl != null) {
                    if (mAdInfo.mVideo.mCoverImgUrl != null
                            && mAdInfo.mVideo.mCoverImgUrl.length() > 0) {
                        DwldImageThread dwldThread = new DwldImageThread(
                                mAdInfo.mVideo.mCoverImgUrl, "",
                                SplashManager.getInstance().getCacheDir());
                        dwldThread.setIImageDownloadState(new DwldImageThread.IImageDownloadState() {
                            @Override
                            public void onImageDownloadComplete(String mUrl, String savePath, int avgcolor) {
                                SplashMsgDeal.this.onImageDownloadComplete(mUrl, savePath, avgcolor);
                            }

                            @Override
                            public void onImageDownloadFailded(String mUrl, String reson) {
                                SplashMsgDeal.this.onImageDownloadFailded(mUrl, reson);
                            }
                        });
                        dwldThread.setPriority(Thread.NORM_PRIORITY + 1);
                        dwldThread.start();
                    }
                    DwldVideoThread dwldThread = new DwldVideoThread(mAdInfo.mVideo.mUrl, "");
                    dwldThread.setIVideoDownloadState(new DwldVideoThread.IVideoDownloadState() {
                        @Override
                        public void onVideoDownloadComplete(String mUrl) {
                            SplashMsgDeal.this.onVideoDownloadComplete(mUrl);
                        }

                        @Override
                        public void onVideoDownloadFailed(String mUrl, String reson) {
                            SplashMsgDeal.this.onVideoDownloadFailed(mUrl, reson);
                        }
                    });
                    dwldThread.setPriority(Thread.NORM_PRIORITY + 1);
                    dwldThread.start();
                    // A video ad counts as loading even when it has no cover image to download.
                    isLoading = true;
                } else {
                    if (mAdInfo.mAdType == 1 && mAdInfo.mHtmlUrl != null && mAdInfo.mHtmlUrl.length() > 0) {
                        // The trimmed URL is loaded into the controller's web view right away, and
                        // the message then lets the controller update its HTML state on the main
                        // thread.
                        String url = mAdInfo.mHtmlUrl.trim();
                        SplashManager.getInstance().getSplashAdViewImpl().initWebView(url);

                        Message msg = mMainHandler.obtainMessage(MSG_HTML_LOAD_COMPLETE, url);
                        mMainHandler.sendMessage(msg);
                        isLoading = true;
                    } else {
                        // Logged for every ad that is neither downloaded nor loaded as HTML.
                        sendErrorRtLog("AdParamInvalid", 0, mAdInfo.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendErrorRtLog("Exception", 0, e.getMessage());
            }
        }
        return isLoading;
    }

    /**
     * Sends only when PollingManager reports real-time logging enabled for the value passed. If
     * filling a field throws, the error is logged and the partly filled JSON is still sent.
     */
    void sendErrorRtLog(String event, int errcode, String errmsg) {
        try {
            if (PollingManager.getInstance().isAdRealTimeLogEnable(1)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("provider", "main");
                    json.put("realappid", "unknow");
                    json.put("realadid", mAdInfo.mAdId);
                    if (baseParamterBean != null) {
                        json.put("zkappid", baseParamterBean.getAppId());
                        json.put("zkadid", baseParamterBean.getPlacementId());
                    }

                    json.put("event", event);
                    json.put("errcode", errcode);
                    json.put("errmsg", errmsg);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }

                PollingManager.getInstance().sendAdRealTimeLog(1,
                        "main_ad_log", json.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case catches its own cast or controller exceptions, so one bad message does not
            // stop the handler from processing the next.
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_RES_LOAD_COMPLETE:
                    try {
                        AdResData resData = (AdResData) msg.obj;
                        LogUtils.d("MSG_RES_LOAD_COMPLETE");
                        setAdState(resData);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;

                // The failure reason string goes straight to the caller's onAdFailed.
                case MSG_RES_LOAD_FAILED:
                    setAdsErrCallback((String) msg.obj);
                    break;

                // The downloaded video's URL is handed to the controller to replace the video
                // resource.
                case MSG_VIDEO_LOAD_COMPLETE:
                    try {
                        String videouri = (String) msg.obj;
                        splashadViewImpl.updateVideoRes(videouri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HTML_LOAD_COMPLETE:
                    try {
                        String url = (String) msg.obj;
                        splashadViewImpl.updateHtml(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears every message code this class posts, so nothing from an earlier load is delivered
     * after a new request begins.
     */
    private void removeMainHandlerMsg() {
        mMainHandler.removeMessages(MSG_RES_LOAD_COMPLETE);
        mMainHandler.removeMessages(MSG_RES_LOAD_FAILED);
        mMainHandler.removeMessages(MSG_VIDEO_LOAD_COMPLETE);
        mMainHandler.removeMessages(MSG_HTML_LOAD_COMPLETE);
    }

    /**
     * Passes the downloaded image resource and its text to the controller on the main thread.
     */
    private void setAdState(AdResData resData) {
        splashadViewImpl.updateAdRes(resData);
    }


    /**
     * Forwards the server's backup value and the request source. Nothing is called when the bean
     * or its callback is null.
     */
    private void setAdsNoFillCallback(int backup) {
        if (baseParamterBean != null) {
            SplashAdViewCallBack splashAdViewCallBack = baseParamterBean.getSplashAdViewCallBack();
            if (splashAdViewCallBack != null) {
                splashAdViewCallBack.onAdNoFill(baseParamterBean.getPlacementId(), backup, adFrom);
            }
        }
    }

    /**
     * Reports a failure with the placement id; nothing is called when the bean or its callback is
     * null.
     */
    private void setAdsErrCallback(String msg) {
        if (baseParamterBean != null) {
            SplashAdViewCallBack splashAdViewCallBack = baseParamterBean.getSplashAdViewCallBack();
            if (splashAdViewCallBack != null) {
                splashAdViewCallBack.onAdFailed(baseParamterBean.getPlacementId(), msg);
            }
        }
    }
}

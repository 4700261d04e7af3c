/*
 * Requests one banner ad from the ad server, loads what it needs, and reports the outcome to the
 * banner callback on the main thread. setAdIds stores the parameters, then takes the callback and
 * view from BannerManager and calls requestBannerAd, which posts an AES-encrypted JSON request
 * through the shared RequestQueue. The first ad in a response is kept in mAdInfo. View requests
 * then start image, video or HTML loading in loadAdRes, whose download threads call back into this
 * object, while resource requests post the ad fields at once. Every result reaches MainHandler as
 * a message, which fires the callback and either updates the view or builds a BannerAdBean for
 * BannerManager.
 */
package com.android.aserver.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.aserver.ads.MainSDK;
import com.android.aserver.engine.datasave.SharedPreferencesUtil;
import com.android.aserver.task.bean.AdBaseParamterBean;
import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.ImageImpl;
import com.android.aserver.task.bean.MainAdResponse;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.bean.NativeAdRequest;
import com.android.aserver.task.bean.NativeAdResponse;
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

/**
 * Holds a single ad in mAdInfo, and each setAdIds call overwrites it along with the stored
 * parameters. Download callbacks and pollingShowEvent read whatever ad the latest response left
 * there.
 */
public class BannerMsgDeal {

    /**
     * Compared with BannerManager.REQUSET_TYPE_VIEW and REQUSET_TYPE_RES in the response listener.
     * Any other value gets a parsed response but posts nothing, while setAdState treats every
     * non-VIEW value like RES.
     */
    private int mRequestAdType;
    private Context curContext;
    /**
     * Bound to the main looper so callbacks and view updates run on the UI thread, even though
     * download threads report from their own threads.
     */
    private Handler mMainHandler = null;
    private AdBaseParamterBean baseParamterBean;
    private BannerAdViewCallback bannerAdViewCallback;
    private NativeAdInfo mAdInfo;
    BannerAdViewImpl bannerAdViewImpl = null;
    /**
     * Private and never set to true in this class, so onImageDownloadComplete takes the branch
     * that hands mAdInfo to the view.
     */
    private boolean isGoToLoadNextRes = false;
    /**
     * Fetched from MainSDK on the first request and then cached. If MainSDK has none yet,
     * requestBannerAd returns without any callback and tries again on the next call.
     */
    private RequestQueue requestQueue;

    public BannerMsgDeal(Context context) {
        this.curContext = context;
        mMainHandler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * Entry point for a new request. A null bean is only logged: earlier state stays and no
     * callback fires. The callback and view are re-read from BannerManager on every call, so they
     * must be registered there before this is called.
     */
    public void setAdIds(AdBaseParamterBean paramterBean, int requestType) {
        if (paramterBean == null) {
            LogUtils.e("adBaseParamterBean is null");
        } else {
            this.baseParamterBean = paramterBean;
            this.mRequestAdType = requestType;
            this.bannerAdViewCallback = BannerManager.getInstance().getBannerAdViewCallback();
            this.bannerAdViewImpl = BannerManager.getInstance().getBannerAdViewImpl();
            // Drops messages still queued from an earlier ad, so a late ready or failure message
            // cannot be reported against the request being started.
            removeMainHandlerMsg();
            try {
                requestBannerAd();
            } catch (Exception e) {
                LogUtils.e("BannerAdViewImpl catch " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns silently when the queue, bean or callback is missing. Otherwise it builds a request
     * for exactly one ad (mCount 1, mAdType 2), encrypts it and queues it, and the listener
     * handles the reply asynchronously. Exceptions while building, such as getPackageInfo failing
     * for the package name, reach the error callback.
     */
    private void requestBannerAd() {
        LogUtils.d("requestBannerAd");
        if (requestQueue == null) {
            requestQueue = MainSDK.getRequestQueue();
            if (requestQueue == null) return;
        }
        if (baseParamterBean == null) {
            LogUtils.e("baseParamterBean is null");
            return;
        }
        if (bannerAdViewCallback == null) {
            return;
        }
        try {
            String url = Cfg.getAdServerUrl(curContext);
            LogUtils.d("url:" + url);
            NativeAdRequest request = new NativeAdRequest();
            request.mAppid = baseParamterBean.getAppId();
            request.mAppName = curContext.getApplicationInfo().loadLabel(curContext.getPackageManager()).toString();
            request.mChannelId = baseParamterBean.getPkgCode();
            request.mAppPkg = curContext.getPackageName();
            // Sends the integer versionCode of this app's package as a string.
            request.mAppVer = String.valueOf(curContext.getPackageManager().getPackageInfo(request.mAppPkg, 0).versionCode);
            request.mAdId = baseParamterBean.getPlacementId();
            request.mAdType = 2;

            // The screen-derived size is only a default, used when the bean does not supply both
            // dimensions.
            int[] adSize = ScreenSizeUtil.getInstance().setContext(curContext).getSplashAdSzie();
            int needw = adSize[0];
            int needh = adSize[1];

            LogUtils.d("needW = " + needw);
            LogUtils.d("needH = " + needh);
            // Both dimensions must be non-zero to override. For example, width 320 with height 0
            // falls back to the needw/needh pair from ScreenSizeUtil.
            if (baseParamterBean.getAdHeight() != 0 && baseParamterBean.getAdWidth() != 0) {
                request.mAdWidth = baseParamterBean.getAdWidth();
                request.mAdHeight = baseParamterBean.getAdHeight();
            } else {
                request.mAdWidth = needw;
                request.mAdHeight = needh;
            }
            request.mCount = 1;
            String reqstring = request.buildAdRequset(curContext, request.mAdType);
            LogUtils.d("reqstring:" + reqstring);
            // If buildAdRequset returns null, nothing is sent and no callback fires.
            if (reqstring != null) {
                // The request body and the response both use the key, secret and IV selected by
                // PKEY_ENGINE, so encode and decode must share that entry.
                String encpydata = AESUtility.encode(reqstring, AESUtility.PKEY_ENGINE,
                        AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE), AESUtility.IV.get(AESUtility.PKEY_ENGINE));

                StringRequest stringRequest = new StringRequest(encpydata, Request.HttpMethod.POST, url, new Request.RequestListener<String>() {
                    @Override
                    public void onSuccess(int stCode, String response) {

                        LogUtils.d("strCode = " + stCode + ",response:" + response);
                        // A null response body ends here with no callback.
                        if (response != null) {
                            try {
                                String respstring = AESUtility.decode(response, AESUtility.PKEY_ENGINE,
                                        AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE), AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                                LogUtils.d("respstring:" + respstring);
                                JSONObject respjson = new JSONObject(respstring);
                                MainAdResponse mainresp = new MainAdResponse();
                                mainresp.readFromJSON(respjson);
                                List<MainAdResponse.AdData> ads = mainresp.mAds;
                                // An empty or missing ad list counts as no fill. The optional
                                // backup number is read and passed on, but the failure message
                                // sent is only "no fill".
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
                                    // Only the first converted ad is used. If conversion yields an
                                    // empty list, the method ends without a callback.
                                    if (nativeAdInfos != null && nativeAdInfos.size() > 0) {
                                        mAdInfo = mNativeAdResponse.nativeAdInfos.get(0);
                                        if (mAdInfo != null) {
                                            // VIEW requests download resources first and report
                                            // ready once the download finishes. RES requests skip
                                            // downloads and post the text and URL fields straight
                                            // away, with no saveFilePath or mResUrl.
                                            if (mRequestAdType == BannerManager.REQUSET_TYPE_VIEW) {
                                                // A false return covers unsupported or incomplete ad
                                                // types.
                                                if (!loadAdRes()) {
                                                    LogUtils.e("onAdsLoaded(), ad's param invalid");
                                                    if (baseParamterBean != null && bannerAdViewCallback != null)
                                                        bannerAdViewCallback.onAdFailed(baseParamterBean.getPlacementId(), "ad's param invalid");
                                                }
                                            } else if (mRequestAdType == BannerManager.REQUSET_TYPE_RES) {
                                                AdResData data = new AdResData();
                                                data.descTxt = mAdInfo.mAdBody;
                                                data.titleTxt = mAdInfo.mAdTitle;
                                                data.bodyTxt = mAdInfo.mAdBody;
                                                data.buttonTxt = mAdInfo.buttonTxt;
                                                data.sourceTxt = mAdInfo.sourceTxt;
                                                data.style = mAdInfo.style;

                                                data.expirationTime = mAdInfo.mExpirationTime;
                                                data.showUrlList = mAdInfo.mExposureEventUrls;
                                                data.clickUrlList = mAdInfo.mClickEventUrls;
                                                data.adType = mAdInfo.mAdType;
                                                data.intent = mAdInfo.mIntent;
                                                data.adCoverImage = mAdInfo.mAdCoverImage;
                                                data.interactionType = mAdInfo.mInteractionType;
                                                data.adId = mAdInfo.mAdId;
                                                data.adDuration = mAdInfo.mAdDuration;
                                                // Since mRequestAdType is not VIEW here, the handler
                                                // follows onAdReady with updateBannerAdBean, where
                                                // image URL and squeeze page come only from the
                                                // cover image, because mResUrl was never set.
                                                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RES_LOAD_COMPLETE, data));
                                            }
                                        } else {
                                            LogUtils.e("onAdsLoaded(), Ad has destroyed!");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Decryption, JSON and conversion errors all land here, and the
                                // exception message becomes the failure reason.
                                LogUtils.e("BannerMsgDeal catch " + e.getMessage(), e);
                                setAdsErrCallback(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(int stCode, String errMsg) {
                        LogUtils.e("onAdError(), err=" + errMsg);
                        // The failure text combines the HTTP status code and the library's
                        // message, for example "request error response code: 500,errMsg : ...".
                        setAdsErrCallback("request error response code: " + stCode + ",errMsg : " + errMsg);
                    }
                });
                // These headers mark the body as AES-encrypted JSON, matching the encode step
                // above.
                stringRequest.addHeader("Content-Encrypt", "AES");
                stringRequest.addHeader("Content-Type", "application/json");
                requestQueue.addRequest(stringRequest);
            }
        } catch (Exception e) {
            setAdsErrCallback("requestBannerAd catch a exception " + e.getMessage());
            LogUtils.e("catch a exception ", e);
        }
    }

    public void onDestroy() {
        // Only logs. Downloads already started and queued handler messages are left alone and can
        // still reach the callback.
        LogUtils.d("SplashMsgDeal onDestroy");
    }

    /**
     * Runs on the image download thread. It combines the downloaded file path, URL and background
     * color with the text and tracking fields of mAdInfo, then posts MSG_RES_LOAD_COMPLETE, and
     * does nothing if no ad is held. For video ads this fires for the cover image, so onAdReady
     * can come before the video itself has finished.
     */
    private void onImageDownloadComplete(String url, String filePath, int bgcolor) {

        if (mAdInfo != null) {
            LogUtils.d("onImageDownloadComplete(), avgcolor=" + bgcolor + ",url=" + url);
            AdResData data = new AdResData();
            data.saveFilePath = filePath;
            data.mResUrl = url;
            data.mBgColor = bgcolor;
            data.descTxt = mAdInfo.mAdBody;
            data.titleTxt = mAdInfo.mAdTitle;
            data.bodyTxt = mAdInfo.mAdBody;
            data.buttonTxt = mAdInfo.buttonTxt;
            data.sourceTxt = mAdInfo.sourceTxt;
            data.style = mAdInfo.style;

            data.expirationTime = mAdInfo.mExpirationTime;
            data.showUrlList = mAdInfo.mExposureEventUrls;
            data.clickUrlList = mAdInfo.mClickEventUrls;
            data.adType = mAdInfo.mAdType;
            data.intent = mAdInfo.mIntent;
            data.interactionType = mAdInfo.mInteractionType;
            data.adId = mAdInfo.mAdId;
            data.expirationTime = mAdInfo.mExpirationTime;
            data.adDuration = mAdInfo.mAdDuration;

            // On this branch a preference flag is stored instead of passing the ad to the view.
            // The field is cleared afterwards, so only one completion can take this path.
            if (isGoToLoadNextRes) {
                SharedPreferencesUtil.put("cofing_bg_afile", "is_next_show_res", true);
                isGoToLoadNextRes = false;
            } else {
                // setAdInfo runs on the download thread, before the ready message is handled on
                // the main thread.
                bannerAdViewImpl.setAdInfo(mAdInfo);
            }
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RES_LOAD_COMPLETE, data));
        }
    }

    /**
     * Posts the reason to the main thread, where it becomes the onAdFailed message, and also sends
     * a real-time error log.
     */
    private void onImageDownloadFailded(String url, String reson) {
        if (mAdInfo != null) {
            LogUtils.d("onImageDownloadFailded(),reson=" + reson + ",url=" + url);
            Message msg = mMainHandler.obtainMessage(MSG_RES_LOAD_FAIL, reson);
            mMainHandler.sendMessage(msg);
            sendErrorRtLog("ImageDownloadFaild", 0, reson);
        }

    }

    /**
     * The URL reported by the video thread travels in the message, and the handler passes it to
     * updateVideoRes.
     */
    private void onVideoDownloadComplete(String url) {
        if (mAdInfo != null) {
            LogUtils.d("onVideoDownloadComplete(),url=" + url);
            Message msg = mMainHandler.obtainMessage(MSG_RES_VIDEO_COMPLETE, url);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Only logs and records the error. No handler message is posted, so the banner callback is not
     * told of this failure.
     */
    private void onVideoDownloadFailed(String url, String reason) {
        LogUtils.e("onVideoDownloadFailed(),reson=" + reason + ",url=" + url);
        sendErrorRtLog("VideoDownloadFaild", 0, reason);
    }

    /**
     * Skipped whenever Util.isSystemUi is true for the context. For each ShowEvent of the current
     * ad it sends every polling URL through PollingManager, so two events holding 3 and 0 URLs
     * send 3 requests. Any exception, for example a null mShowEventUrls list, is logged and stops
     * the remaining sends.
     */
    public void pollingShowEvent() {
        if (!Util.isSystemUi(curContext)) {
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
    }

    /**
     * Starts the downloads for the ad type and returns true once a download thread has been
     * started or an HTML ad has been loaded. The result arrives later through the thread callbacks.
     */
    private boolean loadAdRes() {
        boolean isSuccess = false;
        if (mAdInfo != null) {
            try {
                // An image ad (type 0) needs a non-empty cover URL. The cover's md5 is given to
                // the thread as well, and files go to BannerManager's cache directory.
                if (mAdInfo.mAdType == 0 && mAdInfo.mAdCoverImage != null && mAdInfo.mAdCoverImage.url != null && mAdInfo.mAdCoverImage.url.length() > 0) {
                    DwldImageThread thread = new DwldImageThread(mAdInfo.mAdCoverImage.url, "",BannerManager.getInstance().getCacheDir());
                    thread.setImgMd5(mAdInfo.mAdCoverImage.md5);
                    thread.setIImageDownloadState(new DwldImageThread.IImageDownloadState() {
                        @Override
                        public void onImageDownloadComplete(String url, String file, int bgcolor) {
                            BannerMsgDeal.this.onImageDownloadComplete(url, file, bgcolor);
                        }

                        @Override
                        public void onImageDownloadFailded(String url, String reason) {
                            BannerMsgDeal.this.onImageDownloadFailded(url, reason);
                        }
                    });
                    // Priority 6 is one step above Thread.NORM_PRIORITY (5).
                    thread.setPriority(6);
                    thread.start();
                    isSuccess = true;
                } else if (mAdInfo.mAdType == 2 && mAdInfo.mVideo != null && mAdInfo.mVideo.mUrl != null) {
                    if (mAdInfo.mVideo.mCoverImgUrl != null && mAdInfo.mVideo.mCoverImgUrl.length() > 0) {
                        DwldImageThread thread = new DwldImageThread(mAdInfo.mVideo.mCoverImgUrl, "",BannerManager.getInstance().getCacheDir());
                        thread.setIImageDownloadState(new DwldImageThread.IImageDownloadState() {
                            @Override
                            public void onImageDownloadComplete(String url, String file, int bgcolor) {
                                BannerMsgDeal.this.onImageDownloadComplete(url, file, bgcolor);
                            }

                            @Override
                            public void onImageDownloadFailded(String url, String reason) {
                                BannerMsgDeal.this.onImageDownloadFailded(url, reason);
                            }
                        });
                        thread.setPriority(6);
                        thread.start();
                    }

                    DwldVideoThread thread = new DwldVideoThread(mAdInfo.mVideo.mUrl, "");
                    thread.setIVideoDownloadState(new DwldVideoThread.IVideoDownloadState() {
                        @Override
                        public void onVideoDownloadComplete(String url) {
                            BannerMsgDeal.this.onVideoDownloadComplete(url);
                        }

                        @Override
                        public void onVideoDownloadFailed(String url, String reason) {
                            BannerMsgDeal.this.onVideoDownloadFailed(url, reason);
                        }
                    });
                    thread.setPriority(6);
                    thread.start();
                    isSuccess = true;
                } else {
                    // Type 1 (HTML) loads the web view and sets isSuccess; every other path
                    // through this branch logs AdParamInvalid.
                    if (mAdInfo.mAdType == 1 && mAdInfo.mHtmlUrl != null && mAdInfo.mHtmlUrl.length() > 0) {
                        // initWebView runs on whichever thread delivered the response, and only
                        // afterwards does updateHtml run on the main thread via MSG_RES_HTML5_URL.
                        String url = mAdInfo.mHtmlUrl.trim();
                        bannerAdViewImpl.initWebView(url);
                        Message msg = mMainHandler.obtainMessage(MSG_RES_HTML5_URL, url);
                        mMainHandler.sendMessage(msg);
                        isSuccess = true;
                    } else {
                        sendErrorRtLog("AdParamInvalid", 0, mAdInfo.toString());
                    }
                }
            } catch (Exception e) {
                // isSuccess is only set after each thread start, so any exception here returns
                // false, and the caller then reports "ad's param invalid".
                e.printStackTrace();
                sendErrorRtLog("Exception", 0, e.getMessage());
            }
        }
        return isSuccess;
    }

    /**
     * Sends only when PollingManager enables real-time logging for channel 1. If a put fails, the
     * fields added before it are still sent: a null mAdInfo, for example, leaves only provider and
     * realappid.
     */
    void sendErrorRtLog(String event, int errcode, String errmsg) {
        try {
            if (PollingManager.getInstance().isAdRealTimeLogEnable(1)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("provider", "main");
                    json.put("realappid", "unknow");
                    json.put("realadid", this.mAdInfo.mAdId);
                    if (baseParamterBean != null) {
                        json.put("zkappid", this.baseParamterBean.getAppId());
                        json.put("zkadid", this.baseParamterBean.getPlacementId());
                    }
                    json.put("event", event);
                    json.put("errcode", errcode);
                    json.put("errmsg", errmsg);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
                PollingManager.getInstance().sendAdRealTimeLog(1, "main_ad_log", json.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Message codes for MainHandler, and removeMainHandlerMsg clears all four of them.
     */
    private static final int MSG_RES_LOAD_COMPLETE = 0;
    private static final int MSG_RES_LOAD_FAIL = 2;
    private static final int MSG_RES_VIDEO_COMPLETE = 3;
    private static final int MSG_RES_HTML5_URL = 4;

    private void removeMainHandlerMsg() {
        mMainHandler.removeMessages(MSG_RES_LOAD_COMPLETE);
        mMainHandler.removeMessages(MSG_RES_LOAD_FAIL);
        mMainHandler.removeMessages(MSG_RES_VIDEO_COMPLETE);
        mMainHandler.removeMessages(MSG_RES_HTML5_URL);
    }

    /**
     * A VIEW request hands the loaded resource to the banner view. Every other request type builds
     * a BannerAdBean and reports it through onAdShow.
     */
    private void setAdState(AdResData data) {
        if (mRequestAdType == BannerManager.REQUSET_TYPE_VIEW) {
            bannerAdViewImpl.updateAdRes(data);
        } else {
            updateBannerAdBean(data);
        }
    }

    /**
     * Only the first click URL and the first show URL are kept. BannerManager stores the bean
     * before onAdShow is called, so a listener reading it from there sees the new ad.
     */
    private void updateBannerAdBean(AdResData data) {
        BannerAdBean bannerAdBean = new BannerAdBean();
        bannerAdBean.setAdType(data.adType);
        bannerAdBean.setButtonTxt(data.buttonTxt);
        if (null != data.clickUrlList && data.clickUrlList.size() > 0) {
            bannerAdBean.setPvClickUrl(data.clickUrlList.get(0));
        }

        if (null != data.showUrlList && data.showUrlList.size() > 0) {
            bannerAdBean.setPvShowUrl(data.showUrlList.get(0));
        }
        BannerAdBean.ImgBean imgBean = new BannerAdBean.ImgBean();
        // Starts from the downloaded resource URL, but the cover image's URL, size and md5
        // override it whenever a cover is present.
        imgBean.setUrl(data.mResUrl);
        ImageImpl adCoverImage = data.adCoverImage;
        if (adCoverImage != null) {
            imgBean.setHeight(adCoverImage.getHeight());
            imgBean.setWidth(adCoverImage.getWidth());
            imgBean.setUrl(adCoverImage.getUrl());
            imgBean.setMd5(adCoverImage.md5);
        }
        bannerAdBean.setImgBean(imgBean);
        bannerAdBean.setSourceTxt(data.sourceTxt);
        bannerAdBean.setTitle(data.titleTxt);
        bannerAdBean.setText(data.bodyTxt);
        bannerAdBean.setSqueezePageUrl(data.mResUrl);
        bannerAdBean.setClickUrl(data.intent);
        bannerAdBean.setInteractionType(data.interactionType);
        bannerAdBean.setAdId(data.adId);
        bannerAdBean.setExpirationTime(data.expirationTime);
        bannerAdBean.setAdDuration(data.adDuration);
        BannerManager.getInstance().setBannerAdBean(bannerAdBean);
        if (bannerAdViewCallback != null) {
            try {
                bannerAdViewCallback.onAdShow(baseParamterBean.getPlacementId(), bannerAdBean);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("handleMessage().onAdReady() catch " + e.getMessage());
            }
        }
    }

    private void setAdsNoFillCallback(int backup) {
        if (bannerAdViewCallback != null) {
            // Safe to read the placement ID here because setAdIds never stores a null bean. The
            // backup value does not change the message.
            bannerAdViewCallback.onAdFailed(baseParamterBean.getPlacementId(), "no fill");
        }
    }

    private void setAdsErrCallback(String errMsg) {
        if (bannerAdViewCallback != null) {
            // The error is dropped if no callback was registered.
            bannerAdViewCallback.onAdFailed(baseParamterBean.getPlacementId(), errMsg);
        }
    }

    /**
     * Turns the posted messages into callback and view calls on the main thread. Each call sits in
     * its own try block, so one failing call does not stop the next.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RES_LOAD_COMPLETE:
                    // onAdReady fires before setAdState, so the listener hears "ready" before the
                    // view update or onAdShow.
                    if (bannerAdViewCallback != null) {
                        try {
                            bannerAdViewCallback.onAdReady(baseParamterBean.getPlacementId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e("handleMessage().onAdReady() catch " + e.getMessage());
                        }
                    }
                    try {
                        AdResData data = (AdResData) msg.obj;
                        LogUtils.d("MSG_RES_LOAD_COMPLETE");
                        setAdState(data);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;
                case MSG_RES_LOAD_FAIL:
                    // msg.obj is the failure reason posted by onImageDownloadFailded.
                    setAdsErrCallback((String) msg.obj);
                    break;

                case MSG_RES_VIDEO_COMPLETE:
                    try {
                        // Exceptions from the view are printed only, and no failure callback
                        // follows.
                        bannerAdViewImpl.updateVideoRes((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_RES_HTML5_URL:
                    try {
                        // The URL was already passed to initWebView in loadAdRes, and this call
                        // completes the load on the main thread.
                        bannerAdViewImpl.updateHtml((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


}

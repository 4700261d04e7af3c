/*
 * Builds an encrypted native ad request, sends it through the SDK's shared request queue, and
 * turns the reply into a NativeAdBean for the caller. Control runs from setAdIds on the caller's
 * thread, to the queue's onSuccess, to a runnable on NativeAdManager's parse thread. That runnable
 * decrypts the body, parses it with Gson and maps the first ad's first creative. Every result,
 * success or "no ads fill", is posted back to the main thread through mMainHandler, except onFail.
 * The callback and parameter bean captured in setAdIds are the only state shared between these
 * steps.
 */
package com.android.aserver.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.android.aserver.ads.MainSDK;
import com.android.aserver.task.bean.AdBaseParamterBean;
import com.android.aserver.task.bean.NativeAdBaseParamterBean;
import com.android.aserver.task.bean.NativeAdRequest;
import com.android.aserver.task.bean.ResponseBean;
import com.android.aserver.util.AESUtility;
import com.android.aserver.util.Cfg;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.MacroReplaceUtils;
import com.android.aserver.util.ScreenSizeUtil;
import com.aserver.engine.net.base.Request;
import com.aserver.engine.net.core.RequestQueue;
import com.aserver.engine.net.requests.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告信息处理 获取信息等
 */
public class NativeAdMsgDeal {

    private static final int MSG_NO_AD_FILL = 100;
    private static final int MSG_GET_AD_FAIL = 101;
    private static final int MSG_AD_PRESENT = 102;

    /**
     * Bound to the main looper, so onAdPresent and every onAdFailed posted through it run on the
     * UI thread.
     */
    Handler mMainHandler;
    // 请求队列
    RequestQueue requestQueue;
    private Context curContext;

    public NativeAdMsgDeal(Context context) {
        mMainHandler = new Handler(Looper.getMainLooper());
        curContext = context;
    }


    //向服务端发起原生广告请求，解析结果后通过回调返回
    public synchronized void setAdIds(NativeAdBaseParamterBean baseParamterBean) {
        if (requestQueue == null) {
            // The queue comes from MainSDK. If it is still null, the call is dropped and retried
            // on the next setAdIds.
            requestQueue = MainSDK.getRequestQueue();
            if (requestQueue == null) {
                return;
            }
        }
        if (baseParamterBean == null) {
            LogUtils.e("baseParamterBean is null");
            return;
        }
        // These are captured as finals so the anonymous listener and the runnables below can use
        // them after this method has returned.
        final AdBaseParamterBean adBaseParamterBean = baseParamterBean;
        final NativeAdViewCallBack callBack = baseParamterBean.getNativeAdViewCallBack();
        if(callBack == null){
            return;
        }
        try {
            String url = Cfg.getAdServerUrl(curContext);
            NativeAdRequest request = new NativeAdRequest();
            request.mAppid = baseParamterBean.getAppId();
            request.mAppName = curContext.getApplicationInfo().loadLabel(
                    curContext.getPackageManager()).toString();
            request.mAppPkg = curContext.getPackageName();
            // getPackageInfo can throw NameNotFoundException, which the outer catch logs without
            // notifying the caller.
            request.mAppVer = String.valueOf(curContext.getPackageManager().getPackageInfo(
                    request.mAppPkg, 0).versionCode);
            request.mAdId = baseParamterBean.getPlacementId();
            request.mAdType = 4;
            // Width and height are taken from index 0 and 1 of the splash size array and sent as
            // the requested ad size, with a count of one ad.
            int[] adSize = ScreenSizeUtil.getInstance().setContext(curContext).getSplashAdSzie();
            int needw = adSize[0];
            int needh = adSize[1];
            LogUtils.d("needW = " + needw);
            LogUtils.d("needH = " + needh);
            request.mAdWidth = needw;
            request.mAdHeight = needh;
            request.mCount = 1;
            String reqstring = request.buildAdRequset(curContext, request.mAdType);
            LogUtils.d("reqstring:" + reqstring);
            if (reqstring == null) {
                return;
            }
            // The JSON request is AES-encoded with the secret and IV stored under the PKEY_ENGINE
            // entry. The reply is decoded with the same three values, so both sides must use one
            // key set.
            String encpydata = AESUtility.encode(reqstring, AESUtility.PKEY_ENGINE,
                    AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE),
                    AESUtility.IV.get(AESUtility.PKEY_ENGINE));
            // 实体字符串
            StringRequest stringRequest = new StringRequest(encpydata, Request.HttpMethod.POST, url,
                    new Request.RequestListener<String>() {

                        @Override
                        public void onSuccess(final int stCode, final String response) {
                            // 获取解析线程的消息队列，将返回结果在这个线程中去执行
                            Handler mParseThreadHandler = NativeAdManager.getInstance().getParseHander();
                            if (mParseThreadHandler != null) {
                                mParseThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.d("strCode = " + stCode + ",response:" + response);
                                        // A null body is reported as no fill, not as a failure.
                                        if (response != null) {
                                            try {
                                                //获取到当前请求得到的数据，然后根据格式做相对应的解析
                                                String respstring = AESUtility.decode(response, AESUtility.PKEY_ENGINE,
                                                        AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE),
                                                        AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                                                LogUtils.d("respstring:" + respstring);
                                                // Disabling HTML escaping affects only the toJson
                                                // log below, so tracking URLs containing & or = are
                                                // logged as-is.
                                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                                ResponseBean responseBean = gson.fromJson(respstring, ResponseBean.class);
                                                if (responseBean == null) {
                                                    //填充失败
                                                    setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                    LogUtils.d(baseParamterBean.getAppId(), "");
                                                } else {
                                                    List<ResponseBean.AdsBean> mAds = responseBean.getAds();
                                                    // Each missing level (ads list, first ad, creative
                                                    // list, first creative) ends in the same "no ads
                                                    // fill" callback. Only index 0 is used at each
                                                    // level, so later ads and creatives are ignored.
                                                    if (mAds == null || mAds.size() == 0) {
                                                        setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                        return;
                                                    }
                                                    ResponseBean.AdsBean adsBean = mAds.get(0);
                                                    if (adsBean == null) {
                                                        setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                        return;
                                                    }
                                                    // The success callback carries this adspace_id from
                                                    // the reply, while every failure path reports the
                                                    // placement id from the request.
                                                    final String adId = adsBean.getAdspace_id();
                                                    //只取第一个Creative
                                                    List<ResponseBean.AdsBean.CreativeBean> mCreatives = adsBean.getCreative();
                                                    if (mCreatives == null || mCreatives.size() == 0) {
                                                        setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                        return;
                                                    }
                                                    ResponseBean.AdsBean.CreativeBean mCreative = mCreatives.get(0);
                                                    if (mCreative == null) {
                                                        setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                        return;
                                                    }
                                                    //建立原生广告内部自定义的bean类,存放原生广告数据
                                                    final NativeAdBean nativeAdBean = new NativeAdBean();
                                                    //event中包含有展示和点击的上报列表
                                                    //然后对列表中的宏定义进行相关事件替换
                                                    List<ResponseBean.AdsBean.CreativeBean.EventTrackBean> event_trackBeenList = mCreative.getEvent_track();
                                                    // Tracks are split by event_type: "1" goes to
                                                    // impressions and "2" to clicks, and any other type
                                                    // is dropped. For example, tracks {1, ADMASTER, A},
                                                    // {2, other, B} and {3, C} give showUrlList
                                                    // [adMasterMacroReplace(A)] and clickUrlList [B].
                                                    // URLs from a plat other than ADMASTER or MIAOZHEN
                                                    // keep their macros untouched. With no tracks,
                                                    // neither list is set on the bean.
                                                    if (event_trackBeenList != null && event_trackBeenList.size() > 0) {
                                                        List<String> showUrlList = new ArrayList<>();
                                                        List<String> clickUrlList = new ArrayList<>();
                                                        for (ResponseBean.AdsBean.CreativeBean.EventTrackBean eventTrackBean : event_trackBeenList) {
                                                            if ("1".equals(eventTrackBean.getEvent_type())) {//展现
                                                                String showUrl = eventTrackBean.getNotify_url();
                                                                if ("ADMASTER".equals(eventTrackBean.getPlat())) {
                                                                    showUrl = MacroReplaceUtils.adMasterMacroReplace(showUrl);
                                                                } else if ("MIAOZHEN".equals(eventTrackBean.getPlat())) {
                                                                    showUrl = MacroReplaceUtils.miaoZhenMacroReplace(showUrl);
                                                                }
                                                                showUrlList.add(showUrl);
                                                            } else if ("2".equals(eventTrackBean.getEvent_type())) {//点击
                                                                String clickUrl = eventTrackBean.getNotify_url();
                                                                if ("ADMASTER".equals(eventTrackBean.getPlat())) {
                                                                    clickUrl = MacroReplaceUtils.adMasterMacroReplace(clickUrl);
                                                                } else if ("MIAOZHEN".equals(eventTrackBean.getPlat())) {
                                                                    clickUrl = MacroReplaceUtils.miaoZhenMacroReplace(clickUrl);
                                                                }
                                                                clickUrlList.add(clickUrl);
                                                            }
                                                        }
                                                        nativeAdBean.setShowUrlList(showUrlList);
                                                        nativeAdBean.setClickUrlList(clickUrlList);
                                                    }
                                                    //获取落地页的url
                                                    nativeAdBean.setSqueezePageUrl(mCreative.getInteraction_object().getUrl());
                                                    ResponseBean.AdsBean.CreativeBean.AdmBean admBean = mCreative.getAdm();
                                                    // onAdPresent is posted only when both adm and its
                                                    // native block exist; otherwise "no ads fill" is
                                                    // reported.
                                                    if (admBean != null) {

                                                        // The creative's style value is stored unchanged as
                                                        // the bean's ad type.
                                                        int adType = admBean.getStyle();
                                                        nativeAdBean.setAdType(adType);

                                                        ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean nativBean = admBean.getNativ();
                                                        if (nativBean != null) {
                                                            String descText = nativBean.getDesc();
                                                            nativeAdBean.setDesc(descText);

                                                            String buttonText = nativBean.getButtonTxt();
                                                            nativeAdBean.setButtonTxt(buttonText);

                                                            String souceTxt = nativBean.getSource();
                                                            nativeAdBean.setSourceTxt(souceTxt);

                                                            // A title is set only when the reply has one, so the
                                                            // bean's title stays unset otherwise.
                                                            ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean.TitleBean titleBean = nativBean.getTitle();
                                                            if (titleBean != null) {
                                                                NativeAdBean.TitleBean nativeTitleBean = new NativeAdBean.TitleBean();
                                                                nativeTitleBean.setText(titleBean.getText());
                                                                nativeAdBean.setTitle(nativeTitleBean);
                                                            }

                                                            // Each image's url, width and height are copied into
                                                            // a new NativeAdInfo-independent bean. The list is
                                                            // attached only when the reply has at least one
                                                            // image.
                                                            List<ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean.ImgListBean> imgBeanLists = nativBean.getImgList();
                                                            List<NativeAdBean.ImgListBean> imgListBeanList = new ArrayList<>();
                                                            imgListBeanList.clear();
                                                            if (imgBeanLists != null && imgBeanLists.size() > 0) {
                                                                for (ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean.ImgListBean imgListBean : imgBeanLists) {
                                                                    NativeAdBean.ImgListBean imgListBean2 = new NativeAdBean.ImgListBean();
                                                                    imgListBean2.setHeight(imgListBean.getHeight());
                                                                    imgListBean2.setUrl(imgListBean.getUrl());
                                                                    imgListBean2.setWidth(imgListBean.getWidth());
                                                                    imgListBeanList.add(imgListBean2);
                                                                }
                                                                nativeAdBean.setImgList(imgListBeanList);
                                                            }

                                                            //回到调用方广告展示的回调
                                                            mMainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (callBack != null) {
                                                                        callBack.onAdPresent(adId,nativeAdBean);
                                                                    }
                                                                }
                                                            });
                                                            LogUtils.d(gson.toJson(nativeAdBean));

                                                        } else {
                                                            setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                        }
                                                    } else {
                                                        setAdsNoFillCallback(callBack,adBaseParamterBean);
                                                    }
                                                }
                                            } catch (final Exception e){
                                                mMainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callBack != null) {
                                                            callBack.onAdFailed(baseParamterBean.getPlacementId(),e.getMessage());
                                                        }
                                                    }
                                                });
                                                LogUtils.e("NativeAdViewImpl catch " + e.getMessage(), e);
                                                e.printStackTrace();
                                            }
                                        } else {
                                            setAdsNoFillCallback(callBack,adBaseParamterBean);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(int stCode, String errMsg) {
                            if (callBack != null) {
                                callBack.onAdFailed(baseParamterBean.getPlacementId(),errMsg);
                            }
                        }
                    });
            // These headers accompany the encrypted body on every request.
            stringRequest.addHeader("Content-Encrypt", "AES");
            stringRequest.addHeader("Content-Type", "application/json");
            requestQueue.addRequest(stringRequest);
        } catch (final Exception e){
            LogUtils.e("NativeAdViewImpl catch " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Only logs. Queued requests and runnables already posted to either handler are left in place.
     */
    public void onDestroy() {
        LogUtils.d("NativeAdMsgDeal onDestroy");
    }


    /**
     * Posts the fixed message "no ads fill" with the bean's placement id to the main thread, and
     * does nothing if the callback or bean is null.
     */
    private void setAdsNoFillCallback(final NativeAdViewCallBack callBack, final AdBaseParamterBean baseParamterBean) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && baseParamterBean != null) {
                    callBack.onAdFailed(baseParamterBean.getPlacementId(),"no ads fill");
                }
            }
        });
    }
}

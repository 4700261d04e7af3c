/*
 * Builds one interstitial ad request, sends it AES-encrypted as a JSON POST to the configured ad
 * server, and turns the reply into an InterstitialAdBean for the caller. The request goes out on
 * the shared SDK RequestQueue. On success the raw body is handed to the manager's parse thread,
 * which decrypts it, maps it through Gson onto ResponseBean and copies out the first ad's first
 * creative. From the parse thread the result reaches the callback by a post to the main-thread
 * handler: onAdPresent with the bean, onAdFailed with "no ads fill" for any missing or empty part,
 * or onAdFailed with an exception message.
 */
package com.android.aserver.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.android.aserver.ads.MainSDK;
import com.android.aserver.task.bean.AdBaseParamterBean;
import com.android.aserver.task.bean.InterstitialAdBaseParamterBean;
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

public class InterstitialAdMsgDeal {

    /**
     * This handler runs on the main looper, so callbacks reach callers on the UI
     * thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetched from MainSDK on the first setAdIds call and kept afterwards. While MainSDK returns
     * null, setAdIds returns at once and the callback is never called.
     */
    RequestQueue requestQueue;
    private Context curContext;
    private static final int MSG_NO_AD_FILL = 100;
    private static final int MSG_GET_AD_FAIL = 101;
    private static final int MSG_AD_PRESENT = 102;


    public InterstitialAdMsgDeal(Context context) {
        this.curContext = context;
    }

    /**
     * synchronized makes callers take turns on the requestQueue fetch and on building and queuing
     * the request.
     */
    public synchronized void setAdIds(InterstitialAdBaseParamterBean baseParamterBean) {
        if (requestQueue == null) {
            requestQueue = MainSDK.getRequestQueue();
            if (requestQueue == null) {
                return;
            }
        }
        if (baseParamterBean == null) {
            LogUtils.e("baseParamterBean is null");
            return;
        }

        // Without a callback there is nothing to report to, so no request is built.
        final InterstitialAdCallBack callBack = baseParamterBean.getInterstitialAdCallBack();
        if (callBack == null) {
            return;
        }

        try {
            String url = Cfg.getAdServerUrl(curContext);
            NativeAdRequest request = new NativeAdRequest();
            request.mAppid = baseParamterBean.getAppId();
            // The app label, package name and versionCode come from the package manager. A
            // NameNotFoundException from getPackageInfo goes to the outer catch, which only logs
            // it, so the callback is not called.
            request.mAppName = curContext.getApplicationInfo().loadLabel
                    (curContext.getPackageManager()).toString();
            request.mAppPkg = curContext.getPackageName();
            request.mAppVer = String.valueOf(curContext.getPackageManager()
                    .getPackageInfo(request.mAppPkg, 0).versionCode);
            request.mAdId = baseParamterBean.getPlacementId();
            // The same type value is passed to buildAdRequset below.
            request.mAdType = 4;
            // The screen-size helper's splash size gives the width at index 0 and the height at
            // index 1.
            final int[] adSize = ScreenSizeUtil.getInstance().setContext(curContext).getSplashAdSzie();
            final int needw = adSize[0];
            final int needh = adSize[1];
            LogUtils.d("needW = " + needw);
            LogUtils.d("needH = " + needh);
            request.mAdWidth = needw;
            request.mAdHeight = needh;
            // One ad is requested, and the parsing below reads only the first ad and its first
            // creative.
            request.mCount = 1;
            String reqstring = request.buildAdRequset(curContext,request.mAdType);
            LogUtils.d("reqstring:" + reqstring);
            // If the request string is null, nothing is sent and the callback never fires.
            if (null != reqstring) {
                // Encrypted with the engine key, its secret and its IV. The reply is decoded with
                // the same three values.
                String encpydata = AESUtility.encode(reqstring, AESUtility.PKEY_ENGINE,
                        AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE),
                        AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                StringRequest stringRequest = new StringRequest(encpydata,
                        Request.HttpMethod.POST, url, new Request.RequestListener<String>() {
                    @Override
                    public void onSuccess(final int stCode, final String response) {
                        // The parse handler is static in the manager and exists only after
                        // initContext. If it is null, the reply is dropped and the callback never
                        // fires.
                        Handler mParseThreadHandler = InterstitialAdManager.getInstance().getParseHander();
                        if (mParseThreadHandler != null) {
                            mParseThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("strCode = " + stCode + ",response:" + response);
                                    // A null body counts as no fill, not as a failure with a
                                    // message.
                                    if (null == response) {
                                        setAdsNoFillCallback(callBack, baseParamterBean);
                                    } else {
                                        try {
                                            String respstring = AESUtility.decode(response,
                                                    AESUtility.PKEY_ENGINE,
                                                    AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE),
                                                    AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                                            LogUtils.d("respstring:" + respstring);
                                            // HTML escaping is off only for the bean logged at the
                                            // end, so characters such as < and & in its URLs
                                            // appear as they are. Parsing with fromJson is
                                            // unaffected.
                                            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                                            // A decryption or JSON error throws into the catch
                                            // below, which reports onAdFailed with the exception
                                            // message rather than no fill.
                                            final ResponseBean responseBean = gson.fromJson(respstring, ResponseBean.class);
                                            if (responseBean == null) {
                                                setAdsNoFillCallback(callBack, baseParamterBean);
                                                LogUtils.d(baseParamterBean.getAppId(), "");
                                            } else {
                                                // Each level of the reply is checked in turn. A
                                                // missing or empty ads list, first ad, creative
                                                // list, first creative, adm or native part reports
                                                // no fill and stops parsing.
                                                List<ResponseBean.AdsBean> adsBeanList = responseBean.getAds();
                                                if (adsBeanList == null || adsBeanList.size() == 0) {
                                                    setAdsNoFillCallback(callBack, baseParamterBean);
                                                    return;
                                                }
                                                ResponseBean.AdsBean adsBean = adsBeanList.get(0);
                                                if (adsBean == null) {
                                                    setAdsNoFillCallback(callBack, baseParamterBean);
                                                    return;
                                                }

                                                // onAdPresent receives the adspace ID from the
                                                // reply, not the placement ID that was requested.
                                                final String adId = adsBean.getAdspace_id();
                                                List<ResponseBean.AdsBean.CreativeBean> creativeBeanList = adsBean.getCreative();
                                                if (creativeBeanList == null || creativeBeanList.size() == 0) {
                                                    setAdsNoFillCallback(callBack, baseParamterBean);
                                                    return;
                                                }
                                                ResponseBean.AdsBean.CreativeBean creativeBean = creativeBeanList.get(0);
                                                if (creativeBean == null) {
                                                    setAdsNoFillCallback(callBack, baseParamterBean);
                                                    return;
                                                }
                                                final InterstitialAdBean interstitialAdBean = new InterstitialAdBean();
                                                // Expiration time and duration are copied unchanged.
                                                long expiration_time = creativeBean.getExpiration_time();
                                                interstitialAdBean.setExpirationTime(expiration_time);
                                                int ad_duration = creativeBean.getAd_duration();
                                                interstitialAdBean.setAdDuration(ad_duration);
                                                List<ResponseBean.AdsBean.CreativeBean.EventTrackBean> eventTrackBeenList = creativeBean.getEvent_track();
                                                // Tracking entries are sorted by event_type: "1"
                                                // goes to the show list and "2" to the click list,
                                                // and any other type is dropped. For the ADMASTER or
                                                // MIAOZHEN platforms the URL first passes through
                                                // the matching macro replacement. For example,
                                                // entries of types 1, 2 and 2 give one show URL and
                                                // two click URLs. With no tracking entries, neither
                                                // list is set on the bean.
                                                if (eventTrackBeenList != null && eventTrackBeenList.size() > 0) {
                                                    List<String> showUrlList = new ArrayList<>();
                                                    List<String> clickUrlList = new ArrayList<>();
                                                    for (ResponseBean.AdsBean.CreativeBean.EventTrackBean eventTrackBean : eventTrackBeenList) {
                                                        if ("1".equals(eventTrackBean.getEvent_type())) {
                                                            String showUrl = eventTrackBean.getNotify_url();
                                                            if ("ADMASTER".equals(eventTrackBean.getPlat())) {
                                                                showUrl = MacroReplaceUtils.adMasterMacroReplace(showUrl);
                                                            } else if ("MIAOZHEN".equals(eventTrackBean.getPlat())) {
                                                                showUrl = MacroReplaceUtils.miaoZhenMacroReplace(showUrl);
                                                            }
                                                            showUrlList.add(showUrl);
                                                        } else if ("2".equals(eventTrackBean.getEvent_type())) {
                                                            String clickUrl = eventTrackBean.getNotify_url();
                                                            if ("ADMASTER".equals(eventTrackBean.getPlat())) {
                                                                clickUrl = MacroReplaceUtils.adMasterMacroReplace(clickUrl);
                                                            } else if ("MIAOZHEN".equals(eventTrackBean.getPlat())) {
                                                                clickUrl = MacroReplaceUtils.miaoZhenMacroReplace(clickUrl);
                                                            }
                                                            clickUrlList.add(clickUrl);
                                                        }
                                                    }
                                                    interstitialAdBean.setShowUrlList(showUrlList);
                                                    interstitialAdBean.setClickUrlList(clickUrlList);
                                                }
                                                // A null interaction object throws here, so it is
                                                // reported through the catch as onAdFailed rather
                                                // than as no fill. The jump URL is stored before adm
                                                // is checked.
                                                String jump_url = creativeBean.getInteraction_object().getUrl();
                                                interstitialAdBean.setSqueezePageUrl(jump_url);
                                                ResponseBean.AdsBean.CreativeBean.AdmBean admBean = creativeBean.getAdm();
                                                if (admBean == null) {
                                                    // A missing adm or native part reports no fill to
                                                    // the caller.
                                                    setAdsNoFillCallback(callBack, baseParamterBean);
                                                    return;
                                                }
                                                // The adm style becomes the bean's ad type.
                                                int adType = admBean.getStyle();
                                                interstitialAdBean.setAdType(adType);
                                                ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean nativBean = admBean.getNativ();
                                                if (nativBean == null) {
                                                    setAdsNoFillCallback(callBack, baseParamterBean);
                                                    return;
                                                }
                                                String desc = nativBean.getDesc();
                                                interstitialAdBean.setDesc(desc);
                                                String buttonText = nativBean.getButtonTxt();
                                                interstitialAdBean.setButtonTxt(buttonText);
                                                String source = nativBean.getSource();
                                                interstitialAdBean.setSourceTxt(source);
                                                ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean.TitleBean titleBean = nativBean.getTitle();
                                                // The title is copied only when present; otherwise
                                                // the bean's title stays unset.
                                                if (titleBean != null) {
                                                    InterstitialAdBean.TitleBean nativeTitleBean = new InterstitialAdBean.TitleBean();
                                                    nativeTitleBean.setText(titleBean.getText());
                                                    interstitialAdBean.setTitle(nativeTitleBean);
                                                }
                                                List<ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean.ImgListBean> imgBeanLists = nativBean.getImgList();
                                                // Each image is copied field by field into the
                                                // bean's own image type. The list is set on the bean
                                                // only when the reply has at least one image.
                                                List<InterstitialAdBean.ImgListBean> imgListBeanList = new ArrayList<>();
                                                imgListBeanList.clear();
                                                if (imgBeanLists != null && imgBeanLists.size() > 0) {
                                                    for (ResponseBean.AdsBean.CreativeBean.AdmBean.NativBean.ImgListBean imgListBean : imgBeanLists) {
                                                        InterstitialAdBean.ImgListBean imgListBean2 = new InterstitialAdBean.ImgListBean();
                                                        imgListBean2.setHeight(imgListBean.getHeight());
                                                        imgListBean2.setUrl(imgListBean.getUrl());
                                                        imgListBean2.setWidth(imgListBean.getWidth());
                                                        imgListBean2.setMd5(imgListBean.getMd5());
                                                        imgListBean2.setType(imgListBean.getType());
                                                        imgListBeanList.add(imgListBean2);
                                                    }
                                                    interstitialAdBean.setImgList(imgListBeanList);
                                                }
                                                // The bean is complete before this post. The
                                                // callback runs on the main thread, while the log
                                                // line after it runs on the parse thread and may
                                                // print before or after the callback runs.
                                                mMainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callBack != null) {
                                                            callBack.onAdPresent(adId, interstitialAdBean);
                                                        }
                                                    }
                                                });
                                                LogUtils.d(gson.toJson(interstitialAdBean));
                                            }
                                        } catch (final Exception e) {
                                            // e is final so the main-thread runnable can read its
                                            // message. The placement ID reported is the one from
                                            // the request, not from the reply.
                                            mMainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callBack != null) {
                                                        callBack.onAdFailed(baseParamterBean.getPlacementId(),e.getMessage());
                                                    }
                                                }
                                            });
                                            LogUtils.e("InterstitialAdImpl catch " + e.getMessage(), e);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // onFail calls the callback directly, on whatever thread the request library
                    // delivers it on, not through mMainHandler.
                    @Override
                    public void onFail(final int stCode, String errMsg) {
                        if (callBack != null) {
                            callBack.onAdFailed(baseParamterBean.getPlacementId(),errMsg);
                        }
                    }
                });
                // These headers mark the body as AES-encrypted JSON, to match the encoding above.
                stringRequest.addHeader("Content-Encrypt", "AES");
                stringRequest.addHeader("Content-Type", "application/json");
                // Only queued here; onSuccess or onFail runs later.
                requestQueue.addRequest(stringRequest);
            }
        } catch (Exception e) {
            LogUtils.e("InterstitialAdImpl catch " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        LogUtils.d("InterstitialAdMsgDeal onDestroy");
    }

    /**
     * Posts the no-fill failure to the main thread with the request's placement ID. The parameter
     * is the base bean type, so this works with any subclass of that bean.
     */
    private void setAdsNoFillCallback(final InterstitialAdCallBack nativeAdViewCallBack, final AdBaseParamterBean adBaseParamterBean) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If either argument is null, nothing is reported.
                if (nativeAdViewCallBack != null && adBaseParamterBean != null) {
                    nativeAdViewCallBack.onAdFailed(adBaseParamterBean.getPlacementId(),"no ads fill");
                }
            }
        });
    }
}

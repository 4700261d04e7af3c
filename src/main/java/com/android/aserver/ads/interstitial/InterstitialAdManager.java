/*
 * Singleton that wires up the interstitial request path. initContext stores the context, starts a
 * background HandlerThread whose Handler later parses server replies, resolves a cache directory,
 * and creates the message handler and the ad impl. requestInterstitial then packs the app ID,
 * placement ID and callback into a parameter bean and hands it to InterstitialAdMsgDeal.
 * initContext must run before requestInterstitial, whose fields are otherwise null. The thread and
 * handler are static and created once, while each initContext call replaces the context, message
 * handler and impl.
 */
package com.android.aserver.ads.interstitial;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.aserver.task.bean.InterstitialAdBaseParamterBean;
import com.android.aserver.util.LogUtils;

import java.io.File;
import java.util.Map;

public class InterstitialAdManager {

    private static final InterstitialAdManager ourInstance = new InterstitialAdManager();
    private Context context;
    private String mCacheDir;
    private InterstitialAdImpl nativeAdViewImpl;
    private InterstitialAdMsgDeal nativeMsgDeal;
    private static HandlerThread mPareseHandlerThread;
    private static Handler mPareseHandler = null;

    public static InterstitialAdManager getInstance() {
        return ourInstance;
    }

    private InterstitialAdManager() {

    }

    public InterstitialAdManager initContext(Context context) {
        LogUtils.d("InterstitialAdManager initContext");
        this.context = context;
        if (mPareseHandlerThread == null) {
            mPareseHandlerThread = new HandlerThread("parse_native_ad");
        }
        // The thread is started only in the branch that creates the handler, so a second
        // initContext call does not call start() again, which would throw
        // IllegalThreadStateException.
        if (mPareseHandler == null) {
            mPareseHandlerThread.start();
            mPareseHandler = new Handler(mPareseHandlerThread.getLooper());
        }
        initCacheDir();
        nativeMsgDeal = new InterstitialAdMsgDeal(context);
        try {
            nativeAdViewImpl = new InterstitialAdImpl();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return ourInstance;
    }

    public static Handler getParseHander() {
        return mPareseHandler;
    }

    private void initCacheDir() {
        File cachedir = null;
        try {
            // Below API 23 (M) the app's external pictures directory is used, and from API 23 on
            // the internal cache directory is used. A null directory or an exception leaves
            // mCacheDir as an empty string.
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M){
                cachedir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }else{
                cachedir = context.getCacheDir();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }finally {
            mCacheDir = cachedir != null?cachedir.getAbsolutePath():"";
        }
    }

    public Context getContext() {
        return context;
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    public InterstitialAdImpl getNativeAdViewImpl() {
        return nativeAdViewImpl;
    }

    public void requestInterstitial(Map<String, String> adParams, InterstitialAdCallBack callback){
        LogUtils.d("InterstitialAdManager init");
        InterstitialAdBaseParamterBean baseParamterBean = new InterstitialAdBaseParamterBean();
        // Missing keys give null IDs, which are passed on without a check.
        baseParamterBean.setAppId(adParams.get("ZK_AppID"));
        baseParamterBean.setPlacementId(adParams.get("ZK_AdID"));
        baseParamterBean.setInterstitialAdCallBack(callback);
        // Needs initContext to have run first, since nativeAdViewImpl and nativeMsgDeal are
        // created only there.
        nativeAdViewImpl.init();
        nativeMsgDeal.setAdIds(baseParamterBean);
    }

    public final void onDestroy(){
        LogUtils.d("InterstitialAdManager onDestroy");
        if (nativeAdViewImpl != null) {
            nativeAdViewImpl.onDestroy();
        }
        if(nativeMsgDeal != null)
        {
            nativeMsgDeal.onDestroy();
        }
    }

}

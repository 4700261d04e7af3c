/*
 * Process-wide singleton that sets up native ad loading and hands each request on. initContext
 * stores the context, starts one shared background thread for parsing ad responses, picks a cache
 * directory, and creates the NativeAdMsgDeal and NativeAdViewImpl helpers. requestNative wraps the
 * caller's ids and callback in a parameter bean and passes it to NativeAdMsgDeal, which later
 * posts its parsing work onto the handler returned by getParseHander. initContext must run before
 * requestNative or getParseHander. onDestroy forwards teardown to both helpers.
 */
package com.android.aserver.ads.nativead;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.aserver.task.bean.NativeAdBaseParamterBean;
import com.android.aserver.util.LogUtils;

import java.io.File;
import java.util.Map;

public class NativeAdManager {

    private static final NativeAdManager ourInstance = new NativeAdManager();

    private Context context;
    private String mCacheDir;
    private NativeAdViewImpl nativeAdViewImpl;
    private NativeAdMsgDeal nativeMsgDeal;
    /**
     * The parse thread and its handler are static, so every caller shares one background looper
     * for response parsing.
     */
    private static HandlerThread mPareseHandlerThread;
    private static Handler mPareseHandler;
    public static NativeAdManager getInstance() {
        return ourInstance;
    }

    private NativeAdManager() {

    }

    public NativeAdManager initContext(Context context) {
        LogUtils.d("NativeAdManager initContext");
        this.context = context;
        // The thread is started only while the handler is still null. Repeated initContext calls
        // therefore reuse the running thread instead of starting it a second time, which a Thread
        // rejects with an exception.
        if (mPareseHandlerThread == null) {
            mPareseHandlerThread = new HandlerThread("parse_native_ad");
        }
        if (mPareseHandler == null) {
            mPareseHandlerThread.start();
            mPareseHandler = new Handler(mPareseHandlerThread.getLooper());
        }
        // These calls must come after the context is assigned above, because initCacheDir and the
        // NativeAdViewImpl constructor both read it.
        initCacheDir();
        nativeMsgDeal = new NativeAdMsgDeal(context);

        try {
            nativeAdViewImpl = new NativeAdViewImpl();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return ourInstance;
    }


    public static Handler getParseHander() {
        return mPareseHandler;
    }
    /**
     * 初始化缓存的路径
     */
    private void initCacheDir() {
        File cachedir = null;
        try {
            // Below API 23 the app's external Pictures files directory is used, and from API 23 on
            // the internal cache directory. If the call throws or returns null, mCacheDir falls
            // back to an empty string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cachedir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            } else {
                cachedir = context.getCacheDir();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        } finally {
            mCacheDir = cachedir != null ? cachedir.getAbsolutePath() : "";
        }
    }

    public Context getContext() {
        return context;
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    public NativeAdViewImpl getNativeAdViewImpl() {
        return nativeAdViewImpl;
    }

    //只是获取广告数据并转换为自定义统一的广告数据格式，通过回调返回
    public void requestNative(Map<String,String> adParams, NativeAdViewCallBack callBack) {
        LogUtils.d("NativeAdManager init");

        NativeAdBaseParamterBean mBaseParamterBean = new NativeAdBaseParamterBean();
        mBaseParamterBean.setAppId(adParams.get("ZK_AppID"));
        mBaseParamterBean.setPlacementId(adParams.get("ZK_AdID"));
        //这里传递调用方已实现的广告回调接口
        mBaseParamterBean.setNativeAdViewCallBack(callBack);
        getNativeAdViewImpl().init();
        nativeMsgDeal.setAdIds(mBaseParamterBean);
    }
    public final void onDestroy() {
        LogUtils.d("NativeAdManager onDestroy");
        if (nativeAdViewImpl != null) {
            getNativeAdViewImpl().onDestroy();
        }
        if (nativeMsgDeal != null) {
            nativeMsgDeal.onDestroy();
        }
    }
}

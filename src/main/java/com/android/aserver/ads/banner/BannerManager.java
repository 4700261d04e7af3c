/*
 * Keeps one process-wide set of state for requesting and showing a banner ad: the context, a cache
 * directory path, the screen size, the shared request parameters, the view with its implementation
 * wrapper, the message handler and the latest callback. initContext must run before requestBanner,
 * because requestBanner uses the view implementation and the message handler that initContext
 * creates. requestBanner copies the recognized keys from the caller's map into the shared
 * parameter bean, starts the view, and then passes the bean and the request type to the message
 * handler. Lifecycle calls are forwarded to the implementation and the handler, and several
 * setters reach the implementation through reflection, only logging when that fails.
 */
package com.android.aserver.ads.banner;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.android.aserver.task.bean.AdBaseParamterBean;
import com.android.aserver.util.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class BannerManager {
    /**
     * The singleton is created eagerly. Its constructor builds the parameter bean, so
     * getBaseParamterBean returns a bean even before initContext runs.
     */
    private static final BannerManager ourInstance = new BannerManager();
    private AdBaseParamterBean baseParamterBean;
    private BannerMsgDeal bannerMsgDeal;
    private Context context;
    private BannerAdView bannerAdView;
    private String mCacheDir;
    private BannerAdBean bannerAdBean;
    private BannerAdViewImpl bannerAdViewImpl;
    private BannerAdViewCallback bannerAdViewCallback;

    /**
     * These request-type values are handed on to BannerMsgDeal.setAdIds. The shorter requestBanner
     * overload uses REQUSET_TYPE_RES.
     */
    public static int REQUSET_TYPE_RES = 0;
    public static int REQUSET_TYPE_VIEW = 1;

    private int screenW;
    private int screenH;

    public static BannerManager getInstance() {
        return ourInstance;
    }

    private BannerManager() {
        baseParamterBean = new AdBaseParamterBean();
    }

    /**
     * Returns the singleton so calls can be chained. If building the view throws, the error is
     * logged, the screen size keeps its previous values (0 on a first call), and the
     * implementation keeps its previous reference (null on a first call).
     */
    public BannerManager initContext(Context context) {
        LogUtils.d("BannerManager initContext");
        this.context = context;
        // The context must be assigned before this call, because initCacheDir reads it.
        initCacheDir();
        bannerMsgDeal = new BannerMsgDeal(context);
        try {
            bannerAdView = new BannerAdView(context);
            screenW = bannerAdView.getResources().getDisplayMetrics().widthPixels;
            screenH = bannerAdView.getResources().getDisplayMetrics().heightPixels;
            bannerAdViewImpl = new BannerAdViewImpl(bannerAdView);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return ourInstance;
    }

    private void initCacheDir() {
        File cachedir = null;
        try {
            // Below API 23 the external Pictures files directory is used, and from API 23 the
            // internal cache directory. The finally block stores an empty string when the lookup
            // throws or returns null.
            if (Build.VERSION.SDK_INT < 23) {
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

    public int getScreenW() {
        return screenW;
    }

    public int getScreenH() {
        return screenH;
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    public BannerAdView getBannerAdView() {
        return bannerAdView;
    }

    public BannerAdBean getBannerAdBean() {
        return bannerAdBean;
    }

    public void setBannerAdBean(BannerAdBean bannerAdBean) {
        this.bannerAdBean = bannerAdBean;
    }

    public BannerAdViewImpl getBannerAdViewImpl() {
        return bannerAdViewImpl;
    }

    public BannerMsgDeal getBannerMsgDeal() {
        return bannerMsgDeal;
    }

    public AdBaseParamterBean getBaseParamterBean() {
        return baseParamterBean;
    }

    public BannerAdViewCallback getBannerAdViewCallback() {
        return bannerAdViewCallback;
    }

    private final void setAdLoadCallBack(BannerAdViewCallback callback) {
        this.bannerAdViewCallback = callback;
    }

    public void requestBanner(Map<String, String> adParams, BannerAdViewCallback bannerAdViewCallBack) {
        requestBanner(adParams, bannerAdViewCallBack, REQUSET_TYPE_RES);
    }

    public void requestBanner(Map<String, String> adParams, BannerAdViewCallback bannerAdViewCallBack,
                              int requestAdType) {
        LogUtils.d("requestBanner");
        // Each request replaces the stored callback, so only the most recent one is kept.
        setAdLoadCallBack(bannerAdViewCallBack);
        // The bean is shared across requests, so any key missing from this map leaves the value
        // set by an earlier request in place.
        if (adParams.containsKey("ZK_AppID")) {
            baseParamterBean.setAppId(adParams.get("ZK_AppID"));
        }
        if (adParams.containsKey("ZK_AdID")) {
            baseParamterBean.setPlacementId(adParams.get("ZK_AdID"));
        }
        if (adParams.containsKey("ZK_PCODE")) {
            baseParamterBean.setPkgCode(adParams.get("ZK_PCODE"));
        }
        try {
            // Size is applied only when both keys are present. Width is stored before height is
            // parsed, so for "320" and "abc" the width becomes 320 while the height keeps its old
            // value.
            if (adParams.containsKey("ZK_AdWidth") && adParams.containsKey("ZK_AdHeight")) {
                String widthStr = adParams.get("ZK_AdWidth");
                int width = Integer.parseInt(widthStr);
                baseParamterBean.setAdWidth(width);
                String heightStr = adParams.get("ZK_AdHeight");
                int height = Integer.parseInt(heightStr);
                baseParamterBean.setAdHeight(height);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

        // The view implementation is initialized before the parameters go to the message handler.
        bannerAdViewImpl.init();

        bannerMsgDeal.setAdIds(baseParamterBean, requestAdType);

    }

    /**
     * REFLECTION METHOD
     * 设置广告详情页关闭时的intent
     */
    public final void setAdDetailCloseIntent(String intenturl) {
        if (bannerAdViewImpl != null) {
            try {
                // getDeclaredMethod looks only at methods declared on the runtime class itself,
                // and setAccessible lets a non-public method be invoked. Any failure is logged and
                // otherwise ignored.
                Method mtd = bannerAdViewImpl.getClass()
                        .getDeclaredMethod("setAdDetailCloseIntent", String.class);
                mtd.setAccessible(true);
                mtd.invoke(bannerAdViewImpl, intenturl);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("BannerManager.setAdDetailCloseIntent(), catch " + e.getMessage());
            }
        } else {
            LogUtils.e("BannerManager.setAdDetailCloseIntent(), interface is null");
        }
    }

    /**
     * REFLECTION METHOD
     * 设置广告详情页显示在锁屏界面
     */
    public final void setAdDetailShowOnLockScreen(boolean showOnLockScreen) {
        if (bannerAdViewImpl != null) {
            try {
                // This follows the same lookup as setAdDetailCloseIntent, passing a primitive
                // boolean parameter type.
                Method mtd = bannerAdViewImpl.getClass()
                        .getDeclaredMethod("setAdDetailShowOnLockScreen", boolean.class);
                mtd.setAccessible(true);
                mtd.invoke(bannerAdViewImpl, showOnLockScreen);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("BannerManager.setAdDetailShowOnLockScreen(), catch " + e.getMessage(), e);
            }
        } else {
            LogUtils.e("BannerManager.setAdDetailShowOnLockScreen(), interface is null");
        }
    }

    /**
     * The call is forwarded only when initContext created the implementation; otherwise an error
     * is logged.
     */
    public final void onStart() {
        if (bannerAdViewImpl != null) {
            bannerAdViewImpl.onStart();
        } else {
            LogUtils.e("SplashAdView.onStart(), interface is null");
        }
    }

    public final void onPause() {
        if (bannerAdViewImpl != null) {
            bannerAdViewImpl.onPause();
        } else {
            LogUtils.e("SplashAdView.onPause(), interface is null");
        }
    }

    /**
     * REFLECTION METHOD
     * 设置是否显示关闭
     */
    public final void setShowClose(boolean show) {
        if (bannerAdViewImpl != null) {
            try {
                // getMethod finds public methods, including inherited ones. Catching Throwable
                // means every failure, including errors thrown inside the invoked method, only
                // produces a log line.
                Method mtd = bannerAdViewImpl.getClass()
                        .getMethod("setShowClose", boolean.class);
                if (null != mtd) {
                    mtd.setAccessible(true);
                    mtd.invoke(bannerAdViewImpl, show);
                }
            } catch (Throwable e) {
                LogUtils.e("BannerAdView.setShowClose(), found method failed!");
            }
        } else {
            LogUtils.e("BannerAdView.setShowClose(), interface is null");
        }
    }

    /**
     * 释放资源
     */
    public final void onDestroy() {
        // Both parts are released independently with null checks. The fields are not cleared, so
        // the singleton keeps its references until initContext runs again.
        LogUtils.d("SplashManager onDestroy");
        if (bannerAdViewImpl != null) {
            bannerAdViewImpl.onDestroy();
        }
        if (bannerMsgDeal != null) {
            bannerMsgDeal.onDestroy();
        }
    }

}

/*
 * Holds the shared state for one splash ad: the context, screen size, image cache directory, the
 * view and its controller, the message handler that fetches the ad, and a parameter bean carrying
 * ids and the caller's callback. initContext must run first, because it creates the handler, view
 * and controller that requestSplash and the lifecycle methods use. requestSplash copies ids from
 * the caller's map into the shared bean, passes the bean to the controller's init, and then passes
 * it to the message handler, which starts the network request. onDestroy releases the controller
 * and message handler and nulls them, so initContext has to run again before the next
 * requestSplash.
 */
package com.android.aserver.ads.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.android.aserver.task.bean.SplashAdBaseParamterBean;
import com.android.aserver.util.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class SplashManager {
    private SplashMsgDeal splashMsgDeal;
    private Context context;
    private SplashAdView splashAdView;
    private int screenW;
    private int screenH;
    private String mCacheDir;
    private SplashAdViewImpl splashAdViewImpl;
    /**
     * One bean is created and reused for every request, so a field whose key is missing from a
     * later request's map keeps the value from the earlier request.
     */
    private SplashAdBaseParamterBean baseParamterBean = new SplashAdBaseParamterBean();
    /**
     * Map keys read by requestSplash for the requested ad size; both keys must be present,
     * otherwise the size is reset to 0x0.
     */
    public static final String KEY_SAD_WIDTH = "key_sad_width";
    public static final String KEY_SAD_HEIGHT = "key_sad_height";
    private boolean needStartDetail = true;
    private boolean needFlag = true;
    private int adHeight;
    private Intent afterAdCloseIntent;

    /**
     * SplashMsgDeal resets its source to this value before each request and passes it to
     * onAdNoFill.
     */
    public static final int AD_SHOW_FROM_REQUEST = 1;  //广告请求的显示
    public static final int AD_SHOW_FROM_CACHE = 2;    //广告请求的缓存
    
    private static final SplashManager ourInstance = new SplashManager();

    public static SplashManager getInstance() {
        return ourInstance;
    }

    private SplashManager() {
    }

    /**
     * The cache directory is resolved before the view is built, so getCacheDir works even if view
     * creation throws. In that case the screen size stays 0, the controller stays null, and the
     * lifecycle methods below only log. Returns the singleton so calls can be chained.
     */
    public SplashManager initContext(Context mContext) {
            LogUtils.d("SplashManager initContext");
            context = mContext;
            initCacheDir();
            splashMsgDeal = new SplashMsgDeal(mContext);
            try {
                splashAdView = new SplashAdView(mContext);
                screenW = splashAdView.getResources().getDisplayMetrics().widthPixels;
                screenH = splashAdView.getResources().getDisplayMetrics().heightPixels;
                splashAdViewImpl = new SplashAdViewImpl(splashAdView);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
          return ourInstance;
    }

    /**
     * Below API 23 this uses the app's external Pictures folder; from API 23 on it uses the
     * internal cache directory. The finally block turns a null result or a thrown lookup into "",
     * so mCacheDir is not null once this has run.
     */
    private void initCacheDir() {
        File cachedir = null;
        try {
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

    public SplashAdView getSplashAdView() {
        return splashAdView;
    }

    public SplashAdViewImpl getSplashAdViewImpl() {
        return splashAdViewImpl;
    }

    public SplashMsgDeal getSplashMsgDeal() {
        return splashMsgDeal;
    }

    public SplashAdBaseParamterBean getBaseParamterBean() {
        return baseParamterBean;
    }

    public void setNeedStartDetailPager(boolean should) {
        needStartDetail = should;
    }


    public void setNeedFlag(boolean is) {
        needFlag = is;
    }

    public boolean getNeedFlag() {
        return needFlag;
    }

    public boolean getNeedStartDetail() {
        return needStartDetail;
    }


    /**
     * The callback is stored first so that failures during the fetch can reach it. Each id is
     * copied only when its key is present.
     */
    public void requestSplash(Map<String, String> ids, SplashAdViewCallBack callback) {
        LogUtils.d("requestSplash");
        baseParamterBean.setSplashAdViewCallBack(callback);
        if (ids.containsKey("ZK_AppID"))
            baseParamterBean.setAppId(ids.get("ZK_AppID"));
        if (ids.containsKey("ZK_AdID"))
            baseParamterBean.setPlacementId(ids.get("ZK_AdID"));
        if (ids.containsKey("ZK_PCODE"))
            baseParamterBean.setPkgCode(ids.get("ZK_PCODE"));
        try {

            // For example, width "720" and height "1280" set 720x1280. If only one key is present,
            // the size is set to 0x0, which SplashMsgDeal treats as "use the screen-derived size".
            // With width "720" and height "abc", parseInt throws after the width is set, so the
            // width is 720 and the height keeps its old value.
            if (ids.containsKey(KEY_SAD_WIDTH) && ids.containsKey(KEY_SAD_HEIGHT)) {
                String key_ad_w = ids.get(KEY_SAD_WIDTH);
                int ad_w = Integer.parseInt(key_ad_w);
                baseParamterBean.setAdWidth(ad_w);
                String key_ad_h = ids.get(KEY_SAD_HEIGHT);
                int ad_h = Integer.parseInt(key_ad_h);
                baseParamterBean.setAdHeight(ad_h);
            } else {
                baseParamterBean.setAdWidth(0);
                baseParamterBean.setAdHeight(0);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

        // The controller is initialised before setAdIds, because setAdIds fetches the controller
        // from this singleton and starts the request whose results update it.
        splashAdViewImpl.init(baseParamterBean);
        splashMsgDeal.setAdIds(baseParamterBean);
    }

    /**
     * 设置开屏广告是否自动关闭
     *
     * @param autodismiss true:开 false:关
     */
    public final void setAutoDismiss(boolean autodismiss) {
        if (splashAdViewImpl != null) {
            splashAdViewImpl.setAutoDismiss(autodismiss);
        } else {
            LogUtils.e("SplashAdView.setAutoDismiss(), interface is null");
        }
    }

    /**
     * 设置广告详情关闭后使用的Intent
     */
    public final void setAdDetailCloseIntent(Intent intent) {
        afterAdCloseIntent = intent;
    }

    public final Intent getAdDetailCloseIntent() {
        return afterAdCloseIntent;
    }

    /**
     * 设置开屏广告是否在锁屏界面显示
     *
     * @param isOnLockScreen true:在锁屏界面显示 false:只在用户亮屏界面显示
     */
    public final void setAdDetailShowOnLockScreen(boolean isOnLockScreen) {
        if (splashAdViewImpl != null) {
            try {
                // Looks the method up on the controller's runtime class and makes it accessible,
                // so it can be called even when it is not public. A missing method or a failure
                // inside the call is logged and ignored.
                Method mtd = splashAdViewImpl.getClass().
                        getDeclaredMethod("setAdDetailShowOnLockScreen", boolean.class);
                mtd.setAccessible(true);
                mtd.invoke(splashAdViewImpl, isOnLockScreen);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("SplashAdView.setAdDetailShowOnLockScreen(), catch " + e.getMessage(), e);
            }
        } else {
            LogUtils.e("SplashAdView.setAdDetailShowOnLockScreen(), interface is null");
        }
    }


    public final void onStart() {
        if (splashAdViewImpl != null) {
            splashAdViewImpl.onStart();
        } else {
            LogUtils.e("SplashAdView.onStart(), interface is null");
        }
    }


    public final void onPause() {
        if (splashAdViewImpl != null) {
            splashAdViewImpl.onPause();
        } else {
            LogUtils.e("SplashAdView.onPause(), interface is null");
        }
    }

    /**
     * Only the controller and the message handler are released. The view, screen size, cache
     * directory and parameter bean are kept.
     */
    public final void onDestroy() {
        LogUtils.d("SplashManager onDestroy");
        if (splashAdViewImpl != null) {
            splashAdViewImpl.onDestroy();
            splashAdViewImpl = null;
        }
        if (splashMsgDeal != null) {
            splashMsgDeal.onDestroy();
            splashMsgDeal = null;
        }
    }

    
    public int getAdHeight() {
        return adHeight;
    }

    /**
     * Stored only here. This is separate from the bean's ad height, which is the value that sizes
     * the request.
     */
    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }


}

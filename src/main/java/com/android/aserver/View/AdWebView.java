/*
 * A WebView for showing ad pages: the constructor applies settings, cookies and clients, and every
 * page event from the internal WebViewClient is routed into protected hooks that subclasses may
 * override and that forward to an optional AdWebCallback. Links stay inside the view: http and
 * https URLs are reloaded in place and other schemes are swallowed. Downloads are not performed
 * here; instead a broadcast intent carries the URL plus the title, body and tracking URL lists of
 * the current NativeAdInfo. Set the info and callback before loading so the hooks and the
 * broadcast see them; onDestroy clears both and destroys the view after a delay on the main
 * thread.
 */
package com.android.aserver.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.util.Cfg;
import com.android.aserver.util.LogUtils;

import java.lang.reflect.Method;

/**
 * 广告使用
 */
public class AdWebView extends WebView {
    private static final int FLAG_WIDTH = 25; // 单位dp
    private static final int FLAG_HEIGHT = 9; // 单位dp

    protected AdWebCallback mAdWebCallback; // 广告view的回调接口
    protected NativeAdInfo mInfo; // 广告Info

    /**
     * Set through showStateBitmap; null returns onDraw to normal page drawing.
     */
    protected Bitmap mStateBitmap; // 替代网页绘制的状态图片
    protected String mUrl;
    /**
     * Reset to false after a single clear, so one set of the flag affects only the next page
     * finish.
     */
    protected boolean mClearHistory; // 是否需要清除掉所有历史记录 在onPageFinished后清理
    /**
     * Turned on at page start and off at page finish, so network images load only once the page is
     * done.
     */
    protected boolean mBlockImage; // 是否在加载过程中暂禁图片加载

    public AdWebView(Context context, boolean hardwareAcc, boolean blockImage) {
        // Wraps the application context, so getContext() in this class, used for the cache
        // directory and the download broadcast, returns it rather than the caller's context.
        super(context.getApplicationContext());
        initWebViewSetting();
        initCookie();
        initWebViewClient();
        initWebChromeClient();
        mUrl = "";

        // Falls back to a software layer when hardware acceleration is not requested.
        if (!hardwareAcc) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.mBlockImage = blockImage;
        // Downloads go to mDownloadListener, which broadcasts an intent instead of downloading.
        setDownloadListener(mDownloadListener);
    }

    public void setNativeAdInfo(NativeAdInfo info) {
        mInfo = info;
    }

    public void setAdWebCallback(AdWebCallback l) {
        mAdWebCallback = l;
    }

    /**
     * 释放WebView，延时后销毁
     */
    public void onDestroy() {
        // Dropping info and callback first means hooks fired during teardown skip the callback,
        // and a late download sends empty title and body.
        mInfo = null;
        mAdWebCallback = null;
        getSettings().setBuiltInZoomControls(true);
        stopLoading();
        clearCache(true);
        setVisibility(View.GONE);
        // 延时销毁
        long delayTimeMillis = ViewConfiguration.getZoomControlsTimeout();

        // destroy runs on the main looper after the zoom-controls timeout, so it happens on the UI
        // thread after the view is already hidden and stopped.
        Handler delayhandler = new Handler(Looper.getMainLooper());
        delayhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdWebView.this.destroy();
            }
        }, delayTimeMillis);
    }

    @SuppressLint("NewApi")
    protected void initCookie() {
        // Cookie
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);

        // 允许第三方Cookie
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Calls setAcceptThirdPartyCookies through reflection on API 21 and above; any
                // failure is ignored and the default stays in effect.
                Method mtd = CookieManager.getInstance().getClass().getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class);
                mtd.setAccessible(true);
                mtd.invoke(CookieManager.getInstance(), this, true);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * WebView 初始化相关设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewSetting() {
        WebSettings setting = getSettings();
        // 设置
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportZoom(false);
        // 设置网页缓存模式
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setDomStorageEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setDatabaseEnabled(true);

        // The app cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes and stored in the
        // app-private "cache" directory of the application context.
        setting.setAppCacheMaxSize(5 * 1024 * 1024);
        String appCacheDir = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        setting.setAppCachePath(appCacheDir);
        setting.setAllowFileAccess(true);

        setting.setAllowFileAccessFromFileURLs(false);

        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 保存表单数据
        setting.setSaveFormData(true);

        setting.setDefaultTextEncodingName("UTF-8");

        // https页面可加载http的图片等内容，不加载http脚本
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Sets MIXED_CONTENT_COMPATIBILITY_MODE through reflection on API 21 and above;
                // failures are ignored and leave the platform default.
                final String name = "setMixedContentMode";
                Class<?> clazz = WebSettings.class;
                Method mtd = clazz.getDeclaredMethod(name, new Class<?>[]{int.class});
                mtd.setAccessible(true);
                mtd.invoke(setting, new Object[]{WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE});
            } catch (Throwable t) {
            }
        }
    }

    /**
     * initial WebViewClient
     */
    protected void initWebViewClient() {
        setWebViewClient(mWebViewClient);
    }

    /**
     * Field initializers run before the constructor body, so this client is already non-null when
     * initWebViewClient installs it.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return AdWebView.this.onOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AdWebView.this.onPageStartedForContentWebView(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AdWebView.this.onPageFinishedForContentWebView(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Returning true means the WebView never handles key events itself; every key goes to
            // the host.
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            AdWebView.this.onUpdateVisitedHistory(url);
        }
    };
    protected DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            LogUtils.i("onDownloadStart(), url=" + url);
            try {
                // The action includes Cfg.mChannel, so only receivers registered for that same
                // channel string get the download.
                Intent download_intent = new Intent("com.man.ads." + Cfg.mChannel + ".DOWNLOAD_TASK");

                download_intent.putExtra("url", url);
                // Missing info yields an empty title and desc; each tracking list is added only
                // when non-null and non-empty, so receivers must treat an absent extra as no URLs.
                download_intent.putExtra("title", mInfo != null? mInfo.mAdTitle : "");
                download_intent.putExtra("desc", mInfo != null? mInfo.mAdBody : "");
                if (mInfo != null) {
                    if (mInfo.mDownloadEventUrls != null && mInfo.mDownloadEventUrls.size() > 0) {
                        download_intent.putStringArrayListExtra("downloadurls", mInfo.mDownloadEventUrls);
                    }
                    if (mInfo.mInstallEventUrls != null && mInfo.mInstallEventUrls.size() > 0) {
                        download_intent.putStringArrayListExtra("installurls", mInfo.mInstallEventUrls);
                    }
                    if (mInfo.mActiveEventUrls != null && mInfo.mActiveEventUrls.size() > 0) {
                        download_intent.putStringArrayListExtra("activeurls", mInfo.mActiveEventUrls);
                    }
                    if (mInfo.mOpenEventUrls != null && mInfo.mOpenEventUrls.size() > 0) {
                        download_intent.putStringArrayListExtra("openurls", mInfo.mOpenEventUrls);
                    }
                }

                getContext().sendBroadcast(download_intent);
                LogUtils.i("onDownloadStart(), send to download manager success");
            } catch (Exception e) {
                LogUtils.e("onDownloadStart() catch " + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    protected void initWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            @Deprecated
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // When the app cache hits its quota, the whole cache is cleared rather than
                // granted more space.
                clearCache(true);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops loading and clears history on detach; exceptions are swallowed so
        // super.onDetachedFromWindow always runs.
        try {
            this.stopLoading();
            this.clearHistory();
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStateBitmap != null) {
            // Opaque white background, then the bitmap centered: for a 400x300 view and a 100x50
            // bitmap it is drawn at (150, 125).
            canvas.drawColor(0xffffffff);
            canvas.drawBitmap(mStateBitmap, (getWidth() - mStateBitmap.getWidth()) / 2, (getHeight() - mStateBitmap.getHeight()) / 2, null);
        } else {
            super.onDraw(canvas);
        }

        int vwidth = getWidth();
        int vheight = getHeight();
        if (vwidth <= 0 || vheight <= 0) {
            return;
        }
    }

    /**
     * 子类或者调用的地方可以overrideshouldOverrideUrlLoading
     */
    protected boolean onOverrideUrlLoading(WebView view, String url) {
        // The callback is notified first; its exceptions are caught so URL handling still
        // proceeds.
        try {
            if (mAdWebCallback != null)
                mAdWebCallback.onOverrideUrlLoading(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any URL starting with "http" (http and https) is loaded in this view; other schemes are
        // dropped, and returning true stops the WebView's own handling in both cases.
        if (url.startsWith("http")) {
            view.loadUrl(url);
        }
        return true;
    }

    /**
     * 子类或者调用的地方可以override onPageStartedForAdWebView
     */
    protected void onPageStartedForContentWebView(WebView view, String url, Bitmap favicon) {
        // Blocks network images for the whole load when mBlockImage is set;
        // onPageFinishedForContentWebView lifts the block.
        if (mBlockImage) {
            view.getSettings().setBlockNetworkImage(true);
        }

        try {
            if (mAdWebCallback != null)
                mAdWebCallback.onPageLoadStart(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子类或者调用的地方可以overrideonPageFinishedForAdWebView
     */
    protected void onPageFinishedForContentWebView(WebView view, String url) {
        // Re-enables images before the callback is told the page finished.
        if (mBlockImage) {
            view.getSettings().setBlockNetworkImage(false);
        }

        // 清理History
        if (mClearHistory) {
            // Clears back/forward history after the load completes.
            view.clearHistory();
            mClearHistory = false;
        }

        try {
            if (mAdWebCallback != null)
                mAdWebCallback.onPageLoadFinished(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子类或者调用的地方可以overrideonUpdateVisitedHistory
     */
    protected void onUpdateVisitedHistory(String url) {

    }

    /**
     * 设置要展示的状态图片，不为空时onDraw中居中绘制该图片
     */
    public void showStateBitmap(Bitmap bitmap) {
        // Passing null returns to normal page drawing; invalidate makes onDraw pick up the change.
        mStateBitmap = bitmap;
        invalidate();
    }

    /**
     * 广告SDK效果回调接口
     */
    public interface AdWebCallback {

        /**
         * Called from onPageStartedForContentWebView; exceptions thrown here are caught and
         * printed.
         */
        void onPageLoadStart(String url);

        /**
         * Called after images are unblocked and any pending history clear.
         */
        void onPageLoadFinished(String url);

        /**
         * Called before the URL is loaded or dropped.
         */
        void onOverrideUrlLoading(String url);
    }

}

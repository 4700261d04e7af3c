/*
 * Shows a web page or inline HTML, passed in an ACTION_VIEW intent, in a full-screen WebView below
 * a custom title bar with back, close and refresh icons. onCreate reads the intent, may let the
 * window show over the lock screen, and either loads the page at once or, with no Wi-Fi or mobile
 * connection, shows a prompt. From that prompt the WebView is built later, by a tap or a
 * connectivity broadcast. mIsResumed, kept by the lifecycle callbacks, lets that late build happen
 * only while the activity is in the foreground. Every close path (close icon, Back past the first
 * page, or a failing onCreate) goes through finishCurActivity, which finishes and then starts
 * SplashManager's close intent if one is set.
 */
package com.gartatra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.aserver.ads.splash.SplashManager;
import com.android.aserver.util.AdsLoadUtil;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AdWebActivity extends Activity {
    /**
     * The Chinese prompts are used when the locale language is "zh", compared ignoring case; every
     * other language gets the English text.
     */
    private static final String CLICK_TO_FRESH_PROMPT_EN = "Click to refresh!";
    private static final String CLICK_TO_FRESH_PROMPT_CN = "点击刷新!";
    private static final String NET_INVALIDE_PROMPT_EN = "Current network unavailable!";
    private static final String NET_INVALIDE_PROMPT_CN = "当前网络不可用!";

    /**
     * Created and registered only when onCreate finds no connection; onDestroy unregisters it and
     * sets it back to null.
     */
    private BroadcastReceiver mNetworkStateReceiver = null;
    /**
     * True from onResume until onPause or onStop. A connectivity change that arrives while this is
     * false only updates the prompt text and does not build the WebView.
     */
    private boolean mIsResumed = false;
    /**
     * A value starting with "http" (which also covers "https") is fetched with loadUrl; any other
     * value, such as "<p>Hi</p>", is rendered as UTF-8 HTML with loadData.
     */
    private String mUrl = null;

    private TitleBar mTitleBar;
    /**
     * Stays null until a page is actually created, so every null check on it means "no page loaded
     * yet".
     */
    private WebView mContentWebView;
    private StateTextView mStateTextView;
    private FrameLayout mContainer;

    /**
     * Copied from the downloadurls, installurls, openurls and activeurls extras of an ACTION_VIEW
     * intent that has a non-empty url.
     */
    private ArrayList<String> mDownloadUrls;
    private ArrayList<String> mInstallUrls;
    private ArrayList<String> mOpenUrls;
    private ArrayList<String> mActiveUrls;

    private String mTitle = null;
    private String mContent = null;
    private String mCloseIntent;
    /**
     * Remembered so that finishWhenLocked() without arguments can use the same lock-screen
     * decision onCreate made.
     */
    private boolean mNeedShowWhenLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("onCreate()");
        // Any exception during setup is printed and the activity is closed through
        // finishCurActivity instead of being left half built.
        try {
            Intent intent = getIntent();
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The lock-screen flag is set when the "showwhenlock" extra is true, or else when
            // Util.isSystemUi reports true for this context.
            boolean needShowWhenLock = intent.getBooleanExtra("showwhenlock", false);
            if (!needShowWhenLock && Util.isSystemUi(this)) {
                needShowWhenLock = true;
            }
            mNeedShowWhenLock = needShowWhenLock;
            if (needShowWhenLock) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                LogUtils.d("onCreate(), need show On LockScreen!");
            }

            // A plain white frame holds everything. The title bar sits at its top, and every
            // content view gets a top margin equal to the title bar height so it starts just below
            // it.
            mContainer = new FrameLayout(this);
            mContainer.setBackgroundColor(Color.WHITE);
            setContentView(mContainer);

            mTitleBar = new TitleBar(this);
            // The height is 42 dp in pixels; for example, a density of 2 gives 84 px.
            final int titlebarheight = mTitleBar.getTitleBarHeight();
            mContainer.addView(mTitleBar, LayoutParams.MATCH_PARENT, titlebarheight);

            final String action = intent.getAction();
            // Only ACTION_VIEW intents load anything. For any other action the screen shows just
            // the title bar.
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                final String url = intent.getStringExtra("url");
                mTitle = intent.getStringExtra("title");
                mContent = intent.getStringExtra("body");
                mCloseIntent = intent.getStringExtra("closeintent");
                // A null or empty url is only logged, which leaves the area below the title bar
                // blank.
                if (url != null && url.length() > 0) {
                    mUrl = url;
                    mDownloadUrls =  intent.getStringArrayListExtra("downloadurls");
                    mInstallUrls =  intent.getStringArrayListExtra("installurls");
                    mActiveUrls =  intent.getStringArrayListExtra("activeurls");
                    mOpenUrls =  intent.getStringArrayListExtra("openurls");
                    if (isConnected(this)) {
                        mContentWebView = new ContentWebView(this, true, false);
                        // The same three-step load (check the prefix, load, add below the title
                        // bar) is repeated in the tap handler and the broadcast receiver; changes
                        // to one copy need the same change in the others.
                        if (mUrl.startsWith("http"))
                            mContentWebView.loadUrl(mUrl);
                        else
                            mContentWebView.loadData(mUrl, "text/html; charset=UTF-8", null);
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        lp.topMargin = titlebarheight;
                        mContainer.addView(mContentWebView, lp);
                    }
                    else {
                        // Offline path: a centred prompt fills the content area until the page can
                        // be built.
                        mStateTextView  = new StateTextView(this);
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        lp.topMargin = titlebarheight;
                        mContainer.addView(mStateTextView, lp);
                        String text = NET_INVALIDE_PROMPT_CN;
                        if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh"))
                            text = NET_INVALIDE_PROMPT_EN;
                        mStateTextView.setText(text);
                        mStateTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap retries only if a URL exists, no WebView has been made
                                // yet, the network is back, and the activity is in the foreground.
                                // The null check keeps a second WebView from being stacked on the
                                // first.
                                if (mUrl != null && mContentWebView == null && isConnected(AdWebActivity.this) && mIsResumed) {
                                    mContentWebView = new ContentWebView(AdWebActivity.this, true, false);
                                    if (mUrl.startsWith("http"))
                                        mContentWebView.loadUrl(mUrl);
                                    else
                                        mContentWebView.loadData(mUrl, "text/html; charset=UTF-8", null);
                                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                    lp.topMargin = titlebarheight;
                                    mContainer.addView(mContentWebView, lp);
                                    // The prompt is removed and its field cleared once the WebView
                                    // replaces it, so the receiver's later text update skips it.
                                    if( mStateTextView != null) {
                                        mContainer.removeView(mStateTextView);
                                        mStateTextView = null;
                                    }
                                }
                            }
                        });
                        if (mNetworkStateReceiver == null) {
                            mNetworkStateReceiver  = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // Same guards as the tap handler, except that mIsResumed picks
                                    // between loading now and only changing the prompt.
                                    if (mUrl != null && mContentWebView == null && isConnected(AdWebActivity.this)) {
                                        if (mIsResumed) {
                                            mContentWebView = new ContentWebView(AdWebActivity.this, true, false);
                                            if (mUrl.startsWith("http"))
                                                mContentWebView.loadUrl(mUrl);
                                            else
                                                mContentWebView.loadData(mUrl, "text/html; charset=UTF-8", null);
                                            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                            lp.topMargin = titlebarheight;
                                            mContainer.addView(mContentWebView, lp);
                                            if( mStateTextView != null) {
                                                mContainer.removeView(mStateTextView);
                                                mStateTextView = null;
                                            }
                                        }
                                        else {
                                            // In the background the page is not built. Instead the
                                            // prompt changes to "click to refresh", so the user
                                            // can start the load with a tap on return.
                                            if( mStateTextView != null) {
                                                String text = CLICK_TO_FRESH_PROMPT_CN;
                                                if (!context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh"))
                                                    text = CLICK_TO_FRESH_PROMPT_EN;
                                                mStateTextView.setText(text);
                                            }
                                        }
                                    }
                                }
                            };
                            // The receiver listens for the connectivity-change broadcast action.
                            // If registering fails, the error is ignored and the tap on the prompt
                            // is the only way left to load.
                            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                            try {
                                registerReceiver(mNetworkStateReceiver, filter);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    }
                    LogUtils.d("onCreate(), load url:" + url);
                } else {
                    LogUtils.e("onCreate(), url is null");
                }
            } else {
                LogUtils.e("onCreate(), action not ACTION_VIEW");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishCurActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent()");
        if (mContentWebView != null) {
            String url = intent.getStringExtra("url");
            if (url != null && url.length() > 0)
                mUrl = url;
            mContentWebView.clearHistory();
            if (mUrl.startsWith("http"))
                mContentWebView.loadUrl(mUrl);
            else
                mContentWebView.loadData(mUrl, "text/html; charset=UTF-8", null);
            LogUtils.d("onNewIntent(), load url:" + url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        if (mContentWebView != null) {
            mContentWebView.onResume();
        }
        Log.d("ads","show splashAd");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        if (mContentWebView != null) {
            mContentWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared again here so a broadcast that arrives after the activity stops cannot build the
        // page.
        mIsResumed = false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, its cache wiped and it is hidden at once. The actual destroy is
        // posted to the main looper and runs after the zoom-controls timeout plus 50 ms, so it
        // comes after the built-in zoom controls would have hidden themselves. For example, a 3000
        // ms timeout gives 3050 ms.
        super.onDestroy();
        if (mContentWebView != null) {
            try {
                mContentWebView.getSettings().setBuiltInZoomControls(true);
                mContentWebView.stopLoading();
                mContentWebView.clearCache(true);
                mContentWebView.setVisibility(View.GONE);
                long delayTime = ViewConfiguration.getZoomControlsTimeout();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after onDestroy has returned. The container is emptied and the
                        // field cleared only here.
                        mContentWebView.destroy();
                        mContainer.removeAllViews();
                        mContentWebView = null;
                    }
                }, delayTime + 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unregistering an unknown receiver throws; the error is ignored, and the field is cleared
        // so this never runs twice.
        try {
            if (mNetworkStateReceiver != null) {
                unregisterReceiver(mNetworkStateReceiver);
                mNetworkStateReceiver = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Finishes the activity, using the stored show-when-locked state.
     */
    protected void finishWhenLocked() {
        finishWhenLocked(mNeedShowWhenLock);
    }

    /**
     * Finishes the activity. While the lock screen is showing, the
     * show-when-locked flag is cleared first and finishing is delayed.
     */
    protected void finishWhenLocked(boolean needShowWhenLock) {
        if (!needShowWhenLock) {
            finish();
        }
        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is shown and input is restricted to it.
        boolean showingLocked = km.inKeyguardRestrictedInputMode();
        LogUtils.d("finishWhenLocked showingLocked:" + showingLocked);
        if(showingLocked){
            // The show-when-locked flag is removed first. finish() is posted 100 ms later on the
            // container, which gives the window time to apply the cleared flag before the activity
            // goes away.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            mContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (mContentWebView != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack();
                handled = true;
            }
        }
        return (handled ? handled : super.onKeyDown(keyCode, event));
    }

    /**
     * Shared by the Back key and the back icon. It steps back through WebView history and closes
     * the activity only when there is no earlier page. It does nothing while no WebView exists.
     */
    private void goBack() {
        if (mContentWebView != null) {
            if (mContentWebView.canGoBack()) {
                mContentWebView.goBack();
            } else {
                finishCurActivity();
            }
        }
    }

    /**
     * Finishing comes first; then SplashManager's close intent, if any, is started with
     * FLAG_ACTIVITY_NEW_TASK. Exceptions from that launch are only logged, so the activity still
     * closes.
     */
    private void finishCurActivity() {
        LogUtils.d("qkad","finishCurActivity");
        finishWhenLocked();
        try {
            Intent closeAdIntent = SplashManager.getInstance().getAdDetailCloseIntent();
            if (closeAdIntent != null) {
                closeAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(closeAdIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Returns true only for a connected Wi-Fi or mobile network. Any other network type, a missing
     * active network, or an exception gives false.
     */
    private static boolean isConnected(Context context){
        boolean res = false;
        try {
            ConnectivityManager connectMgr=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo=connectMgr.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    res = true;
                } else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    res = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Small centred text used for the offline and "click to refresh" prompts; taps on it are
     * handled in onCreate.
     */
    private class StateTextView extends TextView {
        public StateTextView(Context context) {
            super(context);
            setTextColor(0x89000000);
            setTextSize(12);
            setGravity(Gravity.CENTER);
        }
    }

    /**
     * All sizes are given in dp and multiplied by display density in the constructor. The back
     * icon sits at the left, the close icon one icon width to its right, and the refresh icon at
     * the right edge.
     */
    private class TitleBar extends FrameLayout {
        private float mDensity = 1;
        private int mIconWidth = 0;
        private int mIconHeight = 0;
        private int mLeftPadding = 0;
        private int mRightPadding = 0;
        private int mTitleHeight = 0;
        private int mIconVPadding = 0;
        private int mLineColor = 0x20000000;
        private ImageView mBackIcon;
        private ImageView mCloseIcon;
        private ImageView mRefrushIcon;
        private Paint mLinePaint;

        public TitleBar(Context context) {
            super(context);
            final Resources res = context.getResources();
            mDensity = res.getDisplayMetrics().density;

            // Truncated to int; for example, a density of 3 gives a 126 px bar, 120×126 px icons,
            // 24 px side padding and 27 px vertical icon padding.
            mTitleHeight = (int)(42 * mDensity);
            mIconWidth = (int)(40 * mDensity);
            mIconHeight = (int)(42 * mDensity);

            mLeftPadding = (int)(8 * mDensity);
            mRightPadding = (int)(8 * mDensity);
            mIconVPadding = (int)(9 * mDensity);

            setPadding(mLeftPadding, 0, mRightPadding, 0);

            // Bitmaps are looked up by file name through AdsLoadUtil. The padding set on each icon
            // shrinks the area the bitmap is drawn into.
            Bitmap backbmp = AdsLoadUtil.getBitmap(context, "back.png");
            mBackIcon = new ImageView(context);
            mBackIcon.setPadding(mLeftPadding, mIconVPadding, mRightPadding, mIconVPadding);
            mBackIcon.setImageBitmap(backbmp);
            // FIT_XY stretches each bitmap to fill the padded icon box, whatever its own aspect
            // ratio.
            mBackIcon.setScaleType(ScaleType.FIT_XY);
            mBackIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(mIconWidth, mIconHeight);
            lp1.gravity = Gravity.CENTER_VERTICAL;
            addView(mBackIcon, lp1);

            Bitmap closebmp = AdsLoadUtil.getBitmap(context, "close.png");
            mCloseIcon = new ImageView(context);
            mCloseIcon.setPadding(mLeftPadding, mIconVPadding, mRightPadding, mIconVPadding);
            mCloseIcon.setImageBitmap(closebmp);
            mCloseIcon.setScaleType(ScaleType.FIT_XY);
            mCloseIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishCurActivity();
                }
            });
            FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(mIconWidth, mIconHeight);
            lp3.gravity = Gravity.CENTER_VERTICAL;
            // A left margin of one icon width places the close icon directly after the back icon
            // without the two overlapping.
            lp3.leftMargin = mIconWidth;
            addView(mCloseIcon, lp3);

            Bitmap frushbmp = AdsLoadUtil.getBitmap(context, "refrush.png");
            mRefrushIcon = new ImageView(context);
            mRefrushIcon.setImageBitmap(frushbmp);
            mRefrushIcon.setPadding(mLeftPadding, mIconVPadding, mRightPadding, mIconVPadding);
            mRefrushIcon.setScaleType(ScaleType.FIT_XY);
            // Refresh only reloads a WebView that exists; while offline with just the prompt
            // shown, the tap does nothing.
            mRefrushIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContentWebView != null) {
                        mContentWebView.reload();
                    }
                }
            });
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(mIconWidth, mIconHeight);
            lp2.gravity = Gravity.CENTER_VERTICAL |  Gravity.RIGHT;
            addView(mRefrushIcon, lp2);

            mLinePaint = new Paint();
            mLinePaint.setColor(mLineColor);
            mLinePaint.setAntiAlias(true);
        }
        public int getTitleBarHeight() {
            return mTitleHeight;
        }
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            canvas.drawLine(0, height - 1, width, height -1, mLinePaint);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private class ContentWebView extends WebView {
        protected Paint mProgressPaint;
        protected float mProgressHeight;
        protected int mProgress;
        protected int mLastProgress;
        protected Bitmap mStateBitmap;
        protected String mUrl;
        protected boolean mClearHistory;
        protected boolean mBlockImage;

        public ContentWebView(Context context, boolean hardwareAcc, boolean blockImage) {
            super(context);
            initWebViewSetting();
            initCookie();
            initWebViewClient();
            initWebChromeClient();
            mUrl = "";
            // The bar height scales with screen width: 2 px per 360 px of width, so a 1080 px wide
            // screen gives 6 px.
            mProgressHeight =  (getResources().getDisplayMetrics().widthPixels * 2) / 360.0f;
            mProgressPaint = new Paint();
            mProgressPaint.setColor(Color.parseColor("#fff45600"));
            // Every construction in this file passes true and false, so the view keeps its default
            // layer and images are not blocked.
            if (!hardwareAcc) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mBlockImage = blockImage;
            setDownloadListener(mDownloadListener);
        }

        protected void initCookie() {
            // Cookies are accepted generally and for file-scheme URLs. On Lollipop and later,
            // third-party cookies are enabled through reflection on setAcceptThirdPartyCookies,
            // and any failure is ignored.
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    final Method mtd = CookieManager.getInstance().getClass().
                            getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class);
                    mtd.setAccessible(true);
                    mtd.invoke(CookieManager.getInstance(), this, true);
                } catch (Throwable e) {
                }
            }
        }

        protected void initWebViewSetting() {
            WebSettings setting = getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            setting.setSupportZoom(true);
            setting.setBuiltInZoomControls(true);

            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            setting.setDomStorageEnabled(true);
            setting.setAppCacheEnabled(true);
            setting.setDatabaseEnabled(true);
            // 5 × 1024 × 1024 = 5,242,880 bytes for the application cache.
            setting.setAppCacheMaxSize(5 * 1024 * 1024);
            // getDir creates the private "cache" directory on first use if needed, so the path is
            // always an existing folder.
            final String appCacheDir = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            setting.setAppCachePath(appCacheDir);
            setting.setAllowFileAccess(true);
            // File access is allowed, but pages loaded from file URLs may not read other files or
            // cross-origin content.
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowUniversalAccessFromFileURLs(false);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            setting.setSaveFormData(true);
            setting.setDefaultTextEncodingName("UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // On Lollipop and later, mixed-content compatibility mode is applied through
                    // reflection, so an HTTPS page may load some HTTP resources; any failure is
                    // ignored.
                    final Method mtd = WebSettings.class.getDeclaredMethod("setMixedContentMode", int.class);
                    mtd.setAccessible(true);
                    mtd.invoke(setting, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } catch (Throwable e) {
                }
            }
        }

        protected void initWebViewClient() {
            setWebViewClient(mWebViewClient);
        }

        protected void initWebChromeClient() {
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only the value is stored; onDraw reads it when the view next redraws.
                    mProgress = newProgress;
                }

                @Override
                @Deprecated
                public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                    // When the application cache reaches its quota, the whole cache is cleared
                    // instead of raising the quota.
                    clearCache(true);
                }
            });
        }

        @Override
        protected void onDetachedFromWindow() {
            try {
                stopLoading();
                clearHistory();
            } catch (Exception e) {
            }
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A state bitmap, when set, replaces the page entirely with a white background and the
            // bitmap centred on it.
            if (mStateBitmap != null) {
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(mStateBitmap, (getWidth() - mStateBitmap.getWidth()) / 2, (getHeight() - mStateBitmap.getHeight()) / 2, null);
            } else {
                super.onDraw(canvas);
                // The bar is drawn only on a draw pass where mProgress differs from the last drawn
                // value and has not reached 100. Its width is proportional to progress; for
                // example, 40 on a 1080 px wide view gives 432 px.
                if (mProgress != mLastProgress && mProgress != 100) {
                    canvas.drawRect(0, 0, getMeasuredWidth() * mProgress / 100, mProgressHeight, mProgressPaint);
                    mLastProgress = mProgress;
                }
            }
        }

           /**
            * Routes WebViewClient callbacks to the protected hook methods below.
            */
           private WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageStartedForContentWebView(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageFinishedForContentWebView(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning true means the WebView does not handle key events itself, so keys such
                // as Back reach the activity's onKeyDown.
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                onUpdateVisitedHistory(url);
            }
        };

        /**
         * Always returns true, so the WebView never follows a link on its own. http(s) links are
         * loaded into this view explicitly. Any other scheme is parsed as an intent URI and
         * launched only if some activity resolves it. Before launch it gets the BROWSABLE
         * category, and its explicit component and selector are cleared, so only activities that
         * accept browsable intents can match. Parse or launch errors are only logged.
         */
        protected boolean onOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (null != getPackageManager().resolveActivity(intent, 0)) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.putExtra("disable_url_override", true);
                        try {
                            AdWebActivity.this.startActivityIfNeeded(intent, -1);
                        } catch (Exception e) {
                            LogUtils.d("startActivity catch " + e.getMessage() + ", url=" + url);
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.d(" onOverrideUrlLoading for " + url + " catch " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            return true;
        }

        protected void onPageStartedForContentWebView(WebView view, String url, Bitmap favicon) {
            // With mBlockImage set, network images are held back while the page loads and allowed
            // again in onPageFinishedForContentWebView.
            if (mBlockImage) {
                view.getSettings().setBlockNetworkImage(true);
            }
        }

        protected void onPageFinishedForContentWebView(WebView view, String url) {
            if (mBlockImage) {
                view.getSettings().setBlockNetworkImage(false);
            }
            // When mClearHistory is set, history is cleared once after the next finished page, and
            // the flag is reset so this happens only once.
            if (mClearHistory) {
                view.clearHistory();
                mClearHistory = false;
            }
        }

        /**
         * Empty hook called from doUpdateVisitedHistory for every history update.
         */
        protected void onUpdateVisitedHistory(String url) {
        }


        /**
         * A non-null bitmap makes onDraw show only that bitmap; passing null brings the page back.
         * invalidate forces the redraw.
         */
        public void showStateBitmap(Bitmap bmp) {
            mStateBitmap = bmp;
            invalidate();
        }

        /**
         * Downloads are not saved here; the URL is handed to any activity that handles ACTION_VIEW
         * for it.
         */
        protected DownloadListener mDownloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                LogUtils.d( "downurl:" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
    }
}

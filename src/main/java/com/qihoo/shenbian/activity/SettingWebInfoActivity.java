/*
 * Shows one web page whose title and URL come from intent extras or, when there are no extras,
 * from query parameters of the intent's data URI. Only the URI path copies cookie values for two
 * domains from string extras. Every link the page follows and every new-window request is handed
 * to AroundActivity as a "url" parameter, so this view only ever shows its first page. A private
 * bus event, CheckNightThemeReady, samples the rendered page and reposts itself until the page
 * stops reading white or a retry limit is hit, then reveals the view. onDestroy detaches the
 * clients and tears down the web view.
 */
package com.qihoo.shenbian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.util.ActivityBuilder;
import com.qihoo.shenbian.util.CookieUtils;

public class SettingWebInfoActivity extends BaseActivity {
    private BridgeWebView mQihooWebview;
    /**
     * Counts delayed re-checks already scheduled by the night-theme check, which stops retrying at
     * 5.
     */
    private int mCount;
    /**
     * A 1x1 canvas over mBitmap, used to sample the web view's top-left pixel. It is created
     * lazily in the check handler, and onDestroy recycles the bitmap.
     */
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private TextView mBackButton;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QEventBus.getEventBus().register(this);
        setContentView(R.layout.activity_setting_web_info);
        mBackButton = (TextView) findViewById(R.id.title);
        findViewById(R.id.backlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mQihooWebview = (BridgeWebView) findViewById(R.id.qihooWebview_info);
        mQihooWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mQihooWebview.getSettings().setJavaScriptEnabled(true);
        mQihooWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                new ActivityBuilder(SettingWebInfoActivity.this)
                        .setTargetClass(AroundActivity.class)
                        .addParam("url", url)
                        .start();
                return true;
            }
        });
        mQihooWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The hit test result of the touched element supplies the target URL. An empty
                // extra returns false, so no window is created.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                String extra = hitTestResult.getExtra();

                if (!TextUtils.isEmpty(extra)) {
                    new ActivityBuilder(SettingWebInfoActivity.this)
                            .setTargetClass(AroundActivity.class)
                            .addParam("url", extra)
                            .start();
                    return true;
                }
                return false;
            }
        });
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // An extras bundle takes priority. The data URI, and the cookie copying, are used
                // only when the intent has no extras at all.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    mBackButton.setText(bundle.getString("title"));
                    String temp = bundle.getString("url");
                    mQihooWebview.loadUrl(temp);
                } else {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        mBackButton.setText(uri.getQueryParameter("title"));
                        mQihooWebview.loadUrl(uri.getQueryParameter("url"));
                    }
                    String so = intent.getStringExtra("so.com");
                    String haosou = intent.getStringExtra("haosou.com");
                    CookieUtils.setCookie(this, "so.com", so);
                    CookieUtils.setCookie(this, "haosou.com", haosou);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        // Child views are removed from the root before the web view is detached and destroyed.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rootView);
        if (rootView != null) {
            rootView.removeAllViews();
        }
        if (mQihooWebview != null) {
            mQihooWebview.setWebViewClient(null);
            mQihooWebview.setWebChromeClient(null);
            mQihooWebview.destroyDrawingCache();
            mQihooWebview.removeAllViews();
            mQihooWebview.LoadBankUrl();
            mQihooWebview.clearHistory();
            mQihooWebview.destroy();
            mQihooWebview = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }


    public void onEventMainThread(CheckNightThemeReady event) {
        if (mQihooWebview != null) {
            // Drawing into a 1x1 canvas keeps only the top-left pixel. If it is white on checks
            // one to five, each check schedules another 100 ms later (mCount 1 to 5). The sixth
            // check fails the count test and shows the view anyway. A non-white pixel, or a bitmap
            // that could not be created, shows it at once.
            mQihooWebview.setDrawingCacheEnabled(false);
            if (mCanvas == null) {
                try {
                    mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                    mCanvas = new Canvas(mBitmap);
                } catch (Exception e) {

                }
            }
            if (mCanvas != null) {
                mQihooWebview.draw(mCanvas);
            }
            if (mBitmap != null && mBitmap.getPixel(0, 0) == Color.WHITE && mCount < 5) {
                mCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QEventBus.getEventBus().post(new CheckNightThemeReady());
                    }
                }, 100);
            } else {
                mQihooWebview.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * An event type known only to this activity; the only post shown is the handler's own delayed
     * repost.
     */
    private class CheckNightThemeReady {

    }
}

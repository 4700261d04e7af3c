/*
 * Java object exposed to the injected error page's JavaScript, bound to one WebView and the URL
 * that failed. Its methods refresh, open the settings screen, go back or retry the URL. Each one
 * moves to the WebView's or the main thread before touching views, because the calls arrive on a
 * JavaScript bridge thread.
 */
package com.qihoo.souplugin.browser.feature.Feature_ErrorPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.BrowserActivity;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.activity.BaseActivity;
import com.qihoo.souplugin.browser.feature.Feature_ActivityLauncher.ActivityLauncher;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.fragment.FragmentHandler;
import com.qihoo.souplugin.util.NoProguard;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

/**
 *   处理jscall  error page
 */
public class JsWebErrorPage extends NoProguard{

    private WebView webView;
    private String webUrl;

    public JsWebErrorPage(WebView webView, String hostUri){
        this.webView = webView;
        this.webUrl = hostUri;
    }

    /**
     * Time of the last accepted refresh in ms. The value -1 lets the first call pass.
     */
    private long lastTime = -1;

    @JavascriptInterface
    public void refresh() {
        // A call less than 1000 ms after the last accepted one is dropped: accepted at 0, ignored
        // at 600, accepted at 1000.
        if (System.currentTimeMillis() - lastTime >= 1000) {
            lastTime = System.currentTimeMillis();
            //刷新
            Activity activity = ActivityHandler.currentActivity();
            // In a BrowserActivity with a current fragment, a Refresh event is posted on the main
            // thread instead of reloading this WebView.
            if (activity != null && activity instanceof BrowserActivity) {
                FragmentHandler fragmentHandler = ((BaseActivity) activity).getFragmentHandler();
                if (fragmentHandler != null) {
                    Fragment fragment = fragmentHandler.getCurrentFragment();
                    if (fragment != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                QEventBus.getEventBus().post(new SearchBrowserEvents.Refresh());
                            }
                        });
                        return;
                    }
                }
            }

            // Otherwise the reload is posted to the WebView's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    @JavascriptInterface
    public void networksetting() {
        try {
            // Opens the system settings screen. Failures, such as no matching activity, are only
            // logged.
            Intent it = new Intent("android.settings.SETTINGS");
            webView.getContext().startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void goback() {
        Log.d(getClass().toString(), "goback");

        webView.post(new Runnable() {
            @Override
            public void run() {

                Context context = webView.getContext();
                // Back is dispatched to the activity hosting the WebView, so it follows that
                // activity's back handling.
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.onBackPressed();
                }
            }
        });
    }


    @JavascriptInterface
    public void gocontinue() {
        Log.d(getClass().toString(), "gocontinue");
        webView.post(new Runnable() {
            @Override
            public void run() {

                Context context = webView.getContext();
                // webUrl is the URL given at construction. If it is empty, or the WebView has no
                // context, nothing happens.
                if (TextUtils.isEmpty(webUrl) || context == null) {
                    return;
                }

                String url = webUrl;
                // The URL is first offered to apps through both launcher paths. Only when neither
                // reports it as handled is it loaded with OpenType.newTab and setReferer through
                // MultitabWebviewManager.
                if (!ActivityLauncher.startActivityForUrl(ActivityHandler.getMainActivity(), url) &&
                        !ActivityLauncher.TryStartActivity(ActivityHandler.getMainActivity(), url)) {

                    SearchType searchType = SearchType.PatterUrlWithAllType(url);
                    UrlParams params = new UrlParams(url, searchType, UrlParams.OpenType.newTab,
                            UrlParams.BackTo.current, true);
                    params.setReferer = true;
                    MultitabWebviewManager.getInstance().loadUrl(context, params);
                }
            }
        });
    }
}

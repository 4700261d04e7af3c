package com.qihoo.souplugin.browser.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.browser.foundation.WebViewEx;

import java.util.List;

/** The view of one tab: its web view filling the frame. */
public class WebViewBaseUI extends FrameLayout {
    private WebViewEx mWebView;
    private WebViewController mWebViewController;

    public WebViewBaseUI(Context context) {
        super(context);
        try {
            mWebView = new WebViewEx(context);
            addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Throwable e) {
            // No web view on this device (its provider is missing or being updated).
            LogUtils.e(e);
            mWebView = null;
        }
    }

    public WebViewEx getWebView() {
        return mWebView;
    }

    public void setFeatureList(List<FeatureBase> featureList) {
        if (mWebView != null) {
            mWebView.setFeatureList(featureList);
        }
    }

    public void setWebViewController(WebViewController webViewController) {
        mWebViewController = webViewController;
    }

    public WebViewController getWebViewController() {
        return mWebViewController;
    }

    /** Shows or hides the unsafe-site mark of the title bar for this tab's page. */
    public void showUrlUnsafeView(boolean show) {
        QEventBus.getEventBus().post(new SearchBrowserEvents.ShowUnsafeBtn(show));
    }
}

/*
 * Asks JsInterfaceManager to inject the script interfaces for the URL both when a page starts
 * loading and when it finishes. Only WebViewEx views get the injection, and the base callback
 * always runs afterwards.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInterface;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.foundation.WebViewEx;

public class JsInterfaceWebViewClient extends Extension_WebViewClient {


    @Override
    public void onPageFinished(WebView view, String url) {
        if (!(view instanceof WebViewEx)) {
            super.onPageFinished(view,url);
            return;
        }

        JsInterfaceManager.getInstance().injectJavascriptInterfaces(view,url);
        super.onPageFinished(view,url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        if (view instanceof WebViewEx) {
            JsInterfaceManager.getInstance().injectJavascriptInterfaces(view,url);
        }
        super.onPageStarted(view, url, bitmap);
    }
}

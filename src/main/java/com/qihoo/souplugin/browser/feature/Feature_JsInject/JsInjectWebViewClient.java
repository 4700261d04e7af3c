package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;

/** Injects the scripts configured for page start and page finish into the web view. */
public class JsInjectWebViewClient extends Extension_WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        JsInjectInjector injector = JsInjectManager.getInstance().getInjector(view);
        if (injector != null) {
            injector.injectJsOnPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        JsInjectInjector injector = JsInjectManager.getInstance().getInjector(view);
        if (injector != null) {
            injector.injectJsOnPageFinished(view, url);
        }
    }
}

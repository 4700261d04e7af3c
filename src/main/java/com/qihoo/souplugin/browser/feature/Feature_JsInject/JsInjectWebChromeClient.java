package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.webkit.WebView;

import com.qihoo.souplugin.browser.extension.Extension_WebChromeClient;

/** Injects the scripts configured for the progress of a page into the web view. */
public class JsInjectWebChromeClient extends Extension_WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        JsInjectInjector injector = JsInjectManager.getInstance().getInjector(view);
        if (injector != null) {
            injector.injectJsOnProgressChanged(view, newProgress);
        }
    }
}

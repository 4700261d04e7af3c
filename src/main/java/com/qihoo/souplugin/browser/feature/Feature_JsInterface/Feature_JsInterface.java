/*
 * Exposes native objects to page script for one WebView: init binds every JsNode object, installs
 * chrome and view clients that pass injection and prompt work to JsInterfaceManager, and enables
 * script injection on the controller.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInterface;

import android.content.Context;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.feature.FeatureBase;

public class Feature_JsInterface extends FeatureBase {
    private static Feature_JsInterface sInstance = null;

    @Override
    public void init() {
        super.init();
        WebView webview = getWebView();
        // Without a WebView, init stops after the base setup and installs no clients.
        if (webview == null) {
            return;
        }
        Context context = webview.getContext();
        InjectJsInterface.InjectAllJsNode(context, webview);
        setExtensionWebChromeClient(new JsInterfaceWebChromeClient());
        setExtensionWebViewClient(new JsInterfaceWebViewClient());
        getWebViewController().setJsInjectEnabled(true);
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    public static Feature_JsInterface getInstance()
    {
        // Created on the first call and reused afterwards; nothing here clears it.
        if (sInstance == null)
        {
            sInstance = new Feature_JsInterface();
        }
        return sInstance;
    }
}

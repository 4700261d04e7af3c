/*
 * Passes JavaScript-interface work to JsInterfaceManager. The first progress report triggers one
 * injection for the view's current URL. Prompt dialogs go to the manager first and fall back to
 * the default handling.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInterface;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.extension.Extension_WebChromeClient;
import com.qihoo.souplugin.browser.foundation.WebViewEx;

public class JsInterfaceWebChromeClient extends Extension_WebChromeClient {


    /**
     * Set on the first progress callback whatever the view type, and never reset, so one client
     * instance injects from here at most once.
     */
    private boolean isInjected = false;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (!isInjected) {
            if (view instanceof WebViewEx) {
                WebViewEx webView = (WebViewEx) view;
                String url = webView.getUrl(false);
                JsInterfaceManager.getInstance().injectJavascriptInterfaces(webView,url);
            }
            isInjected = true;
        }
        super.onProgressChanged(view,newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsResult) {
        if (view != null && view instanceof WebViewEx) {
            // A true result means the manager took the prompt, so returning true skips the base
            // prompt handling.
            if (JsInterfaceManager.getInstance().handleJsInterface(view, url, message, defaultValue, jsResult)) {
                return true;
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, jsResult);
    }
}

package com.qihoo.shenbian.mywebview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The chrome client of the browser screens: passes each page title to the screen that shows it. */
public class MyChromeClient extends WebChromeClient {

    public interface DelegatedOnReceiveTitle {
        void onReceivedTitle(WebView view, String title);
    }

    private DelegatedOnReceiveTitle delegatedOnReceiveTitle;

    public void setDelegatedOnReceiveTitle(DelegatedOnReceiveTitle delegator) {
        delegatedOnReceiveTitle = delegator;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (delegatedOnReceiveTitle != null) {
            delegatedOnReceiveTitle.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}

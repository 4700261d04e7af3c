package com.qihoo360.accounts.ui.base.v;

import android.webkit.WebView;

/**
 * A page that shows a web page of the account service.
 */
public interface IWebView {
    void backView();

    WebView getWebView();

    void onPageStarted();

    void onPageFinished();

    boolean isNotShowBack();
}

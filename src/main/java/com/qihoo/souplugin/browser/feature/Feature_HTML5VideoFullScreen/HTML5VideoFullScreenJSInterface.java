/*
 * Holds the web view controller and the shared chrome client for the object that
 * Feature_HTML5VideoFullScreen exposes to page JavaScript. It is exposed under the name in TAG,
 * which injected scripts call as _VideoEnabledWebView.
 */
package com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen;

import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.util.NoProguard;

public class HTML5VideoFullScreenJSInterface extends NoProguard {
    public static final String TAG = "_VideoEnabledWebView";
    private boolean continuePlay = false;
    private boolean checkStarted = false;
    WebViewController webViewController;
    HTML5VideoWebChromeClient html5VideoWebChromeClient;

    public HTML5VideoFullScreenJSInterface(WebViewController webViewController, HTML5VideoWebChromeClient html5VideoWebChromeClient) {
        this.webViewController = webViewController;
        this.html5VideoWebChromeClient = html5VideoWebChromeClient;
    }

}

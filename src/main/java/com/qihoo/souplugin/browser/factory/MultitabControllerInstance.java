/*
 * Configures a caller-supplied controller for multi-tab browsing and returns that same instance.
 * It turns on JS injection and the JS interface, then registers the download and HTML5 full-screen
 * video features through the addFeature overload without a priority. The error page and instant
 * view features are registered after them with PRIORITY_HIGH.
 */
package com.qihoo.souplugin.browser.factory;

import android.content.Context;

import com.qihoo.souplugin.browser.feature.Feature_DownloadFile.Feature_DownloadFile_Multitab;
import com.qihoo.souplugin.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen.Feature_HTML5VideoFullScreen;
import com.qihoo.souplugin.browser.feature.Feature_InstantView.Feature_InstantView;
import com.qihoo.souplugin.browser.foundation.WebViewController;

public class MultitabControllerInstance implements WebViewCreator {

    @Override
    public WebViewController create(Context context, WebViewController webViewController) {
        webViewController.setJsInjectEnabled(true);
        webViewController.setJsInterfaceEnabled(true);

        webViewController.addFeature(new Feature_DownloadFile_Multitab());
        webViewController.addFeature(new Feature_HTML5VideoFullScreen());

        webViewController.addFeature(new Feature_ErrorPage(), WebViewController.FeaturePriority.PRIORITY_HIGH());
        webViewController.addFeature(new Feature_InstantView(), WebViewController.FeaturePriority.PRIORITY_HIGH());

        // The controller passed in is returned, so the factory hands back its own
        // MultitabWebviewController instance.
        return webViewController;
    }

}

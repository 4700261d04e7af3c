/*
 * Configures a caller-supplied controller for the single-page case and returns the same instance.
 * JS injection and the JS interface are switched on, and the error page and activity launcher
 * features are added with PRIORITY_HIGH. The bawdry filter is added between them through the
 * addFeature overload without a priority.
 */
package com.qihoo.souplugin.browser.factory;

import android.content.Context;

import com.qihoo.souplugin.browser.feature.Feature_ActivityLauncher.Feature_ActivityLauncher;
import com.qihoo.souplugin.browser.feature.Feature_BawdryFilter.Feature_BawdryFilter;
import com.qihoo.souplugin.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.souplugin.browser.foundation.WebViewController;

public class SimpleControllerInstance implements WebViewCreator {

    @Override
    public WebViewController create(Context context, WebViewController webViewController) {
        webViewController.setJsInjectEnabled(true);
        webViewController.setJsInterfaceEnabled(true);

        webViewController.addFeature(new Feature_ErrorPage(), WebViewController.FeaturePriority.PRIORITY_HIGH());
        webViewController.addFeature(new Feature_BawdryFilter());
        webViewController.addFeature(new Feature_ActivityLauncher(), WebViewController.FeaturePriority.PRIORITY_HIGH());
        
        return webViewController;
    }

}

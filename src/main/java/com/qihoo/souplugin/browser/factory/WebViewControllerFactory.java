/*
 * Static entry points that build a controller and pass it through a WebViewCreator. The simple
 * path wraps a plain WebViewController with SimpleControllerInstance. Both multi-tab overloads
 * construct a MultitabWebviewController, one of them forwarding loadUrlOnResume and uuid to its
 * constructor, and configure it with MultitabControllerInstance.
 */
package com.qihoo.souplugin.browser.factory;

import android.content.Context;

import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;

public class WebViewControllerFactory {

    public static WebViewController createSimpleController(Context activity) {
        WebViewController controller = new WebViewController(activity);
        return new SimpleControllerInstance().create(activity, controller);
    }

    public static WebViewController createMultiTabController(Context activity, boolean loadUrlOnResume,
            String uuid) {
        MultitabWebviewController multitabWebviewController = new MultitabWebviewController(activity, loadUrlOnResume, uuid);
        return new MultitabControllerInstance().create(activity, multitabWebviewController);
    }

    public static WebViewController createMultiTabController(Context activity) {
        // Uses the one-argument MultitabWebviewController constructor, so no loadUrlOnResume flag
        // or uuid is given.
        MultitabWebviewController multitabWebviewController = new MultitabWebviewController(activity);
        return new MultitabControllerInstance().create(activity, multitabWebviewController);
    }

}

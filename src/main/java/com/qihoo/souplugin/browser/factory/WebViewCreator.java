/*
 * Contract for configuring a supplied WebViewController and returning the result to the caller.
 */
package com.qihoo.souplugin.browser.factory;

import android.content.Context;

import com.qihoo.souplugin.browser.foundation.WebViewController;

public interface WebViewCreator {

    WebViewController create(Context context, WebViewController webViewController);

}

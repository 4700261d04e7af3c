/*
 * Wires script injection into one browser WebView. The constructor registers an empty
 * JsInjectConfig for the view with the shared JsInjectManager. Later, init installs the injecting
 * clients and adds the built-in script strategy to that config. The constructor must run first,
 * because InjectAllType looks up the config it created.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.webkit.WebView;

import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.foundation.WebViewController;

public class Feature_JsInject extends FeatureBase
{
	WebView mWebview;
	/**
	 * WebView初始化 添加InjectJs的WebViewClient和WebChromeClient
	 * 在WebView的onPageFinished、onPageStarted、onLoadResource等时刻分别注入指定的js
	 * @param webViewController
	 */
	public Feature_JsInject(WebViewController webViewController)
	{
		mWebview = webViewController.getWebViewBaseUI().getWebView();
		if(mWebview != null){
			JsInjectManager.getInstance().addJsInjectConfig(mWebview, new JsInjectConfig());
		}
	}
	
	@Override
	public void init()
	{
		super.init();
		// With no WebView from the controller, no config was registered, so no clients or strategy
		// are added either.
		if(mWebview != null){
			setExtensionWebViewClient(new JsInjectWebViewClient());
			setExtensionWebChromeClient(new JsInjectWebChromeClient());
			InjectJsType.InjectAllType(mWebview);
		}
	}
}

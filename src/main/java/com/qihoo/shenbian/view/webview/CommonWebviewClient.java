/*
 * WebView client that switches MyBridgeWebView's error page on or off by network state and passes
 * page events on to an optional delegate. At page start it shows the error page and stops there
 * when NetworkManager reports no network. Otherwise it hides the error page, runs the parent's
 * handling and then tells the delegate. At page finish the parent runs first, and then the
 * delegate gets the title and the finish event.
 */
package com.qihoo.shenbian.view.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.mywebview.BridgeWebViewClient;
import com.qihoo.shenbian.mywebview.MyBridgeWebView;
import com.qihoo.shenbian.mywebview.manager.NetworkManager;

public class CommonWebviewClient extends BridgeWebViewClient {

	/**
	 * These callbacks are skipped while no delegate is set, and onPageStarted is also skipped when
	 * there is no network.
	 */
	public interface DelegatedOnReceiveTitle {
		void onReceivedTitle(WebView view, String title);

		void onPageFinished(WebView view, String url);

		void onPageStarted(WebView view, String url, Bitmap favicon);
	}

	private DelegatedOnReceiveTitle delegatedOnReceiveTitle;
	private MyBridgeWebView mWebView;
	private boolean shouldOverrideUrl = true;

	/**
	 * The parent client gets the bridge's inner WebView, while the bridge wrapper is kept here so
	 * the error page can be toggled.
	 */
	public CommonWebviewClient(MyBridgeWebView bridgeWebView, Activity activity) {
		super(bridgeWebView.getWebview(), activity);
		mWebView = bridgeWebView;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// While offline, neither the parent client nor the delegate hears about the page start.
		if (NetworkManager.getInstance(view.getContext()).isNoNetwork()) {
			mWebView.showErrorPage(true);
		} else {
			mWebView.showErrorPage(false);
			super.onPageStarted(view, url, favicon);
			if (delegatedOnReceiveTitle != null) {
				delegatedOnReceiveTitle.onPageStarted(view, url, favicon);
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// connection-related error codes: show the error page only when offline
		if ((errorCode == -1
				|| errorCode == -2
				|| errorCode == -5
				|| errorCode == -6
				|| errorCode == -7
				|| errorCode == -8
				|| errorCode == -10 || errorCode == -12)
				&& !NetworkUtils.isNetworkConnected(view.getContext())) {
			mWebView.showErrorPage(true);
		}

		// The parent runs for every error, whether or not the error page was shown.
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (delegatedOnReceiveTitle != null) {
			// The title is read from the view at finish time and is sent before the finish
			// callback.
			delegatedOnReceiveTitle.onReceivedTitle(view, view.getTitle());
			delegatedOnReceiveTitle.onPageFinished(view, url);
		}
	}

	public void setDelegatedOnReceiveTitle(DelegatedOnReceiveTitle delegator) {
		delegatedOnReceiveTitle = delegator;
	}

	public void setShouldOverrideUrl(boolean flag) {
		shouldOverrideUrl = flag;
	}

}

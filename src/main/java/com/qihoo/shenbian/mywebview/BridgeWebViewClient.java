package com.qihoo.shenbian.mywebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;

/**
 * The web view client of the browser screens: runs the page's bridge calls, keeps web links in the
 * view, hands other schemes (tel:, sms:, apps) to the system, and tells the screen when a page starts,
 * finishes (with its URL, for the title kept for it) or fails.
 */
public class BridgeWebViewClient extends WebViewClient {

    public interface webPageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedClientTitle(WebView view, String url);
    }

    private final BridgeWebView webView;
    private final Activity activity;
    private webPageListener listener;

    public BridgeWebViewClient(BridgeWebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        if (webView != null) {
            webView.setDefaultHandler(handler);
        }
    }

    public void setWebPageListener(webPageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (BridgeWebView.isBridgeUrl(url)) {
            return webView != null && webView.handleBridgeUrl(url);
        }
        if (url == null || URLUtil.isNetworkUrl(url) || url.startsWith("about:") || url.startsWith("javascript:")) {
            return false;
        }
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app for this scheme: the page stays
            }
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished(view, url);
            listener.onReceivedClientTitle(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}

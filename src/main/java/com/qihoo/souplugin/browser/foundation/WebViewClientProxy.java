package com.qihoo.souplugin.browser.foundation;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fan-out proxy that calls registered clients in the order they were added, as
 * WebChromeClientProxy does for the chrome client. A question (override a URL, answer a request)
 * gets the first client's answer that takes it.
 */
public class WebViewClientProxy extends WebViewClient {
    private List<WebViewClient> webViewClientList = new CopyOnWriteArrayList<>();

    public WebViewClientProxy() {
    }

    public void addWebViewClient(WebViewClient webViewClient) {
        webViewClientList.add(webViewClient);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        for (WebViewClient client : webViewClientList) {
            client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (WebViewClient client : webViewClientList) {
            client.onPageFinished(view, url);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        for (WebViewClient client : webViewClientList) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        for (WebViewClient client : webViewClientList) {
            client.onLoadResource(view, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        boolean handled = false;
        for (WebViewClient client : webViewClientList) {
            if (overridesSslError(client)) {
                client.onReceivedSslError(view, handler, error);
                handled = true;
            }
        }
        if (!handled) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private static boolean overridesSslError(WebViewClient client) {
        try {
            return client.getClass().getMethod("onReceivedSslError", WebView.class,
                    SslErrorHandler.class, SslError.class).getDeclaringClass() != WebViewClient.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        for (WebViewClient client : webViewClientList) {
            client.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        for (WebViewClient client : webViewClientList) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (WebViewClient client : webViewClientList) {
            if (client.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        for (WebViewClient client : webViewClientList) {
            if (client.shouldOverrideKeyEvent(view, event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        for (WebViewClient client : webViewClientList) {
            WebResourceResponse response = client.shouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }
}

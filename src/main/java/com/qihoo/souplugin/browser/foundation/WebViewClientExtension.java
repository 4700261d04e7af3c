/*
 * Adapts WebView's page-loading callbacks to the feature system. Each overridden WebViewClient
 * method passes the shared feature list, its own name as a string and its arguments to a static
 * FeatureBase helper. Void callbacks use the plain helper. The three callbacks that must answer
 * WebView use the boolean or object variants and return that result. The list is held by
 * reference, so later callbacks see features added to or removed from it after construction.
 */
package com.qihoo.souplugin.browser.foundation;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.souplugin.browser.feature.FeatureBase;

import java.util.List;

/**
 * No callback calls the WebViewClient super implementation, so any default behaviour is replaced
 * by whatever the features do with the event.
 */
public class WebViewClientExtension extends WebViewClient {

    /**
     * The list object handed in by the controller is assigned, not copied, so this client and the
     * controller always work on the same features.
     */
    private List<FeatureBase> featureList;

    public WebViewClientExtension(List<FeatureBase> featureList) {
        this.featureList = featureList;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The string is the only link between this callback and the features' handlers, so it must
        // stay in step with the names they react to.
        FeatureBase.raiseWebViewClientExtension(featureList, "onPageStarted", view, url,
                favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onPageFinished", view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onReceivedError", view, errorCode,
                description, failingUrl);
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onLoadResource", view, url);
    }

    @Override
    public void onFormResubmission(WebView view, @NonNull Message dontResend, Message resend) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onFormResubmission", view,
                dontResend, resend);
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler,
                                          String host, String realm) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onReceivedHttpAuthRequest", view,
                handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onReceivedLoginRequest", view, realm,
                account, args);
    }

    /**
     * Super is not called here, so whether the load proceeds or is cancelled depends entirely on
     * what the features do with the handler.
     */
    @Override
    public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onReceivedSslError", view, handler,
                error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onScaleChanged", view, oldScale,
                newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, @NonNull Message cancelMsg, Message continueMsg) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onTooManyRedirects", view, cancelMsg,
                continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(@NonNull WebView view, @NonNull KeyEvent event) {
        FeatureBase.raiseWebViewClientExtension(featureList, "onUnhandledKeyEvent", view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The helper's boolean goes straight back to WebView, where true means WebView does not
        // load the URL itself.
        return FeatureBase.raiseWebViewClientExtensionWithBooleanResult(featureList,
                "shouldOverrideUrlLoading", view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The generic result is cast, so a feature must return either null or a
        // WebResourceResponse; null lets WebView fetch the resource normally.
        return (WebResourceResponse) FeatureBase.raiseWebViewClientExtensionWithObjectResult(
                featureList, "shouldInterceptRequest", view, request);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // True keeps the key event from the WebView; false lets WebView handle it.
        return FeatureBase.raiseWebViewClientExtensionWithBooleanResult(featureList,
                "shouldOverrideKeyEvent", view, event);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        FeatureBase.raiseWebViewClientExtension(featureList, "doUpdateVisitedHistory", view, url,
                isReload);
    }
}

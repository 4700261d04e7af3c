/*
 * Adapts WebChromeClient to a list of features: each overridden callback forwards its own name as
 * a string, together with its arguments, to a static FeatureBase dispatcher. Three dispatch forms
 * are used: one for void callbacks, one that returns a boolean, and one that returns an object
 * which the caller casts. The class holds no state besides the list, so what each callback does
 * depends on that list and on the dispatcher.
 */
package com.qihoo.souplugin.browser.foundation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.feature.FeatureBase;

import java.util.List;

public class WebChromeClientExtension extends WebChromeClient {
    /**
     * The caller's list itself is kept, not a copy, so features added to or removed from it later
     * are seen by the next callback; a null list is passed on unchecked.
     */
    private List<FeatureBase> featureList = null;

    public WebChromeClientExtension(List<FeatureBase> featureList) {
        this.featureList = featureList;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onProgressChanged", view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onReceivedTitle", view, title);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The dispatcher's boolean goes straight back to the WebView as the answer to the
        // new-window request.
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onCreateWindow", view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onCloseWindow", window);
    }

    @Override
    public void onHideCustomView() {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onHideCustomView");
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onShowCustomView", view, callback);
    }

    /**
     * Uses the same event name, onShowCustomView, as the two-argument overload; only the argument
     * list, with the orientation in the middle, tells them apart.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onShowCustomView", view, requestedOrientation, callback);
    }

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onConsoleMessage", consoleMessage);
    }

    @Override
    public void onRequestFocus(WebView view) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onRequestFocus", view);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onReceivedIcon", view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onReceivedTouchIconUrl", view, url, precomposed);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onGeolocationPermissionsShowPrompt", origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onGeolocationPermissionsHidePrompt");
    }

    /**
     * The older console callback uses the same event name as the ConsoleMessage form above but
     * passes three arguments and returns nothing.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onConsoleMessage", message, lineNumber, sourceID);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onJsAlert", view, url, message, jsResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult jsResult) {
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onJsBeforeUnload", view, url, message, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onJsConfirm", view, url, message, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsResult) {
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onJsPrompt", view, url, message, defaultValue, jsResult);
    }

    @Override
    public boolean onJsTimeout() {
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onJsTimeout");
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, @NonNull WebStorage.QuotaUpdater quotaUpdater) {
        // The QuotaUpdater is passed through unchanged, so answering the WebView's quota request
        // is left to whatever receives it; the app-cache callback below does the same.
        FeatureBase.raiseWebChromeClientExtension(featureList, "onExceededDatabaseQuota", url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, @NonNull WebStorage.QuotaUpdater quotaUpdater) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "onReachedMaxAppCacheSize", requiredStorage, quota, quotaUpdater);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The dispatcher's object result is cast to Bitmap; null passes through as null, and a
        // non-null object of another type throws ClassCastException here.
        return (Bitmap)FeatureBase.raiseWebChromeClientExtensionWithObjectResult(featureList, "getDefaultVideoPoster");
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Same cast pattern as getDefaultVideoPoster, with View as the target type.
        return (View)FeatureBase.raiseWebChromeClientExtensionWithObjectResult(featureList, "getVideoLoadingProgressView");
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "getVisitedHistory", callback);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        FeatureBase.raiseWebChromeClientExtension(featureList, "openFileChooser", uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // True only when a feature takes the chooser; otherwise the WebView answers the page itself.
        return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(featureList, "onShowFileChooser", webView, filePathCallback, fileChooserParams);
    }

    /**
     * With no accept type the empty string is passed, so features see an empty accept type rather
     * than null.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * The capture argument is dropped before dispatch.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }
}

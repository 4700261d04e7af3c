/*
 * Holds no-op hooks whose parameters mirror WebChromeClient callbacks for progress, titles, icons,
 * new windows, custom views, geolocation, file choosing, console messages, JS prompts and video
 * placeholders. No method reads its arguments or keeps state: void hooks return at once, the two
 * boolean hooks return false and the two getters return null.
 */
package com.qihoo.souplugin.browser.extension;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.souplugin.util.NoProguard;

public class Extension_WebChromeClient extends NoProguard {

    public void onProgressChanged(WebView view, int newProgress) {
        return;
    }

    public void onReceivedTitle(WebView view, String title) {
        return;
    }

    /**
     * Returning false keeps WebChromeClient's meaning that no new window was created, and
     * resultMsg is not sent here.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onHideCustomView() {
        return;
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        return;
    }

    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        return;
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
        return;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        return;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        return;
    }

    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return;
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        return;
    }

    /**
     * false is WebChromeClient's signal that the prompt was not handled, so this hook neither
     * confirms nor cancels jsResult.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsResult) {
        return false;
    }

    /**
     * null, the same as WebChromeClient's default, means no custom poster bitmap is supplied.
     */
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

}

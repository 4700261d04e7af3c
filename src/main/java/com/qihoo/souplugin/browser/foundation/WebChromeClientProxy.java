/*
 * Fans WebChromeClient callbacks out to an ordered list of registered clients and then to the base
 * WebChromeClient. Void callbacks reach every client in registration order and then super. Boolean
 * callbacks stop at the first client that returns true and otherwise fall back to super's answer,
 * and the two getters return the first non-null result or else super's. onShowFileChooser works
 * differently: it calls every client through reflection and combines their answers, so one client
 * returning true does not stop later clients from being called.
 */
package com.qihoo.souplugin.browser.foundation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebChromeClientProxy extends WebChromeClient {

    /**
     * CopyOnWriteArrayList lets addWebChromeClient run while a callback is iterating: each loop
     * walks a snapshot, so a client added mid-dispatch first sees the next callback. Nothing is
     * ever removed, and duplicates are kept.
     */
    private List<WebChromeClient> webChromeClientList = new CopyOnWriteArrayList<>();

    public WebChromeClientProxy() {
    }

    /**
     * Registration order sets priority, because for the first-wins callbacks an earlier client
     * shadows later ones. Adding the same client twice makes it receive each void callback twice,
     * and a null entry is accepted by the list but throws NullPointerException at the next
     * dispatch.
     */
    public void addWebChromeClient(WebChromeClient webChromeClient) {
        webChromeClientList.add(webChromeClient);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Example: with clients A then B, if A returns null and B a bitmap, B's bitmap is returned
        // without asking super; if both return null, super's result, null by default, is returned.
        Bitmap ret = null;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.getDefaultVideoPoster()) != null){
                return ret;
            }
        }
        ret = super.getDefaultVideoPoster();
        return ret;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Same first-non-null rule as getDefaultVideoPoster, applied to the loading view.
        View ret = null;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.getVideoLoadingProgressView()) != null){
                return ret;
            }
        }
        ret = super.getVideoLoadingProgressView();
        return ret;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Every client receives the same callback object, and super receives it last.
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.getVisitedHistory(callback);
        }
        super.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onCloseWindow(window);
        }
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The assignment inside the condition keeps the client's answer; only true ends the loop,
        // so a false from one client passes the message on to the next.
        boolean ret = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onConsoleMessage(consoleMessage))){
                return ret;
            }
        }
        ret = super.onConsoleMessage(consoleMessage);
        return ret;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
        }
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        boolean ret = false;
        // The first client returning true takes the window request and later clients never see
        // resultMsg; if none does, super's answer is returned.
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg))){
                return ret;
            }
        }
        ret = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        return ret;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Every client and then super get the same QuotaUpdater.
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onGeolocationPermissionsHidePrompt();
        }
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onHideCustomView();
        }
        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The four JavaScript dialog callbacks all follow this first-true rule: a client that
        // returns true has taken the dialog, and later clients are skipped.
        boolean ret = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onJsAlert(view, url, message, result))){
                return ret;
            }
        }
        ret = super.onJsAlert(view, url, message, result);
        return ret;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        boolean ret = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onJsBeforeUnload(view, url, message, result))){
                return ret;
            }
        }
        ret = super.onJsBeforeUnload(view, url, message, result);
        return ret;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        boolean ret = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onJsConfirm(view, url, message, result))){
                return ret;
            }
        }
        ret = super.onJsConfirm(view, url, message, result);
        return ret;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean ret = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onJsPrompt(view, url, message, defaultValue, result))){
                return ret;
            }
        }
        ret = super.onJsPrompt(view, url, message, defaultValue, result);
        return ret;
    }

    @Override
    public boolean onJsTimeout() {
        // With no client returning true, super decides, and the base WebChromeClient returns true
        // here, so the overall answer is true either way.
        boolean ret = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            if ((ret = webChromeClient.onJsTimeout())){
                return ret;
            }
        }
        ret = super.onJsTimeout();
        return ret;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Notification callbacks like this one have no result, so every client runs and none can
        // stop the others; an exception from a client ends the loop and skips super.
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onReceivedIcon(view, icon);
        }
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onReceivedTitle(view, title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
        }
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onRequestFocus(view);
        }
        super.onRequestFocus(view);
    }

    /**
     * Every client gets the same CustomViewCallback before super runs; the orientation overload
     * below follows the same order.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onShowCustomView(view, callback);
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        for (WebChromeClient webChromeClient : webChromeClientList) {
            webChromeClient.onShowCustomView(view, requestedOrientation, callback);
        }
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams
            fileChooserParams) {
        // Starts false and can only turn true; the method lookup is repeated for each client on
        // every call.
        boolean handled = false;
        for (WebChromeClient webChromeClient : webChromeClientList) {
            try {
                // getMethod also finds an override that the client inherits from a superclass.
                Method method = webChromeClient.getClass().getMethod("onShowFileChooser", WebView.class, ValueCallback.class, FileChooserParams.class);
                // Every matching client is invoked, not just the first, and any true return marks
                // the chooser as handled. An exception inside a client arrives wrapped in
                // InvocationTargetException and is printed, not rethrown.
                handled |= Boolean.TRUE.equals(method.invoke(webChromeClient, webView, filePathCallback, fileChooserParams));
            } catch (NoSuchMethodException e) {
                // A failed lookup or call prints a trace and moves on to the next client, so one
                // failing client does not stop the loop.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // If no client handled the chooser, the base result lets the WebView cancel the request.
        return handled || super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}

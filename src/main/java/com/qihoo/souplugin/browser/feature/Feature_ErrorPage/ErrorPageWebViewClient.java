/*
 * Replaces failed or blocked pages with script-built pages and relays page events on QEventBus.
 * Network errors and URLs flagged by UrlConfig each pick an asset script, record its type in
 * errorType, and inject it through loadJSByName. That method also binds a JsWebErrorPage, so the
 * page can call back into Java. The script caches and errorType are static, shared by every
 * instance and readable through getErrorType and getRawErrorPageJS.
 */
package com.qihoo.souplugin.browser.feature.Feature_ErrorPage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.msearchpublic.util.AssetsUtils;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.souplugin.browser.feature.Feature_JsInterface.JsInterfaceManager;
import com.qihoo.souplugin.browser.foundation.WebViewEx;
import com.qihoo.souplugin.properties.UrlConfig;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 *   error 面统一处理
 */
public class ErrorPageWebViewClient extends Extension_WebViewClient {

    /**
     * The owning feature whose error-page flag this client sets. setFeature must run before any
     * callback, because the callbacks dereference it.
     */
    private Feature_ErrorPage mFeature;

    public void setFeature(Feature_ErrorPage feature) {
        mFeature = feature;
    }

    private static final String sJavaScriptTag = "javascript:";

    private static final String ErrorJSName = "conf/error_page.js";
    /**
     * Cached script text shared by all instances. It is filled on first use, with the javascript:
     * prefix removed and the {page_theme} placeholder kept.
     */
    private static String sRawErrorPageJs;

    private static final String BawdryJSName = "conf/bawdry_page.js";
    private static String sRawBawdryPageJs;

    private static final String SafeUrlJSName = "conf/safeurl_page.js";
    private static String sRawSafeUrlPageJs;

    //错误类型
    private static int errorType = 0;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error marks the feature as showing an error page, including codes that get no
        // injected page below.
        mFeature.setInErrorPage(true);
        try {
            WebBackForwardList mWebBackForwardList = view.copyBackForwardList();

            final int size = mWebBackForwardList.getSize();

            if (size > 0 && !mWebBackForwardList.getItemAtIndex(size - 1).getUrl().equals("about:blank")) {

                view.getUrl();
            }
        } catch (Exception ex) {
            LogUtils.e(ex);
        }

        // Only the listed codes switch to type 1, inject the error page script and post the error
        // event. Any other code only reaches super.
        if (errorCode == -1 || // -1: ERROR_UNKNOWN
                errorCode == -2 || // -2: ERROR_HOST_LOOKUP
                errorCode == -5 || // -5: ERROR_PROXY_AUTHENTICATION
                errorCode == -6 || // -6: ERROR_CONNECT
                errorCode == -7 || // -7: ERROR_IO
                errorCode == -8 || // -8: ERROR_TIMEOUT
                errorCode == -10 ||
                errorCode == -12 ) {

			errorType = 1;
			sRawErrorPageJs = loadJSByName(view, failingUrl, ErrorJSName, sRawErrorPageJs);
			QEventBus.getEventBus().
                    post(new SearchBrowserEvents.onReceivedError(view, errorCode, description, failingUrl));


        }
        super.onReceivedError(view, errorCode, description, failingUrl);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.e("dlmu", "ErrorPageWebViewClient onPageStarted " + url );
        // A URL flagged by UrlConfig stops loading and gets the bawdry page as type 2. No
        // onPageStarted event is posted for it.
        if (UrlConfig.IsBawdryUrl(url)) {
            mFeature.setInErrorPage(true);
            errorType = 2;
			view.stopLoading();
            sRawBawdryPageJs = loadJSByName(view, url, BawdryJSName, sRawBawdryPageJs);
        } else {
            if (!mFeature.isForceOpen() && !mFeature.isInErrorPage()) {
                //todo:  统计 PV
                System.nanoTime();
            }

			// 通知页面开始加载
            QEventBus.getEventBus().
                    post(new SearchBrowserEvents.onPageStarted(view, url));

            if (!(view instanceof WebViewEx)) {

			}
		}
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.e("dlmu", "ErrorPageWebViewClient onPageFinished" );
		// 通知页面加载完成
        QEventBus.getEventBus().
                post(new SearchBrowserEvents.onPageFinished(view, url));

		// The finished event is posted before delegating to super.
		super.onPageFinished(view, url);

    }


    /**
     * Injects a page script into view and returns the cached text untouched, so the caller can
     * store it back in its static field. For example, an asset reading
     * javascript:render({page_theme}) is cached as render({page_theme}) and injected as
     * render(day).
     */
    private String loadJSByName(final WebView view, String url, String jsName, String pagejs) {
        String pageContent = pagejs;
        if (TextUtils.isEmpty(pageContent)) {
            pageContent = loadStringFromAssets(view.getContext(),
                    jsName);
            pageContent = parseJs(pageContent);
        }

        String page_theme = "day";
        final String add_content = pageContent.replace("{page_theme}", page_theme);

        // Builds a self-invoking wrapper that defines the mso_android_errorpage JS methods on a
        // fresh JsWebErrorPage for this url, and registers that object with JsInterfaceManager so
        // the page's buttons reach Java.
        final JsWebErrorPage jsWebErrorPage = new JsWebErrorPage(view, url);
        StringBuilder container = new StringBuilder();
        container.append("(function JsAddJavascriptInterface_(){");
        JsInterfaceManager.getInstance().createJsMethod("mso_android_errorpage", jsWebErrorPage, container);
        container.append("})();");
        JsInterfaceManager.getInstance().addHandleJsMap("mso_android_errorpage",jsWebErrorPage);

        // Blanks the current body and paints the view white before the page script runs.
        JsInjectManager.getInstance().loadJavaScript(view, sJavaScriptTag + "document.getElementsByTagName(" +
                "\"body\")[0].innerHTML=\"\";");
        view.setBackgroundColor(0xFFFFFFFF);

        // The wrapper and the themed script are joined into one javascript: URL. It is loaded 50
        // ms later through a Handler on the calling thread's looper, after the body-clearing
        // script.
        final StringBuilder mergeJs = new StringBuilder();
        mergeJs.append(sJavaScriptTag).append(container.toString()).append(add_content);

        //延迟加载不丢失
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    JsInjectManager.getInstance().loadJavaScript(view, sJavaScriptTag + mergeJs.toString());
                }
            }
        }, 50);

        return pageContent;
    }


    /**
     * Returns an empty string for a null context, an empty name, missing resources or any read
     * error. Otherwise it decodes the asset as UTF-8 from a buffer sized by available().
     */
    private static String loadStringFromAssets(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        Resources res = context.getResources();
        if (res == null) {
            return "";
        }
        AssetManager assetManager = res.getAssets();
        if (assetManager == null) {
            return "";
        }
        try {
            InputStream in = AssetsUtils.open(fileName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            return (EncodingUtils.getString(buffer, "UTF-8"));
        } catch (Exception e) {
            LogUtils.e("share", e);
        }
        return "";
    }

    /**
     * Strips one leading javascript: so the cached text can be prefixed again later. For example,
     * javascript:a() becomes a(), and a() is returned as is.
     */
    private static String parseJs(String js) {
        if (js.startsWith(sJavaScriptTag)) {
            return js.substring(sJavaScriptTag.length());
        } else {
            return js;
        }
    }

    public static int getErrorType() {
        return errorType;
    }


    /**
     * Returns the script for the last recorded type, loading it from assets on first need: 1 is
     * error, 2 is bawdry, 3 is safe-url. Any other type, including the initial 0, returns the
     * error cache as is, which stays null until something loads it.
     */
    public static String getRawErrorPageJS(Context context) {
        String targetJs;
        if(errorType == 1){
            if (TextUtils.isEmpty(sRawErrorPageJs)) {
                sRawErrorPageJs = loadStringFromAssets(context, ErrorJSName);
                sRawErrorPageJs = parseJs(sRawErrorPageJs);
            }
            targetJs = sRawErrorPageJs ;
        }else if(errorType == 2){
            if (TextUtils.isEmpty(sRawBawdryPageJs)) {
                sRawBawdryPageJs = loadStringFromAssets(context, BawdryJSName);
                sRawBawdryPageJs = parseJs(sRawBawdryPageJs);
            }
            targetJs = sRawBawdryPageJs ;
        }else if(errorType == 3){
            if (TextUtils.isEmpty(sRawSafeUrlPageJs)) {
                sRawSafeUrlPageJs = loadStringFromAssets(context, SafeUrlJSName);
                sRawSafeUrlPageJs = parseJs(sRawSafeUrlPageJs);
            }
            targetJs = sRawSafeUrlPageJs ;
        }else {
            targetJs = sRawErrorPageJs ;
        }



        return targetJs;
    }


}

/*
 * Extends the platform WebView so that navigation, history and cache calls are wrapped in
 * "preAction_"/"postAction_" notifications to the features given through setFeatureList. Feature
 * interceptors may also rewrite the results of the url, original-url and title getters.
 * Construction applies fixed settings and a suffixed user agent, then installs one client proxy of
 * each kind; later setWebViewClient or setWebChromeClient calls add clients to those proxies
 * rather than replace them. The built-in clients keep shared state that reload, getUrl, getTitle
 * and getFavicon read back: the last network URL and whether it has been committed, the progress,
 * the favicon and the title. A daemon timer started on page start posts a slow-load or finished
 * event if the page has not finished within 30 seconds.
 */
package com.qihoo.souplugin.browser.foundation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.haosou.common.anti_fraud.AntiFraud;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.core.dialog.QihooDialog;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.souplugin.browser.feature.Feature_JsInterface.JsInterfaceManager;
import com.qihoo.souplugin.properties.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewEx extends WebView {
    /**
     * Receives every extension callback below. It is null until setFeatureList is called and is
     * passed as is to each FeatureBase raise call.
     */
    private List<FeatureBase> featureList;

    /**
     * Installed as the real chrome client in initView; it holds the built-in client and every
     * client added later.
     */
    private WebChromeClientProxy webChromeClientProxy = new WebChromeClientProxy();
    private WebViewClientProxy webViewClientProxy = new WebViewClientProxy();

    /**
     * Set by clearHistory and consumed by the next onPageFinished for a network URL, which clears
     * the history again; while it is set, canGoBack reports false.
     */
    boolean isHistoryCleared = false;
    /**
     * True once initUrl has been committed by a visited-history update or a finished network page.
     * loadUrl sets it false for network URLs, so reload re-issues loadUrl(initUrl) instead of
     * reloading whatever page is shown.
     */
    private boolean isDataBack = true;
    /**
     * Last network URL that was requested or committed; getUrl falls back to it when the engine
     * returns null or about:blank.
     */
    private String initUrl;
    /**
     * Static, so the engine's default agent is captured once per process. Later setUserAgent calls
     * append to this base rather than to the already-suffixed string, so the suffix never stacks.
     */
    private static String OriginalUAString;
    private String referer = "";
    /**
     * Last non-empty title from onReceivedTitle, used when the engine's own title is empty.
     */
    private String titleReceived = "";
    private Bitmap mFavicon;
    /**
     * Pending 30-second load timer, or null when none is running. onPageStarted creates one only
     * while this is null.
     */
    private Timer mTimer;
    /**
     * Latest progress (0 to 100) from onProgressChanged; the timer task reads it to choose which
     * event to post.
     */
    private int mProgress = 0;

    public void setFeatureList(List<FeatureBase> featureList) {
        this.featureList = featureList;
    }

    public WebViewEx(Context context) {
        super(context);
        initView(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Settings and the user agent are applied before the proxies are installed through super. The
     * overridden setters only add to the proxies, so these super calls are the only place the
     * proxies themselves become the view's clients.
     */
    private void initView(Context context) {
        initWebViewSetting();
        setUserAgent();
        removeSearchBoxImpl();
        super.setWebViewClient(webViewClientProxy);
        super.setWebChromeClient(webChromeClientProxy);

        // Added first, so this built-in client is registered ahead of any client passed later
        // through setWebViewClient.
        webViewClientProxy.addWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
                SslErrorProcessor sslErrorProcessor = new SslErrorProcessor(view, handler, error);
                sslErrorProcessor.process();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Any history update marks the URL as committed, so a later reload uses the
                // engine's own reload.
                initUrl = url;
                isDataBack = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only network URLs update initUrl. A finished about:blank or data page therefore
                // leaves the previous http URL as the getUrl fallback and does not consume
                // isHistoryCleared.
                if (URLUtil.isNetworkUrl(url)) {
                    initUrl = url;
                    isDataBack = true;
                    if (isHistoryCleared) {
                        // WebViewEx.super bypasses the overridden clearHistory, so no extension
                        // events fire and the flag is not set again. For example, after
                        // clearContent the first network page to finish becomes the only history
                        // entry.
                        WebViewEx.super.clearHistory();
                        isHistoryCleared = false;
                    }
                }

                // A finish for any URL, network or not, cancels the pending 30-second task.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                QEventBus.getEventBus().post(new SearchBrowserEvents.onPageFinished(view, url));
            }


            // Resets the favicon for network URLs, so getFavicon does not return the previous
            // site's icon before onReceivedIcon arrives. A timer starts only when none is pending,
            // so pages started during redirects reuse the first timer and its URL.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (URLUtil.isNetworkUrl(url)) {
                    mFavicon = null;
                }
                if (!url.startsWith("http://m.map.so.com")
                        && url.startsWith(AntiFraud.getInstance(view.getContext()).getHaosouServerDomain())) {
                }
                if (mTimer == null) {
                    mTimer = new Timer(true);
                    final String failingUrl = url;
                    // after 30 seconds, report a slow load or treat the page as finished depending on progress
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // For example, progress of 30 at the 30-second mark posts OnLoadSlowly
                            // with the URL that started the timer. Progress of 80 posts a finished
                            // event that carries no view or URL. The task runs on the timer's
                            // daemon thread, not on the UI thread.
                            if (mProgress < 50) {
                                QEventBus.getEventBus().post(new SearchBrowserEvents.OnLoadSlowly(failingUrl));
                            } else {
                                QEventBus.getEventBus().post(new SearchBrowserEvents.onPageFinished());
                            }
                            // Clearing the field lets the next onPageStarted start a new timer.
                            mTimer = null;
                        }
                    }, 30000);
                }
            }
        });
        // Built-in chrome client: it shows JavaScript dialogs natively and records progress, icon
        // and title for the getters.
        webChromeClientProxy.addWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String
                    message, final JsResult result) {
                // Both the button and a dismiss confirm the alert. Returning true tells the engine
                // the dialog is handled here, so the JsResult has to be resolved on every path.
                new QihooDialog.Builder(view.getContext()).setTitle(R.string.alert)
                        .setMessage(message)
                        .setPositiveButton(R.string.ensure,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // Dismissing the confirm dialog without either button cancels, so the page's
                // script is never left blocked on the confirm.
                new QihooDialog.Builder(view.getContext()).setTitle(R.string.alert)
                        .setMessage(message)
                        .setPositiveButton(R.string.ensure,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Stored before delegating so the timer task sees the newest value.
                mProgress = newProgress;
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                mFavicon = icon;
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty title is ignored, so it does not wipe the last non-empty one that
                // getTitle falls back to.
                if (!TextUtils.isEmpty(title)) {
                    titleReceived = title;
                }
                super.onReceivedTitle(view, title);
            }
        });
        // Opens the platform favicon database under the app's private "icons" directory (mode 0 is
        // MODE_PRIVATE).
        WebIconDatabase.getInstance().open(context.getDir("icons", 0).getPath());
    }

    /**
     * Applies fixed engine settings once at construction. JavaScript and DOM storage are on, with
     * a wide viewport in overview mode and zoom without on-screen controls. GBK is the default
     * text encoding, and the database and app cache live under paths from Config. Version checks
     * gate calls: mixed-content compatibility from API 21, plugins only below 18, and hiding zoom
     * controls from 11.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebViewSetting() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setUseWideViewPort(true);
        webSetting.setDefaultTextEncodingName("gbk");
        webSetting.setDomStorageEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setNeedInitialFocus(false);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath(Config.DB_CACHE_PATH);
        webSetting.setGeolocationEnabled(true);
        // A fixed 100% text zoom keeps page text from following the system font scale.
        webSetting.setTextZoom(100);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(Config.WEB_CACHE_PATH);
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT < 18) {
            webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            webSetting.setDisplayZoomControls(false);
        }
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setMapTrackballToArrowKeys(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // Third-party cookies can be set per WebView only from API 21, so older versions skip
            // this.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    /**
     * Builds the agent from the captured base plus a fixed suffix holding the app version name
     * from DeviceUtils. Repeated calls give the same string while the version name is unchanged.
     */
    private void setUserAgent() {
        WebSettings webSetting = getSettings();
        if (TextUtils.isEmpty(OriginalUAString)) {
            OriginalUAString = webSetting.getUserAgentString();
        }
        StringBuilder uaStringBuilder = new StringBuilder();
        uaStringBuilder.append(WebViewEx.OriginalUAString + " PICASSO@360 mso_app (" + DeviceUtils.getVersionName() + ")");
        webSetting.setUserAgentString(uaStringBuilder.toString());
    }

    /**
     * From API 17 (JELLY_BEAN_MR1) the platform bridge is used; on older versions registration is
     * delegated to JsInterfaceManager. Any Exception or Error is caught here, so the caller sees
     * no failure.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        try {
            if (hasJellyBeanMR1()) {
                super.addJavascriptInterface(object, name);
            } else {
                JsInterfaceManager.getInstance().addJavascriptInterface(this, object, name);
            }
        } catch (Exception | Error ex) {
        }
    }

    /**
     * Uses the same version split as addJavascriptInterface, so an interface is removed through
     * the mechanism that added it.
     */
    @Override
    public void removeJavascriptInterface(String interfaceName) {
        if (hasJellyBeanMR1()) {
            super.removeJavascriptInterface(interfaceName);
        } else {
            JsInterfaceManager.getInstance().removeJavascriptInterface(this, interfaceName);
        }
    }

    /**
     * Removes three named JavaScript interfaces at construction. From API 11 the public method is
     * called; below that it is reached through reflection, and any exception is ignored.
     */
    protected void removeSearchBoxImpl() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.removeJavascriptInterface("searchBoxJavaBridge_");
        } else {
            try {
                invokeMethod("removeJavascriptInterface", "searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= 11) {
            super.removeJavascriptInterface("accessibility");
        } else {
            try {
                invokeMethod("removeJavascriptInterface", "accessibility");
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= 11) {
            super.removeJavascriptInterface("accessibilityTraversal");
        } else {
            try {
                invokeMethod("removeJavascriptInterface", "accessibilityTraversal");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up a method with one String parameter that WebView itself declares, makes it
     * accessible and invokes it on this view. The four checked reflection failures are printed;
     * other runtime exceptions propagate to the caller.
     */
    private void invokeMethod(String name, String object) {
        Method method = null;
        try {
            method = WebView.class.getDeclaredMethod(name, String.class);
            method.setAccessible(true);
            method.invoke(this, object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Adds the client to the proxy instead of replacing it, so the built-in client from initView
     * keeps running beside every client set here.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webChromeClientProxy.addWebChromeClient(client);
    }

    /**
     * Adds to the proxy for the same reason as setWebChromeClient.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        webViewClientProxy.addWebViewClient(client);
    }

    @Override
    public void loadUrl(String url) {
        // Passes an empty mutable map, so interceptors always receive a non-null header map.
        loadUrl(url, new ArrayMap<String, String>());
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loadUrl(url, additionalHttpHeaders, true);
    }

    /**
     * A null or empty URL is ignored. A file: URL turns JavaScript off for this view, and nothing
     * in this class turns it back on for later loads.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean extensionCall) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (URLUtil.isFileUrl(url)) {
            getSettings().setJavaScriptEnabled(false);
        }

        if (URLUtil.isJavaScriptUrl(url)) {

        }

        // With extensionCall true, features may rewrite the URL and headers; the rewritten values
        // are used only when the intercept call returns true.
        if (extensionCall) {
            Extension_WebViewInterceptor.InterceptLoadUrlParams interceptLoadUrlParams = new Extension_WebViewInterceptor.InterceptLoadUrlParams(url, additionalHttpHeaders);
            if (FeatureBase.raiseWebViewInterceptorExtensionWithBooleanResult(featureList, "intercept_LoadUrl", interceptLoadUrlParams)) {
                url = interceptLoadUrlParams.url;
                additionalHttpHeaders = interceptLoadUrlParams.additionalHttpHeaders;
            }
        }

        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_LoadUrl", url, additionalHttpHeaders);
        // Only network URLs become the pending initUrl, which stays uncommitted until
        // doUpdateVisitedHistory or onPageFinished. If reload is called before then, it calls
        // loadUrl(initUrl) again.
        if (url != null && URLUtil.isNetworkUrl(url)) {
            isDataBack = false;
            initUrl = url;
        }

        // The two-argument super call goes straight to the engine without re-entering this class's
        // overrides.
        super.loadUrl(url, additionalHttpHeaders);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_LoadUrl", url, additionalHttpHeaders);
    }

    /**
     * Runs only javascript: URLs, directly through the engine, with no headers and no feature
     * notifications. Other strings and empty input are ignored, and engine errors are printed.
     */
    public void loadJavaScriptUrl(String javaScriptUrl, JsInjectManager.Token token) {
        if (!TextUtils.isEmpty(javaScriptUrl)) {
            boolean isJavaScriptUrl = URLUtil.isJavaScriptUrl(javaScriptUrl);
            if (isJavaScriptUrl) {
                try {
                    super.loadUrl(javaScriptUrl, null);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_LoadData", data, mimeType, encoding);
        super.loadData(data, mimeType, encoding);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_LoadData", data, mimeType, encoding);
    }

    @Override
    public void stopLoading() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_stopLoading");
        super.stopLoading();
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_stopLoading");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_loadDataWithBaseURL", baseUrl, data, mimeType, encoding, historyUrl);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_loadDataWithBaseURL", baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * If the last URL was committed, the user agent is refreshed and the page reloads in place.
     * Otherwise the uncommitted load is retried through loadUrl(initUrl), passing interception and
     * pre/post actions again. A null initUrl makes that loadUrl return without loading.
     */
    @Override
    public void reload() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_reload");
        if (isDataBack) {
            // 进入该分支update user_agent_string
            setUserAgent();
            super.reload();
        } else {
            loadUrl(initUrl);
        }
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_reload");
    }

    @Override
    public void goBack() {
        // Actions fire only when canGoBack is true, which includes a feature claiming it can go
        // back; super.goBack then acts on the engine's history.
        if (canGoBack()) {
            FeatureBase.raiseWebViewActionExtension(featureList, "preAction_goBack");
            super.goBack();
            FeatureBase.raiseWebViewActionExtension(featureList, "postAction_goBack");
        }
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            FeatureBase.raiseWebViewActionExtension(featureList, "preAction_goForward");
            super.goForward();
            FeatureBase.raiseWebViewActionExtension(featureList, "postAction_goForward");
        }
    }

    @Override
    public boolean canGoBack() {
        // A pending clear blocks back navigation until the next network page finishes. Otherwise
        // any feature that answers true wins over the engine's history.
        if (isHistoryCleared) {
            return false;
        }
        if (FeatureBase.raiseWebViewActionExtensionWithBooleanResult(featureList, "action_canGoBack")) {
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        if (FeatureBase.raiseWebViewActionExtensionWithBooleanResult(featureList, "action_canGoForward")) {
            return true;
        }
        return super.canGoForward();
    }

    @Override
    public void clearHistory() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_clearHistory");
        // The flag is set before clearing, so the history is cleared a second time when the next
        // network page finishes.
        isHistoryCleared = true;
        super.clearHistory();
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_clearHistory");
    }


    /**
     * Resets the view to a blank page. It drops the stored URL and referer, the drawing cache and
     * child views, then loads about:blank through super so no interception or LoadUrl actions
     * fire. It clears only the memory cache and clears history through the override, so a second
     * clear waits for the next network page to finish.
     */
    @SuppressWarnings("deprecation")
    public void clearContent() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_clearContent");
        this.initUrl = "";
        this.referer = "";
        this.destroyDrawingCache();
        this.removeAllViews();
        super.loadUrl("about:blank");
        this.clearCache(false);
        this.clearView();
        this.clearHistory();
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_clearContent");
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_clearCache", includeDiskFiles);
        super.clearCache(includeDiskFiles);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_clearCache", includeDiskFiles);
    }

    @Override
    public String getUrl() {
        return getUrl(true);
    }

    /**
     * Prefers the engine URL and falls back to initUrl when that is null, about:blank, or the call
     * throws. For example, right after clearContent, the engine reports about:blank and initUrl is
     * "", so the method returns "". With extensionCall true, the value from intercept_GetUrl is
     * returned, cast to String.
     */
    public String getUrl(boolean extensionCall) {
        String url = initUrl;
        try {
            url = super.getUrl();
            if (url == null || "about:blank".equals(url)) {
                url = initUrl;
            }
        } catch (Exception e) {
        }
        FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetUrl", url);
        return extensionCall ? (String) FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetUrl", url) : url;
    }

    @Override
    public String getOriginalUrl() {
        return getOriginalUrl(true);
    }

    /**
     * There is no fallback here: the engine's original URL goes straight to the interceptor.
     */
    public String getOriginalUrl(boolean extensionCall) {
        String url = super.getOriginalUrl();
        return extensionCall ? (String) FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetOriginalUrl", url) : url;
    }

    @Override
    public String getTitle() {
        return getTitle(true);
    }

    /**
     * Falls back to the last non-empty received title when the engine's title is empty;
     * interception then sees the chosen title.
     */
    public String getTitle(boolean extensionCall) {
        String title = super.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = titleReceived;
        }
        return extensionCall ? (String) FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetTitle", title) : title;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Features are notified before the engine pauses; onResume below likewise notifies them before
     * resuming.
     */
    @Override
    public void onPause() {
        FeatureBase.raiseWebViewBaseUIExtension(featureList, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        FeatureBase.raiseWebViewBaseUIExtension(featureList, "onResume");
        super.onResume();
    }

    /**
     * Returns the icon stored by onReceivedIcon, not the engine's. It is null until an icon
     * arrives and is reset at each network page start.
     */
    @Override
    public Bitmap getFavicon() {
        return mFavicon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(callback);
    }
}

/*
 * Hosts a bridged WebView page in an activity. A URL can arrive through the launching intent, a
 * new intent, a restored state bundle or a sticky loadUrl1 event, and every route ends in the
 * loadUrl1 handler, which checks the network and then either loads the page or shows the error
 * page. The web view clients call back into the page, error and title methods here. Those methods
 * inject order and map-plugin scripts, replace the loading spinner with the page, and keep a
 * URL-to-title map for restoring titles. Title handling rests on shared flags that these callbacks
 * read and reset, while bus events drive refresh, title changes and SMS code autofill.
 */
package com.qihoo.shenbian.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.base.utils.BitmapUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.eventdefs.GlobalEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian._public.http.CookieMgr;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian._public.util.UrlUtils;
import com.qihoo.shenbian.jsInterface.InjdectJs;
import com.qihoo.shenbian.jsInterface.NaviChromeClient;
import com.qihoo.shenbian.manager.OrderManager;
import com.qihoo.shenbian.manager.ShareWebManager;
import com.qihoo.shenbian.mywebview.BridgeWebViewClient;
import com.qihoo.shenbian.mywebview.MyBridgeWebView;
import com.qihoo.shenbian.mywebview.MyChromeClient;
import com.qihoo.shenbian.mywebview.jsBridge.DefaultHandler;
import com.qihoo.shenbian.mywebview.manager.WebViewManager;
import com.qihoo.shenbian.util.CookieUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BrowerActivity extends BaseActivity implements MyChromeClient.DelegatedOnReceiveTitle, View.OnClickListener , BridgeWebViewClient.webPageListener {

    /**
     * The only action broadcastReceiver reacts to; the receiver is registered for it only while
     * the map plugin is reported missing.
     */
    private final static String ACTION = "com.qihoo.haosou.action_plugin_complete";
    public final static String KEY_COOKIE_T = "T";
    public final static String KEY_COOKIE_Q = "Q";
    /**
     * Request code checked in onActivityResult; a result returning with it reloads the current
     * page whatever its resultCode.
     */
    private final static int REQUEST_CODE_FOR_WEB = 21;
    private LinearLayout mLoadingLayout;
    private Intent intent;
    private MyBridgeWebView mWebView;
    private TextView mTitle;
    private RelativeLayout mBackLayout;
    private RelativeLayout mCancelLayout;
    /**
     * Maps each page URL to its recorded title; filled by onReceivedTitle, searched by substring
     * in onReceivedClientTitle, and cleared when back reaches the root or cancel is pressed.
     */
    HashMap<String, String> urlTitle = new HashMap<String, String>();
    /**
     * Caller-supplied title from the last loadUrl1 event with forceUseMyTitle set; it is stored
     * for the next page URL in place of the page's own title.
     */
    private String MyTitle;
    /**
     * One-shot flag set by a loadUrl1 event; the next onReceivedTitle call that is not shielded
     * consumes it and resets it.
     */
    private Boolean forceUseMyTitle = false;
    private ImageView loadingImg;
    private Animation loadingAnim;
    /**
     * While true, onReceivedTitle ignores page titles. Back navigation sets it, and only an
     * onChangeForceUseMyTitle event can clear it again.
     */
    private Boolean shieldBackKey = false;
    String toLoadJs = "WebViewJavascriptBridge.js";
    private ShareWebManager mShareWebMgr;
    private static boolean loginFromWeb = false;
    /**
     * When true, setTitle drops every later title, so the caller's title stays pinned; back at the
     * root and cancel reset it.
     */
    private Boolean alwaysUseMyTitle = false;
    /**
     * Per-domain cookie snapshots taken by restoreCookie; resetCookies writes back each non-null
     * one on resume and then nulls it.
     */
    private CookieMgr.CookieMap soComMap = null, haosouComMap = null, haosoComMap = null;
    /**
     * Whether AroundActivity is the base of a running task; recomputed on every intent check.
     */
    private Boolean isMainActivityRunning = true;
    private String mapPluginJs;
    /**
     * Builds a javascript: URL that sets a page global; %b receives the install state as true or
     * false.
     */
    private String mapPluginFormat = "javascript:var map_plugin_110_installed=%b"; //110为插件号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_browser);
        intent = getIntent();
        init();
        // Sticky registration delivers a loadUrl1 event posted before this activity existed; the
        // handler then removes that event so it is not replayed.
        QEventBus.getEventBus().registerSticky(this);

        checkIntent(intent, false);

        if (savedInstanceState != null) {
            // Restored from onSaveInstanceState. A null or empty value makes the loadUrl1 handler
            // show the error page, and it loads after any URL from the intent.
            String saveUrlString = savedInstanceState.getString("url");
            LogUtils.d("BrowerActivity savedInstanceState  use:  " + saveUrlString);
            this.onEventMainThread(new BrowserEvents.loadUrl1(saveUrlString, false, null, false));
        }
    }

    /**
     * Applies any snapshots taken by restoreCookie and nulls each field, so a snapshot is applied
     * at most once; with no snapshots it does nothing.
     */
    private void resetCookies() {
        if (null != soComMap) {
            CookieMgr.setCookies(QihooApplication.getInstance(), "so.com", soComMap);
            soComMap = null;
        }
        if (null != haosoComMap) {
            CookieMgr.setCookies(QihooApplication.getInstance(), "haoso.com", haosoComMap);
            haosoComMap = null;
        }

        if (null != haosouComMap) {
            CookieMgr.setCookies(QihooApplication.getInstance(), "haosou.com", haosouComMap);
            haosouComMap = null;
        }
    }

    /**
     * Set when the plugin receiver is registered, so onDestroy unregisters only a receiver that
     * exists.
     */
    private boolean isRegisted = false;

    @Override
    public void onDestroy() {

        if (isRegisted) {
            unregisterReceiver(broadcastReceiver);
        }
        // The share manager is created lazily, so this builds one if sharing never ran.
        getShareWebMgr().finish();
        mWebView.destory();
        QEventBus.getEventBus().unregister(this);

        super.onDestroy();
    }

    /**
     * Must run before any URL loads, because the loadUrl1 handler and the page callbacks use
     * mLoadingLayout, mTitle and mWebView without null checks.
     */
    private void init() {
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_page);
        loadingImg = (ImageView) mLoadingLayout.findViewById(R.id.card_loading_img_footer);
        loadingAnim = AnimationUtils.loadAnimation(QihooApplication.getInstance(), R.anim.loading_rotate);// 动画
        loadingImg.clearAnimation();
        loadingImg.startAnimation(loadingAnim);
        mTitle = (TextView) findViewById(R.id.title);
        // The title view is hidden here, but setTitle keeps writing to it.
        mTitle.setVisibility(View.GONE);
        setTitle(getResources().getString(R.string.loading_text));
        mBackLayout = (RelativeLayout) findViewById(R.id.backlayout);
        mCancelLayout = (RelativeLayout) findViewById(R.id.cancellayout);
        mBackLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        mCancelLayout.setVisibility(View.VISIBLE);
        mWebView = (MyBridgeWebView) findViewById(R.id.my_webView);
        NaviChromeClient myChromeClient = new NaviChromeClient(this);
        myChromeClient.setDelegatedOnReceiveTitle(this);
        mWebView.setWebChromeClient(myChromeClient);

        BridgeWebViewClient commonWebviewClient = new BridgeWebViewClient(mWebView.getWebview(), this);
        commonWebviewClient.setDefaultHandler(new DefaultHandler());
        // Page start, finish and error callbacks come back to this activity through this listener.
        commonWebviewClient.setWebPageListener(this);
        mWebView.setWebViewClient(commonWebviewClient);

        mWebView.setScrollBarShow(false);
        // The page stays hidden behind the spinner until onPageFinished, onReceivedError or the
        // offline branch of loadUrl1 shows it.
        mWebView.setVisibility(View.INVISIBLE);
        InjdectJs.InjectAllJsNode(this, mWebView.getWebview());
        CookieMgr.setWidCookie(this);

    }

    /**
     * Uses the application context, so it can be called from onDestroy even if sharing never
     * happened.
     */
    public ShareWebManager getShareWebMgr() {
        if (null == mShareWebMgr) {
            mShareWebMgr = new ShareWebManager(QihooApplication.getInstance());
        }
        return mShareWebMgr;

    }

    /**
     * Skipped entirely while alwaysUseMyTitle is set; this is how a pinned caller title survives
     * page titles and loading text.
     */
    private void setTitle(String value) {

        if (mTitle != null && !alwaysUseMyTitle) {
            mTitle.setText(value);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (view != null) {
            InjectMapPlugin();
            if (!TextUtils.isEmpty(url)) {
                // isSearchListUrl returns a keyword for search-result URLs and an empty value
                // otherwise; the result becomes the state of the event.
                String keyWord = UrlUtils.isSearchListUrl(url);
                if (!TextUtils.isEmpty(keyWord)) {
                    showSearchTitle(new BrowserEvents.isSearchListUrl(true, keyWord));
                } else {
                    showSearchTitle(new BrowserEvents.isSearchListUrl(false, null));
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view != null) {
            InjectThirdOrder();
            InjectMapPlugin();
            if (!TextUtils.isEmpty(url)) {
                String keyWord = UrlUtils.isSearchListUrl(url);
                if (!TextUtils.isEmpty(keyWord)) {
                    showSearchTitle(new BrowserEvents.isSearchListUrl(true, keyWord));
                } else {
                    showSearchTitle(new BrowserEvents.isSearchListUrl(false, null));
                }
            }
        }
        mLoadingLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_WEB) {
            if (mWebView != null) {
                mWebView.Refresh();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mWebView != null) {
            mLoadingLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.showErrorPage(true);
        }
    }

    /**
     * Shared load path for onCreate, doCheck and bus posts. A non-network URL, such as a file:
     * URL, is dropped but still clears the sticky event, while an empty URL shows the error page
     * and leaves the sticky event in place.
     */
    public void onEventMainThread(BrowserEvents.loadUrl1 event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            String url = event.url.trim();
            if (URLUtil.isNetworkUrl(url)) {
                if (event.forceUseMyTitle) {
                    MyTitle = event.title;
                    // setTitle runs before alwaysUseMyTitle is updated, so a title pinned by an
                    // earlier event still blocks this one.
                    setTitle(TextUtils.isEmpty(MyTitle) ? getResources().getString(R.string.loading_text) : MyTitle);
                    alwaysUseMyTitle = event.alwaysUseMyTitle;
                    forceUseMyTitle = true;
                }
                String keyWord = UrlUtils.isSearchListUrl(event.url);
                if (!TextUtils.isEmpty(keyWord)) {
                    showSearchTitle(new BrowserEvents.isSearchListUrl(true, keyWord));
                } else {
                    showSearchTitle(new BrowserEvents.isSearchListUrl(false, null));
                }
                // When offline, the error page is shown at once instead of waiting for the web
                // view to fail.
                if (!NetworkUtils.isNetworkAvailable(QihooApplication.getInstance())) {
                    // 设置加载失败的状态

                    LogUtils.d("ErrorNet", "2");
                    mLoadingLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.showErrorPage(true);
                } else {
                    LogUtils.d("ErrorNet", "3");
                    mWebView.showErrorPage(false);
                    WebViewManager.getInstance().setUrl(url);
                    if (mWebView != null) {
                        LogUtils.d("BrowseActivity -------- loadurl :" + url);
                        mWebView.loadUrl(url);
                    }
                }
            }
            // Removing the sticky event stops the bus from delivering this URL again on a later
            // sticky registration.
            QEventBus.getEventBus().removeStickyEvent(BrowserEvents.loadUrl1.class);
        } else {
            if (mWebView != null) {
                mLoadingLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.showErrorPage(true);
            }
        }
    }

    private void showSearchTitle(BrowserEvents.isSearchListUrl event) {
        if (event != null && event.state) {
            getResources().getString(R.string.app_name);
            if (!TextUtils.isEmpty(event.keyWord)) {
                try {
                    URLDecoder.decode(event.keyWord, "UTF-8").replace("+", " ");
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        }
    }

    private void checkIntent(Intent intent, boolean isOnNewIntent) {
        // A null intent is ignored; otherwise the task check runs before the intent is parsed.
        if (intent != null) {
            isMainActivityRunning = isMainActivityInStack();
            doCheck(intent, isOnNewIntent);
        }
    }

    /**
     * Finishes with no exit animation.
     */
    private void goFinish() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void doCheck(Intent intent, boolean isOnNewIntent) {
        try {
            String urlString;
            urlString = intent.getStringExtra("url");

            // When launched with data, the url query parameter replaces the extra; if that
            // parameter is absent the result is null and nothing loads.
            if(intent.getData() != null){
                urlString = intent.getData().getQueryParameter("url");
            }

            if (!TextUtils.isEmpty(urlString) && urlString.contains("src=360_search_shenbian")) {
                UrlCount.functionCount(UrlCount.FunctionCount.SHENBIAN_WEBVIEW);
            }

            String so = intent.getStringExtra("so.com");
            String haosou = intent.getStringExtra("haosou.com");
            // Cookies from the extras are set before the load below, so the first request already
            // carries them.
            CookieUtils.setCookie(this, "so.com", so);
            CookieUtils.setCookie(this, "haosou.com", haosou);
            Boolean forceUseMyTitle = intent.getBooleanExtra("forceUseMyTitle", false);
            String title = intent.getStringExtra("title");
            Boolean alwaysUseMyTitle = intent.getBooleanExtra("alwaysUseMyTitle", false);
            if (!TextUtils.isEmpty(urlString)) {
                this.onEventMainThread(new BrowserEvents.loadUrl1(
                        urlString, forceUseMyTitle,
                        title, alwaysUseMyTitle));
            }
        } catch (Exception e) {
            // Any failure while reading the intent closes the activity.
            goFinish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance loads the new URL into the same web view, so its history is kept.
        checkIntent(intent, true);
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Snapshotted cookies are restored each time the activity returns to the foreground.
        resetCookies();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            mWebView.stopLoading();
            if (mWebView.canGoBack()) {
                shieldBackKey = true;
                mWebView.goBack();
                LogUtils.e("aaaaa", mWebView.getTitle());
                return;
            } else {
                urlTitle.clear();
                mWebView.clearAllLayer();
                alwaysUseMyTitle = false;
                mTitle.setText(getResources().getString(R.string.loading_text));
            }
        }
        goFinish();
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!shieldBackKey) {
            if (!forceUseMyTitle) {
                setTitle(title);
                urlTitle.put(view.getUrl(), title);
            } else {
                if (!TextUtils.isEmpty(MyTitle)) {
                    urlTitle.put(view.getUrl(), MyTitle);
                } else {
                    urlTitle.put(view.getUrl(), title);
                }
            }
            forceUseMyTitle = false;
        }
    }

    @Override
    public void onReceivedClientTitle(WebView view, String url) {
        if (view != null && !urlTitle.isEmpty()) {
            Iterator iter = urlTitle.keySet().iterator();
            while (iter.hasNext()) {
                String temp = iter.next().toString();
                if (url.toLowerCase().contains(temp.toLowerCase())) {
                    setTitle(urlTitle.get(temp));
                    break;
                }
            }
        }
    }

    /**
     * This is the only path that can turn the title shield off.
     */
    public void onEventMainThread(BrowserEvents.onChangeForceUseMyTitle event) {
        if (event != null) {
            shieldBackKey = event.state;
        }
    }

    public void onEventMainThread(BrowserEvents.onReceivedWebTitle event) {
        if (event != null && !TextUtils.isEmpty(event.title)) {
            setTitle(event.title);
        }
    }

    /**
     * Reloads the page and clears the login-from-web flag in WebViewManager.
     */
    public void onEventMainThread(BrowserEvents.refreshWeb event) {
        if (event != null) {
            if (mWebView != null) {

                mWebView.Refresh();
                WebViewManager.getInstance().setLoginFromWeb(false);

            }
        }
    }

    public void onEventMainThread(GlobalEvents.SmsContentObserver event) {
        if (event != null && !TextUtils.isEmpty(event.smsContent)) {
            LogUtils.d("smscontent 4 loadurl: " + event.smsContent);
            // escape the SMS text so it stays inside the JS string literal
            String smsContent = escapeJsString(event.smsContent);
            String url = "javascript:window.haosouAppOrderSmsValidateCodeAutoFill('" + smsContent + "');";
            mWebView.loadUrl(url);
        }
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() * 6);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backlayout) {
            shieldBackKey = true;
            onBackPressed();
        } else if (id == R.id.cancellayout) {
            alwaysUseMyTitle = false;
            urlTitle.clear();
            mWebView.getWebview().getSettings().setJavaScriptEnabled(false);
            mWebView.clearAllLayer();
            mTitle.setText(getResources().getString(R.string.loading_text));
            goFinish();
        }
    }

    private class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
            }

            return true;
        }
    }


    /**
     * Snapshots the current cookies of the three domains into the fields that resetCookies writes
     * back on the next resume.
     */
    private void restoreCookie() {

        soComMap = CookieMgr.getCookieMap(QihooApplication.getInstance(), "so.com");
        haosoComMap = CookieMgr.getCookieMap(QihooApplication.getInstance(), "haoso.com");
        haosouComMap = CookieMgr.getCookieMap(QihooApplication.getInstance(), "haosou.com");
        String temp = CookieMgr.getCookies(QihooApplication.getInstance(), "haosou.com");
        LogUtils.d("share", "cookie :" + temp);
    }


    /**
     * 进入分享
     *
     * @param title
     * @param content
     * @param url
     */
    private void goToShare(String title, String content, String url) {
        // The share carries a bundled icon plus a screenshot of the web view at its current width
        // and height.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_url_share);
        Bitmap capture = BitmapUtils.captureScreen8888(mWebView.getWebview(), mWebView.getWebview().getWidth(),
                mWebView.getWebview().getHeight(), null);
        if (!TextUtils.isEmpty(url)) {
            getShareWebMgr().share(title, content, url, "", bitmap, capture);
        }
    }


    /**
     * Asks OrderManager for a script matching the current URL and runs it only when a non-empty
     * one comes back.
     */
    public void InjectThirdOrder() {
        if (mWebView != null) {
            String jsString = OrderManager.getInstance(QihooApplication.getInstance()).getInjectJs(mWebView.getUrl());
            if (!TextUtils.isEmpty(jsString)) {
                mWebView.loadUrl(jsString);
            }
        }
    }

    /**
     * Sets the page's plugin flag from isMapPluginInstall. When the plugin is missing, it also
     * listens for the completion broadcast so the flag can switch to true without a reload.
     */
    public void InjectMapPlugin() {

        boolean mapPluginInstall = isMapPluginInstall();

        if (!mapPluginInstall) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            registerReceiver(broadcastReceiver, filter);
            isRegisted = true;
        }


        mapPluginJs = String.format(mapPluginFormat, mapPluginInstall);

        if (mWebView != null && !TextUtils.isEmpty(mapPluginJs)) {
            mWebView.loadUrl(mapPluginJs);

        }


    }

    /**
     * Checks up to 10 running tasks and returns true if one has AroundActivity as its base
     * activity; returns false when AroundActivity cannot be resolved.
     */
    private Boolean isMainActivityInStack() {
        Intent intent = new Intent(this, AroundActivity.class);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName != null) {
            ActivityManager aManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = aManager.getRunningTasks(10);
            Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfoList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = iterator.next();
                if (taskInfo.baseActivity.equals(cmpName)) {
                    return true;
                }
            }
        }
        return false;
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is re-injected as true only when the packageName extra is one of the three
            // listed map packages; other broadcasts are ignored.
            if (ACTION.equals(intent.getAction())) {
                String packageName = intent.getStringExtra("packageName");
                if ("com.qihoo.msearch.osmap".equals(packageName) || "com.qihoo.msearch.qmap".equals(packageName)
                        || "com.qihoo.around".equals(packageName)) {
                    mapPluginJs = String.format(mapPluginFormat, true);
                    if (mWebView != null && !TextUtils.isEmpty(mapPluginJs)) {
                        mWebView.loadUrl(mapPluginJs);
                    }
                }
            }
        }
    };


    /**
     * Once the shared-preference shortcut is set, it answers true without querying. Otherwise it
     * asks PluginManager, counting an exception as not installed, and also requires API 14 or
     * higher. Only a positive answer is cached.
     */
    private boolean isMapPluginInstall() {

        boolean map_installed_shortcut = QihooApplication.getInstance().getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS).getBoolean("map_installed_shortcut", false);

        if (map_installed_shortcut) {
            return true;
        } else {
            boolean map_plugin_installed = false;

            try {
                map_plugin_installed = PluginManager.getInstance().isInstalled("map");

            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }

            LogUtils.e("MapPlugin", "map_plugin_installed=" + map_plugin_installed);

            int SDK_INT = Build.VERSION.SDK_INT;
            boolean is4_0up = SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

            // The non-short-circuit & on booleans gives the same result as && here.
            if (map_plugin_installed & is4_0up) {
                QihooApplication.getInstance().getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS).edit().putBoolean("map_installed_shortcut", true).apply();
            }

            return map_plugin_installed & is4_0up;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mWebView != null) {
            String url = mWebView.getWebview().getUrl();
            LogUtils.d("BrowerActivity savedInstanceState  outState:  " + url);
            // Only the URL is saved; onCreate reloads it into a fresh web view.
            outState.putString("url", url);
        }
        super.onSaveInstanceState(outState);
    }

}

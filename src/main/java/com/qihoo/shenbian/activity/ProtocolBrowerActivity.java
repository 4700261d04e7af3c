/*
 * Shows a protocol or statement page in a bridge web view, with the page chosen from the launch
 * intent. The intent's "url" extra, or the "url" query parameter of its data URI, is passed to
 * onEventMainThread(loadUrl1), which only acts on URLs containing "file:". For two channel values
 * that handler loads one bundled HTML asset; for a third it loads only URLs under the asset
 * protocol folder. Web view callbacks swap the loading spinner for the page and drive the title
 * bar: page titles are cached per URL in urlTitle and replayed by onReceivedClientTitle. The flags
 * forceUseMyTitle, alwaysUseMyTitle and shieldBackKey decide when page titles may replace the
 * caller's title.
 */
package com.qihoo.shenbian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.util.UrlUtils;
import com.qihoo.shenbian.jsInterface.NaviChromeClient;
import com.qihoo.shenbian.mywebview.BridgeWebViewClient;
import com.qihoo.shenbian.mywebview.MyBridgeWebView;
import com.qihoo.shenbian.mywebview.MyChromeClient;
import com.qihoo.shenbian.mywebview.jsBridge.DefaultHandler;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 浏览页 browser page activity
 */
public class ProtocolBrowerActivity extends BaseActivity implements MyChromeClient.DelegatedOnReceiveTitle, View.OnClickListener, BridgeWebViewClient.webPageListener {
    public static final String KEY_COOKIE_Q = "Q";
    public static final String KEY_COOKIE_T = "T";

    private RelativeLayout mBackLayout;
    private RelativeLayout mCancelLayout;

    private TextView mTitle;
    private MyBridgeWebView mWebView;
    private LinearLayout mLoadingLayout;
    private ImageView loadingImg;
    private Animation loadingAnim;
    /**
     * Maps page URLs to the title shown for them. It is filled by onReceivedTitle, searched by
     * substring in onReceivedClientTitle, and cleared when the user leaves through back or cancel.
     */
    HashMap<String, String> urlTitle = new HashMap<String, String>();
    /**
     * Set by a load event that asks for the caller's title. The next onReceivedTitle that is not
     * shielded resets it to false, so it affects only one title callback.
     */
    private Boolean forceUseMyTitle = false;
    /**
     * While true, onReceivedTitle ignores page titles. Back navigation sets it, and
     * onChangeForceUseMyTitle events set it to the event's state.
     */
    private Boolean shieldBackKey = false;
    private String MyTitle;
    /**
     * While true, setTitle leaves the text unchanged, so the caller's title stays through later
     * page loads. Leaving through back or cancel clears it.
     */
    private Boolean alwaysUseMyTitle = false;
    /**
     * onActivityResult refreshes the web view only for results carrying this request code.
     */
    private static final int REQUEST_CODE_FOR_WEB = 21;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_browser);
        intent = getIntent();
        // init must run before checkIntent, because the load path uses mWebView and
        // mLoadingLayout.
        init();
        // Sticky registration delivers a loadUrl1 posted before this activity existed. The handler
        // then removes that event so it is not delivered again on a later registration.
        QEventBus.getEventBus().registerSticky(this);
        checkIntent(intent, false);
        // After recreation, the URL saved in onSaveInstanceState is loaded again without a custom
        // title, and it passes the same "file:" filter as intent URLs.
        if (savedInstanceState != null) {
            String saveUrlString = savedInstanceState.getString("url");
            LogUtils.d("BrowerActivity savedInstanceState  use:  " + saveUrlString);
            onEventMainThread(new BrowserEvents.loadUrl1(saveUrlString, false, null, false));
        }
        View tint = findViewById(R.id.tint_view);
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint)
                .init();
    }

    public void onDestroy() {
        mWebView.destory();
        QEventBus.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The spinner starts rotating at once and the web view stays invisible until onPageFinished or
     * onReceivedError swaps them. The chrome client reports titles back through onReceivedTitle
     * and onReceivedClientTitle. The web view client reports page start, finish and errors through
     * this activity as its webPageListener.
     */
    private void init() {
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_page);
        loadingImg = (ImageView) mLoadingLayout.findViewById(R.id.card_loading_img_footer);
        loadingAnim = AnimationUtils.loadAnimation(QihooApplication.getInstance(), R.anim.loading_rotate);
        loadingImg.clearAnimation();
        loadingImg.startAnimation(loadingAnim);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setVisibility(View.GONE);
        setTitle("");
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
        commonWebviewClient.setWebPageListener(this);
        mWebView.setWebViewClient(commonWebviewClient);
        mWebView.setScrollBarShow(false);
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置标题
     *
     * @param value
     */
    private void setTitle(String value) {
        // Skipped while alwaysUseMyTitle is set, so later page titles cannot replace the caller's
        // title.
        if (mTitle != null && !alwaysUseMyTitle) {
            mTitle.setText(value);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (view != null && !TextUtils.isEmpty(url)) {
            // A non-empty return from isSearchListUrl is the search keyword, which marks the URL
            // as a search results page.
            String keyWord = UrlUtils.isSearchListUrl(url);
            if (!TextUtils.isEmpty(keyWord)) {
                showSearchTitle(new BrowserEvents.isSearchListUrl(true, keyWord));
            } else {
                showSearchTitle(new BrowserEvents.isSearchListUrl(false, null));
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            String keyWord = UrlUtils.isSearchListUrl(url);
            if (!TextUtils.isEmpty(keyWord)) {
                showSearchTitle(new BrowserEvents.isSearchListUrl(true, keyWord));
            } else {
                showSearchTitle(new BrowserEvents.isSearchListUrl(false, null));
            }
        }

        // Every finished page, search or not, hides the spinner and reveals the web view.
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
        // A load error replaces the spinner with the web view's own error page, not a blank view.
        if (mWebView != null) {
            mLoadingLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.showErrorPage(true);
        }
    }

    private void checkIntent(final Intent intent, final boolean isOnNewIntent) {
        if (intent != null) {
            doCheck(intent, isOnNewIntent);
        }
    }

    private void doCheck(final Intent intent, final boolean isOnNewIntent) {
        try {
            String urlString = intent.getStringExtra("url");
            // A data URI takes precedence over the "url" extra. With an empty URL nothing loads
            // and the spinner keeps turning. Any exception here finishes the activity without
            // animation.
            if (intent.getData() != null) {
                urlString = intent.getData().getQueryParameter("url");
            }
            Boolean forceUseMyTitle = intent.getBooleanExtra("forceUseMyTitle", false);
            String title = intent.getStringExtra("title");
            Boolean alwaysUseMyTitle = intent.getBooleanExtra("alwaysUseMyTitle", false);
            if (!TextUtils.isEmpty(urlString)) {
                onEventMainThread(new BrowserEvents.loadUrl1(urlString, forceUseMyTitle, title, alwaysUseMyTitle));
            }
        } catch (Exception e) {
            goFinish();
        }
    }

    public void onEventMainThread(BrowserEvents.loadUrl1 event) {
        // A null event or empty URL shows the error page. A URL without "file:" loads nothing, but
        // the sticky event is still removed. Example: a URL under the asset protocol folder loads
        // for the third channel, while the same path with a ".." segment is rejected.
        if (event != null && !TextUtils.isEmpty(event.url)) {
            String url = event.url.trim();
            if (!TextUtils.isEmpty(url) && url.contains("file:")) {
                // The title is applied before loading. forceUseMyTitle then makes the next
                // onReceivedTitle cache MyTitle for the loaded URL.
                if (event.forceUseMyTitle) {
                    MyTitle = event.title;
                    setTitle(TextUtils.isEmpty(MyTitle) ? "" : MyTitle);
                    alwaysUseMyTitle = event.alwaysUseMyTitle;
                    forceUseMyTitle = true;
                }
                if (mWebView != null) {
                    LogUtils.d("BrowseActivity -------- loadurl 2 :" + url);
                    // For the first two channel values the requested URL only acts as a gate: the
                    // content always comes from the same asset file, read as a string and loaded
                    // as UTF-8 HTML. Any channel value not listed loads nothing.
                    if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
                        String data = new FileSaver(getApplicationContext()).loadStringFromAssets("protocol/software_statement.html");
                        mWebView.getWebview().loadData(data, "text/html; charset=UTF-8", null);
                    } else if ("360msearch".equals(QdasConfig.getInstance().channel_en)) {
                        String data = new FileSaver(getApplicationContext()).loadStringFromAssets("protocol/software_statement.html");
                        mWebView.getWebview().loadData(data, "text/html; charset=UTF-8", null);
                    } else if ("360map".equals(QdasConfig.getInstance().channel_en)) {
                        if (url.startsWith("file:///android_asset/protocol/") && !url.contains("..")) {//只加载assets/protocol下的页面，禁止..路径
                            mWebView.loadUrl(url);
                        }
                    }
                }
            }
            // Once removed, this sticky event cannot be delivered to the next registerSticky
            // caller.
            QEventBus.getEventBus().removeStickyEvent(BrowserEvents.loadUrl1.class);
        } else {
            if (mWebView != null) {
                mLoadingLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.showErrorPage(true);
            }
        }
    }

    /**
     * For search result pages this decodes the URL-encoded keyword and turns '+' into spaces,
     * falling back to the app name. For example, "a%20b+c" becomes "a b c". A decoding failure is
     * only logged.
     */
    private void showSearchTitle(BrowserEvents.isSearchListUrl event) {
        if (event != null && (event.state)) {
            String search = getResources().getString(R.string.app_name);
            if (!TextUtils.isEmpty(event.keyWord)) {
                try {
                    search = URLDecoder.decode(event.keyWord, "UTF-8");
                    search = search.replace("+", " ");
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        }
    }

    /**
     * Passing 0 for both animations finishes with no exit transition.
     */
    private void goFinish() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        super.onResume();
    }

    /**
     * Back first stops any load in progress. If there is history, it goes back and sets
     * shieldBackKey so the earlier page's title callbacks cannot overwrite the title. Otherwise it
     * clears the title cache, layers and lock, then finishes.
     */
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
                mTitle.setText("");
            }
        }
        goFinish();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // When not shielded and forceUseMyTitle is false, the page title is shown and cached. When
        // forceUseMyTitle is true, the shown text is left alone and the URL is cached against
        // MyTitle, or against the page title if MyTitle is empty. Example: with MyTitle "Terms",
        // the current URL maps to "Terms".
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

    public void onEventMainThread(BrowserEvents.onChangeForceUseMyTitle event) {
        if (event != null) {
            // Lets bus events turn title shielding on or off.
            shieldBackKey = event.state;
        }
    }

    public void onEventMainThread(BrowserEvents.onReceivedWebTitle event) {
        // Event titles still obey alwaysUseMyTitle through setTitle.
        if (event != null && !TextUtils.isEmpty(event.title)) {
            setTitle(event.title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button shields titles and then acts like hardware back. Cancel disables
        // JavaScript, clears cached titles and layers, and finishes at once whatever the history.
        if (id == R.id.backlayout) {
            shieldBackKey = true;
            onBackPressed();
        } else if (id == R.id.cancellayout) {
            alwaysUseMyTitle = false;
            urlTitle.clear();
            mWebView.getWebview().getSettings().setJavaScriptEnabled(false);
            mWebView.clearAllLayer();
            mTitle.setText("");
            goFinish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mWebView != null) {
            String url = mWebView.getWebview().getUrl();
            LogUtils.d("BrowerActivity savedInstanceState  outState:  " + url);
            // Saves the current URL under "url", the key onCreate reads to reload after
            // recreation.
            outState.putString("url", url);
        }
        super.onSaveInstanceState(outState);
    }
}

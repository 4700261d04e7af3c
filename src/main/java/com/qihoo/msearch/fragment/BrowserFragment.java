/*
 * Hosts an embedded bridge web view inside a map screen and keeps its header title, loading
 * spinner, error page and back navigation in step with the page. Arguments packed by newInstance
 * are read in doCheck and turned into a loadUrl1 event, the same path that saved state and bus
 * events take, which sets the title, checks the network and then either loads the page or shows
 * the error page. Titles combine the forceUseMyTitle, alwaysUseMyTitle and shieldBackKey flags
 * with the urlTitle map, fed by the nested chrome client. Page callbacks register a broadcast
 * receiver for plugin and internal-jump actions, and file-chooser results return through
 * onActivityResult. onBackKey walks the web history first and only hands control to mapManager
 * when none is left.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.utils.BitmapUtils;
import com.qihoo.msearch.base.utils.MapUtil;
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
import com.qihoo.shenbian.activity.AroundActivity;
import com.qihoo.shenbian.jsInterface.InjdectJs;
import com.qihoo.shenbian.jsInterface.NaviChromeClient;
import com.qihoo.shenbian.manager.OrderManager;
import com.qihoo.shenbian.manager.ShareWebManager;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.BridgeWebViewClient;
import com.qihoo.shenbian.mywebview.MyBridgeWebView;
import com.qihoo.shenbian.mywebview.MyChromeClient;
import com.qihoo.shenbian.mywebview.jsBridge.DefaultHandler;
import com.qihoo.shenbian.mywebview.manager.WebViewManager;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 顯示内嵌的网页
 */
public class BrowserFragment extends BaseFragment implements
        MyChromeClient.DelegatedOnReceiveTitle,
        View.OnClickListener, BridgeWebViewClient.webPageListener {
    public static final String Tag = "BrowserFragment";   // TAG

    /**
     * TITLE and KEY_URI are Bundle keys shared by newInstance and doCheck; KEY_URI is also the key
     * read back from savedInstanceState in onCreateView.
     */
    public static final String TITLE = "title";   // TITLE KEY
    public static final String KEY_URI = "url";  // URI KEY
    public static final String KEY_COOKIE_Q = "Q";  // Q KEY
    public static final String KEY_COOKIE_T = "T";  // T KEY

    /**
     * Created in init from the layout, so any method that touches it directly assumes onCreateView
     * has already run.
     */
    private MyBridgeWebView mWebView;
    /**
     * Single-Uri upload callback for the pre-Lollipop chooser path; openFileChooser sets it and
     * onActivityResult answers it once and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;

    private ImageView loadingImg;
    private Animation loadingAnim;
    private RelativeLayout mCancelLayout; // 顶部的取消按钮
    private RelativeLayout mBackLayout; // 顶部的返回按钮
    private LinearLayout mLoadingLayout; // 加载中
    private TextView mTitle;  // 顶部的标题
    private ShareWebManager mShareWebMgr;  // 分享的管理器
    public static String hasGo2Fragment;
    /**
     * Maps a page URL to the title recorded for it in onReceivedTitle; onReceivedClientTitle reads
     * it back by substring match, and it is cleared on cancel and when the history runs out.
     */
    HashMap<String, String> urlTitle = new HashMap<String, String>();
    /**
     * Broadcast action whose "url" extra is parsed by onMapInternalJump.
     */
    private static final String ACTION_INTERAL_JUMP = "com.qihoo.haosou.action_internal_jump";
    private View rootView; // 根页面

    /**
     * Caller-supplied title from the last loadUrl1 event that forced its title; onReceivedTitle
     * records it in place of the page's own title.
     */
    private String MyTitle;
    //是否是类似反馈页面url,tab点击后直接返回地图，不需要返回内嵌的web页面
    private boolean isFeedBack;
    /**
     * 页面一进来使用我传的给你的标题（非web）
     */
    private Boolean forceUseMyTitle = false;
    /**
     * 去搜索啦，先不要理会web的标题，先显示正在加载，等我加载完啦再根据loadurl1中的标题显示
     */
    private Boolean shieldBackKey = false;

    public static final String FORCE_USE_MY_TITILE = "forceUseMyTitle";
    public static final String ALWAYS_USE_MY_TITLE = "alwaysUseMyTitle";
    // 始终使用传入的title
    private Boolean alwaysUseMyTitle = false;

    String toLoadJs = "WebViewJavascriptBridge.js";
    /**
     * Cookie snapshots that resetCookies writes back on resume; each stays null until something
     * stores a map in it.
     */
    private CookieMgr.CookieMap soComMap = null;
    private CookieMgr.CookieMap haosouComMap = null;
    private CookieMgr.CookieMap haosoComMap = null;

    private Boolean isMainActivityRunning = true;
    private static boolean loginFromWeb = false;


    private String mapPluginJs;
    /**
     * String.format with true yields a javascript: URL that sets map_plugin_110_installed to true
     * when loadUrl runs it in the current page.
     */
    private String mapPluginFormat = "javascript:var map_plugin_110_installed=%b";
    private static final String ACTION = "com.qihoo.haosou.action_plugin_complete";

    /**
     * Set by InjectMapPlugin, so onDestroyView only tries to unregister after a registration has
     * happened.
     */
    private boolean isRegisted = false;
    /**
     * One receiver serves both actions. A plugin-complete broadcast naming one of the three listed
     * packages injects the installed flag into the current page; an internal-jump broadcast passes
     * its url extra on. Any exception thrown while handling either is caught and printed, so it
     * never reaches the caller.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (ACTION.equals(intent.getAction())) {
                    String packageName = intent.getStringExtra("packageName");
                    if ("com.qihoo.msearch.osmap".equals(packageName)
                            || "com.qihoo.msearch.qmap".equals(packageName)
                            || packageName.equals("com.qihoo.around")) {
                        mapPluginJs = String.format(mapPluginFormat, true);
                        if (mWebView != null && !TextUtils.isEmpty(mapPluginJs)) {
                            mWebView.loadUrl(mapPluginJs);
                        }
                    }
                } else if (ACTION_INTERAL_JUMP.equals(intent.getAction())) {
                    String url = intent.getStringExtra("url");
                    onMapInternalJump(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Packs the five values into the fragment arguments; doCheck reads them back when the view is
     * created, so they apply to the first load only.
     */
    public static BrowserFragment newInstance(String fromTag, String url, Boolean force, String myTitle, Boolean value) {
        BrowserFragment f = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_URI, url);
        args.putBoolean(FORCE_USE_MY_TITILE, force);
        args.putString(TITLE, myTitle);
        args.putBoolean(ALWAYS_USE_MY_TITLE, value);
        f.setArguments(args);
        return f;
    }

    /**
     * init must run before checkIntent, because doCheck loads into mWebView and sets mTitle. If
     * saved state holds a URL, that load is issued after the argument URL without a forced title,
     * so the restored page replaces the original one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browser, null);
        init();
        QEventBus.getEventBus().registerSticky(this);
        checkIntent();
        if (savedInstanceState != null) {
            String saveUrlString = savedInstanceState.getString(KEY_URI);
            LogUtils.d("BrowerActivity savedInstanceState  use:  " + saveUrlString);
            onEventMainThread(new BrowserEvents.loadUrl1(saveUrlString, false, null, false));

        }
        View tint = rootView.findViewById(R.id.tint_view);
        // On API 23 and up the status bar is transparent with dark icons; below that a solid
        // colour is used. In both cases the title bar is pushed below tint_view.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap).
                statusBarDarkFont(true).titleBarMarginTop(tint).
                init();

        // Resize mode lets the page shrink above the soft keyboard while this fragment is shown;
        // onDestroyView puts pan mode back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    /**
     * Writes each saved cookie map back to its domain and then nulls it, so a snapshot is applied
     * at most once; maps that were never saved are skipped.
     */
    private void resetCookies() {
        if (soComMap != null) {
            CookieMgr.setCookies(QihooApplication.getInstance(), "portal-a.example", soComMap);
            soComMap = null;
        }
        if (haosoComMap != null) {
            CookieMgr.setCookies(QihooApplication.getInstance(), "portal-b.example", haosoComMap);
            haosoComMap = null;
        }
        if (haosouComMap != null) {
            CookieMgr.setCookies(QihooApplication.getInstance(), "portal-c.example", haosouComMap);
            haosouComMap = null;
        }
    }

    /**
     * Undoes onCreateView: the receiver comes off only if it was registered, and an
     * IllegalArgumentException from unregistering is ignored. Then the share manager is finished,
     * the web view destroyed and the bus left, and pan mode is restored.
     */
    @Override
    public void onDestroyView() {
        if (isRegisted) {
            try {
                AppGlobal.getBaseApplication().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        // getShareWebMgr creates a manager when none exists, so finish also runs when sharing was
        // never used.
        getShareWebMgr().finish();
        mWebView.destory();
        QEventBus.getEventBus().unregister(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }


    /**
     * The web view starts INVISIBLE behind the spinning loading page and becomes visible only in
     * onPageFinished, onReceivedError or the error branches of loadUrl1. The chrome client sends
     * received titles to this fragment, and the web client reports page start, finish and error
     * through webPageListener.
     */
    private void init() {
        // 初始化 轮询等待页面 View
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_page);
        loadingImg = (ImageView) mLoadingLayout.findViewById(R.id.card_loading_img_footer);
        loadingAnim = AnimationUtils.loadAnimation(QihooApplication.getInstance(), R.anim.loading_rotate);
        loadingImg.clearAnimation();
        loadingImg.startAnimation(loadingAnim);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        // alwaysUseMyTitle is still false at this point, so the loading text is always shown
        // first.
        setTitle(getResources().getString(R.string.loading_text));  // 顶部栏
        mBackLayout = (RelativeLayout) rootView.findViewById(R.id.backlayout);
        mCancelLayout = (RelativeLayout) rootView.findViewById(R.id.cancellayout);
        mBackLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        mCancelLayout.setVisibility(View.VISIBLE);
        mWebView = (MyBridgeWebView) rootView.findViewById(R.id.my_webView);
        FileChooserChromeClient myChromeClient = new FileChooserChromeClient(getActivity());
        myChromeClient.setDelegatedOnReceiveTitle(this);
        mWebView.setWebChromeClient(myChromeClient);
        AutoBackWebClient commonWebviewClient = new AutoBackWebClient(mWebView.getWebview(), getActivity());
        commonWebviewClient.setDefaultHandler(new DefaultHandler());
        commonWebviewClient.setWebPageListener(this);
        mWebView.setWebViewClient(commonWebviewClient);

        mWebView.setScrollBarShow(false);
        mWebView.setVisibility(View.INVISIBLE);
        // Script nodes are injected into the inner WebView before any page is loaded.
        InjdectJs.InjectAllJsNode(getActivity(), mWebView.getWebview());
        CookieMgr.setWidCookie(getActivity());
    }

    public ShareWebManager getShareWebMgr() {
        if (mShareWebMgr == null) {
            mShareWebMgr = new ShareWebManager(QihooApplication.getInstance());
        }
        return mShareWebMgr;
    }

    /**
     * Null-checked because title callbacks can arrive before init. While alwaysUseMyTitle is set,
     * every later title from the page or from events is dropped, so the caller's title stays until
     * cancel or the end of history clears the flag.
     */
    private void setTitle(String value) {
        if (mTitle != null) {
            if (!alwaysUseMyTitle) {
                mTitle.setText(value);
            }
        }
    }


    /**
     * Only feedback pages are intercepted: when isFeedBack was set in doCheck and the target
     * starts with the site prefix, the navigation is consumed (true) and handled as a back press
     * instead of a load. Every other URL goes through the bridge client's own handling.
     */
    public class AutoBackWebClient extends BridgeWebViewClient {

        public AutoBackWebClient(BridgeWebView webview, Activity activity) {
            super(webview, activity);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            if (isFeedBack && url.startsWith("https://m.atlas.example/")) {
                // Titles that arrive during the back navigation must not replace the header.
                shieldBackKey = true;
                onBackKey();
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }
    }


    /**
     * InjectMapPlugin runs on every page start; it is the only place that sets isRegisted.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (view != null) {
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
    }

    /**
     * Spinner and web view are switched even when view or url is empty, so the page never stays
     * hidden after it finishes.
     */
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
        mLoadingLayout.setVisibility(View.GONE); // 轮询等待的 网页
        mWebView.setVisibility(View.VISIBLE);
    }


    /**
     * The spinner is hidden here so the user sees the error page rather than an endless loading
     * state.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mWebView != null) {
            mLoadingLayout.setVisibility(View.GONE); // 轮询等待的 网页
            mWebView.setVisibility(View.VISIBLE);
            mWebView.showErrorPage(true);
        }
    }

    /**
     * Covers both chooser paths. The older openFileChooser overloads keep the single-Uri callback
     * in mUploadMessage and open a generic content picker with FILECHOOSER_RESULTCODE. On Lollipop
     * and up, onShowFileChooser keeps the array callback in uploadMessage and uses the params' own
     * intent with REQUEST_SELECT_FILE.
     */
    public class FileChooserChromeClient extends NaviChromeClient {

        public FileChooserChromeClient(Activity activity) {
            super(activity);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * The overloads with more parameters all funnel into the one-argument version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A request still waiting from an earlier chooser is answered with null first, so it
            // is closed before the new callback replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            boolean ret = true;

            Intent intent = fileChooserParams.createIntent();
            try {
                // If no app can handle the intent, the callback is dropped and false is returned,
                // telling the WebView that no chooser was shown.
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                ret = false;
            }

            return ret;
        }

    }


    /**
     * Central load path for doCheck, saved state and bus events. A trimmed http or https URL loads
     * only when the network is up; offline, the URL is set on the wrapper and the error page is
     * shown. A URL containing "file:" loads with no network check, and any other URL is ignored.
     * The sticky event is removed in every non-empty case.
     */
    public void onEventMainThread(BrowserEvents.loadUrl1 event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            String url = event.url.trim();
            if (URLUtil.isNetworkUrl(url)) {
                // Example: a title of "" shows the loading text, and a title "Map" shows "Map".
                // forceUseMyTitle then stays true until the next onReceivedTitle uses it up.
                if (event.forceUseMyTitle) {
                    MyTitle = event.title;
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
                if (!NetworkUtils.isNetworkAvailable(QihooApplication.getInstance())) {
                    LogUtils.d("ErrorNet", "2");
                    mLoadingLayout.setVisibility(View.GONE); // 轮询等待的 网页
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.setUrl(url);
                    mWebView.showErrorPage(true);
                } else {
                    LogUtils.d("ErrorNet", "3");
                    mWebView.showErrorPage(false);
                    // WebViewManager is told the URL before the load starts.
                    WebViewManager.getInstance().setUrl(url);
                    if (mWebView != null) {
                        LogUtils.d("BrowseActivity -------- loadurl :" + url);
                        mWebView.loadUrl(url);
                    }
                }
            } else if (!TextUtils.isEmpty(url) && url.contains("file:")) {
                if (event.forceUseMyTitle) {
                    MyTitle = event.title;
                    setTitle(TextUtils.isEmpty(MyTitle) ? getResources().getString(R.string.loading_text) : MyTitle);
                    alwaysUseMyTitle = event.alwaysUseMyTitle;
                    forceUseMyTitle = true;
                }
                if (mWebView != null) {
                    LogUtils.d("BrowseActivity -------- loadurl 2 :" + url);
                    mWebView.loadUrl(url);
                }
            }
            // Removing the sticky event stops a later registration from replaying this load.
            QEventBus.getEventBus().removeStickyEvent(BrowserEvents.loadUrl1.class);
        } else {
            // A null event or an empty URL shows the error page instead of leaving the spinner up.
            if (mWebView != null) {
                mLoadingLayout.setVisibility(View.GONE); // 轮询等待的 网页
                mWebView.setVisibility(View.VISIBLE);
                mWebView.showErrorPage(true);
            }
        }
    }

    private void showSearchTitle(BrowserEvents.isSearchListUrl event) {
        if (event != null) {
            if (event.state) {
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
    }


    /**
     * Records whether AroundActivity is at the base of a recent task, then runs the
     * argument-driven load.
     */
    private void checkIntent() {
        isMainActivityRunning = isMainActivityInStack();
        doCheck();
    }

    /**
     * The two feedback URLs turn on isFeedBack for AutoBackWebClient, and a URL carrying
     * src=360_search_shenbian is counted. The argument flags are then passed to loadUrl1. With no
     * URL argument, urlString.equals throws, the exception is swallowed and nothing is loaded.
     */
    private void doCheck() {
        try {
            String urlString = getArguments().getString(KEY_URI);
            if (urlString.equals("https://m.atlas.example/placeAndOpinion.html")
                    || urlString.equals("http://m.atlas.example/placeAndOpinion.html#opinion")) {
                isFeedBack = true;
            }
            if (!TextUtils.isEmpty(urlString)) {
                if (urlString.contains("src=360_search_shenbian")) {
                    UrlCount.functionCount(UrlCount.FunctionCount.SHENBIAN_WEBVIEW);
                }
            }
            // These locals only feed the event; the fields with the same names change inside
            // onEventMainThread.
            Boolean forceUseMyTitle = getArguments().getBoolean(FORCE_USE_MY_TITILE);
            String title = getArguments().getString(TITLE);
            Boolean alwaysUseMyTitle = getArguments().getBoolean(ALWAYS_USE_MY_TITLE);

            if (!TextUtils.isEmpty(urlString)) {
                onEventMainThread(new BrowserEvents.loadUrl1(urlString, forceUseMyTitle, title, alwaysUseMyTitle));
            }
        } catch (Exception e) {
        }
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
        // Saved cookie snapshots are written back each time the fragment resumes.
        resetCookies();
        super.onResume();
    }

    /**
     * Ignored while shieldBackKey is set. Normally the page title is shown and recorded under the
     * page URL. After a forced load, MyTitle (or the page title if MyTitle is empty) is recorded
     * but not shown, so the forced title stays visible. Either way forceUseMyTitle resets, so only
     * the first title after a forced load is overridden. Example: forced "Feedback" with page
     * title "Home" records "Feedback" and keeps the header as "Feedback".
     */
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

    /**
     * Restores a recorded title: the first key whose lower-case form appears inside the lower-case
     * url wins. HashMap iteration order is unspecified, so when keys overlap the pick is not
     * fixed. Any exception, such as a null url, is swallowed.
     */
    @Override
    public void onReceivedClientTitle(WebView view, String url) {
        if (view != null && !urlTitle.isEmpty()) {
            Iterator iter = urlTitle.keySet().iterator();
            try {
                while (iter.hasNext()) {
                    String temp = iter.next().toString();
                    if (url.toLowerCase().contains(temp.toLowerCase())) {
                        setTitle(urlTitle.get(temp));
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * The only shown place where shieldBackKey can be set from outside this class, including back
     * to false.
     */
    public void onEventMainThread(BrowserEvents.onChangeForceUseMyTitle event) {
        if (event != null) {
            shieldBackKey = event.state;
        }
    }

    /**
     * Page-reported titles go through setTitle, so alwaysUseMyTitle still blocks them.
     */
    public void onEventMainThread(BrowserEvents.onReceivedWebTitle event) {
        if (event != null && !TextUtils.isEmpty(event.title)) {
            setTitle(event.title);
        }
    }

    /**
     * 登录之后要刷新页面
     */
    public void onEventMainThread(BrowserEvents.refreshWeb event) {
        // Reloads the current page and resets the login-from-web flag in WebViewManager.
        if (event != null && mWebView != null) {
            mWebView.Refresh();
            WebViewManager.getInstance().setLoginFromWeb(false);
        }
    }


    /**
     * The message text is placed inside a single-quoted JavaScript string literal. Backslashes are
     * escaped first so the backslashes added later are not doubled. Example: it's + newline + 12
     * becomes it\'s\n12 inside the quotes.
     */
    public void onEventMainThread(GlobalEvents.SmsContentObserver event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.smsContent)) {
                LogUtils.d("smscontent 4 loadurl: " + event.smsContent);
                // 转义后再放入js字符串
                String content = event.smsContent.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                String url = "javascript:window.haosouAppOrderSmsValidateCodeAutoFill('" + content + "');";
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Back shields incoming titles and then walks the history. Cancel drops the forced-title state
     * and the recorded titles, turns off JavaScript, clears the wrapper's layers and resets the
     * header before running the same back logic.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backlayout) {
            shieldBackKey = true;
            onBackKey();
        } else if (id == R.id.cancellayout) {
            alwaysUseMyTitle = false;
            urlTitle.clear();
            mWebView.getWebview().getSettings().setJavaScriptEnabled(false);
            mWebView.clearAllLayer();
            mTitle.setText(getActivity().getResources().getString(R.string.loading_text));
            onBackKey();
        }
    }


    @SuppressWarnings("unused")
    private void restoreCookie() {
        soComMap = CookieMgr.getCookieMap(QihooApplication.getInstance(), "portal-a.example");
        haosoComMap = CookieMgr.getCookieMap(QihooApplication.getInstance(), "portal-b.example");
        haosouComMap = CookieMgr.getCookieMap(QihooApplication.getInstance(), "portal-c.example");
        String temp = CookieMgr.getCookies(QihooApplication.getInstance(), "portal-c.example");
        LogUtils.d("share", "cookie :" + temp);
    }


    /**
     * 去分享的页面
     */
    private void goToShare(String title, String content, String url) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_url_share);
        Bitmap capture = BitmapUtils.captureScreen8888(mWebView.getWebview(), mWebView.getWebview().getWidth(), mWebView.getWebview().getHeight(), null);
        if (!TextUtils.isEmpty(url)) {
            getShareWebMgr().share(title, content, url, "", bitmap, capture);
        }
    }

    /**
     * 根据url注入第三方js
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
     * 注册地图插件安装完成和内部跳转的广播
     */
    public void InjectMapPlugin() {
        // The same receiver is registered twice, once per filter: the plugin action with default
        // flags, the jump action separately so it can carry its own export flag.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        AppGlobal.getBaseApplication().registerReceiver(broadcastReceiver,
                filter);
        // The internal jump is only sent by this app, so other apps may not send it.
        IntentFilter jumpFilter = new IntentFilter();
        jumpFilter.addAction(ACTION_INTERAL_JUMP);
        if (Build.VERSION.SDK_INT >= 33) {
            AppGlobal.getBaseApplication().registerReceiver(broadcastReceiver,
                    jumpFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppGlobal.getBaseApplication().registerReceiver(broadcastReceiver,
                    jumpFilter);
        }
        isRegisted = true;
    }

    /**
     * Resolves the AroundActivity component and returns true if it is the base activity of any of
     * up to 10 tasks from getRunningTasks. That call is deprecated, and from Android 5.0 it
     * reports only the caller's own tasks. A component that does not resolve gives false.
     */
    private Boolean isMainActivityInStack() {
        Intent intent = new Intent(getActivity(), AroundActivity.class);
        ComponentName cmpName = intent.resolveActivity(getActivity().getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private boolean isMapPluginInstall() {
        boolean flag = true;
        SharedPreferences sp = QihooApplication.getInstance().
                getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS);
        boolean map_installed_shortcut = sp.getBoolean("map_installed_shortcut", false);
        if (!map_installed_shortcut) {
            boolean map_plugin_installed = false;
            try {
                map_plugin_installed = PluginManager.getInstance().isInstalled("map");
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            LogUtils.e("MapPlugin", "map_plugin_installed=" + map_plugin_installed);
            boolean is4_0up = android.os.Build.VERSION.SDK_INT >= 14;
            if (map_plugin_installed & is4_0up) {
                QihooApplication.getInstance().getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS)
                        .edit().putBoolean("map_installed_shortcut", true).apply();
            }
            flag = map_plugin_installed & is4_0up;
        }
        return flag;
    }

    /**
     * Dispatches on the "action" query parameter: "topoi" plans a route and "navigate" starts
     * quick navigation; other values do nothing. Parse errors, including missing or non-numeric
     * coordinates, are swallowed here.
     */
    protected void onMapInternalJump(String url) {
        try {
            Uri uri = Uri.parse(url);
            String action = uri.getQueryParameter("action");
            if ("topoi".equals(action)) {
                onToPoi(uri);
            } else if ("navigate".equals(action)) {
                onQuickNavigate(uri);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a PoiInfo from ecn, eclon and eclat, with x as longitude and y as latitude, and hands
     * it to go2routine as Gson JSON tagged with Tag. Example: eclon=116.4&eclat=39.9 gives x 116.4
     * and y 39.9.
     */
    private void onToPoi(Uri uri) {
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        String poiName = uri.getQueryParameter("ecn"); //名称
        String eclon = uri.getQueryParameter("eclon");
        String eclat = uri.getQueryParameter("eclat");
        double lon = Double.valueOf(eclon); //经纬度
        double lat = Double.valueOf(eclat);
        poiInfo.name = poiName;
        poiInfo.x = lon;
        poiInfo.y = lat;
        String json = new Gson().toJson(poiInfo);
        if (mapManager != null) {
            mapManager.go2routine(Tag, json);
        }
    }

    /**
     * Same parsing as onToPoi; the departure is the current position from the map mediator, and
     * both points go to MapUtil.quickNavigate.
     */
    private void onQuickNavigate(Uri uri) {
        SearchResult.PoiInfo destination = new SearchResult.PoiInfo();
        String poiName = uri.getQueryParameter("ecn"); //名称
        String eclon = uri.getQueryParameter("eclon");
        String eclat = uri.getQueryParameter("eclat");
        double lon = Double.valueOf(eclon); //经纬度
        double lat = Double.valueOf(eclat);
        destination.name = poiName;
        destination.x = lon;
        destination.y = lat;
        SearchResult.PoiInfo departure = mapManager.getMapMediator().getMyPoi();
        MapUtil.quickNavigate(mapManager, Tag, departure, destination, getActivity());
    }

    /**
     * Loading is stopped first. While history exists, it steps back one page with titles shielded
     * and returns without touching the map. Once history is empty, title state is reset to the
     * loading text and mapManager.back leaves this screen.
     */
    @Override
    public void onBackKey() {
        if (mWebView != null) {
            mWebView.stopLoading();
            if (mWebView.canGoBack()) {

                shieldBackKey = true;

                mWebView.goBack();

                LogUtils.e("aaaaa",mWebView.getTitle());


                return;
            } else {
                urlTitle.clear();
                mWebView.clearAllLayer();
                alwaysUseMyTitle = false;
                mTitle.setText(getActivity().getResources().getString(R.string.loading_text));
            }
        }
        if (mapManager != null) {
            mapManager.back();
        }
    }


    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {

            }
            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////                   关于网页上传                   ///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final int FILECHOOSER_RESULTCODE = 1; // 点击上传文件
    /**
     * Request code for the Lollipop-and-up chooser path; FILECHOOSER_RESULTCODE serves the older
     * one.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public ValueCallback<Uri[]> uploadMessage;
    private static final int REQUEST_CODE_FOR_WEB = 21;

    /**
     * The SDK check picks the callback that was actually set, since each chooser path stores a
     * different one. Other request codes are ignored, and each callback is answered once and then
     * cleared.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult turns the result into a Uri array, or null when the pick was
                // cancelled.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                // Example: RESULT_CANCELED, or a missing intent, delivers null, telling the page
                // that no file was chosen.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }
}

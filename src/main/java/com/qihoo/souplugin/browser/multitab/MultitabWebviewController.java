/*
 * Runs a browser tab that can defer its first load: when the load flag is set, loadUrl only
 * records the URL and headers, and onResume later replays them or restores a saved back/forward
 * bundle, but only once the manager reports this tab as its current instance. A feature attached
 * in the constructor listens for page-finished and title events to re-derive the search type and
 * to queue or drop the tab in the persistent store. An idle flag tracks whether a network URL has
 * been requested since creation or the last clear.
 */
package com.qihoo.souplugin.browser.multitab;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.FileUtil;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.extension.Extension_WebChromeClient;
import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.browser.foundation.WebViewEx;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;
import com.qihoo.souplugin.view.searchview.SearchType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultitabWebviewController extends WebViewController implements MultitabDelegate {
    /**
     * Stays true until loadUrl receives a network URL; destroy and clearContent set it back to
     * true.
     */
    private boolean isIdle = true;
    /**
     * While true the tab is lazy: loadUrl stores mUrl and mAdditionalHttpHeaders instead of
     * loading, reload does nothing, getTitle returns mTitle, and onResume performs the deferred
     * load.
     */
    private boolean mLoadUrlOnResume = false;
    private String mUrl;
    private Map<String, String> mAdditionalHttpHeaders;
    private Bundle mBackForwardList;
    private boolean mPageLoading = false;
    private SearchType mSearchType; //记录当前搜索类型。
    private String uuid;
    private String backTo;
    private long lastVisitTime;
    private String initUrl;
    private String viewStub;
    private String mTitle;
    /**
     * Fixed id returned by getHomeUuid, separate from the random uuid that each instance gets.
     */
    private final static String UUID_OF_HOME = "51C850C0-0AC0-4155-8235-805D645F6873";

    public MultitabWebviewController(Context context) {
        super(context);
        isIdle = true;
        // The three-argument constructor replaces this random id whenever it is given a non-null
        // uuid.
        uuid = UUID.randomUUID().toString();
        lastVisitTime = System.currentTimeMillis();
        addFeature(new FeatureBase() {

            Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    changeSearchTypeByUrl(url);
                    if (URLUtil.isFileUrl(url)) {
                        // File URLs are removed from the store's queues; any other URL is queued
                        // for saving only when it equals the web view's current URL.
                        MultitabPersistentStore.getInstance().removeTabFromQueues(MultitabWebviewController.this);
                    }
                    else if (url.equals(webView.getUrl())) {
                        MultitabPersistentStore.getInstance().addTabToSaveQueue(MultitabWebviewController.this);
                    }
                }
            };

            Extension_WebChromeClient extension_webChromeClient = new Extension_WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Title events also re-derive the search type, using the URL that WebViewEx
                    // returns for getUrl(false).
                    if (view != null && view instanceof WebViewEx) {
                        WebViewEx webViewEx = (WebViewEx)view;
                        changeSearchTypeByUrl(webViewEx.getUrl(false));
                    }
                }
            };

            @Override
            public void init() {
                super.init();
                setExtensionWebChromeClient(extension_webChromeClient);
                setExtensionWebViewClient(extension_webViewClient);

            }
        });
    }

    /**
     * Passing load as true makes the tab lazy, so nothing loads until onResume runs while this tab
     * is current.
     */
    public MultitabWebviewController(Context context, boolean load, String uuid) {
        this(context);
        if (uuid != null) {
            this.uuid = uuid;
        }
        mLoadUrlOnResume = load;
    }


    @Override
    public String getTitle() {
        // A lazy tab has no page yet, so it reports the title supplied through setTitle.
        if (mLoadUrlOnResume) {
            return mTitle;
        }
        return super.getTitle();
    }

    @Override
    public String getUrl() {
        // Before any page loads, super returns an empty value, so the URL set through setUrl is
        // returned instead.
        String ret = super.getUrl();
        if (TextUtils.isEmpty(ret)) {
            return initUrl;
        }
        return ret;
    }

    public void setUrl(String url) {
        initUrl = url;
    }

    public String getViewStub() {
        return viewStub;
    }

    public void setViewStub(String viewStub) {
        this.viewStub = viewStub;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setBackForwardList(Bundle bundle) {
        mBackForwardList = bundle;
    }

    public boolean isUrlLoaded() {
        return !mLoadUrlOnResume;
    }

    /**
     * Ends the lazy state and throws away the pending URL, headers and bundle without loading
     * anything.
     */
    public void clearLoadUrlOnResumeFlag() {
        mLoadUrlOnResume = false;
        mBackForwardList = null;
        mUrl = null;
        mAdditionalHttpHeaders = null;
    }

    public void setPageLoadingState(boolean loading) {
        mPageLoading = loading;
    }

    public boolean getPageLoadingState() {
        return mPageLoading;
    }

    public SearchType getSearchType() {
        return mSearchType;
    }

    public void setSearchType(SearchType type) {
        mSearchType = type;
    }

    public String getUuid() {
        return uuid;
    }

    public static String getHomeUuid() {
        return UUID_OF_HOME;
    }

    public String getBackTo() {
        return backTo;
    }

    public void setBackTo(String backTo) {
        this.backTo = backTo;
    }

    public long getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public boolean isIdle() {
        return isIdle;
    }

    /**
     * 如果是搜索url，返回其中的“query”值。
     */
    public String getQuery() {
        String url = getUrl();
        String query = SearchType.GetQueryValueEx(url);
        return query;
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Override
    public void reload() {
        if (!mLoadUrlOnResume) {
            super.reload();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Only network URLs clear the idle flag, so loading a file URL leaves the tab idle.
        if (URLUtil.isNetworkUrl(url)) {
            isIdle = false;
        }
        // Additional features are attached even when the load itself is deferred.
        addAdditionalFeatures();
        if (!mLoadUrlOnResume) {
            super.loadUrl(url, additionalHttpHeaders);
        } else {
            mUrl = url;
            mAdditionalHttpHeaders = additionalHttpHeaders;
        }
        // The search type follows the requested URL right away, even if loading is deferred.
        changeSearchTypeByUrl(url);
    }

    @Override
    public void destroy() {
        isIdle = true;
        super.destroy();
    }

    @Override
    public void clearContent() {
        isIdle = true;
        mSearchType = SearchType.Others;
        // A lazy tab never reached the feature setup in onResume, so the features are added here
        // before the flag is cleared.
        if (mLoadUrlOnResume) {
            addAdditionalFeatures();
        }
        mLoadUrlOnResume = false;
        mAdditionalHttpHeaders = null;
        mBackForwardList = null;
        mPageLoading = false;
        super.clearContent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void addAdditionalFeatures() {
        List<FeatureBase> list = MultitabWebviewManager.getInstance().getAdditionalFeatures();
        for (FeatureBase f : list) {
            // A feature is skipped if one of the same class is already attached, so repeated calls
            // add no duplicates.
            if (getFeature(f.getClass()) == null) {
                addFeature(f);
            }
        }
    }

    @Override
    public void onResume() {
        if (mLoadUrlOnResume) {
            // Lazy tabs in the background stay deferred, and super.onResume is never called for a
            // lazy tab.
            if (MultitabWebviewManager.getInstance().getCurrentInstance() == this) {
                // The flag must be cleared before loadUrl, otherwise loadUrl would just store the
                // URL again.
                mLoadUrlOnResume = false;
                addAdditionalFeatures();
                if (mBackForwardList != null) {
                    // A saved back/forward bundle takes priority over the stored URL.
                    getWebView().restoreState(mBackForwardList);
                } else {
                    loadUrl(mUrl, mAdditionalHttpHeaders);
                }
                mBackForwardList = null;
                mUrl = null;
                mAdditionalHttpHeaders = null;

                // Tells listeners to switch the visible UI to this tab without animation.
                QEventBus.getEventBus().post(new SearchBrowserEvents.SwitchWebViewUI(this, SearchBrowserEvents.SwitchAnim.none));
            }
        } else {
            super.onResume();
        }
    }

    private boolean changeSearchTypeByUrl(String url){
        if(mSearchType == null ){
            mSearchType = SearchType.Others;
        }
        // For a known file page it returns true and leaves the search type unchanged.
        if (FileUtil.isKnownFile(UrlUtils.getUrlPage(url))) {
            return true;
        }
        SearchType st = SearchType.PatterUrlWithAllType(url);
        // Only channel types replace the current type, so other URLs keep the previous type, which
        // defaults to Others.
        if (st.isChannel()) {
            mSearchType = st;
        }
        return false;
    }
}

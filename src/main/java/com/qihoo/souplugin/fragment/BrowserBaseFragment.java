package com.qihoo.souplugin.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.interfaces.SearchTitleListener;
import com.qihoo.souplugin.view.searchview.BrowserSearchViewResult;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;
import com.qihoo.souplugin.view.viewflipper.GetTouchEventViewFlipper;
import com.qihoo.souplugin.view.viewflipper.ViewFlipperManager;

/**
 * The browser page of a tab: the title bar (query or site, progress, search tabs) over the flipper
 * that shows the current tab's web view. It follows the tab switches and the page events of the
 * current tab; Back goes back in the tab, then to the page the browser was opened from.
 */
public abstract class BrowserBaseFragment extends BaseFragment {
    private BrowserSearchViewResult mSearchView;
    private GetTouchEventViewFlipper mViewFlipper;
    private ViewFlipperManager mViewFlipperManager;

    /** Whether this page shows search results (a query in the title and the search tabs). */
    public abstract boolean isSearchFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mSearchView = new BrowserSearchViewResult(inflater.getContext());
        mSearchView.setSearchTitleListener(new SearchTitleListener() {
            @Override
            public void doSearch(String query) {
                QEventBus.getEventBus().postSticky(new SearchBrowserEvents.DoSearch(query));
            }

            @Override
            public void stopLoading() {
                MultitabWebviewController current = MultitabWebviewManager.getInstance().getCurrentInstance();
                if (current != null && current.getWebView() != null) {
                    current.getWebView().stopLoading();
                }
            }

            @Override
            public void loadUrl(String url) {
                QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl(url, UrlParams.OpenType.currTab,
                        UrlParams.BackTo.keep));
            }
        });
        mSearchView.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = isSearchFragment() ? mSearchView.getText() : "";
                QEventBus.getEventBus().post(new ApplicationEvents.ShowSearchFloatFragment(query,
                        SearchType.WebPage.ordinal(), UrlParams.OpenType.currTab, "browser_title"));
            }
        });
        root.addView(mSearchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewFlipper = new GetTouchEventViewFlipper(inflater.getContext());
        root.addView(mViewFlipper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewFlipperManager = new ViewFlipperManager(this);
        QEventBus.getEventBus().registerSticky(this);
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        if (mViewFlipperManager != null) {
            mViewFlipperManager.unint();
        }
        mViewFlipper.removeAllViews();
        super.onDestroyView();
    }

    public GetTouchEventViewFlipper getViewFlipper() {
        return mViewFlipper;
    }

    public BrowserSearchViewResult getSearchView() {
        return mSearchView;
    }

    public void setQuery(String query) {
        mSearchView.setText(query);
    }

    public void refreshSearchTypeIndicator(String url) {
        if (!TextUtils.isEmpty(url)) {
            mSearchView.refreshSearchTypeIndicator(url, false);
        }
    }

    public void onEventMainThread(SearchBrowserEvents.SwitchWebViewUI event) {
        if (event.webviewInstance != null && getSimpleNameOfPage().equals(event.webviewInstance.getViewStub())) {
            mViewFlipperManager.switchWebInstance(event.webviewInstance, event.type);
        }
    }

    private String getSimpleNameOfPage() {
        return isSearchFragment() ? BrowserSearchFragment.class.getSimpleName() : BrowserWebFragment.class.getSimpleName();
    }

    private boolean isCurrentPage(android.webkit.WebView view) {
        MultitabWebviewController current = MultitabWebviewManager.getInstance().getCurrentInstance();
        return view != null && current != null && current.getWebView() == view;
    }

    public void onEventMainThread(SearchBrowserEvents.onPageStarted event) {
        if (isCurrentPage(event.view)) {
            mSearchView.startProgress();
            refreshSearchTypeIndicator(event.url);
        }
    }

    public void onEventMainThread(SearchBrowserEvents.onProgressChanged event) {
        if (isCurrentPage(event.view)) {
            mSearchView.onProgress(event.newProgress);
        }
    }

    public void onEventMainThread(SearchBrowserEvents.onPageFinished event) {
        if (isCurrentPage(event.view)) {
            mSearchView.onProgress(100);
            if (!isSearchFragment()) {
                mSearchView.setUrlTitle(event.url, event.view.getTitle());
            }
        }
    }

    public void onEventMainThread(SearchBrowserEvents.Refresh event) {
        MultitabWebviewController current = MultitabWebviewManager.getInstance().getCurrentInstance();
        if (current != null && current.getWebView() != null) {
            current.getWebView().reload();
        }
    }

    public void onEventMainThread(SearchBrowserEvents.ShowUnsafeBtn event) {
        mSearchView.showUnsafeView(event.show);
    }

    @Override
    public boolean onBackPressed() {
        return MultitabWebviewManager.getInstance().goBack() || MultitabWebviewManager.getInstance().BackToStubFragment();
    }
}

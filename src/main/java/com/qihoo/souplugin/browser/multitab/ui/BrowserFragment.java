package com.qihoo.souplugin.browser.multitab.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.haosou.common.constant.PublicConstant;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.mgr.QueryHIstoryMgr;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.fragment.BaseFragment;
import com.qihoo.souplugin.fragment.BrowserSearchFragment;
import com.qihoo.souplugin.fragment.BrowserWebFragment;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.net.URLEncoder;

/**
 * The multitab browser: it opens the URLs and searches asked for (LoadUrl, DoSearch) in the tabs
 * and shows the current tab in its search-result or web page, as the tab's view stub says.
 */
public class BrowserFragment extends BaseFragment {
    private int mContainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mContainerId = View.generateViewId();
        root.setId(mContainerId);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QEventBus.getEventBus().registerSticky(this);
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        super.onDestroyView();
    }

    /** The address of a web search for query. */
    private static String getSearchUrl(String domain, String query, String src) {
        String q;
        try {
            q = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            q = query;
        }
        return domain + String.format(PublicConstant.SERVER_PARAMS, q, src == null ? "" : src);
    }

    public void onEventMainThread(SearchBrowserEvents.LoadUrl event) {
        QEventBus.getEventBus().removeStickyEvent(event);
        if (TextUtils.isEmpty(event.url) || getActivity() == null) {
            return;
        }
        MultitabWebviewManager.getInstance().loadUrl(getActivity(),
                new UrlParams(event.url, SearchType.Others, event.openType, event.backToWhere));
    }

    public void onEventMainThread(SearchBrowserEvents.DoSearch event) {
        QEventBus.getEventBus().removeStickyEvent(event);
        if (TextUtils.isEmpty(event.query) || getActivity() == null) {
            return;
        }
        QueryHIstoryMgr.AddQuery(getActivity(), event.query);
        String url = getSearchUrl(PublicConstant.SERVER_DO_MAIN, event.query, event.src);
        UrlParams params = new UrlParams(url, SearchType.getSearchType(event.searchTypeOrdinal), event.openType,
                event.backToWhere, false, BrowserSearchFragment.class.getSimpleName());
        params.fromSearch = true;
        MultitabWebviewManager.getInstance().loadUrl(getActivity(), params);
    }

    public void onEventMainThread(SearchBrowserEvents.SwitchWebViewUI event) {
        if (event.webviewInstance == null || !isAdded()) {
            return;
        }
        boolean search = BrowserSearchFragment.class.getSimpleName().equals(event.webviewInstance.getViewStub());
        Class<? extends Fragment> pageClass = search ? BrowserSearchFragment.class : BrowserWebFragment.class;
        Fragment page = getChildFragmentManager().findFragmentById(mContainerId);
        if (page == null || page.getClass() != pageClass) {
            try {
                getChildFragmentManager().beginTransaction().replace(mContainerId, pageClass.newInstance()).commitNowAllowingStateLoss();
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Fragment page = getChildFragmentManager().findFragmentById(mContainerId);
        if (page instanceof BaseFragment) {
            return ((BaseFragment) page).onBackPressed();
        }
        return MultitabWebviewManager.getInstance().BackToStubFragment();
    }
}

/*
 * Puts the chosen tab's web UI into the parent fragment's flipper and keeps the search bar's hint,
 * URL state, query and type indicator in step with that tab. init hooks a ViewFlipperTouchListener
 * into the flipper and registers on the activity's bus, where the destroy event empties the
 * flipper and destroys the multitab manager. switchWebInstance treats the flipper's last child as
 * the shown page: it adds the new UI after it, flips forward and removes the old child.
 */
package com.qihoo.souplugin.view.viewflipper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.activity.BaseActivity;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.browser.ui.WebViewBaseUI;
import com.qihoo.souplugin.fragment.BrowserBaseFragment;
import com.qihoo.souplugin.util.StringUtils;
import com.qihoo.souplugin.view.searchview.BrowserSearchViewResult;
import com.qihoo.souplugin.view.searchview.SearchType;

/**
 * Keeps the fragment's flipper showing the current tab's web UI. It registers on its activity's
 * event bus in init, and unint must be called to unregister it.
 */
public class ViewFlipperManager {
    /**
     * Source of the flipper and search view; every method reads them through it.
     */
    private BrowserBaseFragment mParentFragment;
    /**
     * UI of the tab last passed to switchWebInstance; null until then, or when that tab has no UI.
     */
    private WebViewBaseUI viewBaseUI;
    public ViewFlipperManager(BrowserBaseFragment parentFragment) {
        super();
        init(parentFragment);
    }

    public WebViewBaseUI getViewBaseUI() {
        return viewBaseUI;
    }

    public void init(BrowserBaseFragment parentFragment) {
        this.mParentFragment = parentFragment;
        // The flipper forwards each touch to this listener before dispatching it, which drives
        // swipe navigation.
        mParentFragment.getViewFlipper().setDelegatedOntouch(new ViewFlipperTouchListener(mParentFragment.getActivity()));
        // BaseActivity posts its OnDestroy on the bus named after the activity class.
        QEventBus.getEventBus(mParentFragment.getActivity().getClass().getName()).register(this);
    }

    /**
     * When the fragment is already detached from its activity the bus name can't be built, so the
     * manager stays registered.
     */
    public void unint() {
        if (mParentFragment.getActivity() != null) {
            QEventBus.getEventBus(mParentFragment.getActivity().getClass().getName()).unregister(this);
        }
    }

    public void switchWebInstance(final MultitabWebviewController instance, SearchBrowserEvents.SwitchAnim type) {
        GetTouchEventViewFlipper viewFlipper = mParentFragment.getViewFlipper();
        // Used without a null check for the hint below, so the fragment must already have its
        // search view.
        BrowserSearchViewResult searchview= mParentFragment.getSearchView();
        if (viewFlipper != null) {

            int childCount = viewFlipper.getChildCount();

            if (instance.getSearchType() != null && instance.getSearchType() != SearchType.Others) {
                searchview.setHint(StringUtils.getHintBySearchType(instance.getSearchType()));
            } else {
                searchview.setHint("");
            }

            String url = instance.getUrl();
            searchview.setUrlCheckState(url);
            // Stored even when null, in which case the flipper is left unchanged.
            viewBaseUI = instance.getWebViewBaseUI();
            if (viewBaseUI != null) {
                if (childCount == 0) {
                    // A view can have only one parent and addView throws if it still has one, so
                    // the UI is detached from any earlier container first.
                    ViewParent parent = viewBaseUI.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(viewBaseUI);
                    }
                    final String query = instance.getQuery();
                    // 如果是搜索结果页，且有搜索标题
                    if (mParentFragment.isSearchFragment() && !TextUtils.isEmpty(query)) {
                        mParentFragment.setQuery(query);
                    } else if (!mParentFragment.isSearchFragment() && mParentFragment.getSearchView()!=null && !mParentFragment.getSearchView().isKeepTitle()) {
                        // 在切换webview时，如果不是在搜索结果页，且标题未被锁住，清空标题
                        mParentFragment.setQuery("");
                    }
                    // 修改搜索提示文字
                    mParentFragment.refreshSearchTypeIndicator(instance.getUrl());
                    viewFlipper.addView(viewBaseUI);
                } else {
                    // If the last child is already this UI nothing changes, not even the query or
                    // the indicator.
                    View view = viewFlipper.getChildAt(viewFlipper.getChildCount() - 1);
                    if (view != viewBaseUI) {
                        ViewParent parent = viewBaseUI.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(viewBaseUI);
                        }
                        final String query = instance.getQuery();
                        if (mParentFragment.isSearchFragment() && !TextUtils.isEmpty(query)) {
                            mParentFragment.setQuery(query);
                        } else if (!mParentFragment.isSearchFragment() && mParentFragment.getSearchView()!=null && !mParentFragment.getSearchView().isKeepTitle()) {
                            mParentFragment.setQuery("");
                        }
                        mParentFragment.refreshSearchTypeIndicator(instance.getUrl());
                        viewFlipper.addView(viewBaseUI);
                        // 切换时总是不使用动画
                        type = SearchBrowserEvents.SwitchAnim.none;
                        // type was just set to none, so this branch always runs whatever animation
                        // the caller asked for.
                        if (type != SearchBrowserEvents.SwitchAnim.in && type != SearchBrowserEvents.SwitchAnim.out) {
                            if (type == SearchBrowserEvents.SwitchAnim.none) {
                                viewFlipper.setOutAnimation(null);
                                viewFlipper.setInAnimation(null);
                                // Example: the flipper held A and showed it; after adding B it
                                // holds A and B, showNext shows B without animation, and removing
                                // A leaves only B.
                                viewFlipper.showNext();
                                viewFlipper.removeView(view);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when the activity posts its destroy event; clears the flipper's views, then destroys
     * the multitab manager.
     */
    public void onEventMainThread(BaseActivity.OnDestroy event) {
        GetTouchEventViewFlipper viewFlipper = mParentFragment.getViewFlipper();
        viewFlipper.removeAllViews();
        MultitabWebviewManager.getInstance().destroy();
    }
}

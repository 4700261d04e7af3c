/*
 * Hosts a WebView page under a title bar whose loading indicator follows the page start and finish
 * callbacks. The root is inflated once and reused, but the title is read and initView runs on
 * every onCreateView call. Both the top back button and backView hand control to the activity's
 * back handling.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.WebViewPresenter;
import com.qihoo360.accounts.ui.base.v.IWebView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(WebViewPresenter.class)
public class WebViewFragment extends ViewFragment implements IWebView {

    private View mRootView;

    private TitleBar mTitleBar;

    private String mTitle;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_webview, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // Read on every call, so the title follows the bundle passed to the latest onCreateView.
        mTitle = savedInstanceState.getString("title");

        initView(savedInstanceState);

        return mRootView;
    }

    private void initView(Bundle activityArgs) {
        // The top back button and backView both go through the activity's onBackPressed.
        mRootView.findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        // A new TitleBar is built on each call, replacing the one from the previous call.
        mTitleBar = new TitleBar(this, mRootView, activityArgs);
        mTitleBar.updateTitle(mTitle);
        // Loading stays visible from creation until onPageFinished calls endLoading.
        mTitleBar.showLoading();
    }

    @Override
    public void backView() {
        mActivity.onBackPressed();
    }

    @Override
    public WebView getWebView() {
        // Looked up on each call; with the cached root this returns the same WebView every time.
        return (WebView) mRootView.findViewById(R.id.web_view);
    }

    @Override
    public void onPageFinished() {
        mTitleBar.endLoading();
    }

    @Override
    public boolean isNotShowBack() {
        // Always false for this screen.
        return false;
    }

    @Override
    public void onPageStarted() {
        // Each page start shows the indicator again until the next onPageFinished.
        mTitleBar.showLoading();
    }

}

package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The title row of an account page: the back button (closes the page), the title and a
 * progress spinner.
 */
public class TitleBar {

    protected final ViewFragment mViewFragment;
    private final TextView mTitle;
    private final View mProgress;

    public TitleBar(final ViewFragment viewFragment, View rootView, Bundle bundle) {
        mViewFragment = viewFragment;
        mTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_top_title);
        mProgress = rootView.findViewById(R.id.qihoo_accounts_top_progress);
        View back = rootView.findViewById(R.id.qihoo_accounts_top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFragment.getAppViewActivity().onBackPressed();
            }
        });
    }

    public void updateTitle(String title) {
        mTitle.setText(title);
    }

    public void updateTitle(int titleResId) {
        mTitle.setText(titleResId);
    }

    public void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void endLoading() {
        mProgress.setVisibility(View.GONE);
    }
}

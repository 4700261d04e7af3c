package com.qihoo360.accounts.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the account screens (SMS sign-in, web page, ...). The AppViewActivity that shows it
 * sets mActivity, asks for its view with the page's argument Bundle and attaches the presenters
 * named by its @ViewPresenter.
 */
public abstract class ViewFragment {

    protected AppViewActivity mActivity;

    private Bundle mArguments;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void attach(AppViewActivity activity, Bundle arguments) {
        mActivity = activity;
        mArguments = arguments;
    }

    public AppViewActivity getAppViewActivity() {
        return mActivity;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    /** Opens another page of the same screen, keeping this one under it for Back. */
    public void showView(String viewKey, Bundle args) {
        mActivity.showView(viewKey, args);
    }

    /** Called when the page is closed. */
    protected void onDestroy() {
    }
}

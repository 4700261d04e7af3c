package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;

/**
 * Logic of one page; V is the view contract its ViewFragment implements. The AppViewActivity
 * attaches it, then calls onCreate with the page's arguments, onResume/onPause with the activity
 * and onDestroy when the page closes.
 */
public abstract class AbsBasePresenter<V> {

    protected AppViewActivity mActivity;

    protected V mView;

    @SuppressWarnings("unchecked")
    public void attach(AppViewActivity activity, Object view) {
        mActivity = activity;
        mView = (V) view;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The result of a page this page opened with AppViewActivity.showViewWithResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Opens another page; finishCurrent closes this page first, so Back skips it. */
    public void showView(String viewKey, Bundle args, boolean finishCurrent) {
        mActivity.showView(viewKey, args, finishCurrent);
    }

    public void showView(String viewKey, Bundle args) {
        mActivity.showView(viewKey, args, false);
    }
}

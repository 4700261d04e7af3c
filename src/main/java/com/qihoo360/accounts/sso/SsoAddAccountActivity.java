/*
 * Extends the add-account screen with SSO login handling, delegating bundle setup, activity
 * results and teardown to an SsoAccountLogin, and registers a helper so the view factory can
 * inflate MaxHeightListView.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.qihoo360.accounts.sso.widget.MaxHeightListView;
import com.qihoo360.accounts.sso.widget.MaxHeightListViewHelper;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;

public class SsoAddAccountActivity extends AddAccountActivity {

    private SsoAccountLogin mSsoAccountLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so the helper is already non-null if initBundle is invoked
        // from within the base onCreate.
        mSsoAccountLogin = new SsoAccountLogin(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected QihooAccountFactory createFactory(LayoutInflater.Factory factory) {
        QihooAccountFactory qihooAccountFactory = new QihooAccountFactory(factory);
        // The helper is keyed by the fully qualified class name of MaxHeightListView.
        qihooAccountFactory.addHelper(MaxHeightListView.class.getName(), new MaxHeightListViewHelper());
        return qihooAccountFactory;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        // Replaces the base bundle handling entirely; super.initBundle is not called.
        mSsoAccountLogin.init(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSsoAccountLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the base activity tears itself down.
        mSsoAccountLogin.onDestroy();
        super.onDestroy();
    }
}

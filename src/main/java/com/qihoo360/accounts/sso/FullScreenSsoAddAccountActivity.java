/*
 * Adds SSO account login to the full-screen add-account screen by passing bundle setup, activity
 * results and teardown to one SsoAccountLogin.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

public class FullScreenSsoAddAccountActivity extends FullScreenAddAccountActivity {

    private SsoAccountLogin mSsoAccountLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the superclass onCreate, so it exists for any initBundle call made during
        // it.
        mSsoAccountLogin = new SsoAccountLogin(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initBundle(Bundle bundle) {
        mSsoAccountLogin.init(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSsoAccountLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the account polling and closes dialogs before the superclass tears the activity
        // down.
        mSsoAccountLogin.onDestroy();
        super.onDestroy();
    }
}

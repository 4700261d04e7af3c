package com.qihoo360.accounts.ui.base.v;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;

/**
 * Makes the listener that turns one platform's authorisation into a sign-in.
 */
public interface IAuthListenerProcessor {
    AuthListener createAuthListener(Context context, Bundle args, AuthLoginListener authLoginListener);
}

package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page of signing in with an account name (mobile, email or user name) and its password, as
 * its presenter sees it.
 */
public interface IAccountLoginView {
    String getAccount();

    String getPassword();

    boolean isProtocolChecked();

    void setLoginListener(UserActionCallback action);
}

package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that offers the account's security ways before a mobile is bound, as its presenter
 * sees it.
 */
public interface ISecWaysView {
    void showEmail(String email);

    void setVerifyEmailAction(UserActionCallback action);

    void setBindMobileAction(UserActionCallback action);
}

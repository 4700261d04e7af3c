package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that binds a mobile number to the account, as its presenter sees it.
 */
public interface IBindMobileView {
    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    void setSendSmsListener(UserActionCallback action);

    void showSendSmsCountDown120s();

    void setBindListener(UserActionCallback action);
}

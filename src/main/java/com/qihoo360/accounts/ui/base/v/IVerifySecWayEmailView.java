package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that verifies the account by a code sent to its security email, as its presenter sees
 * it.
 */
public interface IVerifySecWayEmailView {
    void setVerifyEmailTips(String tips);

    void setVerifyEmail(String email);

    String getSmsCode();

    void setSendSmsListener(UserActionCallback action);

    void showSendSmsCountDown120s();

    void setNextActoin(UserActionCallback action);
}

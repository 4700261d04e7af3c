package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The screen that confirms a sign-in by QR code (on another device) with the phone's account, as
 * its presenter sees it: one state at a time, each with the action of its button.
 */
public interface IQrcodeOKView {
    void showUserInfo(String showUserName, QihooAccount account);

    void showLoading();

    void showContentView();

    void showOathView(String showNameStr, QihooAccount account);

    void showNotLoginView(UserActionCallback callback);

    void showQrcodeExpire(UserActionCallback callback);

    void showLackUserInfoView(String showNameStr, UserActionCallback callback);

    void showOtherErrorPage(String errorName, UserActionCallback callback);

    void toLoginPage(IAccountListener callback, int requestCode);

    void toBindPhonePage(QihooAccount account, BindMobileActionCallback callback, int requestCode);
}

package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The SMS-code sign-in page as its presenter sees it.
 */
public interface ISmsPhoneLoginView {
    String getCountryCode();

    void setCountryAction(UserActionCallback action);

    void showCountrySelectView(boolean showIt);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    String getSmsCode();

    String getCaptcha();

    void setSendSmsListener(UserActionCallback action);

    void showSendSmsCountDown120s();

    void fillSmsCode(String smsCode);

    void setLoginListener(UserActionCallback action);

    void showCaptcha(Bitmap captchaBmp, UserActionCallback reCaptchAction);

    void updateSelectedCountryInfo(String code, String id);

    boolean isProtocolChecked();

    void setLastLoginPhoneNumber(String countryCode, String countryKey, String lastLoginPhoneNumber);
}

package com.qihoo360.accounts.ui.base.tools;

import android.os.Bundle;

/**
 * Builds the argument Bundle of the account screens from the app's options.
 */
public class AccountLoginParamsBuilder {

    public static final String KEY_EMAIL_REGISTER = "qihoo_account_email_register_mask";
    public static final String KEY_SMS_LOGIN_TITLE = "qihoo_account_phone_login_page_title";
    public static final String KEY_COMPLETE_USER_INFO = "qihoo_account_complete_user_info";
    public static final String KEY_FULL_SCREEN = "qihoo_account_is_full_screen";
    public static final String KEY_PASSIVE_TITLE = "qihoo_account_passive_login_title";
    public static final String KEY_PASSIVE_SUB_TITLE = "qihoo_account_passive_login_sub_title";

    private final Bundle mBundle = new Bundle();

    /** Which sign-up ways show email registration (a mask of the app's choice). */
    public AccountLoginParamsBuilder hasEmailRegister(int mask) {
        mBundle.putInt(KEY_EMAIL_REGISTER, mask);
        return this;
    }

    public AccountLoginParamsBuilder smsCodeLoginTitle(String title) {
        mBundle.putString(KEY_SMS_LOGIN_TITLE, title);
        return this;
    }

    /** How a third-party sign-in completes the user's profile ("1", "2", ...). */
    public AccountLoginParamsBuilder completeUserInfo(String value) {
        mBundle.putString(KEY_COMPLETE_USER_INFO, value);
        return this;
    }

    public AccountLoginParamsBuilder isFullScreen(boolean fullScreen) {
        mBundle.putBoolean(KEY_FULL_SCREEN, fullScreen);
        return this;
    }

    public AccountLoginParamsBuilder passiveLoginTitle(String title) {
        mBundle.putString(KEY_PASSIVE_TITLE, title);
        return this;
    }

    public AccountLoginParamsBuilder passiveLoginSubTitle(String subTitle) {
        mBundle.putString(KEY_PASSIVE_SUB_TITLE, subTitle);
        return this;
    }

    public Bundle build() {
        return new Bundle(mBundle);
    }
}

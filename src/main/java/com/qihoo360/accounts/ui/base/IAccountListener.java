package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.io.Serializable;

/**
 * The app's handler of sign-in and registration results. It travels to the account screens in
 * their argument Bundle ("qihoo_account_callback_listener"), so it is Serializable. A handler that
 * returns true has dealt with the result itself; on false the screen closes with its own result.
 */
public interface IAccountListener extends Serializable {
    boolean handleLoginError(int errType, int errCode, String errMsg);

    boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo);

    boolean handleRegisterError(int errType, int errCode, String errMsg);

    boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo);
}

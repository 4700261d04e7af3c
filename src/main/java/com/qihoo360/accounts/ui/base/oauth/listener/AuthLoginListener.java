package com.qihoo360.accounts.ui.base.oauth.listener;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Result of a sign-in through a platform (third party or carrier), once the account server has
 * turned the platform's grant into an account.
 */
public interface AuthLoginListener {
    void onLoginSuccess(UserTokenInfo userTokenInfo);

    void onLoginError(int errType, int errCode, String errMsg);

    void onCancel();
}

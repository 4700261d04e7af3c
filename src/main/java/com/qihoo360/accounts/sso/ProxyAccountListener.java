/*
 * Wraps another account listener so that each successful login or registration is first attached
 * to the SSO service, and only then does the wrapped listener run. Each callback returns what the
 * wrapped listener returns, or false when there is none, which lets the caller fall back to its
 * own handling.
 */
package com.qihoo360.accounts.sso;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

public class ProxyAccountListener implements IAccountListener {
    private QihooSsoAPI mSsoAPI;
    private IAccountListener mOriginalListener;

    public ProxyAccountListener(QihooSsoAPI api, IAccountListener originalListener) {
        mSsoAPI = api;
        mOriginalListener = originalListener;
    }

    @Override
    public boolean handleLoginError(int errType, int errCode, String errMsg) {
        boolean ok = false;
        if (mOriginalListener != null) {
            ok = mOriginalListener.handleLoginError(errType, errCode, errMsg);
        }
        return ok;
    }

    @Override
    public boolean handleLoginSuccess(AppViewActivity activity, final UserTokenInfo tokenInfo) {
        //同步登录账号给SSO
        if (mSsoAPI != null) {
            // Attaching happens even when no wrapped listener exists.
            mSsoAPI.attachAccount(replaceShowName(tokenInfo));
        }

        boolean ok = false;
        if (mOriginalListener != null) {
            ok = mOriginalListener.handleLoginSuccess(activity, tokenInfo);
        }
        return ok;
    }

    @Override
    public boolean handleRegisterError(int errType, int errCode, String errMsg) {
        boolean ok = false;
        if (mOriginalListener != null) {
            ok = mOriginalListener.handleRegisterError(errType, errCode, errMsg);
        }
        return ok;
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity activity, final UserTokenInfo tokenInfo) {
        //同步登录账号给SSO
        if (mSsoAPI != null) {
            mSsoAPI.attachAccount(replaceShowName(tokenInfo));
        }
        boolean ok = false;
        if (mOriginalListener != null) {
            ok = mOriginalListener.handleRegisterSuccess(activity, tokenInfo);
        }

        return ok;
    }

    /**
     * Builds the account from the token and drops a leading +86 country code from its name. For
     * example, "+86 12345" becomes " 12345" after substring(3) and then "12345" after trim. Names
     * without that exact prefix are returned unchanged.
     */
    private QihooAccount replaceShowName(UserTokenInfo tokenInfo) {
        QihooAccount qihooAccount = tokenInfo.toQihooAccount();
        //重置账号显示名称
        if (qihooAccount.mAccount.startsWith("+86")) {
            qihooAccount.mAccount = qihooAccount.mAccount.trim().substring(3).trim();
        }
        return qihooAccount;
    }
}

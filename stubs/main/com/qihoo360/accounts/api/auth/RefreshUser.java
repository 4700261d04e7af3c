package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

/**
 * Stand-in for the account server's "refresh user" call: the user behind the Q/T cookies comes
 * from AccountServerStandIn (a fresh copy), cookies it does not know are invalid. The answer comes
 * back on the main thread. Not the project's code.
 */
public class RefreshUser {

    private final IRefreshListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RefreshUser(Context context, ClientAuthKey authKey, IRefreshListener listener) {
        mListener = listener;
    }

    /** Names the app that asks through SSO (kept by the real server for its statistics). */
    public void setSsoTag(String tag) {
    }

    /** Names the scene of the call (kept by the real server for its statistics). */
    public void setGetUserInfoScene(String scene) {
    }

    public void refresh(String account, String q, String t) {
        refresh(account, q, t, "s", null);
    }

    public void refresh(String account, String q, String t, String headType, String fields) {
        final UserTokenInfo user = AccountServerStandIn.findByCookies(q, t);
        final UserTokenInfo copy = user == null ? null : copy(user);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (copy == null) {
                    mListener.onInvalidQT(QucRpc.ERR_TYPE_SERVER, AccountServerStandIn.ERR_INVALID_QT, "登录状态已失效");
                } else {
                    mListener.onRefreshSuccess(copy);
                }
            }
        });
    }

    private static UserTokenInfo copy(UserTokenInfo user) {
        UserTokenInfo info = new UserTokenInfo();
        info.qid = user.qid;
        info.u = user.u;
        info.q = user.q;
        info.t = user.t;
        info.mNickname = user.mNickname;
        info.mAvatorUrl = user.mAvatorUrl;
        info.mUsername = user.mUsername;
        info.mLoginEmail = user.mLoginEmail;
        info.mSecPhoneNumber = user.mSecPhoneNumber;
        info.mMobile = user.mMobile;
        info.mPlatformName = user.mPlatformName;
        return info;
    }
}

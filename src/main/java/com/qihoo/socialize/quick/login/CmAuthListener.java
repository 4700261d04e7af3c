package com.qihoo.socialize.quick.login;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One-tap sign-in with the carrier ("cm_login"): the carrier's token for the phone's own number is
 * exchanged at the account server for the account of that number.
 */
public class CmAuthListener extends AuthListener {

    /** errType of a failure on the carrier's side. */
    public static final int ERR_TYPE_CARRIER = 4;

    private final Context mContext;
    private final Bundle mArgs;
    private final AuthLoginListener mLoginListener;

    public CmAuthListener(Context context, Bundle args, AuthLoginListener loginListener) {
        mContext = context;
        mArgs = args;
        mLoginListener = loginListener;
    }

    @Override
    public void onComplete(String platform, Map<String, String> data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("token", data == null ? null : data.get("token"));
        new QucRpc(mContext, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                UserTokenInfo info = new UserTokenInfo();
                info.from(response.mJsonObject.optJSONObject("user"));
                info.mPlatformName = "cm_login";
                mLoginListener.onLoginSuccess(info);
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                mLoginListener.onLoginError(errType, errCode, errMsg);
            }
        }).request("CommonAccount.loginByCmToken", params, null, null, null);
    }

    @Override
    public void onError(String platform, int errCode, String errMsg) {
        mLoginListener.onLoginError(ERR_TYPE_CARRIER, errCode, errMsg);
    }

    @Override
    public void onCancel(String platform) {
        mLoginListener.onCancel();
    }
}

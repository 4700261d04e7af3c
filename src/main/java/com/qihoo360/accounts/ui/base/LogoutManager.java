package com.qihoo360.accounts.ui.base;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

/**
 * Signs an account out at the account server with its Q/T cookies. A failed sign-out still ends
 * in onSuccess when the listener forces it.
 */
public class LogoutManager {

    public interface ILogoutListener {
        void onStart();

        boolean isForceLogout();

        void onSuccess();

        void onError(int errType, int errCode, String errMsg, RpcResponseInfo rpcErrorInfo);
    }

    public void logout(Context context, QihooAccount account, final ILogoutListener listener) {
        listener.onStart();
        HashMap<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", account.mQ);
        cookies.put("T", account.mT);
        new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                listener.onSuccess();
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                if (listener.isForceLogout()) {
                    listener.onSuccess();
                } else {
                    listener.onError(errType, errCode, errMsg, response);
                }
            }
        }).request("UserIntf.logout", null, cookies, null, null);
    }
}

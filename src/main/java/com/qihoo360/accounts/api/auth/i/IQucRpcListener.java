package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Result of a QucRpc call.
 */
public interface IQucRpcListener {
    void onRpcSuccess(RpcResponseInfo response);

    void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response);
}

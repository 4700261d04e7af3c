package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.Map;

/**
 * Stand-in for the account server's RPC client: a call goes to AccountServerStandIn instead of
 * the network, and its answer comes back on the main thread, parsed by the caller's parser.
 * Not the project's code.
 */
public class QucRpc {

    /** errType of an answer whose errno is not 0. */
    public static final int ERR_TYPE_SERVER = 3;

    public interface RpcParserListener {
        RpcResponseInfo parser(String responseInfo);
    }

    private final IQucRpcListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public QucRpc(Context context, ClientAuthKey authKey, IQucRpcListener listener) {
        mListener = listener;
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        Map<String, String> headers, RpcParserListener parser) {
        final String answer = AccountServerStandIn.handle(method, params, cookies);
        final RpcParserListener answerParser = parser;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RpcResponseInfo info;
                if (answerParser != null) {
                    info = answerParser.parser(answer);
                } else {
                    info = new RpcResponseInfo();
                    info.from(answer);
                }
                if (info.errno == 0) {
                    mListener.onRpcSuccess(info);
                } else {
                    mListener.onRpcError(ERR_TYPE_SERVER, info.errno, info.errmsg, info);
                }
            }
        });
    }
}

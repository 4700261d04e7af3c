package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign-in with an account name and password. The server's answer carries the password-safety
 * flags (weak, leaked), so the result goes through LoginResultInterceptor before the screen's
 * listener gets it.
 */
public class AccountLoginPresenter extends AbsLoginPresenter<IAccountLoginView> {

    public static final String PLATFORM_DEFAULT = "default_360";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                login();
            }
        });
    }

    private void login() {
        if (!mView.isProtocolChecked()) {
            toast(R.string.qihoo_accounts_protocol_not_checked);
            return;
        }
        if (TextUtils.isEmpty(mView.getAccount())) {
            toast(R.string.qihoo_accounts_account_empty);
            return;
        }
        if (TextUtils.isEmpty(mView.getPassword())) {
            toast(R.string.qihoo_accounts_password_empty);
            return;
        }
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", mView.getAccount());
        params.put("password", mView.getPassword());
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                JSONObject jo = response.mJsonObject;
                UserTokenInfo info = new UserTokenInfo();
                info.from(jo.optJSONObject("user"));
                info.mPlatformName = PLATFORM_DEFAULT;
                info.isWeakPwd = jo.optBoolean("weak_pwd");
                info.noticeWhenWeak = jo.optBoolean("notice_weak");
                info.isLeakPwd = jo.optBoolean("leak_pwd");
                info.noticeWhenLeak = jo.optBoolean("notice_leak");
                info.isLimitWhenLeak = jo.optBoolean("limit_leak");
                mInterceptor.dealLoginResult(info);
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                onError(errType, errCode, errMsg, null);
            }
        }).request("CommonAccount.login", params, null, null, null);
    }

    @Override
    protected String getPlatform() {
        return PLATFORM_DEFAULT;
    }
}

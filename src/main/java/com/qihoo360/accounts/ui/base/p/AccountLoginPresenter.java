package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign-in with an account name and password. The server's answer carries the password-safety
 * flags (weak, leaked), so the result goes through LoginResultInterceptor before the screen's
 * listener gets it.
 */
public class AccountLoginPresenter extends AbsBasePresenter<IAccountLoginView>
        implements LoginResultInterceptor.IDealResultListener {

    public static final String PLATFORM_DEFAULT = "default_360";

    private Dialog mLoadingDialog;
    private LoginResultInterceptor mInterceptor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterceptor = new LoginResultInterceptor(mActivity, this);
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                login();
            }
        });
    }

    private void toast(int resId) {
        ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, resId));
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
    public void onSuccess(UserTokenInfo userTokenInfo) {
        closeLoading();
        new LastLoginPlatformSaver(mActivity).saveData(PLATFORM_DEFAULT);
        mActivity.handleLoginSuccess(userTokenInfo);
    }

    @Override
    public void onCancel(UserTokenInfo data) {
        closeLoading();
    }

    @Override
    public void onError(int errType, int errCode, String errMsg, JSONObject data) {
        closeLoading();
        if (!mActivity.handleLoginError(errType, errCode, errMsg)) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
        }
    }

    @Override
    public void toWebView(Bundle bundle, int requestCode) {
        mActivity.showViewWithResult("qihoo_account_web_view", bundle, requestCode);
    }

    @Override
    public void showLoading() {
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                LoadingDialogManager.TYPE_LOGIN, null);
    }

    @Override
    public void closeLoading() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mInterceptor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        mInterceptor.closeErrorDialog();
        super.onDestroy();
    }
}

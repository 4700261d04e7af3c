package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IVerifySecWayEmailView;

import java.util.HashMap;

/**
 * Verifies the account by its security email (or sign-in email): the server sends a code there,
 * and the right code (with the server's verification token vt) leads on to binding a mobile.
 */
public class VerifySecWayEmailPresenter extends AbsBasePresenter<IVerifySecWayEmailView> {

    private Bundle mArgs;
    private String mEmail;
    private String mVt;
    private Dialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgs = savedInstanceState;
        SecWaysModel model = (SecWaysModel) savedInstanceState.getSerializable(SecWaysPresenter.KEY_SEC_WAYS);
        mVt = savedInstanceState.getString(SecWaysPresenter.KEY_VT);
        if (model != null) {
            mEmail = TextUtils.isEmpty(model.mSecEmail) ? model.mLoginEmail : model.mSecEmail;
        }
        mView.setVerifyEmail(mEmail);
        mView.setVerifyEmailTips(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sec_way_email_tips));
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendCode();
            }
        });
        mView.setNextActoin(new UserActionCallback() {
            @Override
            public void call() {
                verifyCode();
            }
        });
    }

    private void sendCode() {
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                LoadingDialogManager.TYPE_SEND_SMS, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", mEmail);
        params.put("vt", mVt);
        request("SecWays.sendEmailCode", params, new UserActionCallback() {
            @Override
            public void call() {
                mView.showSendSmsCountDown120s();
            }
        });
    }

    private void verifyCode() {
        if (TextUtils.isEmpty(mView.getSmsCode())) {
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sms_code_empty));
            return;
        }
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                LoadingDialogManager.TYPE_LOADING, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", mEmail);
        params.put("vt", mVt);
        params.put("code", mView.getSmsCode());
        request("SecWays.verifyEmailCode", params, new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_bind_mobile", mArgs, true);
            }
        });
    }

    private void request(String method, HashMap<String, String> params, final UserActionCallback onSuccess) {
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                onSuccess.call();
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
            }
        }).request(method, params, null, null, null);
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }
}

package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;

import java.util.HashMap;

/**
 * Binds a mobile number to the signed-in account (Q/T of the arguments): the server sends a code
 * to the number, and the number with the right code is bound. The refreshed account goes to the
 * app's callback and back with result 2834.
 */
public class BindMobilePresenter extends AbsBasePresenter<IBindMobileView> {

    public static final int RESULT_BOUND = 2834;

    private String mQ;
    private String mT;
    private BindMobileActionCallback mCallback;
    private Dialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQ = savedInstanceState.getString("qihoo_account_q");
        mT = savedInstanceState.getString("qihoo_account_t");
        mCallback = (BindMobileActionCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                if (checkPhone()) {
                    request("CommonAccount.sendBindSmsCode", LoadingDialogManager.TYPE_SEND_SMS, new UserActionCallback() {
                        @Override
                        public void call() {
                            mView.showSendSmsCountDown120s();
                        }
                    });
                }
            }
        });
        mView.setBindListener(new UserActionCallback() {
            @Override
            public void call() {
                if (!checkPhone()) {
                    return;
                }
                if (TextUtils.isEmpty(mView.getSmsCode())) {
                    toast(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sms_code_empty));
                    return;
                }
                request("CommonAccount.bindMobile", LoadingDialogManager.TYPE_LOADING, new UserActionCallback() {
                    @Override
                    public void call() {
                        refreshUser();
                    }
                });
            }
        });
    }

    private boolean checkPhone() {
        if (!SmsPhoneLoginPresenter.isValidPhone(mView.getCountryCode(), mView.getPhoneNumber())) {
            toast(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_phone_number_invalid));
            return false;
        }
        return true;
    }

    private void toast(String text) {
        ToastManager.getInstance().showToast(mActivity, text);
    }

    private HashMap<String, String> cookies() {
        HashMap<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", mQ);
        cookies.put("T", mT);
        return cookies;
    }

    private void request(String method, int dialogType, final UserActionCallback onSuccess) {
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, dialogType, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mView.getPhoneNumber());
        params.put("smscode", mView.getSmsCode());
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                onSuccess.call();
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                toast(ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
            }
        }).request(method, params, cookies(), null, null);
    }

    private void refreshUser() {
        new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo userTokenInfo) {
                if (mCallback != null) {
                    mCallback.bindMobileSuccess(mActivity, userTokenInfo);
                }
                Intent data = new Intent();
                data.putExtra(AppViewActivity.KEY_USER_INFO, userTokenInfo.toQihooAccount());
                mActivity.existForBack(RESULT_BOUND, data);
            }

            @Override
            public void onRefreshError(int errType, int errCode, String errMsg) {
                toast(ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
            }

            @Override
            public void onInvalidQT(String msg) {
            }

            @Override
            public void onInvalidQT(int errType, int errCode, String errMsg) {
                toast(ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
            }
        }).refresh(null, mQ, mT);
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }
}

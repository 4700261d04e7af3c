package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign-in with a code sent by SMS: the page's send button asks the account server to send a code
 * to the mobile number, its sign-in button signs in with the number and the code. The result goes
 * through the password-safety check (LoginResultInterceptor) to the screen's listener.
 */
public class SmsPhoneLoginPresenter extends AbsLoginPresenter<ISmsPhoneLoginView> {

    public static final String PLATFORM_SMS = "SMS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView.showCountrySelectView(true);
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                login();
            }
        });
    }

    /** A mobile number: 11 digits starting with 1 for +86, else 5 to 15 digits. */
    static boolean isValidPhone(String countryCode, String phone) {
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            return false;
        }
        if (TextUtils.isEmpty(countryCode) || "+86".equals(countryCode)) {
            return phone.length() == 11 && phone.charAt(0) == '1';
        }
        return phone.length() >= 5 && phone.length() <= 15;
    }

    private String getMobile() {
        String code = mView.getCountryCode();
        String phone = mView.getPhoneNumber();
        return TextUtils.isEmpty(code) || "+86".equals(code) ? phone : code + phone;
    }

    private boolean checkPhone() {
        if (!isValidPhone(mView.getCountryCode(), mView.getPhoneNumber())) {
            toast(R.string.qihoo_accounts_phone_number_invalid);
            return false;
        }
        return true;
    }

    private void sendSmsCode() {
        if (!checkPhone()) {
            return;
        }
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                LoadingDialogManager.TYPE_SEND_SMS, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", getMobile());
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                closeLoading();
                mView.showSendSmsCountDown120s();
                toast(R.string.qihoo_accounts_sms_code_sent);
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                closeLoading();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
            }
        }).request("CommonAccount.sendSmsCode", params, null, null, null);
    }

    private void login() {
        if (!mView.isProtocolChecked()) {
            toast(R.string.qihoo_accounts_protocol_not_checked);
            return;
        }
        if (!checkPhone()) {
            return;
        }
        if (TextUtils.isEmpty(mView.getSmsCode())) {
            toast(R.string.qihoo_accounts_sms_code_empty);
            return;
        }
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", getMobile());
        params.put("smscode", mView.getSmsCode());
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                JSONObject user = response.mJsonObject.optJSONObject("user");
                UserTokenInfo info = new UserTokenInfo();
                info.from(user);
                info.mPlatformName = PLATFORM_SMS;
                mInterceptor.dealLoginResult(info);
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                onError(errType, errCode, errMsg, null);
            }
        }).request("CommonAccount.loginBySmsCode", params, null, null, null);
    }

    @Override
    protected String getPlatform() {
        return PLATFORM_SMS;
    }
}

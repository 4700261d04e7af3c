package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;

import java.util.HashMap;

/**
 * Confirms a sign-in by QR code: the code scanned on the phone ("qihoo_account_qrcode_token")
 * signs another device in with the phone's account ("qihoo_account_user_info"), once the user
 * confirms. Without an account the user signs in first; an account that lacks a mobile number
 * binds one first; an expired code asks for a new scan.
 */
public class QrcodeOkPresenter {

    public static final String KEY_QRCODE_TOKEN = "qihoo_account_qrcode_token";
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_BIND_MOBILE = 1002;
    /** Server errors of a QR code that is no longer valid, and of an account without a mobile. */
    public static final int ERR_QRCODE_EXPIRED = 5030;
    public static final int ERR_NEED_MOBILE = 5031;
    /** Result code of the bind-mobile screen when a mobile was bound. */
    public static final int RESULT_BIND_MOBILE_OK = 2834;

    private final Activity mActivity;
    private final IQrcodeOKView mView;
    private String mToken;
    private QihooAccount mAccount;
    private boolean mDestroyed;

    public QrcodeOkPresenter(Activity activity, IQrcodeOKView view) {
        mActivity = activity;
        mView = view;
    }

    public void initData(Bundle extras) {
        mToken = extras.getString(KEY_QRCODE_TOKEN);
        mAccount = extras.getParcelable(AppViewActivity.KEY_USER_INFO);
    }

    public void showUserNameStr() {
        if (mAccount != null) {
            mView.showUserInfo(mAccount.getAccount(), mAccount);
        }
    }

    private final UserActionCallback mFinishAction = new UserActionCallback() {
        @Override
        public void call() {
            mActivity.finish();
        }
    };

    /** Tells the server that the code was scanned with this account, and shows what follows. */
    public void notifyQrcodeScaned() {
        if (mAccount == null) {
            mView.showNotLoginView(new UserActionCallback() {
                @Override
                public void call() {
                    mView.toLoginPage(null, REQUEST_LOGIN);
                }
            });
            return;
        }
        mView.showLoading();
        request("QrcodeLogin.scan", new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                mView.showOathView(mAccount.getAccount(), mAccount);
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                showError(errType, errCode, errMsg);
            }
        });
    }

    private void showError(int errType, int errCode, String errMsg) {
        if (errCode == ERR_QRCODE_EXPIRED) {
            mView.showQrcodeExpire(mFinishAction);
        } else if (errCode == ERR_NEED_MOBILE) {
            mView.showLackUserInfoView(ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg),
                    new UserActionCallback() {
                        @Override
                        public void call() {
                            mView.toBindPhonePage(mAccount, null, REQUEST_BIND_MOBILE);
                        }
                    });
        } else {
            mView.showOtherErrorPage(ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg),
                    mFinishAction);
        }
    }

    /** The user confirmed: the other device is signed in and the screen closes with RESULT_OK. */
    public void doQrcodeLogin() {
        mView.showLoading();
        request("QrcodeLogin.confirm", new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                ToastManager.getInstance().showToast(mActivity,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_qrcode_login_ok));
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                showError(errType, errCode, errMsg);
            }
        });
    }

    /** The user declined: the server hears of it and the screen closes. */
    public void cancelLogin() {
        if (mAccount != null && !TextUtils.isEmpty(mToken)) {
            request("QrcodeLogin.cancel", new IQucRpcListener() {
                @Override
                public void onRpcSuccess(RpcResponseInfo response) {
                }

                @Override
                public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                }
            });
        }
        mActivity.finish();
    }

    private void request(String method, final IQucRpcListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", mToken);
        HashMap<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", mAccount.mQ);
        cookies.put("T", mAccount.mT);
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                if (!mDestroyed) {
                    listener.onRpcSuccess(response);
                }
            }

            @Override
            public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                if (!mDestroyed) {
                    listener.onRpcError(errType, errCode, errMsg, response);
                }
            }
        }).request(method, params, cookies, null, null);
    }

    /** After signing in or binding a mobile, the scan goes on with the account now at hand. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean done = (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK)
                || (requestCode == REQUEST_BIND_MOBILE && resultCode == RESULT_BIND_MOBILE_OK);
        QihooAccount account = data == null ? null : (QihooAccount) data.getParcelableExtra(AppViewActivity.KEY_USER_INFO);
        if (done && account != null) {
            mAccount = account;
            showUserNameStr();
            notifyQrcodeScaned();
        }
    }

    public void onDestroy() {
        mDestroyed = true;
    }
}

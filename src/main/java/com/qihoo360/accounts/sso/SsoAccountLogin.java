/*
 * Offers accounts stored by the SSO service as a one-tap login on supported first pages. init
 * decides whether to take part, swaps the caller's listener for a ProxyAccountListener and starts
 * a background poll. When the SSO service returns accounts, the poll posts to the handler to show
 * AccountListDialog. A tap refreshes the chosen account's tokens through RefreshUser, and
 * LoginResultInterceptor then calls back into showLoading, closeLoading, onSuccess, onCancel,
 * onError or toWebView. mLoginPending blocks overlapping logins, and onDestroy stops polling and
 * closes the dialogs.
 */
package com.qihoo360.accounts.sso;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.LoginResultInterceptor;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class SsoAccountLogin implements AccountListDialog.OnAccountClickListener, LoginResultInterceptor.IDealResultListener {
    private QihooSsoAPI mSsoApi;
    private AppViewActivity mActivity;
    private AccountListDialog mAccountListDialog;
    private Dialog mShowDialog;
    /**
     * First-page names for which SSO accounts are offered; any other first page leaves the bundle
     * untouched.
     */
    private final String[] ENABLE_SSO_LOGIN = {
            "qihoo_account_sms_phone_login_view",
            "qihoo_account_login_view",
            "qihoo_account_phone_pwd_login_view",
            "qihoo_account_email_register",
            "qihoo_account_mobile_register"};
    private Thread mThread;
    /**
     * Counts SSO reads over this object's whole life. It is never reset, so a restart after cancel
     * or error only uses the reads that are left.
     */
    private int mGetAccountsTimes = 0;
    private QihooAccount[] mAccount = null;
    /**
     * Bound to the thread that builds this object, which receives the dialog work posted by the
     * poll thread.
     */
    private Handler mHandler = new Handler();
    private String mHeadType = "s";
    private String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private LoginResultInterceptor mLoginResultInterceptor;
    private boolean mLoginPending = false;
    private final String SYNC_SSO_TAG = "2";
    private ProxyAccountListener mProxyListener;
    private boolean mIsStop = false;
    private RefreshUser mRefreshUser;
    public Dialog mLoginingDialog;

    public SsoAccountLogin(AppViewActivity activity) {
        mActivity = activity;
        mSsoApi = QihooSsoAPI.getInstance(activity);
    }

    //仅当首页支持sso时，读取sso账号并代理回调监听
    public void init(Bundle bundle) {
        String firstPage = bundle.getString("qihoo_account_first_page");
        boolean qihooAccountLoginAlone = false;
        for (String enableLoginPage : ENABLE_SSO_LOGIN) {
            if (enableLoginPage.equals(firstPage)) {
                qihooAccountLoginAlone = true;
                break;
            }
        }

        if (qihooAccountLoginAlone) {
            // Head size and field list come from the bundle, falling back to "s" and the default
            // field list when empty.
            mHeadType = bundle.getString("user_head_icon_size");
            if (TextUtils.isEmpty(mHeadType)) {
                mHeadType = "s";
            }
            mUserInfoFields = bundle.getString("user_info_fields");
            if (TextUtils.isEmpty(mUserInfoFields)) {
                mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }
            readSsoAccountInThread();

            // The proxy replaces the caller's listener under the same bundle key, so later login
            // and register results pass through it and get attached to the SSO service.
            Serializable originalListener = bundle.getSerializable("qihoo_account_callback_listener");
            mProxyListener = new ProxyAccountListener(mSsoApi, originalListener != null ? (IAccountListener) originalListener : null);
            bundle.putSerializable("qihoo_account_callback_listener", mProxyListener);
        }
    }

    private void readSsoAccountInThread() {
        // Clears the stop flag and starts a new thread on each call, which happens again after a
        // cancel or an unhandled error.
        mIsStop = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mIsStop) {
                    return;
                }
                getSsoAccounts();
            }
        });
        mThread.start();
    }

    private void getSsoAccounts() {
        // Tries at most 6 reads in total: the check passes for counter values 0 through 5, and
        // once the counter reaches 6 further calls do nothing. An empty result waits one second
        // and retries by recursion on the same thread.
        if (mGetAccountsTimes <= 5) {
            mGetAccountsTimes++;
            mAccount = mSsoApi.getAccounts();
            if (null != mAccount && mAccount.length > 0) {
                // The dialog is built on the handler's thread, not on the poll thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSsoAccounts();
                    }
                });

            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Checked after the sleep because onDestroy sets the flag and interrupts the
                // sleep, and that interruption is caught here.
                if (mIsStop) {
                    return;
                }
                getSsoAccounts();
            }
        }
    }

    private void showSsoAccounts() {
        mAccountListDialog = new AccountListDialog(mActivity);
        // showDialog comes first because setAccounts uses the list view it builds; mShowDialog is
        // null if the activity was finishing.
        mShowDialog = mAccountListDialog.showDialog(mActivity);
        mAccountListDialog.setAccounts(Arrays.asList(mAccount));
        mAccountListDialog.setListener(this);
    }

    private void loginAccount(final QihooAccount account) {
        // Ignores taps while a login is in progress; closeLoading or an invalid-token result
        // clears the flag.
        if (mLoginPending) {
            return;
        }
        mLoginPending = true;
        mLoginingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 1, null);
        mRefreshUser = new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo tokenInfo) {
                if (tokenInfo == null) {
                    closeLoading();
                } else {
                    // A non-null token closes the account list before the result goes to the
                    // interceptor, which is created once and reused.
                    CloseDialogUtil.closeDialogsOnCallback(mActivity, mShowDialog);
                    if (mLoginResultInterceptor == null) {
                        mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SsoAccountLogin.this);
                    }
                    mLoginResultInterceptor.dealLoginResult(tokenInfo);
                }
            }

            @Override
            public void onRefreshError(int errType, int errCode, String errMsg) {
                closeLoading();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
            }

            @Override
            public void onInvalidQT(String msg) {

            }

            @Override
            public void onInvalidQT(int code, int ecode, String msg) {
                mLoginPending = false;
                closeLoading();
                ToastManager.getInstance().showToast(mActivity, msg);
                // The invalid account is dropped from the visible list so it cannot be picked
                // again.
                mAccountListDialog.removeAccount(account);
            }
        });
        mRefreshUser.setSsoTag(SYNC_SSO_TAG);
        mRefreshUser.setGetUserInfoScene("sso_login");
        // Refreshes with the stored account name and its mQ and mT values, using the head size and
        // fields chosen in init.
        mRefreshUser.refresh(account.mAccount, account.mQ, account.mT, mHeadType, mUserInfoFields);
    }

    @Override
    public void showLoading() {
        // Called by the interceptor; sets the same pending flag that loginAccount checks.
        mLoginPending = true;
        mLoginingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 1, null);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginingDialog);
    }

    @Override
    public void onSuccess(UserTokenInfo tokenInfo) {
        closeLoading();
        // The proxy attaches the account to SSO with a cleaned name. Only when the proxy is
        // missing or returns false does this attach the raw account and let the activity finish
        // the login.
        if (mProxyListener == null || !mProxyListener.handleLoginSuccess(mActivity, tokenInfo)) {
            if (mSsoApi != null) {
                mSsoApi.attachAccount(tokenInfo.toQihooAccount());
            }
            mActivity.handleLoginSuccess(tokenInfo);
        }
    }

    @Override
    public void onCancel(UserTokenInfo tokenInfo) {
        // Cancelling restarts the poll so the account list can appear again, limited by the
        // remaining read count.
        readSsoAccountInThread();
    }

    @Override
    public void onError(int errType, int errCode, String errMsg, JSONObject data) {
        // When the proxy does not handle the error, the poll restarts and a message is shown.
        if (mProxyListener == null || !mProxyListener.handleLoginError(errType, errCode, errMsg)) {
            readSsoAccountInThread();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg));
        }
    }

    @Override
    public void toWebView(Bundle bundle, int requestCode) {
        mActivity.showViewWithResult("qihoo_account_web_view", bundle, requestCode);
    }

    @Override
    public void onClick(QihooAccount account) {
        loginAccount(account);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLoginResultInterceptor != null) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onDestroy() {
        // Set before interrupting, so the poll thread returns at its next check instead of reading
        // again.
        mIsStop = true;
        try {
            if (mThread != null) {
                mThread.interrupt();
            }
        } catch (Exception e) {
        }
        try {
            if (mSsoApi != null) {
                mSsoApi.destory();
            }
        } catch (Exception e) {
        }
        // Closes the loading dialog and the account list, whichever exist.
        closeLoading();
        CloseDialogUtil.closeDialogsOnDestroy(mShowDialog);
    }

}

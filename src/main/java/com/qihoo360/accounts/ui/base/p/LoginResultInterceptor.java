/*
 * Decides, once a login succeeds, whether the user must first see a password-safety prompt. It
 * reports the outcome to an IDealResultListener. For a leaked or weak password that the account
 * asks to be told about, it shows an error dialog. Confirming opens a password-change web page,
 * and a successful change refreshes the login with the new Q/T. Declining either cancels or
 * proceeds with the original login. dealLoginResult must run first, because it stores the info
 * that onClick and onActivityResult read.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import org.json.JSONObject;

public class LoginResultInterceptor implements ErrorDialogManager.ErrorDialogOnClickListener {
    private final Activity mContext;
    private final IDealResultListener mListener;
    /**
     * One request code is used both as the dialog's identifier and as the request code for the web
     * view, so onActivityResult can match the web view's return.
     */
    private final int REQUEST_CHANGE_PWD = 1;
    private UserTokenInfo mInfo;
    private Dialog mLoginErrorDialog;

    public LoginResultInterceptor(Activity context, IDealResultListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Without a prompt the login passes straight to onSuccess. With one, loading is closed first
     * so the dialog is not hidden behind it.
     */
    public void dealLoginResult(UserTokenInfo info) {
        this.mInfo = info;
        if (isNeedChangePwdDialog(info)) {
            mListener.closeLoading();
            showChangePwdDilaog(info);
        } else {
            mListener.onSuccess(info);
        }
    }

    private boolean isNeedChangePwdDialog(UserTokenInfo info) {
        return isLeakPwd(info) || isWeakPwd(info);
    }

    /**
     * 弹密码安全强提示框
     */
    private final void showChangePwdDilaog(UserTokenInfo info) {
        // The weak-password message is the default. A reported leak overrides it, so an account
        // both leaked and weak with isLimitWhenLeak set gets ERR_CODE_LEAK_PWD_LIMIT.
        int errorMsgID = ErrorDialogManager.ERR_CODE_WEAK_PWD;
        if (isLeakPwd(info)) {
            if (info.isLimitWhenLeak) {
                errorMsgID = ErrorDialogManager.ERR_CODE_LEAK_PWD_LIMIT;
            } else {
                errorMsgID = ErrorDialogManager.ERR_CODE_LEAK_PWD;
            }
        }
        mLoginErrorDialog = ErrorDialogManager.getInstance().showErrorDialog(mContext, this, REQUEST_CHANGE_PWD, 10002, errorMsgID, "");
    }

    private boolean isLeakPwd(UserTokenInfo info) {
        // The leak counts only when the account also asks for a notice, and the same pairing
        // applies to weak passwords below.
        return info.noticeWhenLeak && info.isLeakPwd;
    }

    private boolean isWeakPwd(UserTokenInfo info) {
        return info.noticeWhenWeak && info.isWeakPwd;
    }

    private String getString(int id) {
        return ResourceReadUtils.getString(mContext, id);
    }

    /**
     * 关闭登录错误对话框
     */
    public final void closeErrorDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mContext, mLoginErrorDialog);
    }

    /**
     * Only a result code of 1 with data counts as a finished change; any other return, including
     * backing out, cancels with the stored login info.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHANGE_PWD) {
            closeErrorDialog();
            if (resultCode == 1 && data != null) {
                String cookieQ = data.getStringExtra("Q");
                String cookieT = data.getStringExtra("T");
                // The account name comes from the original login, while Q and T are the fresh
                // values the web view returned.
                refreshUserInfo(mInfo.u, cookieQ, cookieT);
            } else {
                if (mListener != null) {
                    mListener.onCancel(mInfo);
                }
            }
        }
    }

    private void refreshUserInfo(String account, String cookieQ, String cookieT) {

        // On success loading is left open for the listener to handle; both error paths close it
        // before reporting.
        mListener.showLoading();
        RefreshUser user = new RefreshUser(mContext, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo userTokenInfo) {
                mListener.onSuccess(userTokenInfo);
            }

            @Override
            public void onRefreshError(int errType, int errCode, String errMsg) {
                mListener.closeLoading();
                mListener.onError(errType, errCode, errMsg, null);
            }

            @Override
            public void onInvalidQT(String msg) {
            }

            @Override
            public void onInvalidQT(int errType, int errCode, String errMsg) {
                mListener.closeLoading();
                mListener.onError(errType, errCode, errMsg, null);
            }
        });
        user.refresh(account, cookieQ, cookieT);
    }

    @Override
    public void onClick(Dialog dialog, int viewId) {
        closeErrorDialog();
        // Confirming opens the change page. The bundle carries its title, address and the stored
        // login's Q, T and qid, and the result returns through onActivityResult.
        if (viewId == R.id.qihoo_accounts_dialog_ok) {

            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.qihoo_accounts_webview_chpwd));
            bundle.putString("url", "https://accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            bundle.putString("Q", mInfo.q);
            bundle.putString("T", mInfo.t);
            bundle.putString("qid", mInfo.qid);
            mListener.toWebView(bundle, REQUEST_CHANGE_PWD);
        } else {
            // 清除上次登录的平台记录
            if (isLeakPwd(mInfo) && mInfo.isLimitWhenLeak) {
                new LastLoginPlatformSaver(mContext).clearData();
                mListener.onCancel(mInfo);
            } else {
                mListener.showLoading();
                mListener.onSuccess(mInfo);
            }
        }
    }

    /**
     * Implemented by the login screen: it opens web views, shows or hides loading, and receives
     * the final success, cancel or error.
     */
    public interface IDealResultListener {
        void toWebView(Bundle bundle, int requestCode);

        void onSuccess(UserTokenInfo userTokenInfo);

        void onCancel(UserTokenInfo data);

        void onError(int errType, int errCode, String errMsg, JSONObject data);

        void showLoading();

        void closeLoading();
    }
}

package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import org.json.JSONObject;

/**
 * A sign-in page: its result goes through the password-safety check (LoginResultInterceptor) to
 * the screen's listener, and a sign-in that succeeds is remembered under the page's platform.
 */
public abstract class AbsLoginPresenter<V> extends AbsBasePresenter<V>
        implements LoginResultInterceptor.IDealResultListener {

    protected Dialog mLoadingDialog;
    protected LoginResultInterceptor mInterceptor;

    /** The platform name that LastLoginPlatformSaver keeps for this way of signing in. */
    protected abstract String getPlatform();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterceptor = new LoginResultInterceptor(mActivity, this);
    }

    protected void toast(int resId) {
        ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, resId));
    }

    @Override
    public void onSuccess(UserTokenInfo userTokenInfo) {
        closeLoading();
        new LastLoginPlatformSaver(mActivity).saveData(getPlatform());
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

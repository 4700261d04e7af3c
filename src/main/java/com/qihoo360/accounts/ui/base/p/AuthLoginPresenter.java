package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;

/**
 * Sign-in through another platform ("qihoo_account_auth_platform": "weixin", "qq", "Sina",
 * "cm_login"). The app bundles no sign-in SDK of those platforms, so the sign-in fails at once:
 * the app's listener hears of it, the user is told, and the screen closes.
 */
public class AuthLoginPresenter extends AbsBasePresenter<ILoadingEmptyView> {

    /** errType and errCode of a platform whose sign-in is not available. */
    public static final int ERR_TYPE_AUTH = 10003;
    public static final int ERR_AUTH_NOT_AVAILABLE = 20100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String platform = savedInstanceState.getString(AddAccountsUtils.KEY_AUTH_PLATFORM);
        String message = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_not_available);
        if (!mActivity.handleLoginError(ERR_TYPE_AUTH, ERR_AUTH_NOT_AVAILABLE, platform + ": " + message)) {
            ToastManager.getInstance().showToast(mActivity, message);
        }
        mActivity.existForBack(Activity.RESULT_CANCELED, null);
    }
}

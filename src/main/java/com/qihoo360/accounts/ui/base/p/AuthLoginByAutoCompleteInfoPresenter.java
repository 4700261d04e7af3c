package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;

/**
 * The other-platform buttons of a sign-in page. The app bundles no sign-in SDK of those
 * platforms (WeChat, QQ, Weibo), so a tap tells the user that this way is not available.
 */
public class AuthLoginByAutoCompleteInfoPresenter extends AbsBasePresenter<IAuthLoginView> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView.setAuthClickListener(new IAuthLoginView.IAuthClickListener() {
            @Override
            public void onAuthClick(String platform) {
                ToastManager.getInstance().showToast(mActivity,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_not_available));
            }
        });
    }
}

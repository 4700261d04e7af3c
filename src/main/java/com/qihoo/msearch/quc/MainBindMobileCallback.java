/*
 * Handles a successful mobile binding from the account SDK by showing the bound number in a toast
 * and storing the updated account through MangeLogin.
 */
package com.qihoo.msearch.quc;

import android.widget.Toast;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;

public class MainBindMobileCallback implements BindMobileActionCallback {

    @Override
    public void bindMobileSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
        // A null token skips both the toast and the store, leaving the saved account unchanged.
        if (userTokenInfo != null) {
            Toast.makeText(activity, "绑定成功 " + userTokenInfo.mMobile,
                    Toast.LENGTH_SHORT).show();
            QihooAccount account = userTokenInfo.toQihooAccount();
            MangeLogin.store(activity, account);
        }
    }
}

package com.qihoo360.accounts.ui.base.p;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;

import java.io.Serializable;

/**
 * The app's handler of a mobile number bound to the account; it travels in the bind screens'
 * Bundle ("qihoo_account_bind_mobile_callback").
 */
public interface BindMobileActionCallback extends Serializable {
    void bindMobileSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo);
}

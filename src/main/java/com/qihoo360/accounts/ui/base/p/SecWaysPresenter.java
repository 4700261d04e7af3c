package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;

/**
 * The account's security ways before a mobile is bound: the user verifies the account by its
 * email first, or goes on to bind a mobile directly.
 */
public class SecWaysPresenter extends AbsBasePresenter<ISecWaysView> {

    public static final String KEY_SEC_WAYS = "qihoo_account_sec_ways_model";
    public static final String KEY_VT = "qihoo_account_vt";

    /** The page's arguments: the account's security ways and the server's verification token. */
    public static Bundle generateArgsBundle(SecWaysModel secWaysModel, String vt) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SEC_WAYS, secWaysModel);
        bundle.putString(KEY_VT, vt);
        return bundle;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecWaysModel model = (SecWaysModel) savedInstanceState.getSerializable(KEY_SEC_WAYS);
        String email = model == null ? null : (TextUtils.isEmpty(model.mSecEmail) ? model.mLoginEmail : model.mSecEmail);
        mView.showEmail(email);
        mView.setVerifyEmailAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_verify_sec_way_email", savedInstanceState);
            }
        });
        mView.setBindMobileAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_bind_mobile", savedInstanceState);
            }
        });
    }
}

package com.qihoo360.accounts.ui.a;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;
import com.qihoo360.accounts.ui.v.AccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.AuthLoginViewFragment;
import com.qihoo360.accounts.ui.v.BindMobileViewFragment;
import com.qihoo360.accounts.ui.v.FlowBindMobileViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneLoginViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;

/**
 * The sign-in screen: it opens the page its arguments name as the first one
 * ("qihoo_account_first_page") and ends with the sign-in result.
 */
public class AddAccountActivity extends AppViewActivity {

    public static final String KEY_FIRST_PAGE = "qihoo_account_first_page";

    static {
        registerView("qihoo_account_sms_phone_login_view", SmsPhoneLoginViewFragment.class);
        registerView("qihoo_account_web_view", WebViewFragment.class);
        registerView("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
        registerView("qihoo_account_flow_bind_mobile", FlowBindMobileViewFragment.class);
        registerView("qihoo_account_auth_login_view", AuthLoginViewFragment.class);
        registerView("qihoo_account_sec_ways", SecWaysViewFragment.class);
        registerView("qihoo_account_login_view", AccountLoginViewFragment.class);
        registerView("qihoo_account_phone_pwd_login_view", AccountLoginViewFragment.class);
        registerView("qihoo_account_bind_mobile", BindMobileViewFragment.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        if (inflater.getFactory() == null) {
            inflater.setFactory(createFactory(null));
        }
        super.onCreate(savedInstanceState);
        Bundle args = getArgsBundle();
        initBundle(args);
        showView(args.getString(KEY_FIRST_PAGE), args);
    }

    protected QihooAccountFactory createFactory(LayoutInflater.Factory factory) {
        return new QihooAccountFactory(factory);
    }

    /** Lets a subclass read or change the arguments before the first page opens. */
    protected void initBundle(Bundle bundle) {
    }
}

package com.qihoo360.accounts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

/**
 * The app's entry points to the account screens: each opens the sign-in screen (the app's own
 * one, with SSO, when its manifest declares the action) on the page of the job, with the app's
 * listener in the arguments, for a result with the given request code.
 */
public class AddAccountsUtils {

    public static final String ACTION_ADD_ACCOUNT = "com.qihoo360.accounts.action.ADD_ACCOUNT";
    public static final String ACTION_ADD_ACCOUNT_FULL_SCREEN = "com.qihoo360.accounts.action.ADD_ACCOUNT_FULL_SCREEN";

    public static final String PAGE_SMS_LOGIN = "qihoo_account_sms_phone_login_view";
    public static final String PAGE_AUTH_LOGIN = "qihoo_account_auth_login_view";
    public static final String PAGE_FLOW_BIND_MOBILE = "qihoo_account_flow_bind_mobile";

    public static final String KEY_AUTH_PLATFORM = "qihoo_account_auth_platform";
    public static final String PLATFORM_SMS = "SMS";

    /** Sign-in by a code sent by SMS. */
    public static void startSmsCodeLogin(Activity activity, Bundle args, IAccountListener listener, int requestCode) {
        start(activity, args, listener, PAGE_SMS_LOGIN, requestCode);
    }

    /** The app's sign-in page (the SMS-code one). */
    public static void startLogin(Activity activity, Bundle args, IAccountListener listener, int requestCode) {
        start(activity, args, listener, PAGE_SMS_LOGIN, requestCode);
    }

    /** Sign-in through a platform ("weixin", "qq", "Sina", "cm_login"). */
    public static void authLogin(Activity activity, Bundle args, IAccountListener listener, String platform,
                                 int requestCode) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putString(KEY_AUTH_PLATFORM, platform);
        start(activity, bundle, listener, PAGE_AUTH_LOGIN, requestCode);
    }

    /**
     * The sign-in offered by the app when a job needs an account, through the first of the given
     * platforms: the SMS-code page for "SMS", else that platform's sign-in.
     */
    public static void startPassiveLogin(Activity activity, Bundle args, IAccountListener listener, String[] platforms) {
        Bundle bundle = args == null ? new Bundle() : args;
        String platform = platforms == null || platforms.length == 0 ? PLATFORM_SMS : platforms[0];
        if (PLATFORM_SMS.equalsIgnoreCase(platform)) {
            start(activity, bundle, listener, PAGE_SMS_LOGIN, -1);
        } else {
            bundle.putString(KEY_AUTH_PLATFORM, platform);
            start(activity, bundle, listener, PAGE_AUTH_LOGIN, -1);
        }
    }

    /** Binds a mobile number to the signed-in account with the Q/T cookies. */
    public static void accountBindMobile(Activity activity, Bundle args, BindMobileActionCallback callback,
                                         int requestCode, String q, String t) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putSerializable("qihoo_account_bind_mobile_callback", callback);
        bundle.putString("qihoo_account_q", q);
        bundle.putString("qihoo_account_t", t);
        start(activity, bundle, null, PAGE_FLOW_BIND_MOBILE, requestCode);
    }

    private static void start(Activity activity, Bundle args, IAccountListener listener, String firstPage,
                              int requestCode) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putString(AddAccountActivity.KEY_FIRST_PAGE, firstPage);
        if (listener != null) {
            bundle.putSerializable(AppViewActivity.KEY_LISTENER, listener);
        }
        Intent intent = buildIntent(activity, bundle.getBoolean(AccountLoginParamsBuilder.KEY_FULL_SCREEN));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent buildIntent(Context context, boolean fullScreen) {
        Intent intent = new Intent(fullScreen ? ACTION_ADD_ACCOUNT_FULL_SCREEN : ACTION_ADD_ACCOUNT);
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(context, fullScreen ? FullScreenAddAccountActivity.class : AddAccountActivity.class);
        }
        return intent;
    }
}

package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Password sign-in from the SMS page's link: a wrong password signs nobody in; a weak one is warned about first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {

    /** The page on top of the sign-in screen (the pages under it stay in the layout, hidden). */
    private static View top(Activity screen) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    private static void signIn(Activity screen, String password) {
        ((EditText) top(screen).findViewById(R.id.qihoo_accounts_login_account)).setText("walker@example.com");
        ((EditText) top(screen).findViewById(R.id.qihoo_accounts_login_password)).setText(password);
        top(screen).findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWeakPasswordIsWarnedAboutBeforeTheSignInCompletes() {
        SmsCodeLoginTest.signedIn.clear();
        AccountServerStandIn.reset();
        UserTokenInfo user = new UserTokenInfo();
        user.qid = "7007";
        user.u = "walker@example.com";
        user.mLoginEmail = "walker@example.com";
        user.q = "Q7";
        user.t = "T7";
        AccountServerStandIn.addAccount(user, "123456");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddAccountsUtils.startSmsCodeLogin(host, new AccountLoginParamsBuilder().build(), new SmsCodeLoginTest.Listener(), 161);
        Activity screen = Robolectric.buildActivity(SsoAddAccountActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        screen.findViewById(R.id.account_login_btn).performClick();
        ((CheckBox) top(screen).findViewById(R.id.qihoo_accounts_protocol_checkbox)).setChecked(true);

        signIn(screen, "654321");
        assertTrue(SmsCodeLoginTest.signedIn.isEmpty());

        signIn(screen, "123456");
        assertTrue(SmsCodeLoginTest.signedIn.isEmpty());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(screen.isFinishing());

        warning.findViewById(R.id.qihoo_accounts_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7007", SmsCodeLoginTest.signedIn.get(0).qid);
        assertTrue(screen.isFinishing());
    }
}

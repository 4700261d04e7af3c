package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Sign-in with an SMS code: the app's entry point opens the sign-in screen, which signs in the user of the number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsCodeLoginTest {

    static final List<UserTokenInfo> signedIn = new ArrayList<>();

    static class Listener implements IAccountListener {
        @Override
        public boolean handleLoginError(int errType, int errCode, String errMsg) {
            return false;
        }

        @Override
        public boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
            signedIn.add(userTokenInfo);
            return false;
        }

        @Override
        public boolean handleRegisterError(int errType, int errCode, String errMsg) {
            return false;
        }

        @Override
        public boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
            return false;
        }
    }

    @Before
    public void setUp() {
        signedIn.clear();
        AccountServerStandIn.reset();
        UserTokenInfo user = new UserTokenInfo();
        user.qid = "1001";
        user.u = "13800000000";
        user.q = "Q1";
        user.t = "T1";
        user.mMobile = "13800000000";
        AccountServerStandIn.addAccount(user);
    }

    private Activity openSignIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddAccountsUtils.startSmsCodeLogin(host, new AccountLoginParamsBuilder().build(), new Listener(), 161);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(161, started.requestCode);
        assertEquals(SsoAddAccountActivity.class.getName(),
                host.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SsoAddAccountActivity.class, started.intent).setup().get();
    }

    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theCodeSentToTheNumberSignsItsUserIn() {
        Activity screen = openSignIn();
        enter(screen, R.id.qihoo_accounts_phone, "13800000000");
        screen.findViewById(R.id.qihoo_accounts_send_sms_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String code = AccountServerStandIn.getLastSmsCode();
        assertFalse(screen.findViewById(R.id.qihoo_accounts_send_sms_code).isEnabled());

        enter(screen, R.id.qihoo_accounts_sms_code, code);
        ((CheckBox) screen.findViewById(R.id.qihoo_accounts_protocol_checkbox)).setChecked(true);
        screen.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, signedIn.size());
        assertEquals("1001", signedIn.get(0).qid);
        assertEquals("SMS", signedIn.get(0).mPlatformName);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        QihooAccount account = shadowOf(screen).getResultIntent().getParcelableExtra(AppViewActivity.KEY_USER_INFO);
        assertEquals("Q1", account.mQ);
        assertEquals("13800000000", account.getSecMobile());
    }

    @Test
    public void anUnknownNumberOrAWrongCodeSignsNobodyIn() {
        Activity screen = openSignIn();
        enter(screen, R.id.qihoo_accounts_phone, "13900000000");
        screen.findViewById(R.id.qihoo_accounts_send_sms_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountServerStandIn.getLastSmsCode());

        enter(screen, R.id.qihoo_accounts_phone, "13800000000");
        enter(screen, R.id.qihoo_accounts_sms_code, "000000");
        screen.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedIn.isEmpty());

        ((CheckBox) screen.findViewById(R.id.qihoo_accounts_protocol_checkbox)).setChecked(true);
        enter(screen, R.id.qihoo_accounts_phone, "1380000");
        screen.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedIn.isEmpty());

        enter(screen, R.id.qihoo_accounts_phone, "13800000000");
        screen.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedIn.isEmpty());
        assertFalse(screen.isFinishing());
    }
}

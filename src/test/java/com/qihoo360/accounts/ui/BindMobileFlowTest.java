package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Binding a mobile: an account whose security mobile is known is refreshed and handed back; without Q/T nothing is bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindMobileFlowTest {

    static final List<UserTokenInfo> bound = new ArrayList<>();

    static class Callback implements BindMobileActionCallback {
        @Override
        public void bindMobileSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
            bound.add(userTokenInfo);
        }
    }

    @Before
    public void setUp() {
        bound.clear();
        AccountServerStandIn.reset();
        UserTokenInfo user = new UserTokenInfo();
        user.qid = "2002";
        user.u = "somebody";
        user.q = "Q2";
        user.t = "T2";
        user.mSecPhoneNumber = "13700000000";
        AccountServerStandIn.addAccount(user);
    }

    private Activity openBindMobile(String q, String t) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddAccountsUtils.accountBindMobile(host, null, new Callback(), 177, q, t);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(SsoAddAccountActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void anAccountWithASecurityMobileComesBackRefreshed() {
        Activity screen = openBindMobile("Q2", "T2");
        assertEquals(1, bound.size());
        assertEquals("13700000000", bound.get(0).mSecPhoneNumber);
        assertTrue(screen.isFinishing());
        assertEquals(2834, shadowOf(screen).getResultCode());
        QihooAccount account = shadowOf(screen).getResultIntent().getParcelableExtra(AppViewActivity.KEY_USER_INFO);
        assertEquals("2002", account.mQID);
    }

    @Test
    public void anAccountWithoutMobileBindsTheNumberItsCodeConfirms() {
        UserTokenInfo plain = new UserTokenInfo();
        plain.qid = "2003";
        plain.u = "nobody";
        plain.q = "Q3";
        plain.t = "T3";
        AccountServerStandIn.addAccount(plain);
        Activity screen = openBindMobile("Q3", "T3");
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.qihoo_accounts_phone)).setText("13500000000");
        screen.findViewById(R.id.qihoo_accounts_send_sms_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.qihoo_accounts_sms_code)).setText("000000");
        screen.findViewById(R.id.qihoo_accounts_bind_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bound.isEmpty());

        ((EditText) screen.findViewById(R.id.qihoo_accounts_sms_code)).setText(AccountServerStandIn.getLastSmsCode());
        screen.findViewById(R.id.qihoo_accounts_bind_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13500000000", bound.get(0).mMobile);
        assertEquals(2834, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutCookiesTheFlowEndsUnbound() {
        Activity screen = openBindMobile(null, null);
        assertTrue(bound.isEmpty());
        assertTrue(screen.isFinishing());
        assertEquals(2835, shadowOf(screen).getResultCode());
    }
}

package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.accounts.ui.base.p.AuthLoginPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Other sign-in ways: a platform without its SDK fails back to the app; the passive sign-in of "SMS" opens the SMS page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthLoginTest {

    static final List<Integer> errors = new ArrayList<>();

    static class Listener extends SmsCodeLoginTest.Listener {
        @Override
        public boolean handleLoginError(int errType, int errCode, String errMsg) {
            errors.add(errCode);
            return true;
        }
    }

    private static Activity open(Activity host) {
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SsoAddAccountActivity.class, started).setup().get();
    }

    @Test
    public void aPlatformWithoutItsSdkFailsAndPassiveSmsOpensTheSmsPage() {
        errors.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddAccountsUtils.authLogin(host, null, new Listener(), "weixin", 164);
        Activity screen = open(host);
        assertEquals(AuthLoginPresenter.ERR_AUTH_NOT_AVAILABLE, (int) errors.get(0));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        AddAccountsUtils.startPassiveLogin(host, null, new Listener(), new String[]{"SMS"});
        assertNotNull(open(host).findViewById(R.id.qihoo_accounts_send_sms_code));
    }
}

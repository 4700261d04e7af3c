package com.qihoo360.accounts.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.p.QrcodeOkPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The QR-code confirmation: the phone's account signs the other device in once confirmed; a stale code asks for a new scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrcodeOkActivityTest {

    private UserTokenInfo user;

    @Before
    public void setUp() {
        AccountServerStandIn.reset();
        user = new UserTokenInfo();
        user.qid = "3003";
        user.u = "reader";
        user.q = "Q3";
        user.t = "T3";
        user.mMobile = "13600000000";
        AccountServerStandIn.addAccount(user);
    }

    private Activity scan(String token) {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), QrcodeOkActivity.class);
        intent.putExtra(QrcodeOkPresenter.KEY_QRCODE_TOKEN, token);
        intent.putExtra(AppViewActivity.KEY_USER_INFO, user.toQihooAccount());
        Activity screen = Robolectric.buildActivity(QrcodeOkActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void confirmingSignsTheOtherDeviceIn() {
        AccountServerStandIn.addQrcode("token-1");
        Activity screen = scan("token-1");
        assertEquals(AccountServerStandIn.QRCODE_SCANNED, AccountServerStandIn.getQrcodeState("token-1"));
        Button login = (Button) screen.findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        assertEquals(screen.getString(R.string.qihoo_accounts_scan_confirm_login), login.getText().toString());

        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountServerStandIn.QRCODE_CONFIRMED, AccountServerStandIn.getQrcodeState("token-1"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anUnknownCodeAsksForANewScanAndBackCancels() {
        Activity screen = scan("token-gone");
        Button login = (Button) screen.findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        assertEquals(screen.getString(R.string.qihoo_accounts_qrcode_re_scan), login.getText().toString());

        AccountServerStandIn.addQrcode("token-2");
        Activity other = scan("token-2");
        other.findViewById(R.id.qihoo_accounts_top_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountServerStandIn.QRCODE_CANCELED, AccountServerStandIn.getQrcodeState("token-2"));
        assertTrue(other.isFinishing());
    }
}

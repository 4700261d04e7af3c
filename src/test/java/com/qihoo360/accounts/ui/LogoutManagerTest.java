package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.LogoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Sign-out: the server ends the account's session; a session it does not know fails unless the sign-out is forced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutManagerTest {

    private final List<String> events = new ArrayList<>();

    private LogoutManager.ILogoutListener listener(final boolean force) {
        return new LogoutManager.ILogoutListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public boolean isForceLogout() {
                return force;
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onError(int errType, int errCode, String errMsg, RpcResponseInfo rpcErrorInfo) {
                events.add("error " + errCode);
            }
        };
    }

    @Test
    public void signOutEndsTheSessionOnce() {
        AccountServerStandIn.reset();
        UserTokenInfo user = new UserTokenInfo();
        user.qid = "4004";
        user.u = "leaver";
        user.q = "Q4";
        user.t = "T4";
        AccountServerStandIn.addAccount(user);
        QihooAccount account = user.toQihooAccount();

        new LogoutManager().logout(RuntimeEnvironment.getApplication(), account, listener(false));
        shadowOf(Looper.getMainLooper()).idle();
        new LogoutManager().logout(RuntimeEnvironment.getApplication(), account, listener(false));
        shadowOf(Looper.getMainLooper()).idle();
        new LogoutManager().logout(RuntimeEnvironment.getApplication(), account, listener(true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, success, start, error " + AccountServerStandIn.ERR_INVALID_QT + ", start, success]",
                events.toString());
    }
}

package com.qihoo360.accounts.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.sso.svc.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Account sharing: the SSO service keeps the accounts apps of the same signature attach, across restarts, and refuses others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServiceTest {

    private Application app;
    private String pkg;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        own.signatures = new Signature[]{new Signature("0a0b0c0d")};
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), pkg);
    }

    private IQihooAccountManager bind() {
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        return IQihooAccountManager.Stub.asInterface(service.onBind(new Intent().putExtra("sdk_version", 2)));
    }

    private static UserTokenInfo user() {
        UserTokenInfo user = new UserTokenInfo();
        user.qid = "5005";
        user.u = "sharer";
        user.q = "Q5";
        user.t = "T5";
        return user;
    }

    private static QihooAccount account() {
        return user().toQihooAccount();
    }

    @Test
    public void attachedAccountsAreSharedAndSurviveARestart() throws Exception {
        IQihooAccountManager manager = bind();
        assertTrue(manager.isAlive());
        assertTrue(manager.attachAccount(account(), pkg, null));
        manager.setUserData(account(), "city", "Beijing", pkg, null);

        IQihooAccountManager restarted = bind();
        QihooAccount[] accounts = restarted.getAccounts(pkg, null);
        assertEquals(1, accounts.length);
        assertEquals("Q5", accounts[0].mQ);
        assertTrue(accounts[0].mOwned);
        assertEquals("Beijing", restarted.getUserData(account(), "city", pkg, null));

        assertTrue(restarted.detachAccount(account(), pkg, null));
        assertEquals(0, bind().getAccounts(pkg, null).length);
    }

    @Test
    public void anAccountThatASignInRefreshChangedStaysSharedWithItsData() throws Exception {
        IQihooAccountManager manager = bind();
        manager.attachAccount(account(), pkg, null);
        manager.setUserData(account(), "city", "Beijing", pkg, null);
        UserTokenInfo renamed = user();
        renamed.mNickname = "小明";
        AccountServerStandIn.reset();
        AccountServerStandIn.addAccount(renamed);
        ComponentName cn = new ComponentName(pkg, AccountService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.qihoo360.accounts.action.START_SERVICE").setComponent(cn), cn, manager.asBinder());
        // the SSO client refreshes the accounts it reads: the server's answer has the new nickname
        ClientAuthKey.initialize("mpc_qmap_and", "YOUR_APP_KEY", "YOUR_APP_SECRET");
        QihooSsoAPI.getInstance(app).destory(); // a new test is a new process: no earlier connection
        QihooSsoAPI sso = QihooSsoAPI.getInstance(app);
        for (int i = 0; i < 100 && sso.getAccounts() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        sso.destory();

        QihooAccount[] accounts = manager.getAccounts(pkg, null);
        assertEquals(1, accounts.length);
        assertEquals("小明", accounts[0].toJSONObject().optString("nickname"));
        assertEquals("Beijing", manager.getUserData(account(), "city", pkg, null));
    }

    @Test
    public void aCallerThatIsNotTheCallingAppIsRefused() throws Exception {
        IQihooAccountManager manager = bind();
        try {
            manager.getAccounts("com.example.other", null);
            fail();
        } catch (SecurityException expected) {
        }
        UserTokenInfo third = new UserTokenInfo();
        third.u = "weixin user";
        third.mPlatformName = "weixin";
        assertFalse(manager.attachAccount(third.toQihooAccount(), pkg, null));
    }
}

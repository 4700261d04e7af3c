package com.qihoo360.accounts.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** SSO sign-in: the sign-in screen offers the account another app of the family shared, and picking it signs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsoSignInTest {

    interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }

    @Test
    public void aSharedAccountIsOfferedAndSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        own.signatures = new Signature[]{new Signature("0a0b0c0d")};
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), pkg);
        QihooSsoAPI.getInstance(app).destory();
        ClientAuthKey.initialize("mpc_qmap_and", "YOUR_APP_KEY", "YOUR_APP_SECRET");

        AccountServerStandIn.reset();
        UserTokenInfo user = new UserTokenInfo();
        user.qid = "6006";
        user.u = "shared";
        user.q = "Q6";
        user.t = "T6";
        AccountServerStandIn.addAccount(user);
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        IQihooAccountManager binder = IQihooAccountManager.Stub.asInterface(
                service.onBind(new Intent().putExtra("sdk_version", 2)));
        binder.attachAccount(user.toQihooAccount(), pkg, null);
        ComponentName cn = new ComponentName(pkg, AccountService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.qihoo360.accounts.action.START_SERVICE").setComponent(cn), cn, binder.asBinder());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddAccountsUtils.startSmsCodeLogin(host, new AccountLoginParamsBuilder().build(), null, 161);
        final Activity screen = Robolectric.buildActivity(SsoAddAccountActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        waitFor(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.qihoo_accounts_list) != null;
            }
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.qihoo_accounts_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        QihooAccount account = shadowOf(screen).getResultIntent().getParcelableExtra(AppViewActivity.KEY_USER_INFO);
        assertEquals("6006", account.mQID);
    }
}

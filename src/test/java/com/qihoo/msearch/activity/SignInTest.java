package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servers.FavoriteServer;
import servers.Servers;

/**
 * Sign-in from settings with an SMS code: a wrong code shows the server's error, the right one
 * turns settings to the signed-in user; logout from the inner settings turns it back, and the user
 * signs in again and finds the favourites kept on the server in 我的收藏.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void signInFromSettingsThenLogout() throws Exception {
        try (Servers servers = Servers.start()) {
            AccountServerStandIn.reset();
            UserTokenInfo user = AccountServerStandIn.addAccount("13800138000", "secret-pass", "小明");
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("shezhi");
            assertTrue(driver.texts().contains("登录"));
            driver.tap("rl_user");
            Activity screen = driver.current();
            assertTrue(screen instanceof SsoAddAccountActivity);

            enter(screen, R.id.qihoo_accounts_phone, "13800138000");
            driver.tap("qihoo_accounts_send_sms_code");
            ((CheckBox) screen.findViewById(R.id.qihoo_accounts_protocol_checkbox)).setChecked(true);
            enter(screen, R.id.qihoo_accounts_sms_code, "000000");
            driver.tap("login_btn");
            assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
            assertEquals(screen, driver.current());

            driver.tap("qihoo_accounts_send_sms_code");
            enter(screen, R.id.qihoo_accounts_sms_code, AccountServerStandIn.getLastSmsCode());
            driver.tap("login_btn");
            assertTrue(screen.isFinishing());
            assertTrue(driver.current() instanceof NavigationActivity);
            assertEquals("小明", LoginUtils.Instance().lastAccountName);
            assertTrue(driver.texts().toString(), driver.texts().contains("小明"));
            assertFalse(driver.texts().contains("登录"));
            SearchResult.PoiInfo place = new SearchResult.PoiInfo();
            place.pid = "bj002";
            place.name = "故宫博物院";
            place.x = 116.397155;
            place.y = 39.916345;
            FavoriteSyn.Instance().addFavoriteItem(place, new HttpXUtils3.OnCallback() {
                public void onSuccess(String result) { }
                public void onFailure(String err) { }
            });
            assertTrue(ScreenDriver.await(() -> FavoriteServer.favorites(user.q, user.t).size() == 1));

            logout(driver);
            assertTrue(driver.tap("back"));
            assertTrue(driver.texts().toString(), driver.texts().contains("登录"));

            // the logout ended the session, not the account: the user signs in again
            driver.tap("rl_user");
            screen = driver.current();
            enter(screen, R.id.qihoo_accounts_phone, "13800138000");
            driver.tap("qihoo_accounts_send_sms_code");
            ((CheckBox) screen.findViewById(R.id.qihoo_accounts_protocol_checkbox)).setChecked(true);
            enter(screen, R.id.qihoo_accounts_sms_code, AccountServerStandIn.getLastSmsCode());
            driver.tap("login_btn");
            assertTrue(driver.texts().toString(), driver.texts().contains("小明"));
            // the favourites kept on the server come back with the sign-in
            driver.tap("add_favorites");
            assertTrue(driver.texts().toString(), ScreenDriver.await(() -> driver.texts().contains("故宫博物院")));
            driver.tap("back");
            logout(driver); // the next test starts signed out
        }
    }

    private static void logout(ScreenDriver driver) throws Exception {
        driver.tap("setting_inner");
        assertTrue(driver.tap("setting_login"));
        for (int i = 0; i < 20 && !LoginUtils.Instance().lastAccountName.isEmpty(); i++) {
            Thread.sleep(100); // the logout's clean-up runs on a thread of its own
            driver.settle();
        }
    }
}

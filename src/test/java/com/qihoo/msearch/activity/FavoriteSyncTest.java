package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servers.FavoriteServer;
import servers.Servers;

/**
 * A place's favourite control: signed out it offers sign-in; signed in it adds the place to the
 * favourites server and the favourites list, and a second tap removes it from both. The server's
 * error answer (a session it does not know) shows, and nothing is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {

    /** Waits for the favourites server's answer, which comes over the network. */
    private static void await(ScreenDriver driver, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            driver.settle();
        }
    }

    /** The signed-in user is the process's: the next test starts signed out. */
    @After
    public void signOut() {
        LoginUtils.Instance().lastAccountName = "";
        FavoriteSyn.Instance().setUserId(null, null);
    }

    @Test
    public void favouriteAddedAndRemovedWithItsSync() throws Exception {
        try (Servers servers = Servers.start()) {
            AccountServerStandIn.reset();
            UserTokenInfo user = AccountServerStandIn.addAccount("13800138000", "secret-pass", "小明");
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            FragmentActivity activity = (FragmentActivity) driver.current();
            SearchResult.PoiInfo place = new SearchResult.PoiInfo();
            place.pid = "bj002";
            place.name = "故宫博物院";
            place.address = "景山前街4号";
            place.x = 116.397155;
            place.y = 39.916345;
            ((NavigationActivity) activity).getMapManager().go2SingleAndDetail("SearchResultFragment",
                    SingleAndDetailInfo.buildSearchInfo(place, ""));
            driver.settle();
            SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
            panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            await(driver, () -> {
                panel.computeScroll();
                return activity.findViewById(R.id.detail_collect) != null;
            });

            assertTrue(driver.tap("detail_collect"));
            assertTrue(driver.texts().toString(), driver.dialog() != null && driver.tap("phone_btn"));
            Activity screen = driver.current();
            assertTrue(screen instanceof SsoAddAccountActivity);
            ((EditText) screen.findViewById(R.id.qihoo_accounts_phone)).setText("13800138000");
            driver.tap("qihoo_accounts_send_sms_code");
            ((CheckBox) screen.findViewById(R.id.qihoo_accounts_protocol_checkbox)).setChecked(true);
            ((EditText) screen.findViewById(R.id.qihoo_accounts_sms_code)).setText(AccountServerStandIn.getLastSmsCode());
            driver.tap("login_btn");
            assertEquals(activity, driver.current());

            // a session the server no longer knows: its error shows and nothing is kept
            AccountServerStandIn.reset();
            assertTrue(driver.tap("detail_collect"));
            await(driver, () -> "not signed in".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
            assertNull(HistoryManager.getHistoryManager().getFavoritesItem("bj002"));

            AccountServerStandIn.addAccount(user, "secret-pass");
            assertTrue(driver.tap("detail_collect"));
            await(driver, () -> HistoryManager.getHistoryManager().getFavoritesItem("bj002") != null);
            assertEquals(1, FavoriteServer.favorites(user.q, user.t).size());
            String farId = HistoryManager.getHistoryManager().getFavoritesItem("bj002").id;
            assertEquals(FavoriteServer.favorites(user.q, user.t).get(0).getString("far_id"), farId);
            assertEquals("故宫博物院", FavoriteServer.favorites(user.q, user.t).get(0).getString("poi_name"));

            assertTrue(driver.tap("detail_collect"));
            await(driver, () -> HistoryManager.getHistoryManager().getFavoritesItem("bj002") == null);
            assertTrue(FavoriteServer.favorites(user.q, user.t).isEmpty());
        }
    }
}

package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qihoo.msearch.base.bean.SplashConfig;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.qmap.DisclaimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.Servers;

/**
 * The start: agreement, splash (with the ad that the last start fetched), then the map home; once agreed,
 * the agreement is not asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreementThenSplashThenMapHome() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        assertTrue(driver.current() instanceof DisclaimerActivity);
        assertNotNull("the agreement shows", driver.dialog());

        assertTrue(driver.tap("btn_agree"));
        assertTrue(driver.current() instanceof NavigationActivity);
        Fragment home = ((FragmentActivity) driver.current()).getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        assertTrue(home instanceof MapFragment);
        assertEquals("MapFragment", home.getTag());

        driver.launch();
        assertTrue("agreed once, the start goes straight to the map", driver.current() instanceof NavigationActivity);
    }

    private static boolean awaitRequest(Servers servers, String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (servers.log) {
                for (String request : servers.log) {
                    if (request.contains(path)) {
                        return true;
                    }
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void theSplashAdFetchedAtOneStartShowsAtTheNextUntilSkipped() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            assertTrue(driver.current() instanceof NavigationActivity);
            assertTrue(SplashConfig.getSplashJson().contains("citywalk.png"));

            driver.launch();
            assertTrue(driver.current() instanceof SplashActivity);
            assertTrue(driver.texts().contains("跳过(4s)"));
            assertTrue("its image is asked of the portal", awaitRequest(servers, "/splash/citywalk.png"));

            assertTrue(driver.tap("splash_skip"));
            assertTrue(driver.current() instanceof NavigationActivity);

            driver.launch(); // Back on the tapped ad's page goes on to the map as its 关闭 does
            assertTrue(driver.tap("splash_img"));
            assertTrue(driver.texts().contains("关闭"));
            driver.back();
            assertTrue(driver.current() instanceof NavigationActivity);
        }
    }
}

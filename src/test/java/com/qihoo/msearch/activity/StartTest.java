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

/**
 * The start: agreement, splash (with its ad when one is stored), then the map home; once agreed,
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

    @Test
    public void aStoredSplashAdShowsUntilSkipped() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        SplashConfig.saveSplashJson("{\"data\":[{\"ch\":\"360map\",\"subdata\":[{\"img\":\"http://127.0.0.1:9/ad.png\","
                + "\"url\":\"http://127.0.0.1:9/ad.html\",\"time\":5}]}]}");
        driver.launch();
        driver.tap("btn_agree");
        assertTrue(driver.current() instanceof SplashActivity);
        assertTrue(driver.texts().contains("跳过(4s)"));

        assertTrue(driver.tap("splash_skip"));
        assertTrue(driver.current() instanceof NavigationActivity);
    }
}

package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.qmap.DisclaimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: agreement, splash, then the map home; once agreed, the agreement is not asked again. */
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
}

package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qihoo.msearch.fragment.SearchOftenFragment;
import com.qihoo.msearch.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A keyword search from the map home with no search server answering leaves a usable screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchNoServerTest {

    @Test
    public void keywordSearchWithoutServerKeepsTheAppUsable() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        assertTrue(driver.tap("search_topbar_input"));
        assertTrue(driver.type("search_topbar_input", "餐厅"));
        for (int i = 0; i < 4; i++) {
            Thread.sleep(250);
            driver.settle();
        }
        FragmentActivity activity = (FragmentActivity) driver.current();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertFalse(activity.isFinishing());
        assertTrue(shown instanceof SearchOftenFragment && shown.isVisible());
        assertNull("no progress left in front", driver.dialog());
        assertEquals(activity.getString(R.string.search_network_fail), ShadowToast.getTextOfLatestToast());
    }
}

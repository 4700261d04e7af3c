package com.qihoo.msearch.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solrotro.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.Servers;

/**
 * Inside a building of the data the device hears the building's access points and no GPS: the location
 * SDK's network location places it indoors, and the map home shows its indoor entry (also when its view
 * is built anew), whose panel of my position opens the building's indoor map, where a route to a place of
 * the floor starts at my position; out of the building the entry is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorEntryTest {

    @Test
    public void aNetworkFixInsideTheBuildingShowsTheIndoorEntry() throws Exception {
        String outside = System.getProperty("location");
        System.setProperty("location", "39.9139,116.411");
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.answerPermissions(true);
            View entry = driver.find("indoormap");
            for (int i = 0; i < 20 && !entry.isShown(); i++) {
                driver.settle();
            }
            assertTrue(entry.isShown());
            assertTrue(driver.tap("shezhi"));
            driver.back(); // the map home's view is built again
            entry = driver.find("indoormap");
            assertTrue(entry.isShown());

            assertTrue(driver.tap(entry, 1));
            assertTrue(driver.tap("single_item_container"));
            assertTrue(driver.tapText("室内地图")); // the panel's module row
            assertTrue(driver.current() instanceof MainActivity);
            assertTrue(driver.tap("isearch"));
            assertTrue(driver.type("form", "卫生间"));
            assertTrue(driver.tap("navi"));
            // the device is at the strongest access point (42, -25), 1.7 m from 男卫生间 (42.7, -26.5)
            assertTrue(driver.texts().toString(), driver.texts().contains("直行2米后"));
            assertTrue(driver.tap("isearch"));
            assertTrue(driver.type("form", "卫生间"));
            assertTrue(driver.tap("watch")); // 查看: the place's bubble, without the earlier route's guide
            assertFalse(driver.texts().toString(), driver.texts().contains("直行2米后"));
            assertTrue(driver.tap("isearch"));
            assertTrue(driver.type("form", "无障碍"));
            assertTrue(driver.tap("navi")); // the list's 到这去: the guide, without the earlier place's bubble
            assertFalse(driver.texts().toString(), driver.texts().contains("到这去"));

            for (int i = 0; i < 6 && driver.find("shezhi") == null; i++) {
                driver.back(); // to the map home
            }
            driver.move(39.908722, 116.397496); // out of the building, to 天安门
            assertFalse(driver.find("indoormap").isShown());
        } finally {
            if (outside == null) {
                System.clearProperty("location");
            } else {
                System.setProperty("location", outside);
            }
        }
    }
}

package com.qihoo.msearch.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.Servers;

/**
 * Inside a building of the data the device hears the building's access points and no GPS: the location
 * SDK's network location places it indoors, and the map home shows its indoor entry.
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
            View entry = driver.find("indoormap");
            for (int i = 0; i < 20 && !entry.isShown(); i++) {
                driver.settle();
            }
            assertTrue(entry.isShown());
        } finally {
            if (outside == null) {
                System.clearProperty("location");
            } else {
                System.setProperty("location", outside);
            }
        }
    }
}

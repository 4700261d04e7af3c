package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo.msearch.base.bean.SplashConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The splash shows only an ad of this app's channel ("360map") whose time holds the day. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdRuleTest {

    @Test
    public void onlyAnAdOfThisChannelAndDateIsChosen() throws Exception {
        SplashConfig.release();
        SplashConfig.saveSplashJson("{\"data\":["
                + "{\"ch\":\"default\",\"subdata\":[{\"img\":\"other.png\"}]},"
                + "{\"ch\":\"360map\",\"subdata\":["
                + "{\"img\":\"old.png\",\"stime\":\"2026-01-01 00:00:00\",\"etime\":\"2026-01-31 23:59:59\"},"
                + "{\"img\":\"winter.png\",\"stime\":\"2026-12-01 00:00:00\",\"etime\":\"2027-02-28 23:59:59\"}]}]}");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        assertEquals("winter.png", SplashActivity.findAd(day.parse("2026-12-14 08:00:00")).getImg());
        assertEquals("old.png", SplashActivity.findAd(day.parse("2026-01-31 23:00:00")).getImg());
        assertNull(SplashActivity.findAd(day.parse("2026-06-01 12:00:00")));
        assertNull(SplashActivity.findAd(day.parse("2027-03-01 00:00:00")));
    }
}

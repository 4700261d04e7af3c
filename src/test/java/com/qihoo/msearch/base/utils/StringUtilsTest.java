package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The parsing, coding, rounding and time rules that the history, parking and search code rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void numbersParseLeniently() {
        assertEquals(12, StringUtils.toInt(" 12 "));
        assertEquals(3, StringUtils.toInt("3.7"));
        assertEquals(0, StringUtils.toInt("abc"));
        assertEquals(0, StringUtils.toInt(null));
        assertEquals(1700000000123L, StringUtils.toLong("1700000000123"));
        assertEquals(116.397, StringUtils.toDouble("116.397"), 1e-9);
        assertEquals("116.39749", StringUtils.Decimal2Str(116.3974851, 5));
        assertEquals("39.90000", StringUtils.Decimal2Str(39.9, 5));
    }

    @Test
    public void timeDifferencesAreCountedInTheirUnit() {
        // getCurrentTime is in seconds, as the search history stores it.
        long now = StringUtils.getCurrentTime();
        assertTrue(Math.abs(now - System.currentTimeMillis() / 1000) <= 1);
        assertEquals(5, StringUtils.getDiffTime(1000, 1000 + 5 * 60 + 59, StringUtils.UNIT_MINUTE));
        assertEquals(2, StringUtils.getDiffTime(0, 2 * 3600 + 10, StringUtils.UNIT_HOUR));
        // A parking record of 48 hours ago is still recent (MapMediator: at most 48 with unit 1).
        long ms = System.currentTimeMillis();
        assertEquals(48, StringUtils.getDiffTimeMillis(ms - TimeUnit.HOURS.toMillis(48), ms, 1));
        assertEquals(49, StringUtils.getDiffTimeMillis(ms - TimeUnit.HOURS.toMillis(49) - 1, ms, 1));
        assertEquals(3, StringUtils.getDiffTimeMillis(0, TimeUnit.DAYS.toMillis(3), StringUtils.UNIT_DAY));
    }

    @Test
    public void urlTextRoundTrips() {
        String encoded = StringUtils.encodeURI("北京 南站&x=1");
        assertFalse(encoded.contains(" "));
        assertFalse(encoded.contains("&"));
        assertTrue(encoded.contains("%20"));
        assertEquals("北京 南站&x=1", StringUtils.decodeURL(encoded));
        assertEquals("", StringUtils.decodeURL(null));
        assertEquals("100%", StringUtils.decodeURL("100%"));
    }

    @Test
    public void closeTapsAreIgnored() {
        assertTrue(StringUtils.getEscapeTime(500));
        assertFalse(StringUtils.getEscapeTime(500));
        SystemClock.sleep(600);
        assertTrue(StringUtils.getEscapeTime(500));
    }
}

package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The parking and activity records that scene recognition keeps (history_self.db). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QSRSelfHistoryTest {
    private QSRSelfHistory history;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(QSRSelfHistory.class, "sInstance", null);
        history = QSRSelfHistory.getInstance(RuntimeEnvironment.getApplication());
        history.delAllRecord();
    }

    @Test
    public void parkingPlacesAreKeptNewestFirst() {
        Location car = new Location("");
        car.setLatitude(39.9);
        car.setLongitude(116.4);
        history.addRecord(new QUserPlace(QUserPlace.kPlaceParkedCar, 80, 1000L, car, "", "", ""));
        history.addRecord(new QUserPlace(QUserPlace.kPlaceParkedCar, 90, 2000L, car, "", "", ""));
        history.addRecord(new QMotionActivity(6, 70, 1500L));

        List<QDetectedResult> places = history.queryRecords(1);
        assertEquals(2, places.size());
        assertEquals(2000L, places.get(0).getTime());
        assertEquals(116.4, places.get(1).getLocation().getLongitude(), 1e-9);
        assertEquals(3, history.queryRecords().size());
        assertTrue(history.queryRecords(1500L) instanceof QMotionActivity);

        QUserPlace seen = (QUserPlace) history.queryRecords(2000L);
        seen.setStatus(1);
        history.updateRecord(seen);
        assertEquals(1, history.queryRecords(2000L).getStatus());

        history.delRecord(1000L);
        assertNull(history.queryRecords(1000L));
        assertEquals(1, history.queryRecords(1).size());
    }
}

package com.qihoo.srautosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.norbelix.mobile.lbs.LoopbackServer;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Scene recognition: leaving the car on foot reports where it was parked, with the server's position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParkingDetectionTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // a new test is a new process: the recognizer that an earlier test's app made goes
        ReflectionHelpers.setStaticField(ActivityRecognizer.class, "instance", null);
        SrAutoClient.serviceUrl = "http://" + server.authority() + "/srauto";
        // the URL signing reads the app's signing certificate, which a device always has
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
    }

    @After
    public void tearDown() {
        server.close();
    }

    private QUserPlace awaitPlace() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (QSRAutoService.USER_PLACE_UPDATE.equals(intent.getAction())) {
                    return intent.getParcelableExtra(QSRAutoService.USER_PLACE);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void walkingAfterDrivingReportsTheParkedCar() throws Exception {
        server.answer(200, "{\"code\":1,\"action\":3,\"loc\":{\"type\":1,\"location\":[39.98,116.48],"
                + "\"radius\":20,\"country\":\"China\",\"city\":\"Beijing\"}}");
        ServiceController<QSRAutoService> controller = Robolectric.buildService(QSRAutoService.class).create();
        QSRAutoService service = controller.get();
        ActivityListener listener = new ActivityListener(service.recognizer);
        long now = System.currentTimeMillis();

        listener.onActivityChanged(Collections.singletonList(new QMotionActivity(6, 90, now - 60000)));
        listener.onActivityChanged(Collections.singletonList(new QMotionActivity(3, 90, now)));

        QUserPlace place = awaitPlace();
        assertNotNull(place);
        assertEquals(QUserPlace.kPlaceParkedCar, place.getType());
        // a parked car without its own fix gets 50, and 10 more for a server fix better than 60 m
        assertEquals(60, place.getConfidence());
        assertEquals(39.98, place.getLocation().getLatitude(), 1e-9);
        assertTrue(server.requests.get(0).startsWith("/srauto"));
        service.recognizer.stop();
        controller.destroy();
    }

    @Test
    public void theServiceSetsBothDailyAlarmsAroundMidnight() {
        ServiceController<QSRAutoService> controller = Robolectric.buildService(QSRAutoService.class).create();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        Set<Integer> hours = new HashSet<>();
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                at.setTimeInMillis(alarm.getTriggerAtMs());
                hours.add(at.get(Calendar.HOUR_OF_DAY));
            }
        }
        // 23:30 and 00:30 start the service again across the day change
        assertEquals(new HashSet<>(Arrays.asList(23, 0)), hours);
        controller.get().recognizer.stop();
        controller.destroy();
    }
}

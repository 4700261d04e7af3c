package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Looper;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.srautosdk.QSRAutoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import servers.ReportServer;
import servers.Servers;

/**
 * Scene recognition run as the app starts it: the app's service starts the recognition service, whose
 * requests (/oftenloc, /srauto) the scene server answers; a parked car that the recognition service's
 * simulation reports is notified, reported to the report host and kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("not started: " + service.getName());
        return null;
    }

    private static boolean served(Servers servers, String path) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            synchronized (servers.log) {
                for (String request : servers.log) {
                    if (request.contains(path)) {
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void theServicesAskTheSceneServerAndASimulatedParkedCarIsNotifiedReportedAndKept() throws Exception {
        // an installed app carries its signing certificate, which the scene SDK signs its requests with
        try (InputStream cert = getClass().getResourceAsStream("/com/qihoo/msearch/activity/host-cert.der")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(cert.readAllBytes())};
        }
        try (Servers servers = Servers.start()) {
            SystemUtils.startAutoService(app);
            ServiceController<QSRSelfService> self =
                    Robolectric.buildService(QSRSelfService.class, nextStarted(QSRSelfService.class)).create().startCommand(0, 1);
            ServiceController<QSRAutoService> auto =
                    Robolectric.buildService(QSRAutoService.class, nextStarted(QSRAutoService.class)).create().startCommand(0, 1);
            assertTrue("often places asked", served(servers, "/oftenloc"));
            assertTrue("scene asked", served(servers, "/srauto"));

            Location car = new Location("gps");
            car.setLatitude(39.9125);
            car.setLongitude(116.409);
            QUserPlace parked = new QUserPlace(QUserPlace.kPlaceParkedCar, 90, System.currentTimeMillis(), car);
            parked.setStatus(QUserPlace.kStatusEnter);
            auto.withIntent(new Intent(QSRAutoService.SIMULATE_PLACE).putExtra(QSRAutoService.USER_PLACE, parked))
                    .startCommand(0, 2);
            assertTrue("reported", served(servers, "map-report.example/app/mapapp/report"));

            Map<String, String> report = ReportServer.received().get(ReportServer.received().size() - 1);
            assertEquals("Parking", report.get("type"));
            assertEquals("39.9125", report.get("lat"));
            List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications();
            boolean parkingShown = false;
            for (Notification notification : shown) {
                parkingShown |= "停车时间".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
            assertTrue("parking notified", parkingShown);
            List<QDetectedResult> kept = QSRSelfHistory.getInstance(app).queryRecords(1);
            assertEquals(QUserPlace.kPlaceParkedCar, kept.get(0).getType());
            auto.destroy();
            self.destroy();
        }
    }
}

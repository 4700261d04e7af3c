package com.qihoo.pushsdk.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.pushsdk.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import servers.PushServer;
import servers.Servers;

/**
 * Push, from the app's start: the client gets the push server's address from the dispatch server,
 * connects, binds as device@app key, hands a pushed message on to the app and acknowledges it; a
 * dispatch list that cannot be reached, or whose answer does not parse, is asked again; a system
 * broadcast such as the boot has the client checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next service that the app starts of the given class, running the main looper meanwhile. */
    private Intent nextStarted(Class<?> service) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("not started: " + service.getName());
        return null;
    }

    private PushServer.Frame nextFrame(PushServer server, int op) throws InterruptedException {
        while (true) {
            PushServer.Frame frame = server.received.poll(10, TimeUnit.SECONDS);
            assertTrue("no frame of op " + op, frame != null);
            if (frame.op == op) {
                return frame;
            }
        }
    }

    @Test
    public void bootHasThePushClientChecked() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PushService.actionCheckConn, nextStarted(PushService.class).getAction());
    }

    @Test
    public void clientBindsAndHandsOnAndAcknowledgesTheMessagesHeldForItsApp() throws Exception {
        try (Servers servers = Servers.start()) {
            PushServer server = PushServer.running();
            assertTrue(SystemUtils.initQPushClient(app));
            ServiceController<PushService> service =
                    Robolectric.buildService(PushService.class, nextStarted(PushService.class)).create();
            try {
                service.startCommand(0, 1);
                assertTrue(nextStarted(PushLocalService.class).getBooleanExtra("bindSuccess", false));
                assertEquals(AndroidUtils.getDeviceM2(app) + "@YOUR_PUSH_APP_KEY", nextFrame(server, 2).headers.get("u"));

                Intent delivered = nextStarted(PushLocalService.class);
                assertEquals(9001L, delivered.getLongExtra("message_id", 0));
                assertTrue(delivered.getStringExtra("message").contains("transmission"));
                assertEquals("9001", nextFrame(server, 4).headers.get("ack"));
            } finally {
                service.withIntent(new Intent(app, PushService.class).setAction(PushService.actionStopPush))
                        .startCommand(0, 2).destroy();
            }
        }
    }

    @Test
    public void aDispatchListThatCannotBeReachedIsAskedAgainUntilTheClientBinds() throws Exception {
        Servers.start().close();
        assertTrue(SystemUtils.initQPushClient(app));
        ServiceController<PushService> service =
                Robolectric.buildService(PushService.class, nextStarted(PushService.class)).create();
        try {
            service.startCommand(0, 1);
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            try (Servers servers = Servers.start()) {
                PushServer server = PushServer.running();
                PushServer.Frame bind = null;
                for (int i = 0; i < 300 && bind == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                    bind = server.received.poll(20, TimeUnit.MILLISECONDS);
                }
                assertTrue("bound after the dispatch list answered", bind != null && bind.op == 2);
            }
        } finally {
            service.withIntent(new Intent(app, PushService.class).setAction(PushService.actionStopPush))
                    .startCommand(0, 2).destroy();
        }
    }

    @Test
    public void aDispatchListThatDoesNotParseIsAskedAgain() throws Exception {
        try (Servers servers = Servers.start()) {
            servers.route(String.valueOf(Servers.PUSH), "/v1/list/ip", (req, res) -> res.text(200, "busy"));
            // A day on, an address list that an earlier test left in the client is out of date.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
            assertTrue(SystemUtils.initQPushClient(app));
            ServiceController<PushService> service =
                    Robolectric.buildService(PushService.class, nextStarted(PushService.class)).create();
            try {
                service.startCommand(0, 1);
                long asked = 0;
                for (int i = 0; i < 150 && asked < 2; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                    asked = servers.log.stream().filter(r -> r.contains("/v1/list/ip")).count();
                }
                assertTrue("dispatch list asked " + asked + " times", asked >= 2);
            } finally {
                service.withIntent(new Intent(app, PushService.class).setAction(PushService.actionStopPush))
                        .startCommand(0, 2).destroy();
            }
        }
    }
}

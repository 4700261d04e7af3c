package com.qihoo.antivirus.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Update check: a newer version on the update server is announced, then its package downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCommandTest {
    private HttpServer server;
    private String answer;
    private final Map<String, Intent> received = new ConcurrentHashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/app.apk", exchange -> {
            byte[] body = "APK-BYTES".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        UpdateCommand.serverUrl = base + "/update";
        answer = "app_version=4.2.0\napp_desc=Faster routes\napp_size=9\nforce=0\napp_url=" + base + "/app.apk\n";
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"UPDATE_NOTICE_E", "UPDATE_CHECK_OVER_E", "UPDATE_OVER_E", "ERROR_E"}) {
            filter.addAction(UpdateCommand.ACTION_PREFIX + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.put(intent.getAction().substring(UpdateCommand.ACTION_PREFIX.length()), intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent await(String action) throws InterruptedException {
        for (int i = 0; i < 100 && !received.containsKey(action); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.get(action);
    }

    private static HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product", "map_360");
        params.put("permission", "com.qihoo.antivirus.update.permission.map_360");
        return params;
    }

    @Test
    public void newerVersionIsAnnouncedAndDownloaded() throws Exception {
        assertEquals(0, UpdateCommand.startUpdate(app, 3, "4.1.0.1004", params()));
        Intent notice = await("UPDATE_NOTICE_E");
        assertNotNull(notice);
        assertEquals("4.2.0", notice.getStringExtra("app_version"));
        assertEquals("0", notice.getStringExtra("app_patch_size"));
        // a notice is the check's answer: "checked, nothing new" does not follow it
        assertEquals(null, received.get("UPDATE_CHECK_OVER_E"));

        UpdateCommand.startDownLoadApk(app, false);
        Intent over = await("UPDATE_OVER_E");
        assertNotNull(over);
        assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(over.getStringExtra("app_path")).toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionIsNoUpdateAndMissingProductIsAParamError() throws Exception {
        answer = "app_version=4.1.0.1004\n";
        assertEquals(0, UpdateCommand.startUpdate(app, 3, "4.1.0.1004", params()));
        assertNotNull(await("UPDATE_CHECK_OVER_E"));
        assertEquals(null, received.get("UPDATE_NOTICE_E"));

        assertEquals(UpdateCommand.RESULT_PARAM_ERROR, UpdateCommand.startUpdate(app, 3, "4.1.0.1004", new HashMap<String, String>()));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertEquals(1, UpdateCommand.compareVersion("4.2.0.1010", "4.1.0.1004"));
        assertEquals(1, UpdateCommand.compareVersion("4.10", "4.9"));
        assertEquals(0, UpdateCommand.compareVersion("4.1", "4.1.0"));
        assertEquals(-1, UpdateCommand.compareVersion("4.1.0.999", "4.1.0.1004"));
    }
}

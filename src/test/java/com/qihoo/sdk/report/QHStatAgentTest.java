package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.network.NetworkSender;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/** Statistics: events go to the file queue and are uploaded, gzip+Base64, to the report server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QHStatAgentTest {
    private HttpServer server;
    private final BlockingQueue<JSONObject> uploads = new LinkedBlockingQueue<>();
    private final AtomicInteger status = new AtomicInteger(200);
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            if ("POST".equals(exchange.getRequestMethod()) && status.get() == 200) {
                try {
                    uploads.add(new JSONObject(new String(readAll(new GZIPInputStream(
                            new ByteArrayInputStream(Base64.decode(body, Base64.NO_WRAP)))), "UTF-8")));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps for the whole process the context it was started with (QHStatAgent.init,
        // e.g. by an earlier test of the app's start) and the servers of its network start;
        // Robolectric runs each test with a new Application in the same JVM, so both are set anew,
        // after the SDK's tasks still queued from there.
        drain();
        GlobalConfig.init(app);
        NetworkSender.init(app);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        GlobalConfig.reportUrl = base + "/pstat/plog.php";
        GlobalConfig.updateUrl = base + "/update/update.php";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void drain() throws Exception {
        EventReporter.getExecutor(app).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** The next upload that carries the event; uploads of other events are skipped. */
    private JSONObject nextUploadWith(String key) throws Exception {
        while (true) {
            JSONObject upload = uploads.poll(10, TimeUnit.SECONDS);
            assertNotNull(upload);
            JSONArray events = upload.optJSONArray("event");
            for (int i = 0; events != null && i < events.length(); i++) {
                if (key.equals(events.getJSONObject(i).getString("key"))) {
                    return upload;
                }
            }
        }
    }

    @Test
    public void eventIsQueuedThenUploadedUnderTheHeader() throws Exception {
        Map<String, String> seg = new HashMap<>();
        seg.put("from", "home");
        QHStatAgent.onEvent(app, "search_click", seg, 2, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
        drain();

        JSONObject upload = nextUploadWith("search_click");
        assertEquals("YOUR_APP_KEY", upload.getJSONObject("header").getString("appkey"));
        JSONArray events = upload.getJSONArray("event");
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("search_click", event.getString("key"));
        assertEquals(2, event.getInt("acc"));
        assertEquals("home", event.getJSONObject("seg").getString("from"));
        assertTrue(event.getString("session").length() > 0);
        assertTrue(DataUploader.isEmpty(app));
    }

    @Test
    public void refusedUploadKeepsTheQueueForTheNextTry() throws Exception {
        status.set(500);
        QHStatAgent.onEvent(app, "route_plan", (String) null, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
        drain();
        assertFalse(DataUploader.isEmpty(app));
        assertTrue(QHStatAgent.uploadFailed);

        status.set(200);
        assertTrue(DataUploader.upload(app, true));
        nextUploadWith("route_plan");
        assertTrue(DataUploader.isEmpty(app));
        assertFalse(QHStatAgent.uploadFailed);
    }
}

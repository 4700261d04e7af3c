package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.SharedPreferencesUtil;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.network.NetworkSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import servers.Servers;
import servers.StatsServer;

/** Statistics: events go to the file queue and are uploaded, gzip+Base64, to the report server, which decodes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QHStatAgentTest {
    private Servers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = Servers.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps for the whole process the context it was started with (QHStatAgent.init,
        // e.g. by an earlier test of the app's start) and the servers of its network start;
        // Robolectric runs each test with a new Application in the same JVM, so both are set anew,
        // after the SDK's tasks still queued from there.
        drain();
        GlobalConfig.init(app);
        NetworkSender.init(app);
        String base = "http://127.0.0.1:" + Servers.STATS;
        GlobalConfig.reportUrl = base + "/pstat/plog.php";
        GlobalConfig.updateUrl = base + "/update/update.php";
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private void drain() throws Exception {
        EventReporter.getExecutor(app).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** The last event of the key that the statistics server received. */
    private JsonObject received(String key) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (StatsServer.events) {
                for (int i = StatsServer.events.size() - 1; i >= 0; i--) {
                    if (key.equals(StatsServer.events.get(i).get("key").getAsString())) {
                        return StatsServer.events.get(i);
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void eventIsQueuedThenUploadedUnderTheHeader() throws Exception {
        Map<String, String> seg = new HashMap<>();
        seg.put("from", "home");
        QHStatAgent.onEvent(app, "search_click", seg, 2, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
        drain();

        JsonObject event = received("search_click");
        assertNotNull(event);
        assertEquals(2, event.get("acc").getAsInt());
        assertEquals("home", event.getAsJsonObject("seg").get("from").getAsString());
        assertTrue(event.get("session").getAsString().length() > 0);
        assertEquals("the channel of the stats asset", "100000", event.get("ch").getAsString());
        assertTrue(DataUploader.isEmpty(app));
    }

    @Test
    public void refusedUploadKeepsTheQueueForTheNextTry() throws Exception {
        servers.close();
        QHStatAgent.onEvent(app, "route_plan", (String) null, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
        drain();
        assertFalse(DataUploader.isEmpty(app));
        assertTrue(QHStatAgent.uploadFailed);

        servers = Servers.start();
        assertTrue(DataUploader.upload(app, true));
        assertNotNull(received("route_plan"));
        assertTrue(DataUploader.isEmpty(app));
        assertFalse(QHStatAgent.uploadFailed);
    }

    @Test
    public void anEventTheConfigMarksRealTimeIsUploadedAtOnce() throws Exception {
        // An upload just made, so the interval of an L5 event has not passed.
        QHStatAgent.onEvent(app, "route_plan", (String) null, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
        drain();
        assertNotNull(received("route_plan"));

        // As ConfigLoader stores the config's "events": {"poi_call": {"t": 1}}.
        SharedPreferencesUtil.putValue(app, "SP_EVENTLIST_FILE_NAME", "poi_call", "{\"t\":1}");
        QHStatAgent.onEvent(app, "poi_call", 1);
        drain();
        assertNotNull(received("poi_call"));
    }

    @Test
    public void aPageTimedByTheBrowserIsUploadedAsAPage() throws Exception {
        QdasManager.setContext(app);
        QdasManager.getInstance().onPageStart("NewsPage");
        QdasManager.getInstance().onPageEnd("NewsPage");
        drain();
        assertTrue(DataUploader.upload(app, true));

        assertFalse(StatsServer.pages.isEmpty());
        assertEquals("NewsPage", StatsServer.pages.get(StatsServer.pages.size() - 1).get("activities").getAsString());
    }
}

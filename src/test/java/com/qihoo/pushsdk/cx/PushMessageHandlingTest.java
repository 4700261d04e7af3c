package com.qihoo.pushsdk.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.sdk.report.common.GlobalConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Push: a message from the push server reaches the app's PushIntentService as the right event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageHandlingTest {
    public static class RecordingService extends PushIntentService {
        static final List<PushMessageModel> events = new ArrayList<>();

        @Override public void onConnected() { }
        @Override public void onDisconnected() { }
        @Override public void onReceivePassThroughMessage(PushMessageModel model) { events.add(model); }
        @Override public void onNotificationMessageArrived(PushMessageModel model) { events.add(model); }
        @Override public void onNotificationMessageClicked(PushMessageModel model) { events.add(model); }
        @Override public void onToken(PushMessageModel model) { }
        @Override public void onSetAlias(PushMessageModel model) { }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalConfig.reportUrl = "http://127.0.0.1:9/plog";
        GlobalConfig.updateUrl = "http://127.0.0.1:9/update";
        RecordingService.events.clear();
        PushMessageManager.getInstance().registerPushIntentService(app, RecordingService.class);
    }

    private PushMessageModel deliver(String message, long id) {
        Intent intent = new Intent(app, PushLocalService.class);
        intent.putExtra("message", message);
        intent.putExtra("message_id", id);
        Robolectric.buildService(PushLocalService.class, intent).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        return RecordingService.events.get(RecordingService.events.size() - 1);
    }

    @Test
    public void notificationArrivesAndItsClickOpensTheApp() throws Exception {
        JSONObject notification = new JSONObject().put("title", "Traffic ahead").put("description", "Jam on ring road")
                .put("jumpData", "route=1");
        String message = new JSONObject().put("msgtype", 1).put("notification", notification.toString()).toString();

        PushMessageModel model = deliver(message, 42L);
        assertEquals("key_notification_arrived", model.messageType);
        assertEquals("42", model.messageId);
        assertEquals("Traffic ahead", model.title);
        assertEquals("route=1", model.jumpData);

        Intent click = new Intent(app, RecordingService.class).putExtra("key_message", model);
        Robolectric.buildService(RecordingService.class, click).create().startCommand(0, 2);
        assertEquals("key_notification_clicked", RecordingService.events.get(RecordingService.events.size() - 1).messageType);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), opened.getComponent() != null ? opened.getComponent().getPackageName() : opened.getPackage());
    }

    @Test
    public void passThroughIsHandedOnAndUnknownMessagesAreDropped() throws Exception {
        String message = new JSONObject().put("msgtype", 0)
                .put("transmission", new JSONObject().put("content", "{\"poi\":7}")).toString();
        PushMessageModel model = deliver(message, 7L);
        assertEquals("key_receive_through_message", model.messageType);
        assertEquals("{\"poi\":7}", model.content);

        int before = RecordingService.events.size();
        assertNull(deliver("{\"msgtype\":5}", 8L));
        assertEquals(before, RecordingService.events.size());
    }
}

package com.qihoo.shenbian.mywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.jsInterface.InjdectJs;
import com.qihoo.shenbian.mywebview.jsBridge.DefaultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The browser's JS bridge: a page calls a handler of the injected interfaces by name and gets its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeWebViewTest {

    public static class TitleCollector {
        public final List<String> titles = new ArrayList<String>();

        public void onEvent(BrowserEvents.onReceivedWebTitle event) {
            titles.add(event.title);
        }
    }

    @Test
    public void aPageCallsAnInjectedHandlerAndGetsItsAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyBridgeWebView view = new MyBridgeWebView(activity);
        BridgeWebView web = view.getWebview();
        InjdectJs.InjectAllJsNode(activity, web);
        BridgeWebViewClient client = new BridgeWebViewClient(web, activity);
        client.setDefaultHandler(new DefaultHandler());
        TitleCollector collector = new TitleCollector();
        QEventBus.getEventBus().register(collector);
        try {
            assertTrue(client.shouldOverrideUrlLoading(web,
                    "shenbianbridge://getWebName?data=%7B%22param%22%3A%22Coupons%22%7D&callbackId=7"));
            assertEquals("[Coupons]", collector.titles.toString());
            assertEquals("javascript:window.ShenbianBridge&&window.ShenbianBridge.onCallback(\"7\",\"\");",
                    shadowOf(web).getLastLoadedUrl());

            assertTrue(client.shouldOverrideUrlLoading(web, "shenbianbridge://noSuchHandler?callbackId=8"));
            assertEquals("javascript:window.ShenbianBridge&&window.ShenbianBridge.onCallback(\"8\",\"\");",
                    shadowOf(web).getLastLoadedUrl());
        } finally {
            QEventBus.getEventBus().unregister(collector);
        }
    }

    @Test
    public void webLinksStayInTheViewAndOtherSchemesGoToTheSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeWebView web = new BridgeWebView(activity);
        BridgeWebViewClient client = new BridgeWebViewClient(web, activity);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.map.example/orders/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}

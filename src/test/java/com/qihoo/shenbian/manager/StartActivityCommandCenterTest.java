package com.qihoo.shenbian.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.LocationManager;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.activity.BrowerActivity;
import com.qihoo.shenbian.activity.OrderActivity;
import com.qihoo.shenbian.activity.SortActivity;
import com.qihoo.shenbian.properties.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app-scheme router: the links that the screens post as LoadUrl open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartActivityCommandCenterTest {
    private Application app;
    private StartActivityCommandCenter center;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        center = new StartActivityCommandCenter(app);
        LocationManager.setLastLocationInfo(null); // the device has no fix yet
    }

    @After
    public void tearDown() {
        center.onDestroy();
    }

    private Intent open(String url, boolean forceTitle, String title) {
        QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, forceTitle, title, false));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appLinksOpenTheirScreens() {
        Intent sort = open("360map://com.qihoo.shenbian.sort", false, null);
        assertEquals(SortActivity.class.getName(), sort.getComponent().getClassName());
        assertTrue((sort.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent orders = open("360map://com.qihoo.shenbian.usercenter", false, null);
        assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
    }

    @Test
    public void webBrowserAndFeedbackLinksOpenTheBrowser() {
        Intent web = open("http://m.map.example/app/tuan?id=1", true, "Deal");
        assertEquals(BrowerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.map.example/app/tuan?id=1", web.getStringExtra("url"));
        assertEquals("Deal", web.getStringExtra("title"));
        assertTrue(web.getBooleanExtra("forceUseMyTitle", false));

        Intent browser = open("360map://com.qihoo.shenbian.browser/?url=http%3a%2f%2fm.map.example%2fapp%3fid%3d2", false, null);
        assertEquals("http://m.map.example/app?id=2", browser.getStringExtra("url"));

        Intent feedback = open("360map://com.qihoo.shenbian.feedback/?title=Feedback&url=http%3a%2f%2finfo.example%2ffeedback.html", false, null);
        assertEquals("http://info.example/feedback.html", feedback.getStringExtra("url"));
        assertEquals("Feedback", feedback.getStringExtra("title"));
        assertTrue(feedback.getBooleanExtra("alwaysUseMyTitle", false));
    }

    @Test
    public void listSearchAndDetailLinksOpenTheirWebPages() {
        Intent list = open("360map://com.qihoo.shenbian.list/?cate=catering&keyword=%E9%A4%90%E5%8E%85&cityname=%E5%8C%97%E4%BA%AC&mso_x=116.3&mso_y=39.9", false, null);
        assertEquals(String.format(UrlConfig.API_ALL_SHOPS, "%E9%A4%90%E5%8E%85", "116.3%2C39.9", "%E5%8C%97%E4%BA%AC"),
                list.getStringExtra("url"));
        assertEquals("餐厅", list.getStringExtra("title"));

        Intent search = open("360map://com.qihoo.shenbian.search/?keyword=park", false, null);
        assertEquals(String.format(UrlConfig.API_ALL_SHOPS, "park", "", ""), search.getStringExtra("url"));

        Intent detail = open("360map://com.qihoo.shenbian.poidetail/?pguid=abc123&nm=Cafe", false, null);
        assertEquals(String.format(UrlConfig.API_SHARE_POI, "abc123"), detail.getStringExtra("url"));
        assertEquals("Cafe", detail.getStringExtra("title"));
    }

    @Test
    public void linksThatNameNoScreenOpenNothing() {
        assertNull(open("360map://com.qihoo.shenbian.fanbu", false, null));
        assertNull(open("360map://zhoubian", false, null));
        assertNull(open("other://com.qihoo.shenbian.sort", false, null));
        assertNull(open("360map://com.qihoo.shenbian.list/?cate=spot", false, null));
        assertNull(open("360map://com.qihoo.shenbian.browser/?url=javascript%3aalert(1)", false, null));
    }
}

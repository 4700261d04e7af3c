package com.qihoo.shenbian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import servers.Servers;
import webhost.ShadowPageWebView;

/** A category's link opens its list page of the place services' mobile site in the module's browser, with the category's places. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QihooApplication.class)
public class CategoryListPageTest {
    @After
    public void tearDown() {
        QihooApplication.getInstance().onTerminate();
    }

    @Test
    public void aCategoryShowsItsLoadedListPage() throws Exception {
        try (Servers servers = Servers.start()) {
            QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.list/?keyword=火锅", false, null, false));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BrowerActivity.class.getName(), started.getComponent().getClassName());

            BrowerActivity page = Robolectric.buildActivity(BrowerActivity.class, started).setup().get();
            View loading = page.findViewById(R.id.loading_page);
            for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(View.GONE, loading.getVisibility());
            assertEquals("火锅", ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertTrue(servers.log.toString(), servers.log.contains("GET mobile.placesvc.example/"));
            // the page lists the keyword's places (the page's snapshot, since its script does not run here)
            View web = ((ViewGroup) page.findViewById(R.id.my_webView)).getChildAt(0);
            String shown = ((ShadowPageWebView) Shadow.extract(web)).getPageText();
            assertTrue(shown, shown.contains("海底捞火锅(西单店)") && shown.contains("东来顺饭庄(王府井店)") && !shown.contains("全聚德"));
        }
    }
}

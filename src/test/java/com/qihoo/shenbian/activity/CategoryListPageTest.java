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

/**
 * A category's link opens its list page of the place services' mobile site in the module's browser, with the category's places;
 * a promotion's link lists the places that have one, and a place's link opens its page.
 */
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

    /** The text of the page that the link opens in the module's browser, once loaded. */
    private static String pageOf(String link) throws InterruptedException {
        QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(link, false, null, false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BrowerActivity page = Robolectric.buildActivity(BrowerActivity.class, started).setup().get();
        View loading = page.findViewById(R.id.loading_page);
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ((ShadowPageWebView) Shadow.extract(((ViewGroup) page.findViewById(R.id.my_webView)).getChildAt(0))).getPageText();
    }

    @Test
    public void aPromotionListsThePlacesWithItsOffersAndAPlaceOpensItsPage() throws Exception {
        try (Servers servers = Servers.start()) {
            String deals = pageOf("360map://com.qihoo.shenbian.promotion/?cate=coupon&keyword=%E5%9B%A2%E8%B4%AD%E5%95%86%E6%88%B7&filter=团购");
            assertTrue(deals, deals.contains("全聚德(前门店)") && deals.contains("团购：烤鸭双人套餐") && !deals.contains("故宫博物院"));
            String place = pageOf("360map://com.qihoo.shenbian.poidetail/?pguid=bj006&nm=");
            assertTrue(place, place.contains("全聚德(前门店)") && place.contains("烤鸭双人套餐") && place.contains("信息有误？报告该地点问题"));
        }
    }
}

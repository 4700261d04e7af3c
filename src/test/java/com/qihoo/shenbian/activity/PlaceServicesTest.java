package com.qihoo.shenbian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import servers.Servers;

/** The module's favourites and coupons against the place services' replacement: the device's entries of the data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QihooApplication.class)
public class PlaceServicesTest {
    @After
    public void tearDown() {
        QihooApplication.getInstance().onTerminate();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the list's rows once it shows the given count of rows (answers come on Volley's threads). */
    private static List<String> rows(Activity activity, int listId, int count) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() - list.getFooterViewsCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts(list.getAdapter().getView(i, null, list), shown);
        }
        return shown;
    }

    @Test
    public void favouritesAndCouponsShowTheDevicesEntries() throws Exception {
        try (Servers servers = Servers.start()) {
            FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
            List<String> coupons = rows(favorites, R.id.favorite_listview, 2);
            assertTrue(coupons.toString(), coupons.contains("全聚德(前门店)") && coupons.contains("首都电影院(西单店)"));
            favorites.setShowCouponTab(false);
            favorites.refreshList(false, false);
            List<String> places = rows(favorites, R.id.favorite_listview, 2);
            assertEquals("[故宫博物院, 景山前街4号, 东来顺饭庄(王府井店), 王府井大街198号]", places.toString());

            CouponsActivity mine = Robolectric.buildActivity(CouponsActivity.class).setup().get();
            List<String> rows = rows(mine, R.id.coupons_listview_around, 3);
            assertTrue(rows.toString(), rows.contains("烤鸭双人套餐") && rows.contains("火锅四人餐") && rows.contains("包子早餐券"));
        }
    }
}

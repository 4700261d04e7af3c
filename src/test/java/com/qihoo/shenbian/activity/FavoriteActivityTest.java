package com.qihoo.shenbian.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian.bean.FavoriteBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The favourites screen: the server's list is split into the coupon and the place tabs; checked ones are deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QihooApplication.class)
public class FavoriteActivityTest {
    private static final String LIST = "{\"errno\":0,\"data\":["
            + "{\"id\":\"1\",\"pguid\":\"p1\",\"type\":1,\"poi\":{\"name\":\"Cafe\",\"address\":\"Road 1\"}},"
            + "{\"id\":\"2\",\"pguid\":\"p2\",\"type\":2,\"coupon_id\":\"c9\",\"coupon\":{\"name\":\"Set meal\",\"price\":9.9}},"
            + "{\"id\":\"3\",\"pguid\":\"p3\",\"type\":1,\"poi\":{\"name\":\"Park\"}}]}";

    /** No request queue: the screen's own list request goes nowhere, and the test hands it the server's answer. */
    @Before
    public void dropRequestQueue() throws Exception {
        Field queue = HttpManager.class.getDeclaredField("httpmanager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        QihooApplication.getInstance().onTerminate();
        dropRequestQueue();
    }

    private static ListAdapter adapterOf(FavoriteActivity activity) {
        return ((ListView) activity.findViewById(R.id.favorite_listview)).getAdapter();
    }

    @Test
    public void theListIsSplitIntoTabsAndCheckedFavouritesAreDeleted() {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        activity.getFavorListResponseListener().onResponse(LIST);

        assertEquals(1, adapterOf(activity).getCount());
        FavoriteBean.Favorite coupon = (FavoriteBean.Favorite) adapterOf(activity).getItem(0);
        assertEquals("Set meal", coupon.getCoupon().getName());
        activity.setShowCouponTab(false);
        activity.refreshList(false, true);
        assertEquals(2, adapterOf(activity).getCount());
        FavoriteBean.Favorite park = (FavoriteBean.Favorite) adapterOf(activity).getItem(1);
        assertEquals("Park", park.getPoi().getName());

        coupon.setChecked(true);
        park.setChecked(true);
        assertEquals("2-p2-2-c9,3-p3-1", activity.getDelParam());
        activity.getDelFavorResponseListener().onResponse("{\"errno\":0}");
        assertEquals(1, adapterOf(activity).getCount());
        assertEquals("", activity.getDelParam());
    }
}

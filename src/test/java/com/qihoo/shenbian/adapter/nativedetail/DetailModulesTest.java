package com.qihoo.shenbian.adapter.nativedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.adapter.nativedetail.normal.IndoorModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.ParkingAndExit;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Place-detail modules: a module's title row and its rows, shown through the detail list's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    private static DefaultListBean.Poi.Children child(String name) {
        DefaultListBean.Poi.Children c = new DefaultListBean.Poi.Children();
        c.name = name;
        return c;
    }

    private CommonAdapter adapterOf(List<AbstactListViewItem> items) {
        CommonAdapter adapter = new CommonAdapter(app) {
        };
        adapter.setData(items);
        return adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void facilitiesModuleShowsItsTitleAndOneRowPerGroup() {
        DefaultListBean.Poi poi = new DefaultListBean.Poi();
        ParkingAndExit module = new ParkingAndExit(poi, new ArrayList<String>());
        assertFalse(module.shouldAddModule());

        DefaultListBean.Poi.ChildrenInfo parking = new DefaultListBean.Poi.ChildrenInfo();
        parking.name = "Parking";
        parking.children = new ArrayList<DefaultListBean.Poi.Children>();
        parking.children.add(child("P1"));
        parking.children.add(child(""));
        parking.children.add(child("P2"));
        poi.typeChildren = new ArrayList<DefaultListBean.Poi.ChildrenInfo>();
        poi.typeChildren.add(parking);
        assertTrue(module.shouldAddModule());

        List<AbstactListViewItem> items = new ArrayList<AbstactListViewItem>();
        items.add(module.createTitleView(app));
        int index = 0;
        for (DefaultListBean.Poi.ChildrenInfo info : poi.typeChildren) {
            items.add(module.createItemView(info, index++, app));
        }
        CommonAdapter adapter = adapterOf(items);

        View title = adapter.getView(0, null, parent);
        assertEquals(module.getModuleName(), text(title, R.id.detail_module_title));
        assertEquals(View.GONE, title.findViewById(R.id.detail_card_title_arrow).getVisibility());
        View row = adapter.getView(1, null, parent);
        assertEquals("Parking", text(row, R.id.parking_exit_name));
        assertEquals("P1 / P2", text(row, R.id.parking_exit_children));
    }

    public static class LinkCollector {
        public final List<String> opened = new ArrayList<String>();

        public void onEvent(BrowserEvents.LoadUrl event) {
            opened.add(event.url);
        }
    }

    @Test
    public void aTitleWithALinkOpensItWhenTapped() {
        LinkCollector subscriber = new LinkCollector();
        QEventBus.getEventBus().register(subscriber);
        try {
            IndoorModule module = new IndoorModule(new DefaultListBean.Poi());
            View title = adapterOf(java.util.Collections.singletonList(module.createTitleView(app))).getView(0, null, parent);
            assertEquals(View.VISIBLE, title.findViewById(R.id.detail_card_title_arrow).getVisibility());
            title.performClick();
            assertEquals(java.util.Collections.singletonList("360map://indoor"), subscriber.opened);
        } finally {
            QEventBus.getEventBus().unregister(subscriber);
        }
    }
}

package com.qihoo.shenbian.adapter.nativedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.detail.CommunityServiceParser;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.adapter.nativedetail.list.TalentList;
import com.qihoo.shenbian.adapter.nativedetail.normal.IndoorModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.ParkingAndExit;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.VariLengthTab;
import com.qihoo.shenbian.view.detail.CollapseViewItem;
import com.qihoo.shenbian.view.detail.ExpandViewItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Place-detail modules: a module's title row and its rows, shown through the detail list's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /** A row's image asks the request queue, made here for this test's app: later tests start with none. */
    @After
    public void tearDown() throws Exception {
        Field queue = HttpManager.class.getDeclaredField("httpmanager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    private static DefaultListBean.Poi.Children child(String name) {
        DefaultListBean.Poi.Children c = new DefaultListBean.Poi.Children();
        c.name = name;
        return c;
    }

    private CommonAdapter adapterOf(List<AbstactListViewItem> items) {
        CommonAdapter adapter = new DetailAdapter(app);
        adapter.setData(items);
        return adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DefaultListBean.Poi.ChildrenInfo group(String name, String... children) {
        DefaultListBean.Poi.ChildrenInfo info = new DefaultListBean.Poi.ChildrenInfo();
        info.name = name;
        info.children = new ArrayList<DefaultListBean.Poi.Children>();
        for (String c : children) {
            info.children.add(child(c));
        }
        return info;
    }

    @Test
    public void facilitiesModuleShowsItsTitleAFirstGroupAndExpandsToTheRest() {
        DefaultListBean.Poi poi = new DefaultListBean.Poi();
        List<String> expanded = new ArrayList<String>();
        ParkingAndExit module = new ParkingAndExit(poi, expanded);
        DetailAdapter adapter = new DetailAdapter(app);
        List<AbstactListViewItem> items = new ArrayList<AbstactListViewItem>();
        adapter.getFilter().filterModule(items, module);
        assertTrue(items.isEmpty());

        poi.typeChildren = new ArrayList<DefaultListBean.Poi.ChildrenInfo>();
        poi.typeChildren.add(group("Parking", "P1", "", "P2"));
        poi.typeChildren.add(group("Exits", "A"));
        adapter.getFilter().filterModule(items, module);
        assertEquals(3, items.size());
        assertTrue(items.get(2) instanceof ExpandViewItem);
        adapter.setData(items);
        View title = adapter.getView(0, null, parent);
        assertEquals(module.getModuleName(), text(title, R.id.detail_module_title));
        assertEquals(View.GONE, title.findViewById(R.id.detail_card_title_arrow).getVisibility());
        View row = adapter.getView(1, null, parent);
        assertEquals("Parking", text(row, R.id.parking_exit_name));
        assertEquals("P1 / P2", text(row, R.id.parking_exit_children));
        assertEquals(app.getString(R.string.detail_item_expand), text(adapter.getView(2, null, parent), R.id.detail_item_expand));

        expanded.add(module.getModuleName());
        items.clear();
        adapter.getFilter().filterModule(items, module);
        assertEquals(4, items.size());
        assertTrue(items.get(3) instanceof CollapseViewItem);
        adapter.setData(items);
        assertEquals("Exits", text(adapter.getView(2, null, parent), R.id.parking_exit_name));
    }

    @Test
    public void anArticleWithoutASummaryShowsItsTitle() {
        DefaultListBean.Poi poi = new Gson().fromJson(
                "{detail:{map_activity:[{type:'article',title:'Review'}]}}", DefaultListBean.Poi.class);
        List<AbstactListViewItem> items = new ArrayList<AbstactListViewItem>();
        new DetailAdapter(app).getFilter().filterModule(items, new TalentList(poi, new ArrayList<String>()));
        View row = adapterOf(items).getView(1, null, parent);
        assertEquals("Review", text(row, R.id.talent_title));
        assertEquals("", text(row, R.id.talent_content));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPoliceStationShowsItsOwnAddress() {
        DefaultListBean.Poi poi = new Gson().fromJson("{detail:{police_name:'Police',police_addr:'1 Police Rd',"
                + "stroffice_name:'Office',stroffice_addr:'2 Office Rd'}}", DefaultListBean.Poi.class);
        List<CommunityServiceParser.ServiceInfos> police = (List<CommunityServiceParser.ServiceInfos>) new CommunityServiceParser().parse(poi).get("派出所");
        assertEquals(java.util.Arrays.asList("地址：1 Police Rd"), police.get(0).extras);
    }

    @Test
    public void aShowtimeTabTapShowsItsShowsOnce() {
        VariLengthTab tabs = new VariLengthTab(app);
        tabs.addNewTab("Today", null, null, false);
        final List<Integer> shown = new ArrayList<Integer>();
        tabs.setOnItemClickListener(new VariLengthTab.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, List<?> shows, Object hint, boolean showed) {
                shown.add(position);
            }
        });
        tabs.observe();
        tabs.getChildAt(0).performClick();
        assertEquals(java.util.Collections.singletonList(0), shown);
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

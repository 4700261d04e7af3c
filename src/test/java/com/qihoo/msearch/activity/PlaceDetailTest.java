package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.fragment.ClickAndDetailFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.Servers;

/**
 * A searched place's detail: its card offers the place's actions under its text; opening its panel
 * fetches the place server's detail, whose modules show with the walk's own minutes; the share control
 * of its bar opens the share dialog, whose "copy link" puts the place's link on the clipboard and whose
 * "more" opens it in the phone's browser; the panel's row 查找周边 opens the place's nearby grid; the
 * panel's 到这去 opens the routes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    @Test
    public void openedPanelShowsThePlaceServersModulesAndSharesTheLink() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            FragmentActivity activity = (FragmentActivity) driver.current();
            SearchResult.PoiInfo place = new SearchResult.PoiInfo();
            place.pid = "bj002";
            place.name = "故宫博物院";
            place.address = "景山前街4号";
            place.x = 116.397155;
            place.y = 39.916345;
            ((NavigationActivity) activity).getMapManager().go2SingleAndDetail("SearchResultFragment",
                    SingleAndDetailInfo.buildSearchInfo(place, ""));
            driver.settle();
            Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertTrue(detail instanceof ClickAndDetailFragment);
            View card = detail.getView().findViewById(R.id.single_item_content);
            View actions = (View) card.findViewById(R.id.chazhoubian).getParent();
            assertTrue(actions.findViewById(R.id.quick_navigate) != null && actions.findViewById(R.id.luxian) != null);
            assertTrue(actions.getTop() >= card.findViewById(R.id.poi_info_panel).getBottom());
            SlidingUpPanelLayout panel = detail.getView().findViewById(R.id.sliding_layout);
            driver.settle();
            panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            for (int i = 0; i < 50 && (panel.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED
                    || !driver.texts().contains("4.9分") || !driver.texts().contains("12分钟")); i++) {
                Thread.sleep(100); // the answer comes over the network
                driver.settle();
                panel.computeScroll();
            }
            assertTrue(servers.log.toString(), servers.log.toString().contains(
                    "GET poiapi.placesvc.example/api/simple?sid=1006&mobile=1&pguid=bj002&"));
            assertEquals(View.GONE, detail.getView().findViewById(R.id.single_item_container).getVisibility());
            assertTrue(driver.texts().toString(), driver.texts().contains("4.9分"));
            assertTrue(driver.texts().toString(), driver.texts().contains("12分钟"));

            assertTrue(driver.tap("detail_share"));
            GridView grid = driver.dialog().findViewById(R.id.gv_share);
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertTrue(String.valueOf(clipboard.getText()), String.valueOf(clipboard.getText()).startsWith("http"));

            assertTrue(driver.tap("detail_share"));
            assertTrue(driver.tapText("更多"));
            String browsed = driver.takeBrowsed().toString();
            assertTrue(browsed, browsed.contains("[page 故宫博物院 - https://ditu.so.com/?pid=bj002"));

            ListView modules = (ListView) driver.find("detail_list");
            modules.setSelection(modules.getCount() - 1); // scrolled to the panel's last rows
            driver.settle();
            assertTrue(driver.tapText("查找周边")); // the panel's module row
            assertTrue(driver.texts().toString(), driver.texts().contains("[故宫博物院附近]"));
            assertTrue(driver.tapText("返回"));

            assertTrue(driver.tapText("到这去")); // the open panel's; its card (and the card's 到这去) is gone
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                    instanceof RoutineResultFragment);
        }
    }
}

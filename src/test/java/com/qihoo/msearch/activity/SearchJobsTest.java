package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.Point;
import android.widget.ListView;

import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.haosou.msearchpublic.LocationManager;
import com.qihoo.msearch.fragment.BusLineDetailFragment;
import com.qihoo.msearch.fragment.BusLineListFragment;
import com.qihoo.msearch.fragment.BusLineMapFragment;
import com.qihoo.msearch.fragment.CityListChooserFragment;
import com.qihoo.msearch.fragment.ClassifyFilterFragment;
import com.qihoo.msearch.fragment.ClickAndDetailFragment;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.MapPoiListFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.activity.AroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import servers.Servers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keyword, nearby and bus-line searches from the map home, and the nearby-services hub's lists, against the servers'
 * replacements.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static Fragment shown(ScreenDriver driver) {
        return ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Lets the screen settle until the condition holds: the answers come over the network. */
    private static void until(ScreenDriver driver, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
            driver.settle();
        }
    }

    private static ScreenDriver home() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.answerPermissions(true);
        return driver;
    }

    private static void backHome(ScreenDriver driver) throws Exception {
        for (int i = 0; i < 4 && !(shown(driver) instanceof MapFragment); i++) {
            driver.back();
        }
    }

    private static void search(ScreenDriver driver, String keyword, Class<?> screen) throws Exception {
        assertTrue(driver.tap("search_topbar_input"));
        assertTrue(driver.type("search_topbar_input", keyword));
        until(driver, () -> screen.isInstance(shown(driver)));
        assertEquals(keyword, screen, shown(driver).getClass());
    }

    /** The places of the list on screen, in turn. */
    private static List<SearchResult.PoiInfo> rows(Fragment list) {
        ListView view = list.getView().findViewById(R.id.result_list);
        List<SearchResult.PoiInfo> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) instanceof SearchResult.PoiInfo) {
                rows.add((SearchResult.PoiInfo) view.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** The nearby grid's 景点 on the map, then searched in the area shown (在此区域搜索). */
    private static ScreenDriver scenicSpotsSearchedInTheArea() throws Exception {
        ScreenDriver driver = home();
        assertTrue(driver.tap("shenbian"));
        assertTrue(driver.tapText("景点"));
        until(driver, () -> shown(driver) instanceof MapPoiListFragment);
        assertTrue(driver.tap("region_search"));
        driver.settle();
        return driver;
    }

    /** 在此区域搜索 tapped again: the names of the places it lists. */
    private static List<String> namesSearchedInTheArea(ScreenDriver driver) throws Exception {
        assertTrue(driver.tap("region_search"));
        until(driver, () -> rows(shown(driver)).size() < 4);
        List<String> names = new ArrayList<>();
        for (SearchResult.PoiInfo row : rows(shown(driver))) {
            names.add(row.name);
        }
        return names;
    }

    private static void assertNearestFirst(List<SearchResult.PoiInfo> rows) {
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).name + " before " + rows.get(i).name, rows.get(i - 1).distance <= rows.get(i).distance);
        }
    }

    @Test
    public void keywordSearchListsTheMatchingPlacesNearestFirstAndARowOpensItsDetail() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            search(driver, "火锅", MapPoiListFragment.class);
            List<SearchResult.PoiInfo> rows = rows(shown(driver));
            assertEquals(2, rows.size());
            assertEquals("东来顺饭庄(王府井店)", rows.get(0).name);
            assertNearestFirst(rows);

            // a tap on the window pixel of the second place's marker opens its card
            MapCtrl map = ((NavigationActivity) driver.current()).getMapMediator().getMapCtrl();
            Point marker = map.getProjection().toScreenLocation(new LatLng(rows.get(1).y, rows.get(1).x));
            int[] view = new int[2];
            map.getSurfaceView().getLocationInWindow(view);
            assertTrue(driver.touchMap(50, marker.x + view[0], marker.y + view[1]));
            assertTrue(shown(driver) instanceof ClickAndDetailFragment);
            assertTrue(driver.texts().toString(), driver.texts().contains("海底捞火锅(西单店)"));
            driver.back();
            until(driver, () -> shown(driver) instanceof MapPoiListFragment);

            assertTrue(driver.tapText("海底捞火锅(西单店)"));
            assertTrue(shown(driver) instanceof ClickAndDetailFragment);
            assertTrue(driver.texts().toString(), driver.texts().contains("海底捞火锅(西单店)")
                    && driver.texts().contains("西单北大街109号"));
            backHome(driver);

            // a page holds 30: the list's end loads the next page
            search(driver, "餐厅", MapPoiListFragment.class);
            assertEquals(30, rows(shown(driver)).size());
            ListView list = shown(driver).getView().findViewById(R.id.result_list);
            list.setSelection(list.getCount() - 1);
            until(driver, () -> rows(shown(driver)).size() > 30);
            assertEquals(35, rows(shown(driver)).size());
            assertNearestFirst(rows(shown(driver)));
        }
    }

    /** A place the server flags as unverified (ext.suspicious 1) shows that warning in its row. */
    @Test
    public void aPlaceFlaggedAsUnverifiedShowsTheWarningInItsRow() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            search(driver, "火锅", MapPoiListFragment.class);
            SearchResult.PoiInfo first = rows(shown(driver)).get(0);
            first.ext = new SearchResult.ExtInfo();
            first.ext.suspicious = 1;
            ListView list = shown(driver).getView().findViewById(R.id.result_list);
            list.invalidateViews();
            driver.settle();
            assertTrue(driver.texts().toString(), driver.texts().contains("该商户未经验证，可能存在风险，请谨慎选择"));
        }
    }

    /** The list's panel pulled up shows its filter bar, whose 好评优先 asks the server again and lists the best rated first. */
    @Test
    public void thePulledUpListsFilterBarSortsByRating() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            search(driver, "餐厅", MapPoiListFragment.class);
            assertTrue(driver.drag(driver.find("shrink_hint"), 0, -400));
            assertTrue(driver.texts().toString(), driver.tapText("排序"));
            assertTrue(driver.texts().toString(), driver.tapText("好评优先"));
            until(driver, () -> servers.log.toString().contains("sort=rating") && !rows(shown(driver)).isEmpty());
            List<SearchResult.PoiInfo> rows = rows(shown(driver));
            assertTrue(servers.log.toString(), rows.size() > 1);
            for (int i = 1; i < rows.size(); i++) {
                assertTrue(rows.get(i - 1).name + " before " + rows.get(i).name,
                        Double.parseDouble(rows.get(i - 1).avg_rating) >= Double.parseDouble(rows.get(i).avg_rating));
            }
        }
    }

    @Test
    public void oneResultOpensItsDetailAndAKeywordOnlyInAnotherCityOpensTheCityChooser() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            search(driver, "北京饭店", ClickAndDetailFragment.class);
            assertTrue(driver.texts().toString(), driver.texts().toString().contains("五星级酒店")); // a hotel reads its star
            backHome(driver);

            search(driver, "狗不理", CityListChooserFragment.class);
            assertTrue(driver.texts().toString(), driver.tapText("天津(2个结果)"));
            until(driver, () -> shown(driver) instanceof MapPoiListFragment);
            List<SearchResult.PoiInfo> rows = rows(shown(driver));
            assertEquals(2, rows.size());
            for (SearchResult.PoiInfo row : rows) {
                assertEquals("天津", row.city);
            }
            assertTrue(servers.log.toString(), servers.log.toString().contains("cityname=%E5%A4%A9%E6%B4%A5&keyword="));
        }
    }

    @Test
    public void nearbyCategoryListsItsPlacesByDistance() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            assertTrue(driver.tap("shenbian"));
            assertTrue(driver.tapText("银行"));
            until(driver, () -> shown(driver) instanceof MapPoiListFragment);
            List<SearchResult.PoiInfo> rows = rows(shown(driver));
            assertEquals(2, rows.size());
            for (SearchResult.PoiInfo row : rows) {
                assertEquals("bank", row.category);
            }
            assertNearestFirst(rows);
            assertTrue(servers.log.toString(), servers.log.toString().contains("&radius=3000&sort=distance"));
        }
    }

    /** The map fits a category's results, which lie north to south here, between the top bar and the list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, as the start's
    public void theMapShowsAllOfACategorysResultsAboveTheList() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            assertTrue(driver.tap("shenbian"));
            assertTrue(driver.tapText("景点"));
            until(driver, () -> shown(driver) instanceof MapPoiListFragment);
            MapCtrl map = ((NavigationActivity) driver.current()).getMapMediator().getMapCtrl();
            int[] list = new int[2];
            shown(driver).getView().findViewById(R.id.result_list).getLocationInWindow(list);
            int[] view = new int[2];
            map.getSurfaceView().getLocationInWindow(view);
            for (SearchResult.PoiInfo row : rows(shown(driver))) {
                Point marker = map.getProjection().toScreenLocation(new LatLng(row.y, row.x));
                assertTrue(row.name + " at " + marker, marker.x >= 0 && marker.x <= map.getSurfaceView().getWidth()
                        && marker.y + view[1] > 0 && marker.y + view[1] < list[1]);
            }
        }
    }

    /** 在此区域搜索 hides once tapped; with the list pulled down a zoom offers it again, and it lists the area then shown. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aZoomAfterARegionSearchOffersItAgainForTheAreaThenShown() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = scenicSpotsSearchedInTheArea();
            assertFalse(driver.find("region_search").isShown());
            assertTrue(driver.drag(driver.find("shrink_hint"), 0, 600));
            assertTrue(driver.tap("location"));
            for (int i = 0; i < 3; i++) {
                assertTrue(driver.tap("zoom_out"));
            }
            driver.settle();
            List<String> names = namesSearchedInTheArea(driver);
            // zoomed in on the device at 天安门: 前门大街, 1.3 km south, lies outside the area
            assertTrue(names.toString(), names.contains("天安门") && !names.contains("前门大街"));
        }
    }

    /** After a region search, with the list pulled down, a pan of the map offers it again for the area then shown. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPanAfterARegionSearchOffersItAgainForTheAreaThenShown() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = scenicSpotsSearchedInTheArea();
            assertTrue(driver.drag(driver.find("shrink_hint"), 0, 600));
            assertTrue(driver.touchMap(50, 360, 600, 360, 380)); // the map pulled up: the area south of the first
            List<String> names = namesSearchedInTheArea(driver);
            // 故宫博物院, the northmost, has left the area; 前门大街, the southmost, is in it
            assertTrue(names.toString(), names.contains("前门大街") && !names.contains("故宫博物院"));
        }
    }

    /**
     * The nearby-services hub's list of a category, whose link names no place: around the device, nearest first,
     * with distances, also away from the data's places, where the network fix comes from the phone's cell.
     */
    @Test
    public void theHubsCategoryListsThePlacesAroundTheDevice() throws Exception {
        System.setProperty("location", "39.9100,116.4000");
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch(new Intent(RuntimeEnvironment.getApplication(), AroundActivity.class));
            until(driver, () -> LocationManager.getLastLocationInfo() != null // the hub's fix
                    && Math.abs(LocationManager.getLastLocationInfo().getLatitude() - 39.91) < 1e-6);
            assertTrue(driver.tap("scene_btn"));
            until(driver, () -> driver.texts().contains("| 故宫博物院"));
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.indexOf("| 天安门广场") < texts.indexOf("| 故宫博物院") && !texts.contains("| 天津之眼"));
            assertTrue(texts.toString(), texts.contains("| 景山前街4号 746m"));
        } finally {
            System.clearProperty("location");
        }
    }

    @Test
    public void nearbyFindingNothingRetriesOnceAtTheWiderRadius() throws Exception {
        // the device about 58 km from the two places of the keyword, in Tianjin
        System.setProperty("location", "39.55,116.75");
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            assertTrue(driver.tap("shenbian"));
            assertTrue(driver.type("search_topbar_input", "狗不理"));
            until(driver, () -> shown(driver) instanceof MapPoiListFragment);
            assertEquals(2, rows(shown(driver)).size());
            String log = servers.log.toString();
            assertTrue(log, log.contains("&radius=50000&sort=distance"));
            assertTrue(log, log.indexOf("&radius=100000&sort=distance") > log.indexOf("&radius=50000&sort=distance"));
        } finally {
            System.clearProperty("location");
        }
    }

    @Test
    public void aMallsFullShopListLoadsAndItsLoadingFooterClears() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            ((NavigationActivity) driver.current()).getMapManager().go2ClassifyFilter("西单大悦城", "bj014", "");
            until(driver, () -> driver.texts().contains("星巴克"));
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.contains("优衣库") && !texts.contains("周大福"));
            ListView list = shown(driver).getView().findViewById(R.id.detail_listView01);
            assertTrue(shown(driver) instanceof ClassifyFilterFragment);
            assertEquals("no loading footer left", 0, list.getFooterViewsCount());
            assertTrue(servers.log.toString(), servers.log.toString().contains("/app/mall/list?pguid=bj014&page=1&pagesize=20&category="));
            assertTrue(servers.log.toString(), !servers.log.toString().contains("/app/mall/list?pguid=bj014&page=2&"));
        }
    }

    @Test
    public void aBusLineNameShowsTheLineItsStationsAndTheLineOnTheMap() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = home();
            search(driver, "52路", BusLineListFragment.class);
            assertTrue(driver.texts().toString(), driver.texts().contains("52路(东单-北京西站)"));
            backHome(driver);

            search(driver, "52路(北京西站-东单)", BusLineDetailFragment.class);
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.indexOf("北京西站") < texts.indexOf("木樨地")
                    && texts.indexOf("天安门西") < texts.indexOf("东单") && texts.contains("共6站"));
            assertTrue(driver.tap("ll_right"));
            assertTrue(shown(driver) instanceof BusLineMapFragment);
            assertTrue(driver.texts().toString(), driver.texts().contains("52路(北京西站-东单)"));
            backHome(driver);

            // a line of the other city is offered there, as a place is
            search(driver, "8路", CityListChooserFragment.class);
            assertTrue(driver.texts().toString(), driver.texts().contains("天津(2个结果)"));
        }
    }
}

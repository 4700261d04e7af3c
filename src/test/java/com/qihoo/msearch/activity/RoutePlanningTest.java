package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.fragment.BusRoutineResultDetailFragment;
import com.qihoo.msearch.fragment.CityListChooserFragment;
import com.qihoo.msearch.fragment.CityToCityBusFragment;
import com.qihoo.msearch.fragment.DetailFragment4Bus;
import com.qihoo.msearch.fragment.DetailFragmentForCityCross;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.fragment.SearchOftenFragment;
import com.qihoo.msearch.fragment.TrafficQuickOnlineFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import servers.Servers;

/** Route planning from the route screen with typed places, against the replacement map and transit servers. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

    private static Fragment shown(ScreenDriver driver) {
        return ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Routes, an end and a start typed; waits for the plans that the servers answer. */
    private static ScreenDriver plan(String end, String start) throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.tap("luxian");
        driver.tap("tv_zhongdian");
        driver.type("search_topbar_input", end);
        waitWhile(driver, SearchOftenFragment.class);
        if (start != null) { // else from the device's place
            driver.tap("tv_qidian");
            driver.type("search_topbar_input", start);
            waitWhile(driver, SearchOftenFragment.class);
        }
        return driver;
    }

    /** Lets the servers answer while the given screen shows (10 s at most). */
    private static void waitWhile(ScreenDriver driver, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && screen.isInstance(shown(driver)); i++) {
            Thread.sleep(100);
            driver.settle();
        }
    }

    private static void tapAndWait(ScreenDriver driver, String id) throws Exception {
        assertTrue(id + " on " + shown(driver) + driver.texts(), driver.tap(id));
        // until the plan shows below the map tools (10 s at most)
        for (int i = 0; i < 100 && (i < 6 || "刷新".equals(driver.texts().get(driver.texts().size() - 1))); i++) {
            Thread.sleep(100);
            driver.settle();
        }
    }

    private static void openRow(ScreenDriver driver, int row) {
        ListView list = (ListView) shown(driver).getView().findViewById(R.id.result_list);
        list.performItemClick(list.getChildAt(row), row, row);
        driver.settle();
    }

    @Test
    public void carWalkAndBikePlansShowTheirTimeDistanceAndControls() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("木樨地", "北京西站");
            assertTrue(shown(driver) instanceof RoutineResultFragment);
            tapAndWait(driver, "rb_jiache");
            List<String> car = driver.texts();
            // 2 km at the engine's car speed
            assertTrue(car.toString(), car.containsAll(java.util.Arrays.asList("北京西站", "木樨地", "3分钟", "2公里", "详情", "雷达", "开始导航")));
            tapAndWait(driver, "rb_buxing");
            assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("27分钟", "2公里", "开始导航")));
            assertFalse(driver.texts().contains("雷达"));
            tapAndWait(driver, "rb_qixing");
            assertTrue(driver.texts().toString(), driver.texts().contains("8分钟"));
        }
    }

    @Test
    public void aCarPlanShowsTheDaysPlateLimitsOfTheDevicesCity() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("木樨地", "北京西站");
            tapAndWait(driver, "rb_jiache");
            driver.waitFor(1);
            // the limits data's rule for 北京: tail numbers by weekday, none on weekends; from 20:00 tomorrow's
            Calendar day = Calendar.getInstance();
            String label = day.get(Calendar.HOUR_OF_DAY) >= 20 ? "明日" : "今日";
            day.add(Calendar.DAY_OF_MONTH, "明日".equals(label) ? 1 : 0);
            String[] numbers = new String[]{"不限", "1,6", "2,7", "3,8", "4,9", "5,0", "不限"}[day.get(Calendar.DAY_OF_WEEK) - 1].split(",");
            List<String> badge = numbers.length > 1 ? java.util.Arrays.asList(label, numbers[0], numbers[1], "限行") : java.util.Arrays.asList(label, numbers[0]);
            assertTrue(driver.texts().toString(), Collections.indexOfSubList(driver.texts(), badge) >= 0);
        }
    }

    @Test
    public void theCarPlansTaxiPageShowsItsStartAndEnd() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("木樨地", "北京西站");
            tapAndWait(driver, "rb_jiache");
            assertTrue(driver.texts().toString(), driver.tap("single_item"));
            assertTrue(driver.texts().toString(), driver.tap("tv_didi"));
            ScreenDriver.await(() -> driver.texts().contains("| 终点: 木樨地"));
            assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("开始打车", "| 起点: 北京西站", "| 终点: 木樨地")));
        }
    }

    @Test
    public void aBusPlanWithATransferOpensItsSegments() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("前门大街", "北京西站");
            tapAndWait(driver, "rb_gongjiao");
            String list = driver.texts().toString();
            assertTrue(list, list.contains("52路 → 2路"));
            openRow(driver, 0);
            assertTrue(shown(driver) instanceof DetailFragment4Bus);
            String segments = driver.texts().toString();
            assertTrue(segments, segments.contains("52路") && segments.contains("天安门西") && segments.contains("2路") && segments.contains("前门"));
            // boarding where the plan starts is no transfer
            assertFalse(segments, segments.contains("从北京西站出发, 同站换乘"));
        }
    }

    @Test
    public void swapInThePassPointDialogOfThePlannerSwapsItsStartAndEnd() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("luxian");
            RoutineFragment planner = (RoutineFragment) shown(driver);
            driver.tap("rb_jiache"); // +途经点 shows on the car tab; the planner keeps the last tab
            assertTrue(driver.texts().toString(), driver.tap("ibtn_add_pass_point"));
            driver.type("search_topbar_input", "故宫博物院");
            waitWhile(driver, SearchOftenFragment.class);
            // no plan page has opened yet
            assertTrue(driver.texts().toString(), driver.tap("iv_huhuan"));
            assertNull(planner.getStartPoi());
            assertEquals("我的位置", planner.getEndPoi().name);
            assertTrue(driver.texts().toString(), Collections.indexOfSubList(driver.texts(), java.util.Arrays.asList("返回", "故宫博物院", "删除", "我的位置")) >= 0);
            // the pass point off again (the lists are static), then the dialog closed
            assertTrue(driver.tap("ibn_del_points"));
            assertTrue(driver.tap("routine_back"));
        }
    }

    @Test
    public void aWalkDeletedFromThePlannersHistoryLeavesTheCarRouteStored() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            // a walk planned, then a car route: the car route comes first in the stored history
            HistoryManager.getHistoryManager().clearRoutineHistory();
            String[][] routes = {{"3", "东单", "前门大街"}, {"2", "北京西站", "木樨地"}};
            for (String[] planned : routes) {
                RoutineHistoryItem item = new RoutineHistoryItem();
                item.type = Integer.parseInt(planned[0]);
                item.qidian = new SearchResult.PoiInfo();
                item.qidian.name = planned[1];
                item.zhongdian = new SearchResult.PoiInfo();
                item.zhongdian.name = planned[2];
                HistoryManager.getHistoryManager().saveRoutineHistory(item);
            }
            driver.tap("luxian");
            driver.tap("rb_buxing");
            ListView history = (ListView) shown(driver).getView().findViewById(R.id.history_list);
            assertTrue(driver.texts().toString(), driver.longPress(history.getChildAt(0)));
            assertTrue(driver.texts().toString(), driver.tapText("确定"));
            List<RoutineHistoryItem> stored = HistoryManager.getHistoryManager().getRoutineHistoryItem();
            assertEquals(1, stored.size());
            assertEquals("木樨地", stored.get(0).zhongdian.name);
        }
    }

    @Test
    public void theMapPicksLocateAfterADragShowsTheDevicesPlaceAndSetsItAsTheStart() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.answerPermissions(true);
            driver.tap("luxian");
            RoutineFragment planner = (RoutineFragment) shown(driver);
            driver.tap("tv_qidian");
            assertTrue(driver.tap("poi_on_map"));
            assertTrue(ScreenDriver.await(() -> driver.texts().contains("天安门"))); // first the device's place
            assertTrue(driver.touchMap(50, 600, 900, 300, 700));
            assertTrue(driver.texts().toString(), ScreenDriver.await(() -> !driver.texts().contains("天安门") && !driver.texts().contains("正在获取数据...")));
            assertTrue(driver.tap("location")); // back to the device at 天安门
            ScreenDriver.await(() -> driver.texts().contains("天安门"));
            assertTrue(driver.tap("tv_confirm"));
            assertEquals("天安门", planner.getStartPoi().name);
        }
    }

    @Test
    public void carAndBusPreferencesAreChosenAndPlannedAgain() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("北京西站", null);
            tapAndWait(driver, "rb_jiache");
            assertTrue(driver.tap("car_refer"));
            assertTrue(driver.texts().toString(), driver.tapText("不走高速"));
            assertTrue(driver.tap("tv_confirm"));
            assertEquals(2, SettingManager.getInstance().getInt("carpolicy114", 0));
            assertEquals("偏好设置已修改，路线重新规划成功", driver.takeToast());
            tapAndWait(driver, "rb_gongjiao");
            assertTrue(driver.tap("rl_set_policy"));
            assertTrue(driver.texts().toString(), driver.tapText("少换乘"));
            driver.waitFor(1);
            assertTrue(driver.texts().toString(), driver.texts().contains("少换乘"));
            String route = "";
            for (String request : servers.log) {
                route = request.contains("/route?") ? request : route;
            }
            assertTrue(route, route.contains("strategy=2"));
        }
    }

    @Test
    public void eachCarPreferenceMapsToItsPolicyBitAndBack() {
        assertEquals(MapUtil.MASK_CAR_POLICY_AVOIDHIGHWAY, MapUtil.getCarPolicy(R.id.rl_policy_avoidhighway));
        assertEquals(R.id.rl_policy_avoidfee, MapUtil.getCarUIID(MapUtil.MASK_CAR_POLICY_AVOIDFEE));
    }

    @Test
    public void theBusTabListsTheStopsNearTheDeviceWithTheirLines() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("luxian");
            driver.tap("rb_gongjiao");
            assertTrue(driver.tap("iv_more_bus_refresh"));
            driver.waitFor(2);
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("天安门东(公交站)", "481米", "52路(北京西站-东单)", "20路(北京南站-东单)")));
        }
    }

    @Test
    public void backOnThePlansLoadingDialogStopsItAndShowsThePlan() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("故宫博物院", null);
            tapAndWait(driver, "rb_jiache");
            driver.answerPermissions(true); // the location question of the start, which Back would answer
            ((RoutineResultFragment) shown(driver)).showRoutineLoading();
            assertNotNull(driver.dialog());
            // its key listener stops the plan and closes it, though it takes no cancel
            driver.back();
            assertNull(driver.dialog());
            assertTrue(driver.texts().toString(), driver.texts().contains("847米"));
        }
    }

    @Test
    public void anEndWithoutCoordinatesTakesTheMapCentresPlace() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("木樨地", "北京西站");
            tapAndWait(driver, "rb_jiache");
            driver.answerPermissions(true);
            SearchResult.PoiInfo place = new SearchResult.PoiInfo();
            place.name = "东单";
            ((RoutineResultFragment) shown(driver)).setPoiInfo(place, 22);
            driver.waitFor(2);
            // the loading closes, and the end is the place at the map centre, planned to
            assertNull(driver.dialog());
            assertEquals("北京市西城区复兴门外大街", RoutineResultFragment.end_poi.name);
            assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("北京市西城区复兴门外大街", "1.5公里")));
        }
    }

    @Test
    public void busNavigationLeadsTheLastWalkToTheEnd() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("前门大街", null);
            tapAndWait(driver, "rb_gongjiao");
            assertTrue(driver.texts().toString(), driver.tapText("2路"));
            assertTrue(driver.texts().toString(), driver.tap("tv_bus_navigate"));
            driver.waitFor(1);
            // off the bus at 前门, on the walk to the end
            driver.move(39.8977, 116.3976);
            driver.waitFor(2);
            assertTrue(driver.texts().toString(), driver.texts().contains("到前门大街"));
        }
    }

    @Test
    public void carNavigationOffTheRouteGuidesOnANewPlan() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("北京协和医院", null);
            tapAndWait(driver, "rb_jiache");
            assertTrue(driver.texts().toString(), driver.tap("tv_navigate"));
            // the first navigation asks to agree to its protocol, ticked first
            assertTrue(driver.tap("confirm"));
            assertTrue(driver.tap("agree"));
            driver.waitFor(1);
            View distance = driver.find("navi_dist_time_displayer");
            driver.move(39.9050, 116.4100);
            driver.waitFor(2);
            // off the route, north-east of it: the plan from there
            driver.move(39.9080, 116.4150);
            driver.waitFor(2);
            assertTrue(driver.texts().toString(), driver.texts().contains("577 米后"));
            // 退出, then 退出导航: off the planned route, the navigation ends on the map home
            assertTrue(driver.tap("bottom_bar_left"));
            assertTrue(driver.texts().toString(), driver.tap("navi_close"));
            driver.waitFor(1);
            assertTrue(String.valueOf(shown(driver)), shown(driver) instanceof MapFragment);
            // the closed bar's distance no longer gives way to 全览 (every 8 s, back after 4 s)
            int visibility = distance.getVisibility();
            for (int i = 0; i < 13; i++) {
                driver.waitFor(1);
                assertEquals("after " + (i + 1) + " s", visibility, distance.getVisibility());
            }
        }
    }

    @Test
    public void aNavigationPreferenceIsChosenOnItsPanelAndKept() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("东单", null);
            tapAndWait(driver, "rb_jiache");
            assertTrue(driver.texts().toString(), driver.tap("tv_navigate"));
            // the first navigation asks to agree to its protocol, ticked first
            assertTrue(driver.tap("confirm"));
            assertTrue(driver.tap("agree"));
            driver.waitFor(1);
            assertTrue(driver.texts().toString(), driver.tap("ll_bottom_bar_right"));
            int before = SettingManager.getInstance().getInt("carpolicy114", 0);
            assertTrue(driver.texts().toString(), driver.tapText("躲避拥堵"));
            assertTrue(driver.texts().toString(), driver.texts().contains("确定"));
            assertTrue(driver.tap("tv_confirm"));
            // 躲避拥堵 is bit 1 of the kept preferences (an earlier test may have kept others)
            assertEquals(before ^ 1, SettingManager.getInstance().getInt("carpolicy114", 0));
        }
    }

    @Test
    public void twoCitiesGetTrainPlaneAndTransitPlansAndTheFullList() throws Exception {
        // at 10 o'clock the plan reaches 北京南站 after C2015 (09:20) has left and before C2031 (12:00)
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        System.setProperty("clock", "10");
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("luxian");
            driver.tap("tv_zhongdian");
            driver.type("search_topbar_input", "天津站");
            waitWhile(driver, SearchOftenFragment.class);
            // found only in the other city: its row in the city list
            openRow(driver, 0);
            waitWhile(driver, CityListChooserFragment.class);
            driver.tap("tv_qidian");
            driver.type("search_topbar_input", "王府井百货大楼");
            waitWhile(driver, SearchOftenFragment.class);
            tapAndWait(driver, "rb_gongjiao");
            String route = String.join("\n", servers.log);
            assertTrue(route, route.contains("/route?sid=7003&output=json&from=116.411;39.9139&to=117.2108;39.1364&strategy="));
            assertTrue(route, route.contains("transit_type=train"));
            assertTrue(route, route.contains("127.0.0.1:8790/route?sid=7003&output=json&from=116.411;39.9139&to=117.2108;39.1364&transit_type=plane"));
            // the shortest whole plan, its wait at the station counted: the first train the plan reaches in time
            assertEquals(driver.texts().toString(), "C2031", driver.texts().toString().replaceFirst("(?s).*?(\\w+)\\(北京南站-.*", "$1"));
            assertTrue(driver.tap("tv_more_line"));
            assertTrue(shown(driver) instanceof CityToCityBusFragment);
            assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("全部高铁/动车/火车方案", "耗时最短")));
            assertEquals(driver.texts().toString(), "C2031", driver.texts().toString().replaceFirst("(?s).*?(\\w+)\\(北京南站-.*", "$1"));
            assertTrue(driver.tap("routine_back"));
            for (int i = 0; i < 6; i++) {
                Thread.sleep(100);
                driver.settle();
            }
            assertTrue(shown(driver) + " " + driver.texts(), driver.tap("tv_more_bus"));
            assertTrue(shown(driver) instanceof BusRoutineResultDetailFragment);
            openRow(driver, 1);
            assertTrue(shown(driver) instanceof DetailFragmentForCityCross);
            // a train leg names its direction as a line does
            ListView legs = (ListView) shown(driver).getView().findViewById(R.id.sv_detail);
            legs.setSelection(legs.getCount() - 1);
            driver.settle();
            assertTrue(driver.texts().toString(), driver.texts().toString().contains("(开往天津站方向)"));
        } finally {
            java.util.TimeZone.setDefault(zone);
            System.clearProperty("clock");
        }
    }

    @Test
    public void aTrainTakenRightAtTheStartShowsInTheCityToCityList() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        System.setProperty("clock", "10");
        System.setProperty("location", "39.8652,116.3786"); // at 北京南站: the plan's first segment is the train
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = plan("天津站", null);
            openRow(driver, 0);
            waitWhile(driver, CityListChooserFragment.class);
            tapAndWait(driver, "rb_gongjiao");
            assertTrue(driver.texts().toString(), driver.tap("tv_more_line"));
            assertTrue(shown(driver) instanceof CityToCityBusFragment);
            assertTrue(driver.texts().toString(), driver.texts().toString().contains("(北京南站-天津站)"));
        } finally {
            java.util.TimeZone.setDefault(zone);
            System.clearProperty("clock");
            System.clearProperty("location");
        }
    }

    @Test
    public void aPlanInOneCityAsksForNoTrainOrPlane() throws Exception {
        try (Servers servers = Servers.start()) {
            plan("东单", "北京西站");
            String route = String.join("\n", servers.log);
            assertFalse(route, route.contains("transit_type="));
        }
    }

    @Test
    public void ridingInACarWithTheScreenLockedOpensTheTrafficBroadcast() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.answerPermissions(true);
            driver.lock();
            // the scene service's recogniser hears the car kit and the ride, and sends its driving link
            driver.drive(40);
            assertTrue(String.valueOf(shown(driver)), shown(driver) instanceof TrafficQuickOnlineFragment);
            // the place of its reports (天安门, by the access point heard there) is among the often places at later starts
            for (int start = 0; start < 2; start++) {
                driver.launch();
                driver.tap("splash_skip");
                driver.waitFor(2);
            }
            StringBuilder often = new StringBuilder();
            for (MapMediator.OftenItem item : HistoryManager.getHistoryManager().getOftenItems()) {
                often.append(item.name).append(' ');
            }
            assertTrue(often.toString(), often.toString().contains("天安门"));
        }
    }
}

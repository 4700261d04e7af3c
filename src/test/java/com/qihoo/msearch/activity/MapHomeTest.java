package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.SearchOftenFragment;
import com.qihoo.msearch.fragment.SettingFragment;
import com.qihoo.msearch.fragment.ZhoubianFragment;
import com.qihoo.msearch.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.Servers;

/** The map home opens search, routes, nearby and settings; Back returns to the map home. */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {

    private static Fragment shown(ScreenDriver driver) {
        return ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The device's GPS fix (WGS-84) becomes my place and the map's centre in map coordinates, and the
     * home's commute calendar request (xUtils, initialised by the Application) reaches its server.
     */
    @Test
    public void homeCentresOnTheDeviceLocation() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            MapMediator mediator = ((MapMediatorContainer) driver.current()).getMapMediator();
            SearchResult.PoiInfo me = mediator.getMyPoi();
            CameraPosition camera = mediator.getMapCtrl().getCameraPosition();
            assertNotNull("a fix", me);
            assertEquals(39.908722, me.y, 1e-5);
            assertEquals(116.397496, me.x, 1e-5);
            assertEquals(39.908722, camera.targetLat, 1e-5);
            assertEquals(116.397496, camera.targetLng, 1e-5);
            assertTrue(servers.log.toString(), servers.log.toString().contains("workday.example/cms/map/app/nav/workday.json"));
        }
    }

    /** With home set, the commute popup of the map home (17-24 on a working day) shows the car route's time and distance home. */
    @Test
    public void commutePopupShowsTheTimeAndDistanceHome() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.answerPermissions(true);
            for (String step : new String[]{"shezhi", "add_often_address", "tv_home_root"}) {
                assertTrue(step, driver.tap(step));
            }
            assertTrue(driver.type("search_topbar_input", "北京西站", true));
            driver.back();
            driver.back();
            MapFragment home = (MapFragment) shown(driver);
            assertTrue("my place is known", home.showInfoWindow(false));
            driver.settle();
            String texts = driver.texts().toString();
            assertTrue(texts, texts.matches(".*回家  [0-9]+分钟, 关闭, [0-9.]+公里, 全程畅通.*"));
        }
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackReturns() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        assertTrue("the host asks for the location", driver.answerPermissions(true));
        Class<?>[] screens = {SearchOftenFragment.class, RoutineFragment.class, ZhoubianFragment.class, SettingFragment.class};
        String[] buttons = {"search_topbar_input", "luxian", "shenbian", "shezhi"};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(buttons[i], driver.tap(buttons[i]));
            assertEquals(buttons[i], screens[i], shown(driver).getClass());
            driver.back();
            assertTrue("back from " + buttons[i], shown(driver) instanceof MapFragment);
        }
        driver.back();
        assertTrue("Back on the map home closes the app", driver.current().isFinishing());
    }

    @Test
    public void myLocationButtonCentresTheMapOnTheFix() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.answerPermissions(true);
        MapCtrl map = ((NavigationActivity) driver.current()).getMapMediator().getMapCtrl();
        assertTrue(driver.touchMap(50, 600, 900, 100, 300)); // the user drags the map away from the fix
        driver.settle();
        assertTrue(map.getCameraPosition().targetLat < 39.9);
        assertTrue(driver.tap("location"));
        assertEquals(39.908722, map.getCameraPosition().targetLat, 1e-4);
        assertEquals(116.397496, map.getCameraPosition().targetLng, 1e-4);
    }

    @Test
    public void plusRaisesTheZoomLevelAndMinusLowersIt() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        MapCtrl map = ((NavigationActivity) driver.current()).getMapMediator().getMapCtrl();
        float zoom = map.getCameraPosition().zoom;
        assertTrue(driver.tapText("+"));
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);
        assertTrue(driver.tapText("-"));
        assertTrue(driver.tapText("-"));
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.01);
    }

    /** Presses the map (long or not) at the window pixel of that point, and waits for the words to show. */
    private static String press(ScreenDriver driver, boolean longPress, double lat, double lng, String words) throws Exception {
        MapCtrl map = ((NavigationActivity) driver.current()).getMapMediator().getMapCtrl();
        Point at = map.getProjection().toScreenLocation(new LatLng(lat, lng));
        int[] view = new int[2];
        map.getSurfaceView().getLocationInWindow(view);
        assertTrue(driver.touchMap(longPress ? 800 : 50, at.x + view[0], at.y + view[1]));
        for (int i = 0; i < 50 && !driver.texts().contains(words); i++) {
            Thread.sleep(100); // the point's place comes over the network
            driver.settle();
        }
        assertTrue(driver.texts().toString(), driver.texts().contains(words));
        return driver.texts().toString();
    }

    /**
     * A press acts where the finger is: a long press on the device's point reads its place a few metres
     * away, a tap on the my-location marker opens my position's card; back from the card's 查周边, a long
     * press on another point shows that point's place.
     */
    @Test
    public void pressesActWhereTheFingerIs() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.answerPermissions(true);
            String texts = press(driver, true, 39.908722, 116.397496, "天安门");
            assertTrue(texts, texts.matches(".*[ \\[][0-9]米,.*"));
            assertTrue(driver.tap("chazhoubian"));
            driver.back();
            press(driver, true, 39.916345, 116.397155, "故宫博物院");
            driver.back();
            press(driver, false, 39.908722, 116.397496, "我的位置");
        }
    }
}

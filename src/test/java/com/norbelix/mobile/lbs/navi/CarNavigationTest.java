package com.norbelix.mobile.lbs.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norbelix.mobile.lbs.HostSigning;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.bean.NaviState;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Car navigation through the map mediator: a route planned between two points, guidance along it, a new plan off it, arrival. */
@RunWith(RobolectricTestRunner.class)
public class CarNavigationTest {

    private static QHLocation gps(double lat, double lng) {
        QHLocation location = new QHLocation("gps");
        location.setType(1);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void aPlannedCarRouteIsGuidedToTheDestination() throws Exception {
        HostSigning.sign(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        MapMediator mediator = activity.getMapMediator();
        MapViewController controller = mediator.getMapViewController();
        // what the navigation screen does with its two points (NavigateFragment.checkNaviSource)
        mediator.startRoutine(new LatLng(39.90, 116.40), new LatLng(39.91, 116.40), QHNavi.kTravelByCar, QHNavi.kPolicyLessTime, 1);
        shadowOf(Looper.getMainLooper()).idle();
        QHNavi navi = controller.getNaviControl();
        assertEquals(1110, navi.getRouteDistance(), 5);
        assertEquals(1, navi.getRouteSegList().size());

        // and on the plan's success (NavigateFragment.onRoutePlanSuccess)
        controller.onStartNavigate(false);
        assertEquals(NaviState.Navigate, controller.getNaviState());

        controller.onReceiveLocation(gps(39.905, 116.4001));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.getNaviLocation().getMatchedSeg());
        assertEquals(39.905, controller.getNaviLocation().getLat(), 1e-6);
        assertEquals(116.40, controller.getNaviLocation().getLon(), 1e-6);
        assertEquals(36, controller.getNaviLocation().getSpeed(), 0.1); // the fix's 10 m/s, in km/h as the engine gives it
        assertFalse(mediator.hasArrived());

        // off the route: the engine plans again from the car, and guidance goes on
        controller.onReceiveLocation(gps(39.905, 116.41));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediator.isHasYawn());
        assertEquals(1019, navi.getRouteDistance(), 10);

        controller.onReceiveLocation(gps(39.91, 116.40));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediator.hasArrived());
        controller.stopLocation();
    }

    @Test
    public void aSimulatedDriveFollowsTheRouteToItsEnd() throws Exception {
        HostSigning.sign(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        MapMediator mediator = activity.getMapMediator();
        MapViewController controller = mediator.getMapViewController();
        mediator.startRoutine(new LatLng(39.90, 116.40), new LatLng(39.91, 116.40), QHNavi.kTravelByCar, QHNavi.kPolicyLessTime, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // what the simulated navigation screen does (NavigateFragment from the car detail's 模拟导航)
        controller.onStartNavigate(true);
        assertEquals(NaviState.Simulate, controller.getNaviState());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertFalse(mediator.hasArrived());
        assertEquals(39.903, controller.getNaviLocation().getLat(), 1e-3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(80));
        assertTrue(mediator.hasArrived());
        controller.stopLocation();
    }

    @Test
    public void theTrafficBroadcastShowsTheCarsSpeedWithoutARoute() throws Exception {
        HostSigning.sign(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        MapMediator mediator = activity.getMapMediator();
        // the screen that the scene service's driving link opens (NavigationActivity)
        mediator.getMapManager().go2TrafficQuickOnline("MapFragment", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Back: from its screen-saver view to the broadcast
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mediator.getMapViewController().onReceiveLocation(gps(39.905, 116.40));
        shadowOf(Looper.getMainLooper()).idle();
        // 10 m/s is 36 km/h, which the app shows raised by 5
        assertEquals("41", ((TextView) activity.findViewById(R.id.tv_speed_bg)).getText().toString());
        mediator.getMapViewController().stopLocation();
    }
}

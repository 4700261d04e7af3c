package com.norbelix.mobile.lbs.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norbelix.mobile.lbs.HostSigning;
import com.norbelix.mobile.lbs.LoopbackServer;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import servers.Servers;

/** Bus route planning: the trip goes to the route service and its transits come back as routes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QHTransitRouteSearchTest {
    private LoopbackServer server;
    private QHTransitRouteResult result;
    private int error = -1;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        QHTransitRouteSearch.serviceUrl = "http://" + server.authority() + "/route?sid=7003&output=json&";
        Application app = RuntimeEnvironment.getApplication();
        HostSigning.sign(app);
        assertTrue(QHAppFactory.init(app));
    }

    @After
    public void tearDown() {
        QHAppFactory.done();
        server.close();
    }

    private void plan() throws InterruptedException {
        plan(new LatLng(39.9, 116.4), new LatLng(39.95, 116.5), 8, 5);
    }

    private void plan(LatLng start, LatLng end, int hour, int minute) throws InterruptedException {
        QHTransitRouteSearch search = new QHTransitRouteSearch();
        search.setListener(new QHTransitRouteSearch.OnTransitRouteListener() {
            @Override
            public void onTransitRouteResult(QHTransitRouteResult r, int code) {
                result = r;
                error = code;
            }
        });
        Calendar departure = Calendar.getInstance();
        departure.set(Calendar.HOUR_OF_DAY, hour);
        departure.set(Calendar.MINUTE, minute);
        search.calculateTransitRoute(start, end, 0, departure.getTime());
        for (int i = 0; i < 200 && error < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theTransitsOfTheTripComeBackAsRoutes() throws Exception {
        server.answer(200, "{\"count\":1,\"route\":{\"origin\":\"116.4,39.9\",\"destination\":\"116.5,39.95\","
                + "\"taxi_cost\":30,\"transits\":[{\"origin\":\"116.4,39.9\",\"destination\":\"116.5,39.95\","
                + "\"duration\":1800,\"cost\":2,\"transit_distance\":3200,\"walking_distance\":450,\"way_stations\":5}]}}");
        plan();
        assertEquals(0, error);
        assertNotNull(result);
        QHTransitRoute route = result.getRouteList().get(0);
        assertEquals(3650, route.getDistance(), 1e-3);
        assertEquals(39.95, result.getEnd().latitude, 1e-9);
        String request = server.requests.get(0);
        assertTrue(request, request.contains("from=116.4;39.9&to=116.5;39.95&strategy=0"));
        assertTrue(request, request.endsWith("&expected_time=0805"));
    }

    @Test
    public void noRouteAndAFailedRequestAreTwoErrors() throws Exception {
        server.answer(200, "{\"count\":1,\"route\":{\"origin\":\"116.4,39.9\",\"destination\":\"116.5,39.95\","
                + "\"transits\":[{\"duration\":1}]}}");
        plan();
        assertEquals(QHTransitRouteSearch.kTransitErrorRoute, error);

        error = -1;
        server.answer(500, "");
        plan();
        assertEquals(QHTransitRouteSearch.kTransitErrorRequest, error);
    }

    @Test
    public void betweenTheCitiesTheTrainsAndFlightsComeByWholeTime() throws Exception {
        // 五大道 to 故宫博物院 at 09:30: the flight (11:10) is reached in time and takes less than the afternoon's trains
        QHTransitRouteSearch.serviceUrl = "http://127.0.0.1:" + Servers.LBS + "/route?sid=7003&output=json&";
        try (Servers servers = Servers.start()) {
            plan(new LatLng(39.1118, 117.194), new LatLng(39.916345, 116.397155), 9, 30);
        }
        assertEquals(0, error);
        List<QHTransitRoute> routes = result.getRouteList();
        for (int i = 1; i < routes.size(); i++) {
            assertTrue(i + ": " + routes.get(i - 1).getTravelTime() + " > " + routes.get(i).getTravelTime(),
                    routes.get(i - 1).getTravelTime() <= routes.get(i).getTravelTime());
        }
    }
}

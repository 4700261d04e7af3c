/*
 * Stand-in for the navigation engine qhappnavi behind QHNavi (not in the tree), for Robolectric:
 * each engine handle keeps the origin, way points and destination it is given; a plan is one
 * straight-line route through them (a leg per segment, length by QHNaviHelper.distanceAndAzimuth,
 * time in minutes at a fixed speed per travel mode), answered on the main thread through onRoutePlaned.
 * Guidance matches each location update to the active route (QHNaviHelper.projectToPolyline) and
 * answers onMatchChanged and onGuideInfoChanged with the distances left, onYawed and a new plan from
 * the car off the route, and onTarget at the destination; with no route guided, a location update is
 * answered as an unmatched onMatchChanged. nativeGetPointByDistance walks the route's legs.
 * A simulation drives the active route a step a second (at the travel mode's or the set speed) with
 * the same guidance. A text that the app has it speak (nativePlayText) is kept for the host, which prints
 * it ({@link #takeSpoken}). No roads, traffic, synthesized voice or guide images: the other natives run as
 * Robolectric's plain stand-in, since the package is instrumented.
 */
package com.norbelix.mobile.lbs.navi;

import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = QHNavi.class, isInAndroidSdk = false)
public class ShadowQHNavi {
    private static final Map<Long, Engine> ENGINES = new HashMap<Long, Engine>();
    /** The texts spoken since the host last took them, in turn. */
    private static final List<String> SPOKEN = new ArrayList<String>();
    private static long nextHandle = 1;
    private static final double OFF_ROUTE_METERS = 50, ARRIVED_METERS = 20;

    static final class Route {
        final String id;
        final List<LatLng> points = new ArrayList<LatLng>();
        final List<Integer> legs = new ArrayList<Integer>();

        Route(String id) {
            this.id = id;
        }

        int length() {
            int sum = 0;
            for (int leg : legs) {
                sum += leg;
            }
            return sum;
        }
    }

    static final class Engine {
        final QHNavi navi;
        final long appFactory;
        LatLng origin, destination;
        final List<LatLng> wayPoints = new ArrayList<LatLng>();
        int travelMode = QHNavi.kTravelByCar;
        int nextRoute = 1;
        final Map<String, Route> routes = new HashMap<String, Route>();
        Route active;
        boolean guiding, simulating;
        /** Simulation: the distance driven along the active route, and the speed (km/h, 0: the travel mode's). */
        double driven;
        int simuSpeed;

        Engine(long appFactory, QHNavi navi) {
            this.appFactory = appFactory;
            this.navi = navi;
        }

        double metersPerSecond() {
            return travelMode == QHNavi.kTravelByWalking ? 1.2 : travelMode == QHNavi.kTravelByBike ? 4 : 11.1;
        }

        /** The time for a distance in the unit that the route and guide times carry: minutes. */
        int minutes(int meters) {
            return (int) Math.round(meters / metersPerSecond() / 60);
        }
    }

    @Implementation
    protected static synchronized long nativeCreateInstance(long appFactory, QHNavi navi) {
        ENGINES.put(nextHandle, new Engine(appFactory, navi));
        return nextHandle++;
    }

    @Implementation
    protected static synchronized void nativeReleaseInstance(long appFactory, long handle) {
        ENGINES.remove(handle);
    }

    private static Engine engine(long handle) {
        synchronized (ShadowQHNavi.class) {
            return ENGINES.get(handle);
        }
    }

    @Implementation
    protected void nativeSetOrigin(long handle, double longitude, double latitude, boolean isNaviLoc, int azimuth, int scene) {
        engine(handle).origin = new LatLng(latitude, longitude);
    }

    @Implementation
    protected void nativeSetDestination(long handle, double longitude, double latitude, boolean isMarker) {
        engine(handle).destination = new LatLng(latitude, longitude);
    }

    @Implementation
    protected void nativeAddWayPoint(long handle, double longitude, double latitude) {
        engine(handle).wayPoints.add(new LatLng(latitude, longitude));
    }

    @Implementation
    protected void nativeClearWayPoints(long handle) {
        engine(handle).wayPoints.clear();
    }

    @Implementation
    protected void nativeSetMove(long handle, int travelMode) {
        engine(handle).travelMode = travelMode;
    }

    @Implementation
    protected void nativePlanRoute(long handle) {
        plan(engine(handle), QHRouteInfo.kPlanTypeUser);
    }

    private static void plan(final Engine e, final int planType) {
        final Route route = new Route("route" + e.nextRoute++);
        int result = e.origin == null ? QHRouteErrorCode.ERROR_INVALID_START
                : e.destination == null ? QHRouteErrorCode.ERROR_INVALID_END : QHRouteErrorCode.ROUTE_SUCCESS;
        if (result == QHRouteErrorCode.ROUTE_SUCCESS) {
            route.points.add(e.origin);
            route.points.addAll(e.wayPoints);
            route.points.add(e.destination);
            for (int i = 1; i < route.points.size(); i++) {
                LatLng a = route.points.get(i - 1), b = route.points.get(i);
                route.legs.add((int) Math.round(QHNaviHelper.distanceAndAzimuth(a.longitude, a.latitude, b.longitude, b.latitude, null)));
            }
            e.routes.put(route.id, route);
        }
        final int code = result;
        final int length = route.length();
        final LatLng from = e.origin == null ? new LatLng(0, 0) : e.origin;
        final LatLng to = e.destination == null ? new LatLng(0, 0) : e.destination;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ok = code == QHRouteErrorCode.ROUTE_SUCCESS;
                e.navi.onRoutePlaned(e.appFactory, e.travelMode, planType, code, from.longitude, from.latitude,
                        to.longitude, to.latitude, ok ? new String[] {route.id} : new String[0], new int[] {QHNavi.kPolicyLessTime},
                        new int[] {length}, new int[] {e.minutes(length)}, new int[] {0}, new String[] {""});
            }
        });
    }

    @Implementation
    protected void nativePlanRouteWithoutShape(long handle) {
        nativePlanRoute(handle);
    }

    @Implementation
    protected void nativePlanRouteWithoutDetail(long handle) {
        nativePlanRoute(handle);
    }

    @Implementation
    protected void nativeActiveRoute(long handle, String routeId) {
        Engine e = engine(handle);
        e.active = e.routes.get(routeId);
    }

    @Implementation
    protected void nativeClearRoute(long handle) {
        Engine e = engine(handle);
        e.routes.clear();
        e.active = null;
        e.guiding = false;
    }

    @Implementation
    protected boolean nativeGetNaviSegment(long handle, String routeId, int index, QHRouteSegment segment) {
        Route route = engine(handle).routes.get(routeId);
        if (route == null || index < 0 || index >= route.legs.size()) {
            return false;
        }
        boolean last = index == route.legs.size() - 1;
        segment.setAttrs(0, last ? QHNavi.kGuideDestination : QHNavi.kGuideWaypoint, QHNavi.kStraight, 0, 0,
                route.legs.get(index), "", "");
        LatLng a = route.points.get(index), b = route.points.get(index + 1);
        segment.setShapes(new double[] {a.longitude, a.latitude, b.longitude, b.latitude});
        return true;
    }

    @Implementation
    protected QHNaviTrafficStatus[] nativeGetTrafficStatus(long handle, String routeId) {
        Route route = engine(handle).routes.get(routeId);
        QHNaviTrafficStatus[] status = new QHNaviTrafficStatus[route == null ? 0 : route.legs.size()];
        for (int i = 0; i < status.length; i++) {
            status[i] = new QHNaviTrafficStatus();
            status[i].setLength(route.legs.get(i));
            status[i].setTrafficStatus(QHNaviTrafficStatus.kTrafficStatusUnknown);
        }
        return status;
    }

    @Implementation
    protected void nativeGetRouteBound(long handle, String routeId, QHRouteBound bound) {
        Route route = engine(handle).routes.get(routeId);
        if (route != null) {
            QHRouteBound b = QHRouteBound.getBound(route.points);
            bound.setBound(b.getMinLon(), b.getMinLat(), b.getMaxLon(), b.getMaxLat());
        }
    }

    @Implementation
    protected void nativeGetForwardRouteBound(long handle, QHRouteBound bound) {
        Engine e = engine(handle);
        if (e.active != null) {
            nativeGetRouteBound(handle, e.active.id, bound);
        }
    }

    @Implementation
    protected void nativeSwitchRoute(long handle, String routeId) {
        Engine e = engine(handle);
        e.active = e.routes.get(routeId);
        if (e.active != null) {
            e.navi.onRouteSwitched(routeId);
        }
    }

    /** The point {longitude, latitude} the given distance along the route from its start; {0, 0} past its end. */
    @Implementation
    protected double[] nativeGetPointByDistance(long handle, String routeId, int meter) {
        Route route = engine(handle).routes.get(routeId);
        return route == null || meter > route.length() ? new double[] {0, 0} : pointAlong(route, meter);
    }

    /** The point {longitude, latitude} a distance along a route (its end past the end). */
    private static double[] pointAlong(Route route, double meters) {
        double left = meters;
        for (int i = 0; i < route.legs.size(); i++) {
            LatLng a = route.points.get(i), b = route.points.get(i + 1);
            int leg = route.legs.get(i);
            if (left <= leg && leg > 0) {
                double f = left / leg;
                return new double[] {a.longitude + (b.longitude - a.longitude) * f, a.latitude + (b.latitude - a.latitude) * f};
            }
            left -= leg;
        }
        LatLng end = route.points.get(route.points.size() - 1);
        return new double[] {end.longitude, end.latitude};
    }

    /** Simulation: the car drives along the active route, one step a second, and is guided as on a real drive. */
    @Implementation
    protected void nativeStartSimulate(long handle) {
        Engine e = engine(handle);
        e.guiding = e.active != null;
        e.simulating = e.guiding;
        e.driven = 0;
        simulate(e);
    }

    private static void simulate(final Engine e) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!e.simulating || !e.guiding || e.active == null) {
                    return;
                }
                double mps = e.simuSpeed > 0 ? e.simuSpeed / 3.6 : e.metersPerSecond();
                e.driven = Math.min(e.driven + mps, e.active.length());
                double[] at = pointAlong(e.active, e.driven), ahead = pointAlong(e.active, e.driven + 1);
                Double[] bearing = {0.0};
                QHNaviHelper.distanceAndAzimuth(at[0], at[1], ahead[0], ahead[1], bearing);
                guide(e, at[0], at[1], (float) Math.toDegrees(bearing[0]), (float) mps);
                simulate(e);
            }
        }, 1000);
    }

    @Implementation
    protected void nativePauseSimulate(long handle) {
        engine(handle).simulating = false;
    }

    @Implementation
    protected void nativeResumeSimulate(long handle) {
        Engine e = engine(handle);
        if (!e.simulating && e.guiding) {
            e.simulating = true;
            simulate(e);
        }
    }

    @Implementation
    protected void nativeStopSimulate(long handle) {
        Engine e = engine(handle);
        e.simulating = false;
        e.guiding = false;
    }

    @Implementation
    protected void nativeSetSimuSpeed(long handle, int speed) {
        engine(handle).simuSpeed = speed;
    }

    @Implementation
    protected void nativeSimuSpeedUp(long handle) {
        Engine e = engine(handle);
        e.simuSpeed = (int) Math.round((e.simuSpeed > 0 ? e.simuSpeed : e.metersPerSecond() * 3.6) * 2);
    }

    @Implementation
    protected void nativeSimuSpeedDown(long handle) {
        Engine e = engine(handle);
        e.simuSpeed = Math.max(1, (int) Math.round((e.simuSpeed > 0 ? e.simuSpeed : e.metersPerSecond() * 3.6) / 2));
    }

    @Implementation
    protected void nativePlayText(long handle, String text, boolean isLowPriority) {
        synchronized (SPOKEN) {
            SPOKEN.add(text);
        }
    }

    /** The texts spoken since the last call, in turn. */
    public static List<String> takeSpoken() {
        synchronized (SPOKEN) {
            List<String> spoken = new ArrayList<String>(SPOKEN);
            SPOKEN.clear();
            return spoken;
        }
    }

    @Implementation
    protected void nativeStartNavi(long handle) {
        engine(handle).guiding = true;
    }

    @Implementation
    protected void nativeStopNavi(long handle) {
        engine(handle).guiding = false;
    }

    @Implementation
    protected void nativeUpdateLocation(long handle, int status, double longitude, double latitude, float direction,
            float speed, float height, float acc, long time) {
        Engine e = engine(handle);
        if (!e.guiding || e.active == null) {
            e.navi.onMatchChanged(QHNaviLocation.kUnmatched, -1, longitude, latitude, direction, speed * 3.6f);
            return;
        }
        guide(e, longitude, latitude, direction, speed);
    }

    /** Guidance for one position of the car (speed in m/s): its match on the active route (speed in km/h), the distances left, off-route or arrival. */
    private static void guide(Engine e, double longitude, double latitude, float direction, float speed) {
        Route route = e.active;
        Double[] footLon = {0.0}, footLat = {0.0}, along = {0.0}, azimuth = {0.0};
        Integer[] leg = {0};
        double off = QHNaviHelper.projectToPolyline(route.points, longitude, latitude, footLon, footLat, leg, along, azimuth);
        if (off > OFF_ROUTE_METERS) {
            e.navi.onMatchChanged(QHNaviLocation.kUnmatched, -1, longitude, latitude, direction, speed * 3.6f);
            e.navi.onYawed();
            // off the route: a new one from where the car is
            e.origin = new LatLng(latitude, longitude);
            plan(e, QHRouteInfo.kPlanTypeYawed);
            return;
        }
        int index = Math.max(0, Math.min(leg[0], route.legs.size() - 1));
        LatLng legEnd = route.points.get(index + 1);
        int toLegEnd = (int) Math.round(QHNaviHelper.distanceAndAzimuth(footLon[0], footLat[0], legEnd.longitude, legEnd.latitude, null));
        int left = toLegEnd;
        for (int i = index + 1; i < route.legs.size(); i++) {
            left += route.legs.get(i);
        }
        e.navi.onMatchChanged(QHNaviLocation.kMatched, index, footLon[0], footLat[0], direction, speed * 3.6f);
        boolean last = index == route.legs.size() - 1;
        e.navi.onGuideInfoChanged(last ? QHNavi.kGuideDestination : QHNavi.kGuideWaypoint, QHNavi.kStraight, 0, 0, 0, 0,
                toLegEnd, left, e.minutes(left), "", "", "", false, "", "", "", "", "", 0, new int[0],
                0, 0, 0, 0, 0, 0, new String[0], new int[0], new int[0], 0, 0, 0, 0);
        if (left <= ARRIVED_METERS) {
            // the destination's side, clockwise from the heading in degrees
            Double[] bearing = {0.0};
            LatLng end = route.points.get(route.points.size() - 1);
            QHNaviHelper.distanceAndAzimuth(longitude, latitude, end.longitude, end.latitude, bearing);
            e.guiding = false;
            e.navi.onTarget((float) ((Math.toDegrees(bearing[0]) - direction + 720) % 360));
        }
    }
}

package servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the transit route service of the map server (GET {lbs}/route?sid=7003, which
 * QHTransitRouteSearch calls for bus, train and plane plans). It plans on the bus lines and the
 * train and plane timetable of servers/data/buslines.json: a bus plan walks to a stop near the
 * origin, rides a line (with one transfer where no line connects), and walks from a stop near the
 * destination; a train or plane plan rides the timetable between the two cities, with the bus or
 * walk plan to and from the stations (a transit request between the cities gets both, together by whole time). Durations and fares come from the distances
 * (a train or plane plan's duration with the wait at the station); count is 0 where
 * nothing connects.
 */
public final class TransitServer {
    static final double WALK_MPS = 1.1, BUS_MPS = 5.5, STOP_SECONDS = 40, WALK_MAX = 1500, TRANSFER_MAX = 300;
    static final double CITY_RADIUS = 60000;
    private static JSONObject data;
    private static JSONArray cities;

    private TransitServer() {
    }

    public static void register(Servers servers) {
        servers.route(String.valueOf(Servers.LBS), "/route", (req, res) -> {
            try {
                res.json(answer(req.param("from"), req.param("to"), req.param("transit_type"),
                        parseInt(req.param("strategy")), parseInt(req.param("sort_rule")), req.param("expected_time")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static synchronized JSONObject data() throws JSONException {
        if (data == null) {
            data = new JSONObject(Servers.data("buslines.json"));
        }
        return data;
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A point as the service takes it ("lng;lat") into {lat, lng}. */
    static double[] point(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split("[;,]");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(parts[1]), Double.parseDouble(parts[0])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double meters(double[] a, double[] b) {
        return meters(a[0], a[1], b[0], b[1]);
    }

    static String loc(double[] p) {
        return String.format("%.6f,%.6f", p[1], p[0]);
    }

    static double[] at(JSONObject station) {
        return new double[] {station.optDouble("lat"), station.optDouble("lng")};
    }

    static int minutes(String hhmm) {
        String digits = hhmm == null ? "" : hhmm.replace(":", "");
        if (digits.length() != 4) {
            return 0;
        }
        return Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2));
    }

    static JSONObject answer(String fromText, String toText, String type, int strategy, int sortRule, String expected)
            throws JSONException {
        double[] from = point(fromText), to = point(toText);
        JSONObject answer = new JSONObject();
        List<Plan> plans = new ArrayList<>();
        if (from != null && to != null) {
            if ("train".equals(type) || "plane".equals(type)) {
                plans = longPlans(from, to, "train".equals(type) ? "trains" : "planes", sortRule, minutes(expected));
            } else if (city(from) != null && city(to) != null && !city(from).equals(city(to))) {
                // between the cities the transit plans ride the trains and flights
                plans = longPlans(from, to, "trains", 0, minutes(expected));
                plans.addAll(longPlans(from, to, "planes", 0, minutes(expected)));
                Collections.sort(plans, WHOLE_TIME);
            } else {
                plans = busPlans(from, to, strategy, minutes(expected));
            }
        }
        answer.put("count", plans.size());
        if (plans.isEmpty()) {
            return answer;
        }
        JSONObject route = new JSONObject();
        route.put("origin", loc(from));
        route.put("destination", loc(to));
        route.put("taxi_cost", taxiCost(meters(from, to) * 1.3));
        if (type != null) {
            route.put("transit_type", type);
        }
        JSONArray transits = new JSONArray();
        for (Plan plan : plans) {
            transits.put(plan.json(from, to));
        }
        route.put("transits", transits);
        answer.put("route", route);
        return answer;
    }

    static double taxiCost(double meters) {
        return Math.round(13 + Math.max(0, meters - 3000) / 1000 * 2.3);
    }

    /** One ride of a plan: a line (or a train or flight) from one station to another. */
    static final class Ride {
        JSONObject line;
        String name, id, kind;
        List<JSONObject> stops = new ArrayList<>();
        List<String> stopIds = new ArrayList<>();
        double distance, duration, cost;
        String startTime, endTime;

        JSONObject json() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("name", name);
            o.put("id", id);
            o.put("type", kind);
            o.put("distance", Math.round(distance));
            o.put("duration", Math.round(duration));
            o.put("cost", cost);
            o.put("start_time", startTime);
            o.put("end_time", endTime);
            o.put("departure_stop", stop(0));
            o.put("arrival_stop", stop(stops.size() - 1));
            JSONArray via = new JSONArray();
            StringBuilder polyline = new StringBuilder();
            for (int i = 0; i < stops.size(); i++) {
                if (i > 0 && i < stops.size() - 1) {
                    via.put(stop(i));
                }
                polyline.append(i > 0 ? ";" : "").append(loc(at(stops.get(i))));
            }
            o.put("via_num", via.length());
            o.put("via_stops", via);
            o.put("polyline", polyline.toString());
            return o;
        }

        private JSONObject stop(int i) throws JSONException {
            JSONObject s = new JSONObject();
            s.put("id", stopIds.get(i));
            s.put("name", stops.get(i).optString("name"));
            s.put("location", loc(at(stops.get(i))));
            return s;
        }
    }

    /** A plan: walks and rides in turn (a walk before each ride, and one after the last). */
    static final class Plan {
        final List<Ride> rides = new ArrayList<>();
        final List<double[][]> walks = new ArrayList<>();
        final List<String> walkTargets = new ArrayList<>();
        int status;
        /** A long plan's minute of the day when its leg before the long ride reaches the station. */
        int reach;

        double walking() {
            double sum = 0;
            for (double[][] w : walks) {
                sum += meters(w[0], w[1]);
            }
            return sum;
        }

        double riding() {
            double sum = 0;
            for (Ride r : rides) {
                sum += r.distance;
            }
            return sum;
        }

        /** Walks and rides, and before a train or flight the wait from the minute the leg reaches the station (a train gone waits for the next day's). */
        double duration() {
            double sum = walking() / WALK_MPS;
            for (Ride r : rides) {
                sum += r.duration + (r.line == null ? (minutes(r.startTime) - reach + 1440) % 1440 * 60 : 0);
            }
            return sum;
        }

        double cost() {
            double sum = 0;
            for (Ride r : rides) {
                sum += r.cost;
            }
            return sum;
        }

        int stations() {
            int sum = 0;
            for (Ride r : rides) {
                sum += r.stops.size() - 1;
            }
            return sum;
        }

        String key() {
            StringBuilder b = new StringBuilder();
            for (Ride r : rides) {
                b.append(r.name.split("\\(")[0]).append('|');
            }
            return b.toString();
        }

        JSONObject json(double[] from, double[] to) throws JSONException {
            JSONObject o = new JSONObject();
            o.put("origin", loc(from));
            o.put("destination", loc(to));
            o.put("duration", Math.round(duration()));
            o.put("cost", cost());
            o.put("time_limit", status);
            o.put("transit_distance", Math.round(riding()));
            o.put("walking_distance", Math.round(walking()));
            o.put("way_stations", stations());
            JSONArray segments = new JSONArray();
            for (int i = 0; i < walks.size(); i++) {
                JSONObject segment = new JSONObject();
                segment.put("walking", walk(walks.get(i), walkTargets.get(i)));
                JSONArray lines = new JSONArray();
                if (i < rides.size()) {
                    lines.put(rides.get(i).json());
                }
                segment.put("bus", new JSONObject().put("buslines", lines));
                segments.put(segment);
            }
            o.put("segments", segments);
            return o;
        }

        private static JSONObject walk(double[][] w, String target) throws JSONException {
            long distance = Math.round(meters(w[0], w[1]));
            JSONObject o = new JSONObject();
            o.put("origin", loc(w[0]));
            o.put("destination", loc(w[1]));
            o.put("distance", distance);
            o.put("duration", Math.round(distance / WALK_MPS));
            JSONArray steps = new JSONArray();
            if (distance > 0) {
                JSONObject step = new JSONObject();
                step.put("distance", distance);
                step.put("duration", Math.round(distance / WALK_MPS));
                step.put("instruction", "步行" + distance + "米到达" + target);
                step.put("orientation", orientation(w[0], w[1]));
                step.put("action", "");
                step.put("assistant_action", "");
                step.put("road", "");
                step.put("polyline", loc(w[0]) + ";" + loc(w[1]));
                steps.put(step);
            }
            o.put("steps", steps);
            return o;
        }
    }

    static String orientation(double[] a, double[] b) {
        double north = b[0] - a[0], east = (b[1] - a[1]) * Math.cos(Math.toRadians(a[0]));
        if (Math.abs(north) > 2 * Math.abs(east)) {
            return north > 0 ? "北" : "南";
        }
        if (Math.abs(east) > 2 * Math.abs(north)) {
            return east > 0 ? "东" : "西";
        }
        return (east > 0 ? "东" : "西") + (north > 0 ? "北" : "南");
    }

    /** A ride on a bus line from its station i to its station j (i before j). */
    static Ride busRide(JSONObject line, int i, int j) throws JSONException {
        JSONArray stations = line.getJSONArray("stations");
        Ride ride = new Ride();
        ride.line = line;
        ride.name = line.optString("name");
        ride.id = line.optString("id");
        ride.kind = "公交";
        ride.cost = line.optDouble("price", 0);
        ride.startTime = line.optString("starttime");
        ride.endTime = line.optString("endtime");
        for (int k = i; k <= j; k++) {
            JSONObject s = stations.getJSONObject(k);
            if (k > i) {
                ride.distance += meters(at(stations.getJSONObject(k - 1)), at(s));
            }
            ride.stops.add(s);
            ride.stopIds.add(ride.id + "_" + k);
        }
        ride.duration = ride.distance / BUS_MPS + (j - i) * STOP_SECONDS;
        return ride;
    }

    /** Bus plans from one point to another: direct rides and rides with one transfer, best first. */
    static List<Plan> busPlans(double[] from, double[] to, int strategy, int now) throws JSONException {
        JSONArray lines = data().getJSONArray("lines");
        List<Plan> plans = new ArrayList<>();
        double straight = meters(from, to);
        for (int a = 0; a < lines.length(); a++) {
            JSONObject lineA = lines.getJSONObject(a);
            JSONArray sa = lineA.getJSONArray("stations");
            for (int i = 0; i < sa.length(); i++) {
                double toBoard = meters(from, at(sa.getJSONObject(i)));
                if (toBoard > WALK_MAX) {
                    continue;
                }
                for (int j = i + 1; j < sa.length(); j++) {
                    double[] alight = at(sa.getJSONObject(j));
                    if (meters(alight, to) <= WALK_MAX) {
                        plans.add(plan(from, to, new Ride[] {busRide(lineA, i, j)}, now));
                    }
                    // one transfer: another line from a station near this one
                    for (int b = 0; b < lines.length(); b++) {
                        JSONObject lineB = lines.getJSONObject(b);
                        if (b == a || lineB.optString("name").split("\\(")[0].equals(lineA.optString("name").split("\\(")[0])) {
                            continue;
                        }
                        JSONArray sb = lineB.getJSONArray("stations");
                        for (int k = 0; k < sb.length(); k++) {
                            if (meters(alight, at(sb.getJSONObject(k))) > TRANSFER_MAX) {
                                continue;
                            }
                            for (int m = k + 1; m < sb.length(); m++) {
                                if (meters(at(sb.getJSONObject(m)), to) <= WALK_MAX) {
                                    plans.add(plan(from, to, new Ride[] {busRide(lineA, i, j), busRide(lineB, k, m)}, now));
                                }
                            }
                        }
                    }
                }
            }
        }
        // a plan must bring the trip nearer than walking all the way
        List<Plan> useful = new ArrayList<>();
        for (Plan p : plans) {
            if (p.walking() < straight) {
                useful.add(p);
            }
        }
        Comparator<Plan> byTime = Comparator.comparingDouble(Plan::duration);
        Comparator<Plan> order = strategy == 2 ? Comparator.<Plan>comparingInt(p -> p.rides.size()).thenComparing(byTime)
                : strategy == 3 ? Comparator.comparingDouble(Plan::walking) : byTime;
        Collections.sort(useful, order);
        double direct = Double.MAX_VALUE;
        for (Plan p : useful) {
            if (p.rides.size() == 1) {
                direct = Math.min(direct, p.duration());
            }
        }
        List<Plan> best = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Plan p : useful) {
            // a transfer plan only where it beats every direct plan by ten minutes
            if (p.rides.size() > 1 && p.duration() + 600 > direct) {
                continue;
            }
            if (seen.add(p.key()) && best.size() < 6) {
                best.add(p);
            }
        }
        return best;
    }

    static Plan plan(double[] from, double[] to, Ride[] rides, int now) {
        Plan plan = new Plan();
        double[] here = from;
        String target = null;
        for (Ride ride : rides) {
            double[] board = at(ride.stops.get(0));
            plan.walks.add(new double[][] {here, board});
            plan.walkTargets.add(ride.stops.get(0).optString("name"));
            plan.rides.add(ride);
            here = at(ride.stops.get(ride.stops.size() - 1));
            target = ride.stops.get(ride.stops.size() - 1).optString("name");
            if (ride.line != null && now >= 0) {
                int first = minutes(ride.startTime), last = minutes(ride.endTime);
                plan.status = Math.max(plan.status, now < first ? 2 : now > last ? 3 : now > last - 30 ? 1 : 0);
            }
        }
        plan.walks.add(new double[][] {here, to});
        plan.walkTargets.add("终点");
        return plan;
    }

    /** The city (of places.json) whose centre is nearest a point, within CITY_RADIUS; null if none. */
    static String city(double[] p) throws JSONException {
        synchronized (TransitServer.class) {
            if (cities == null) {
                cities = new JSONObject(Servers.data("places.json")).getJSONArray("cities");
            }
        }
        String best = null;
        double bestDistance = CITY_RADIUS;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            double d = meters(p, at(c));
            if (d < bestDistance) {
                bestDistance = d;
                best = c.optString("name");
            }
        }
        return best;
    }

    /**
     * Train or plane plans between the cities of the two points, first the next departures after the plan's leg reaches the station
     * (sort_rule 0: the shortest whole plan, its wait at the station counted, first; 3: the earliest arrival, a train gone before the leg reaches it waiting for the next day).
     */
    static List<Plan> longPlans(double[] from, double[] to, String table, int sortRule, int now) throws JSONException {
        String fromCity = city(from), toCity = city(to);
        List<Plan> plans = new ArrayList<>();
        if (fromCity == null || toCity == null || fromCity.equals(toCity)) {
            return plans;
        }
        JSONArray entries = data().getJSONArray(table);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            JSONObject depart = e.getJSONObject("from"), arrive = e.getJSONObject("to");
            if (!fromCity.equals(city(at(depart))) || !toCity.equals(city(at(arrive)))) {
                continue;
            }
            Ride ride = new Ride();
            // named as a line is, "C2001(北京南站-天津站)": the app reads the direction from it
            ride.name = e.optString("name") + "(" + depart.optString("name") + "-" + arrive.optString("name") + ")";
            ride.id = e.optString("id");
            ride.kind = e.optString("type");
            ride.cost = e.optDouble("price", 0);
            ride.startTime = e.optString("depart");
            ride.endTime = e.optString("arrive");
            ride.stops.add(depart);
            ride.stops.add(arrive);
            ride.stopIds.add(ride.id + "_0");
            ride.stopIds.add(ride.id + "_1");
            ride.distance = meters(at(depart), at(arrive)) * 1.15;
            ride.duration = ((minutes(ride.endTime) - minutes(ride.startTime) + 1440) % 1440) * 60;
            Plan plan = new Plan();
            List<Plan> before = busPlans(from, at(depart), 0, now);
            List<Plan> after = busPlans(at(arrive), to, 0, now);
            addLeg(plan, before.isEmpty() ? null : before.get(0), from, depart);
            plan.reach = (now + (int) Math.ceil(plan.duration() / 60)) % 1440;
            plan.rides.add(ride);
            Plan tail = after.isEmpty() ? null : after.get(0);
            if (tail == null) {
                plan.walks.add(new double[][] {at(arrive), to});
                plan.walkTargets.add("终点");
            } else {
                plan.walks.add(tail.walks.get(0));
                plan.walkTargets.add(tail.walkTargets.get(0));
                for (int k = 0; k < tail.rides.size(); k++) {
                    plan.rides.add(tail.rides.get(k));
                    plan.walks.add(tail.walks.get(k + 1));
                    plan.walkTargets.add(tail.walkTargets.get(k + 1));
                }
            }
            plans.add(plan);
        }
        Collections.sort(plans, sortRule == 0 ? WHOLE_TIME
                : sortRule == 3 ? Comparator.comparingDouble(p -> (minutes(longRide(p).startTime) - p.reach + 1440) % 1440 + longRide(p).duration / 60) : LEAVING);
        return plans;
    }

    /** Long plans by the wait at the station from when the leg reaches it (the earliest departure first). */
    static final Comparator<Plan> LEAVING = Comparator.comparingInt(p -> (minutes(longRide(p).startTime) - p.reach + 1440) % 1440);

    /** Long plans by whole time, then by the wait (sort rule 0, and the trains and flights together). */
    static final Comparator<Plan> WHOLE_TIME = Comparator.comparingDouble(Plan::duration).thenComparing(LEAVING);

    private static Ride longRide(Plan p) {
        for (Ride r : p.rides) {
            if (r.line == null) {
                return r;
            }
        }
        return p.rides.get(0);
    }

    /** The part of a long plan up to the station: the bus plan there, or a walk. */
    private static void addLeg(Plan plan, Plan leg, double[] from, JSONObject station) {
        if (leg == null) {
            plan.walks.add(new double[][] {from, at(station)});
            plan.walkTargets.add(station.optString("name"));
            return;
        }
        for (int k = 0; k < leg.rides.size(); k++) {
            plan.walks.add(leg.walks.get(k));
            plan.walkTargets.add(leg.walkTargets.get(k));
            plan.rides.add(leg.rides.get(k));
        }
        // the walk from the last stop to the station comes before the long ride
        plan.walks.add(leg.walks.get(leg.walks.size() - 1));
        plan.walkTargets.add(station.optString("name"));
    }
}

package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the scene-recognition server (on the map server setting, port 8790).
 * POST /srauto (gzip JSON {"rbdi","list":[{"wifi":location params,"action","time"...}]}): keeps each record's
 * place for the device (md5_ie), where its hotspots place it as {@link LocationServer#place} does (wf in its
 * location params), else its GPS fix (gps=lat,lng or e_gps), and answers
 * {"code":1,"action","loc":{"type":1,"location":[lat,lng],"radius","country","city","coor_type"},
 * "indoor_loc","indoor_poi"} with the city of the data nearest to that place and indoor_loc when it lies in
 * a building of data/indoor.json; without a place only code and action.
 * GET /oftenloc?key=: the places of data/places.json where this device's reports stayed longest, summed between
 * consecutive reports (the last one's until the request): the longest by night (22-7 h) as HOME, by day (9-18 h)
 * as COMPANY, then the other places untyped, longest first, with the share of time as score.
 */
public final class SceneServer {
    /** A fix of a device: when, where. */
    private static final class Fix {
        final long time;
        final double lat;
        final double lng;

        Fix(long time, double lat, double lng) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static final Map<String, List<Fix>> FIXES = new LinkedHashMap<>();

    private SceneServer() {
    }

    public static void register(Servers servers) {
        synchronized (FIXES) {
            FIXES.clear();
        }
        String port = String.valueOf(Servers.LBS);
        servers.route(port, "/srauto", SceneServer::srauto);
        servers.route(port, "/oftenloc", SceneServer::oftenloc);
    }

    private static void srauto(Servers.Request req, Servers.Response res) throws IOException {
        byte[] body = req.body;
        if ("gzip".equals(req.headers.get("content-encoding"))) {
            body = Servers.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        JsonArray list = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonArray("list");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", list == null || list.size() == 0 ? 0 : 1);
        for (JsonElement each : list == null ? new JsonArray() : list) {
            JsonObject record = each.getAsJsonObject();
            answer.add("action", record.get("action"));
            Map<String, String> params = Servers.parse(record.get("wifi").getAsString().replace("%2b", "+"));
            String gps = params.get("gps");
            if (gps == null && params.get("e_gps") != null) {
                gps = new String(Base64.getDecoder().decode(params.get("e_gps")), StandardCharsets.UTF_8);
            }
            JsonObject[] placed = LocationServer.place(params.get("wf"));
            if (placed != null) {
                gps = placed[0].get("lat").getAsString() + "," + placed[0].get("lng").getAsString();
            }
            if (gps == null || !gps.contains(",")) {
                continue;
            }
            double lat = Double.parseDouble(gps.split(",")[0]);
            double lng = Double.parseDouble(gps.split(",")[1]);
            // when it arrives: the recognizer's records are not all timed on the wall clock (Awake on the uptime one)
            long time = System.currentTimeMillis();
            String device = String.valueOf(params.get("md5_ie"));
            synchronized (FIXES) {
                FIXES.computeIfAbsent(device, d -> new ArrayList<>()).add(new Fix(time, lat, lng));
            }
            answer.add("loc", loc(lat, lng));
            JsonObject indoor = IndoorServer.indoorAt(lat, lng);
            if (indoor != null) {
                answer.add("indoor_loc", indoor);
                answer.addProperty("indoor_scene", "indoor");
            }
        }
        System.out.println("scene: srauto " + answer);
        res.json(answer);
    }

    static JsonObject loc(double lat, double lng) {
        JsonObject loc = new JsonObject();
        loc.addProperty("type", 1);
        JsonArray location = new JsonArray();
        location.add(lat);
        location.add(lng);
        loc.add("location", location);
        loc.addProperty("radius", 20);
        loc.addProperty("country", "中国");
        JsonObject city = nearest(places().getAsJsonArray("cities"), lat, lng);
        loc.add("province", city.get("province"));
        loc.add("city", city.get("name"));
        loc.add("citycode", city.get("citycode"));
        loc.add("adcode", city.get("adcode"));
        loc.addProperty("coor_type", "GCJ02");
        return loc;
    }

    private static void oftenloc(Servers.Request req, Servers.Response res) {
        List<Fix> fixes;
        synchronized (FIXES) {
            fixes = new ArrayList<>(FIXES.getOrDefault(String.valueOf(req.param("key")), new ArrayList<Fix>()));
        }
        fixes.sort((a, b) -> Long.compare(a.time, b.time));
        JsonArray places = places().getAsJsonArray("places");
        Map<String, Long> night = new LinkedHashMap<>();
        Map<String, Long> day = new LinkedHashMap<>();
        Map<String, Long> all = new LinkedHashMap<>();
        long nightTotal = 0;
        long dayTotal = 0;
        long allTotal = 0;
        for (int i = 0; i < fixes.size(); i++) {
            Fix fix = fixes.get(i);
            // the last report's place holds until this request
            long stay = (i + 1 < fixes.size() ? fixes.get(i + 1).time : System.currentTimeMillis()) - fix.time;
            String pguid = nearest(places, fix.lat, fix.lng).get("pguid").getAsString();
            all.merge(pguid, stay, Long::sum);
            allTotal += stay;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fix.time);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 22 || hour < 7) {
                night.merge(pguid, stay, Long::sum);
                nightTotal += stay;
            } else if (hour >= 9 && hour < 18) {
                day.merge(pguid, stay, Long::sum);
                dayTotal += stay;
            }
        }
        JsonArray list = new JsonArray();
        all.remove(addLongest(list, night, nightTotal, "HOME", places, fixes));
        all.remove(addLongest(list, day, dayTotal, "COMPANY", places, fixes));
        while (!all.isEmpty()) {
            all.remove(addLongest(list, all, allTotal, "", places, fixes));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        answer.add("list", list);
        answer.add("profile", new JsonObject());
        System.out.println("scene: oftenloc " + answer);
        res.json(answer);
    }

    /** Adds the place of the longest stay, typed as category, and answers its pguid (null without stays). */
    private static String addLongest(JsonArray list, Map<String, Long> stays, long total, String category,
                                     JsonArray places, List<Fix> fixes) {
        String best = null;
        for (Map.Entry<String, Long> stay : stays.entrySet()) {
            if (best == null || stay.getValue() > stays.get(best)) {
                best = stay.getKey();
            }
        }
        if (best == null || total <= 0) {
            return best;
        }
        for (JsonElement each : places) {
            JsonObject place = each.getAsJsonObject();
            if (place.get("pguid").getAsString().equals(best)) {
                JsonObject often = new JsonObject();
                often.addProperty("center", place.get("lat").getAsString() + "," + place.get("lng").getAsString());
                often.add("name", place.get("name"));
                often.add("city", place.get("city"));
                often.add("aoi", place.get("name"));
                often.add("aoi_addr", place.get("address"));
                often.addProperty("last_date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                        .format(new Date(fixes.get(fixes.size() - 1).time)));
                often.addProperty("poi_cate", category);
                often.addProperty("score", Math.round(stays.get(best) * 100.0 / total) / 100.0);
                list.add(often);
            }
        }
        return best;
    }

    private static JsonObject nearest(JsonArray items, double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement each : items) {
            JsonObject item = each.getAsJsonObject();
            double distance = IndoorServer.distance(lat, lng, item.get("lat").getAsDouble(), item.get("lng").getAsDouble());
            if (distance < bestDistance) {
                best = item;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static JsonObject places() {
        return JsonParser.parseString(Servers.data("places.json")).getAsJsonObject();
    }
}

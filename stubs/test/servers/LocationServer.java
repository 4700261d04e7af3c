package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the location SDK's network location server (LocationRequester's /local, moved onto the
 * map server setting, port 8790). POST /local (gzip form: wf=the scanned hotspots, each its 12 hex digits
 * of BSSID and two of signal, bt=the cells, need_indoor=1, ...) places the device at the building of
 * data/indoor.json whose access points ("aps") it hears, else at the place of data/places.json whose access
 * point ({@link #macOf}) it hears, by the strongest one, else at the point of its cell ({@link #cellAt}):
 * {"code":10000,"status":1,"result":{"type":0,"location":[lat,lng],"radius","country","city",...,
 * "coor_type":"GCJ02"}} and, in a building, "indoor_loc":{buildid,build_name,floor,x,y,CSYS,latitude,
 * longitude},"indoor_poi":[{build_name,poi_id,poi_name,is_inside,floor}] with the POIs of that floor within
 * 15 m of the access point; status 2 when it knows none of the hotspots and hears no cell. {@link #place}
 * places the scene server's reports the same way.
 */
public final class LocationServer {
    private LocationServer() {
    }

    public static void register(Servers servers) {
        servers.route(String.valueOf(Servers.LBS), "/local", LocationServer::local);
    }

    private static void local(Servers.Request req, Servers.Response res) throws IOException {
        byte[] body = req.body;
        if ("gzip".equals(req.headers.get("content-encoding"))) {
            body = Servers.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        Map<String, String> params = Servers.parse(new String(body, StandardCharsets.UTF_8).replace("%2b", "+"));
        JsonObject[] placed = place(params.get("wf"));
        if (placed == null) {
            placed = cell(params.get("bt"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 10000);
        if (placed == null) {
            answer.addProperty("status", 2);
            answer.addProperty("msg", "no known hotspot");
            System.out.println("location: " + answer);
            res.json(answer);
            return;
        }
        JsonObject building = placed[0];
        JsonObject ap = placed[1];
        double lat = building.get("lat").getAsDouble();
        double lng = building.get("lng").getAsDouble();
        JsonObject result = SceneServer.loc(lat, lng);
        result.addProperty("type", 0);
        answer.addProperty("status", 1);
        answer.add("result", result);
        if (!building.has("floors")) {
            System.out.println("location: " + answer);
            res.json(answer);
            return;
        }
        answer.add("indoor_loc", IndoorServer.indoorLoc(building, ap.get("floor"), ap, lat, lng));
        JsonArray near = new JsonArray();
        for (JsonElement each : building.getAsJsonArray("floors")) {
            if (!each.getAsJsonObject().get("floor").equals(ap.get("floor"))) {
                continue;
            }
            for (JsonElement one : each.getAsJsonObject().getAsJsonArray("pois")) {
                JsonObject poi = one.getAsJsonObject();
                double dx = poi.get("x").getAsDouble() - ap.get("x").getAsDouble();
                double dy = poi.get("y").getAsDouble() - ap.get("y").getAsDouble();
                if (Math.sqrt(dx * dx + dy * dy) <= 15) {
                    JsonObject item = new JsonObject();
                    item.add("build_name", building.get("name"));
                    item.addProperty("poi_id", poi.get("poiNO").getAsString());
                    item.add("poi_name", poi.get("name"));
                    item.addProperty("is_inside", "1");
                    item.add("floor", ap.get("floor"));
                    near.add(item);
                }
            }
        }
        answer.add("indoor_poi", near);
        System.out.println("location: " + answer);
        res.json(answer);
    }

    /**
     * Where the heard hotspots (wf: each 12 hex digits of BSSID and two of signal) place a device: the
     * building of data/indoor.json whose access point is heard strongest, with that access point ({building,
     * ap}), else the place of data/places.json whose access point is ({place, null}); null when none is known.
     */
    static JsonObject[] place(String wf) {
        JsonObject[] inBuilding = null;
        JsonObject[] atPlace = null;
        int bestInBuilding = Integer.MAX_VALUE;
        int bestAtPlace = Integer.MAX_VALUE;
        JsonArray places = JsonParser.parseString(Servers.data("places.json")).getAsJsonObject().getAsJsonArray("places");
        for (String hotspot : String.valueOf(wf).split("[ +]")) {
            if (hotspot.length() != 14) {
                continue;
            }
            int signal = Integer.parseInt(hotspot.substring(12));
            for (JsonElement each : IndoorServer.buildings()) {
                JsonArray aps = each.getAsJsonObject().getAsJsonArray("aps");
                for (JsonElement one : aps == null ? new JsonArray() : aps) {
                    String mac = one.getAsJsonObject().get("mac").getAsString().replace(":", "");
                    if (mac.equalsIgnoreCase(hotspot.substring(0, 12)) && signal < bestInBuilding) {
                        bestInBuilding = signal;
                        inBuilding = new JsonObject[] {each.getAsJsonObject(), one.getAsJsonObject()};
                    }
                }
            }
            for (JsonElement each : places) {
                String mac = macOf(each.getAsJsonObject()).replace(":", "");
                if (mac.equalsIgnoreCase(hotspot.substring(0, 12)) && signal < bestAtPlace) {
                    bestAtPlace = signal;
                    atPlace = new JsonObject[] {each.getAsJsonObject(), null};
                }
            }
        }
        return inBuilding != null ? inBuilding : atPlace;
    }

    /**
     * The (LTE) cell that the host puts a device in at a point (map coordinates): its tracking area code and
     * cell identity, sent as lac and cid, are the point's latitude and longitude in thousandths of a degree.
     */
    public static int[] cellAt(double lat, double lng) {
        return new int[] {(int) Math.round(lat * 1000), (int) Math.round(lng * 1000)};
    }

    /** The point of the first heard cell (bt: each mcc,mnc,lac,cid,signal) as {@link #cellAt} gives it ({point, null}); null when none. */
    private static JsonObject[] cell(String bt) {
        for (String cell : String.valueOf(bt).split("[ +]")) {
            String[] part = cell.split(",");
            if (part.length == 5) {
                JsonObject point = new JsonObject();
                point.addProperty("lat", Integer.parseInt(part[2]) / 1000.0);
                point.addProperty("lng", Integer.parseInt(part[3]) / 1000.0);
                return new JsonObject[] {point, null};
            }
        }
        return null;
    }

    /** The access point of a place of data/places.json: a local MAC of its pguid's five letters (bj001: 02:62:6a:30:30:31). */
    public static String macOf(JsonObject place) {
        StringBuilder mac = new StringBuilder("02");
        for (byte b : place.get("pguid").getAsString().getBytes(StandardCharsets.US_ASCII)) {
            mac.append(String.format(":%02x", b));
        }
        return mac.toString();
    }
}

package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the indoor-map search server (RMHttp.server, moved onto the map server setting, port
 * 8790): GET /poi/search?key=&buildid=&floor=&keywords= lists the POIs of that building floor of
 * data/indoor.json whose name or category holds the keyword; GET /poi/category?...&classid=a,b those of
 * the category ids. Answer {"error_code":0,"error_msg":"","poilist":[{name,x,y,buildId,floor,poiNO,
 * categroyId,style}]}; error_code 1 for a building or floor that the data does not hold, 2 without a key.
 * {@link #indoorAt} tells the other stand-ins the building floor at a point (the scene server's indoor_loc).
 */
public final class IndoorServer {
    private IndoorServer() {
    }

    public static void register(Servers servers) {
        String port = String.valueOf(Servers.LBS);
        servers.route(port, "/poi/search", (req, res) -> res.json(pois(req, null)));
        servers.route(port, "/poi/category", (req, res) -> res.json(pois(req,
                Arrays.asList(String.valueOf(req.param("classid")).split(",")))));
    }

    private static JsonObject pois(Servers.Request req, List<String> classIds) {
        JsonObject answer = new JsonObject();
        if (req.param("key") == null || req.param("key").isEmpty()) {
            answer.addProperty("error_code", 2);
            answer.addProperty("error_msg", "key missing");
            return answer;
        }
        JsonObject floor = floor(req.param("buildid"), req.param("floor"));
        if (floor == null) {
            answer.addProperty("error_code", 1);
            answer.addProperty("error_msg", "no such building floor");
            return answer;
        }
        String keyword = req.param("keywords") == null ? "" : req.param("keywords").trim();
        JsonArray list = new JsonArray();
        for (JsonElement each : floor.getAsJsonArray("pois")) {
            JsonObject poi = each.getAsJsonObject();
            boolean match = classIds != null ? classIds.contains(poi.get("categroyId").getAsString())
                    : poi.get("name").getAsString().contains(keyword) || poi.get("category").getAsString().contains(keyword);
            if (match) {
                JsonObject item = new JsonObject();
                item.add("name", poi.get("name"));
                item.add("x", poi.get("x"));
                item.add("y", poi.get("y"));
                item.addProperty("buildId", req.param("buildid"));
                item.addProperty("floor", req.param("floor"));
                item.add("poiNO", poi.get("poiNO"));
                item.add("categroyId", poi.get("categroyId"));
                item.add("style", poi.get("style"));
                list.add(item);
            }
        }
        answer.addProperty("error_code", 0);
        answer.addProperty("error_msg", "");
        answer.add("poilist", list);
        return answer;
    }

    private static JsonObject floor(String buildId, String name) {
        for (JsonElement each : buildings()) {
            JsonObject building = each.getAsJsonObject();
            if (building.get("buildid").getAsString().equals(buildId)) {
                for (JsonElement floor : building.getAsJsonArray("floors")) {
                    if (floor.getAsJsonObject().get("floor").getAsString().equals(name)) {
                        return floor.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    static JsonArray buildings() {
        return JsonParser.parseString(Servers.data("indoor.json")).getAsJsonObject().getAsJsonArray("buildings");
    }

    /**
     * The indoor location at a point inside a building of the data, on its highest floor's first POI
     * (as the scene and location servers give it: buildid, build_name, floor, x, y, CSYS, latitude,
     * longitude), or null outside them.
     */
    public static JsonObject indoorAt(double lat, double lng) {
        for (JsonElement each : buildings()) {
            JsonObject building = each.getAsJsonObject();
            if (distance(lat, lng, building.get("lat").getAsDouble(), building.get("lng").getAsDouble())
                    <= building.get("radius").getAsDouble()) {
                JsonArray floors = building.getAsJsonArray("floors");
                JsonObject floor = floors.get(floors.size() - 1).getAsJsonObject();
                JsonObject poi = floor.getAsJsonArray("pois").get(0).getAsJsonObject();
                return indoorLoc(building, floor.get("floor"), poi, lat, lng);
            }
        }
        return null;
    }

    /** The indoor location record at a point (x, y) of a building's floor. */
    static JsonObject indoorLoc(JsonObject building, JsonElement floor, JsonObject point, double lat, double lng) {
        JsonObject loc = new JsonObject();
        loc.add("buildid", building.get("buildid"));
        loc.add("build_name", building.get("name"));
        loc.add("floor", floor);
        loc.addProperty("x", point.get("x").getAsString());
        loc.addProperty("y", point.get("y").getAsString());
        loc.addProperty("CSYS", "gcj-02");
        loc.addProperty("latitude", String.valueOf(lat));
        loc.addProperty("longitude", String.valueOf(lng));
        return loc;
    }

    /** Metres between two points (equirectangular, enough at these distances). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}

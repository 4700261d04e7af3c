package servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the map/LBS server of the manifest's com.qihoo.lbs.SERVER (search, suggestions,
 * place and bus-line look-up, reverse geocoding). Every answer is computed from the request and the
 * data: places.json (cities and places) and buslines.json (bus lines with their stations).
 * /search: keyword on names, tags and category words, in the asked city (cityname) or around
 * lat,lng within radius, or inside region=minLng,minLat;maxLng,maxLat; nearest first to the search
 * centre (lat,lng, else mylat,mylng, else the city's centre); page/pagesize; citysuggestion when the
 * keyword finds nothing in the asked city but does (places or lines) in others; busline when it names a bus line;
 * the filter bar's brand, type and sort=rating; 公交 / 公交地铁 (and 公交站, 公交车站) finds the bus stops of
 * buslines.json, each with its lines.
 * /suggest: the places, bus stops and bus lines that the keyword matches. /poi?pguid, /bus?id,
 * /rgeo?e_x&e_y (Base64 of the longitude/latitude text): the nearest places with their city and
 * district, the point named by the nearest (the app adds 附近). The signature the app appends is not checked.
 */
public final class MapServer {
    private final JSONArray cities;
    private final JSONArray places;
    private final JSONArray lines;

    private MapServer() {
        try {
            JSONObject data = new JSONObject(Servers.data("places.json"));
            cities = data.getJSONArray("cities");
            places = data.getJSONArray("places");
            lines = new JSONObject(Servers.data("buslines.json")).getJSONArray("lines");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(Servers servers) {
        MapServer map = new MapServer();
        String port = String.valueOf(Servers.LBS);
        servers.route(port, "/search", (req, res) -> res.json(map.search(req)));
        servers.route(port, "/suggest", (req, res) -> res.json(map.suggest(req)));
        servers.route(port, "/poi", (req, res) -> res.json(map.poi(req.param("pguid"))));
        servers.route(port, "/bus", (req, res) -> res.json(map.bus(req.param("id"))));
        servers.route(port, "/rgeo", (req, res) -> res.json(map.rgeo(req)));
    }

    // ---- search ----

    JSONObject search(Servers.Request req) {
        try {
            String keyword = trim(req.param("keyword"));
            int page = toInt(req.param("page"), 0);
            int pageSize = Math.max(1, toInt(req.param("pagesize"), 10));
            double[] near = point(req.param("lat"), req.param("lng"));
            double[][] region = region(req.param("region"));
            double radius = toDouble(req.param("radius"), 0);
            String city = askedCity(req);

            JSONObject answer = new JSONObject();
            JSONArray buslines = new JSONArray();
            for (JSONObject line : matchingLines(keyword, city)) {
                buslines.put(busline(line));
            }
            List<JSONObject> found = new ArrayList<>();
            Map<String, Integer> elsewhere = new LinkedHashMap<>();
            List<JSONObject> candidates = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (matches(place, keyword) && matches(place, trim(req.param("brand")), true)
                        && matches(place, trim(req.param("type")), true)) {
                    candidates.add(place);
                }
            }
            if (STOP_WORDS.contains(keyword) && trim(req.param("brand")).isEmpty() && trim(req.param("type")).isEmpty()) {
                candidates.addAll(stops());
            }
            for (JSONObject place : candidates) {
                boolean inside;
                if (near != null) {
                    inside = radius <= 0 || distance(near, place) <= radius;
                } else if (region != null) {
                    inside = place.getDouble("lng") >= region[0][0] && place.getDouble("lat") >= region[0][1]
                            && place.getDouble("lng") <= region[1][0] && place.getDouble("lat") <= region[1][1];
                } else {
                    inside = city == null || city.equals(place.getString("city"));
                }
                if (inside) {
                    found.add(place);
                } else if (near == null && region == null) {
                    String other = place.getString("city");
                    elsewhere.put(other, elsewhere.containsKey(other) ? elsewhere.get(other) + 1 : 1);
                }
            }
            // a line of another city is offered there as a place is
            for (JSONObject line : matchingLines(keyword, null)) {
                String other = line.getString("city");
                if (near == null && region == null && city != null && !city.equals(other)) {
                    elsewhere.put(other, elsewhere.containsKey(other) ? elsewhere.get(other) + 1 : 1);
                }
            }
            double[] centre = near != null ? near : point(req.param("mylat"), req.param("mylng"));
            if (centre == null && region != null) {
                centre = new double[]{(region[0][1] + region[1][1]) / 2, (region[0][0] + region[1][0]) / 2};
            }
            if (centre == null) {
                JSONObject c = city(city != null ? city : found.isEmpty() ? null : found.get(0).getString("city"));
                centre = c == null ? null : new double[]{c.getDouble("lat"), c.getDouble("lng")};
            }
            final double[] from = centre;
            if (from != null) {
                Collections.sort(found, Comparator.comparingDouble(p -> distance(from, p)));
            }
            if ("rating".equals(req.param("sort"))) {
                Collections.sort(found, Comparator.comparingDouble(p -> -p.optDouble("avg_rating", 0)));
            }
            JSONArray list = new JSONArray();
            for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) {
                JSONObject place = found.get(i), line = place.optJSONObject("line");
                list.put(line == null ? item(place, from)
                        : stop(line, place.getJSONObject("station"), place.getString("stop"))
                                .put("distance", from == null ? 0 : Math.round(distance(from, place))));
            }
            answer.put("list", list);
            answer.put("totalcount", found.size());
            answer.put("page", page);
            answer.put("pagesize", pageSize);
            answer.put("fold", list.length());
            if (buslines.length() > 0) {
                answer.put("busline", buslines);
            }
            if (found.isEmpty() && buslines.length() == 0 && !elsewhere.isEmpty()) {
                JSONArray suggestion = new JSONArray();
                for (Map.Entry<String, Integer> other : elsewhere.entrySet()) {
                    JSONObject c = city(other.getKey());
                    suggestion.put(new JSONObject().put("name", c.getString("name")).put("citycode", c.getString("citycode"))
                            .put("ename", c.getString("ename")).put("adcode", c.getInt("adcode"))
                            .put("province", c.getString("province")).put("resultnum", String.valueOf(other.getValue()))
                            .put("sortnum", suggestion.length()));
                }
                answer.put("citysuggestion", suggestion);
            }
            String category = found.isEmpty() ? "" : found.get(0).optString("category");
            JSONObject queryParse = new JSONObject().put("keyword", keyword)
                    .put("engine_type_path", "bank".equals(category) ? ",8," : "")
                    .put("sortDefaultType", "spot".equals(category) ? "景点" : "")
                    .put("near", near != null ? 1 : 0).put("type", category);
            answer.put("content", new JSONObject().put("fold", list.length()).put("query_parse", queryParse));
            answer.put("cond", new JSONObject().put("widely", 1));
            // the filter template of the results' kind; banks and sights are told by query_parse
            if (!found.isEmpty() && !"bank".equals(category) && !"spot".equals(category)) {
                answer.put("is_rich", "default");
            }
            return answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The words that ask for bus stops (the route planner's nearby stops ask 公交地铁). */
    private static final List<String> STOP_WORDS = java.util.Arrays.asList("公交", "公交站", "公交车站", "公交地铁");

    /** Each bus stop of buslines.json once per city, as a place (lat, lng, city) with its line, station and id (stop). */
    private List<JSONObject> stops() throws JSONException {
        Map<String, JSONObject> stops = new LinkedHashMap<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONArray stations = line.getJSONArray("stations");
            for (int j = 0; j < stations.length(); j++) {
                JSONObject station = stations.getJSONObject(j);
                String id = stopId(line, station);
                if (!stops.containsKey(id)) {
                    stops.put(id, new JSONObject().put("lat", station.getDouble("lat")).put("lng", station.getDouble("lng"))
                            .put("city", line.getString("city")).put("line", line).put("station", station).put("stop", id));
                }
            }
        }
        return new ArrayList<>(stops.values());
    }

    /** A place matches a keyword in its name, one of its tags, or a word of its category. */
    static boolean matches(JSONObject place, String keyword) throws JSONException {
        return matches(place, keyword, false);
    }

    /** As above; a filter left empty (the menu's "all") lets every place through. */
    private static boolean matches(JSONObject place, String keyword, boolean emptyPasses) throws JSONException {
        if (keyword.isEmpty()) {
            return emptyPasses;
        }
        if (place.getString("name").contains(keyword) || keyword.equals(place.optString("category"))) {
            return true;
        }
        JSONArray tags = place.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.getString(i).contains(keyword)) {
                return true;
            }
        }
        for (String word : place.optString("cat_new_name").split(";")) {
            if (!word.isEmpty() && word.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** The lines a keyword names: "52路" (or "52") names each direction of 52路, the full name one of them. */
    private List<JSONObject> matchingLines(String keyword, String city) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < lines.length() && !keyword.isEmpty(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String name = line.getString("name");
            String base = name.contains("(") ? name.substring(0, name.indexOf('(')) : name;
            if ((keyword.equals(name) || keyword.equals(base) || (keyword + "路").equals(base))
                    && (city == null || city.equals(line.getString("city")))) {
                found.add(line);
            }
        }
        return found;
    }

    // ---- suggestions ----

    JSONObject suggest(Servers.Request req) {
        try {
            String keyword = trim(req.param("keyword"));
            String city = askedCity(req);
            double[] from = point(req.param("mylat"), req.param("mylng"));
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (matches(place, keyword) && (city == null || city.equals(place.getString("city")))) {
                    found.add(place);
                }
            }
            if (from != null) {
                Collections.sort(found, Comparator.comparingDouble(p -> distance(from, p)));
            }
            JSONArray list = new JSONArray();
            // the keyword itself first when it names a kind of place: choosing it searches by the word
            if (found.size() > 1) {
                list.put(new JSONObject().put("name", keyword));
            }
            for (JSONObject line : matchingLines(keyword, city)) {
                list.put(new JSONObject().put("pguid", line.getString("id")).put("name", line.getString("name"))
                        .put("x", 0).put("y", 0).put("address", line.getString("startname") + "-" + line.getString("endname")));
            }
            Map<String, JSONObject> stops = new LinkedHashMap<>();
            for (int i = 0; i < lines.length() && !keyword.isEmpty(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if (city != null && !city.equals(line.getString("city"))) {
                    continue;
                }
                JSONArray stations = line.getJSONArray("stations");
                for (int j = 0; j < stations.length(); j++) {
                    JSONObject station = stations.getJSONObject(j);
                    if (!station.getString("name").contains(keyword)) {
                        continue;
                    }
                    JSONObject stop = stops.get(station.getString("name"));
                    if (stop == null) {
                        stop = new JSONObject().put("pguid", stopId(line, station)).put("name", station.getString("name") + "(公交站)")
                                .put("x", station.getDouble("lng")).put("y", station.getDouble("lat")).put("cat_new", "184")
                                .put("cat_new_name", "公交车站").put("address", "").put("busline", new JSONArray());
                        stops.put(station.getString("name"), stop);
                    }
                    stop.getJSONArray("busline").put(new JSONObject().put("id", line.getString("id")).put("name", line.getString("name")));
                }
            }
            for (int i = 0; i < Math.min(found.size(), 10); i++) {
                list.put(item(found.get(i), from));
            }
            for (JSONObject stop : stops.values()) {
                list.put(stop);
            }
            return new JSONObject().put("list", list).put("totalcount", list.length());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- place and line look-up ----

    JSONObject poi(String pguid) {
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getString("pguid").equals(pguid)) {
                    list.put(item(places.getJSONObject(i), null));
                }
            }
            for (int i = 0; i < lines.length() && list.length() == 0; i++) {
                JSONArray stations = lines.getJSONObject(i).getJSONArray("stations");
                for (int j = 0; j < stations.length() && list.length() == 0; j++) {
                    JSONObject station = stations.getJSONObject(j);
                    if (stopId(lines.getJSONObject(i), station).equals(pguid)) {
                        list.put(stop(lines.getJSONObject(i), station, pguid));
                    }
                }
            }
            return new JSONObject().put("list", list).put("totalcount", list.length());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject bus(String id) {
        try {
            JSONArray found = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                if (lines.getJSONObject(i).getString("id").equals(id)) {
                    found.put(busline(lines.getJSONObject(i)));
                }
            }
            return new JSONObject().put("busline", found).put("list", new JSONArray()).put("totalcount", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject busline(JSONObject line) throws JSONException {
        JSONArray stations = new JSONArray();
        JSONArray xs = new JSONArray();
        JSONArray ys = new JSONArray();
        JSONArray given = line.getJSONArray("stations");
        for (int j = 0; j < given.length(); j++) {
            JSONObject station = given.getJSONObject(j);
            stations.put(new JSONObject().put("station_no", String.valueOf(j + 1)).put("name", station.getString("name"))
                    .put("x", station.getDouble("lng")).put("y", station.getDouble("lat")).put("code", j + 1)
                    .put("pguid", stopId(line, station)));
            xs.put(station.getDouble("lng"));
            ys.put(station.getDouble("lat"));
        }
        return new JSONObject().put("id", line.getString("id")).put("name", line.getString("name"))
                .put("starttime", line.getString("starttime")).put("endtime", line.getString("endtime"))
                .put("startname", line.getString("startname")).put("endname", line.getString("endname"))
                .put("totalprice", line.get("price").toString()).put("loop", line.get("loop").toString())
                .put("cityname", line.getString("city")).put("stations", stations).put("xs", xs).put("ys", ys);
    }

    private static String stopId(JSONObject line, JSONObject station) throws JSONException {
        return "stop-" + line.getString("citycode") + "-" + station.getString("name");
    }

    private JSONObject stop(JSONObject line, JSONObject station, String pguid) throws JSONException {
        JSONObject c = city(line.getString("city"));
        JSONArray through = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONArray stations = lines.getJSONObject(i).getJSONArray("stations");
            for (int j = 0; j < stations.length(); j++) {
                if (stations.getJSONObject(j).getString("name").equals(station.getString("name"))
                        && lines.getJSONObject(i).getString("city").equals(line.getString("city"))) {
                    through.put(new JSONObject().put("id", lines.getJSONObject(i).getString("id"))
                            .put("name", lines.getJSONObject(i).getString("name")));
                }
            }
        }
        return new JSONObject().put("pguid", pguid).put("name", station.getString("name") + "(公交站)")
                .put("x", station.getDouble("lng")).put("y", station.getDouble("lat")).put("cat_new", "184")
                .put("cat_new_name", "公交车站").put("address", "").put("city", c.getString("name"))
                .put("citycode", c.getString("citycode")).put("adcode", c.getInt("adcode")).put("busline", through);
    }

    /** A place as the search answers it; distance in metres from the search centre. */
    private JSONObject item(JSONObject place, double[] from) throws JSONException {
        JSONObject c = city(place.getString("city"));
        JSONObject item = new JSONObject().put("pguid", place.getString("pguid")).put("name", place.getString("name"))
                .put("x", place.getDouble("lng")).put("y", place.getDouble("lat")).put("address", place.getString("address"))
                .put("adcode", Integer.parseInt(place.getString("adcode"))).put("citycode", c.getString("citycode"))
                .put("tel", place.optString("tel")).put("province", c.getString("province")).put("city", c.getString("name"))
                .put("district", place.getString("district")).put("area", place.getString("district"))
                .put("cat_new_name", place.optString("cat_new_name")).put("category", place.optString("category"))
                .put("type", place.optString("cat_new_name"));
        if (place.has("avg_rating")) {
            item.put("avg_rating", String.valueOf(place.get("avg_rating")));
        }
        if (place.has("avg_price")) {
            item.put("avg_price", String.valueOf(place.get("avg_price")));
        }
        if (from != null) {
            item.put("distance", Math.round(distance(from, place)));
        }
        if (!place.optString("category").isEmpty()) {
            JSONArray kinds = new JSONArray();
            for (String word : place.optString("cat_new_name").split(";")) {
                kinds.put(word);
            }
            item.put("detail", new JSONObject().put("id", place.getString("pguid")).put("category", kinds)
                    .put("review_count", "0").put("hotel_star", place.optString("hotel_star")));
        }
        return item;
    }

    // ---- reverse geocoding ----

    JSONObject rgeo(Servers.Request req) {
        try {
            double lng = Double.parseDouble(new String(Base64.getDecoder().decode(req.param("e_x").replace(' ', '+')), StandardCharsets.UTF_8));
            double lat = Double.parseDouble(new String(Base64.getDecoder().decode(req.param("e_y").replace(' ', '+')), StandardCharsets.UTF_8));
            final double[] at = {lat, lng};
            List<JSONObject> all = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                all.add(places.getJSONObject(i));
            }
            Collections.sort(all, Comparator.comparingDouble(p -> distance(at, p)));
            JSONObject nearest = all.get(0);
            JSONObject c = city(nearest.getString("city"));
            JSONArray pois = new JSONArray();
            int count = Math.max(0, toInt(req.param("poi_num"), 10));
            for (int i = 0; i < Math.min(count, all.size()); i++) {
                JSONObject place = all.get(i);
                pois.put(new JSONObject().put("id", place.getString("pguid")).put("name", place.getString("name"))
                        .put("address", place.getString("address")).put("adcode", place.getString("adcode"))
                        .put("x", place.getDouble("lng")).put("y", place.getDouble("lat"))
                        .put("distance", Math.round(distance(at, place))));
            }
            JSONObject component = new JSONObject().put("nation", "中国").put("nationcode", "CN")
                    .put("province", c.getString("province")).put("city", c.getString("province"))
                    .put("city_name", c.getString("name")).put("district", nearest.getString("district"))
                    .put("adcode", nearest.getString("adcode")).put("township", "").put("village", "")
                    .put("streetNumber", new JSONObject().put("street", nearest.getString("address")).put("number", ""))
                    .put("businessAreas", new JSONArray());
            JSONObject regeocode = new JSONObject()
                    .put("formatted_address", c.getString("province") + nearest.getString("district") + nearest.getString("address"))
                    .put("formatted_location", nearest.getString("name"))
                    .put("addressComponent", component).put("pois", pois);
            return new JSONObject().put("status", 1).put("regeocode", regeocode);
        } catch (JSONException | RuntimeException e) {
            return new JSONObject(Collections.singletonMap("status", 0));
        }
    }

    // ---- helpers ----

    /** The asked city by its name with or without 市; none when absent or not in the data. */
    private String askedCity(Servers.Request req) throws JSONException {
        String name = trim(req.param("cityname"));
        if (name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        return city(name) == null ? null : name;
    }

    private JSONObject city(String name) throws JSONException {
        for (int i = 0; name != null && i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("name").equals(name)) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    /** Metres between {lat,lng} and a place, on a sphere. */
    static double distance(double[] from, JSONObject place) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(place.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.optDouble("lng") - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** {lat,lng}, or null when absent or at 0,0 (the app sends 0,0 for no location). */
    private static double[] point(String lat, String lng) {
        double y = toDouble(lat, 0);
        double x = toDouble(lng, 0);
        return y == 0 && x == 0 ? null : new double[]{y, x};
    }

    private static double[][] region(String region) {
        if (region == null || !region.contains(";")) {
            return null;
        }
        String[] corners = region.split(";");
        String[] min = corners[0].split(",");
        String[] max = corners[1].split(",");
        return new double[][]{{toDouble(min[0], 0), toDouble(min[1], 0)}, {toDouble(max[0], 0), toDouble(max[1], 0)}};
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double toDouble(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}

package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the nearby-services' place services (the placesvc hosts of shenbian UrlConfig, reached
 * through the named-host proxy): the favourites of local.placesvc.example (/favorites/getlist, add,
 * delete, isFavorites; a user is the signed-in q or else the device's wid of the form), the coupons of
 * coupon.placesvc.example (/coupon/getUserList of the userid, paged by page and page_size), and the
 * place lists of poiapi.placesvc.example/api/simple with sid 1000 ({@link #list}: by keyword, category
 * and city, paged by batch and number, nearest first to mp). Each user's favourites and coupons start
 * as data/placesvc.json holds them; the offers (coupon details) are there too; places are places.json's.
 */
public final class PlaceServicesServer {
    private static final Map<String, JsonArray> FAVORITES = new LinkedHashMap<>();
    private static int nextId = 1000;

    private PlaceServicesServer() {
    }

    public static void register(Servers servers) {
        JsonObject data = JsonParser.parseString(Servers.data("placesvc.json")).getAsJsonObject();
        JsonArray places = JsonParser.parseString(Servers.data("places.json")).getAsJsonObject().getAsJsonArray("places");
        synchronized (FAVORITES) {
            FAVORITES.clear();
            for (JsonElement user : data.getAsJsonArray("users")) {
                FAVORITES.put(user.getAsJsonObject().get("wid").getAsString(), user.getAsJsonObject().getAsJsonArray("favorites").deepCopy());
            }
        }
        PlaceServer.otherSids = PlaceServicesServer::list;
        servers.route("local.placesvc.example", "/favorites/", (req, res) -> {
            Map<String, String> form = req.form();
            String user = form.containsKey("q") ? form.get("q") : form.get("wid");
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", 0);
            synchronized (FAVORITES) {
                JsonArray mine = FAVORITES.get(user);
                if (user == null || user.isEmpty()) {
                    answer.addProperty("errno", 1);
                    answer.addProperty("errmsg", "no user");
                } else if (req.path.endsWith("/getlist")) {
                    answer.add("data", detailed(mine == null ? new JsonArray() : mine, form.get("type"), places, data.getAsJsonArray("offers")));
                } else if (req.path.endsWith("/add")) {
                    if (mine == null) {
                        FAVORITES.put(user, mine = new JsonArray());
                    }
                    if (find(mine, form) != null) {
                        answer.addProperty("errno", 1001);
                    } else {
                        JsonObject added = new JsonObject();
                        added.addProperty("id", String.valueOf(nextId++));
                        added.addProperty("type", Integer.parseInt(form.get("type")));
                        added.addProperty("pguid", form.get("pguid"));
                        if (form.get("coupon_id") != null) {
                            added.addProperty("coupon_id", form.get("coupon_id"));
                        }
                        mine.add(added);
                    }
                } else if (req.path.endsWith("/isFavorites")) {
                    answer.addProperty("data", mine != null && find(mine, form) != null ? 1 : 0);
                } else if (req.path.endsWith("/delete") && mine != null) {
                    // param: id-pguid-type[-coupon_id], comma-separated
                    for (String one : String.valueOf(form.get("param")).split(",")) {
                        String id = one.split("-")[0];
                        for (int i = mine.size() - 1; i >= 0; i--) {
                            if (mine.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                                mine.remove(i);
                            }
                        }
                    }
                } else if (!req.path.endsWith("/delete")) {
                    return;
                }
            }
            res.json(answer);
        });
        servers.route("coupon.placesvc.example", "/coupon/getUserList", (req, res) -> {
            JsonArray all = new JsonArray();
            for (JsonElement user : data.getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("wid").getAsString().equals(req.param("userid"))) {
                    for (JsonElement coupon : user.getAsJsonObject().getAsJsonArray("coupons")) {
                        JsonObject offer = offer(data.getAsJsonArray("offers"), coupon.getAsJsonObject().get("coupon_id").getAsString());
                        JsonObject row = new JsonObject();
                        row.addProperty("coupon_name", offer.get("name").getAsString());
                        row.addProperty("coupon_desc", offer.get("detail").getAsString());
                        row.addProperty("coupon_url", "http://mobile.placesvc.example/onebox/?type=detail&id=" + offer.get("pguid").getAsString() + "&d=mobile");
                        row.addProperty("end_time", coupon.getAsJsonObject().get("end_time").getAsString());
                        row.addProperty("status", coupon.getAsJsonObject().get("status").getAsInt());
                        all.add(row);
                    }
                }
            }
            int page = number(req.param("page"), 1);
            int size = number(req.param("page_size"), 10);
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < all.size() && rows.size() < size; i++) {
                rows.add(all.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", 0);
            answer.add("data", rows);
            res.json(answer);
        });
    }

    /** The sid 1000 list of /api/simple (PlaceServer hands this service the path's other sids): places whose name, category or tags hold the keyword, in the city, nearest first. */
    public static void list(Servers.Request req, Servers.Response res) {
        res.json(list(req.param("keyword"), req.param("cityname") != null ? req.param("cityname") : req.param("city"),
                req.param("mp"), number(req.param("batch"), 1), number(req.param("number"), 10)));
    }

    /** One page (batch, of size places) of the places that hold the keyword in the city, nearest first to mp ("x,y"). */
    static JsonObject list(String keyword, String city, String near, int batch, int size) {
        JsonArray places = JsonParser.parseString(Servers.data("places.json")).getAsJsonObject().getAsJsonArray("places");
        keyword = keyword == null ? "" : keyword;
        String[] mp = near == null ? new String[0] : near.split(",");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            String words = place.get("name").getAsString() + " " + text(place, "category") + " " + text(place, "cat_new_name")
                    + " " + String.valueOf(place.get("tags"));
            if (words.contains(keyword) && (city == null || city.isEmpty() || text(place, "city").startsWith(city.replace("市", "")))) {
                found.add(place);
            }
        }
        if (mp.length == 2) {
            double x = Double.parseDouble(mp[0]);
            double y = Double.parseDouble(mp[1]);
            found.sort((a, b) -> Double.compare(distance(a, x, y), distance(b, x, y)));
        }
        JsonArray poi = new JsonArray();
        for (int i = (batch - 1) * size; i >= 0 && i < found.size() && poi.size() < size; i++) {
            JsonObject place = found.get(i);
            JsonObject one = new JsonObject();
            for (String name : new String[]{"pguid", "name", "address", "city", "category", "cat_new_name", "tel"}) {
                one.addProperty(name, text(place, name));
            }
            one.addProperty("x", place.get("lng").getAsString());
            one.addProperty("y", place.get("lat").getAsString());
            if (mp.length == 2) {
                one.addProperty("distance", String.valueOf(Math.round(distance(place, Double.parseDouble(mp[0]), Double.parseDouble(mp[1])))));
            }
            poi.add(one);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalcount", found.size());
        answer.add("poi", poi);
        return answer;
    }

    /** The favourites of a type (all when none) with their place and coupon filled in. */
    private static JsonArray detailed(JsonArray mine, String type, JsonArray places, JsonArray offers) {
        JsonArray list = new JsonArray();
        for (JsonElement element : mine) {
            JsonObject favorite = element.getAsJsonObject().deepCopy();
            if (type != null && !type.equals(favorite.get("type").getAsString())) {
                continue;
            }
            for (JsonElement place : places) {
                if (place.getAsJsonObject().get("pguid").getAsString().equals(favorite.get("pguid").getAsString())) {
                    JsonObject poi = new JsonObject();
                    poi.addProperty("name", place.getAsJsonObject().get("name").getAsString());
                    poi.addProperty("address", text(place.getAsJsonObject(), "address"));
                    favorite.add("poi", poi);
                }
            }
            if (favorite.has("coupon_id")) {
                JsonObject offer = offer(offers, favorite.get("coupon_id").getAsString());
                if (offer != null) {
                    favorite.add("coupon", offer);
                }
            }
            list.add(favorite);
        }
        return list;
    }

    private static JsonObject find(JsonArray mine, Map<String, String> form) {
        for (JsonElement element : mine) {
            JsonObject favorite = element.getAsJsonObject();
            if (favorite.get("pguid").getAsString().equals(form.get("pguid")) && favorite.get("type").getAsString().equals(form.get("type"))
                    && String.valueOf(form.get("coupon_id")).equals(favorite.has("coupon_id") ? favorite.get("coupon_id").getAsString() : "null")) {
                return favorite;
            }
        }
        return null;
    }

    private static JsonObject offer(JsonArray offers, String couponId) {
        for (JsonElement offer : offers) {
            if (offer.getAsJsonObject().get("coupon_id").getAsString().equals(couponId)) {
                return offer.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Metres between a place and the point x (longitude), y (latitude), on a sphere. */
    private static double distance(JsonObject place, double x, double y) {
        double lat1 = Math.toRadians(y);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - x);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}

package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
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
 * and city, paged by batch and number, nearest first to mp; a keyword that names a kind of the places'
 * promotions, such as 团购商户 or 活动, lists the places that have one, with it). The mobile site's pages of
 * a place and of an offer (/onebox/?type=detail|coupon&id=), a place's correction form
 * (/app/feedback/poicorrect/?pguid=; a report sent to it is printed and acknowledged, one with neither problem nor
 * description comes back as the form with a prompt) and the group-buying
 * page of m.map.haosou.com (/app/tuan?id= of a promotion) come from the same data. Each user's favourites
 * and coupons start as data/placesvc.json holds them; the offers (coupon details) are there too; places
 * are places.json's.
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
                        row.addProperty("coupon_url", couponUrl(offer));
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
        servers.route("mobile.placesvc.example", "/onebox/", (req, res) -> {
            JsonObject place = "coupon".equals(req.param("type")) ? null : place(places, req.param("id"));
            JsonObject offer = "coupon".equals(req.param("type")) ? offer(data.getAsJsonArray("offers"), String.valueOf(req.param("id"))) : null;
            if (place != null) {
                StringBuilder body = new StringBuilder(about(place));
                for (JsonElement element : data.getAsJsonArray("offers")) {
                    if (element.getAsJsonObject().get("pguid").getAsString().equals(req.param("id"))) {
                        body.append("<p>优惠券：<a href=\"").append(couponUrl(element.getAsJsonObject())).append("\">").append(price(element.getAsJsonObject())).append("</a></p>");
                    }
                }
                for (JsonElement promotion : place.has("promotions") ? place.getAsJsonArray("promotions") : new JsonArray()) {
                    body.append("<p>").append(describe(promotion.getAsJsonObject())).append("</p>");
                }
                page(res, text(place, "name"), body.append("<p><a href=\"http://mobile.placesvc.example/app/feedback/poicorrect/?pguid=")
                        .append(text(place, "pguid")).append("\">信息有误？报告该地点问题</a></p>").toString());
            } else if (offer != null) {
                page(res, text(offer, "name"), "<h2>" + price(offer) + "</h2><p>适用商户</p>" + about(place(places, text(offer, "pguid"))));
            }
        });
        servers.route("mobile.placesvc.example", "/app/feedback/poicorrect/", (req, res) -> {
            JsonObject place = place(places, req.form().get("pguid"));
            if (place == null) {
                return;
            }
            Map<String, String> report = req.form();
            if ("POST".equals(req.method) && !(report.getOrDefault("problem", "") + report.getOrDefault("detail", "")).trim().isEmpty()) {
                System.out.println("place services: report on " + text(place, "name") + ": " + report);
                page(res, "报告地点问题", "<h2>" + text(place, "name") + "</h2><p>已收到您的报告：" + report.getOrDefault("problem", "") + " "
                        + report.getOrDefault("detail", "") + "</p><p>感谢您的反馈，我们会尽快核实。</p>");
                return;
            }
            StringBuilder form = new StringBuilder("<h2>").append(text(place, "name")).append("</h2><p>").append(text(place, "address"))
                    .append("POST".equals(req.method) ? "</p><p>请选择问题或填写说明</p>" : "</p>")
                    .append("<form method=\"post\" action=\"?pguid=").append(text(place, "pguid")).append("\"><p>请选择问题：</p>");
            for (String problem : new String[]{"名称有误", "地址有误", "电话有误", "位置有误", "该地点已关闭"}) {
                form.append("<label><input type=\"radio\" name=\"problem\" value=\"").append(problem).append("\">").append(problem).append("</label><br>");
            }
            page(res, "报告地点问题", form.append("<textarea name=\"detail\"></textarea><input name=\"contact\" placeholder=\"联系方式\"><button>提交</button></form>").toString());
        });
        servers.route("m.map.haosou.com", "/app/tuan", (req, res) -> {
            for (JsonElement place : places) {
                for (JsonElement promotion : place.getAsJsonObject().has("promotions") ? place.getAsJsonObject().getAsJsonArray("promotions") : new JsonArray()) {
                    if (text(promotion.getAsJsonObject(), "id").equals(req.param("id"))) {
                        page(res, "团购：" + text(promotion.getAsJsonObject(), "name"), "<h2>" + describe(promotion.getAsJsonObject()) + "</h2>"
                                + about(place.getAsJsonObject()));
                        return;
                    }
                }
            }
        });
    }

    private static void page(Servers.Response res, String title, String body) {
        res.send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A place's name and facts, with a link to its page. */
    private static String about(JsonObject place) {
        return "<h2><a href=\"" + String.format("http://mobile.placesvc.example/onebox/?type=detail&id=%s&d=mobile", text(place, "pguid")) + "\">"
                + text(place, "name") + "</a></h2><p>" + text(place, "cat_new_name") + (place.has("avg_rating") ? " 评分" + text(place, "avg_rating") : "")
                + (place.has("avg_price") ? " 人均¥" + text(place, "avg_price") : "") + "</p><p>地址：" + text(place, "address") + "</p>"
                + (text(place, "tel").isEmpty() ? "" : "<p>电话：" + text(place, "tel") + "</p>");
    }

    /** The page of an offer (coupon) of the data. */
    private static String couponUrl(JsonObject offer) {
        return "http://mobile.placesvc.example/onebox/?type=coupon&id=" + offer.get("coupon_id").getAsString() + "&d=mobile";
    }

    private static String price(JsonObject offer) {
        return text(offer, "name") + " ¥" + text(offer, "price") + "（门市价¥" + text(offer, "market_price") + "） " + text(offer, "detail");
    }

    /** A promotion of a place as a line: its kind, name, price and date. */
    private static String describe(JsonObject promotion) {
        return text(promotion, "type") + "：" + text(promotion, "name") + (promotion.has("price") ? " ¥" + text(promotion, "price") : "")
                + (promotion.has("market_price") ? "（门市价¥" + text(promotion, "market_price") + "）" : "")
                + (promotion.has("date") ? " " + text(promotion, "date") : "");
    }

    /** The place's promotions whose kind the keyword names (团购商户: its 团购), as lines, or null when none. */
    private static String promotion(JsonObject place, String keyword) {
        StringBuilder lines = new StringBuilder();
        for (JsonElement promotion : place.has("promotions") ? place.getAsJsonArray("promotions") : new JsonArray()) {
            if (!keyword.isEmpty() && keyword.contains(text(promotion.getAsJsonObject(), "type"))) {
                lines.append(lines.length() > 0 ? "；" : "").append(describe(promotion.getAsJsonObject()));
            }
        }
        return lines.length() > 0 ? lines.toString() : null;
    }

    /** The place of the list with that pguid, or null. */
    static JsonObject place(JsonArray places, String pguid) {
        for (JsonElement place : places) {
            if (place.getAsJsonObject().get("pguid").getAsString().equals(pguid)) {
                return place.getAsJsonObject();
            }
        }
        return null;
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
            if ((words.contains(keyword) || promotion(place, keyword) != null)
                    && (city == null || city.isEmpty() || text(place, "city").startsWith(city.replace("市", "")))) {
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
            if (promotion(place, keyword) != null) {
                one.addProperty("promotion", promotion(place, keyword));
            }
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
                    favorite.add("coupon", offer.deepCopy());
                    favorite.getAsJsonObject("coupon").addProperty("murl", couponUrl(offer));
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

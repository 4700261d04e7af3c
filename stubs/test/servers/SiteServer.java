package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the map's web site (map.example, m.map.example and the other site hosts that the code's
 * pages name, listed in data/site.json), reached through the named-host proxy: each page of the data
 * (feedback and new place, thanks, terms, orders, parking tips, ride-hailing, change password) is answered at
 * its path on every site host (or on the one host it names) as a small HTML page with its title; a form sent to
 * a page is answered with the page and the fields received (one with every field empty, with a prompt to fill
 * it in); a page that names a "place" field shows the place
 * of places.json whose pguid that parameter gives (the map's shared place links); a page with "show" fields
 * shows those parameters of the request under their labels (the ride-hailing page of a route's 打车: its start
 * and end); a page with a "list" (the orders) lists the entries of the data's list that belong to the user
 * whom the request's sign-in cookies (Q, T) name, else shows its body; any
 * other path is 404. The place services' mobile site (mobile.placesvc.example)
 * has its list page there: its script reads the list's keyword from the address's #search/list/ part and
 * lists the places of /api/simple (sid 1000). A page whose script shows its address's fragment says so
 * ({@code <meta name="fragment" content="!">}, its "fragment" in the data), and answers a client that runs no
 * script with its snapshot for {@code ?_escaped_fragment_=<fragment>}: for the list, the keyword's places
 * in the city, nearest first to mp, as plain HTML.
 */
public final class SiteServer {
    private SiteServer() {
    }

    public static void register(Servers servers) {
        JsonObject site = JsonParser.parseString(Servers.data("site.json")).getAsJsonObject();
        JsonArray pages = site.getAsJsonArray("pages");
        for (JsonElement host : site.getAsJsonArray("hosts")) {
            servers.route(host.getAsString(), "/", (req, res) -> {
                for (JsonElement element : pages) {
                    JsonObject page = element.getAsJsonObject();
                    if (page.get("path").getAsString().equals(req.path)
                            && (!page.has("host") || page.get("host").getAsString().equals(req.host))) {
                        String sent = "";
                        if ("POST".equals(req.method)) {
                            sent = String.join("", Servers.parse(req.text()).values()).trim().isEmpty() ? "<p>请填写内容</p>"
                                    : "<p>已收到: " + req.form() + "</p>";
                        }
                        String fragment = req.param("_escaped_fragment_");
                        if (page.has("fragment") && fragment != null && fragment.startsWith(page.get("fragment").getAsString())) {
                            res.send(200, "text/html; charset=utf-8", listSnapshot(fragment.substring(page.get("fragment").getAsString().length()))
                                    .getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                        String title = page.get("title").getAsString();
                        String body = page.has("list") ? listOf(site.getAsJsonArray(page.get("list").getAsString()), req.headers.get("cookie")) : "";
                        body = body.isEmpty() ? page.get("body").getAsString() : body;
                        if (page.has("show")) {
                            String shown = "";
                            for (Map.Entry<String, JsonElement> field : page.getAsJsonObject("show").entrySet()) {
                                shown += "<p>" + field.getKey() + ": " + req.query.getOrDefault(field.getValue().getAsString(), "")
                                        .replace("&", "&amp;").replace("<", "&lt;") + "</p>";
                            }
                            body = shown + body;
                        }
                        JsonObject place = page.has("place") ? PlaceServicesServer.place(JsonParser.parseString(Servers.data("places.json"))
                                .getAsJsonObject().getAsJsonArray("places"), req.param(page.get("place").getAsString())) : null;
                        if (place != null) {
                            title = place.get("name").getAsString();
                            body = "<h2>" + title + "</h2><p>" + place.get("city").getAsString() + place.get("district").getAsString()
                                    + place.get("address").getAsString() + "</p>" + (place.has("tel") ? "<p>电话: " + place.get("tel").getAsString() + "</p>" : "");
                        }
                        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                                + (page.has("fragment") ? "<meta name=\"fragment\" content=\"!\">" : "") + "<title>" + title
                                + "</title></head><body>" + sent + body + "</body></html>";
                        res.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            });
        }
    }

    /** The entries of a list of the data (orders) that belong to the user signed in by the cookies Q and T, a line each, or "" for none. */
    static String listOf(JsonArray entries, String cookies) {
        Map<String, String> cookie = new HashMap<>();
        for (String pair : String.valueOf(cookies).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookie.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        UserTokenInfo user = AccountServerStandIn.findByCookies(cookie.get("Q"), cookie.get("T"));
        StringBuilder html = new StringBuilder();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (user != null && entry.get("mobile").getAsString().equals(user.mMobile)) {
                html.append("<li>").append(entry.get("name").getAsString()).append("<br>").append(entry.get("place").getAsString())
                        .append(" ¥").append(entry.get("price").getAsString()).append(" ").append(entry.get("time").getAsString())
                        .append(" ").append(entry.get("status").getAsString()).append("</li>");
            }
        }
        return html.length() == 0 ? "" : "<ul>" + html + "</ul>";
    }

    /** The list page as its script shows it, for the fields of its fragment (keyword=...&mp=x,y&city=...). */
    static String listSnapshot(String fields) {
        Map<String, String> field = new HashMap<>();
        for (String pair : fields.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    field.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    field.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String keyword = field.getOrDefault("keyword", "");
        JsonArray poi = PlaceServicesServer.list(keyword, field.get("city"), field.get("mp"), 1, 10).getAsJsonArray("poi");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(keyword)
                .append("</title></head><body><ul id=\"list\">");
        for (JsonElement element : poi) {
            JsonObject place = element.getAsJsonObject();
            html.append("<li>").append(place.get("name").getAsString()).append("<br>").append(place.get("address").getAsString())
                    .append(place.has("distance") ? " " + place.get("distance").getAsString() + "m" : "")
                    .append(place.has("promotion") ? "<br>" + place.get("promotion").getAsString() : "").append("</li>");
        }
        return html.append(poi.size() == 0 ? "<li>没有找到相关地点</li>" : "").append("</ul></body></html>").toString();
    }
}

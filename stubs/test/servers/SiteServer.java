package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the map's web site (map.example, m.map.example and the other site hosts that the code's
 * pages name, listed in data/site.json), reached through the named-host proxy: each page of the data
 * (feedback and new place, thanks, terms, orders) is answered at its path on every site host (or on the
 * one host it names) as a small HTML page with its title; a form sent to a page is answered with the page
 * and the fields received; any other path is 404. The place services' mobile site (mobile.placesvc.example)
 * has its list page there: its script reads the list's keyword from the address's #search/list/ part and
 * lists the places of /api/simple (sid 1000).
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
                            sent = "<p>已收到: " + req.form() + "</p>";
                        }
                        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                                + "</title></head><body>" + sent + page.get("body").getAsString() + "</body></html>";
                        res.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            });
        }
    }
}

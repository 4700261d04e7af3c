package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the search plug-in's news service (souplugin UrlConfig.NEWS_HOST, http://news.example)
 * and its suggestion service (UrlConfig.SUG_HOST, http://sug.example), reached through the named-host
 * proxy. The home feed (/home) is the channel "youlike", a channel's feed is /list?c=; both page by the
 * cursor "other" (the offset of the next item), but a view's first load (first=1) starts at the channel's top.
 * A headline's page is /a/ID.html. The suggestions
 * (/suggest/mso?word=["words"]&title=) are the headlines that hold a word of the words or of the page's title.
 * The local news (/around?start=, paged by the cursor eng_start) are the channel "local". For the search
 * box of the plug-in, the suggestions of m.so.com (/suggest/mso?kw=&count=: data.sug, the headlines and
 * place names that hold the typed words) and the results page of its search server (PublicConstant
 * SERVER_DO_MAIN, m.search.example/s?q=: the headlines and places that hold the keyword); the search site's home
 * page (http://search.example/, which the network diagnosis downloads to measure the speed) lists the headlines.
 * Items come from data/news.json, places from data/places.json.
 */
public final class NewsServer {
    static final int PAGE = 6;

    private NewsServer() {
    }

    public static void register(Servers servers) {
        JsonArray items = JsonParser.parseString(Servers.data("news.json")).getAsJsonObject().getAsJsonArray("items");
        JsonArray places = JsonParser.parseString(Servers.data("places.json")).getAsJsonObject().getAsJsonArray("places");
        servers.route("news.example", "/home", (req, res) -> res.json(feed(items, "youlike", start(req), true)));
        servers.route("news.example", "/list", (req, res) -> res.json(feed(items, req.param("c"), start(req), false)));
        servers.route("news.example", "/a/", (req, res) -> {
            JsonObject item = find(items, req.path.substring(3).replace(".html", ""));
            if (item == null) {
                res.text(404, "no such article");
                return;
            }
            res.send(200, "text/html; charset=utf-8", ("<html><head><title>" + text(item, "t") + "</title></head><body><h1>"
                    + text(item, "t") + "</h1><p>" + text(item, "f") + "</p><p>" + text(item, "summary")
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        servers.route("sug.example", "/suggest/mso", (req, res) -> {
            JsonArray words = req.param("word") == null ? new JsonArray() : JsonParser.parseString(req.param("word")).getAsJsonArray();
            String word = ((words.size() == 0 ? "" : words.get(0).getAsString()) + " "
                    + (req.param("title") == null ? "" : req.param("title"))).trim();
            JsonArray query = new JsonArray();
            for (int i = 0; i < items.size() && !word.isEmpty(); i++) {
                String title = text(items.get(i).getAsJsonObject(), "t");
                for (String part : word.split("\\s+")) {
                    if (title.contains(part)) {
                        query.add(title);
                        break;
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("query", query);
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", 0);
            answer.add("data", data);
            res.json(answer);
        });
        servers.route("news.example", "/around", (req, res) -> {
            int from = req.param("start") == null || req.param("start").isEmpty() ? 0 : Integer.parseInt(req.param("start"));
            JsonArray list = feed(items, "local", String.valueOf(from), false).getAsJsonObject("data").getAsJsonArray("list");
            JsonArray data = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject card = list.get(i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("title", text(card, "t"));
                item.addProperty("media_site", text(card, "f"));
                item.addProperty("timestamp", text(card, "p"));
                item.addProperty("url", text(card, "u"));
                data.add(item);
            }
            JsonObject attr = new JsonObject();
            attr.addProperty("is_end", data.size() == 0);
            attr.addProperty("eng_start", String.valueOf(from + data.size()));
            attr.addProperty("words", req.param("words") == null ? "" : req.param("words"));
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", 0);
            answer.add("attr", attr);
            answer.add("data", data);
            res.json(answer);
        });
        servers.route("m.so.com", "/suggest/mso", (req, res) -> {
            JsonArray sug = new JsonArray();
            for (String title : found(items, places, req.param("kw"))) {
                if (sug.size() < Integer.parseInt(req.param("count") == null ? "10" : req.param("count"))) {
                    JsonObject word = new JsonObject();
                    word.addProperty("word", title);
                    sug.add(word);
                }
            }
            JsonObject data = new JsonObject();
            data.add("sug", sug);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            res.json(answer);
        });
        servers.route("search.example", "/", (req, res) -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>搜索</title></head><body><ul>");
            for (int i = 0; i < items.size(); i++) {
                html.append("<li>").append(text(items.get(i).getAsJsonObject(), "t")).append("</li>");
            }
            res.send(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        servers.route("m.search.example", "/s", (req, res) -> {
            String q = req.param("q") == null ? "" : req.param("q").trim();
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(q)
                    .append(" - 搜索</title></head><body><h2>新闻</h2><ul>");
            int news = 0;
            for (int i = 0; i < items.size() && !q.isEmpty(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                if (text(item, "t").contains(q)) {
                    news++;
                    html.append("<li><a href=\"http://news.example/a/").append(text(item, "id")).append(".html\">").append(text(item, "t"))
                            .append("</a><br>").append(text(item, "f")).append("</li>");
                }
            }
            html.append(news == 0 ? "<li>没有找到相关新闻</li>" : "").append("</ul><h2>地点</h2><ul>");
            int found = 0;
            for (int i = 0; i < places.size() && !q.isEmpty(); i++) {
                JsonObject place = places.get(i).getAsJsonObject();
                if ((text(place, "name") + " " + place.get("tags")).contains(q)) {
                    found++;
                    html.append("<li>").append(text(place, "name")).append("<br>").append(text(place, "city")).append(text(place, "address")).append("</li>");
                }
            }
            html.append(found == 0 ? "<li>没有找到相关地点</li>" : "").append("</ul></body></html>");
            res.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The headlines, then the names of the places, that hold the words. */
    static List<String> found(JsonArray items, JsonArray places, String words) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < items.size() + places.size() && words != null && !words.trim().isEmpty(); i++) {
            JsonObject one = i < items.size() ? items.get(i).getAsJsonObject() : places.get(i - items.size()).getAsJsonObject();
            String title = text(one, i < items.size() ? "t" : "name");
            if (title.contains(words.trim())) {
                found.add(title);
            }
        }
        return found;
    }

    /** The cursor of a feed request: a view's first load (first=1) starts at the top, as a fresh list does. */
    private static String start(Servers.Request req) {
        return "1".equals(req.param("first")) ? "0" : req.param("other");
    }

    /** One page of a channel's items from the cursor on; the next cursor is the offset after the page's last item. */
    static JsonObject feed(JsonArray items, String channel, String other, boolean home) {
        int from;
        try {
            from = Integer.parseInt(other);
        } catch (NumberFormatException e) {
            from = 0;
        }
        JsonArray list = new JsonArray();
        int seen = 0;
        for (int i = 0; i < items.size() && list.size() < PAGE; i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (!text(item, "c").equals(channel) || seen++ < from) {
                continue;
            }
            JsonObject card = new JsonObject();
            card.addProperty("t", text(item, "t"));
            card.addProperty("f", text(item, "f"));
            card.addProperty("u", "http://news.example/a/" + text(item, "id") + ".html");
            card.addProperty("style", text(item, "style"));
            card.addProperty("p", text(item, "time"));
            card.addProperty("s", text(item, "id"));
            card.addProperty("c", channel);
            card.addProperty("enable_dislike", "1");
            if (home) {
                card.addProperty("data_type", "info_flow");
            }
            list.add(card);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("other", String.valueOf(from + list.size()));
        data.addProperty("last_head_key", channel + "-" + from);
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.add("data", data);
        return answer;
    }

    private static String text(JsonObject item, String name) {
        return item.get(name).getAsString();
    }

    private static JsonObject find(JsonArray items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (text(items.get(i).getAsJsonObject(), "id").equals(id)) {
                return items.get(i).getAsJsonObject();
            }
        }
        return null;
    }
}

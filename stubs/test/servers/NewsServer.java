package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the search plug-in's news service (souplugin UrlConfig.NEWS_HOST, http://news.example)
 * and its suggestion service (UrlConfig.SUG_HOST, http://sug.example), reached through the named-host
 * proxy. The home feed (/home) is the channel "youlike", a channel's feed is /list?c=; both page by the
 * cursor "other" (the offset of the next item). A headline's page is /a/ID.html. The suggestions
 * (/suggest/mso?word=["words"]&title=) are the headlines that hold a word of the words or of the page's title.
 * Items come from data/news.json.
 */
public final class NewsServer {
    static final int PAGE = 6;

    private NewsServer() {
    }

    public static void register(Servers servers) {
        JsonArray items = JsonParser.parseString(Servers.data("news.json")).getAsJsonObject().getAsJsonArray("items");
        servers.route("news.example", "/home", (req, res) -> res.json(feed(items, "youlike", req.param("other"), true)));
        servers.route("news.example", "/list", (req, res) -> res.json(feed(items, req.param("c"), req.param("other"), false)));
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
    }

    /** One page of a channel's items from the cursor on; the next cursor is empty after the last page. */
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
        data.addProperty("other", list.size() == PAGE ? String.valueOf(from + PAGE) : "");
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

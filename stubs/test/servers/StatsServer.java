package servers;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the statistics SDK's report and config servers (manifest DC_SERVER_URL, port 8780).
 * POST /pstat/plog.php: the body is Base64 of gzip of the upload's JSON ({header, event[], activity[]});
 * the events and pages received are kept, printed, and written to start/stats.json in the build folder
 * (beside the start's screenshots). GET /update/update.php?k=&cv=: the control config of data/stats.json
 * for the app key k; an empty answer when cv is already its version, 404 for an unknown key.
 */
public final class StatsServer {
    /** The events (with the upload's header channel "ch" added) and pages received since the start. */
    public static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    public static final List<JsonObject> pages = Collections.synchronizedList(new ArrayList<JsonObject>());

    private StatsServer() {
    }

    public static void register(Servers servers) {
        events.clear();
        pages.clear();
        String port = String.valueOf(Servers.STATS);
        servers.route(port, "/pstat/plog.php", StatsServer::upload);
        servers.route(port, "/update/update.php", StatsServer::config);
    }

    private static void upload(Servers.Request req, Servers.Response res) throws IOException {
        JsonObject upload;
        try {
            byte[] gzip = Base64.getMimeDecoder().decode(req.body);
            upload = JsonParser.parseString(new String(Servers.readAll(new GZIPInputStream(
                    new ByteArrayInputStream(gzip))), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            res.text(400, "not an upload: " + e);
            return;
        }
        String channel = upload.has("header") ? upload.getAsJsonObject("header").get("ch").getAsString() : "";
        for (JsonElement one : array(upload, "event")) {
            JsonObject event = one.getAsJsonObject();
            event.addProperty("ch", channel);
            events.add(event);
            System.out.println("stats: event " + event.get("key").getAsString() + " " + event.get("seg"));
        }
        for (JsonElement one : array(upload, "activity")) {
            JsonObject page = one.getAsJsonObject();
            pages.add(page);
            System.out.println("stats: page " + page.get("activities").getAsString() + " " + page.get("duration") + " ms");
        }
        write();
        res.text(200, "");
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static void config(Servers.Request req, Servers.Response res) {
        JsonObject config = JsonParser.parseString(Servers.data("stats.json")).getAsJsonObject()
                .getAsJsonObject("configs").getAsJsonObject(String.valueOf(req.param("k")));
        if (config == null) {
            return;
        }
        res.json(config.get("ver").getAsString().equals(req.param("cv")) ? "" : config);
    }

    /** start/stats.json in the build folder (the parent of test-classes, where servers/data is). */
    private static synchronized void write() {
        try {
            File data = new File(StatsServer.class.getResource("data/stats.json").toURI());
            File file = new File(data.getParentFile().getParentFile().getParentFile().getParentFile(), "start/stats.json");
            file.getParentFile().mkdirs();
            JsonObject all = new JsonObject();
            synchronized (events) {
                all.add("events", new GsonBuilder().create().toJsonTree(events));
            }
            synchronized (pages) {
                all.add("pages", new GsonBuilder().create().toJsonTree(pages));
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new GsonBuilder().setPrettyPrinting().create().toJson(all).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            System.out.println("stats: not written: " + e);
        }
    }
}

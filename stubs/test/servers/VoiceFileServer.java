package servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the file host of the navigation voice packs that the code names (static1.cdn.example,
 * through the host's proxy): HEAD /appfile/unisound/NAME answers the pack's Content-Length, GET its bytes,
 * for the packs and sizes of servers/data/voicepacks.json; any other name is 404.
 */
public final class VoiceFileServer {
    public static final String HOST = "static1.cdn.example";
    private static final String PATH = "/appfile/unisound/";

    private VoiceFileServer() {
    }

    public static void register(Servers servers) {
        servers.route(HOST, PATH, VoiceFileServer::pack);
    }

    private static void pack(Servers.Request request, Servers.Response response) {
        String name = request.path.substring(PATH.length());
        JsonObject packs = JsonParser.parseString(Servers.data("voicepacks.json")).getAsJsonObject().getAsJsonObject("packs");
        if (!packs.has(name)) {
            response.text(404, "no voice pack " + name);
            return;
        }
        int size = packs.getAsJsonObject(name).get("size").getAsInt();
        if ("HEAD".equals(request.method)) {
            response.header("Content-Length", String.valueOf(size));
        }
        byte[] stamp = (name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = stamp[i % stamp.length];
        }
        response.send(200, "application/octet-stream", bytes);
    }
}

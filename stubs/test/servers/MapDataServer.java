package servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the offline map data host that the data engine (QHDataFactory's stand-in) downloads a
 * region's file from, mapdata.example through the host's proxy: GET /mapdata/ID.dat answers the region's
 * file of the size that servers/data/mapdata.json gives it, from the byte a "Range: bytes=N-" header asks
 * for (206) to resume a paused download, at a steady 512 KB a second; a region the data does not hold is 404.
 * A file begins with the version of the data (its dataVersion), which the engine reads to tell old data.
 */
public final class MapDataServer {
    public static final String HOST = "mapdata.example";
    /** The host's sending rate, bytes a second: a region of a few MB takes some seconds. */
    static final int RATE = 512 << 10;

    private MapDataServer() {
    }

    public static void register(Servers servers) {
        servers.route(HOST, "/mapdata/", MapDataServer::region);
    }

    private static void region(Servers.Request request, Servers.Response response) {
        String name = request.path.substring("/mapdata/".length());
        JsonObject data = JsonParser.parseString(Servers.data("mapdata.json")).getAsJsonObject();
        JsonObject regions = data.getAsJsonObject("regions");
        String version = data.get("dataVersion").getAsString();
        String id = name.endsWith(".dat") ? name.substring(0, name.length() - 4) : "";
        if (!regions.has(id)) {
            response.text(404, "no region " + name);
            return;
        }
        int size = regions.getAsJsonObject(id).get("size").getAsInt();
        int from = 0;
        String range = request.headers.get("range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(size, Integer.parseInt(range.substring(6, range.length() - 1)));
        }
        byte[] bytes = new byte[size - from];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = at(id, version, from + i);
        }
        if (from > 0) {
            response.header("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        response.send(from > 0 ? 206 : 200, "application/octet-stream", bytes);
        response.rate(RATE);
    }

    /** The byte at pos of the region's file of that version: the version's digits, then the region's id over and over. */
    public static byte at(String id, String version, int pos) {
        return (byte) (pos < version.length() ? version.charAt(pos) : id.charAt(pos % id.length()));
    }
}

package servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app update server (manifest UPDATE_SERVER_URL, port 8782): GET /v5/update compares
 * the caller's cur_ver, dot by dot, with the version of its data (servers/data/update.json, or the start
 * option -Dupdate.version) and answers key=value lines: the newer version with its app_size, app_desc,
 * app_patch_size, force and app_url, or only the latest version when the caller has it. GET
 * /v5/package/NAME serves the package of that version, app_size bytes; any other name is 404.
 */
public final class UpdateServer {
    private UpdateServer() {
    }

    public static void register(Servers servers) {
        servers.route(String.valueOf(Servers.UPDATE), "/v5/update", UpdateServer::check);
        servers.route(String.valueOf(Servers.UPDATE), "/v5/package/", UpdateServer::download);
    }

    private static JsonObject data() {
        JsonObject data = JsonParser.parseString(Servers.data("update.json")).getAsJsonObject();
        String version = System.getProperty("update.version");
        if (version != null && !version.isEmpty()) {
            data.addProperty("app_version", version);
        }
        return data;
    }

    private static void check(Servers.Request request, Servers.Response response) {
        JsonObject data = data();
        String current = request.param("cur_ver");
        String product = request.param("product");
        if (current == null || current.isEmpty() || !data.get("product").getAsString().equals(product)) {
            response.text(400, "error=missing cur_ver or unknown product\n");
            return;
        }
        String latest = data.get("app_version").getAsString();
        StringBuilder answer = new StringBuilder("app_version=").append(latest).append('\n');
        if (compare(latest, current) > 0) {
            answer.append("app_size=").append(data.get("app_size").getAsInt()).append('\n')
                    .append("app_desc=").append(data.get("app_desc").getAsString()).append('\n')
                    .append("app_patch_size=0\n")
                    .append("force=").append(data.get("force").getAsString()).append('\n')
                    .append("app_url=http://127.0.0.1:").append(Servers.UPDATE).append("/v5/package/")
                    .append(packageName(data)).append('\n');
        }
        response.text(200, answer.toString());
    }

    private static void download(Servers.Request request, Servers.Response response) {
        JsonObject data = data();
        String name = request.path.substring("/v5/package/".length());
        if (!name.equals(packageName(data))) {
            response.text(404, "no package " + name);
            return;
        }
        byte[] stamp = (data.get("product").getAsString() + " " + data.get("app_version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[data.get("app_size").getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = stamp[i % stamp.length];
        }
        response.send(200, "application/vnd.android.package-archive", bytes);
    }

    private static String packageName(JsonObject data) {
        return data.get("product").getAsString() + "-" + data.get("app_version").getAsString() + ".apk";
    }

    /** Dot-wise numeric comparison: 4.2.0.1010 > 4.1.0.1004, 4.1 == 4.1.0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? number(x[i]) : 0;
            long v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u > v ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

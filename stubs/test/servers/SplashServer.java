package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the map portal's splash config, ad images and ad pages (host m.portal.example, which
 * Constant.SPLASH_SCREEN names; reached through the proxy port). /cms/map/app/nav/splash_screen.json
 * answers the screens of data/splash.json as SplashConfig reads them ({"data":[{ch, vallow, vallowno,
 * subdata:[{img, url, stime, etime, time}]}]}), without the ads whose etime has passed;
 * /cms/map/app/nav/splash/NAME.png is that ad's image (a disc of its color on white) and NAME.html its page.
 */
public final class SplashServer {
    static final String HOST = "m.portal.example";
    private static final String ADS = "/cms/map/app/nav/splash/";

    private SplashServer() {
    }

    public static void register(Servers servers) {
        servers.route(HOST, "/cms/map/app/nav/splash_screen.json", SplashServer::config);
        servers.route(HOST, ADS, SplashServer::ad);
    }

    private static void config(Servers.Request req, Servers.Response res) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        JsonArray data = new JsonArray();
        for (JsonElement one : screens()) {
            JsonObject screen = one.getAsJsonObject();
            JsonObject entry = new JsonObject();
            for (String name : new String[]{"ch", "vallow", "vallowno"}) {
                entry.add(name, screen.get(name));
            }
            JsonArray subdata = new JsonArray();
            for (JsonElement each : screen.getAsJsonArray("ads")) {
                JsonObject ad = each.getAsJsonObject();
                if (ad.get("etime").getAsString().compareTo(now) < 0) {
                    continue;
                }
                JsonObject sub = new JsonObject();
                String base = "http://" + HOST + ADS + ad.get("name").getAsString();
                sub.addProperty("img", base + ".png");
                sub.addProperty("url", base + ".html");
                sub.add("stime", ad.get("stime"));
                sub.add("etime", ad.get("etime"));
                sub.add("time", ad.get("time"));
                subdata.add(sub);
            }
            entry.add("subdata", subdata);
            data.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        res.json(answer);
    }

    private static void ad(Servers.Request req, Servers.Response res) throws IOException {
        String file = req.path.substring(ADS.length());
        int dot = file.lastIndexOf('.');
        JsonObject ad = dot < 0 ? null : find(file.substring(0, dot));
        if (ad == null) {
            return;
        }
        if (file.endsWith(".png")) {
            byte[] png = png(360, 540, Integer.decode(ad.get("color").getAsString().replace("#", "0x")));
            res.send(200, "image/png", png);
        } else if (file.endsWith(".html")) {
            String title = ad.get("title").getAsString();
            res.send(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + ad.get("text").getAsString() + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A PNG of the size: white, with a disc of the color in its middle. */
    static byte[] png(int width, int height, int color) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            int radius = width / 3;
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    int dx = x - width / 2;
                    int dy = y - height / 2;
                    int rgb = dx * dx + dy * dy <= radius * radius ? color : 0xFFFFFF;
                    deflate.write(rgb >> 16);
                    deflate.write(rgb >> 8);
                    deflate.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static JsonObject find(String name) {
        for (JsonElement screen : screens()) {
            for (JsonElement ad : screen.getAsJsonObject().getAsJsonArray("ads")) {
                if (name.equals(ad.getAsJsonObject().get("name").getAsString())) {
                    return ad.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray screens() {
        return JsonParser.parseString(Servers.data("splash.json")).getAsJsonObject().getAsJsonArray("screens");
    }
}

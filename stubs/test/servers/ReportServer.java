package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the map app's report server (/app/mapapp/report on the named report hosts that the code
 * calls: the upload constant's and the scene service's): it keeps each report it receives (the push
 * switches' isweather/istraffic/isaround with m2, the scene and parking reports with type, status, place)
 * and answers what it kept of that device. Tests and the start read the kept reports through
 * {@link #received()}.
 */
public final class ReportServer {
    private static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ReportServer() {
    }

    public static void register(Servers servers) {
        RECEIVED.clear();
        for (String host : new String[]{"report.example", "map-report.example"}) {
            servers.route(host, "/app/mapapp/report", ReportServer::report);
        }
    }

    /** The reports received since the servers started, in turn, each as its fields. */
    public static List<Map<String, String>> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    private static void report(Servers.Request request, Servers.Response response) {
        Map<String, String> fields = new LinkedHashMap<>(request.form());
        if (fields.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("errno", 1);
            error.addProperty("msg", "empty report");
            response.json(error);
            return;
        }
        RECEIVED.add(fields);
        System.out.println("report: " + fields);
        int count = 0;
        synchronized (RECEIVED) {
            for (Map<String, String> kept : RECEIVED) {
                if (String.valueOf(kept.get("m2")).equals(String.valueOf(fields.get("m2")))) {
                    count++;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.addProperty("msg", "ok");
        answer.add("kept", new Gson().toJsonTree(fields));
        answer.addProperty("reports", count);
        response.json(answer);
    }
}

package servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the place server of the nearby-services part (shenbian UrlConfig.API_DETAIL:
 * http://poiapi.placesvc.example/api/simple?sid=1006&mobile=1&pguid=..., reached through the host's
 * proxy): the detail of one place, {poi:{...}}, from the place with that pguid in places.json. Other
 * sids of the same path (lists, geocoding, suggestions) go to {@link #otherSids}, which their service
 * fills; an unknown pguid is answered with no poi.
 */
public final class PlaceServer {
    public static final String HOST = "poiapi.placesvc.example";
    /** The service of the path's other sids; null answers 404. */
    public static volatile Servers.Service otherSids;

    private PlaceServer() {
    }

    public static void register(Servers servers) {
        servers.route(HOST, "/api/simple", (request, response) -> {
            if ("1006".equals(request.param("sid"))) {
                try {
                    detail(request, response);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            } else if (otherSids != null) {
                otherSids.handle(request, response);
            }
        });
    }

    static void detail(Servers.Request request, Servers.Response response) throws IOException, JSONException {
        String pguid = request.param("pguid");
        JSONObject answer = new JSONObject();
        JSONArray places = new JSONObject(Servers.data("places.json")).getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("pguid").equals(pguid)) {
                answer.put("poi", poi(place));
            }
        }
        response.json(answer);
    }

    private static JSONObject poi(JSONObject place) throws JSONException {
        JSONObject poi = new JSONObject();
        for (String name : new String[]{"pguid", "name", "address", "city", "district", "adcode", "category",
                "cat_new_name", "tel"}) {
            poi.put(name, place.optString(name));
        }
        poi.put("x", String.valueOf(place.getDouble("lng")));
        poi.put("y", String.valueOf(place.getDouble("lat")));
        JSONArray tels = new JSONArray();
        for (String tel : place.optString("tel").split("[;,]")) {
            if (!tel.trim().isEmpty()) {
                tels.put(tel.trim());
            }
        }
        poi.put("tels", tels);
        JSONObject detail = new JSONObject();
        if (place.has("avg_rating")) {
            detail.put("avg_rating", String.valueOf(place.get("avg_rating")));
        }
        if (place.has("avg_price")) {
            detail.put("avg_price", String.valueOf(place.get("avg_price")));
        }
        detail.put("hotel_star", place.optString("hotel_star"));
        detail.put("highlight_list", place.optJSONArray("tags") != null ? place.getJSONArray("tags") : new JSONArray());
        poi.put("detail", detail);
        return poi;
    }
}

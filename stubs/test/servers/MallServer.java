package servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the mall list server of a place's mall section ("查看全部>", ClassifyFilterFragment: the
 * manifest meta-data MALL_SERVER_URL in place of https://mall.example): GET /app/mall/list?pguid&page (from 1)
 * &pagesize&category answers the mall's name, its shops of the category (all when empty) on that page, their
 * total, and the filter's floors and categories with their tags, from data/malls.json and the mall's place in
 * data/places.json. A place that is no mall has no shops.
 */
public final class MallServer {
    private final JSONArray malls;
    private final JSONArray places;

    private MallServer() {
        try {
            malls = new JSONObject(Servers.data("malls.json")).getJSONArray("malls");
            places = new JSONObject(Servers.data("places.json")).getJSONArray("places");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(Servers servers) {
        MallServer mall = new MallServer();
        servers.route(String.valueOf(Servers.LBS), "/app/mall/list", (req, res) -> res.json(mall.list(req)));
    }

    JSONObject list(Servers.Request req) {
        try {
            String pguid = String.valueOf(req.param("pguid"));
            String category = req.param("category") == null ? "" : req.param("category").trim();
            int page = Math.max(1, toInt(req.param("page"), 1));
            int pageSize = Math.max(1, toInt(req.param("pagesize"), 20));
            JSONArray shops = new JSONArray();
            for (int i = 0; i < malls.length(); i++) {
                if (malls.getJSONObject(i).getString("pguid").equals(pguid)) {
                    shops = malls.getJSONObject(i).getJSONArray("shops");
                }
            }
            Set<String> floors = new LinkedHashSet<>();
            Map<String, Set<String>> kinds = new LinkedHashMap<>();
            JSONArray chosen = new JSONArray();
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.getJSONObject(i);
                floors.add(shop.getString("floor"));
                if (!kinds.containsKey(shop.getString("category"))) {
                    kinds.put(shop.getString("category"), new LinkedHashSet<String>());
                }
                JSONArray tags = shop.getJSONArray("tags");
                for (int j = 0; j < tags.length(); j++) {
                    kinds.get(shop.getString("category")).add(tags.getString(j));
                }
                if (category.isEmpty() || category.equals(shop.getString("category"))) {
                    chosen.put(shop);
                }
            }
            JSONArray children = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(chosen.length(), page * pageSize); i++) {
                children.put(chosen.get(i));
            }
            JSONArray cat = new JSONArray();
            for (Map.Entry<String, Set<String>> kind : kinds.entrySet()) {
                cat.put(new JSONObject().put("name", kind.getKey()).put("child", new JSONArray(kind.getValue())));
            }
            String name = "";
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getString("pguid").equals(pguid)) {
                    name = places.getJSONObject(i).getString("name");
                }
            }
            return new JSONObject().put("total", chosen.length()).put("children", children)
                    .put("filter", new JSONObject().put("floor", new JSONArray(floors)).put("cat", cat))
                    .put("poi", new JSONObject().put("name", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

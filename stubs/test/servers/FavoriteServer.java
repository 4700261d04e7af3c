package servers;

import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the favourites sync server of the map app (FavoriteSyn.BASE_URL, the manifest
 * meta-data FAVORITE_SERVER_URL: http://127.0.0.1:8790/app/favorite). Each user, known by the Q/T
 * headers of a signed-in account of the account server stand-in, keeps favourites, parking places,
 * search and route history and home/company here; each call changes or lists them as sent. Signed
 * calls carry sn = md5 of the parameters sorted by name as raw "k=v&..." plus "&sk=" and the sign
 * key; a wrong sn, unknown cookies or a missing record are answered {errno, errmsg}. Each call
 * prints what the user keeps then (lines "favorite server: ...").
 */
public final class FavoriteServer {
    public static final String PATH = "/app/favorite";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String ERR_SIGN = "1001";
    static final String ERR_LOGIN = "1002";
    static final String ERR_NOT_FOUND = "1003";
    static final String ERR_PARAM = "1004";

    /** What one user keeps here. */
    static final class Store {
        final List<JSONObject> favorites = new ArrayList<>();
        final List<JSONObject> parkings = new ArrayList<>();
        final Map<String, List<JSONObject>> history = new HashMap<>();
        final Map<String, JSONObject> often = new HashMap<>();
    }

    private static final Map<String, Store> stores = new HashMap<>();
    private static int lastId = 1000;

    private FavoriteServer() {
    }

    public static void register(Servers servers) {
        synchronized (FavoriteServer.class) {
            stores.clear();
        }
        servers.route(String.valueOf(Servers.LBS), PATH + "/", FavoriteServer::handle);
    }

    /** The records of the user behind these cookies, for a test to compare with what the app shows. */
    public static synchronized List<JSONObject> favorites(String q, String t) {
        return new ArrayList<>(store(q, t).favorites);
    }

    public static synchronized List<JSONObject> parkings(String q, String t) {
        return new ArrayList<>(store(q, t).parkings);
    }

    private static Store store(String q, String t) {
        Store store = stores.get(q + "\n" + t);
        if (store == null) {
            store = new Store();
            stores.put(q + "\n" + t, store);
        }
        return store;
    }

    static void handle(Servers.Request request, Servers.Response response) throws IOException {
        String call = request.path.substring(PATH.length() + 1);
        Map<String, String> params = new LinkedHashMap<>(request.query);
        params.putAll(multipart(request));
        String q = request.headers.get("q");
        String t = request.headers.get("t");
        try {
            UserTokenInfo user = AccountServerStandIn.findByCookies(q, t);
            boolean signed = !call.equals("getlist") && !call.equals("getpark") && !call.equals("isFavorites");
            if (user == null) {
                response.json(error(ERR_LOGIN, "not signed in"));
            } else if (signed && !sign(params).equals(params.get("sn"))) {
                response.json(error(ERR_SIGN, "sign error"));
            } else {
                synchronized (FavoriteServer.class) {
                    JSONObject answer = answer(call, params, store(q, t));
                    response.json(answer);
                    System.out.println("favorite server: " + user.u + " " + call + " errno " + answer.opt("errno")
                            + "; kept: " + kept(store(q, t)));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** What a user keeps here, in short: the favourites' names, the parking places' and history's counts, home/company. */
    private static String kept(Store store) {
        List<String> names = new ArrayList<>();
        for (JSONObject favorite : store.favorites) {
            names.add(favorite.optString("poi_name"));
        }
        int history = 0;
        for (List<JSONObject> list : store.history.values()) {
            history += list.size();
        }
        return "favourites " + names + ", parking places " + store.parkings.size() + ", history " + history
                + ", home/company " + store.often;
    }

    /** md5(sorted raw "k=v&..." without sn, + "&sk=" + key), as the app signs. */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!param.getKey().equals("sn")) {
                text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        text.append("&sk=").append(SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(String call, Map<String, String> p, Store store) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        switch (call) {
            case "add": {
                if (empty(p.get("poi_name")) || empty(p.get("poi_location"))) {
                    return error(ERR_PARAM, "poi_name and poi_location are needed");
                }
                JSONObject favorite = new JSONObject();
                String id = String.valueOf(++lastId);
                favorite.put("far_id", id);
                for (String name : new String[]{"pguid", "poi_name", "alias", "poi_address", "poi_phone", "poi_location"}) {
                    favorite.put(name, p.containsKey(name) ? p.get(name) : "");
                }
                favorite.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now * 1000)));
                store.favorites.add(0, favorite);
                return ok(id);
            }
            case "delete":
                return remove(store.favorites, p.get("far_id"), "far_id");
            case "editAlias":
                return edit(store.favorites, p.get("far_id"), "alias", p.get("alias"));
            case "editName":
                return edit(store.favorites, p.get("far_id"), "poi_name", p.get("poi_name"));
            case "getlist":
                return page(store.favorites, p.get("page_no"), p.get("page_rows"));
            case "getpark":
                return page(store.parkings, p.get("page"), p.get("pagesize"));
            case "addpark": {
                JSONObject parking = json(p.get("info"));
                if (parking == null || empty(parking.optString("location"))) {
                    return error(ERR_PARAM, "info with a location is needed");
                }
                String id = String.valueOf(++lastId);
                parking.put("id", id);
                parking.put("create_time", String.valueOf(now));
                store.parkings.add(0, parking);
                return ok(id);
            }
            case "editpark": {
                JSONObject parking = json(p.get("info"));
                if (parking != null) {
                    for (JSONObject kept : store.parkings) {
                        if (kept.optString("time").equals(parking.optString("time"))) {
                            for (Iterator<String> names = parking.keys(); names.hasNext(); ) {
                                String name = names.next();
                                kept.put(name, parking.get(name));
                            }
                            return ok(kept.getString("id"));
                        }
                    }
                }
                return error(ERR_NOT_FOUND, "no such parking place");
            }
            case "delpark":
                return remove(store.parkings, p.get("far_id"), "id");
            case "history":
                return history(p, store);
            case "homeCompany": {
                String key = p.get("key");
                if (!"home".equals(key) && !"company".equals(key)) {
                    return error(ERR_PARAM, "key is home or company");
                }
                if ("delete".equals(p.get("handle"))) {
                    store.often.remove(key);
                } else if ("modify".equals(p.get("handle")) && json(p.get("info")) != null) {
                    store.often.put(key, json(p.get("info")));
                } else {
                    return error(ERR_PARAM, "handle is modify with info, or delete");
                }
                return ok("");
            }
            default:
                return error(ERR_PARAM, "unknown call " + call);
        }
    }

    private static JSONObject history(Map<String, String> p, Store store) throws JSONException {
        String key = p.get("key");
        if (!"poi".equals(key) && !"route".equals(key)) {
            return error(ERR_PARAM, "key is poi or route");
        }
        List<JSONObject> list = store.history.get(key);
        if (list == null) {
            list = new ArrayList<>();
            store.history.put(key, list);
        }
        String handle = p.get("handle");
        if ("list".equals(handle)) {
            List<JSONObject> chosen = new ArrayList<>();
            for (JSONObject item : list) {
                if (!"route".equals(key) || empty(p.get("type")) || p.get("type").equals(item.optString("type"))) {
                    chosen.add(item);
                }
            }
            return page(chosen, p.get("page"), p.get("pagesize"));
        }
        JSONArray items;
        try {
            items = new JSONArray(p.get("info"));
        } catch (Exception e) {
            return error(ERR_PARAM, "info is a list");
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (int j = list.size() - 1; j >= 0; j--) {
                if (same(list.get(j), item)) {
                    list.remove(j);
                }
            }
            if ("add".equals(handle)) {
                list.add(0, item);
            } else if (!"delete".equals(handle)) {
                return error(ERR_PARAM, "handle is add, delete or list");
            }
        }
        return ok("");
    }

    /** Two history entries name the same place (or the same route, start and end). */
    private static boolean same(JSONObject a, JSONObject b) {
        return a.toString().equals(b.toString()) || (a.has("name") && a.optString("name").equals(b.optString("name"))
                && a.optString("x").equals(b.optString("x")) && a.optString("y").equals(b.optString("y")))
                || (a.has("start") && String.valueOf(a.opt("start")).equals(String.valueOf(b.opt("start")))
                && String.valueOf(a.opt("end")).equals(String.valueOf(b.opt("end"))));
    }

    private static JSONObject remove(List<JSONObject> list, String ids, String idName) throws JSONException {
        if (empty(ids)) {
            return error(ERR_PARAM, "no id");
        }
        int removed = 0;
        for (String id : ids.split(",")) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).optString(idName).equals(id.trim())) {
                    list.remove(i);
                    removed++;
                }
            }
        }
        return removed == 0 ? error(ERR_NOT_FOUND, "no such record") : ok(String.valueOf(removed));
    }

    private static JSONObject edit(List<JSONObject> list, String id, String field, String value) throws JSONException {
        for (JSONObject item : list) {
            if (item.optString("far_id").equals(id)) {
                item.put(field, value == null ? "" : value);
                return ok(id);
            }
        }
        return error(ERR_NOT_FOUND, "no such record");
    }

    private static JSONObject page(List<JSONObject> list, String page, String rows) throws JSONException {
        int size = Math.max(1, number(rows, 20));
        int from = Math.max(0, (number(page, 1) - 1) * size);
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            data.put(list.get(i));
        }
        JSONObject answer = ok("");
        answer.put("total", String.valueOf(list.size()));
        answer.put("data", data);
        return answer;
    }

    private static JSONObject ok(String data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("errno", "0");
        answer.put("errmsg", "");
        answer.put("data", data);
        return answer;
    }

    static JSONObject error(String errno, String errmsg) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("errno", errno);
        answer.put("errmsg", errmsg);
        return answer;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The text fields of a multipart/form-data body (as the app posts them), by name. */
    static Map<String, String> multipart(Servers.Request request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = request.headers.get("content-type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            fields.putAll(request.form());
            fields.keySet().removeAll(request.query.keySet());
            return fields;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(request.body, StandardCharsets.UTF_8);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int at = part.indexOf("name=\"");
            if (end < 0 || at < 0 || at > end) {
                continue;
            }
            String name = part.substring(at + 6, part.indexOf('"', at + 6));
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(name, value);
        }
        return fields;
    }
}

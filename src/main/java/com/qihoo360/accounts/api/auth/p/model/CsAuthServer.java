package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An app that the account server is asked to approve for SSO: its package, package-name hash
 * (id), version and signing key.
 */
public class CsAuthServer {

    public int id;
    public String pkg;
    public String ver;
    public String sig;

    public static String toJson(List<CsAuthServer> servers) {
        JSONArray ja = new JSONArray();
        try {
            for (CsAuthServer server : servers) {
                ja.put(new JSONObject().put("id", server.id).put("pkg", server.pkg).put("ver", server.ver)
                        .put("sig", server.sig));
            }
        } catch (JSONException e) {
        }
        return ja.toString();
    }
}

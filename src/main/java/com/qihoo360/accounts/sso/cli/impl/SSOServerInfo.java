/*
 * Plain record for one blacklisted SSO service. toJsonObject and fromJsonObject map its fields to
 * the short keys id, pkg, sig and ver, so a saved entry reads back with the same values.
 */
package com.qihoo360.accounts.sso.cli.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录的SSO的信息
 */
public final class SSOServerInfo {
    public int id;
    public String packageName;
    public String sig;
    public String version;

    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", this.id);
            jo.put("sig", this.sig);
            jo.put("pkg", packageName);
            jo.put("ver", version);
        } catch (JSONException e) {
        }
        return jo;
    }

    /**
     * Missing keys read back as 0 for id and as an empty string for the others, so a field that
     * was null when saved comes back as "" rather than null.
     */
    public static SSOServerInfo fromJsonObject(JSONObject jsonObj) {
        SSOServerInfo info = new SSOServerInfo();
        info.id = jsonObj.optInt("id");
        info.packageName = jsonObj.optString("pkg");
        info.sig = jsonObj.optString("sig");
        info.version = jsonObj.optString("ver");
        return info;
    }
}

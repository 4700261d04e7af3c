package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of an account-server call: its error number and message (errno 0 is success) and
 * the whole JSON body, which subclasses read further in from(JSONObject).
 */
public class RpcResponseInfo {

    public int errno = -1;
    public String errmsg;
    public JSONObject mJsonObject;

    public void from(String response) {
        try {
            from(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            errno = -1;
            errmsg = "bad response";
        }
    }

    public void from(JSONObject jo) {
        mJsonObject = jo;
        errno = jo.optInt("errno", -1);
        errmsg = jo.optString("errmsg");
    }
}

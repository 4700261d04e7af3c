/*
 * Stand-in for the Umeng push SDK's message (not served by any registry): the fields of its JSON.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.getString("msg_id");
        display_type = json.getString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            custom = body.optString("custom");
        }
    }
}

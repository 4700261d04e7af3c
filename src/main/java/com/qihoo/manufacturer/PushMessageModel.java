package com.qihoo.manufacturer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One push event as the app's PushIntentService receives it, from the push server ("qihoo") or a
 * phone maker's channel: its kind (messageType: key_on_connected, key_on_disconnected,
 * key_receive_through_message, key_notification_arrived, key_notification_clicked, key_on_token,
 * key_on_set_alias), a pass-through content, or a notification with what a click does
 * (laterAction 1 opens the app, 2 an activity or intent URI in jumpTo, 3 the web page jumpTo).
 */
public class PushMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String messageSource;
    public String messageType;
    public String messageId;
    public int passThrough;
    public String content;
    public String title;
    public String description;
    public int laterAction;
    public String jumpTo;
    public String jumpData;
    public String icon;
    public String notify_image;
    public int isClearable = 1;
    public int isLight;
    public int isVibrate;
    public int isRing;
    public String token;
    public String alias;
    public boolean aliasSuccess;

    /** Reads the fields of a notification from its JSON (keys as the field names). */
    public void parseNotification(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        title = object.optString("title", null);
        description = object.optString("description", null);
        laterAction = object.optInt("laterAction", 1);
        jumpTo = object.optString("jumpTo", null);
        jumpData = object.optString("jumpData", null);
        icon = object.optString("icon", null);
        notify_image = object.optString("notify_image", null);
        isClearable = object.optInt("isClearable", 1);
        isLight = object.optInt("isLight", 0);
        isVibrate = object.optInt("isVibrate", 0);
        isRing = object.optInt("isRing", 0);
    }

    @Override
    public String toString() {
        return messageSource + "/" + messageType + "/" + messageId;
    }
}

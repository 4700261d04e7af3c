package com.android.aserver.task.bean;

import com.android.aserver.io.JSONable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An image of an ad: its URL, size in pixels and the MD5 of its file (checked after download).
 */
public class ImageImpl implements JSONable, Serializable {
    public String url;
    public int width;
    public int height;
    public String md5;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToJSON(JSONObject dest) throws JSONException {
        dest.put("url", url);
        dest.put("width", width);
        dest.put("height", height);
        dest.put("md5", md5);
    }

    @Override
    public void readFromJSON(JSONObject source) throws JSONException {
        url = source.optString("url", null);
        width = source.optInt("width");
        height = source.optInt("height");
        md5 = source.optString("md5", null);
    }
}

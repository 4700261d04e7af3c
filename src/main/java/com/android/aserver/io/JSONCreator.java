package com.android.aserver.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an object of a JSONable class (public no-argument constructor) and reads it from JSON.
 */
public class JSONCreator<T extends JSONable> implements JSONable.Creator<T> {
    private final Class<T> type;

    public JSONCreator(Class<T> type) {
        this.type = type;
    }

    @Override
    public T createFromJSON(JSONObject source) throws JSONException {
        T object;
        try {
            object = type.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + type.getName() + ": " + e);
        }
        object.readFromJSON(source);
        return object;
    }
}

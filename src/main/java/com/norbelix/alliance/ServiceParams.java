package com.norbelix.alliance;

import org.json.JSONObject;

/**
 * The keep-alive configuration that the config service returns for this app.
 */
public class ServiceParams {
    private final JSONObject config;

    public ServiceParams(JSONObject config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return String.valueOf(config);
    }
}

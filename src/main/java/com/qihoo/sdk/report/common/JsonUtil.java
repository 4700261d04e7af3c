package com.qihoo.sdk.report.common;

import org.json.JSONObject;

/**
 * JSON helpers that never throw: a field that can't be written is left out.
 */
public final class JsonUtil {
    public static void safePut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
            CommonUtil.logError("JSON", key, e);
        }
    }
}

package com.qihoo.haosou.common.http;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/** The method of a search request, and the headers and form parameters added to Volley's own. */
public class MSearchRequestOption {
    public enum HttpMethod {
        GET(Request.Method.GET), POST(Request.Method.POST);

        private final int value;

        HttpMethod(int value) {
            this.value = value;
        }

        public int getvalue() {
            return value;
        }
    }

    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final Map<String, String> mParams = new HashMap<String, String>();

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    /** parent's headers with the added ones over them. */
    public Map<String, String> getHeaders(Map<String, String> parent) {
        return merge(parent, mHeaders);
    }

    public Map<String, String> getParams(Map<String, String> parent) {
        return merge(parent, mParams);
    }

    private static Map<String, String> merge(Map<String, String> parent, Map<String, String> added) {
        Map<String, String> result = new HashMap<String, String>();
        if (parent != null) {
            result.putAll(parent);
        }
        result.putAll(added);
        return result;
    }
}

package com.aserver.engine.net.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request of the ad SDK's network library: method, URL, body, headers, and the listener
 * told of the answer (status code and parsed body) or of the failure.
 */
public abstract class Request<T> {
    public enum HttpMethod {
        GET, POST
    }

    public interface RequestListener<T> {
        void onSuccess(int statusCode, T response);

        void onFail(int statusCode, String errMsg);
    }

    private final HttpMethod method;
    private final String url;
    private final String body;
    private final RequestListener<T> listener;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    protected Request(String body, HttpMethod method, String url, RequestListener<T> listener) {
        this.body = body;
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public RequestListener<T> getListener() {
        return listener;
    }

    /** Turns the raw answer into the listener's type. */
    public abstract T parseResponse(byte[] data) throws Exception;
}

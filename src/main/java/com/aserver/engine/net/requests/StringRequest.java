package com.aserver.engine.net.requests;

import com.aserver.engine.net.base.Request;

/**
 * A request whose answer is read as UTF-8 text.
 */
public class StringRequest extends Request<String> {
    public StringRequest(String body, HttpMethod method, String url, RequestListener<String> listener) {
        super(body, method, url, listener);
    }

    @Override
    public String parseResponse(byte[] data) throws Exception {
        return new String(data, "UTF-8");
    }
}

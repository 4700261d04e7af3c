package com.qihoo.haosou.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A text request of the news and search pages that carries headers of its own (such as a signature). */
public class MSearchStringRequest extends StringRequest {
    private final MSearchRequestOption mOption = new MSearchRequestOption();

    public MSearchStringRequest(int method, String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setShouldCache(false);
    }

    public void addheader(String key, String value) {
        mOption.addHeader(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mOption.getHeaders(super.getHeaders());
    }
}

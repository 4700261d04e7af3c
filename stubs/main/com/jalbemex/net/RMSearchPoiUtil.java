/*
 * Stand-in for the indoor-map SDK's keyword search (the SDK is not served by any registry):
 * GET <server>/poi/search?key=&buildid=&floor=&keywords= , answer through
 * OnSearchPOIExtListener on the main thread.
 */
package com.jalbemex.net;

import android.net.Uri;

import com.jalbemex.core.model.RMResultParser;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;

public class RMSearchPoiUtil {
    private final String key;
    private String buildId;
    private String floor;
    private String keywords;
    private OnSearchPOIExtListener listener;

    public RMSearchPoiUtil(String key) {
        this.key = key;
    }

    public RMSearchPoiUtil setBuildid(String buildId) {
        this.buildId = buildId;
        return this;
    }

    public RMSearchPoiUtil setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public RMSearchPoiUtil setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public RMSearchPoiUtil setOnSearchPOIExtListener(OnSearchPOIExtListener listener) {
        this.listener = listener;
        return this;
    }

    public void searchPoi() {
        String query = new Uri.Builder().path("/poi/search").appendQueryParameter("key", key)
                .appendQueryParameter("buildid", buildId).appendQueryParameter("floor", floor)
                .appendQueryParameter("keywords", keywords).build().toString();
        RMHttp.get(query, new RMHttp.BodyCallback() {
            @Override
            public void onBody(String body) {
                if (listener != null) {
                    listener.onSearchPOI(RMResultParser.parsePOIExts(body));
                }
            }
        });
    }
}

/*
 * Stand-in for the indoor-map SDK's category search (the SDK is not served by any registry):
 * GET <server>/poi/category?key=&buildid=&floor=&classid=a,b , answer through
 * OnSearchPoiListener on the main thread.
 */
package com.jalbemex.net;

import android.net.Uri;
import android.text.TextUtils;

import com.jalbemex.core.model.RMResultParser;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;
import java.util.List;

public class RMSearchCatePoiUtil {
    private final String key;
    private String buildId;
    private String floor;
    private List<String> classIds = new ArrayList<String>();
    private OnSearchPoiListener listener;

    public RMSearchCatePoiUtil(String key) {
        this.key = key;
    }

    public RMSearchCatePoiUtil setBuildid(String buildId) {
        this.buildId = buildId;
        return this;
    }

    public RMSearchCatePoiUtil setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public RMSearchCatePoiUtil setClassid(ArrayList<String> classIds) {
        this.classIds = classIds;
        return this;
    }

    public RMSearchCatePoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
        this.listener = listener;
        return this;
    }

    public void searchPoi() {
        String query = new Uri.Builder().path("/poi/category").appendQueryParameter("key", key)
                .appendQueryParameter("buildid", buildId).appendQueryParameter("floor", floor)
                .appendQueryParameter("classid", TextUtils.join(",", classIds)).build().toString();
        RMHttp.get(query, new RMHttp.BodyCallback() {
            @Override
            public void onBody(String body) {
                if (listener != null) {
                    listener.onSearchPoi(RMResultParser.parsePOIs(body));
                }
            }
        });
    }
}

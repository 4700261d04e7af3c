package com.qihoo.souplugin.tabhome.json;

import java.io.Serializable;

/** One trending query of a hot-words or trends card. */
public class HomeQushiBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String query;
    private String is_new;
    private String hot;
    private String url;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getIs_new() {
        return is_new;
    }

    public String getHot() {
        return hot;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}

package com.qihoo.shenbian._public.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL helpers of the search app, and the keyword of a page of the place list
 * ({@code ...#search/list/keyword=...&...}), for the browser's search title.
 */
public class UrlUtils extends com.qihoo.haosou.msearchpublic.util.UrlUtils {
    private static final String SEARCH_LIST = "#search/list/";

    /** The keyword of a place-list page, or null for any other URL. */
    public static String isSearchListUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int start = url.indexOf(SEARCH_LIST);
        if (start < 0) {
            return null;
        }
        for (String pair : url.substring(start + SEARCH_LIST.length()).split("&")) {
            if (pair.startsWith("keyword=")) {
                String keyword = Uri.decode(pair.substring("keyword=".length()));
                return TextUtils.isEmpty(keyword) ? null : keyword;
            }
        }
        return null;
    }
}

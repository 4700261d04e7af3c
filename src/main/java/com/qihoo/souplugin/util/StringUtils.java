package com.qihoo.souplugin.util;

import com.qihoo.souplugin.view.searchview.SearchType;

/** Texts built from the search state. */
public class StringUtils {
    /** The hint of the search box for a kind of search, such as "搜索新闻". */
    public static String getHintBySearchType(SearchType type) {
        return "搜索" + type.getTitle();
    }
}

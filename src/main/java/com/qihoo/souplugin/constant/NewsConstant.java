package com.qihoo.souplugin.constant;

import com.qihoo.souplugin.R;

/** Keys of the news and search views. */
public class NewsConstant {
    /** Tag key of the web view: whether the search result page shows over it. */
    public static final int SEARCH_RESULT_PAGE_SHOW = R.id.search_result_page_show;
}

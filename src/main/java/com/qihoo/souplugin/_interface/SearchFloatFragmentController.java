/*
 * Contract through which a floating search fragment starts a search and reads the host's current
 * search type, return target and query.
 */
package com.qihoo.souplugin._interface;

import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

public interface SearchFloatFragmentController{
    public void doSearch(String query,String source);
    public SearchType getSearchType();
    public UrlParams.BackTo getBackTo();
    public String getQuery();
}

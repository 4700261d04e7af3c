/*
 * Gives each search callback an empty body, so a subclass overrides only the results it cares
 * about and silently ignores the rest. Every method here, including the map DTI one, does nothing.
 */
package com.qihoo.msearch.base.listener;

import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 搜索结果的简单监听
 */
public class SimpleSearchResultListener implements Search.SearchListener {
    @Override
    public void onSearchPoi(SearchResult arg0) {
    }

    @Override
    public void onSearchBus(SearchResult arg0) {
    }

    @Override
    public void onSearchResult(SearchResult arg0) {
    }

    @Override
    public void onSearchSuggestion(SearchResult arg0) {
    }

    @Override
    public void onSearchMapPoi(SearchResult arg0) {
    }

    @Override
    public void onSearchNearby(SearchResult arg0) {
    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }
}

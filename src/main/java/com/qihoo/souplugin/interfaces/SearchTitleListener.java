/*
 * Callbacks for running a search, stopping page loading, or loading a URL.
 */
package com.qihoo.souplugin.interfaces;

public interface SearchTitleListener {
    void doSearch(String query);
    void stopLoading();
    void loadUrl(String url);
}

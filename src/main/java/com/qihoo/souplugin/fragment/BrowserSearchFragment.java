package com.qihoo.souplugin.fragment;

/** The browser page of a search result tab. */
public class BrowserSearchFragment extends BrowserBaseFragment {
    @Override
    public boolean isSearchFragment() {
        return true;
    }
}

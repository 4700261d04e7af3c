package com.qihoo.souplugin.fragment;

/** The browser page of a web page tab. */
public class BrowserWebFragment extends BrowserBaseFragment {
    @Override
    public boolean isSearchFragment() {
        return false;
    }
}

package com.qihoo.souplugin.fragment;

import android.support.v4.app.Fragment;

/** A page of the browser activity; it may take the Back key before the activity does. */
public class BaseFragment extends Fragment {
    /** True when the page handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }
}

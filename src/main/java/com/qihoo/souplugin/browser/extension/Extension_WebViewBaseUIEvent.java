/*
 * Two empty lifecycle hooks, onPause and onResume, that return at once and keep no state.
 */
package com.qihoo.souplugin.browser.extension;

import com.qihoo.souplugin.util.NoProguard;

public class Extension_WebViewBaseUIEvent extends NoProguard{
    
    public void onPause() {
        return;
    }
    
    public void onResume() {
        return;
    }
}

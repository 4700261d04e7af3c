/*
 * Empty hooks named for the steps before loading, reloading and clearing content and after going
 * back, going forward and clearing; each returns immediately and keeps no state.
 */
package com.qihoo.souplugin.browser.extension;

import com.qihoo.souplugin.util.NoProguard;

import java.util.Map;

public class Extension_WebViewAction extends NoProguard {

    public void preAction_LoadUrl(String url, Map<String, String> additionalHttpHeaders) {
        return;
    };

    public void preAction_reload() {
        return;
    };

    public void postAction_goBack() {
        return;
    };

    public void postAction_goForward() {
        return;
    };

    public void preAction_clearContent() {
        return;
    };

    public void postAction_clearContent() {
        return;
    };
}

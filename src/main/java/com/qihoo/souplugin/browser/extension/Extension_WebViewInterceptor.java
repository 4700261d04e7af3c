/*
 * Pass-through interception points for URL loading and for URL, original URL and title reads:
 * loads are reported as not intercepted, and each getter returns its argument unchanged.
 */
package com.qihoo.souplugin.browser.extension;

import com.qihoo.souplugin.util.NoProguard;

import java.util.Map;

public class Extension_WebViewInterceptor extends NoProguard {

    /**
     * Bundles a URL with its extra request headers; both public fields keep the references given,
     * without copying.
     */
    public static class InterceptLoadUrlParams {
        public String url;
        public Map<String, String> additionalHttpHeaders;

        public InterceptLoadUrlParams(String u, Map<String, String> m) {
            url = u;
            additionalHttpHeaders = m;
        }
    }
    
    /**
     * @return 已被拦截 true 否则 false
     */
    public boolean intercept_LoadUrl(InterceptLoadUrlParams params) {
        return false;
    };

    public String intercept_GetUrl(String url) {
        return url;
    };
    
    public String intercept_GetOriginalUrl(String url) {
        return url;
    };
    
    public String intercept_GetTitle(String title) {
        return title;
    };

}

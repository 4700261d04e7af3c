/*
 * init installs a WebView interceptor that passes everything through. Every load returns false,
 * and URLs, original URLs and titles come back unchanged, so the shown code filters nothing.
 */
package com.qihoo.souplugin.browser.feature.Feature_BawdryFilter;

import com.qihoo.souplugin.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.souplugin.browser.feature.FeatureBase;

//不良内容过滤
public class Feature_BawdryFilter extends FeatureBase {
    Extension_WebViewInterceptor extensionWebViewUrlInterceptor = new Extension_WebViewInterceptor()
    {
        @Override
        public boolean intercept_LoadUrl(InterceptLoadUrlParams p) {
            return false;
        }

        @Override
        public String intercept_GetUrl(String url) {
            return url;
        }

        @Override
        public String intercept_GetOriginalUrl(String url) {
            return url;
        }

        @Override
        public String intercept_GetTitle(String title) {
            return title;
        }
    };


    @Override
    public void init() {
        super.init();
        setExtensionWebViewInterceptor(extensionWebViewUrlInterceptor);
    }

}

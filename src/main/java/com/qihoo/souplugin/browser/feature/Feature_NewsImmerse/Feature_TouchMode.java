/*
 * Injects a touch-mode script from the app's assets into every site when a page finishes loading,
 * then watches console output for the script's status. init registers the script strategy with
 * JsInjectManager and installs the chrome client built in the constructor. That client updates the
 * shared isHoldByWebview flag.
 */
package com.qihoo.souplugin.browser.feature.Feature_NewsImmerse;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.AdaptationUtil;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.browser.extension.Extension_WebChromeClient;
import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectConfig;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectConstants;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectStrategy;

public class Feature_TouchMode extends FeatureBase {
    Extension_WebChromeClient extension_webChromeClient;
    /**
     * Prefix the status line must start with. The text after it decides the flag: exactly OK sets
     * true, and anything else, including nothing, sets false.
     */
    private final String ISTRANSITIONMODE = "$TransitionMode#transition:";
    /**
     * Static, so all instances and readers share one value. Console messages without the prefix
     * leave it unchanged.
     */
    public static boolean isHoldByWebview = false;
    public Feature_TouchMode() {
        extension_webChromeClient = new Extension_WebChromeClient() {
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                if (!TextUtils.isEmpty(message) && message.startsWith(ISTRANSITIONMODE)) {
                    if (message.substring(ISTRANSITIONMODE.length()).equals("OK")) {
                        isHoldByWebview = true;
                    } else {
                        isHoldByWebview = false;
                    }
                }
            }
        };
    }

    @Override
    public void init() {
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        // Null when the asset cannot be read; the strategy is still built with that entry.
        String _jsStr = getJsFromAsset();
        JsInjectStrategy strategy = new JsInjectStrategy(JsInjectConstants.JS_INJECT_URL_ALLSITE, new String[]{_jsStr},new JsInjectStrategy.JsInjectTiming[]{JsInjectStrategy.JsInjectTiming.JI_TIMING_ON_PAGE_FINISHED});
        JsInjectConfig config = JsInjectManager.getInstance().getConfig(webView);
        config.registerStrategy(strategy);
        JsInjectManager.getInstance().notifyConfigChanged(config);
        setExtensionWebChromeClient(extension_webChromeClient);
    }

    public String getJsFromAsset() {
        String jsInjectStr = null;
        if (jsInjectStr == null) {
            try {
                FileSaver fs = new FileSaver(AppGlobal.getBaseApplication());
                jsInjectStr = fs.loadStringFromAssets("conf/touchmode.js");
                // Before KitKat the script body is wrapped in a javascript: self-invoking function
                // string.
                if (AdaptationUtil.isBeforeKIKAT()) {
                    jsInjectStr = "javascript:(function(){" + jsInjectStr + "})();";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsInjectStr;
    }
}

/*
 * After each page load, injects scripts into the web view. injectJsForV5VideoSite checks the
 * current URL against the non-plugin video sites in the network config and injects the first
 * matching site's script. On Wi-Fi, a second script sets the first video's preload to auto. Last,
 * a script pauses videos that start while the bridge reports no connection or no Wi-Fi, and keeps
 * the paused element so it can be resumed.
 */
package com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen;

import android.os.Build;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.souplugin.bean.MsoConfig;
import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.config.MsoNetConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTML5VideoWebViewClient extends Extension_WebViewClient {

    WebViewController webViewController;
    public HTML5VideoWebViewClient(WebViewController webViewController){
        this.webViewController  =webViewController;

    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // Super runs first; injection then happens on every finished load, including repeated
        // loads of the same page.
        super.onPageFinished(view, url);
        injectJsForVideoSite();
    }

    private void injectJsForV5VideoSite() {
        MsoConfig config = MsoNetConfig.getInstance().getNetCofig();
        if (config != null) {
            MsoConfig.NonPluginVideoSite[] npVideoSites = config.getNonplugin_video_sites();
            if (npVideoSites != null) {
                // Uses the controller's current URL, not the url passed to onPageFinished.
                String url = webViewController.getUrl();
                if (url != null) {
                    // Sites are tried in config order. The first one that passes every check
                    // injects its script and returns; a site that fails a check does not stop the
                    // loop.
                    for (MsoConfig.NonPluginVideoSite npVideoSite : npVideoSites) {
                        if (url.contains(npVideoSite.getWebsite())) {
                            int curSdkVer = Build.VERSION.SDK_INT;
                            // A site is skipped when the device SDK is below its minimum, e.g. a
                            // minimum of 21 rejects a device at 19.
                            if (curSdkVer >= npVideoSite.getMinSdkVer()) {
                                // 当前版本适合使用非插件的 v5 播放
                                String urlStart = npVideoSite.getUrlStart();
                                String urlReStr = npVideoSite.getUrlPattern();
                                // A non-empty urlStart takes priority. When it is set, urlPattern
                                // is never consulted, even if the prefix fails to match, and the
                                // loop moves on to the next site.
                                if (urlStart != null && !urlStart.isEmpty()) {
                                    if (url.startsWith(urlStart)) {
                                        JsInjectManager.getInstance().loadJavaScript(webViewController.getWebView(), npVideoSite.getInjectJs());
                                        // 该网页支持非插件播放
                                        return;
                                    }
                                } else if (urlReStr != null && !urlReStr.isEmpty()) {
                                    // Compiled on every call and tested with find, so the pattern
                                    // matches anywhere in the URL unless it is anchored. An
                                    // invalid pattern throws PatternSyntaxException out to
                                    // onPageFinished.
                                    Pattern urlPat = Pattern.compile(urlReStr, Pattern.CASE_INSENSITIVE);
                                    if (urlPat != null) {
                                        Matcher urlMatch = urlPat.matcher(url);
                                        if (urlMatch.find()) {
                                            // 该网页支持非插件播放
                                            JsInjectManager.getInstance().loadJavaScript(webViewController.getWebView(), npVideoSite.getInjectJs());
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The site-specific helper returns early on a match, but that ends only the helper, so the
     * preload and network scripts below are still injected.
     */
    public void injectJsForVideoSite(){
        injectJsForV5VideoSite();
        // The preload script polls every 300 ms until a video element exists, sets the first one
        // to preload auto and then stops. On a page with no video it keeps polling.
        if (NetworkUtils.isNetworkInWiFI(webViewController.getContext())) {
            //获取video元素设置其preload为auto
            String preloadJs = "javascript:(function() {" +
                    "    var findVideoTimer = setInterval(function(){" +
                    "        var video = document.getElementsByTagName('video');" +
                    "        if(video.length > 0){" +
                    "            video[0].preload = 'auto';" +
                    "            clearInterval(findVideoTimer);" +
                    "            findVideoTimer = null;" +
                    "        }" +
                    "    }, 300);" +
                    "})();";
            JsInjectManager.getInstance().loadJavaScript(webViewController.getWebView(), preloadJs);

        }

        //js重载网络
        String reloadNetworkJs = "javascript:(function() {" +
                "    window.__current_video_ele = null, window.__current_video_play_mark = !1;" +
                "    if (document.body.dataset.__360app_reload_network != 'start') {" +
                "        document.body.dataset.__360app_reload_network = 'start';" +
                "        function e() {" +
                "            if (!_VideoEnabledWebView.checkNetworkConnected() || !_VideoEnabledWebView.checkNetworkIsInWifi()) return 'pause'" +
                "        }" +
                "        function t(t) {" +
                "            e() == 'pause' && !window.__current_video_play_mark && (t.pause(), window.__current_video_ele = t)" +
                "        }" +
                "        if (window._VideoEnabledWebView && _VideoEnabledWebView.checkNetworkConnected && _VideoEnabledWebView.checkNetworkIsInWifi) {" +
                "            if (window.jQuery || window.Zepto) $('video').on('play', function() {" +
                "                t($(this)[0])" +
                "            });" +
                "            else {" +
                "                var n = document.getElementsByTagName('video');" +
                "                for (var r = n.length - 1; r >= 0; r--) n[r].addEventListener('play', function(e) {" +
                "                    t(e.target)" +
                "                }, !1)" +
                "            }" +
                "        }" +
                "        window.__webview_video_play = function() {" +
                "            window.__current_video_ele && (window.__current_video_play_mark = !0, window.__current_video_ele.play(), setTimeout(function() {" +
                "                window.__current_video_play_mark = !1" +
                "            }))" +
                "        }" +
                "    }" +
                "})();";
        // A data flag on the body makes the script add its listeners only once per document, even
        // though it is injected on every load. It hooks nothing unless the bridge exposes
        // checkNetworkConnected and checkNetworkIsInWifi. With jQuery or Zepto it binds through
        // $('video'); otherwise it binds each video element present at that moment. A paused
        // element is stored in window.__current_video_ele. window.__webview_video_play replays it
        // while a mark stops it from being paused again.
        JsInjectManager.getInstance().loadJavaScript(webViewController.getWebView(), reloadNetworkJs);
    }
}

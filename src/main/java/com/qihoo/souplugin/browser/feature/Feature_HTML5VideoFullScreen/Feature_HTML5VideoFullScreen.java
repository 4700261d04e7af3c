/*
 * Wires HTML5 video fullscreen support into a web view. init builds a chrome client, a view client
 * and a JavaScript bridge that shares that same chrome client. onReceiveEvent lets other code hide
 * the fullscreen video or ask whether one is showing.
 */
package com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen;

import com.qihoo.souplugin.browser.feature.FeatureBase;

public class Feature_HTML5VideoFullScreen extends FeatureBase{


    @Override
    public void init() {
        super.init();
        // Any Throwable here is caught and ignored, so a failure partway through leaves whichever
        // clients were already installed in place.
        try {
            HTML5VideoWebChromeClient html5VideoWebChromeClient = new HTML5VideoWebChromeClient(getWebViewController());
            setExtensionWebChromeClient(html5VideoWebChromeClient);
            HTML5VideoWebViewClient html5VideoWebViewClient = new HTML5VideoWebViewClient(getWebViewController());
            setExtensionWebViewClient(html5VideoWebViewClient);
            // The bridge gets the same chrome client instance that was just installed, so page
            // script and the fullscreen state refer to one object.
            HTML5VideoFullScreenJSInterface html5VideoJSInterface = new HTML5VideoFullScreenJSInterface(getWebViewController(), html5VideoWebChromeClient);
            getWebView().addJavascriptInterface(html5VideoJSInterface, HTML5VideoFullScreenJSInterface.TAG);
        } catch (Throwable e) {
        }
    }

    @Override
    public Object onReceiveEvent(String eventName, Object... args) {

        if("hideFullScreenVideo".equals(eventName)){
            if(getExtensionWebChromeClient() != null){
                getExtensionWebChromeClient().onHideCustomView();
            }
        }else if("isVideoFullscreen".equals(eventName)){
            if(getExtensionWebChromeClient() != null ){
                if(getExtensionWebChromeClient() instanceof HTML5VideoWebChromeClient ){
                    HTML5VideoWebChromeClient videoWebChromeClient = (HTML5VideoWebChromeClient)getExtensionWebChromeClient();
                    return videoWebChromeClient.isVideoFullscreen();
                }
                return false;
            }
        }
        return super.onReceiveEvent(eventName, args);
    }
}

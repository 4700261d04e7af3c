/*
 * Plugs an app-launching step into the WebView's URL loading. Each URL is first rewritten by
 * CheckQihooVideo, then offered to ActivityLauncher.startActivityForUrl and, if that declines, to
 * TryStartActivity. init installs this client.
 */
package com.qihoo.souplugin.browser.feature.Feature_ActivityLauncher;

import android.webkit.WebView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.feature.FeatureBase;

public class Feature_ActivityLauncher extends FeatureBase{

    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // true keeps the WebView from loading the URL. Without the application or main
            // activity the method returns false, so the WebView loads the URL itself.
            boolean result = true;

            if(AppGlobal.getBaseApplication() == null || ActivityHandler.getMainActivity() == null )
                return false;

            String app_url = CheckQihooVideo(url);

            if (!ActivityLauncher.startActivityForUrl(ActivityHandler.getMainActivity(), app_url)) {
                result =  ActivityLauncher.TryStartActivity(ActivityHandler.getMainActivity(), app_url);
            }
            return result;
        }
    };

    @Override
    public void init() {
        super.init();
        setExtensionWebViewClient(extensionWebViewClient);
    }

//    更改链接为qhvideo 直接打开qhvideo
    protected String CheckQihooVideo(String app_url){
        if(app_url.startsWith("intent://vapp.360.cn/")){
            //分割里面的intent 让url适应 qhvideo &startfrom=inside 内部打开标识
            String[] paramelist = app_url.split("#");
            if(paramelist.length == 2){
                String strurl = paramelist[0];
                strurl = strurl + "&startfrom=inside";
                strurl = strurl.replace("intent","qhvideo");
                app_url = strurl;
            }
        }
        return app_url;
    }
}

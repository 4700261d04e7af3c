/*
 * Package-private base for the download features. init installs an action extension whose
 * clear-content hook only delegates to the default, and subclasses call super.init before adding
 * their own download handling.
 */
package com.qihoo.souplugin.browser.feature.Feature_DownloadFile;

import com.qihoo.souplugin.browser.extension.Extension_WebViewAction;
import com.qihoo.souplugin.browser.feature.FeatureBase;

class Feature_DownloadFile_Base extends FeatureBase{
    Extension_WebViewAction extensionWebViewAction = new Extension_WebViewAction(){
        @Override
        public void preAction_clearContent(){
            super.preAction_clearContent();
        }
    }
    ;
    @Override
    public void init() {
        super.init();
        setExtensionWebViewAction(extensionWebViewAction);
        if(getWebViewController() == null || getWebViewController().getWebViewBaseUI() == null ){
            return;
        }
    }

    @Override
    public void unInit() {
        super.unInit();
    }
}

/*
 * On top of the base setup, sets a MultitabDownloadListener on the WebView, so download URLs go to
 * an external viewer.
 */
package com.qihoo.souplugin.browser.feature.Feature_DownloadFile;

import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;

public class Feature_DownloadFile_Multitab extends Feature_DownloadFile_Base {
    @Override
    public void init() {
        super.init();
        // Any failure here, including a controller of another type, is swallowed and leaves no
        // listener set.
        try {
            getWebView().setDownloadListener(new MultitabDownloadListener((MultitabWebviewController) getWebViewController()));
        } catch (Throwable e) {
        }

        // multitab不打开下载库，直接调用新浏览器
    }
}

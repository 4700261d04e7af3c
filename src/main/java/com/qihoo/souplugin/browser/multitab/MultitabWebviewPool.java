/*
 * Holds controllers taken out of use and hands them back oldest first, with the visit time
 * refreshed and content cleared. As a feature, it registers a web-view-client extension that, when
 * a page other than about:blank finishes, clears the next controller to be handed out if it still
 * has content. The list is a CopyOnWriteArrayList, so destroy iterates a snapshot while it
 * destroys.
 */
package com.qihoo.souplugin.browser.multitab;

import android.webkit.WebView;

import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.feature.FeatureBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultitabWebviewPool extends FeatureBase {
    private List<MultitabWebviewController> idleList = new CopyOnWriteArrayList<MultitabWebviewController>();

    public MultitabWebviewPool() {
        super();
        setExtensionWebViewClient(extensionWebViewClient);
    }

    public void add(MultitabWebviewController webviewInstance) {
        idleList.add(webviewInstance);
    }

    /**
     * Returns and removes the entry at index 0, or null when empty; resetting its visit time to
     * now keeps the manager's least-recently-visited scan from picking it right away.
     */
    public MultitabWebviewController getOneIdleInstance() {
        if (idleList.size() > 0) {
            MultitabWebviewController instance = idleList.remove(0);   //返回空闲池中的webcontroller并移除
            instance.setLastVisitTime(System.currentTimeMillis());
            if (!instance.isIdle())    //如果拿出来的instance上还有内容，则清空
                instance.clearContent();
            return instance;
        }
        return null;
    }

    public void destroy() {
        for (MultitabWebviewController webviewInstance : idleList) {
            webviewInstance.destroy();
        }
        idleList.clear();
    }

    public List<MultitabWebviewController> getIdleInstances() {
        return idleList;
    }

    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only index 0, the controller getOneIdleInstance returns next, is checked, so that
            // call usually finds it already idle.
            if (!"about:blank".equals(url) && idleList.size() != 0) {
                MultitabWebviewController lastIdleInstance = idleList.get(0);
                if (!lastIdleInstance.isIdle())    //如果拿出来的instance上还有内容，则清空
                    lastIdleInstance.clearContent();
            }
        }
    };
}

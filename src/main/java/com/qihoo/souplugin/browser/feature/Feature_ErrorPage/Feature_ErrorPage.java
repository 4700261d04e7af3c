/*
 * Tracks whether the current page shows an injected error page. ErrorPageWebViewClient sets the
 * flag on errors and flagged URLs. The action extension clears it before loads and reloads and
 * after back or forward navigation. Other components read it through onReceiveEvent or
 * isInErrorPage, and isForceOpen only changes a check the client makes when a page starts.
 */
package com.qihoo.souplugin.browser.feature.Feature_ErrorPage;

import android.util.Log;

import com.qihoo.souplugin.browser.extension.Extension_WebViewAction;
import com.qihoo.souplugin.browser.feature.FeatureBase;

import java.util.Map;

public class Feature_ErrorPage extends FeatureBase {

    private boolean mIsInErrorPage;

    // 是否强制打开
    private boolean mIsForceOpen = false;
    public boolean isInErrorPage() {
        return mIsInErrorPage;
    }

    public void setInErrorPage(boolean bInErrorPage) {
        mIsInErrorPage = bInErrorPage;
    }

    public boolean isForceOpen() {
        return mIsForceOpen;
    }

    public void setForceOpen(boolean forceOpen) {
        mIsForceOpen = forceOpen;
    }

    @Override
    public void init() {
        super.init();
        // Creates a new client on each init and points it back at this feature, so its callbacks
        // can update the flag.
        ErrorPageWebViewClient extensionWebViewClient = new ErrorPageWebViewClient();
        extensionWebViewClient.setFeature(this);
        setExtensionWebViewClient(extensionWebViewClient);
        setExtensionWebViewAction(new Extension_WebViewAction(){
            @Override
            public void postAction_goBack(){
                Log.e("dlmu","postAction_goBack" );
                setInErrorPage(false);
                super.postAction_goBack();
            }
            @Override
            public void postAction_goForward(){
                Log.e("dlmu","postAction_goForward" );
                setInErrorPage(false);
                super.postAction_goForward();
            }
            @Override
            public void preAction_reload(){
                Log.e("dlmu","preAction_reload" );
                setInErrorPage(false);
                super.preAction_reload();
            }

            @Override
            public void preAction_LoadUrl(String url, Map<String, String> additionalHttpHeaders){
                setInErrorPage(false);
                super.preAction_LoadUrl(url, additionalHttpHeaders);
            }
        });
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    @Override
    public Object onReceiveEvent(String command, Object... args) {
        // Answers the isErrorPageVisible query with the flag as a Boolean. Other commands go to
        // FeatureBase.
        if ("isErrorPageVisible".equals(command)) {
            return isInErrorPage();
        }
        return super.onReceiveEvent(command, args);
    }
}

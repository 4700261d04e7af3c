package com.qihoo.shenbian.mywebview.manager;

/**
 * State shared by the in-app browser screens: whether the last sign-in was started by a page (so the
 * page is reloaded after it), the URL being loaded, and whether the page handles Back itself.
 */
public class WebViewManager {
    private static WebViewManager sInstance;
    private boolean loginFromWeb;
    private String url;
    private boolean isInterface;

    public static synchronized WebViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewManager();
        }
        return sInstance;
    }

    public boolean getLoginFromWeb() {
        return loginFromWeb;
    }

    public void setLoginFromWeb(boolean loginFromWeb) {
        this.loginFromWeb = loginFromWeb;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsInterface(boolean isInterface) {
        this.isInterface = isInterface;
    }
}

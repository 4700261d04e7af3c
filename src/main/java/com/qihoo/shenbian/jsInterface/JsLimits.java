/*
 * A lazily created singleton that exposes two strings to page script under the limits name: a URL
 * and a comma-separated list of numbers. Script can read both, and only Java code can replace
 * them.
 */
package com.qihoo.shenbian.jsInterface;

import android.webkit.JavascriptInterface;

public class JsLimits extends JsInterface {

    @Override
    public boolean canInject() {
        return true;
    }

    private static JsLimits gInstance = null;

    private JsLimits() {
    }

    /**
     * Creates the instance on first call; InjdectJs calls this while setting up its enum, so the
     * setters change what every injected webview sees.
     */
    public static JsLimits GetInstace() {
        if (gInstance == null)
            gInstance = new JsLimits();
        return gInstance;
    }

    /*
     * support javascript use window."limits".getLimitUrl()
     */
    private String limitUrl = "http://mp.weixin.qq.com/s?__biz=MzA4NzM1NDEwOA==&mid=200576205&idx=1&sn=66a8cf95b4187469fd213b9615f43630#rd";
    // limitNo limited by ','
    private String limitNo = "1,6";

    @JavascriptInterface
    public String getLimitUrl() {
        return this.limitUrl;
    }

    @JavascriptInterface
    public String getLimitNo() {
        return this.limitNo;
    }

    /**
     * Not annotated with JavascriptInterface, so page script cannot call the setters.
     */
    public void setLimitUrl(String limitUrl) {
        this.limitUrl = limitUrl;
    }

    public void setLimitNo(String limitNo) {
        this.limitNo = limitNo;
    }
}

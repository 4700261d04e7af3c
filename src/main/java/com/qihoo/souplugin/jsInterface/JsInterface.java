/*
 * Base for JavaScript bridge objects: subclasses decide injection through canInject, and the
 * context and WebView setters do nothing unless overridden.
 */
package com.qihoo.souplugin.jsInterface;

import android.content.Context;
import android.webkit.WebView;

/**
 * 功能：定义js通信
 */
public abstract class JsInterface {
    //是否有权限设置js；
    //true才自动注入js代理对象，否则不会自动注入
    public abstract boolean canInject();

    public void setContext(Context context){};

    public void setWebview(WebView webview) {

    }
}

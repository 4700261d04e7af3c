/*
 * A JsInterface that always allows injection and keeps the Context it is given; its WebView setter
 * only forwards to the base class, which ignores the WebView.
 */
package com.qihoo.souplugin.jsInterface;

import android.content.Context;
import android.webkit.WebView;

public class JsDidiCall extends JsInterface{

    private Context mContext;

    public JsDidiCall(){

    }

    @Override
    public boolean canInject() {
        return true;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setWebview(WebView webview) {
        super.setWebview(webview);
    }
}

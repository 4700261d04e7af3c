/*
 * Base for objects exposed to web pages: the setters do nothing by default, and canInject decides
 * exposure.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.webkit.WebView;

public abstract class JsInterface {
	
	public void setContext(Context ctx){
		
	}
	
	public void setWebview(WebView webview){
		
	}
	
	public abstract boolean canInject();

}

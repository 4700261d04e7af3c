/*
 * Extends the app's chrome client to react to three page-side signals. Console messages with two
 * known prefixes open another app through OpenAppUtils. Window requests from target=_blank links
 * become a LoadUrl event, and prompt dialogs go to JsInterfaceManager first. Both console prefixes
 * share mLastTime, so together they fire at most once per 2000 ms.
 */
package com.qihoo.shenbian.jsInterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.jump.OpenAppUtils;
import com.qihoo.shenbian.mywebview.MyChromeClient;
import com.qihoo.shenbian.mywebview.jsBridge.JsInterfaceManager;

public class NaviChromeClient extends MyChromeClient {
	private Activity mActivity;
	/**
	 * uptimeMillis of the last console-triggered launch. It starts at 0, so the first matching
	 * message passes once uptime is at least 2000 ms.
	 */
	private long mLastTime;

	public NaviChromeClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		try {
			if (!TextUtils.isEmpty(message)) {
				LogUtils.d("message = " + message);
				if (message.startsWith("$web_app#scheme_url:")) {
					long now = SystemClock.uptimeMillis();
					// Example: a last launch at 10000 and a message at 11500 give 1500, below
					// 2000, so the message is dropped. A message at 12000 passes and resets the
					// clock.
					if (now - mLastTime >= 2000) {
						mLastTime = now;
						OpenAppUtils mOpenApp = new OpenAppUtils();
						mOpenApp.onConsole(mActivity, message);
					}
					// Matched messages return here whether or not they launched, so throttled ones
					// are simply dropped.
					return;
				} else if (message.startsWith("360map")) {
					long now = SystemClock.uptimeMillis();
					if (now - mLastTime >= 2000) {
						mLastTime = now;
						OpenAppUtils mOpenApp = new OpenAppUtils();
						mOpenApp.openApp(mActivity, message);
					}
					return;
				}
			}
		} catch (Exception e) {
			LogUtils.e("NaviChromeClient: " + e.getMessage());
		}
	}
    
    /**
     * target="_blank" 的时候 调用 新开另外一个webview 然后加载地址 
     */
    @Override  
    public boolean onCreateWindow(WebView view, boolean isDialog,  
            boolean isUserGesture, Message resultMsg) {  
        
        // This temporary WebView only catches the first URL the new window tries to load; it is
        // never shown.
        WebView webview = new WebView(view.getContext());           
        webview.setWebViewClient(new WebViewClient() { // 重写这个可以屏蔽掉自动的调用浏览器   
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					String params = "";
					// Hands the URL to whatever handles LoadUrl, then stops, clears and destroys
					// the temporary view so it loads nothing itself.
					QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, false,params, false, false));

					view.stopLoading();
					view.clearHistory();
					view.destroy();
				}catch (Exception e) {
				}catch (Error e) {
				}
            }  
        });   
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;   
        transport.setWebView(webview);   
        // WebView delivers the new window's load only after the transport holds a WebView and the
        // message has been sent.
        resultMsg.sendToTarget();   
        return true;              
    }
    

    //需要监听prompt事件 
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsResult) {
		
		// A null view skips JsInterfaceManager and goes straight to the default prompt handling.
		if(view != null) {
			//如果是接口就方法接口处
			if(JsInterfaceManager.getInstance().handleJsInterface(view, url, message, defaultValue, jsResult)) {
				return true;
			}
		}
		return super.onJsPrompt(view, url, message, defaultValue, jsResult);
	}
	
}

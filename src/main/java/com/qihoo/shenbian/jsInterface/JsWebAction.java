/*
 * Lets page script report two things about the current page: a goPrePage flag and the page title.
 * setWebview registers each JsNode constant on the BridgeWebView under its name. Both handlers
 * reply null at once, then parse data as JSON with a "param" key. goPrePage sets a flag on the
 * WebViewManager singleton, and getWebName posts the title on QEventBus, so effects reach the rest
 * of the app through shared singletons rather than through this class.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;
import com.qihoo.shenbian.mywebview.manager.WebViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页操作 相关交互
 */
public class JsWebAction extends JsInterface {
    /**
     * Stored by setContext; the handlers below never read it.
     */
    private Context mContext;

    public JsWebAction(){}
    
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
        if (webview != null) {
            try {
                // A WebView that is not a BridgeWebView fails this cast, and the caught exception
                // leaves it with no handlers.
                BridgeWebView web = (BridgeWebView) webview;
                //注册所有在枚举中的jshandler
                for(JsNode type: JsNode.values())
                {
                    BridgeHandler handler = type.GetHandler();
                    if(handler != null) {
                        web.registerHandler(type.name, handler);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private enum JsNode {
        JS_GOBACK("goPrePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(null);
                if(!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // Only {"param":1} sets the flag to true; any other value leaves it
                        // untouched, and nothing here sets it back to false.
                        int isCanBack = object.getInt("param");
                        if(isCanBack == 1) {
                            WebViewManager.getInstance().setIsInterface(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }),

        JS_GETWEBNAME("getWebName", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(null);
                if(!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // getString turns a non-string param into text, so {"param":5} gives "5";
                        // an empty title is not posted.
                        String title = object.getString("param");
                        if(!TextUtils.isEmpty(title)) {
                            QEventBus.getEventBus().post(new BrowserEvents.onReceivedWebTitle(title));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });

        private BridgeHandler mHandler;
        private String name;
        
        JsNode(String name,BridgeHandler handler){
           this.name = name;
            mHandler = handler;
        }
        
        public BridgeHandler GetHandler() {
            // Returns mHandler unchanged; setWebview skips null results.
            return mHandler!= null?mHandler:null;
        }
    }

}

/*
 * Exposes three named bridge handlers to page script: an echo reply, a request to open the login
 * screen, and a location lookup. setWebview casts the WebView to BridgeWebView and registers every
 * JsNode constant under its name, so the enum is the one list of callable names. The handlers live
 * in static enum bodies, so they reach the host only through the static mContext. setContext must
 * fill it before goLogin can start anything, while the location replies need no context.
 */
package com.qihoo.shenbian.jsInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.qihoo.haosou.aidl.location.AgreedPosition;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索登陆 相关交互
 */
public class JsLogin extends JsInterface {
    /**
     * Static so the enum's anonymous handlers can read it; every JsLogin instance shares it, so
     * the most recent setContext call decides which context goLogin uses.
     */
    private static Context mContext;
    /**
     * Request code given to startActivityForResult when the context is an Activity, so that
     * Activity can pick out this login result in onActivityResult.
     */
    private final static int REQUEST_CODE_FOR_WEB = 21;

    public JsLogin(){}
    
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
            // A WebView that is not a BridgeWebView makes the cast throw ClassCastException, which
            // is caught and printed, leaving no handler registered.
            try {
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
        JS_LOCATION("submitFromWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("submitFromWeb exe, response data from Java");
            }

        }),

        JS_GOLOGIN("goLogin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies to the page with null before launching, so the script's callback returns
                // at once instead of waiting on the login flow.
                function.onCallBack(null);
                if(mContext != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.qihoo.haosou.activity.LoginActivity");
                    intent.putExtra("register",false);
                    // Only an Activity can start for a result; any other context falls back to a
                    // plain startActivity, and no result comes back.
                    if(mContext instanceof Activity) {
                        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_FOR_WEB);
                    }else {
                        mContext.startActivity(intent);
                    }
                }
            }

        }),

        JS_GETLOCATION("getLocation", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Data must be JSON with an integer "param". {"param":1} returns the real
                // position; {"param":0}, a missing key or malformed JSON falls through to the
                // agreed position below.
                try {
                    JSONObject object = new JSONObject(data);
                    int type = object.getInt("param");
                    if(type == 1){
                        function.onCallBack(RealPosition.getInstance().getLocation_JS_withCity());
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(AgreedPosition.getInstance().getLocation_JS_withCity());
            }
        });
        
        private BridgeHandler mHandler;
        private String name;
        
        JsNode(String name,BridgeHandler handler){
            this.name = name;
            mHandler = handler;
        }
        
        /**
         * Returns mHandler unchanged; setWebview checks for null and skips such handlers.
         */
        public BridgeHandler GetHandler() {
            return mHandler!= null?mHandler:null;
        }
    }

}

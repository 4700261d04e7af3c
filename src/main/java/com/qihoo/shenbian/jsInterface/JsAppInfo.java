/*
 * Exposes app identity values and a fire-and-forget GET to page script through bridge handlers.
 * setWebview registers each enum node on the BridgeWebView under its name. The first three
 * handlers answer at once through the callback, while request4Log queues a Volley request and
 * never answers. The handlers read only global sources such as QihooApplication and Config, so
 * they never consult the stored context.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;
import com.qihoo.shenbian.properties.Config;

public class JsAppInfo extends JsInterface {
    /**
     * Kept per instance, unlike in JsAndroidWebview, and read by none of the handlers below.
     */
    private Context mContext;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mContext = context;
    }

    @Override
    public boolean canInject() {
        return true;
    }

    @Override
    public void setWebview(WebView webview) {
        super.setWebview(webview);

        // Add Handler
        if (webview != null) {
            try {
                // The cast fails for a plain WebView; the catch prints the exception and leaves no
                // handlers registered.
                BridgeWebView webobj = (BridgeWebView) webview;
                JsNode[] nodes = JsNode.values();

                for (JsNode node : nodes) {
                    BridgeHandler handler = node.GetHandler();
                    if (handler != null)
                        webobj.registerHandler(node.name, handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private enum JsNode {
        // getAppUserid
        JS_APP_USER_ID("getAppUserid", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Uses the application instance, so it needs nothing passed to setContext.
                String userid = DeviceUtils.getVerifyId(QihooApplication.getInstance());
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa getUserid: " + userid);
                function.onCallBack(userid);
            }
        }),

        // getAppVersion
        JS_APP_VERSION("getAppVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String version = DeviceUtils.getVersionName();
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa getVersion: " + version);
                function.onCallBack(version);
            }
        }),

        // getAppChannel
        JS_APP_CHANNEL("getAppChannel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Read from a static Config field; the data argument is ignored, as in the two
                // handlers above.
                String channel = Config.MAROUND_CHANNEL;
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa getChannel: " + channel);
                function.onCallBack(channel);
            }
        }),

        // request4Log
        JS_REQUEST4LOG("request4Log", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // The data string is used as the full request URL with no checking.
                StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, data,
                        new Response.Listener<String>() {

                            // The response body is discarded; only failures are logged.
                            @Override
                            public void onResponse(String rootObject) {
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.e("request4log", "request4log error!!! " + error.getMessage());
                    }
                });
                // The callback is never invoked, so page script gets no reply for request4Log.
                HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
            }
        }),
        /**
         * Ends the constant list; the trailing comma before it is allowed.
         */
        ;

        private JsNode(String name, BridgeHandler Handler) {
            this.name = name;
            this.mHandler = Handler;
        }

        /**
         * Returns mHandler as is, so setWebview skips a node whose handler is null.
         */
        public BridgeHandler GetHandler() {
            BridgeHandler handler = null;
            if (this.mHandler != null)
                handler = this.mHandler;
            return handler;
        }

        private String name;
        private BridgeHandler mHandler;
    }
}

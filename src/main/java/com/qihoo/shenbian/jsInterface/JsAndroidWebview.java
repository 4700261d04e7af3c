/*
 * Exposes share and charge actions to page script through the bridge. When the webview is set,
 * every enum node with a handler is registered on the BridgeWebView under its name, and that
 * handler runs when script calls the name with a data string and a callback. The context lives in
 * a static field because the handlers are anonymous classes inside enum constants and cannot reach
 * instance fields; each setContext call replaces it for all instances.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian.activity.BrowerActivity;
import com.qihoo.shenbian.manager.ShareWebManager;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;
import com.qihoo.shenbian.util.ChargeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsAndroidWebview extends JsInterface {

    private static Context mContext;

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
                // A webview that is not a BridgeWebView throws here; the exception is printed and
                // no handler is registered.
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
        // 分享
        JS_AndroidWebview_share("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.d("share data--------: " + data);
                // The callback fires with null before parsing, so the page gets no success or
                // failure signal from the share itself.
                function.onCallBack(null);
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        // getString throws when a key is missing, so a payload lacking title,
                        // content or url ends in the catch and nothing is shared.
                        String title = jsonObject.getString("title");
                        String content = jsonObject.getString("content");
                        String url = jsonObject.getString("url");
                        LogUtils.e("share", "title :" + title + "content :" + content + "url :" + url);
                        Bitmap icon = BitmapFactory.decodeResource(QihooApplication.getInstance().getResources(), R.drawable.ic_url_share);
                        ShareWebManager.getInstance().share(title, content, url, "", icon, null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }),

        JS_AndroidWebview_Charge("charge", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only a BrowerActivity context starts charging; any other context, or none,
                // answers null.
                if (mContext != null && mContext instanceof BrowerActivity) {
                    ChargeHelper helper = ChargeHelper.getInstance(mContext);
                    helper.charge();
                    ChargeHelper.ServiceState charge = helper.checkChargeService();
                    // Replies with the service state's value as text, read right after charge() is
                    // requested.
                    function.onCallBack(String.valueOf(charge.getValue()));
                } else {
                    function.onCallBack(null);
                }
            }
        });

        private JsNode(String name, BridgeHandler Handler) {
            this.name = name;
            this.mHandler = Handler;
        }

        /**
         * Returns mHandler unchanged, null included.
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

/*
 * Lets page script save and read back three order-form strings (a phone number, a person's name
 * and an ID card number) through named bridge handlers. setWebview registers each JsNode constant
 * with the BridgeWebView under its name. Each setter writes data into a FloatPrefUtils string
 * preference, and the matching getter reads the same key and passes it to the script callback. The
 * handlers reach storage through QihooApplication.getInstance(), not the stored context, so values
 * persist across pages and instances until overwritten.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;

/**
 * 手机号相关 相关交互
 */
public class JsPhoneState extends JsInterface {
    /**
     * Set together with the superclass copy in setContext; the handlers below never read it.
     */
    private Context mContext;

    public JsPhoneState() {
    }
    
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
        if (webview != null) {
            try {
                // A WebView that is not a BridgeWebView fails this cast, and the exception is
                // caught, so no handler is registered for that view.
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
        JS_SET_PHOME_NUMBER("setPhoneNumber", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa setPhoneNumber");
                // Unlike the name and ID card setters, this one has no empty check, so an empty
                // string from script replaces a saved phone number. No reply is sent through
                // function.
                FloatPrefUtils.setStringPref(QihooApplication.getInstance(), "third_order_phone_number", data);
            }

        }),

        JS_GET_PHOME_NUMBER("getPhoneNumber", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // When nothing was saved, the default makes the script receive "" rather than
                // null.
                String phoneNumber = FloatPrefUtils.getStringPref(QihooApplication.getInstance(), "third_order_phone_number", "");
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa getPhoneNumber");
                function.onCallBack(phoneNumber);
            }
        }),

        JS_SET_PERSONNAME("setPersonName", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // TextUtils.isEmpty treats null and "" alike, so an empty call leaves any earlier
                // saved name in place; no reply is sent either way.
                if (!TextUtils.isEmpty(data)) {
                    FloatPrefUtils.setStringPref(QihooApplication.getInstance(), "third_order_name", data);
                    LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa setPersonName");
                }
            }

        }),

        JS_GET_PERSONNAME("getPersonName", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Reads the key written by setPersonName, with "" as the default when it was never
                // set.
                String personName = FloatPrefUtils.getStringPref(QihooApplication.getInstance(), "third_order_name", "");
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa getPersonName");
                function.onCallBack(personName);
            }
        }),

        JS_SET_IDCARD("setIdCard", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Same rule as the name: empty or null data keeps the stored ID card unchanged.
                if (!TextUtils.isEmpty(data)) {
                    FloatPrefUtils.setStringPref(QihooApplication.getInstance(), "third_order_idcard", data);
                    LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa setIdCard");
                }
            }

        }),

        JS_GET_IDCARD("getIdCard", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Reads the key written by setIdCard, with "" as the default when it was never
                // set.
                String idCard = FloatPrefUtils.getStringPref(QihooApplication.getInstance(), "third_order_idcard", "");
                LogUtils.d("order--------aaaaaaaaaaaaaaaaaaa getIdCard");
                function.onCallBack(idCard);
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

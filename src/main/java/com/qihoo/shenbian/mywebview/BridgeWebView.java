package com.qihoo.shenbian.mywebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;
import com.qihoo.shenbian.mywebview.jsBridge.DefaultHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose pages call native handlers by name. A page calls one by loading
 * {@code shenbianbridge://<handler>?data=<text>&callbackId=<id>}; BridgeWebViewClient hands such a URL
 * to {@link #handleBridgeUrl}, which runs the handler registered under that name (or the default one).
 * The handler's answer goes back to the page as {@code window.ShenbianBridge.onCallback(id, data)}.
 */
public class BridgeWebView extends WebView {
    public static final String BRIDGE_SCHEME = "shenbianbridge";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        if (handler != null) {
            defaultHandler = handler;
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        javascriptInterfaces.put(name, object);
    }

    /** The object injected under this name, for the prompt-based calls of JsInterfaceManager. */
    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    /** Loads the blank page, so that a closing screen's page stops its scripts and media. */
    public void LoadBankUrl() {
        loadUrl("about:blank");
    }

    public static boolean isBridgeUrl(String url) {
        return url != null && url.startsWith(BRIDGE_SCHEME + "://");
    }

    /** Runs the handler that a bridge URL names; false for any other URL. */
    public boolean handleBridgeUrl(String url) {
        if (!isBridgeUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String name = uri.getHost();
        String data = uri.getQueryParameter("data");
        final String callbackId = uri.getQueryParameter("callbackId");
        BridgeHandler handler = name == null ? null : messageHandlers.get(name);
        if (handler == null) {
            handler = defaultHandler;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String result) {
                if (callbackId != null && callbackId.length() > 0) {
                    loadUrl("javascript:window.ShenbianBridge&&window.ShenbianBridge.onCallback("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(result == null ? "" : result) + ");");
                }
            }
        });
        return true;
    }
}

package com.qihoo.shenbian.mywebview.jsBridge;

/** A native handler that a page calls by name through BridgeWebView; it answers through the callback. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

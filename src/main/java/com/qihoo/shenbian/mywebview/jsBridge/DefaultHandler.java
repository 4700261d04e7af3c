package com.qihoo.shenbian.mywebview.jsBridge;

/** Answers a call to a handler name that nothing registered: the page's callback gets no data. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(null);
        }
    }
}

package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the order-page configuration: for pages whose URL matches one of an entry's patterns,
 * the script to inject into them.
 */
public class OrderConfig {
    public OrderInjectJs[] order_inject_js;

    public OrderInjectJs[] getOrderInjectJs() {
        return order_inject_js;
    }

    public static class OrderInjectJs {
        public List<String> pattern;
        public String inject_js;

        public List<String> getPattern() {
            return pattern;
        }

        public String getInject_js() {
            return inject_js;
        }
    }
}

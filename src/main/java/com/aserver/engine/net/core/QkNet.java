package com.aserver.engine.net.core;

/**
 * Entry of the ad SDK's network library.
 */
public class QkNet {
    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}

package com.qihoo.pushsdk.observer;

import com.qihoo.pushsdk.message.MessagePacket;

/**
 * What the push client reports to the service that owns it: a message frame to hand on (true when
 * it was taken, so that the client acknowledges it), a bound connection, a connection given up.
 */
public interface PushMessageObserver {
    boolean dispatchMessages(MessagePacket packet);

    void onConnected();

    void onConnectCanceled();
}

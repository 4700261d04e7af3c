package com.qihoo.pushsdk.observer;

import java.nio.channels.SocketChannel;

/**
 * Events of the push connection, one per frame op received or sent (see codec.ConnectionListener),
 * plus connect and disconnect; PushClient acts on them.
 */
public interface PushEventListener<T> {
    void onConnected(SocketChannel socketChannel);

    void onDisconnected();

    void onRecvPong(T packet);

    void onRecvBindAck(T packet);

    void onRecvUnbindAck(T packet);

    void onRecvMessage(T packet);

    void onRecvManufacturerTokenAck(T packet);

    void onRecvAliasAck(T packet);

    void onSendPing(T packet, boolean isSuccess);

    void onSendBind(T packet, boolean isSuccess);

    void onSendMsgAck(T packet, boolean isSuccess);

    void onSendUnBind(T packet, boolean isSuccess);
}

package com.qihoo.pushsdk.protocol;

import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * What SocketConnector reports: connected or not, the frames decoded from what it read, and each
 * frame it wrote.
 */
public interface ConnectionListener<T> {
    void onConnected(SocketChannel socketChannel);

    void onDisconnected();

    void onMessagesReceived(List<T> messages);

    void onMessageSent(T message, boolean isSuccess);
}

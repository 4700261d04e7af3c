package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.MessagePacket;

/**
 * Keeps the deadlines of answers the client waits for (connect, bind ack, pong): a task whose
 * deadline passes gets its callback; a received frame is recorded with addMessage.
 */
public interface ResponseTimeOutManager {
    void addTask(ResponseTimeOutEvent event);

    void removeTask(String msgId);

    void addMessage(MessagePacket packet);

    void clear();
}

package com.qihoo.pushsdk.connection;

import java.nio.channels.SocketChannel;

/**
 * A change of what the selector watches on a channel, queued for the selector thread: type 1
 * registers the channel, type 2 changes its interest ops.
 */
class ChangeRequest {
    final SocketChannel channel;
    final int type;
    final int ops;

    ChangeRequest(SocketChannel channel, int type, int ops) {
        this.channel = channel;
        this.type = type;
        this.ops = ops;
    }
}

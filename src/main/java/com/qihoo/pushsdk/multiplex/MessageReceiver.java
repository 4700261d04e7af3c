package com.qihoo.pushsdk.multiplex;

/**
 * Told by MultiplexingManager how the relay between the apps that share one push connection ended:
 * this app serves the connection again, or another app does and this one shuts its service down.
 */
public interface MessageReceiver {
    void restartPush();

    void shutdown();
}

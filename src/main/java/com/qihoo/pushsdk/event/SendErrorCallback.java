package com.qihoo.pushsdk.event;

/**
 * Told when a frame could not be written.
 */
public interface SendErrorCallback {
    void onError(Exception e);
}

/*
 * Stand-in for the Unisound speech SDK's listener (not served by any registry).
 */
package com.unisound.client;

public interface SpeechUnderstanderListener {
    void onResult(int what, String msg);

    void onEvent(int type, int timeMs);

    void onError(int type, String errorMSG);
}

package com.android.aserver.base;

/**
 * Why no ad was loaded: a code and a message.
 */
public interface AdErrorBase {
    int getErrorCode();

    String getErrorMessage();
}

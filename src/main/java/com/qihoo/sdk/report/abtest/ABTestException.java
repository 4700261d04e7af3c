package com.qihoo.sdk.report.abtest;

/**
 * An error that the A/B-test provider's process answered to a call.
 */
public class ABTestException extends Exception {
    public ABTestException(Throwable cause) {
        super(cause);
    }
}

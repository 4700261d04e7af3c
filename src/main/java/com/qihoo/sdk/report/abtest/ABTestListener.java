package com.qihoo.sdk.report.abtest;

/**
 * Told when the device's A/B tests were fetched anew.
 */
public interface ABTestListener {
    void onTestsUpdated();
}

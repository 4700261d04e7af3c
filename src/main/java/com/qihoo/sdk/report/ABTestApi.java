package com.qihoo.sdk.report;

import android.content.Context;

/**
 * What the event builder asks the A/B-test side: the list of tests the device joined, and the
 * test (as JSON with testId, planId and isTest) that measures a given event.
 */
public interface ABTestApi {
    String getCachedTestList(Context context);

    String getTestForEvent(Context context, String eventName) throws Exception;
}

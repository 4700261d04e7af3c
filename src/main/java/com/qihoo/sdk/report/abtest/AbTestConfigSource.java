/*
 * Answers which A/B test, if any, applies to a named event. It reads the joined test list and the
 * cached test definitions either from this app key's local preferences or, when useProvider is
 * set, from a content provider call that passes the app key in its arguments. Both paths feed
 * matchTest, which parses the cached JSON and returns a small planId/testId JSON string for the
 * first test that tracks the event.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.sdk.report.ABTestApi;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AbTestConfigSource implements ABTestApi {
    boolean useProvider;
    boolean includeIsTest;
    Uri providerUri;
    String appKey;

    @Override
    public final String getCachedTestList(Context context) {
        String testList = null;
        if (!this.useProvider) {
            // The local path returns "" when nothing is stored, while the provider path returns
            // null when the call yields no bundle.
            testList = AbTestPrefs.getString(context, this.appKey, "join_abtest_testList", "");
        } else {
            // The class loader is the one the Bundle uses when it unparcels values.
            Bundle args = new Bundle(this.getClass().getClassLoader());
            args.putString("key_appkey", this.appKey);
            Bundle res = context.getContentResolver().call(this.providerUri, "getTestList", null, args);
            if (res != null) {
                testList = res.getString("testList");
            }
        }
        return testList;
    }

    @Override
    public final String getTestForEvent(Context context, String eventName) throws Exception {
        String testList;
        String tests;
        if (!this.useProvider) {
            testList = AbTestPrefs.getString(context, this.appKey, "join_abtest_testList", "");
            tests = AbTestPrefs.getString(context, this.appKey, "abtest_cachedTests", "");
        } else {
            Bundle args = new Bundle(this.getClass().getClassLoader());
            args.putString("key_appkey", this.appKey);
            Bundle res = context.getContentResolver().call(this.providerUri, "getTestByEVentName", null, args);
            if (res == null) {
                return null;
            }
            testList = res.getString("testList");
            tests = res.getString("tests");
        }
        return matchTest(eventName, testList, tests);
    }

    private String matchTest(String eventName, String testList, String tests) throws Exception {
        // Returns null when either input is empty, when the JSON has no tests array, or when no
        // test's metric list names the event.
        if (TextUtils.isEmpty(testList)) {
            return null;
        }
        if (TextUtils.isEmpty(tests)) {
            return null;
        }
        JSONArray testArray = new JSONObject(tests).optJSONArray("tests");
        if (testArray == null) {
            return null;
        }
        TestList mergedList = new TestList(testList);
        for (int i = 0; i < testArray.length(); i++) {
            JSONObject testObj = testArray.getJSONObject(i);
            String flag = testObj.optString("flag", "0");
            // Tests flagged "1" are never matched to events here, though mergeAndCache still adds
            // them to the joined list.
            if (flag.equals("1")) {
                continue;
            }
            JSONArray metricArray = testObj.optJSONArray("metric");
            if (metricArray == null) {
                continue;
            }
            for (int j = 0; j < metricArray.length(); j++) {
                String metric = metricArray.getString(j);
                if (metric.equals(eventName)) {
                    String testId = testObj.optString("testId");
                    String planId = testObj.optString("planId");
                    // The search stops at the first test that tracks the event: if that test is
                    // not in the joined list, the answer is null even when a later test would
                    // match.
                    if (!mergedList.containsTest(testId)) {
                        return null;
                    }
                    // Example: testList "exp_12_v1" and tests
                    // {"tests":[{"testId":"12","planId":"p3","metric":["click"]}]} with event
                    // "click" give an object with planId "p3" and testId "12", plus isTest true
                    // when includeIsTest is set.
                    JSONObject result = new JSONObject();
                    result.put("planId", planId);
                    result.put("testId", testId);
                    if (this.includeIsTest) {
                        result.put("isTest", true);
                    }
                    return result.toString();
                }
            }
        }
        return null;
    }
}

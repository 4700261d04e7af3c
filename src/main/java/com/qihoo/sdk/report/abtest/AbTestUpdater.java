/*
 * Keeps one app key's A/B test state in step with the server. updateTestNow and updateControl
 * check manual mode and network availability on the calling thread, then queue a BaseTask on the
 * report executor. The test task builds a query URL from the common params, the cached custom
 * labels and the test params, and hands it to requestTests. requestTests fetches the JSON, records
 * timing and counters, and passes the data to mergeAndCache, which stores the raw server reply and
 * a filtered joined test list; a changed cache notifies the listener. The application context and
 * screen metrics are static, so all instances share them and each constructor replaces appContext.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.event.EventReporter;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AbTestUpdater {
    String appKey;
    /**
     * Supplies the listener that requestTests notifies after the cached tests change.
     */
    final LocalTestService callbacks;
    /**
     * Shared by all instances and set to the application context in each constructor.
     */
    static Context appContext;
    /**
     * Zero means not loaded yet; loadScreenMetrics fills these three static values from
     * preferences.
     */
    static float density;
    static int screenWidth;
    public static int screenHeight;
    List<TestInfo> testInfos;
    volatile boolean needsUpdate = true;

    AbTestUpdater(Context context, String appKey, LocalTestService callbacks) {
        this.testInfos = new ArrayList<TestInfo>();
        appContext = context.getApplicationContext();
        this.callbacks = callbacks;
        this.appKey = appKey;
    }

    private static boolean equalsNullSafe(String a, String b) {
        // Two nulls count as equal, so a cache that was absent before and is still absent after a
        // failed merge is not a change.
        return a == null ? b == null : a.equals(b);
    }

    private synchronized void loadScreenMetrics() {
        // Only density is checked, so if the stored density is still 0, the next call reads
        // preferences again.
        if (AbTestUpdater.density == 0.0f) {
            SharedPreferences prefs = AbTestPrefs.getPrefs(AbTestUpdater.appContext, this.appKey);
            AbTestUpdater.density = prefs.getFloat("density", 0.0f);
            // Dimensions are stored as longs and narrowed to int here.
            AbTestUpdater.screenWidth = (int) AbTestPrefs.getLong(AbTestUpdater.appContext, this.appKey, "screenWidth", 0L);
            AbTestUpdater.screenHeight = (int) AbTestPrefs.getLong(AbTestUpdater.appContext, this.appKey, "screenHeight", 0L);
        }
    }

    public final void cacheCustomLabels(Bundle labels) throws Throwable {
        // Each Bundle value goes into the JSON as-is. The resulting string replaces any labels
        // cached before, and updateTestNow sends it as the customLabels parameter.
        JSONObject json = new JSONObject();
        for (String key : labels.keySet()) {
            json.put(key, labels.get(key));
        }
        AbTestPrefs.put(AbTestUpdater.appContext, this.appKey, "cachedCustomLabels", json.toString());
    }

    final void updateTestNow(final String url, final ABTestConfig config, final boolean force) {
        boolean manualMode = QHConfig.isManualMode(AbTestUpdater.appContext);
        if (manualMode) {
            AbTestLog.debug("updateTestNow now is manualMode");
            return;
        }
        if (!CommonUtil.isNetworkAvailable(AbTestUpdater.appContext)) {
            return;
        }
        // Debug configurations never fetch through this path.
        if (config.debugMode) {
            return;
        }
        // Counted on every call that gets this far, including calls that the interval check then
        // skips.
        ABTestConverter.countDailyEvent(AbTestUpdater.appContext, this.appKey, "dc_updateTestCall");
        // With force true the call goes ahead only when isUpdateDue; with force false the interval
        // is ignored.
        if (force && !this.isUpdateDue()) {
            return;
        }
        BaseTask task = new BaseTask(true) {
            @Override
            public final void doTask() {
                try {
                    // Checked again on the worker, because requestTests may write lastTestUpdate
                    // between queueing and running.
                    if (!force || AbTestUpdater.this.isUpdateDue()) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(url);
                        builder.append("?")
                                .append("appkey")
                                .append("=")
                                .append(URLEncoder.encode(AbTestUpdater.this.appKey, "UTF-8"))
                                .append("&");
                        AbTestUpdater.this.loadScreenMetrics();
                        Map<String, Object> customParams = AbTestParams.getCommonParams(AbTestUpdater.appContext, AbTestUpdater.this.appKey);
                        for (String key : customParams.keySet()) {
                            // Params with null values are left out of the query rather than sent
                            // empty.
                            String value = customParams.get(key) != null ? customParams.get(key).toString() : null;
                            if (value != null) {
                                builder.append(key)
                                        .append("=")
                                        .append(URLEncoder.encode(value, "UTF-8"))
                                        .append("&");
                            }
                        }
                        // Labels are parsed and serialized again, so a stored string that is not
                        // valid JSON throws and ends this attempt in the catch.
                        String jsonLabels = AbTestPrefs.getString(AbTestUpdater.appContext, AbTestUpdater.this.appKey, "cachedCustomLabels", null);
                        JSONObject labels;
                        if (TextUtils.isEmpty(jsonLabels)) {
                            labels = null;
                        } else {
                            labels = new JSONObject(jsonLabels);
                        }
                        if (labels != null) {
                            builder.append("customLabels")
                                    .append("=")
                                    .append(URLEncoder.encode(labels.toString(), "UTF-8"))
                                    .append("&");
                        }
                        Map<String, Object> mParams = AbTestParams.getTestParams(AbTestUpdater.appContext, config, AbTestUpdater.this.appKey);
                        for (String key3 : mParams.keySet()) {
                            String value = mParams.get(key3) != null ? mParams.get(key3).toString() : null;
                            if (value != null) {
                                builder.append(key3)
                                        .append("=")
                                        .append(URLEncoder.encode(value, "UTF-8"))
                                        .append("&");
                            }
                        }
                        String finalUrL = builder.toString();
                        // Drops the trailing &; there is always at least one, after appkey.
                        finalUrL = finalUrL.substring(0, finalUrL.length() - 1);
                        AbTestUpdater.this.requestTests(finalUrL, config);
                    }
                } catch (Throwable e) {
                    AbTestLog.error("updateTestNow", e);
                }
            }
        };
        EventReporter.getExecutor(appContext).execute(task);
    }

    /**
     * Fetches the test control settings of the app key from the control server (base url): the
     * control version ("cv") and, in "c"/"g", the test refresh interval in minutes (ab_tui), the
     * retry count (ab_tmr) and the control interval in hours (t). An "e" or "{}" answer changes
     * nothing.
     */
    final void updateControl(final String url) {
        // Both checks run on the caller's thread, before anything is queued.
        if (QHConfig.isManualMode(AbTestUpdater.appContext) || !CommonUtil.isNetworkAvailable(AbTestUpdater.appContext)) {
            return;
        }
        BaseTask task = new BaseTask(true) {
            @Override
            public final void doTask() {
                HttpURLConnection httpUrlConnection = null;
                try {
                    Context context = AbTestUpdater.appContext;
                    String av = CommonUtil.getVersionName(context);
                    String be = QHConfig.isBetaVersion(context) ? "_beta" : "";
                    String cv = AbTestPrefs.getString(context, appKey, "ab_control_version", "0");
                    // Whole days since the epoch: 172,800,000 ms gives 2.
                    long d = System.currentTimeMillis() / 86400000L;
                    String controlUrl = String.format(Locale.getDefault(),
                            url + "?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d",
                            appKey, av, "0.0", "0.0", be, cv, context.getPackageName(), Build.VERSION.SDK_INT, d);
                    httpUrlConnection = CommonUtil.makeConnection(controlUrl, "GET", null, "UTF-8");
                    if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    // Recorded on any 200 reply, before the body is read, so the early return
                    // below still leaves this timestamp updated.
                    AbTestPrefs.put(context, appKey, "lastControlUpdate", System.currentTimeMillis());
                    String content = CommonUtil.readStream(httpUrlConnection.getInputStream(), "UTF-8");
                    if (TextUtils.isEmpty(content) || content.equalsIgnoreCase("e") || content.equalsIgnoreCase("{}")) {
                        return;
                    }
                    JSONObject jsonData = new JSONObject(content).optJSONObject("d");
                    if (jsonData == null) {
                        return;
                    }
                    // cv is saved whenever d carries it, even if c or g is absent.
                    if (jsonData.has("cv")) {
                        AbTestPrefs.put(context, appKey, "ab_control_version", jsonData.optString("cv", "0"));
                    }
                    JSONObject jsonC = jsonData.optJSONObject("c");
                    // A missing c or g leaves the three timing values as they were.
                    JSONObject jsonControl = jsonC == null ? null : jsonC.optJSONObject("g");
                    if (jsonControl != null) {
                        // The int values are stored as longs; timerInterval is read back with
                        // getLong in isUpdateDue.
                        AbTestPrefs.put(context, appKey, "controlInterval", (long) jsonControl.optInt("t", 24));
                        AbTestPrefs.put(context, appKey, "timerInterval", (long) jsonControl.optInt("ab_tui", 120));
                        AbTestPrefs.put(context, appKey, "retryTimes", (long) jsonControl.optInt("ab_tmr", 3));
                    }
                } catch (Throwable e) {
                    AbTestLog.error("updateControl", e);
                } finally {
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }
        };
        EventReporter.getExecutor(appContext).execute(task);
    }

    /**
     * 是否到了拉取的时机
     */
    private boolean isUpdateDue() {
        boolean updateDue = false;
        // 0 when tests were never fetched, so with the default 120-minute interval the first call
        // is due.
        long lastUpdate = AbTestPrefs.getLong(
                AbTestUpdater.appContext,
                this.appKey,
                "lastTestUpdate",
                0L);
        long timeSpan = AbTestPrefs.getLong(
                AbTestUpdater.appContext,
                this.appKey,
                "timerInterval",
                120L);
        // timerInterval is in minutes: with 120, an update 60 minutes ago (3,600,000 ms) is under
        // 7,200,000 ms and is skipped, while one 130 minutes ago is due.
        if (System.currentTimeMillis() - lastUpdate < timeSpan * 60L * 1000L) {
            AbTestLog.logFormatted(null, "skip update,timeSpan:%d",
                    (System.currentTimeMillis() - lastUpdate));
        } else {
            updateDue = true;
        }
        return updateDue;
    }

    /**
     * fetch tests from server and save
     */
    final void requestTests(String url, ABTestConfig config) {
        try {
            AbTestLog.debug("start test update:" + url);
            long start = System.currentTimeMillis();
            String content = null;
            try {
                HttpURLConnection conn = AbTestHttp.openConnection(url, "GET");
                // Debug requests are left out of the daily request and response counts, and they
                // don't move lastTestUpdate.
                if (!config.debugMode) {
                    ABTestConverter.countDailyEvent(AbTestUpdater.appContext, this.appKey, "dc_updateTestHttpReq");
                }
                content = CommonUtil.readStream(conn.getInputStream(), "UTF-8");
            } catch (Throwable httpError) {
                AbTestLog.error("updateTestHttp", httpError);
            } finally {
                AbTestLog.logFormatted(null, "req url:%s succeed.content:%s 用时%d 毫秒", url, content == null ? "" : content, System.currentTimeMillis() - start);
                // lnt holds the elapsed milliseconds of this attempt and is written even when the
                // request failed.
                AbTestPrefs.put(AbTestUpdater.appContext, this.appKey, "lnt", (System.currentTimeMillis() - start));
            }
            // A failed or empty read ends here with the cache untouched.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject resultObj = new JSONObject(content);
            boolean success = resultObj.optBoolean("success");
            // Only a true success field updates lastTestUpdate and the cache; otherwise errorMsg,
            // if present, is only logged.
            if (success) {
                if (!config.debugMode) {
                    AbTestPrefs.put(
                            AbTestUpdater.appContext,
                            this.appKey,
                            "lastTestUpdate",
                            System.currentTimeMillis());
                    ABTestConverter.countDailyEvent(
                            AbTestUpdater.appContext,
                            this.appKey,
                            "dc_updateTestHttpResp");
                }
                // Taken before the merge so that the new cache can be compared against it.
                String before = AbTestPrefs.getString(AbTestUpdater.appContext, this.appKey, "abtest_cachedTests", null);
                JSONObject dataObj = resultObj.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                String after = this.mergeAndCache(dataObj);
                // Unchanged data neither clears the completion flag nor notifies the listener. On
                // a change the flag is set to false under config.appKey, and MainThreadListener
                // sets it back to true after its listener runs.
                if (!equalsNullSafe(before, after)) {
                    AbTestPrefs.put(AbTestUpdater.appContext, config.appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", false);
                    if (this.callbacks.listener != null) {
                        this.callbacks.listener.onTestsUpdated();
                        AbTestLog.debug("test updated.");
                    }
                }
            } else if (resultObj.has("errorMsg")) {
                String errorMsg = resultObj.optString("errorMsg");
                AbTestLog.debug(errorMsg);
            }
        } catch (Throwable e) {
            AbTestLog.error("updateTestHttp", e);
        }
    }

    /**
     * merge the latest state with the cached state and save it.
     */
    private String mergeAndCache(JSONObject data) {
        String finalCached = null;
        try {
            // testList is the server's comma- or semicolon-separated list; joinList is the
            // previously selected list, or "" on the first run.
            String testList = data.optString("testList", "");
            JSONArray tests = data.optJSONArray("tests");
            String joinList = AbTestPrefs.getString(AbTestUpdater.appContext, this.appKey, "join_abtest_testList", "");
            TestList allTestList = new TestList(testList);
            TestList canaryTestList = new TestList(joinList);

            // filter and merge
            TestList.TestSelection selection = allTestList.createSelection();
            // keep entries whose test id is "0"
            for (TestList.TestEntry test : allTestList.entries) {
                if (test.testId.equals("0")) {
                    selection.entries.add(test);
                }
            }
            // add tests that are also in the joined list
            TestList intersected = TestList.intersect(allTestList, canaryTestList);
            for (TestList.TestEntry test : intersected.entries) {
                // test id "0" was handled above
                if (test.testId.equals("0")) {
                    continue;
                }
                // addMatching adds every server entry with this test id, not only the entry that
                // matched.
                selection.addMatching(test.testId);
            }
            // add flagged tests not selected yet
            if (tests != null && tests.length() > 0) {
                for (int i = 0; i < tests.length(); i++) {
                    JSONObject test = tests.getJSONObject(i);
                    String flag = test.optString("flag", "0");
                    // Flagged tests join the selection even when the joined list never had them.
                    if (flag.equals("1")) {
                        String testId = test.optString("testId");
                        boolean contains = false;
                        for (TestList.TestEntry tmpTest : selection.entries) {
                            if (tmpTest.testId.equals(testId)) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            selection.addMatching(testId);
                        }
                    }
                }
            }
            // The cache keeps the server's full list and tests, not the selection; only
            // join_abtest_testList gets the filtered list.
            JSONObject parsedResult = new JSONObject();
            parsedResult.put("testList", testList);
            if (tests != null) {
                parsedResult.put("tests", tests);
            }
            // Example: server list "g_0_a;g_5_b;g_9_c", joined "g_5_b" and test 9 flagged "1" give
            // "g_0_a;g_5_b;g_9_c"; with 9 unflagged the result is "g_0_a;g_5_b".
            testList = selection.toString();
            finalCached = parsedResult.toString();
            AbTestPrefs.put(AbTestUpdater.appContext, this.appKey, "abtest_cachedTests", finalCached);
            AbTestPrefs.put(AbTestUpdater.appContext, this.appKey, "join_abtest_testList", testList);
        } catch (Throwable e) {
            AbTestLog.error("saveToCache", e);
            // On any failure nothing more is written and null is returned, which requestTests
            // treats as a change unless the old cache was null too.
            finalCached = null;
        }
        return finalCached;
    }

    private static Comparator<Object> sortComparator = null;
}

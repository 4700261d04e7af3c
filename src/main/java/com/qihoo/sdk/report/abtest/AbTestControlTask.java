/*
 * Background task that fetches A/B control settings for the updater's app key and stores them in
 * that key's preferences. It sends the app version, a beta suffix, the last stored control
 * version, the package, the SDK level and a day number as query parameters. It records the time of
 * a 200 reply, then walks the JSON reply one level at a time and stops quietly at the first part
 * that is missing or empty. Every error is logged and swallowed, and the connection is closed in
 * finally.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.GlobalConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

final class AbTestControlTask extends BaseTask {
    final AbTestUpdater updater;
    final Context context;

    AbTestControlTask(AbTestUpdater updater, Context context) {
        super(true);
        this.updater = updater;
        this.context = context;
    }

    @Override
    public final void doTask() throws Throwable {
        HttpURLConnection httpUrlConnection = null;
        try {
            String av = CommonUtil.getVersionName(this.context);
            String sv = "0.0";
            String slv = "0.0";
            String be = QHConfig.isBetaVersion(this.context) ? "_beta" : "";
            // The control version is read through the updater's static application context, not
            // this task's context, and defaults to "0" when none is stored.
            String cv = AbTestPrefs.getString(updater.appContext, this.updater.appKey, "ab_control_version", "0");
            String p = this.context.getPackageName();
            int os = Build.VERSION.SDK_INT;
            // Whole days since the epoch: 172,800,000 ms gives d = 2.
            long d = System.currentTimeMillis() / 86400000L;

            // Example: app key K, version 1.2 on SDK 30 gives a query of
            // k=K&av=1.2&slv=0.0&sv=0.0&be=&cv=0&p=<package>&os=30&d=<days>.
            String url = String.format(
                    Locale.getDefault(),
                    GlobalConfig.sdkHost + "/su/index.php?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d",
                    this.updater.appKey, av, slv, sv, be, cv, p, os, d
            );
            AbTestLog.debug("url: " + url);

            httpUrlConnection = CommonUtil.makeConnection(url, "GET", null, "UTF-8");

            // Get Response
            int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                AbTestLog.debug("responseCode: " + responseCode);
                return;
            }

            // The timestamp is written on any 200 reply before the body is checked, so an empty,
            // "e" or "{}" body still counts as a control update.
            AbTestPrefs.put(updater.appContext, this.updater.appKey, "lastControlUpdate", System.currentTimeMillis());

            InputStream inputStream = httpUrlConnection.getInputStream();
            if (inputStream == null) {
                return;
            }
            String content = CommonUtil.readStream(inputStream, "UTF-8");
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (content.equalsIgnoreCase("e")) {
                return;
            }

            if (content.equalsIgnoreCase("{}")) {
                return;
            }
            JSONObject json = new JSONObject(content);
            if (!json.has("d")) {
                return;
            }
            JSONObject jsonData = json.optJSONObject("d");
            // The control version is stored as soon as d carries it, even when the c section is
            // missing.
            if (jsonData != null && jsonData.has("cv")) {
                AbTestPrefs.put(updater.appContext, this.updater.appKey, "ab_control_version", jsonData.optString("cv", "0"));
            }
            if (jsonData == null) {
                return;
            }
            if (!jsonData.has("c")) {
                return;
            }
            JSONObject jsonC = jsonData.optJSONObject("c");
            if (jsonC != null && jsonC.has("g")) {
                JSONObject jsonControl = jsonC.optJSONObject("g");
                // Keys absent from g fall back to 120 for ab_tui, 3 for ab_tmr and 24 for t.
                // ab_tui is saved as timerInterval, which isUpdateDue reads as minutes.
                long timeTui = jsonControl.optInt("ab_tui", 120);
                long timeRetry = jsonControl.optInt("ab_tmr", 3);
                long timeInterval = jsonControl.optInt("t", 24);
                // The int values are stored as longs, matching the getLong reads in AbTestUpdater.
                AbTestPrefs.put(updater.appContext, this.updater.appKey, "controlInterval", timeInterval);
                AbTestPrefs.put(updater.appContext, this.updater.appKey, "timerInterval", timeTui);
                AbTestPrefs.put(updater.appContext, this.updater.appKey, "retryTimes", timeRetry);
            }
        } catch (Throwable e) {
            AbTestLog.error("updateControl", e);
        } finally {
            if (httpUrlConnection != null) {
                try {
                    // Closing the stream can itself throw after a failed request; that is ignored
                    // so that disconnect still runs.
                    httpUrlConnection.getInputStream().close();
                } catch (Throwable ignore) {
                }
                httpUrlConnection.disconnect();
            }
        }
    }
}

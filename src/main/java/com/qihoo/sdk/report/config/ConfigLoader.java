package com.qihoo.sdk.report.config;

import android.content.Context;

import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.DailyRecord;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.SharedPreferencesUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * Fetches the data centre's settings for this app from GlobalConfig.updateUrl, at most once per
 * GlobalConfig.getTimeIntervalConfig() hours, and applies them: the allowed data kinds
 * ("LimitItems"), "Feedback", the upload intervals per network and level (G2L5, WL1, ...), the
 * background interval, the sampling ratio, and per-event settings ("events": {name: {"l":9,"t":1}}).
 * A newer "ver" than the stored control version is applied; otherwise nothing changes.
 */
public final class ConfigLoader {
    static final String KEY_LOAD_TIME = "ConfigLoadTime";

    public static synchronized void load(Context context) {
        if (!DailyRecord.isIntervalPassed(context, KEY_LOAD_TIME, GlobalConfig.getTimeIntervalConfig() * 3600)) {
            return;
        }
        if (!CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            String url = GlobalConfig.updateUrl + (GlobalConfig.updateUrl.contains("?") ? "&" : "?")
                    + "k=" + CommonUtil.loadAppKey(context) + "&cv=" + GlobalConfig.getControlVersion(context);
            connection = CommonUtil.makeConnection(url, "GET", null, "utf-8");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            String body = CommonUtil.readStream(connection.getInputStream(), "utf-8");
            DailyRecord.saveTime(context, KEY_LOAD_TIME);
            if (body != null && body.trim().length() > 0) {
                apply(context, new JSONObject(body));
            }
        } catch (Throwable e) {
            CommonUtil.logError("ConfigLoader", "load", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static void apply(Context context, JSONObject config) throws Exception {
        String version = config.optString("ver", "");
        if (version.length() == 0 || version.equals(GlobalConfig.getControlVersion(context))) {
            return;
        }
        if (config.has("LimitItems")) {
            GlobalConfig.setLimitItems(context, config.getLong("LimitItems"));
        }
        if (config.has("Feedback")) {
            GlobalConfig.setFeedback(context, config.getLong("Feedback"));
        }
        if (config.has("timeInterval_BG")) {
            GlobalConfig.setTimeIntervalBg(context, config.getLong("timeInterval_BG"));
        }
        if (config.has("timeInterval_Config")) {
            GlobalConfig.setTimeIntervalConfig(context, config.getLong("timeInterval_Config"));
        }
        for (String net : new String[]{"G2", "G3", "G4", "W"}) {
            for (String level : new String[]{"L1", "L5", "L9"}) {
                if (config.has(net + level)) {
                    GlobalConfig.setLongValue(context, net + level, config.getLong(net + level));
                }
            }
        }
        if (config.has("Sampling")) {
            GlobalConfig.setSampling(context, CommonUtil.loadAppKey(context), config.getLong("Sampling"));
        }
        JSONObject events = config.optJSONObject("events");
        if (events != null) {
            for (Iterator<String> it = events.keys(); it.hasNext(); ) {
                String name = it.next();
                SharedPreferencesUtil.putValue(context, "SP_EVENTLIST_FILE_NAME", name, events.getJSONObject(name).toString());
            }
        }
        GlobalConfig.setControlVersion(context, version);
    }
}

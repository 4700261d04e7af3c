/*
 * Builds the JSONObject records the reporter sends: error stack records, a type-2 header record
 * carrying "fs", event records and session records. Each builder makes a fresh object and fills it
 * with put or JsonUtil.safePut; the stack, header and session builders catch and log errors and
 * return whatever was filled so far, while buildEventJson lets JSONException from its plain put
 * calls reach the caller. Event records also get network type, session id, a random number, a
 * process/thread tag and, when an A/B test API is set, the test ids for the event key.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去这里生成统计数据
 *
 */
public final class ReportJsonBuilder {

    /**
     * 根据错误堆栈生成错误json
     *
     * @param stackTrace stackTrace
     * @param level level
     * @param activity activity
     * @param time time
     * @param versionName versionName
     */
    public static JSONObject buildStackJson(String stackTrace, String level, String activity, long time,
            String versionName) {

        JSONObject stackJson = new JSONObject();
        try {
            // The trace is URL-encoded as UTF-8 into one string; a null trace throws here, so the
            // record comes back empty after the error is logged.
            stackJson.put("stacktrace", URLEncoder.encode(stackTrace, "utf-8"));
            stackJson.put("time", time);
            stackJson.put("level", level);
            stackJson.put("activity", activity);
            JsonUtil.safePut(stackJson, "vn", versionName);
        } catch (JSONException e) {
            CommonUtil.logError("JSON", "JSON", e);
        } catch (UnsupportedEncodingException e) {
            CommonUtil.logError("JSON", "Unsupported", e);
        } catch (Throwable e) {
            CommonUtil.logError("JSON", "", e);
        }

        return stackJson;
    }

    /**
     * 组装带fs字段的header Json，type为2
     */
    public static JSONObject buildFsHeader(Context ctx, long fs) {
        JSONObject whdr =
                HeaderBuilder.buildHeader(ctx, CommonUtil.loadAppKey(ctx), false);
        JSONObject item = new JSONObject();

        // fs
        try {
            // "fs" goes into the header object itself, which is then wrapped under "header" with
            // type 2.
            JsonUtil.safePut(whdr, "fs", fs);
            item.put("header", whdr);
            item.put("type", 2);
        } catch (Throwable e) {
            CommonUtil.logError("JSON", "", e);
        }

        return item;
    }

    /**
     * 组装事件Json
     * 
     * @throws JSONException
     */
    public static JSONObject buildEventJson(Context ctx, String key, String label,
            Map<String, ?> segmentation, int acc, String abt, AbTestTag ab, long time)
            throws JSONException {
        JSONObject item = new JSONObject();

        item.put("time", time);
        item.put("key", key);
        item.put("label", label);
        item.put("acc", acc);

        // Null or empty segmentation leaves "seg" out; otherwise each entry is copied into a
        // nested object.
        if (segmentation != null && segmentation.size() > 0) {
            JSONObject segObj = new JSONObject();
            for (String k : segmentation.keySet()) {
                segObj.put(k, segmentation.get(k));
            }
            item.put("seg", segObj);
        }

        // 网络类型
        JsonUtil.safePut(item, "ne", CommonUtil.getNetworkType2(ctx));

        // 会话id
        JsonUtil.safePut(item, "session", SessionManager.getSessionId(ctx));

        // random
        JsonUtil.safePut(item, "$r", new Random().nextInt(100));

        // 分段标识，格式为pti = 进程名_pid_线程id
        String pti = CommonUtil.getProcessName(android.os.Process.myPid()) + "_"
                + android.os.Process.myPid() + "_" + android.os.Process.myTid();

        JsonUtil.safePut(item, "pti", pti);

        // AB测试
        if (!TextUtils.isEmpty(abt)) {
            JsonUtil.safePut(item, "abt", abt);
            JsonUtil.safePut(item, "ab", ab);
        }

        // 加入ab测试信息
        addAbTestInfo(ctx, item, key);

        return item;
    }

    private static void addAbTestInfo(Context ctx, JSONObject item, String key) {
        try {
            // With no A/B test API set, the event is returned without test fields.
            if (QHStatAgent.qhABTestAPI == null) {
                CommonUtil.logWarn("JSON", "qhABTestAPI is null return ");
                return;
            }

            String json = QHStatAgent.qhABTestAPI.getTestForEvent(ctx, key);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jExt = new JSONObject(json);
                String testId = jExt.optString("testId");
                String planId = jExt.optString("planId");
                boolean isTest = jExt.optBoolean("isTest", false);

                // Test fields are added only when testId and planId are both non-empty; "isTest"
                // is written as 1 only when true and left out otherwise, and a parse failure is
                // logged without touching the item.
                if (!TextUtils.isEmpty(testId) && !TextUtils.isEmpty(planId)) {
                    JsonUtil.safePut(item, "testId", testId);
                    JsonUtil.safePut(item, "planId", planId);
                    if (isTest) {
                        JsonUtil.safePut(item, "isTest", 1);
                    }
                }
            }
        } catch (Throwable e) {
            CommonUtil.logError("JSON", "", e);
        }
    }

    /**
     * 
     * 组装会话Json
     */
    public static JSONObject buildSessionJson(String activities, long start, long end,
            long duration, String label, String abt, AbTestTag ab) {
        JSONObject item = new JSONObject();

        // 开始日期
        try {
            item.put("start_millis", start);
            item.put("end_millis", end);
            item.put("duration", duration);
            item.put("activities", activities);
            item.put("label", label);
            // If abt is set but ab is null, ab.name() throws; the error is caught below and the
            // fields already put are kept.
            if (!TextUtils.isEmpty(abt)) {
                JsonUtil.safePut(item, "abt", abt);
                JsonUtil.safePut(item, "ab", ab.name());
            }
        } catch (Throwable e) {
            CommonUtil.logError("JSON", "", e);
        }

        return item;
    }

}

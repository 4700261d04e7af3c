/*
 * Static helpers for the A/B test module. recordInitTime and countDailyEvent put their work on the
 * shared executor, which is a single-thread executor by default. Their read-then-write updates of
 * per-appKey preference counters therefore run one at a time, in the order they were submitted.
 * recordInitTime adds each init duration to a running count, sum, min and max. Once more than a
 * day has passed since the stored check time and the network is available, it sends all counters
 * as one "qdas_dc" event and resets them. The other methods convert data between Map, Bundle,
 * JSONObject and Parcelable arrays, and toBundle enforces key and size limits.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ABTestConverter {

    private static final Object lock = new Object();
    /**
     * The pattern accepts only non-empty strings of ASCII letters, digits and underscores.
     * matches() must cover the whole key, so "a-b" and "" are both rejected.
     */
    private static final Pattern keyPattern = Pattern.compile("^[0-9a-zA-Z_]+$");
    /**
     * This field is public and not final, so it can be replaced. Both counter methods depend on
     * tasks running one at a time, as they do with this default. Otherwise two concurrent
     * read-increment-write sequences could lose a count.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The task captures the arguments and runs later on the executor thread, so the call returns
     * at once. The duration is endTime minus startTime: for example, 120 and 450 give 330.
     */
    public static void recordInitTime(final Context context, final String appKey, final long startTime, final long endTime) {
        BaseTask baseTask = new BaseTask(true) {
            @Override
            public void doTask() {
                try {
                    // The pre-increment stores the old count plus one. The same count later
                    // divides the sum to give the average.
                    long times = AbTestPrefs.getLong(context, appKey, "dc_initTimes", 0);
                    AbTestPrefs.put(context, appKey, "dc_initTimes", ++times);

                    // If endTime is earlier than startTime, the difference is negative, and it
                    // still goes into the min and the sum.
                    long current = endTime - startTime;
                    // The Long.MAX_VALUE default makes the first sample after a reset the minimum.
                    // The 0 default for max does the same for any positive duration.
                    long min = AbTestPrefs.getLong(context, appKey, "dc_initTimeMin", Long.MAX_VALUE);
                    if (current < min) {
                        AbTestPrefs.put(context, appKey, "dc_initTimeMin", current);
                    }

                    long max = AbTestPrefs.getLong(context, appKey, "dc_initTimeMax", 0);
                    if (current > max) {
                        AbTestPrefs.put(context, appKey, "dc_initTimeMax", current);
                    }

                    long sum = AbTestPrefs.getLong(context, appKey, "dc_initTimeSum", 0);
                    sum += current;
                    AbTestPrefs.put(context, appKey, "dc_initTimeSum", sum);

                    // 判断是否是首次初始化
                    boolean first = AbTestPrefs.getBoolean(context, appKey, "firstInit", true);
                    // On the very first run the check timestamp is set to now. Without this, the
                    // stored default of 0 would make the upload condition below true immediately,
                    // so the first upload now waits a full day.
                    if (first) {
                        AbTestPrefs.put(context, appKey, "dc_lastUploadCheckTs", System.currentTimeMillis());
                        AbTestPrefs.put(context, appKey, "firstInit", false);
                    }

                    // 查询上次检查的时间
                    long lastUploadCheckTs = AbTestPrefs.getLong(context, appKey, "dc_lastUploadCheckTs", 0);
                    // 24 * 60 * 60 * 1000L is 86,400,000 ms; the L keeps the arithmetic in long.
                    // While there is no network, the counters keep accumulating past the day until
                    // a later call finds the network available.
                    if (System.currentTimeMillis() - lastUploadCheckTs > 24 * 60 * 60 * 1000L && CommonUtil.isNetworkAvailable(context)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        long time = AbTestPrefs.getLong(context, appKey, "dc_initTimes", 0);
                        sum = AbTestPrefs.getLong(context, appKey, "dc_initTimeSum", 0);
                        // This check avoids dividing by zero. The division is integer division and
                        // truncates: a sum of 1000 over 3 inits sends 333.
                        if (time > 0) {
                            map.put("initTimeAvg", String.valueOf(sum / time));
                        }

                        // If no init was recorded since the last reset, this is still
                        // Long.MAX_VALUE and is sent as that number.
                        min = AbTestPrefs.getLong(context, appKey, "dc_initTimeMin", Long.MAX_VALUE);
                        map.put("initTimeMin", String.valueOf(min));

                        max = AbTestPrefs.getLong(context, appKey, "dc_initTimeMax", 0);
                        map.put("initTimeMax", String.valueOf(max));

                        current = AbTestPrefs.getLong(context, appKey, "dc_updateTestCall", 0);
                        map.put("updateTestCall", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_updateTestHttpReq", 0);
                        map.put("updateTestHttpReq", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_updateTestHttpResp", 0);
                        map.put("updateTestHttpResp", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackCall", 0);
                        map.put("trackCall", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackHttpReq", 0);
                        map.put("trackHttpReq", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackHttpResp", 0);
                        map.put("trackHttpResp", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackSize", 0);
                        map.put("trackSize", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackZipedSize", 0);
                        map.put("trackZipedSize", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackTransfer", 0);
                        map.put("trackTransfer", String.valueOf(current));

                        current = AbTestPrefs.getLong(context, appKey, "dc_trackCallNoTest", 0);
                        map.put("trackCallNoTest", String.valueOf(current));

                        // "daily" carries the previous check timestamp, which marks the start of
                        // the window these counts cover. It must be read before the reset below
                        // overwrites it.
                        current = AbTestPrefs.getLong(context, appKey, "dc_lastUploadCheckTs", 0);
                        map.put("daily", String.valueOf(current));

                        if (map.size() > 0) {
                            QHStatAgent.onEvent(context, "qdas_dc", map);
                        }

                        // After sending, a new window starts now and min returns to its
                        // Long.MAX_VALUE sentinel. The zeros are Integer values, which put stores
                        // as long, so getLong reads them back without a type error.
                        AbTestPrefs.put(context, appKey, "dc_lastUploadCheckTs", System.currentTimeMillis());
                        AbTestPrefs.put(context, appKey, "dc_initTimes", 0);
                        AbTestPrefs.put(context, appKey, "dc_initTimeSum", 0);
                        AbTestPrefs.put(context, appKey, "dc_initTimeMin", Long.MAX_VALUE);
                        AbTestPrefs.put(context, appKey, "dc_initTimeMax", 0);
                        AbTestPrefs.put(context, appKey, "dc_updateTestCall", 0);
                        AbTestPrefs.put(context, appKey, "dc_updateTestHttpReq", 0);
                        AbTestPrefs.put(context, appKey, "dc_updateTestHttpResp", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackCall", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackHttpReq", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackHttpResp", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackSize", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackZipedSize", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackTransfer", 0);
                        AbTestPrefs.put(context, appKey, "dc_trackCallNoTest", 0);
                    }
                } catch (Throwable throwable) {
                    // Any failure, including in the preference layer, is only logged, and only
                    // when debug logging is on. The counters keep whatever writes completed before
                    // the failure.
                    AbTestLog.error(throwable.toString());
                }
            }
        };

        executor.execute(baseTask);
    }

    /**
     * Adds one to the long stored under key for this appKey; a key that has not been stored yet
     * starts from 0. The update runs later on the executor, not in the caller's thread.
     */
    public static void countDailyEvent(final Context context, final String appKey, final String key) {
        BaseTask baseTask = new BaseTask(true) {
            @Override
            public void doTask() {
                try {
                    long currentValue = AbTestPrefs.getLong(context, appKey, key, 0L);
                    AbTestPrefs.put(context, appKey, key, currentValue + 1);
                } catch (Throwable throwable) {
                    AbTestLog.error("dailyEventBuriedCount", throwable);
                }
            }
        };
        executor.execute(baseTask);
    }

    /**
     * A null map gives null; any other input gives a new Bundle, which may be empty. Entries with
     * bad keys or oversized entries are skipped without being counted. Values of other types, such
     * as Integer, are left out of the bundle but still count toward the limit of 20.
     */
    static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = null;
        if (map == null) {
            return bundle;
        }
        bundle = new Bundle();
        try {
            int itemCount = 0;
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {

                // 数组长度最大限制
                if (itemCount >= 20) {
                    AbTestLog.warn("setCustomLabels 数组长度超过最大限制，最大长度为20");
                    break;
                }

                String key = entry.getKey();
                Object value = entry.getValue();
                if (!isValidKey(key)) {
                    AbTestLog.warn("setCustomLabels 包含非字母数字和下划线的字符串");
                    continue;
                }

                if (value instanceof String) {
                    // key+value 字符串长度限制40
                    String val = String.valueOf(value);
                    if (!isValidKey(key)) {
                        AbTestLog.warn("setCustomLabels 包含非字母数字和下划线的字符串");
                        continue;
                    }
                    // Example: key "color" (5 characters) with a 35-character value totals 40 and
                    // is kept; a 36-character value is skipped.
                    if (key.length() + val.length() > 40) {
                        continue;
                    }
                    bundle.putString(key, (String) value);
                } else if (value instanceof Double) {
                    // key 长度限制32
                    if (key.length() > 32) {
                        continue;
                    }
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    // key 长度限制39
                    if (key.length() > 39) {
                        continue;
                    }
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    // key 长度限制32
                    if (key.length() > 32) {
                        continue;
                    }
                    bundle.putLong(key, (Long) value);
                }
                // Reached for accepted values and for values of unsupported types; entries skipped
                // by continue never get here.
                itemCount++;
            }
        } catch (Throwable t) {
            // After an exception, the entries added so far are still returned.
            AbTestLog.error("getBundleFromMap", t);
        }
        return bundle;
    }

    /**
     * The null check is needed because Pattern.matcher throws NullPointerException on null input.
     */
    private static boolean isValidKey(String key) {
        if (key == null) {
            return false;
        }
        Matcher matcher = keyPattern.matcher(key);
        return matcher.matches();
    }

    /**
     * Both a null array and an empty array give null, so callers must handle null rather than an
     * empty array. Each element is cast, so an element that is not a TestInfo throws
     * ClassCastException; null elements stay null.
     */
    static TestInfo[] toTestInfoArray(Parcelable[] parcelableArray) {
        if (parcelableArray == null) {
            return null;
        }
        TestInfo[] ret = new TestInfo[parcelableArray.length];
        if (parcelableArray.length > 0) {
            for (int ii = 0; ii < parcelableArray.length; ii++) {
                ret[ii] = (TestInfo) parcelableArray[ii];
            }
        } else {
            return null;
        }

        return ret;
    }

    /**
     * putOpt does nothing when the value is null, so null Bundle values are absent from the JSON.
     * JSONException from putOpt, for example on a non-finite double, reaches the caller.
     */
    static JSONObject bundleToJson(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        Set<String> keys = bundle.keySet();
        for (String string : keys) {
            jsonObject.putOpt(string, bundle.get(string));
        }
        return jsonObject;
    }

    /**
     * Works like bundleToJson: null map values are left out, and a JSONException from putOpt
     * reaches the caller.
     */
    static JSONObject mapToJson(Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        Set<String> keys = map.keySet();
        for (String string : keys) {
            jsonObject.putOpt(string, map.get(string));
        }
        return jsonObject;
    }
}

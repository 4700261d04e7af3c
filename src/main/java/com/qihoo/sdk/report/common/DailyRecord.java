package com.qihoo.sdk.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the SDK's once-a-day and once-per-interval jobs, kept in PrefStore.
 */
public final class DailyRecord {
    public enum PrefKey {
        StartDate, LastSendDate, SurvivalSendDate, SurvivalSendTime, SurvivalSaveDate, TodayExceptionDate
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isRecordedToday(Context context, String key) {
        return today().equals(PrefStore.getString(context, key, ""));
    }

    public static void markToday(Context context, String key) {
        PrefStore.put(context, key, today());
    }

    public static void saveTime(Context context, String key) {
        PrefStore.put(context, key, System.currentTimeMillis());
    }

    /** True when at least intervalSeconds have passed since saveTime(key), or it never ran. */
    public static boolean isIntervalPassed(Context context, String key, long intervalSeconds) {
        long last = PrefStore.getLong(null, context, key, 0L);
        return System.currentTimeMillis() - last >= intervalSeconds * 1000L;
    }
}

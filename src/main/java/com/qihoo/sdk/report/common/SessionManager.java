package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * The session the reported data belongs to. A session ends when the app stays in the background
 * (after a pause, with no resume) for longer than GlobalConfig.getContinueSessionMillis; the next
 * activity or event then starts a new one.
 */
public final class SessionManager {
    private static final String KEY_ID = "session_id";
    private static final String KEY_PAUSE = "session_pause_time";
    private static final String KEY_ACTIVITY = "session_last_activity";
    private static final String KEY_DURATION = "session_last_duration";

    public static synchronized String getSessionId(Context context) {
        String id = PrefStore.getString(context, KEY_ID, "");
        if (id.length() == 0) {
            id = newSession(context);
        }
        return id;
    }

    private static String newSession(Context context) {
        String id = CommonUtil.generateSequenceId();
        PrefStore.put(context, KEY_ID, id);
        PrefStore.put(context, KEY_PAUSE, 0L);
        return id;
    }

    private static boolean expired(Context context, long now) {
        long pause = PrefStore.getLong(null, context, KEY_PAUSE, 0L);
        return pause > 0 && now - pause > GlobalConfig.getContinueSessionMillis(context);
    }

    /**
     * Starts a new session when the last one expired in the background. sessionStartTime is the
     * last resume; a resume after the pause means the app is in the foreground again.
     */
    public static synchronized void checkSession(Context context, long sessionStartTime) {
        long pause = PrefStore.getLong(null, context, KEY_PAUSE, 0L);
        if (pause > sessionStartTime && expired(context, System.currentTimeMillis())) {
            newSession(context);
        }
    }

    /**
     * Called on resume: true (and a new session id) when there is no session yet or the last one
     * expired while the app was in the background.
     */
    public static synchronized Boolean shouldStartSession(Context context, long resumeTime) {
        String id = PrefStore.getString(context, KEY_ID, "");
        if (id.length() == 0 || expired(context, resumeTime)) {
            newSession(context);
            return true;
        }
        PrefStore.put(context, KEY_PAUSE, 0L);
        return false;
    }

    public static synchronized void savePauseTime(Context context, long pauseTime) {
        PrefStore.put(context, KEY_PAUSE, pauseTime);
    }

    public static synchronized void onActivityPause(Context context, String activityName, long duration, long pauseTime) {
        PrefStore.put(context, KEY_ACTIVITY, activityName);
        PrefStore.put(context, KEY_DURATION, duration);
        PrefStore.put(context, KEY_PAUSE, pauseTime);
    }
}

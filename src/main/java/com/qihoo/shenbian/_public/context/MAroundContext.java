package com.qihoo.shenbian._public.context;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application-wide context of the nearby-services part: the application, its version name and its
 * channel (the version code is taken and not kept). The channel of the previous run is kept in preferences, so getLastChannel tells which
 * channel the app came from after an update.
 */
public class MAroundContext {
    private static final String PREF_NAME = "maround_context";
    private static final String KEY_CHANNEL = "channel";

    private static Context sApplicationContext;
    private static String sVersionName = "";
    private static String sChannel = "";
    private static String sLastChannel = "";

    public static void setApplicationContext(Context context) {
        sApplicationContext = context == null ? null : context.getApplicationContext() == null
                ? context : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setVersion(String versionName, int versionCode) {
        sVersionName = versionName == null ? "" : versionName;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    /** Sets this run's channel; the one stored by the run before becomes the last channel. */
    public static void setChannel(String channel) {
        sChannel = channel == null ? "" : channel;
        sLastChannel = sChannel;
        if (sApplicationContext != null) {
            SharedPreferences sp = sApplicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            sLastChannel = sp.getString(KEY_CHANNEL, sChannel);
            sp.edit().putString(KEY_CHANNEL, sChannel).apply();
        }
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getLastChannel() {
        return sLastChannel;
    }
}

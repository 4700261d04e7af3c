package com.qihoo.haosou.plugin.base;

import android.content.Context;
import android.content.Intent;

/** What a plug-in start leaves behind: the time of the last start, and the notice to the plug-ins. */
public class PluginConstans {
    public static final String PREF_NAME = "plugin_constans";
    public static final String KEY_LAST_START_UP_TIME = "last_start_up_time";
    /** Broadcast, inside the app, before a plug-in app is opened. */
    public static final String ACTION_PLUGIN_START = "com.qihoo.haosou.plugin.action.START";

    public static void storeLastStartUpTime(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_START_UP_TIME, System.currentTimeMillis()).apply();
    }

    public static void notifyPluginStart(Context context) {
        context.sendBroadcast(new Intent(ACTION_PLUGIN_START).setPackage(context.getPackageName()));
    }
}

package com.qihoo.haosou.plugin.base;

import android.content.Context;

/**
 * Starts the process of the plug-ins. In this app the plug-ins (the map and the others that
 * com.qihoo.plugin installs) run in the app's own process, so it is ready at once.
 */
public class PluginHelper {
    public static void startPluginProcess(Context context, PluginProcessListener listener) {
        if (listener != null) {
            listener.onConnected();
        }
    }
}

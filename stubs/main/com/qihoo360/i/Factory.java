package com.qihoo360.i;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the plug-in host API of the security app that embeds the permission guide
 * (AuthGuider calls it only when it runs inside that app's own package). Not the project's code:
 * the host is not rebuilt here, so an activity is simply started through the context.
 */
public class Factory {

    public static boolean startActivity(Context context, Intent intent, String plugin, String activity, int process) {
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

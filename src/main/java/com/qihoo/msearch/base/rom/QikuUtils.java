package com.qihoo.msearch.base.rom;

import android.content.Context;
import android.content.Intent;

/** The float-window permission on the 360 (Qiku) ROM: its settings' screen of floating windows. */
public class QikuUtils {

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        if (!AuthUtils.start(context, intent)) {
            AuthUtils.openOverlaySetting(context);
        }
    }
}

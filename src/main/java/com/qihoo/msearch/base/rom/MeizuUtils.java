package com.qihoo.msearch.base.rom;

import android.content.Context;
import android.content.Intent;

/** The float-window permission on Meizu's Flyme: its security app's screen of the app. */
public class MeizuUtils {

    public static void applyPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        if (!AuthUtils.start(context, intent)) {
            AuthUtils.openOverlaySetting(context);
        }
    }
}

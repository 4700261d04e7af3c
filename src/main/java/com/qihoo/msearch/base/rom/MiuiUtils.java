package com.qihoo.msearch.base.rom;

import android.content.Context;
import android.content.Intent;

/** The float-window permission on Xiaomi's MIUI: its security centre's permission editor of the app. */
public class MiuiUtils {

    public static void applyMiuiPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!AuthUtils.start(context, intent)) {
            AuthUtils.openOverlaySetting(context);
        }
    }
}

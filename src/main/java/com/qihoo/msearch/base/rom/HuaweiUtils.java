package com.qihoo.msearch.base.rom;

import android.content.Context;
import android.content.Intent;

/** The float-window permission on Huawei's EMUI: its phone manager's screen of floating windows. */
public class HuaweiUtils {

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        if (!AuthUtils.start(context, intent)) {
            AuthUtils.openOverlaySetting(context);
        }
    }
}

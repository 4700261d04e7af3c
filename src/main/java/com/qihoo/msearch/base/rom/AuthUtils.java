package com.qihoo.msearch.base.rom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;

/**
 * The float-window permission of the navigation float views: its check is the permission guide's
 * (PermissionUtils.checkSystemAlert); the settings screens are opened from here.
 */
public class AuthUtils {

    /** True when the app may draw over other apps. */
    public static boolean checkSysAlert(Context context) {
        return PermissionUtils.checkSystemAlert(context);
    }

    /** Opens the system's detail screen of this app (its permissions). */
    public static void openAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        start(context, intent);
    }

    /** Opens the system's screen of the float-window permission, else the app's detail screen. */
    static void openOverlaySetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!start(context, intent)) {
            openAppSetting(context);
        }
    }

    /** Starts the screen of a ROM; false when the ROM has no such screen. */
    static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}

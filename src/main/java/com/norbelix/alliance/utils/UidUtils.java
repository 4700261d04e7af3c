package com.norbelix.alliance.utils;

import android.content.Context;
import android.os.Process;

/**
 * Maps the user names of `ps` (u0_a57, app_57, system) to uids, and uids to their packages.
 */
public class UidUtils {

    private static final int PER_USER_RANGE = 100000;

    /**
     * @return the uid, or -1 for a name of another form
     */
    public static int getUidByName(String name) {
        try {
            if ("system".equals(name)) {
                return Process.SYSTEM_UID;
            }
            if (name.startsWith("app_")) {
                return Process.FIRST_APPLICATION_UID + Integer.parseInt(name.substring(4));
            }
            if (name.startsWith("u") && name.contains("_a")) {
                int sep = name.indexOf("_a");
                int user = Integer.parseInt(name.substring(1, sep));
                int app = Integer.parseInt(name.substring(sep + 2));
                return user * PER_USER_RANGE + Process.FIRST_APPLICATION_UID + app;
            }
        } catch (NumberFormatException e) {
            // not a uid name
        }
        return -1;
    }

    public static String[] getPkgByUid(Context context, int uid) {
        return context.getPackageManager().getPackagesForUid(uid);
    }
}

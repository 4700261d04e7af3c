/*
 * Converts between resource names and ids in the application's own package, using the context from
 * AppGlobal.getBaseApplication().
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.content.res.Resources;

import com.qihoo.msearch.activity.AppGlobal;

public class ResUtils {

    /**
     * Returns -1 only when the lookup throws; a name that does not exist makes getIdentifier
     * return 0, so callers should treat both values as not found.
     */
    public static int getId(String defType, String name){
        int resId = -1;
        try {
            Context mContext = AppGlobal.getBaseApplication();
            Resources res = mContext.getResources();
            resId = res.getIdentifier(name, defType, mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    /**
     * Returns "" for an unknown id, because getResourceEntryName throws NotFoundException and the
     * catch keeps the default.
     */
    public static String getName(int id){
        String strRet = "";
        try {
            Context mContext = AppGlobal.getBaseApplication();
            Resources res = mContext.getResources();
            strRet = res.getResourceEntryName(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

}

/*
 * Pulls the poi, poi_len, poi_a and poi_len_a values out of a raw cookie header and stores, for
 * the given host through CookieMgr, only those that come as complete pairs.
 */
package com.qihoo.shenbian.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian._public.http.CookieMgr;

import java.util.HashMap;
import java.util.Map;

public class CookieUtils {
    public static void setCookie(Context context,String host,String cookie) {
        LogUtils.e("location", "aidl cookie = "+cookie);
        String poi = "",poi_len = "",poi_a = "",poi_len_a = "";
        if (!TextUtils.isEmpty(cookie)) {
            // Spaces are removed before splitting on semicolons, so 'poi=1; poi_len=2' gives the
            // parts 'poi=1' and 'poi_len=2'; spaces inside values are removed as well.
            cookie = cookie.replaceAll(" ", "");
            String[] cookies = cookie.split(";");
            String mCookie;
            if (cookies != null) {
                for (int i = 0; i < cookies.length; i++) {
                    mCookie = cookies[i];
                    if (!TextUtils.isEmpty(mCookie)) {
                        // Each prefix includes the '=', so 'poi_len=...' does not match the 'poi='
                        // branch. A key that appears twice keeps its last value.
                        if (mCookie.startsWith("poi=")) {
                            poi = mCookie.replaceFirst("poi=","");
                        } else if (mCookie.startsWith("poi_len=")) {
                            poi_len = mCookie.replaceFirst("poi_len=","");
                        } else if (mCookie.startsWith("poi_a=")) {
                            poi_a = mCookie.replaceFirst("poi_a=","");
                        } else if (mCookie.startsWith("poi_len_a=")) {
                            poi_len_a = mCookie.replaceFirst("poi_len_a=","");
                        }
                    }
                }
                Map<String,String> cookiemap = new HashMap<String, String>();
                // Each value is kept only together with its partner. For 'poi=1;poi_len=2;poi_a=3'
                // the map gets poi and poi_len, and poi_a is dropped because poi_len_a is empty.
                if (!TextUtils.isEmpty(poi) && !TextUtils.isEmpty(poi_len)) {
                    cookiemap.put("poi",poi);
                    cookiemap.put("poi_len",poi_len);
                }
                if (!TextUtils.isEmpty(poi_a) && !TextUtils.isEmpty(poi_len_a)) {
                    cookiemap.put("poi_a",poi_a);
                    cookiemap.put("poi_len_a",poi_len_a);
                }
                // Called even when the map is empty; a null or empty cookie skips this step
                // entirely.
                CookieMgr.setCookies(context,host,cookiemap);
            }
        }
    }
}

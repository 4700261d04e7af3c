package com.qihoo.shenbian._public.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian.properties.UrlConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The web views' cookies by host (CookieManager): set a map of them, read them back as a map or as the
 * header text, the sign-in cookies (Q, T) and the guid cookie that the local-life services read, the
 * device cookie (w, w_len) and the signature of a ticket request.
 */
public class CookieMgr {
    /** The host whose cookies carry the sign-in (Q, T) and the guid. */
    public static final String ACCOUNT_HOST = "haosou.com";
    private static final String[] WID_HOSTS = {"haosou.com", "so.com"};

    /** A snapshot of one host's cookies, name to value. */
    public static class CookieMap extends HashMap<String, String> {
    }

    private static CookieManager manager(Context context) {
        try {
            return CookieManager.getInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static void setCookies(Context context, String host, Map<String, String> cookies) {
        CookieManager cm = manager(context);
        if (cm == null || TextUtils.isEmpty(host) || cookies == null || cookies.isEmpty()) {
            return;
        }
        cm.setAcceptCookie(true);
        String url = "http://" + host;
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey())) {
                cm.setCookie(url, entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue())
                        + "; domain=." + host + "; path=/");
            }
        }
        cm.flush();
    }

    /** The cookie header text of a host ("a=1; b=2"), or "" when it has none. */
    public static String getCookies(Context context, String host) {
        CookieManager cm = manager(context);
        String cookies = cm == null || TextUtils.isEmpty(host) ? null : cm.getCookie("http://" + host);
        return cookies == null ? "" : cookies;
    }

    public static CookieMap getCookieMap(Context context, String host) {
        CookieMap map = new CookieMap();
        for (String pair : getCookies(context, host).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /** The sign-in cookies Q and T (only those present). */
    public static Map<String, String> getQTCookie(Context context) {
        return pick(getCookieMap(context, ACCOUNT_HOST), "Q", "T");
    }

    /** The guid cookie, under "guid" (empty map when absent). */
    public static Map<String, String> getGuidCookie(Context context) {
        return pick(getCookieMap(context, ACCOUNT_HOST), "guid");
    }

    private static Map<String, String> pick(Map<String, String> from, String... names) {
        Map<String, String> map = new HashMap<String, String>();
        for (String name : names) {
            if (!TextUtils.isEmpty(from.get(name))) {
                map.put(name, from.get(name));
            }
        }
        return map;
    }

    /** Sets the device cookie (w, w_len: the device id, encrypted) on the search hosts. */
    public static void setWidCookie(Context context) {
        Map<String, String> wid = UrlConfig.GetWidCookie(DeviceUtils.getVerifyId(context));
        if (wid != null) {
            for (String host : WID_HOSTS) {
                setCookies(context, host, wid);
            }
        }
    }

    /** Signature of a ticket request: md5 of its parameters sorted by name, as "k=v" joined by "&". */
    public static String getMaoyanSn(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return DeviceUtils.md5(sb.toString());
    }
}

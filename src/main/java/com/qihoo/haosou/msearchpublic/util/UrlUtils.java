package com.qihoo.haosou.msearchpublic.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** Parts of URLs, and whether a text is one, for the browser and the search pages. */
public class UrlUtils {
    private static final Pattern URL_PATTERN = Pattern.compile(
            "^((https?|ftp)://)?([a-z0-9-]+\\.)+[a-z]{2,}(:\\d+)?([/?#].*)?$|^((https?|ftp)://)?(\\d{1,3}\\.){3}\\d{1,3}(:\\d+)?([/?#].*)?$",
            Pattern.CASE_INSENSITIVE);

    /** Whether the text, trimmed, is a web address with or without its scheme. */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String s = text.trim();
        return !s.contains(" ") && URL_PATTERN.matcher(s).matches();
    }

    /** Whether a web view loads this link itself, rather than another app. */
    public static boolean isAcceptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String s = url.trim().toLowerCase(Locale.US);
        return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("file://")
                || s.startsWith("about:") || s.startsWith("javascript:") || s.startsWith("data:");
    }

    /** The last segment of the URL's path, without query or fragment; "" when there is none. */
    public static String getUrlPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The query parameters of the URL, names to raw (still encoded) values. */
    public static Map<String, String> getUrlKvMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** The host of the URL, or "" when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }
}

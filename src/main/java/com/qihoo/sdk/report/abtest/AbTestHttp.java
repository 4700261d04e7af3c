/*
 * Builds an HttpURLConnection for a URL and method without connecting; the caller adds the body,
 * connects and reads the response. The connect timeout is 45 s and the read timeout is 60 s.
 * Redirects are not followed, so a 3xx response comes back to the caller. Caching is off.
 */
package com.qihoo.sdk.report.abtest;

import android.os.Build;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class AbTestHttp {
    public static HttpURLConnection openConnection(String url, String method) throws Exception {
        URLConnection cn;
        HttpURLConnection conn = null;
        URL u = new URL(url);

        cn = u.openConnection();
        conn = (HttpURLConnection) cn;

        if (!TextUtils.isEmpty(null)) {
            conn.setRequestProperty("Content-Type", null);
        }

        // Below KitKat (API 19), asks for the connection to be closed after each response instead
        // of reused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            conn.setRequestProperty("Connection", "close");
        }

        conn.setConnectTimeout(45000);
        conn.setReadTimeout(60000);
        conn.setAllowUserInteraction(false);
        conn.setInstanceFollowRedirects(false);
        // An unsupported method name throws ProtocolException, which reaches the caller through
        // the declared throws Exception.
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        return conn;
    }
}

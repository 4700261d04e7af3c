/*
 * Part of the stand-in for the indoor-map SDK (not served by any registry): the GET requests of
 * the POI searches, run off the main thread with the answer handed back on it. The server is
 * RMHttp.server (http://indoor.lbs.example by default; a test points it at this machine), moved
 * onto the lbs manifest setting com.qihoo.lbs.SERVER where given (QHAppFactory.onServer).
 */
package com.jalbemex.net;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RMHttp {
    public static String server = "http://indoor.lbs.example";

    interface BodyCallback {
        void onBody(String body);
    }

    private RMHttp() {
    }

    static void get(final String pathAndQuery, final BodyCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = fetch(QHAppFactory.onServer(server + pathAndQuery));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBody(body);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

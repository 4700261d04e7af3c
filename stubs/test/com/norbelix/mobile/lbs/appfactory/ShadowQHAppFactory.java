/*
 * Stand-in for the library qhappfactory behind QHAppFactory (not in the tree), for Robolectric: the
 * instance gets a non-zero handle, and nativeReadEntireBinary does its HTTP GET with
 * HttpURLConnection (the HTTP status goes to status[0]). The other natives run as Robolectric's
 * plain stand-in, since the package is instrumented.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(value = QHAppFactory.class, isInAndroidSdk = false)
public class ShadowQHAppFactory {
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long nativeCreateInstance(Context context, String resPath, String custPath,
            String cachePath, String tempPath, String userId, String apiKey, String packageName, String certSha1,
            String quickAppPackage, String appVersion, String oaid) {
        return nextHandle++;
    }

    @Implementation
    protected static byte[] nativeReadEntireBinary(long handle, int[] status, String url, boolean cached) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            status[0] = conn.getResponseCode();
            if (status[0] != 200) {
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
            return out.toByteArray();
        } catch (Exception e) {
            status[0] = 0;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

package com.android.aserver.engine.net;

import com.android.aserver.util.CloseUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * POST over HTTPS: writes the request streams, copies the answer into response; an HTTP error
 * (400 and above) throws. A socket factory may be given for the server's certificates.
 */
public class HttpsUtil {
    public static void HttpsPost(String url, SSLSocketFactory socketFactory, InputStream[] request,
                                 OutputStream response, Map<String, String> properties) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (socketFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
        }
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.addRequestProperty("content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (properties != null) {
                for (Map.Entry<String, String> e : properties.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            OutputStream os = conn.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (InputStream in : request) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            } finally {
                os.close();
            }
            if (conn.getResponseCode() >= 400) {
                throw new Exception("responseCode == " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    response.write(buffer, 0, n);
                }
            } finally {
                CloseUtil.close(is);
            }
        } finally {
            conn.disconnect();
        }
    }
}

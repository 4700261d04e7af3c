/*
 * Wraps an HttpURLConnection once its request is sent. The constructor reports the status code
 * through respCode[0], picks the body or error stream and flattens the headers into the caller's
 * buffer. read and isSuccess then use that stream, and close releases it and disconnects.
 */
package com.qihoo.srautosdk;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class HttpResponse2 {

    public HttpResponse2(HttpURLConnection c, int[] respCode, StringBuffer headers) throws IOException {
        this.connection = c;
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
            // getInputStream throws for error statuses, so its IOException is rethrown only below
            // 400.
            if (connection.getResponseCode() < 400) {
                throw e;
            }
        } finally {
            respCode[0] = connection.getResponseCode();
            statusCode = respCode[0];
        }
        // Codes of 400 and above read the error stream, which may be null; other codes replace the
        // stream opened above.
        if (respCode[0] >= 400) {
            inputStream = connection.getErrorStream();
        } else {
            inputStream = connection.getInputStream();
        }

        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            // The status line is reported under a null key and is skipped. Each other header
            // becomes one line such as Accept-Ranges: bytes followed by a newline, with several
            // values joined by commas.
            if (e.getKey() != null && e.getValue() != null) {
                headers.append(e.getKey() + ": " + TextUtils.join(",", e.getValue()) + "\n");
            }
        }
    }

    public final void close() {
        try {
            // an error status without a body has no stream
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // NOP
        }
        connection.disconnect();
    }

    /**
     * True for a 2xx status with a body to read.
     */
    public final boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300 && inputStream != null;
    }

    /**
     * Reads up to len bytes of the body into buffer; -1 at its end.
     */
    public final int read(byte[] buffer, int len) throws IOException {
        return inputStream.read(buffer, 0, len);
    }

    private int statusCode;
    private HttpURLConnection connection;
    InputStream inputStream;
}

package com.android.aserver.util;

import java.io.Closeable;

/**
 * Closes a stream, ignoring errors.
 */
public class CloseUtil {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}

package com.qihoo.pushsdk.utils;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers of the push SDK's log.
 */
public class FileUtils {
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static boolean makeDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static long getFileLen(String path) {
        return new File(path).length();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}

package com.android.aserver.util;

import java.io.File;

/**
 * Creates a file, and its folders, when it does not exist yet.
 */
public class FileUtil {
    public static boolean createNewFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            LogUtils.e("createNewFile " + file, e);
            return false;
        }
    }
}

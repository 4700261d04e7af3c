package com.qihoo.sdk.report.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Files of the SDK under the app's files folder: the root (GlobalConfig.persistenceDir), the data
 * folder, and one folder per device id for this app's own data.
 */
public final class FileUtil2 {

    public static String getRootDir(Context context) {
        String dir = joinPath(context.getFilesDir().getAbsolutePath(), GlobalConfig.persistenceDir);
        makeDirs(dir);
        return dir.endsWith("/") ? dir : dir + "/";
    }

    public static String getDataDir(Context context) {
        String dir = getRootDir(context) + "data/";
        makeDirs(dir);
        return dir;
    }

    public static String getDataDirPath(Context context) {
        String dir = getDataDir(context) + GlobalConfig.getDeviceId(context) + "/";
        makeDirs(dir);
        return dir;
    }

    public static String getDir(Context context) {
        return getDataDirPath(context);
    }

    public static String getLogBaseDir(Context context) {
        return getRootDir(context);
    }

    public static String joinPath(String parent, String child) {
        if (parent.endsWith("/")) {
            return child.startsWith("/") ? parent + child.substring(1) : parent + child;
        }
        return child.startsWith("/") ? parent + child : parent + "/" + child;
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String readFile(String path) {
        return readFile(path, Long.MAX_VALUE);
    }

    /** Reads at most maxChars characters; "" when the file is missing or unreadable. */
    public static String readFile(String path, long maxChars) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            char[] buffer = new char[1024];
            int n;
            while (sb.length() < maxChars && (n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } catch (Throwable e) {
            CommonUtil.logError("FileUtil2", "readFile", e);
            return "";
        } finally {
            CommonUtil.closeQuietly(reader);
        }
        return sb.length() > maxChars ? sb.substring(0, (int) maxChars) : sb.toString();
    }

    public static boolean writeFile(String path, String content) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            makeDirs(file.getParent());
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Throwable e) {
            CommonUtil.logError("FileUtil2", "writeFile", e);
            return false;
        } finally {
            CommonUtil.closeQuietly(out);
        }
    }

    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    public static boolean rename(String from, String to) {
        File source = new File(from);
        return source.exists() && !new File(to).exists() && source.renameTo(new File(to));
    }
}

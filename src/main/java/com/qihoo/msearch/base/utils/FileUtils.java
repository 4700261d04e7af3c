package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Assets, sizes of map data and the free space, and the files that the map keeps on the SD card. */
public class FileUtils {
    private static final long MB = 1024L * 1024L;

    /** The text of an asset file in UTF-8, or "" when it cannot be read. */
    public static String getFromAssets(Context context, String fileName) {
        if (context == null) {
            return "";
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** A size in bytes as text: "512B", "12.5K", "3.2M" or "1.10G". */
    public static String getDataSize(double size) {
        if (size < 1024) {
            return (long) size + "B";
        } else if (size < MB) {
            return String.format(Locale.US, "%.1fK", size / 1024);
        } else if (size < 1024 * MB) {
            return String.format(Locale.US, "%.1fM", size / MB);
        }
        return String.format(Locale.US, "%.2fG", size / (1024 * MB));
    }

    /** A size in bytes in whole megabytes, rounded up. */
    public static long getDataMB(long size) {
        return (size + MB - 1) / MB;
    }

    /** The free space of the external storage in megabytes. */
    public static long getSDFreeMem() {
        return getSDFreeBytes() / MB;
    }

    /** The free space of the external storage as text, as getDataSize gives it. */
    public static String getSDFreeSize() {
        return getDataSize(getSDFreeBytes());
    }

    private static long getSDFreeBytes() {
        try {
            File dir = Environment.getExternalStorageDirectory();
            if (dir == null || !dir.exists()) {
                return 0;
            }
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The bytes of a file, or null when it is missing or cannot be read. */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the content in UTF-8 to dir/name, making the folder; false when it fails. */
    public static boolean writeToSdCard(String dir, String name, String content) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file; true when it is gone. */
    public static boolean deleteFromSdCard(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

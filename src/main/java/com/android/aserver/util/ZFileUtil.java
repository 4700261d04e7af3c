package com.android.aserver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The ad SDK's bundled resources: an encrypted zip unpacked into a folder. The ad service is not
 * rebuilt and its hidden resource pack is not decoded here.
 */
public class ZFileUtil {
    public static InputStream decryptFile(InputStream in) throws Exception {
        in.close();
        throw new java.io.IOException("the ad SDK's encrypted resources are not decoded");
    }

    /** Unpacks the zip into dir; entries reaching outside dir are refused. */
    public static boolean unzipFile(InputStream in, File dir) {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("unzipFile", e);
            return false;
        } finally {
            CloseUtil.close(zip);
        }
    }

    public static void deleteDirSubFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirSubFile(file);
                }
                file.delete();
            }
        }
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("copyFile", e);
            return false;
        } finally {
            CloseUtil.close(in);
            CloseUtil.close(out);
        }
    }
}

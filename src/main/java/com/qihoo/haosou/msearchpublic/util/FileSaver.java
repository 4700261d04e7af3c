package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes JSON text in the application's private files, and reads text assets. */
public class FileSaver {
    private final Context mContext;

    public FileSaver(Context context) {
        mContext = context;
    }

    /** The text of the private file, or "" when it is absent or unreadable. */
    public String LoadJsonFromFile(String fileName) {
        File file = new File(mContext.getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            LogUtils.e(e);
            return "";
        }
    }

    /** Replaces the private file with json; false when it cannot be written. */
    public boolean SaveJsonToFile(String fileName, String json) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mContext.getFilesDir(), fileName));
            out.write((json == null ? "" : json).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The text of an asset, or "" when it is absent. */
    public String loadStringFromAssets(String fileName) {
        try {
            return readAll(mContext.getAssets().open(fileName));
        } catch (IOException e) {
            LogUtils.e(e);
            return "";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

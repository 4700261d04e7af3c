package com.qihoo.shenbian._public.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image cache of the image loader that keeps each bitmap in memory (LruBitmapCache) and as a PNG file
 * in a folder, so that images survive a restart. A bitmap missing from memory is read back from disk.
 */
public class DiskBasedLruBitmapCache extends LruBitmapCache {
    private final File cacheDir;

    public DiskBasedLruBitmapCache(File cacheDir) {
        super();
        this.cacheDir = cacheDir;
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** Free space of the external storage in MB (0 when it can't be read). */
    public static long getSDFreeSize() {
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024 / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    private File fileOf(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = super.getBitmap(url);
        if (bitmap == null && cacheDir != null) {
            File file = fileOf(url);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    super.putBitmap(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        super.putBitmap(url, bitmap);
        if (cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs())) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // a failed disk write leaves the memory copy
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}

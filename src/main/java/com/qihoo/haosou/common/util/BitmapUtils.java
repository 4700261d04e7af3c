package com.qihoo.haosou.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Bitmaps as bytes for upload. */
public class BitmapUtils {
    /** The bitmap as JPEG bytes at quality 100; the bitmap is recycled afterwards when asked. */
    public static byte[] bmpToJPGByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}

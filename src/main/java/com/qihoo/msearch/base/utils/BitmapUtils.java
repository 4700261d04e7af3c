package com.qihoo.msearch.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The grey filter of disabled icons, screen captures for sharing, and images fetched by URL. */
public class BitmapUtils {

    /** A filter that turns an icon grey (no colour), for items that are switched off. */
    public static ColorFilter getColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of the given size; with a clip, only that part of the
     * view. Null when the size is empty or memory runs out.
     */
    public static Bitmap captureScreen8888(View view, int width, int height, Rect clip) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (clip != null) {
                canvas.translate(-clip.left, -clip.top);
            }
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Fetches and decodes the image at the URL (call it off the main thread); null on failure. */
    public static Bitmap getBitmapFromUri(String uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}

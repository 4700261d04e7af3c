/*
 * Renders a string into an 8-bit alpha bitmap with Android's Paint and Canvas and returns its
 * pixels behind a width/height header, or only measures the string. Both public paths turn the
 * requested size into pixels the same way, by multiplying by the system scaledDensity and
 * subtracting 4, and both build their paint through createPaint with the left-aligned code.
 * getTextMouldPixels keeps one paint on the instance and rebuilds it only when the computed size
 * changes, so calls on one instance share that paint.
 */
package com.solrotro.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 字体生成类
 */
public class RTFontCreator {
    /**
     * Baseline y used when drawing; it is set to minus the ascent so that the tops of the tallest
     * glyphs land on row 0.
     */
    private float ascentOffset = 0f;//上边距

    private float textX = 0;

    private Paint paint = null;

    private float lastFontSize = 30;

    /**
     * 获取字符的像素，返回含字体的宽、高的byte数组
     *
     * @param _text     字符
     * @param _fontSize 字体大小
     */
    public byte[] getTextMouldPixels(String _text, float _fontSize) {

        byte[] result = null;

        try {

            Resources resources = Resources.getSystem();
            float scaleFactor = resources.getDisplayMetrics().scaledDensity;

            // Example: _fontSize 16 with scaledDensity 2 gives 16 * 2 - 4 = 28 px.
            float fontSize = _fontSize * scaleFactor - 4;
            float ascent = -27.832031f;

            // 画笔尚未创建时，按当前字号生成画笔
            if (paint == null || lastFontSize != fontSize) {
                // Runs on the first call, while paint is still null, and whenever the size differs
                // from the cached one; otherwise the previous paint is reused.
                lastFontSize = fontSize;
                paint = createPaint(null, lastFontSize, 49);

                textX = 1;
            }

            try {
                FontMetrics fm = paint.getFontMetrics();

                 float descent = fm.descent;
                 // Replaces the preset ascent with the paint's own, so the preset remains only if
                 // reading the metrics throws.
                 ascent = fm.ascent;

            } catch (Exception e) {
            }

            //计算长宽
            FontMetrics fm = paint.getFontMetrics();

            // Width and height are truncated to whole pixels. An empty string measures 0, so
            // createBitmap rejects the size and the method returns null.
            int fontW = (int) paint.measureText(_text);
            int fontH = (int) (fm.descent - fm.ascent);

            ascentOffset = -ascent;
            Bitmap mBitmap = Bitmap.createBitmap(fontW, fontH, Config.ALPHA_8);
            Canvas canvas = new Canvas(mBitmap);

            byte[] pixels = new byte[fontW * fontH];

            // The first eight bytes hold the header, width and height as two 4-byte ints; for
            // example, 10x20 text gives 200 pixel bytes plus 8, which is 208.
            result = new byte[fontW * fontH + 8];

            ByteBuffer charPixelsBuffer = ByteBuffer.wrap(pixels);
            ByteBuffer retBuffer = ByteBuffer.wrap(result);

            charPixelsBuffer.order(ByteOrder.nativeOrder());
            retBuffer.order(ByteOrder.nativeOrder());

            canvas.drawText(_text, textX, ascentOffset, paint);
            mBitmap.copyPixelsToBuffer(charPixelsBuffer);

            System.arraycopy(pixels, 0, result, 8, pixels.length);

            ((Buffer) retBuffer).position(0);

            // The header ints are written in native byte order, so whoever reads them must use the
            // same order.
            retBuffer.putInt(fontW);
            retBuffer.putInt(fontH);

            mBitmap.recycle();

        } catch (OutOfMemoryError e) {
            // Any failure, including running out of memory for a large bitmap, yields null instead
            // of throwing.
            result = null;
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * 获得字符及字体长度，返回int数组，[0]为字符长度，[1]为字体高度
     */
    public int[] getTextPixelLength(String _text, float _fontSize) {
        // Measures the way getTextMouldPixels does, but with a fresh paint on each call, leaving
        // the cached paint untouched; it returns {width, height} truncated to ints.
        int[] pixelLength = null;

        Resources resources = Resources.getSystem();

        float scaleFactor = resources.getDisplayMetrics().scaledDensity;

        float fontSize = _fontSize * scaleFactor - 4;

        Paint paint = createPaint(null, fontSize, 49);

        try {
            FontMetrics fm = paint.getFontMetrics();
            pixelLength = new int[]{(int) paint.measureText(_text), (int) (fm.descent - fm.ascent)};
            ;
        } catch (Exception e) {
            pixelLength = null;
        }

        return pixelLength;
    }

    public static float textHeight(Paint paint, int fontSize) {
        FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Builds a white, anti-aliased paint with the default typeface; alignment 50 sets right, 51
     * sets center, and 49, 48 or any other value sets left.
     */
    private static Paint createPaint(String fontName, float fontSize, int alignment) {
        TextPaint paint = new TextPaint();

        paint.setColor(Color.WHITE);

        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        paint.setTypeface(Typeface.DEFAULT);

        switch (alignment) {
            case 49:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 50:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            case 51:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 48:
            default:
                paint.setTextAlign(Paint.Align.LEFT);

        }

        return paint;
    }

    public static float getFontlength(Paint paint, String str) {
        float result = paint.measureText(str);
        return result;
    }
}

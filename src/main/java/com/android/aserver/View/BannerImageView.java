/*
 * An ImageView for banner ads that scales a bitmap to fit inside the view, keeps its aspect ratio,
 * and centers it with an image matrix. It then draws on top a dark gradient over the lower half of
 * the image, added for images less than five times as wide as they are tall, and a small ad-flag
 * image at the image's bottom-right corner. setImageBitmap computes the fit from the measured
 * size, or from the banner's configured ad size when the view is not yet measured, and onLayout
 * recomputes it with the real size. mSpaceX and mSpaceY, the margins left on each side, are shared
 * by the matrix, the overlays in onDraw and the public getters; passing null recycles the previous
 * bitmap.
 */
package com.android.aserver.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.android.aserver.ads.banner.BannerManager;
import com.android.aserver.util.AdsLoadUtil;

/**
 * Banner使用，支持图片的展示
 */
public class BannerImageView extends ImageView {

    private static final int FLAG_WIDTH = 25; // 单位dp
    private static final int FLAG_HEIGHT = 9; // 单位dp


    /**
     * Kept so onLayout can recompute the fit; recycled when null is set, so a caller must not
     * reuse a bitmap after clearing the view.
     */
    private Bitmap mImageBmp; // image bitmap
    private BitmapDrawable mAdFlagDrawable; // 广告标识的drawable

    /**
     * Margin in pixels between the view edge and the scaled image on each side; only one of
     * mSpaceX and mSpaceY is computed as non-zero in each fit.
     */
    private int mSpaceX = 0;
    private int mSpaceY = 0;
    /**
     * Created once and never removed, so it stays drawn even if a later bitmap is wide.
     */
    private GradientDrawable mImageForground; // 图片宽高比小于5时，会加上一个渐变色区域

    public BannerImageView(Context context) {
        super(context);
    }

    public int getSpaceX() {
        return mSpaceX;
    }

    public int getSpaceY() {
        return mSpaceY;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            try {
                mImageBmp = bm;
                // The flag is loaded lazily on the first non-null bitmap; on failure it stays
                // null, no flag is drawn, and loading is retried on the next bitmap.
                if (mAdFlagDrawable == null) {
                    try {
                        Bitmap bmp = AdsLoadUtil.getBitmap(getContext(), "adflag.png");
                        if (bmp != null) {
                            mAdFlagDrawable = new BitmapDrawable(getResources(), bmp);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // 等比缩放并居中
                float dx = 0, dy = 0;

                int vwidth = getMeasuredWidth();
                int vheight = getMeasuredHeight();
                // Before measurement the size is zero, so the banner's configured ad width and
                // height stand in.
                if (vwidth == 0) {
                    vwidth = BannerManager.getInstance().getBaseParamterBean().getAdWidth();
                }
                if (vheight == 0) {
                    vheight = BannerManager.getInstance().getBaseParamterBean().getAdHeight();
                }
                int dwidth = mImageBmp.getWidth();
                int dheight = mImageBmp.getHeight();
                float scale = 1f;
                // Compares aspect ratios without division: a relatively wider image fits the width
                // and is centered vertically. For a 320x50 view and a 640x50 image, 32000 > 16000,
                // scale 0.5, scaled height 25, dy 12.5, mSpaceY 13.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                } else {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                }
                // Adding 0.5 before the int cast rounds to the nearest pixel.
                mSpaceX = (int) (dx + 0.5f);
                mSpaceY = (int) (dy + 0.5f);

                Matrix mMatrix = new Matrix();
                mMatrix.setScale(scale, scale);
                // The offset is applied after scaling, so it is in view pixels, not image pixels.
                mMatrix.postTranslate(mSpaceX, mSpaceY);
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(mMatrix);

                // 创建从上到下的渐变遮罩
                if (dwidth < dheight * 5 && mImageForground == null) {
                    mImageForground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                            0x00000000, 0x8A000000
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Null recycles the previous bitmap after super has already been handed null.
            try {
                if (mImageBmp != null) {
                    mImageBmp.recycle();
                    mImageBmp = null;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the size changed; it repeats the fit with the real size, correcting a fit
        // made from the configured ad size.
        if (changed && mImageBmp != null) {
            try {
                // 等比缩放并居中
                float dx = 0, dy = 0;

                int vwidth = getWidth();
                int vheight = getHeight();
                int dwidth = mImageBmp.getWidth();
                int dheight = mImageBmp.getHeight();
                float scale = 1f;
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                } else {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                }

                mSpaceX = (int) (dx + 0.5f);
                mSpaceY = (int) (dy + 0.5f);

                Matrix mMatrix = new Matrix();
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(mSpaceX, mSpaceY);
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(mMatrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int vwidth = getWidth();
        int vheight = getHeight();
        if (vwidth <= 0 || vheight <= 0) {
            return;
        }
        if (mImageForground != null) {
            // 渐变区域为图片的下半部分
            int left = mSpaceX;
            // top is the vertical middle of the image area: height 100 with mSpaceY 10 gives 10 +
            // (80 >> 1) = 50, so the gradient covers 50 to 90.
            int top = mSpaceY + ((vheight - mSpaceY * 2) >> 1);
            int right = vwidth - mSpaceX;
            int bottom = vheight - mSpaceY;
            mImageForground.setBounds(left, top, right, bottom);
            mImageForground.draw(canvas);
        }

        // 绘制广告标记
        if (mAdFlagDrawable != null) {
            float density = getResources().getDisplayMetrics().density;
            // dp are converted to pixels with rounding; at density 2 the flag is 50x18 px, placed
            // against the image's bottom-right corner inside the margins.
            int w = (int) (FLAG_WIDTH * density + 0.5f);
            int h = (int) (FLAG_HEIGHT * density + 0.5f);
            mAdFlagDrawable.setBounds(vwidth - mSpaceX - w, vheight - mSpaceY - h, vwidth - mSpaceX, vheight - mSpaceY);
            mAdFlagDrawable.draw(canvas);
        }
    }
}

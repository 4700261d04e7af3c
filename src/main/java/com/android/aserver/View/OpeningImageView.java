/*
 * An ImageView for splash ads that stretches the bitmap to fill the view (FIT_XY, ignoring aspect
 * ratio). When SplashManager reports that a flag is needed, it also draws an ad-flag image 2 dp in
 * from the bottom-right corner. The flag is loaded lazily with the first non-null bitmap, and
 * setting null recycles the previous one.
 */
package com.android.aserver.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.aserver.ads.splash.SplashManager;
import com.android.aserver.util.AdsLoadUtil;

/**
 * 开屏使用，只支持图片的展示
 */
public class OpeningImageView extends ImageView {

    private static final int FLAG_WIDTH = 19; // 单位dp
    private static final int FLAG_HEIGHT = 9; // 单位dp

    /**
     * Kept only so it can be recycled when null is next set.
     */
    private Bitmap mImageBmp; // image bitmap

    private BitmapDrawable mAdFlagDrawable; // 广告标识的drawable

    public OpeningImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            try {
                mImageBmp = bm;
                // Loaded once; on failure it stays null, no flag is drawn, and loading is retried
                // on the next bitmap.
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

                setScaleType(ScaleType.FIT_XY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Null recycles the previous bitmap after super has already been handed null.
                if (mImageBmp != null) {
                    mImageBmp.recycle();
                    mImageBmp = null;
                }
            } catch (Exception e) {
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

        // 绘制广告标记
        if (mAdFlagDrawable != null && SplashManager.getInstance().getNeedFlag()) {
            float density = getResources().getDisplayMetrics().density;
            // The casts truncate without rounding: at density 1.5 the flag becomes 28x13 px with a
            // 3 px inset.
            int w = (int) (FLAG_WIDTH * density);
            int h = (int) (FLAG_HEIGHT * density);
            int left = (int) (vwidth - w - 2 * density);
            int top = (int) (vheight - h - 2 * density);
            int right = (int) (vwidth - 2 * density);
            int bottom = (int) (vheight - 2 * density);
            mAdFlagDrawable.setBounds(left, top, right, bottom);
            mAdFlagDrawable.draw(canvas);
        }
    }
}

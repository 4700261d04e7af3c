/*
 * Caches screen metrics from an Activity in static fields on the first init call, and converts
 * between dp, sp and pixels from them. init must run before the getters and converters are used;
 * until then every field is zero, so toPixel and dp2px return 0. Width and height are stored in
 * portrait order whatever the orientation.
 */
package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕参数
 */

public final class DisplayUtils {

    private static int mScreenWidth = 0;  // 屏幕宽
    private static int mScreenHeight = 0; // 屏幕高
    private static float mDensity;
    private static int mDensityDpi;
    private static float mScaledDensity;
    private static int statusHeight;	//statusBar高度

    public static void init(Activity activity) {

        // A zero width marks the cache as empty; later calls, even from another Activity or after
        // rotation, keep the first values.
        if (mScreenWidth == 0) {

            WindowManager wManager = activity.getWindowManager();
            Display display = wManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Keeps the shorter side as width: a 2340x1080 landscape reading stores width 1080 and
            // height 2340.
            if (metrics.widthPixels > metrics.heightPixels) {          //横屏时交换宽高
                mScreenWidth = metrics.heightPixels;
                mScreenHeight = metrics.widthPixels;
            } else {
                mScreenWidth = metrics.widthPixels;
                mScreenHeight = metrics.heightPixels;
            }

            mDensity = metrics.density;
            mDensityDpi = metrics.densityDpi;
            mScaledDensity = metrics.scaledDensity;

            // Looks up the platform dimen resource by name; an id of 0 means none was found, and
            // the height stays 0.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = (resourceId > 0) ? activity.getResources().getDimensionPixelSize(resourceId) : 0;

        }
    }

    public static int getStatusHeight() {
        return statusHeight;
    }

    public static float density() {
        return mDensity;
    }

    public static int densityDpi() {
        return mDensityDpi;
    }

    public static int screenWidth() {
        return mScreenWidth;
    }

    public static int screenHeight() {
        return mScreenHeight;
    }

    public static int toPixel(float dp) {
        // Truncates: density 2.75 and 10dp give 27.5, returned as 27.
        return (int) (mDensity * dp);
    }

    public static int px2dp(int px) {
        // Rounds to nearest: 100px at density 3 gives 33.33 + 0.5, cast to 33.
        return (int) (px / mDensity + 0.5f);
    }

    public static float toTextSize(float textSize) {
        return mScaledDensity * textSize;
    }

    public static int px2sp(int px) {
        return (int) (px / mScaledDensity + 0.5f);
    }

    public static int sp2px(int sp) {
        return (int) (sp * mScaledDensity + 0.5f);
    }

    public static int dp2px(int dp) {
        return (int) (dp * mDensity);
    }

    private DisplayUtils() {
    }
}

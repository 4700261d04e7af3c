package com.qihoo.haosou.common.util;

import android.content.Context;

/** Screen sizes and dp to pixel conversion on the device's display. */
public class ResolutionUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

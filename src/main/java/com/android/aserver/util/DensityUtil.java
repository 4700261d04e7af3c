package com.android.aserver.util;

import android.content.Context;

/**
 * dp to pixels on the device's screen.
 */
public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

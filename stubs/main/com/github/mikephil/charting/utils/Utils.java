/* Stand-in for MPAndroidChart (not served by the registries): its start call; this chart draws in pixels, so
 * there are no display metrics to keep. */
package com.github.mikephil.charting.utils;

import android.content.Context;

public class Utils {
    public static void init(Context context) {
    }
}

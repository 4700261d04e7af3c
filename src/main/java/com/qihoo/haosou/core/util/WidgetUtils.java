package com.qihoo.haosou.core.util;

import android.os.Build;
import android.view.View;

/** Facts about views on every Android version. */
public class WidgetUtils {
    /** Whether the view is attached to a window (before API 19, whether it has a window token). */
    public static boolean isAttachedToWindow(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        }
        return view.getWindowToken() != null;
    }
}

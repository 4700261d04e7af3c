package com.qihoo.msearch.base.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

/** Looks of the traffic broadcast's labels: a running title and a sized left icon. */
public class DrawableUtils {

    /** Lets a one-line title that is too long run across the label without end. */
    public static void setTextMarquee(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    /** Draws the label's left icon as a square of the given size in pixels. */
    public static void setDrawableLeft(TextView textView, int size) {
        if (textView == null) {
            return;
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable left = drawables[0];
        if (left != null) {
            left.setBounds(0, 0, size, size);
            textView.setCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
        }
    }
}

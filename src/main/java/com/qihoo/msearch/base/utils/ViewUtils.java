package com.qihoo.msearch.base.utils;

import android.view.View;
import android.view.ViewGroup;

/** Sizes and look-ups of views. */
public class ViewUtils {

    /** The view's height once measured with no limit (its height even before it is laid out). */
    public static int getMeasuredHeight(View view) {
        if (view == null) {
            return 0;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /** Sets the width of the view's layout in pixels. */
    public static void setMeasuredWidth(View view, int width) {
        setMeasuredDimens(view, width, -1);
    }

    /** Sets the width and height of the view's layout in pixels; a negative value keeps that side. */
    public static void setMeasuredDimens(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width >= 0) {
            params.width = width;
        }
        if (height >= 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}

package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/** Texts with a part in another size. */
public class SpannableUtils {

    /** The text, with the last appearance of part in the given size in pixels. */
    public static SpannableStringBuilder getAbsoluteSizeBuilder(Context context, int sizePx, String text, String part) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text != null && part != null && part.length() > 0) {
            int start = text.lastIndexOf(part);
            if (start >= 0) {
                builder.setSpan(new AbsoluteSizeSpan(sizePx), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}

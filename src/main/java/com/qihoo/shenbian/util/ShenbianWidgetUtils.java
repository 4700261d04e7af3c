package com.qihoo.shenbian.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/** View helpers of the nearby-services lists: dp to pixels, and colouring the typed words in a row's text. */
public class ShenbianWidgetUtils {

    public static int convertDpToPixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Colours each occurrence of words (ignoring case) in the text the view shows. */
    public static void HighLightWords(TextView textView, String words, int color) {
        if (textView == null || TextUtils.isEmpty(words) || TextUtils.isEmpty(textView.getText())) {
            return;
        }
        String text = textView.getText().toString();
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase();
        String key = words.toLowerCase();
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
}

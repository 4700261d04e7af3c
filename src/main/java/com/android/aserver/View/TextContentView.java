/*
 * A vertical layout for native ads that adds a white title row and a dimmer description row, each
 * only when its text is non-empty. Each setText call appends new rows without removing earlier
 * ones; removeAllViews empties the layout.
 */
package com.android.aserver.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Native Ads使用，内置文案组件
 */

public class TextContentView extends LinearLayout {

    public TextContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // 16 dp rounded to pixels (48 px at density 3) pads left, right and bottom, while the top
        // stays 0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, padding);
    }

    public void setText(String title, String desc) {
        if (title != null && title.length() > 0) {
            TextView view = new TextView(getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Title: 15 dp, near-opaque white, at most two lines with the ellipsis at the end.
            view.setTextColor(0xdeffffff);
            view.setText(title);
            view.setMaxLines(2);
            view.setGravity(Gravity.LEFT);
            view.setEllipsize(TextUtils.TruncateAt.END);
            addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (desc != null && desc.length() > 0) {
            TextView view = new TextView(getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            view.setTextColor(0x8affffff);
            view.setText(desc);
            view.setMaxLines(2);
            view.setGravity(Gravity.LEFT);
            // The description is smaller and dimmer, and it is cut in the middle rather than at
            // the end.
            view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }
}

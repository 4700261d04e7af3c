package com.qihoo.msearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout1 for chips (bus lines, review tags). With tailMore on it keeps to one row: the
 * chips that don't fit are left out and the tail image (a "more" mark) ends the row.
 */
public class FlowLayout extends FlowLayout1 {
    private boolean tailMore;
    private int tailBkResId;

    public FlowLayout(Context context) {
        super(context);
        setItemSpacing((int) (6 * context.getResources().getDisplayMetrics().density));
        setWillNotDraw(false);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemSpacing((int) (6 * context.getResources().getDisplayMetrics().density));
        setWillNotDraw(false);
    }

    public void setTailMore(boolean tailMore) {
        this.tailMore = tailMore;
        requestLayout();
    }

    public void setTailBkResId(int resId) {
        this.tailBkResId = resId;
        invalidate();
    }

    private Drawable tail() {
        return tailMore && tailBkResId != 0 ? getResources().getDrawable(tailBkResId) : null;
    }

    @Override
    protected int rowWidth(int widthSpec) {
        Drawable tail = tail();
        return super.rowWidth(widthSpec) - (tail == null ? 0 : tail.getIntrinsicWidth());
    }

    @Override
    protected boolean acceptsRow(int row) {
        return !tailMore || row == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable tail = tail();
        if (tail == null || !hasHiddenChild()) {
            return;
        }
        int w = tail.getIntrinsicWidth();
        int h = tail.getIntrinsicHeight();
        int right = getWidth() - getPaddingRight();
        int top = (getHeight() - h) / 2;
        tail.setBounds(right - w, top, right, top + h);
        tail.draw(canvas);
    }

    private boolean hasHiddenChild() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getWidth() == 0) {
                return true;
            }
        }
        return false;
    }
}

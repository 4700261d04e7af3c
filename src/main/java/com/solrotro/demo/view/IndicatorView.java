/*
 * Draws a horizontal row of count dots, the one at index dark and the rest gray. Each setter
 * stores its field and calls postInvalidate, so onDraw reads the new values on the next frame.
 */
package com.solrotro.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private int F_COLOR = Color.parseColor("#222222");
    private int N_COLOR = Color.GRAY;

    private int count = 12;
    private int index = 0;

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so init runs for every instance and paint is set
        // before onDraw.
        init();
    }

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(N_COLOR);
        paint.setStrokeWidth(20);
    }

    public void setCount(int count) {
        this.count = count;
        // A new count moves the highlight back to the first dot, so an index left over from a
        // longer row is not kept.
        this.index = 0;
        this.postInvalidate();
    }

    public void setIndex(int index) {
        // There is no range check: an index below zero or at or above count matches no dot, so
        // every dot draws gray.
        this.index = index;
        this.postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    Paint paint;

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        if (count > 0) {
            // total width of all dots (20px each) plus 5px gaps, centered horizontally
            int w = count * 20 + (count - 1) * 5;
            // With the default 12 dots, w = 12*20 + 11*5 = 295, so sx is half the width minus 147;
            // that is the first dot's center, and each later center is 25 px further right.
            int sx = getWidth() / 2 - w / 2;
            int sy = getHeight() / 2 - 10;
            for (int i = 0; i < count; i++) {
                if (index == i) {
                    paint.setColor(F_COLOR);
                } else {
                    paint.setColor(N_COLOR);
                }
                canvas.drawCircle(i * 25 + sx, sy, 10, paint);
            }
        }
    }
}

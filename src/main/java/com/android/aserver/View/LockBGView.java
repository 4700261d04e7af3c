/*
 * A plain view that paints a vertical gradient, running from fully transparent at the top to
 * translucent black at 250 dp down; below that point nothing is drawn.
 */
package com.android.aserver.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.aserver.util.DensityUtil;

public class LockBGView extends View {

    public LockBGView(Context context) {
        super(context);
    }

    public LockBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockBGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint and shader are rebuilt on every draw. The gradient height is fixed in dp rather
        // than tied to the view height, so in a shorter view only the top part of the gradient
        // appears.
        Paint paint = new Paint();
        int height = DensityUtil.dip2px(getContext(), 250);
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, new int[]{0x0, 0x99000000}, null, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(0, 0, getWidth(), height, paint);
    }
}

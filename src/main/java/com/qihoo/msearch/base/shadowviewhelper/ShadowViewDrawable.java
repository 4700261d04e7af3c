package com.qihoo.msearch.base.shadowviewhelper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded shape of one colour with a shadow under it, inset by the shadow's radius and offset so
 * that the shadow fits in the bounds (the view's padding, set by ShadowViewHelper).
 */
public class ShadowViewDrawable extends Drawable {
    private final ShadowProperty property;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();

    public ShadowViewDrawable(ShadowProperty property, int color) {
        this.property = property;
        paint.setColor(color);
        paint.setShadowLayer(property.getShadowRadius(), property.getShadowDx(), property.getShadowDy(),
                property.getShadowColor());
    }

    @Override
    public void draw(Canvas canvas) {
        int insetX = property.getShadowRadius() + Math.abs(property.getShadowDx());
        int insetY = property.getShadowRadius() + Math.abs(property.getShadowDy());
        shape.set(getBounds());
        shape.inset(insetX, insetY);
        float corner = property.getCornerRadius();
        canvas.drawRoundRect(shape, corner, corner, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package com.qihoo.msearch.base.tips;

import android.view.View;

/** How a tooltip comes and goes: TYPE_FADE fades it, TYPE_SCALE also grows it from its tip; duration in ms. */
public class TooltipAnimation {
    public static final int TYPE_FADE = 0;
    public static final int TYPE_SCALE = 1;

    private final int type;
    private final int duration;

    public TooltipAnimation(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    void in(View view, float pivotX, float pivotY) {
        view.setAlpha(0f);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        if (type == TYPE_SCALE) {
            view.setScaleX(0.5f);
            view.setScaleY(0.5f);
        }
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).start();
    }

    void out(View view, Runnable end) {
        view.animate().alpha(0f).scaleX(type == TYPE_SCALE ? 0.5f : 1f).scaleY(type == TYPE_SCALE ? 0.5f : 1f)
                .setDuration(duration).withEndAction(end).start();
    }
}

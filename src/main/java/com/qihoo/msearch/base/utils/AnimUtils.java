package com.qihoo.msearch.base.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/** The short show/hide animations of the map screens' tips, popups and float panels. */
public class AnimUtils {
    private static final long DURATION = 300;

    /** Fades the view in and shows it. */
    public static void animateAlphaOpen(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(DURATION);
        view.startAnimation(anim);
    }

    /** Fades the view out and hides it. */
    public static void animateAlphaClose(View view) {
        if (view == null) {
            return;
        }
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(DURATION);
        hideAfter(view, anim);
    }

    /** Grows the view from its centre while fading it in. */
    public static void animatePopupOpen(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(DURATION);
        view.startAnimation(set);
    }

    /** Shrinks the view to its centre while fading it out, then hides it. */
    public static void animatePopupClose(View view) {
        if (view == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        hideAfter(view, set);
    }

    /** Stretches a float panel open from its left edge. */
    public static void animateStretchOpenFolatView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION);
        view.startAnimation(anim);
    }

    /** Folds a panel back to its left edge, then hides it. */
    public static void animateStretchClose(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION);
        hideAfter(view, anim);
    }

    /** Turns the view round and round (a refresh mark) until clearRotate. */
    public static void startRotate(View view) {
        if (view == null) {
            return;
        }
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);
    }

    public static void clearRotate(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    private static void hideAfter(final View view, Animation anim) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }
}

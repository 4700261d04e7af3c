/*
 * Wraps exactly one child in a FrameLayout that can be dragged rightwards or upwards, and reports
 * a completed swipe through SwipeBackListener.onFinish. onFinishInflate records the child, and the
 * touch overrides feed events to a ViewDragHelper built in init. The helper's callback clamps the
 * child to the chosen axis, fires onFinish when the child reaches the far edge or is released past
 * a threshold, and snaps it back to the origin. computeScroll keeps that snap-back animation
 * running frame by frame.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class QSRSwipeBackLayout extends FrameLayout {

    /**
     * Direction values for setSwipeDirctor; LEFT_TO_RIGHT is the default.
     */
    public static final int LEFT_TO_RIGHT = 1;
    public static final int BOTTOM_TO_TOP = LEFT_TO_RIGHT + 1;

    private View contentView;
    private ViewDragHelper viewDragHelper;
    private int defaultDir = LEFT_TO_RIGHT;
    private SwipeBackListener listener;


    public QSRSwipeBackLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public QSRSwipeBackLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QSRSwipeBackLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /**
     * Only 1 and 2 are handled: any other value takes the vertical branch in the position and
     * release callbacks, but both clamp methods fall back to the base Callback, which returns 0,
     * so the child cannot move.
     */
    public void setSwipeDirctor(int dir) {
        this.defaultDir = dir;
    }

    private void init() {
        // A sensitivity of 1.0 keeps the helper's default touch slop.
        viewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the inflated child can be captured, so contentView must have been set by
                // onFinishInflate before any touch arrives.
                return contentView.equals(child);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (contentView.equals(changedView)) {
                    if (defaultDir == LEFT_TO_RIGHT) {
                        // A drag that pushes the left edge exactly to the layout width, the
                        // largest value the horizontal clamp allows, finishes at once without
                        // waiting for release.
                        if (contentView.getLeft() == getWidth()) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    } else {
                        // Vertically, the swipe finishes as soon as the bottom edge has been
                        // dragged up to 0.
                        if (contentView.getBottom() == 0) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (defaultDir == LEFT_TO_RIGHT) {
                    if (contentView.equals(releasedChild)) {
                        // The release threshold is a quarter of the width: on a 1080 px layout, a
                        // left of 270 or more finishes. Both branches settle the child back to (0,
                        // 0), and invalidate starts the settle animation that computeScroll
                        // drives.
                        if (contentView.getLeft() >= getWidth() / 4) {
                            viewDragHelper.settleCapturedViewAt(0, 0);
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } else {
                            viewDragHelper.settleCapturedViewAt(0, 0);
                        }
                        invalidate();
                    }
                } else {
                    if (contentView.equals(releasedChild)) {
                        // The bottom must be at or above four fifths of the height; with a height
                        // of 2000, a bottom of 1600 or less finishes, which is an upward drag of
                        // at least 400 px when the child spans the layout.
                        if (contentView.getBottom() <= getHeight() * 4 / 5) {
                            viewDragHelper.settleCapturedViewAt(0, 0);
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } else {
                            viewDragHelper.settleCapturedViewAt(0, 0);
                        }
                        invalidate();
                    }
                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (defaultDir == LEFT_TO_RIGHT) {
                    if (!contentView.equals(child)) {
                        return super.clampViewPositionHorizontal(child, left, dx);
                    } else {
                        // Keeps left within 0..width, so the child moves only to the right and by
                        // at most one full width.
                        return Math.min(Math.max(left, 0), getWidth());
                    }
                } else {
                    return super.clampViewPositionHorizontal(child, left, dx);
                }

            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (defaultDir == BOTTOM_TO_TOP) {
                    if (!contentView.equals(child)) {
                        return super.clampViewPositionVertical(child, top, dy);
                    } else {
                        // Keeps top within -height..0, so the child moves only upward.
                        return Math.min(Math.max(top, -getHeight()), 0);
                    }
                } else {
                    return super.clampViewPositionVertical(child, top, dy);
                }

            }
        });
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Zero children or several children throw, because every callback works on the one
        // contentView.
        if (getChildCount() != 1) {
            throw new IllegalStateException("SwipeBackLayout must have only one child.");
        }
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Returning true keeps this layout receiving the rest of a gesture once the helper has
        // taken it.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // continueSettling returns true while the settle started in onViewReleased is still
        // moving, so each frame requests another until the child stops.
        if (viewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }


    public interface SwipeBackListener {
        void onFinish();
    }

}

package com.qihoo.msearch.base.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A bubble with a content view and a small tip that points at an anchor view (or at a point),
 * shown over a parent view; it can close itself after a time or on a tap. Built with
 * new Tooltip.Builder(context).anchor(view, Tooltip.TOP).content(view).withTip(tip).into(root).show().
 */
public class Tooltip extends FrameLayout {
    /** Where the bubble stands from its anchor. */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private final Builder builder;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tipPath = new Path();
    private boolean dismissed;

    /** The tip: a triangle of the given size and colour; the bubble gets the same colour and corner radius. */
    public static class Tip {
        final int width;
        final int height;
        final int color;
        final int radius;

        public Tip(int width, int height, int color) {
            this(width, height, color, 0);
        }

        public Tip(int width, int height, int color, int radius) {
            this.width = width;
            this.height = height;
            this.color = color;
            this.radius = radius;
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position = TOP;
        private int x = -1;
        private int y = -1;
        private TooltipAnimation animation;
        private boolean autoAdjust;
        private int padding;
        private boolean cancelable = true;
        private long autoCancel;
        private View content;
        private Tip tip;
        private ViewGroup parent;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View view, int position) {
            this.anchor = view;
            this.position = position;
            return this;
        }

        /** Points at (x, y) of the parent, the bubble above it. */
        public Builder anchor(View view, int x, int y) {
            this.anchor = view;
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder animate(TooltipAnimation animation) {
            this.animation = animation;
            return this;
        }

        /** Keeps the bubble inside the parent. */
        public Builder autoAdjust(boolean autoAdjust) {
            this.autoAdjust = autoAdjust;
            return this;
        }

        public Builder withPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /** Closes the bubble on a tap. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Closes the bubble after the milliseconds; 0 keeps it. */
        public Builder autoCancel(long millis) {
            this.autoCancel = millis;
            return this;
        }

        public Builder content(View content) {
            this.content = content;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        public Builder into(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            parent.addView(tooltip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return tooltip;
        }
    }

    private Tooltip(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setWillNotDraw(false);
        int tipW = builder.tip == null ? 0 : builder.tip.width;
        int tipH = builder.tip == null ? 0 : builder.tip.height;
        // room for the tip on the side of the anchor
        int side = builder.x >= 0 ? BOTTOM : opposite(builder.position);
        setPadding(side == LEFT ? tipH : 0, side == TOP ? tipH : 0, side == RIGHT ? tipH : 0, side == BOTTOM ? tipH : 0);
        builder.content.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
        if (builder.tip != null) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(builder.tip.color);
            bubble.setCornerRadius(builder.tip.radius);
            setBackgroundCompat(builder.content, bubble);
            tipPaint.setColor(builder.tip.color);
        }
        addView(builder.content);
        if (builder.cancelable) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (builder.autoCancel > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, builder.autoCancel);
        }
    }

    private static int opposite(int position) {
        return position == TOP ? BOTTOM : position == BOTTOM ? TOP : position == LEFT ? RIGHT : LEFT;
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    /** Moves the bubble next to its anchor (or point) and draws the tip towards it. */
    private void place() {
        int w = getWidth();
        int h = getHeight();
        int[] parentAt = new int[2];
        builder.parent.getLocationInWindow(parentAt);
        float targetX;
        float targetY;
        int side;
        if (builder.x >= 0) {
            targetX = builder.x;
            targetY = builder.y;
            side = TOP;
        } else {
            int[] at = new int[2];
            builder.anchor.getLocationInWindow(at);
            float ax = at[0] - parentAt[0];
            float ay = at[1] - parentAt[1];
            side = builder.position;
            targetX = side == LEFT ? ax : side == RIGHT ? ax + builder.anchor.getWidth() : ax + builder.anchor.getWidth() / 2f;
            targetY = side == TOP ? ay : side == BOTTOM ? ay + builder.anchor.getHeight() : ay + builder.anchor.getHeight() / 2f;
        }
        float left = side == LEFT ? targetX - w : side == RIGHT ? targetX : targetX - w / 2f;
        float top = side == TOP ? targetY - h : side == BOTTOM ? targetY : targetY - h / 2f;
        if (builder.autoAdjust) {
            left = Math.max(0, Math.min(left, builder.parent.getWidth() - w));
            top = Math.max(0, Math.min(top, builder.parent.getHeight() - h));
        }
        setX(left);
        setY(top);
        buildTip(side, targetX - left, targetY - top);
        if (builder.debug) {
            Log.d("Tooltip", "at " + left + "," + top + " size " + w + "x" + h);
        }
        if (builder.animation != null && getTag() == null) {
            setTag(Boolean.TRUE);
            builder.animation.in(this, targetX - left, targetY - top);
        }
    }

    private void buildTip(int side, float tx, float ty) {
        tipPath.reset();
        if (builder.tip == null) {
            return;
        }
        float half = builder.tip.width / 2f;
        RectF box = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (side == TOP || side == BOTTOM) {
            float cx = Math.max(box.left + half, Math.min(tx, box.right - half));
            float base = side == TOP ? box.bottom : box.top;
            tipPath.moveTo(cx - half, base);
            tipPath.lineTo(cx, side == TOP ? base + builder.tip.height : base - builder.tip.height);
            tipPath.lineTo(cx + half, base);
        } else {
            float cy = Math.max(box.top + half, Math.min(ty, box.bottom - half));
            float base = side == LEFT ? box.right : box.left;
            tipPath.moveTo(base, cy - half);
            tipPath.lineTo(side == LEFT ? base + builder.tip.height : base - builder.tip.height, cy);
            tipPath.lineTo(base, cy + half);
        }
        tipPath.close();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(tipPath, tipPaint);
    }

    /** Takes the bubble away (with its animation). */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(Tooltip.this);
                }
            }
        };
        if (builder.animation != null) {
            builder.animation.out(this, remove);
        } else {
            remove.run();
        }
    }
}

package com.qihoo.souplugin.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The like mark of a video: a filled red mark when liked, a grey ring when not. A tap toggles it
 * and tells the listener; DoZanAnim plays the swell of a new like.
 */
public class LikeButtonView extends View {
    public interface onZanClickListener {
        void onZanClick(boolean selected);
    }

    private static final int LIKED_COLOR = Color.parseColor("#FA4242");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mLiked;
    private onZanClickListener mListener;

    public LikeButtonView(Context context) {
        this(context, null);
    }

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsLiked(!mLiked);
                if (mLiked) {
                    DoZanAnim(true);
                }
                if (mListener != null) {
                    mListener.onZanClick(mLiked);
                }
            }
        });
    }

    public void setOnImgClickListener(onZanClickListener listener) {
        mListener = listener;
    }

    public void setIsLiked(boolean liked) {
        mLiked = liked;
        invalidate();
    }

    /** The large variant: twice the size of its layout. */
    public void setViewSize() {
        setScaleX(2f);
        setScaleY(2f);
    }

    /** Swells and settles; for the large variant it then fades away. */
    public void DoZanAnim(final boolean liked) {
        final boolean large = getScaleX() > 1.5f;
        float base = large ? 2f : 1f;
        setAlpha(1f);
        animate().scaleX(base * 1.3f).scaleY(base * 1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(getScaleX() / 1.3f).scaleY(getScaleY() / 1.3f).alpha(large ? 0f : 1f)
                        .setDuration(large ? 400 : 150).start();
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2;
        if (radius <= 0) {
            return;
        }
        mPaint.setColor(mLiked ? LIKED_COLOR : Color.GRAY);
        mPaint.setStyle(mLiked ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}

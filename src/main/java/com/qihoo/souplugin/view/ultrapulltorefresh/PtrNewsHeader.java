/*
 * A pull-to-refresh header of three images that spins two arcs while refreshing and can finish
 * with a drawn-arc sequence. It starts INVISIBLE. onUIRefreshPrepare shows it and the mask view,
 * onUIRefreshBegin starts both endless rotations, and onUIReset cancels everything, restores the
 * green arc image and hides both again. The finishing sequence runs only from the green rotation's
 * onAnimationEnd while doPathAnim is true: doCompleteAnim turns the yellow eye, and pathAnim with
 * mRunnable draws a growing white arc onto a bitmap taken from the green arc, then notifies
 * RefreshHeaderListener.
 */
package com.qihoo.souplugin.view.ultrapulltorefresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.view.ultrapulltorefresh.indicator.PtrIndicator;

/**
 * 描述：新闻风格下拉刷新效果
 */
public class PtrNewsHeader extends FrameLayout implements PtrUIHandler {
    private final String TAG = "ptr";
    /**
     * Child images of R.layout.news_header, looked up once in initView.
     */
    private ImageView greenArc;
    private ImageView yellowArc;
    private ImageView yellowEye;
    /**
     * Created in onUIRefreshBegin or doCompleteAnim and cancelled in onUIReset; null until first
     * created.
     */
    private ObjectAnimator greenArcRotateAnim;
    private ObjectAnimator yellowArcRotateAnim;
    private ObjectAnimator yellowEyeRotateAnim;
    private Paint paint;
    /**
     * bitmap, canvas and rectF are rebuilt on each pathAnim call and read by every mRunnable
     * frame.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private RectF rectF;
    /**
     * Sweep in degrees for the next mRunnable frame, stepping 10, 20, ... 220 and then back to 10.
     */
    int angle = 10;
    private RefreshHeaderListener refreshHeaderListener;
    /**
     * When true as the green rotation ends, the finishing sequence runs; the end listener clears
     * it first.
     */
    boolean doPathAnim;
    private View maskHeadrView;

    public PtrNewsHeader(Context context) {
        super(context);
        initView(context);
    }

    public PtrNewsHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PtrNewsHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.news_header,this);
        greenArc = (ImageView) findViewById(R.id.news_header_img1);
        yellowArc = (ImageView) findViewById(R.id.news_header_img2);
        yellowEye = (ImageView) findViewById(R.id.news_header_img3);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Each run draws one frame and reposts itself on greenArc 10 ms later. Frames draw sweeps of
     * 10 through 220 degrees from a 160-degree start, which is 22 frames. The 23rd run sees 230,
     * resets angle to 10 and calls animComplete instead of reposting. All frames paint onto the
     * same canvas and bitmap.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (angle > 220) {
                angle = 10;
                if (refreshHeaderListener != null)
                    refreshHeaderListener.animComplete();
            } else {
                Path path = new Path();
                path.arcTo(rectF, 160, angle, true);
                canvas.drawPath(path, paint);
                greenArc.setImageBitmap(bitmap);
                angle += 10;
                greenArc.postDelayed(mRunnable, 10L);
            }
        }
    };

    /**
     * Turns the yellow eye 180 degrees in 250 ms and starts the arc drawing at the same time.
     */
    private void doCompleteAnim(){
        Log.e(TAG,"doCompleteAnim");
        yellowEye.setVisibility(View.VISIBLE);
        yellowEyeRotateAnim= ObjectAnimator.ofFloat(yellowEye,"rotation",0, 180);
        yellowEyeRotateAnim.setDuration(250);
        yellowEyeRotateAnim.setInterpolator(new LinearInterpolator());
        yellowEyeRotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        yellowEyeRotateAnim.start();
        pathAnim();
    }

    /**
     * Sets up the drawing state mRunnable needs, then posts it. The paint is created once and
     * reused: white, anti-aliased, stroked with a width from dip2px(6). If greenArc's drawing
     * cache is null, nothing is posted and animComplete is not called.
     */
    private void pathAnim()
    {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ResolutionUtil.dip2px(AppGlobal.getBaseApplication(), 6));
            paint.setColor(getResources().getColor(R.color.white));

        }
        if (greenArc != null) {
            greenArc.setDrawingCacheEnabled(true);
            Bitmap bmp = greenArc.getDrawingCache();
            if (bmp != null) {
                bitmap = Bitmap.createBitmap(bmp);
                if (bitmap != null) {
                    canvas = new Canvas(bitmap);
                    // The rect is inset by dip2px(3), matching half of the dip2px(6) stroke, so a
                    // stroke centred on the arc stays inside the bitmap.
                    int padding=ResolutionUtil.dip2px(AppGlobal.getBaseApplication(),3);
                    rectF = new RectF(padding, padding, bitmap.getWidth() - padding, bitmap.getHeight() - padding);
                    greenArc.post(mRunnable);
                }
            }
        }
    }

    /**
     * doPathAnim is cleared before the cancels because cancelling greenArcRotateAnim also fires
     * its onAnimationEnd, which would otherwise start the finishing sequence. Restoring the mipmap
     * replaces any bitmap pathAnim left in greenArc.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Log.e(TAG, "onUIReset..");
        doPathAnim=false;
        yellowEye.setVisibility(INVISIBLE);
        if(greenArcRotateAnim!=null)
            greenArcRotateAnim.cancel();
        if(yellowArcRotateAnim!=null)
            yellowArcRotateAnim.cancel();
        if(yellowEyeRotateAnim!=null)
            yellowEyeRotateAnim.cancel();
        greenArc.clearAnimation();
        yellowArc.clearAnimation();
        yellowEye.clearAnimation();
        greenArc.setImageResource(R.mipmap.news_loading_greenarc);
        setVisibility(INVISIBLE);
        if(maskHeadrView!=null)
            maskHeadrView.setVisibility(View.GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        Log.e(TAG, "onUIRefreshPrepare..");
        // Clearing the flag here keeps a value left from an earlier cycle from starting the
        // finishing sequence.
        doPathAnim=false;
        setVisibility(VISIBLE);
        if(maskHeadrView!=null)
            maskHeadrView.setVisibility(View.VISIBLE);
    }

    /**
     * New animators are built on each refresh: 0 to 360 degrees in 500 ms, repeated forever,
     * linear, so both arcs turn at a steady 720 degrees per second. With infinite repeat,
     * onAnimationEnd fires only when the animator is cancelled or ended.
     */
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.e(TAG, "onUIRefreshBegin..");
        greenArcRotateAnim = ObjectAnimator.ofFloat(greenArc,"rotation",0, 360);
        greenArcRotateAnim.setDuration(500);
        greenArcRotateAnim.setRepeatCount(Animation.INFINITE);
        greenArcRotateAnim.setInterpolator(new LinearInterpolator());
        greenArcRotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e(TAG,"onAnimationEnd1");
                // This is the only route into doCompleteAnim; clearing the flag first lets it run
                // once per end.
                if(doPathAnim){
                    doPathAnim=false;
                    doCompleteAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        yellowArcRotateAnim = ObjectAnimator.ofFloat(yellowArc,"rotation",0, 360);
        yellowArcRotateAnim.setDuration(500);
        yellowArcRotateAnim.setRepeatCount(Animation.INFINITE);
        yellowArcRotateAnim.setInterpolator(new LinearInterpolator());
        yellowArcRotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e(TAG,"onAnimationEnd2");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });


        // Started back to back with equal duration and timing, so the two arcs turn together.
        greenArcRotateAnim.start();
        yellowArcRotateAnim.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Log.e(TAG, "onUIRefreshComplete..");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    /**
     * The mask is made VISIBLE in onUIRefreshPrepare and GONE in onUIReset; with null, both steps
     * are skipped.
     */
    public void setMaskHeader(View view) {
        maskHeadrView=view;
    }


    /**
     * Told when the drawn-arc sequence in mRunnable passes its last frame.
     */
    public interface RefreshHeaderListener {
        void animComplete();
    }
}
